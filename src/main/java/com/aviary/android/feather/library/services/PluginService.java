package com.aviary.android.feather.library.services;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;

import com.aviary.android.feather.headless.moa.Moa;
import com.aviary.android.feather.headless.moa.moalite.MoaLitePack;
import com.aviary.android.feather.headless.moa.moalite.MoaLiteProclistVersion;
import com.aviary.android.feather.headless.utils.IDisposable;
import com.aviary.android.feather.headless.utils.IOUtils;
import com.aviary.android.feather.library.content.FeatherIntent;
import com.aviary.android.feather.library.plugins.ApplicationType;
import com.aviary.android.feather.library.plugins.ExternalType;
import com.aviary.android.feather.library.plugins.FeatherExternalPack;
import com.aviary.android.feather.library.plugins.FeatherInternalPack;
import com.aviary.android.feather.library.providers.cds.CDSContentParser;
import com.aviary.android.feather.library.providers.cds.ContentResolverDownloader;
import com.aviary.android.feather.library.utils.SystemUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * The Class PluginService.
 * 
 * This {@link EffectContextService} is used to access all the installed and available plugins infos and packages.
 */
@SuppressWarnings( { "initializers-creator", "serial" } )
public class PluginService extends EffectContextService implements IDisposable {

	/** The Constant ERROR_NONE. */
	public static final int ERROR_NONE = -1;

	/** The Constant ERROR_UNKNOWN. */
	public static final int ERROR_UNKNOWN = 0;

	/** The Constant ERROR_PLUGIN_TOO_OLD. */
	public static final int ERROR_PLUGIN_TOO_OLD = 1;

	/** The Constant ERROR_PLUGIN_TOO_NEW. */
	public static final int ERROR_PLUGIN_TOO_NEW = 2;

	/** The Constant ERROR_DOWNLOAD. */
	public static final int ERROR_DOWNLOAD = 3;

	/** The Constant ERROR_STORAGE_NOT_AVAILABLE. */
	public static final int ERROR_STORAGE_NOT_AVAILABLE = 4;

	/** The Constant ERROR_PLUGIN_CORRUPTED. */
	public static final int ERROR_PLUGIN_CORRUPTED = 5;

	/** The Constant ERROR_INSTALL. */
	public static final int ERROR_INSTALL = 6;

	/** The Constant ERROR_INVALID_TYPE. */
	public static final int ERROR_INVALID_TYPE = 7;

	/** The Constant ERROR_PLUGIN_NOT_FOUND. */
	public static final int ERROR_PLUGIN_NOT_FOUND = 8;

	/** The Constant MIN_STICKERS_VERSION_SUPPORTED. */
	public static final int MIN_STICKERS_VERSION_SUPPORTED = 0;

	/** The Constant MAX_STICKERS_VERSION_SUPPORTED. */
	public static final int MAX_STICKERS_VERSION_SUPPORTED = 2;

	/** The Constant MIN_BORDER_VERSION_SUPPORTED. */
	public static final int MIN_BORDER_VERSION_SUPPORTED = 1;

	/** The Constant MAX_BORDER_VERSION_SUPPORTED. */
	public static final int MAX_BORDER_VERSION_SUPPORTED = 1;

	/** The Constant STICKER_TYPE_SMALL. */
	public static final String STICKER_TYPE_SMALL = "small";

	/** The Constant STICKER_TYPE_LARGE. */
	public static final String STICKER_TYPE_LARGE = "large";

	/** The sticker name metadata. */
	public static final String STICKER_LABEL = "sticker_name";

	/** The sticker drawable metadata. */
	public static final String STICKER_ICON = "ic_stickers";

	/** The stickers metadata. */
	public static final String STICKERS = "stickers";

	/** The plugin name metadata for the filters pack. */
	public static final String FILTER_LABEL = "filter_name";

	/** The plugin name metadata for the borders pack. */
	public static final String BORDER_LABEL = "border_name";

	/** The Constant FILTER_ICON. */
	public static final String FILTER_ICON = "ic_filters";

	/** The Constant BORDER_ICON. */
	public static final String BORDER_ICON = "ic_borders";

	/** The filters list metadata. */
	public static final String FILTERS = "filters_list";

	public static final String STICKERS_RAW = "stickers_list";

	/** The Constant STICKER_VERSION. */
	public static final String STICKER_VERSION = "sticker_version";

	/** The Constant STICKER_VERSION_RAW. */
	public static final int STICKER_VERSION_RAW = 2;

	/** The Constant STICKER_VERSION_ONE. */
	public static final int STICKER_VERSION_ONE = 0;

	/** The Constant STICKER_VERSION_NONE. */
	public static final int STICKER_VERSION_NONE = -1;

	/** The borders list metadata. */
	public static final String BORDERS = "borders_list";

	public static final String BORDERS_SIZE = "borders_size";

	/** The Constant BORDER_VERSION. */
	public static final String BORDER_VERSION = "border_version";

	/** The Constant BASENAME. */
	public static final String BASENAME = "com.aviary.android.feather";

	private static final String CONTENT_BASE_URL = "http://assets.content-host.example";

	/** The Constant CONTENT_DEFAULT_URL. */
	public static final String CONTENT_DEFAULT_URL = CONTENT_BASE_URL + "/android";

	/** The Constant CONTENT_JSON_URL. */
	public static final String CONTENT_JSON_URL = CONTENT_BASE_URL + "/assets_android_v04";

	/**
	 * The debug option
	 */
	static final boolean TEST = false;

	static public String getCDSContentUrl() {

		Moa.CPUArchAbi build = Moa.getCpuBuild();
		switch ( build ) {
			case CPU_TYPE_X86:
				return CONTENT_JSON_URL + ".x86.json";
			case CPU_TYPE_ARM7:
				return CONTENT_JSON_URL + ".arm7.json";
			default:
				return CONTENT_JSON_URL + ".arm.json";
		}
	}

	/**
	 * The Interface OnUpdateListener.
	 */
	public interface OnUpdateListener {

		/**
		 * On update.
		 *
		 * @param updateDelta the update delta
		 */
		public void onUpdate( Bundle updateDelta );
	}

	/**
	 * The sticker type enumeration.
	 */
	public enum StickerType {
		/** The small. */
		Small,
		/** The large. */
		Large,
		/** The preview. */
		Preview
	}

	/** The default stickers packname */
	public static final String FREE_STICKERS_PACKAGENAME = BASENAME + ".plugins.stickers.free_stickers";

	/** The default filters packname */
	public static final String FREE_FILTERS_PACKAGENAME = BASENAME + ".plugins.filters.original";

	/** The default borders packname */
	public static final String FREE_BORDERS_PACKAGENAME = BASENAME + ".plugins.borders.free";

	/** The locker. */
	private final Object mPluginsLock = new Object();

	/** The locker. */
	private final Object mExternalPluginsLock = new Object();

	/** The already updated flag. */
	private volatile boolean mUpdated = false;

	/** All the installed filters */
	private Map<String, FeatherInternalPack> mFilters;

	/** All the installed stickers */
	private Map<String, FeatherInternalPack> mStickers;

	/** All the installed borders */
	private Map<String, FeatherInternalPack> mBorders;

	/** All the package install so far */
	private List<String> mInstalledPlugins;

	/** The list of available external packages */
	private ArrayList<FeatherExternalPack> mAvailableExternalPlugins;

	/** The list of all external packs */
	private ArrayList<ExternalType> mAllExternalPlugins;

	/** last update time */
	private long mExternalUpdateTime;

	/** The list of registered listeners */
	private List<OnUpdateListener> mListeners;

	public boolean isUpdated() {
		return mUpdated;
	}

	/**
	 * Gets the min stickers version.
	 *
	 * @return the min stickers version
	 */
	public int getMinStickersVersion() {
		return MIN_STICKERS_VERSION_SUPPORTED;
	}

	/**
	 * Gets the max stickers version.
	 *
	 * @return the max stickers version
	 */
	public int getMaxStickersVersion() {
		return MAX_STICKERS_VERSION_SUPPORTED;
	}

	/**
	 * Gets the min border version.
	 *
	 * @return the min border version
	 */
	public int getMinBorderVersion() {
		return MIN_BORDER_VERSION_SUPPORTED;
	}

	/**
	 * Gets the max border version.
	 *
	 * @return the max border version
	 */
	public int getMaxBorderVersion() {
		return MAX_BORDER_VERSION_SUPPORTED;
	}

	/**
	 * Instantiates a new plugin service.
	 *
	 * @param context the context
	 */
	public PluginService( EffectContext context ) {
		super( context );
		mListeners = new LinkedList<OnUpdateListener>();
		mFilters = new LinkedHashMap<String, FeatherInternalPack>();
		mBorders = new LinkedHashMap<String, FeatherInternalPack>();
		mStickers = new LinkedHashMap<String, FeatherInternalPack>();
		mInstalledPlugins = Collections.synchronizedList( new ArrayList<String>() );
		mAvailableExternalPlugins = new ArrayList<FeatherExternalPack>();
		mAllExternalPlugins = new ArrayList<ExternalType>();

		// default-filter
		ExternalType defaultFilterType =
				new ExternalType( FREE_FILTERS_PACKAGENAME, "Original", 0, FeatherIntent.PluginType.TYPE_FILTER, false, 9, 9,
						STICKER_VERSION_NONE, -1 );
		defaultFilterType.setIconUrl( "original_filters_icon.png" );
		defaultFilterType
				.setDescription( "Enjoy the awesome look and feel of the original Lumen effects with this pack of 12 classics." );
		defaultFilterType.setNumFilters( 10 );
		defaultFilterType.setItems( new String[] {
				"singe", "vivid", "sancarmen", "purple", "thresh", "aqua", "andy", "edgewood", "joecool", "softfocus"
		} );
		FeatherExternalPack defaultFilter = new FeatherExternalPack( defaultFilterType );

		// default-frames
		ExternalType defaultBorderType =
				new ExternalType( FREE_BORDERS_PACKAGENAME, "Original", 0, FeatherIntent.PluginType.TYPE_BORDER, false, -1, -1,
						STICKER_VERSION_NONE, MIN_BORDER_VERSION_SUPPORTED );
		defaultBorderType.setIconUrl( "free_borders_icon.png" );
		defaultBorderType.setDescription( "Get started with this free pack of beautiful, high resolution frames." );
		defaultBorderType.setNumBorders( 12 );
		defaultBorderType.setItems( new String[] {
				"border1", "border2", "border3", "border4", "border5", "border6", "border7", "border8", "border9", "border11", "border12",
				"border13"
		} );
		FeatherExternalPack defaultBorder = new FeatherExternalPack( defaultBorderType );

		// default-stickers
		ExternalType defaultStickersType =
				new ExternalType( FREE_STICKERS_PACKAGENAME, "Original", 0, FeatherIntent.PluginType.TYPE_STICKER, false, -1, -1,
						STICKER_VERSION_RAW, -1 );
		defaultStickersType.setIconUrl( "default_stickers_icon.png" );
		defaultStickersType.setDescription( "Get started with this fun and free pack of high resolution stickers." );
		defaultStickersType.setNumStickers( 24 );
		defaultStickersType.setItems( new String[] {
				"sombrero", "helicopter", "crown", "fez", "3d_glasses", "hipster_glasses", "disguise", "aviators", "eyepatch",
				"bowtie", "tie", "pipe", "cigar", "arrow", "green_bubble", "orange_bubble", "blue_bubble", "pink_bubble", "star",
				"heart", "red_arrow", "blue_arrow", "green_circle", "orange_square"
		} );
		FeatherExternalPack defaultSticker = new FeatherExternalPack( defaultStickersType );

		mAvailableExternalPlugins.add( defaultFilter );
		mAvailableExternalPlugins.add( defaultBorder );
		mAvailableExternalPlugins.add( defaultSticker );
	}

	/**
	 * Gets the installed.
	 *
	 * @param context the context
	 * @param pluginType the plugin type
	 * @return the installed
	 * @throws IllegalThreadStateException if this method is invoked on the main (UI) thread
	 */
	public FeatherInternalPack[] getInstalled( Context context, int pluginType ) throws IllegalThreadStateException {
		SystemUtils.throwIfNonUiThread( context );

		synchronized ( mPluginsLock ) {
			if ( FeatherIntent.PluginType.isFilter( pluginType ) ) {
				return mFilters.values().toArray( new FeatherInternalPack[mFilters.size()] );
			} else if ( FeatherIntent.PluginType.isSticker( pluginType ) ) {
				return mStickers.values().toArray( new FeatherInternalPack[mStickers.size()] );
			} else if ( FeatherIntent.PluginType.isBorder( pluginType ) ) {
				return mBorders.values().toArray( new FeatherInternalPack[mBorders.size()] );
			}
			return new FeatherInternalPack[0];
		}
	}

	/**
	 * Gets an installed borders pack.
	 *
	 * @param borderPackage the package name
	 * @return the installed pack, or null if not installed
	 */
	public FeatherInternalPack getBorder( String borderPackage ) {
		synchronized ( mPluginsLock ) {
			return mBorders.get( borderPackage );
		}
	}

	/**
	 * Gets the available plugins that can be downloaded.
	 *
	 * @param pluginType the plugin type
	 * @return the available
	 */
	public FeatherExternalPack[] getAvailable( int pluginType ) {
		ArrayList<FeatherExternalPack> result;

		synchronized ( mExternalPluginsLock ) {
			result = (ArrayList<FeatherExternalPack>) mAvailableExternalPlugins.clone();
		}

		return getAvailableByType( result, pluginType );
	}

	/**
	 * Gets the available by type.
	 *
	 * @param packs the packs
	 * @param type the type
	 * @return the available by type
	 */
	private FeatherExternalPack[] getAvailableByType( ArrayList<FeatherExternalPack> packs, int type ) {
		Iterator<FeatherExternalPack> iterator = packs.iterator();
		while ( iterator.hasNext() ) {
			FeatherExternalPack current = iterator.next();
			if ( ( current.getPluginType() & type ) != type || mInstalledPlugins.contains( current.getPackageName() ) ) {
				iterator.remove();
			}
		}
		return packs.toArray( new FeatherExternalPack[packs.size()] );
	}

	/**
	 * Register on update listener.
	 *
	 * @param listener the listener
	 */
	public void registerOnUpdateListener( OnUpdateListener listener ) {
		synchronized ( mListeners ) {
			if ( !mListeners.contains( listener ) ) {
				mListeners.add( listener );
			}
		}
	}

	/**
	 * Removes the on update listener.
	 *
	 * @param listener the listener
	 */
	public void removeOnUpdateListener( OnUpdateListener listener ) {
		synchronized ( mListeners ) {
			if ( mListeners.contains( listener ) ) {
				mListeners.remove( listener );
			}
		}
	}

	/**
	 * Dispatch update.
	 *
	 * @param updateDelta the update delta
	 */
	private void dispatchUpdate( Bundle updateDelta ) {
		synchronized ( mListeners ) {
			for ( OnUpdateListener listener : mListeners ) {
				listener.onUpdate( updateDelta );
			}
		}
	}

	/**
	 * Update external packages.
	 *
	 * @param result the result
	 */
	@SuppressWarnings( "unchecked" )
	public void updateExternalPackages( Bundle result ) {

		if ( null == result ) {
			logger.error( "result is null" );
			return;
		}

		long t1 = System.currentTimeMillis();

		synchronized ( mExternalPluginsLock ) {
			mAllExternalPlugins = (ArrayList<ExternalType>) result.get( "list" );
			mExternalUpdateTime = result.getLong( "update-time" );
		}

		merge();

		long t2 = System.currentTimeMillis();

		logger.info( "updateExternalPackages, completed in " + ( t2 - t1 ) );
	}

	/**
	 * @return the mExternalUpdateTime
	 */
	public long getLastUpdateTime() {
		synchronized ( mExternalPluginsLock ) {
			return mExternalUpdateTime;
		}
	}

	/**
	 * Update the internal plugin database.
	 *
	 * @param installed the list of all the installed packages
	 * @param updateDelta the update delta
	 */
	public void update( Map<String, ApplicationType> installed, Bundle updateDelta ) {
		logger.info( "update" );

		long t1 = System.currentTimeMillis();
		boolean needToDispatchUpdate = mUpdated;

		synchronized ( mPluginsLock ) {
			mFilters.clear();
			mStickers.clear();
			mBorders.clear();
			mInstalledPlugins.clear();

			Iterator<Map.Entry<String, ApplicationType>> iterator = installed.entrySet().iterator();

			while ( iterator.hasNext() ) {
				Map.Entry<String, ApplicationType> entry = iterator.next();
				handlePackage( entry.getValue() );
			}
		}

		merge();

		mUpdated = true;

		if ( needToDispatchUpdate ) {
			dispatchUpdate( updateDelta );
		}

		long t2 = System.currentTimeMillis();

		logger.log( "update completed in " + ( t2 - t1 ) );
	}

	/**
	 * Handle the package object.
	 *
	 * @param info the info
	 */
	private void handlePackage( ApplicationType info ) {
		boolean is_sticker = info.isSticker();
		boolean is_filter = info.isFilter();
		boolean is_tool = info.isTool();
		boolean is_border = info.isBorder();

		String packagename = info.getPackageName();
		FeatherInternalPack information = new FeatherInternalPack( info );

		logger.log( "handlePackage: " + info );

		if ( is_sticker ) {
			mStickers.put( packagename, information );
			mInstalledPlugins.add( packagename );
		}

		if ( is_filter ) {
			mFilters.put( packagename, information );
			mInstalledPlugins.add( packagename );
		}

		if ( is_border ) {
			mBorders.put( packagename, information );
			mInstalledPlugins.add( packagename );
		}

		if ( is_tool ) {
			mInstalledPlugins.add( packagename );
		}
	}

	/**
	 * Merges all external packages with the installed one.
	 */
	private void merge() {
		logger.info( "merge" );
		
		final long ctime = System.currentTimeMillis();
		synchronized ( mExternalPluginsLock ) {
			if ( mAllExternalPlugins.size() > 0 ) {
				mAvailableExternalPlugins.clear();

				Iterator<ExternalType> iterator = mAllExternalPlugins.iterator();
				while ( iterator.hasNext() ) {
					ExternalType pack = iterator.next();
					if ( ( !mInstalledPlugins.contains( pack.getPackageName() ) ) ) {
						if ( isValidExternalPlugin( pack, ctime ) ) {
							mAvailableExternalPlugins.add( new FeatherExternalPack( pack ) );
						}
					}
				}
			}
		}
	}
	
	/** 
	 * Check if the current ExternalPlugin is available
	 * 
	 * @param item the external pack
	 * @param ctime the current time
	 * @return true if the pack can be offered
	 */
	private boolean isValidExternalPlugin( ExternalType item, long ctime ) {
		logger.info("Checking plugin: " + item.getPackageName());
		
		int moaVersion = Moa.getVersion();
		int filtersVersionMin = item.getMinMoaVersion();
		int filtersVersionMax = item.getMaxMoaVersion();
		int stickersVersion = item.getStickerVersion();
		
		long releaseDate = item.getReleaseDate();
		
		logger.log("release date: " + releaseDate + ", now is: " + ctime );
		
		if( releaseDate > ctime ) {
			logger.error( "release date invalid: " + releaseDate + " / " + ctime );
			return false;
		}
		
		if( stickersVersion != STICKER_VERSION_NONE ) {
			if( stickersVersion < MIN_STICKERS_VERSION_SUPPORTED || stickersVersion > MAX_STICKERS_VERSION_SUPPORTED ) {
				logger.error( "invalid sticker version: " + stickersVersion );
				return false;
			}
		}
		
		if( filtersVersionMin != -1 && filtersVersionMax != -1 ) {
			
			if( moaVersion < filtersVersionMin || moaVersion > filtersVersionMax ) {
				logger.error( "invalid moa version: " + filtersVersionMin + "/" + filtersVersionMax + " for " + item.getPackageName() );
				return false;
			}
		}
		
		return true;
	}

	/**
	 * Downloads and install a package.
	 * The method assume the plugin is downloadable.
	 *
	 * @param context the context
	 * @param packagename the packagename
	 * @param packageVersion the version code
	 * @param pluginType the plugin type
	 * @return true, if successful
	 * @throws PluginException the plugin exception
	 */
	public boolean install( Context context, String packagename, int packageVersion, int pluginType ) throws PluginException {

		if ( !FeatherIntent.PluginType.isFilter( pluginType ) ) {
			return true;
		}

		logger.info( "install: " + packagename + "(" + packageVersion + ")" );

		File destination;
		try {

			if ( Environment.getExternalStorageDirectory().canWrite() && Environment.getExternalStorageState().equals( Environment.MEDIA_MOUNTED ) ) {

				destination = IOUtils.mkdirs( Environment.getExternalStorageDirectory(), "temp" + File.separator
						+ System.currentTimeMillis() );
			} else {
				destination = IOUtils.mkdirs( context.getFilesDir(), "temp" + File.separator + System.currentTimeMillis() );
			}

		} catch ( Exception e ) {
			throw new PluginException( e, ERROR_STORAGE_NOT_AVAILABLE );
		}

		if ( null == destination ) {
			throw new PluginException( "Cannot create temporary folder", ERROR_STORAGE_NOT_AVAILABLE );
		}

		try {
			ContentResolverDownloader.downloadAndExtract( context, packagename, destination, pluginType );
		} catch ( FileNotFoundException e ) {
			throw new PluginException( e, ERROR_DOWNLOAD );
		} catch ( IOException e ) {
			throw new PluginException( e, ERROR_INSTALL );
		}

		CDSService service = getContext().getService( CDSService.class );

		if ( !service.opened() ) {
			service.open();
		}

		if ( service.installed( packagename, packageVersion, pluginType ) ) {
			logger.warning( packagename + ", already installed" );
			logger.warning( "the package will be replaced" );
		}

		CDSContentParser parser = new CDSContentParser( context, destination );
		MoaLitePack pack = null;

		try {
			pack = parser.getPack();
		} catch ( FileNotFoundException e ) {
			throw new PluginException( e, ERROR_PLUGIN_CORRUPTED );
		} catch ( IOException e ) {
			throw new PluginException( e, ERROR_PLUGIN_CORRUPTED );
		} catch ( JSONException e ) {
			throw new PluginException( e, ERROR_PLUGIN_CORRUPTED );
		}

		if ( null != pack ) {

			if ( !pack.valid() ) {
				throw new PluginException( "Invalid plugin manifest", ERROR_PLUGIN_CORRUPTED );
			}

			if ( pack.getPackTypeInt() != pluginType ) {
				logger.error( "plugin type is not valid!: " + pack.getPackType() + " != " + pluginType );
				throw new PluginException( "Invalid plugin type", ERROR_INVALID_TYPE );
			}

			int versionError = checkLibraryVersion( pack );
			if ( versionError != ERROR_NONE ) {
				logger.error( "version check failed! " + versionError );
				throw new PluginException( "Plugin version not compatible", versionError );
			}

			if ( !service.opened() ) {
				service.open();
			}

			if ( !service.install( parser ) ) {
				throw new PluginException( "failed to write database", ERROR_INSTALL );
			}
			return true;
		}

		return false;
	}

	/**
	 * Uninstall a package.
	 *
	 * @param context the context
	 * @param packagename the packagename
	 * @return true, if successful
	 */
	public boolean uninstall( Context context, String packagename ) {
		logger.info( "uninstall: " + packagename );

		CDSService service = getContext().getService( CDSService.class );

		if ( !service.opened() ) {
			service.open();
		}

		service.uninstall( packagename );
		return true;
	}

	/**
	 * Load a CDSPackage.
	 *
	 * @param packageName the package name
	 * @param packageVersionCode the package version code
	 * @param pluginType the plugin type
	 * @return the CDS package
	 */
	public CDSPackage load( String packageName, int packageVersionCode, int pluginType ) {
		CDSService service = getContext().getService( CDSService.class );
		if ( !service.opened() ) {
			service.open();
		}
		return service.load( packageName, packageVersionCode, pluginType );
	}

	public boolean installed( String packageName, int packageVersionCode, int pluginType ) {
		CDSService service = getContext().getService( CDSService.class );
		if ( !service.opened() ) {
			service.open();
		}
		return service.installed( packageName, packageVersionCode, pluginType );
	}

	/**
	 * Check library version.
	 * 
	 * @param pack the pack
	 * @return the int
	 */
	private int checkLibraryVersion( MoaLitePack pack ) {
		MoaLiteProclistVersion internalVersion = MoaLiteProclistVersion.fromString( Moa.getProclistVersion() );

		if ( internalVersion == null ) {
			internalVersion = new MoaLiteProclistVersion( 1, 0, 0 );
		}

		logger.log( "internal version: " + internalVersion );

		MoaLiteProclistVersion pluginVersion = pack.getProclistVersion();

		if ( pluginVersion != null ) {
			logger.log( "plugin version: " + pluginVersion );

			if ( internalVersion.supports( pluginVersion ) ) {
				return ERROR_NONE;
			}
			return ERROR_PLUGIN_TOO_NEW;
		}
		return ERROR_PLUGIN_CORRUPTED;
	}

	/** {@inheritDoc} */
	@Override
	public void dispose() {}

	/**
	 * The Class PluginException.
	 */
	public static final class PluginException extends Exception {

		/** The serialVersionUID. */
		private static final long serialVersionUID = 4827252236203969221L;

		/** The code. */
		private int code;

		/**
		 * Instantiates a new plugin exception.
		 *
		 * @param detailMessage the detail message
		 * @param errorCode the error code
		 */
		public PluginException( String detailMessage, int errorCode ) {
			super( detailMessage );
			code = errorCode;
		}

		/**
		 * Instantiates a new plugin exception.
		 *
		 * @param cause the cause
		 * @param errorCode the error code
		 */
		public PluginException( Throwable cause, int errorCode ) {
			super( cause );
			code = errorCode;
		}

		/**
		 * Gets the error code.
		 *
		 * @return the error code
		 */
		public int getErrorCode() {
			return code;
		}
	}
}
