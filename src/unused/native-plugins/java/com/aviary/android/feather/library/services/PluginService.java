package com.aviary.android.feather.library.services;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.aviary.android.feather.library.content.FeatherIntent;
import com.aviary.android.feather.library.log.LoggerFactory;
import com.aviary.android.feather.library.moa.Moa;
import com.aviary.android.feather.library.plugins.ApplicationType;
import com.aviary.android.feather.library.plugins.ExternalType;
import com.aviary.android.feather.library.plugins.FeatherExternalPack;
import com.aviary.android.feather.library.plugins.FeatherInternalPack;
import com.aviary.android.feather.library.utils.IDisposable;
import com.aviary.android.feather.library.utils.IOUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Service that manages the plugins.
 *
 */
public class PluginService extends EffectContextService implements IDisposable {

	/**
	 * Internal enumerator for the different plugin errors
	 * 
	 */
	public enum PluginError {
		NoError,
		MethodNotFoundError,
		PluginTooOldError,
		PluginTooNewError,
		PluginNotLoadedError,
		PluginLoadError,
		PluginNotFoundError,
		UnknownError
	}

	/**
	 * Uses this interface when the active external plugin list is updated
	 * 
	 */
	public interface OnUpdateListener {
		public void onUpdate( Bundle updateData );
	}

	/**
	 * different enumerator for the sticker type
	 * 
	 */
	public enum StickerType {
		Small,
		Large,
		Preview
	}

	/**
	 * Version if the stickers supported by this version of the library
	 */
	public static final int MIN_STICKERS_VERSION_SUPPORTED = 0;

	/**
	 * MAX Version if the stickers supported by this version of the library
	 */
	public static final int MAX_STICKERS_VERSION_SUPPORTED = 2;

	/**
	 * MIN Version if the borders supported by this version of the library
	 */
	public static final int MIN_BORDER_VERSION_SUPPORTED = 1;

	/**
	 * MAX Version if the borders supported by this version of the library
	 */
	public static final int MAX_BORDER_VERSION_SUPPORTED = 1;

	public static final String STICKER_TYPE_SMALL = "small";
	public static final String STICKER_TYPE_LARGE = "large";

	public static final String STICKER_LABEL = "sticker_name";
	public static final String STICKER_ICON = "ic_stickers";
	public static final String STICKERS = "stickers";

	public static final String FILTER_LABEL = "filter_name";
	public static final String BORDER_LABEL = "border_name";

	public static final String FILTER_ICON = "ic_filters";
	public static final String BORDER_ICON = "ic_borders";

	public static final String FILTERS = "filters_list";
	public static final String STICKERS_RAW = "stickers_list";
	public static final String STICKER_VERSION = "sticker_version";
	public static final int STICKER_VERSION_RAW = 2;
	public static final int STICKER_VERSION_ONE = 0;
	public static final int STICKER_VERSION_NONE = -1;

	public static final String BORDERS = "borders_list";
	public static final String BORDERS_SIZE = "borders_size";
	public static final String BORDER_VERSION = "border_version";

	public static final String BASENAME = "com.aviary.android.feather";
	public static final String CONTENT_DEFAULT_URL = "http://assets.vendor.example/android";
	public static final String CONTENT_JSON_URL = "http://assets.vendor.example/assets_android_v03.json";

	public static final String FREE_STICKERS_PACKAGENAME = "com.aviary.android.feather.plugins.stickers.free_stickers";
	public static final String FREE_FILTERS_PACKAGENAME = "com.aviary.android.feather.plugins.filters.original";
	public static final String FREE_BORDERS_PACKAGENAME = "com.aviary.android.feather.plugins.borders.free";

	private List<String> mInstalledPlugins;
	private HashMap<String, FeatherInternalPack> mFilters;
	private HashMap<String, FeatherInternalPack> mStickers;
	private HashMap<String, FeatherInternalPack> mBorders;

	private ArrayList<FeatherExternalPack> mAvailableExternalPlugins;
	private ArrayList<ExternalType> mAllExternalPlugins;

	private long mExternalUpdateTime;

	/**
	 * Mutex used to manage the loading and unloading of the shared libraries
	 * 
	 */
	private final Object mSoLock = new Object();

	/**
	 * Mutex used to manage the access to the plugin filter list
	 * 
	 */
	private final Object mPluginsLock = new Object();

	/**
	 * Mutex used to manage the access to the available plugin list
	 * 
	 */
	private final Object mExternalPluginsLock = new Object();

	private List<OnUpdateListener> mListeners = new LinkedList<PluginService.OnUpdateListener>();

	private volatile boolean mUpdated = false;

	/**
	 * Creates a new instance
	 * 
	 * @param context
	 */
	public PluginService( EffectContext context ) {
		super( context );

		mFilters = new HashMap<String, FeatherInternalPack>();
		mBorders = new HashMap<String, FeatherInternalPack>();
		mStickers = new HashMap<String, FeatherInternalPack>();
		mInstalledPlugins = Collections.synchronizedList( new ArrayList<String>() );
		mAvailableExternalPlugins = new ArrayList<FeatherExternalPack>();
		mAllExternalPlugins = new ArrayList<ExternalType>();
		ExternalType tmpType;
		FeatherExternalPack filtersPack;
		FeatherExternalPack bordersPack;
		FeatherExternalPack stickersPack;

		//////////////////////////////////
		// create the default external packs
		//////////////////////////////////

		tmpType = new ExternalType( FREE_FILTERS_PACKAGENAME, "Original", 0, 1, false, 9, 9, - 1, -1 );
		tmpType.setIconUrl( "original_filters_icon.png" );
		tmpType.setDescription( "Enjoy the awesome look and feel of the original Lumio effects with this pack of 12 classics." );
		tmpType.setNumFilters( 10 );
		tmpType.setItems( new String[] { "singe", "vivid", "sancarmen", "purple", "thresh", "aqua", "andy", "edgewood", "joecool", "softfocus" } );
		filtersPack = new FeatherExternalPack( tmpType );

		tmpType = new ExternalType( FREE_BORDERS_PACKAGENAME, "Original", 0, 4, false, -1, -1, -1, 1 );
		tmpType.setIconUrl( "free_borders_icon.png" );
		tmpType.setDescription( "Get started with this free pack of beautiful, high resolution frames." );
		tmpType.setNumBorders( 12 );
		tmpType.setItems( new String[] { "border1",
				"border2",
				"border3",
				"border4",
				"border5",
				"border6",
				"border7",
				"border8",
				"border9",
				"border11",
				"border12",
				"border13" } );
		bordersPack = new FeatherExternalPack( tmpType );

		tmpType = new ExternalType( FREE_STICKERS_PACKAGENAME, "Original", 0, 2, false, - 1, - 1, 2, - 1 );
		tmpType.setIconUrl( "default_stickers_icon.png" );
		tmpType.setDescription( "Get started with this fun and free pack of high resolution stickers." );
		tmpType.setNumStickers( 24 );
		tmpType.setItems( new String[] {
			      "sombrero","helicopter","crown","fez","3d_glasses","hipster_glasses","disguise","aviators",
			      "eyepatch","bowtie","tie","pipe","cigar","arrow","green_bubble","orange_bubble",
			      "blue_bubble","pink_bubble","star","heart","red_arrow","blue_arrow","green_circle","orange_square" } );
		stickersPack = new FeatherExternalPack( tmpType );

		mAvailableExternalPlugins.add( filtersPack );

		mAvailableExternalPlugins.add( bordersPack );

		mAvailableExternalPlugins.add( stickersPack );
	}

	public boolean isUpdated() {
		return mUpdated;
	}

	/**
	 * Returns the version of the effect library.<br />
	 * Just a proxy method to retrieve the moa version about a specific
	 * plugin.
	 * 
	 * @return the filter version number
	 */
	public int getFiltersVersion() {
		return Moa.getVersion();
	}

	/**
	 * Returns the min sticker version supported by the current sdk
	 * 
	 * @return the <code>MIN_STICKERS_VERSION_SUPPORTED</code>
	 */
	public int getMinStickersVersion() {
		return MIN_STICKERS_VERSION_SUPPORTED;
	}

	/**
	 * Returns the max sticker version supported by the current sdk
	 * 
	 * @return the <code>MAX_STICKERS_VERSION_SUPPORTED</code>
	 */
	public int getMaxStickersVersion() {
		return MAX_STICKERS_VERSION_SUPPORTED;
	}

	public int getMinBorderVersion() {
		return MIN_BORDER_VERSION_SUPPORTED;
	}

	public int getMaxBorderVersion() {
		return MAX_BORDER_VERSION_SUPPORTED;
	}

	/**
	 * Return all the installed plugins for this SDK.
	 * 
	 * @param context
	 * @param type
	 * @return
	 */
	public FeatherInternalPack[] getInstalled( Context context, int type ) throws IllegalThreadStateException {
		if ( Thread.currentThread() == context.getMainLooper().getThread() ) {
			throw new IllegalThreadStateException( "Called from wrong thread!" );
		}

		synchronized ( mPluginsLock ) {
			// for effects...
			if ( FeatherIntent.PluginType.isFilter( type ) ) {
				return mFilters.values().toArray( new FeatherInternalPack[mFilters.size()] );
			}

			if ( FeatherIntent.PluginType.isSticker( type ) ) {
				return mStickers.values().toArray( new FeatherInternalPack[mStickers.size()] );
			}
			
			if( FeatherIntent.PluginType.isBorder( type ) ) {
				return mBorders.values().toArray( new FeatherInternalPack[mBorders.size()] );
			}
			
			return new FeatherInternalPack[0];
		}
	}

	public FeatherInternalPack getBorder( String packagename ) {
		synchronized ( mPluginsLock ) {
			return mBorders.get( packagename );
		}
	}

	/**
	 * Returns the available external packs of the given type which are not installed
	 * 
	 * @param type
	 * @return
	 */
	@SuppressWarnings ( "unchecked" )
	public FeatherExternalPack[] getAvailable( int type ) {
		ArrayList<FeatherExternalPack> c;
		synchronized ( mExternalPluginsLock ) {
			c = (ArrayList<FeatherExternalPack>) mAvailableExternalPlugins.clone();
		}
		return getAvailableByType( c, type );
	}

	private FeatherExternalPack[] getAvailableByType( ArrayList<FeatherExternalPack> c, int type ) {
		FeatherExternalPack current;
		Iterator<FeatherExternalPack> iterator;

		for ( iterator = c.iterator(); iterator.hasNext(); ) {
			current = iterator.next();

			if ( ( current.getPluginType() & type ) != type || mInstalledPlugins.contains( current.getPackageName() ) ) {
				iterator.remove();
			}
		}
		return c.toArray( new FeatherExternalPack[c.size()] );
	}
	

	/**
	 * Register the plugin change listener
	 * 
	 * @param listener
	 */
	public void registerOnUpdateListener( OnUpdateListener listener ) {
		synchronized ( mListeners ) {
			if ( !mListeners.contains( listener ) )
				mListeners.add( listener );
		}
	}

	/**
	 * Remove the attached listener
	 * 
	 * @param listener
	 */
	public void removeOnUpdateListener( OnUpdateListener listener ) {
		synchronized ( mListeners ) {
			if ( mListeners.contains( listener ) )
				mListeners.remove( listener );
		}
	}

	/**
	 * Should be called when the plugins list is changed
	 */
	private void dispatchUpdate( Bundle updateData ) {
		synchronized ( mListeners ) {
			for ( OnUpdateListener listener : mListeners ) {
				listener.onUpdate( updateData );
			}
		}
	}

	/**
	 * Store the available external plugin list
	 * 
	 * @param result
	 */
	@SuppressWarnings ( "unchecked" )
	public void updateExternalPackages( Bundle result ) {

		if ( null == result ) {
			logger.error( "result is null" );
			return;
		}

		long t1 = System.currentTimeMillis();

		synchronized ( mExternalPluginsLock ) {
			mAllExternalPlugins = (ArrayList<ExternalType>) result.get( "list" );
		}
		mExternalUpdateTime = result.getLong( "update-time" );

		merge();

		long t2 = System.currentTimeMillis();
		logger.info( "updateExternalPackages, completed in " + ( t2 - t1 ) );
	}

	/**
	 * Returns the last update time inside milliseconds
	 * 
	 * @return
	 */
	public long getLastUpdateTime() {
		synchronized ( mExternalPluginsLock ) {
			return mExternalUpdateTime;
		}
	}

	/**
	 * Used to check the new available installed plugins
	 */
	public void update( Map<String, ApplicationType> installedPlugins, Bundle updateData ) {

		logger.info( "update" );
		long t1 = System.currentTimeMillis();
		boolean needToDispatchUpdate = mUpdated;

		synchronized ( mPluginsLock ) {

			mFilters.clear();
			mStickers.clear();
			mBorders.clear();
			mInstalledPlugins.clear();

			ApplicationType info;
			Iterator<Map.Entry<String, ApplicationType>> iter = installedPlugins.entrySet().iterator();
			while ( iter.hasNext() ) {
				Map.Entry<String, ApplicationType> entry = iter.next();
				info = entry.getValue();
				handlePackage( info );
			}
		}

		merge();

		mUpdated = true;
		if ( needToDispatchUpdate ) {
			dispatchUpdate( updateData );
		}
		long t2 = System.currentTimeMillis();
		logger.log( "update completed in " + ( t2 - t1 ) );
	}

	private void handlePackage( ApplicationType info ) {

		boolean is_sticker = info.isSticker();
		boolean is_filter = info.isFilter();
		boolean is_tool =  info.isTool();
		boolean is_border = info.isBorder();

		final String packagename = info.getPackageName();
		final FeatherInternalPack item = new FeatherInternalPack( info );

		logger.log( "handlePackage: " + info.toString() );

		if ( is_sticker ) {
			mStickers.put( packagename, item );
			mInstalledPlugins.add( packagename );
		}

		if ( is_filter ) {
			mFilters.put( packagename, item );
			mInstalledPlugins.add( packagename );
		}
		
		if ( is_border ) {
			mBorders.put( packagename, item );
			mInstalledPlugins.add( packagename );
		}

		if( is_tool ) {
			mInstalledPlugins.add( packagename );
		}
	}
	private void merge() {
		logger.info( "merge" );
		long ctime = System.currentTimeMillis();
		synchronized ( mExternalPluginsLock ) {

			if ( mAllExternalPlugins.size() > 0 ) {
				mAvailableExternalPlugins.clear();
				ExternalType pack;
				Iterator<ExternalType> iterator = mAllExternalPlugins.iterator();

				while ( iterator.hasNext() ) {
					pack = iterator.next();
					if( !mInstalledPlugins.contains( pack.getPackageName() ) ) {
						if( isValidExternalPlugin( pack, ctime ) ) {
							mAvailableExternalPlugins.add( new FeatherExternalPack( pack ) );
						}
					}
				}
			}
		}
	}

	private boolean isValidExternalPlugin( ExternalType item, long ctime ) {

		logger.info( "Checking plugin: "+ item.getPackageName() );
		int moaVersion = Moa.getVersion();

		int filtersVersionMin = item.getMinMoaVersion();
		int filtersVersionMax = item.getMaxMoaVersion();
		int stickersVersion = item.getStickerVersion();
		long releaseDate = item.getReleaseDate();

		logger.log( "release date: " + releaseDate + ", now is: " + ctime );
		
		if( releaseDate > ctime ) {
			logger.error( "release date invalid: " + releaseDate + " / " + ctime );
			return false;
		}

		if ( stickersVersion != - 1 ) {
			if ( stickersVersion < MIN_STICKERS_VERSION_SUPPORTED || stickersVersion > MAX_STICKERS_VERSION_SUPPORTED ) {
				logger.error( "invalid sticker version: " + stickersVersion );
				return false;
			}
		}

		if ( filtersVersionMin != -1 && filtersVersionMax != -1 ) {
			if ( moaVersion < filtersVersionMin || moaVersion > filtersVersionMax ) {
				logger.error( "invalid moa version: " + filtersVersionMin + "/" + filtersVersionMax + " for " + item.getPackageName() );
				return false;
			}
		}

		return true;
	}

	/**
	 * This actually load the plugin content to the speecifc plugin by its package name
	 * 
	 * @param context
	 * @param packagename
	 * @return
	 */
	public PluginError install( Context context, String packagename, int pluginType ) {

		// only handle filters for now
		if ( !FeatherIntent.PluginType.isFilter( pluginType ) ) return PluginError.NoError;

		logger.info( "addSharedLibrary: " + packagename );

		int moaVersion = Moa.getVersion();
		logger.error( "moa version: " + moaVersion );

		if ( FeatherIntent.PluginType.isFilter( pluginType ) ) {

			AssetFileDescriptor fd;
			String filename;
			PluginError res;
			String type;
			Uri uri, fileversionUri, fileUri, filenameUri;

			uri = Uri.parse( "content://" + packagename + ".EffectsProvider" );
			filenameUri = Uri.parse( "content://" + packagename + ".EffectsProvider/filename/" + moaVersion );
			fileUri = Uri.parse( "content://" + packagename + ".EffectsProvider/filepath/" + moaVersion );
			fileversionUri = Uri.parse( "content://" + packagename + ".EffectsProvider/versions/" + moaVersion );

			res = PluginError.UnknownError;

			synchronized ( mSoLock ) {

				if ( installed( packagename ) ) {
					return res;
				}
				else {

					type = context.getContentResolver().getType( uri );
					logger.log( "type: " + type );

					if ( null == type ) {
						res = PluginError.PluginNotFoundError;
						return res;
					}

					if ( null == ( filename = checkLibraryName( context, filenameUri ) ) ) {
						return PluginError.PluginTooOldError;
					}

					if ( PluginError.NoError != ( res = checkLibraryVersion( context, fileversionUri ) ) ) {
						return res;
					}

					try {
						fd = context.getContentResolver().openAssetFileDescriptor( fileUri, "r" );

					} catch ( FileNotFoundException e ) {
						e.printStackTrace();
						return PluginError.UnknownError;
					}

					logger.log( "fd: " + fd );
					res = installFd( fd, context, packagename, filename );
				}
			}
			return res;
		}

		return PluginError.PluginLoadError;
	}

	/**
	 * install the content inside the AssetFileDescriptor
	 * 
	 * @param fd
	 * @param context
	 * @param packagename
	 * @param filename
	 * 
	 * @return
	 */
	public PluginError installFd( AssetFileDescriptor fd, Context context, String packagename, String filename ) {
		logger.log( "installFd: fd: " + fd );

		if ( null != fd ) {
			InputStream is;

			try {
				is = fd.createInputStream();
			} catch ( IOException e ) {
				e.printStackTrace();
				return PluginError.PluginLoadError;
			}

			final int[] out = new int[1];
			final long version = copyAndLoadSharedLibrary( context, packagename, is, filename, out );
			logger.log( "installed: " + ( version != 0 ) + ", error: " + out[0] );

			if ( version != 0 ) {
				// library loaded
				return errorFromInt( out[0] );
			} else if ( out[0] != 0 ) {
				return errorFromInt( out[0] );
			} // it wasnt the first time... plugin wasnt refreshed!
			return PluginError.PluginLoadError;
		}
		return PluginError.PluginTooOldError;
	}

	/**
	 * Unloads the specified plugin from memory
	 * 
	 * @param context
	 * @param packagename
	 * @return
	 */
	public boolean uninstall( Context context, String packagename ) {

		logger.info( "uninstall: " + packagename );

		boolean result = false;

		synchronized ( mSoLock ) {

			if ( installed( packagename ) ) {
				result = unload( packagename );
			}
			else
				result = false;
		}
		return result;
	}

	/**
	 * Check if a particular package is installed from moa
	 * 
	 * @param packagename
	 * @return
	 */
	public boolean installed( String packagename ) {
		synchronized ( Moa.mLock ) {
			return n_installed( packagename );
		}
	}

	/**
	 * Returns the effects of the given pack,
	 * if the effect pack wasn't initialized
	 * it returns null
	 * 
	 * @param packagename
	 * @return
	 */
	public String getEffects( String packagename ) {
		synchronized ( Moa. mLock ) {
			return n_getEffects( packagename );
		}
	}

	/**
	 * Proxy method to check if a plugin is already loaded
	 * 
	 * @param info
	 * @return
	 */
	public boolean installed( FeatherInternalPack info ) {
		return installed( info.getPackageName() );
	}

	public long getMoaRegistry() {
		synchronized ( mSoLock ) {
			return n_getRegistry();
		}
	}

	// ////////////////////////
	// PRIVATE METHOD
	// ////////////////////////

	/**
	 * Retrieve the shared library filename for this specific OS and device
	 * processor/architecture
	 * 
	 * @param context
	 * @param uri
	 * @return
	 */
	private String checkLibraryName( Context context, Uri uri ) {
		String filename = null;
		Cursor cursor = context.getContentResolver().query( uri, null, null, null, null );
		if ( null != cursor ) {
			if ( cursor.moveToFirst() ) {
				filename = cursor.getString( 0 );
			}
			cursor.close();
		}
		logger.log( "filename: " + filename );
		return filename;
	}

	/**
	 * Ask to the plugin which version of Moa is compatible with it. and verify if Moa supports the specific version.
	 * 
	 * @param context
	 * @param uri
	 * @return
	 */
	private PluginError checkLibraryVersion( Context context, Uri uri ) {

		PluginError result = PluginError.NoError;
		int moaVersion = Moa.getVersion();
		Cursor cursor = context.getContentResolver().query( uri, null, null, null, null );

		if ( null != cursor ) {
			if ( cursor.moveToFirst() ) {
				do {
					int version = cursor.getInt( 0 );
					logger.log( "supported moa version: " + version );

					if ( version < moaVersion ) {
						result = PluginError.PluginTooOldError;
						continue;
					} else if ( version == moaVersion ) {
						result = PluginError.NoError;
						break;
					} else if ( version > moaVersion ) {
						result = PluginError.PluginTooNewError;
						continue;
					}
				} while ( cursor.moveToNext() );
			}
			cursor.close();

		} else {
			return PluginError.PluginTooOldError;
		}

		logger.log( "result: " + result.name() );
		return result;

	}

	/**
	 * Copy the InputStream to a cache directory, then load it inside Moa
	 */
	private long copyAndLoadSharedLibrary( Context context, String pkgname, InputStream is, String filename, int[] out ) {
		final File cache_dir = context.getFilesDir();
		final File destfile = new File( cache_dir, filename );

		if ( !isInsideDirectory( cache_dir, destfile ) ) {
			logger.error( "invalid library filename: " + filename );
			IOUtils.closeSilently( is );
			return 0;
		}

		if ( LoggerFactory.LOG_ENABLED )
			logger.log( "destfile: " + destfile + ", " + destfile.exists() );

		// if file already exists/loaded I can skip this process
		String destfilepath = destfile.getAbsolutePath();

		if ( fileIsLoaded( destfilepath ) ) {
			IOUtils.closeSilently( is );
			return 0;
		}

		OutputStream os = null;
		try {
			os = new FileOutputStream( destfile );
			IOUtils.copyFile( is, os );
			os.flush();
			IOUtils.closeSilently( is );
			IOUtils.closeSilently( os );

			long result = load( pkgname, destfile.getAbsolutePath(), out );
			return result;

		} catch ( Exception e ) {
			logger.error( e.getMessage() );
			IOUtils.closeSilently( is );
			IOUtils.closeSilently( os );
		}

		return 0;
	}

	/**
	 * Checks that the given file resolves to a location inside the given directory
	 * 
	 * @param dir
	 * @param file
	 * @return
	 */
	private static boolean isInsideDirectory( File dir, File file ) {
		try {
			String dirPath = dir.getCanonicalPath();
			String filePath = file.getCanonicalPath();
			return filePath.startsWith( dirPath.endsWith( File.separator ) ? dirPath : dirPath + File.separator );
		} catch ( IOException e ) {
			return false;
		}
	}

	/**
	 * Retrieve a Plugin error from its internal code
	 * 
	 * @param value
	 * @return
	 */
	private PluginError errorFromInt( int value ) {
		PluginError[] values = PluginError.class.getEnumConstants();
		if ( value >= 0 && value < values.length ) {
			return values[value];
		}
		return PluginError.UnknownError;
	}

	// //////////////////////
	// Moa native methods
	// //////////////////////
	native long n_getRegistry();

	native boolean n_fileIsLoaded( String filepath );

	native long n_load( String name, String filepath, int[] out );

	native boolean n_installed( String packagename );

	native boolean n_unload( String packageName );

	native String n_getEffects( String packageName );

	/**
	 * Checks if a shared library is already loaded by avoiding loading it twice by the caller
	 * 
	 * @param filepath
	 * @return
	 */
	private boolean fileIsLoaded( String filepath ) {
		synchronized ( Moa.mLock ) {
			return n_fileIsLoaded( filepath );
		}
	}

	/**
	 * Method to call to load inside Moa a plugin by its package name and its shared library full path
	 * 
	 * @param packagename
	 * @param filepath
	 * @param out
	 * @return
	 */
	private long load( String packagename, String filepath, int[] out ) {
		synchronized ( Moa.mLock ) {
			return n_load( packagename, filepath, out );
		}
	}

	/**
	 * Method to call to unload a particular plugin from its package name
	 * 
	 * @param packagename
	 * @return
	 */
	private boolean unload( String packagename ) {
		synchronized ( Moa.mLock ) {
			return n_unload( packagename );
		}
	}
	
	@Override
	public void dispose() {
		
	}
}
