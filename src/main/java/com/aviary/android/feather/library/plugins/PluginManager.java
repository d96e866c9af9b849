/*
 * Wraps a plugin pack behind the IPlugin interface so callers can ask any pack for counts, labels,
 * icons and types in the same way. create picks the implementation from the pack's runtime class.
 * ExternalPlugin copies fixed values from the pack's ExternalType when it is built. InternalPlugin
 * reads the plugin package's own resources and assets through the PackageManager when asked, holds
 * ApplicationInfo and Resources only weakly, and caches item arrays and resource identifiers until
 * dispose clears them. Sticker lookups depend on the sticker version: the raw version reads named
 * raw resources and a string array, and any other version reads files under the stickers asset
 * folder.
 */
package com.aviary.android.feather.library.plugins;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.aviary.android.feather.library.content.FeatherIntent;
import com.aviary.android.feather.library.services.PluginService;
import com.aviary.android.feather.headless.utils.IDisposable;
import com.aviary.android.feather.library.utils.ImageLoader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Simple wrapper class for a FeatherPack package.
 */
public final class PluginManager {

	/** Logging TAG */
	public static final String LOG_TAG = "plugin-manager";

	/**
	 * Returns the IPlugin object representing a package
	 * 
	 * @param context
	 * @param pack
	 * @return
	 */
	public static IPlugin create( Context context, FeatherPack pack ) {
		IPlugin plugin = null;

		// Internal is tested first; a pack that matches neither subclass leaves plugin null, and
		// null is returned to the caller.
		if ( pack instanceof FeatherInternalPack ) plugin = new InternalPlugin( context, (FeatherInternalPack) pack );
		else if ( pack instanceof FeatherExternalPack ) plugin = new ExternalPlugin( context, (FeatherExternalPack) pack );

		return plugin;
	}

	/**
	 * External plugin.
	 */
	public static final class ExternalPlugin implements IPlugin {

		private int numBorders, numFilters, numStickers;
		private int pluginType;
		private String packagename;
		private String label;
		private String iconUrl;
		private boolean isfree;
		private String description;
		/**
		 * getItems hands out this same array reference rather than a new array.
		 */
		private final String[] items;

		/**
		 * Holds no package manager or caches, so there is nothing to release.
		 */
		@Override
		public void dispose() {}

		/**
		 * Reads every value once from the pack's ExternalType at construction; isfree is the
		 * negation of isNeedsPurchase.
		 */
		private ExternalPlugin( Context context, FeatherExternalPack pack ) {
			ExternalType appType = pack.getAppType();
			numBorders = appType.getNumBorders();
			numFilters = appType.getNumFilters();
			numStickers = appType.getNumStickers();
			pluginType = appType.getPluginType();
			packagename = appType.getPackageName();
			label = appType.getLabel();
			iconUrl = appType.getIconUrl();
			isfree = !appType.isNeedsPurchase();
			description = appType.getDescription();
			items = appType.getItems();
		}

		public String getDescription() {
			return description;
		}

		public String[] getItems() {
			return items;
		}

		@Override
		public boolean isFree() {
			return isfree;
		}

		@Override
		public String getPackageName() {
			return packagename;
		}

		/**
		 * Only the three single-type constants are mapped; any value that is not exactly one of
		 * them returns 0.
		 */
		public int getNumItems( int type ) {
			switch ( type ) {
				case FeatherIntent.PluginType.TYPE_FILTER:
					return getNumFilters();
				case FeatherIntent.PluginType.TYPE_STICKER:
					return getNumStickers();
				case FeatherIntent.PluginType.TYPE_BORDER:
					return getNumBorders();
			}
			return 0;
		}

		@Override
		public int getNumFilters() {
			return numFilters;
		}

		@Override
		public int getNumBorders() {
			return numBorders;
		}

		@Override
		public int getNumStickers() {
			return numStickers;
		}

		/**
		 * Returns the same label whatever type is passed.
		 */
		@Override
		public CharSequence getLabel( int type ) {
			return label;
		}

		/**
		 * Fetches the image from iconUrl through ImageLoader on every call; this class keeps no
		 * copy of the Drawable.
		 */
		@Override
		public Drawable getIcon( int type ) {
			return ImageLoader.downloadFromUrl( iconUrl );
		}

		@Override
		public boolean isFilter() {
			return FeatherIntent.PluginType.isFilter( pluginType );
		}

		@Override
		public boolean isSticker() {
			return FeatherIntent.PluginType.isSticker( pluginType );
		}

		@Override
		public boolean isBorder() {
			return FeatherIntent.PluginType.isBorder( pluginType );
		}

		/**
		 * Always false here, while InternalPlugin always answers true.
		 */
		@Override
		public boolean isLocal() {
			return false;
		}

		@Override
		public int getPluginType() {
			return pluginType;
		}

		/**
		 * Versions are not tracked for external packs and read as 0.
		 */
		@Override
		public int getStickerVersion() {
			return 0;
		}

		@Override
		public int getBorderVersion() {
			return 0;
		}

		public String getIconUrl() {
			return iconUrl;
		}
	}

	/**
	 * Interface describing a plugin pack
	 */
	public static interface IPlugin extends IDisposable {
		/** Return true if this object represent a local plugin */
		public boolean isLocal();

		/** Return true if this object represent a free plugin */
		public boolean isFree();

		/** The total number of filters available for this object */
		public int getNumFilters();

		/** the total number of borders available for this object */
		public int getNumBorders();

		/** The total number of stickers available for this object */
		public int getNumStickers();

		/** Return true if this object contains 1+ filters */
		public boolean isFilter();

		/** return true if this object contains 1+ stickers */
		public boolean isSticker();

		/** return true if this object contains 1+ borders */
		public boolean isBorder();

		/** Return the bitmask plugin type, could be a combination of all TYPE's values */
		public int getPluginType();

		/**
		 * The package name
		 * 
		 * @return
		 */
		public String getPackageName();

		/**
		 * The label associated with a specific pack type
		 * 
		 * @param type
		 * @return
		 */
		public CharSequence getLabel( int type );

		/**
		 * The icon associated with the pack
		 * 
		 * @param type
		 * @return
		 */
		public Drawable getIcon( int type );

		/**
		 * InternalPlugin compares this value with PluginService.STICKER_VERSION_RAW to choose
		 * between raw resources and assets for stickers.
		 */
		public int getStickerVersion();

		public int getBorderVersion();

	}

	/**
	 * The internal plugin.
	 */
	public static final class InternalPlugin implements IPlugin {

		/** The package name */
		private final String mPackageName;
		private final int mPluginType;
		/**
		 * The -1 defaults are always overwritten by the constructor with the pack's values.
		 */
		private int mStickerVersion = -1;
		private int mBorderVersion = -1;
		/**
		 * Every resource, label and icon lookup goes through this manager; dispose sets it to
		 * null.
		 */
		private PackageManager mPackageManager;
		/**
		 * True when the plugin's package differs from the host application's package.
		 */
		private final boolean mIsExternal;

		/**
		 * Held weakly so the system can reclaim them; getApplicationInfo and getResources fetch
		 * them again when the reference has been cleared.
		 */
		private WeakReference<ApplicationInfo> mApplicationInfo;
		private WeakReference<Resources> mResources;
		/**
		 * Filled lazily by the list methods; null means not loaded yet or released by dispose.
		 */
		private String[] stickersListCache;
		private String[] bordersListCache;
		private String[] filtersListCache;
		private int[] bordersSizeCache;

		/**
		 * The resource identifier cache.
		 * 
		 * <pre>
		 * HashMap( String type, HashMap( String name, Integer id ) )
		 * </pre>
		 */
		private HashMap<String, HashMap<String, Integer>> mResourceIdentifierCache = new HashMap<String, HashMap<String, Integer>>();

		/**
		 * mIsExternal compares the pack's package with the context's own package, so a pack
		 * shipped inside the host app reads false.
		 */
		private InternalPlugin( Context context, FeatherInternalPack pack ) {
			mPackageName = pack.getPackageName();
			mPluginType = pack.getPluginType();
			mPackageManager = context.getPackageManager();
			mIsExternal = !mPackageName.equals( context.getPackageName() );
			mStickerVersion = pack.getStickerVersion();
			mBorderVersion = pack.getBorderVersion();
		}

		/**
		 * Releases the manager, both weak references and all caches; the identifier map is cleared
		 * in place rather than replaced.
		 */
		@Override
		public void dispose() {
			mPackageManager = null;
			mApplicationInfo = null;
			mResources = null;
			mResourceIdentifierCache.clear();
			stickersListCache = null;
			bordersSizeCache = null;
			bordersListCache = null;
			filtersListCache = null;
		}

		/**
		 * Runs dispose when the object is collected, so the caches are released even if dispose
		 * was never called.
		 */
		@Override
		protected void finalize() throws Throwable {
			Log.i( "external-plugin", "finalize" );
			dispose();
			super.finalize();
		}

		/**
		 * Return whether this package is ourself or not
		 * 
		 * @return
		 */
		public boolean isExternal() {
			return mIsExternal;
		}

		/**
		 * Return always {@code true}
		 */
		@Override
		public boolean isLocal() {
			return true;
		}

		/**
		 * The package name
		 */
		@Override
		public String getPackageName() {
			return mPackageName;
		}

		/**
		 * The plugin type
		 */
		@Override
		public int getPluginType() {
			return mPluginType;
		}

		/**
		 * Return always {@code true}
		 */
		@Override
		public boolean isFree() {
			return true;
		}

		/**
		 * Number of filters in this plugin or 0 if not a filter pack
		 */
		@Override
		public int getNumFilters() {
			// Counting goes through listFilters, so the first call loads the array from the
			// plugin's resources and caches it.
			if ( isFilter() ) {
				return listFilters().length;
			} else {
				return 0;
			}
		}

		/**
		 * Number of border options in this package or 0, if not a border pack
		 */
		@Override
		public int getNumBorders() {
			if ( isBorder() ) {
				return listBorders().length;
			} else {
				return 0;
			}
		}

		/**
		 * Number of stickers in this package or 0, if not a sticker pack
		 */
		@Override
		public int getNumStickers() {
			if ( isSticker() ) {
				return listStickers().length;
			} else {
				return 0;
			}
		}

		/**
		 * Types are tried in filter, sticker, border order, so a value that matches more than one
		 * resolves to the first; a value that matches none yields null.
		 */
		@Override
		public CharSequence getLabel( int type ) {
			if ( isFilter( type ) ) return loadFilterPackLabel();
			if ( isSticker( type ) ) return loadStickerPackLabel();
			if ( isBorder( type ) ) return loadBorderPackLabel();
			return null;
		}

		/**
		 * Uses the same order as getLabel; each pack icon falls back to the app icon only when the
		 * Resources cannot be obtained.
		 */
		@Override
		public Drawable getIcon( int type ) {
			if ( isFilter( type ) ) return loadFilterPackIcon();
			if ( isSticker( type ) ) return loadStickerPackIcon();
			if ( isBorder( type ) ) return loadBorderPackIcon();
			return null;
		}

		/**
		 * 
		 * Return the source directory for the given plugin type.
		 * 
		 * @param pluginType
		 *           - the plugin type
		 * @return the string of the source directory
		 */
		public String getSourceDir( int pluginType ) {

			// Returns null when the ApplicationInfo cannot be found or the type matches none of
			// the three; sticker wins over filter, and filter wins over border.
			ApplicationInfo info = getApplicationInfo();
			if ( null != info ) {

				if ( FeatherIntent.PluginType.isSticker( pluginType ) ) return getStickersSourceDir( info );
				else if ( FeatherIntent.PluginType.isFilter( pluginType ) ) return getFilterSourceDir( info );
				else if ( FeatherIntent.PluginType.isBorder( pluginType ) ) return getBordersSourceDir( info );
			}
			return null;
		}

		private String getStickersSourceDir( ApplicationInfo info ) {
			// Raw-version stickers use publicSourceDir, and any other sticker version uses
			// sourceDir.
			if ( getStickerVersion() == PluginService.STICKER_VERSION_RAW ) { return info.publicSourceDir; }
			return info.sourceDir;
		}

		private String getFilterSourceDir( ApplicationInfo info ) {
			return info.publicSourceDir;
		}

		private String getBordersSourceDir( ApplicationInfo info ) {
			return info.publicSourceDir;
		}

		@Override
		public boolean isFilter() {
			return FeatherIntent.PluginType.isFilter( mPluginType );
		}

		/**
		 * Tests the given type rather than this plugin's own mPluginType.
		 */
		public boolean isFilter( int type ) {
			return FeatherIntent.PluginType.isFilter( type );
		}

		@Override
		public boolean isSticker() {
			return FeatherIntent.PluginType.isSticker( mPluginType );
		}

		public boolean isSticker( int type ) {
			return FeatherIntent.PluginType.isSticker( type );
		}

		@Override
		public boolean isBorder() {
			return FeatherIntent.PluginType.isBorder( mPluginType );
		}

		public boolean isBorder( int type ) {
			return FeatherIntent.PluginType.isBorder( type );
		}

		/**
		 * Only exact single-type constants are handled; anything else returns null, unlike the
		 * list methods, which return empty arrays.
		 */
		public String[] listPackItems( int type ) {
			switch ( type ) {
				case FeatherIntent.PluginType.TYPE_BORDER:
					return listBorders();
				case FeatherIntent.PluginType.TYPE_FILTER:
					return listFilters();
				case FeatherIntent.PluginType.TYPE_STICKER:
					return listStickers();
			}
			return null;
		}

		/**
		 * Return the available filters for this plugin
		 * 
		 * @return
		 */
		public String[] listFilters() {
			// Each failure path returns a fresh empty array without caching it, so a later call
			// tries the lookup again; only a found array is stored in filtersListCache.
			if ( !isFilter() ) return new String[0];

			if ( null == filtersListCache ) {
				Resources res = getResources();
				if ( res != null ) {
					int res_id = getIdentifier( res, PluginService.FILTERS, "array" );
					if ( res_id == 0 ) { return new String[0]; }

					filtersListCache = res.getStringArray( res_id );
				} else {
					return new String[0];
				}
			}
			return filtersListCache;
		}

		/**
		 * Return the available borders for this plugin
		 * 
		 * @return
		 */
		public String[] listBorders() {
			// Same lazy pattern as listFilters: a missing Resources or array gives an uncached
			// empty array.
			if ( !isBorder() ) return new String[0];

			if ( null == bordersListCache ) {

				Resources res = getResources();

				if ( res != null ) {

					int res_id = getIdentifier( res, PluginService.BORDERS, "array" );
					if ( res_id == 0 ) { return new String[0]; }

					bordersListCache = res.getStringArray( res_id );

				} else {
					return new String[0];
				}
			}
			return bordersListCache;
		}

		/**
		 * Return the available borders "widths" for this plugin
		 * 
		 * @return
		 */
		public int[] listBordersWidths() {
			// Follows the listBorders pattern but reads an int array named by
			// PluginService.BORDERS_SIZE.
			if ( !isBorder() ) return new int[0];

			if ( null == bordersSizeCache ) {
				Resources res = getResources();

				if ( res != null ) {
					int res_id = getIdentifier( res, PluginService.BORDERS_SIZE, "array" );

					if ( res_id == 0 ) return new int[0];

					bordersSizeCache = res.getIntArray( res_id );

				} else {
					return new int[0];
				}
			}
			return bordersSizeCache;
		}

		/**
		 * Return the available stickers for this plugin
		 * 
		 * @return
		 */
		public String[] listStickers() {
			if ( !isSticker() ) return new String[0];

			if ( null == stickersListCache ) {
				// Both branches return non-null arrays, so an empty sticker list is cached as well
				// and is not looked up again until dispose.
				if ( getStickerVersion() == PluginService.STICKER_VERSION_RAW ) {
					stickersListCache = listStickersRaw( PluginService.StickerType.Small );
				} else {
					stickersListCache = listStickersAssets( PluginService.StickerType.Small );
				}
			}
			return stickersListCache;
		}

		private String[] listStickersAssets( PluginService.StickerType type ) {
			String[] files = null;

			List<String> filesList = new ArrayList<String>();

			// Small lists stickers/small and Large lists stickers/large; any other type leaves
			// files null.
			if ( type == PluginService.StickerType.Small ) files = listAssets( "stickers" + File.separator + "small" );
			else if ( type == PluginService.StickerType.Large ) files = listAssets( "stickers" + File.separator + "large" );

			// When the sub folder is missing or empty, the root stickers folder is listed instead.
			if ( files == null || files.length == 0 ) files = listAssets( "stickers" );

			if ( null != files ) {
				// skip the "large" and "small" sub folders
				for ( int i = 0; i < files.length; i++ ) {
					// Example: a root listing of {large, small, heart.png} yields {heart.png}.
					if ( !"large".equals( files[i] ) && !"small".equals( files[i] ) ) filesList.add( files[i] );
				}
			}

			return filesList.toArray( new String[filesList.size()] );
		}

		/**
		 * The type argument is not used; raw packs keep a single string array of sticker names.
		 */
		private String[] listStickersRaw( PluginService.StickerType type ) {
			String[] stickers = getStringArray( PluginService.STICKERS_RAW );
			if ( null != stickers ) return stickers;
			return new String[0];
		}

		/**
		 * Returns null, not an empty array, when the Resources or the named array is missing.
		 */
		private String[] getStringArray( String name ) {
			String[] result = null;
			Resources res = getResources();
			if ( null != res ) {
				int identifier = getIdentifier( res, name, "array" );
				if ( identifier != 0 ) {
					result = res.getStringArray( identifier );
				}
			}
			return result;
		}

		/**
		 * Only borders and filters have per-item labels; stickers and any other type get null.
		 */
		public CharSequence getResourceLabel( int type, CharSequence filterId ) {
			switch ( type ) {
				case FeatherIntent.PluginType.TYPE_BORDER:
					return getBorderLabel( filterId );
				case FeatherIntent.PluginType.TYPE_FILTER:
					return getFilterLabel( filterId );
			}
			return null;
		}

		/**
		 * Retrieve the Label associated with a filter name
		 * 
		 * @param filterId
		 * @return
		 */
		public CharSequence getFilterLabel( CharSequence filterId ) {
			if ( !isFilter() ) return null;
			// Example: filterId vintage looks up the string feather_plugin_filter_vintage_name; if
			// it is absent, loadLabel returns vintage itself.
			return loadLabel( "feather_plugin_filter_" + filterId + "_name", filterId );
		}

		private InputStream openAsset( String name ) throws IOException {
			Resources res = getResources();
			if ( null == res ) throw new IOException( "no resources for " + mPackageName );
			// AutoCloseInputStream closes the file descriptor when the stream is closed;
			// openStickerAssetStream catches FileNotFoundException from here to try the next
			// folder.
			return new AssetFileDescriptor.AutoCloseInputStream( res.getAssets().openFd( name ) );
		}

		/**
		 * Two-level cache keyed by resource type, then by name. Lookups that return 0 are cached
		 * too, so a missing resource is asked of Resources only once until dispose clears the map.
		 */
		private int getIdentifier( Resources res, String name, String type ) {
			HashMap<String, Integer> map;

			if ( !mResourceIdentifierCache.containsKey( type ) ) {
				mResourceIdentifierCache.put( type, new HashMap<String, Integer>() );
			}

			map = mResourceIdentifierCache.get( type );

			if ( map.containsKey( name ) ) { return map.get( name ); }

			// Resolved against the plugin's package name, because res belongs to that package.
			int id = res.getIdentifier( name, type, mPackageName );
			map.put( name, id );
			return id;
		}

		/**
		 * Turns both a missing Resources and an unknown name into NameNotFoundException instead of
		 * returning null.
		 */
		private InputStream openRawResource( String name ) throws IOException, PackageManager.NameNotFoundException {
			InputStream result = null;
			Resources res = getResources();
			if ( null != res ) {
				int identifier = getIdentifier( res, name, "raw" );
				if ( identifier != 0 ) {
					result = new AssetFileDescriptor.AutoCloseInputStream( res.openRawResourceFd( identifier ) );
				}
			}

			if ( null == result ) throw new PackageManager.NameNotFoundException( "no resource found for " + name );

			return result;
		}

		/**
		 * Return a raw stream from the plugin resource
		 * 
		 * @param name
		 * @return
		 * @throws IOException
		 * @throws NameNotFoundException
		 */
		private InputStream openStickerRawStream( String name, PluginService.StickerType type ) throws IOException,
				PackageManager.NameNotFoundException {
			String finalname;

			// Example: name heart maps to __heart for Large, _heart for Small, and small_heart for
			// any other type such as Preview.
			if ( type == PluginService.StickerType.Large ) finalname = "__" + name;
			else if ( type == PluginService.StickerType.Small ) finalname = "_" + name;
			else finalname = "small_" + name;

			return openRawResource( finalname );
		}

		public InputStream openBorderThumbnailStream( String name ) throws PackageManager.NameNotFoundException, IOException {
			// Border thumbnails use the same small_ prefix that stickers of neither Large nor
			// Small type get.
			return openRawResource( "small_" + name );
		}

		private InputStream openStickerAssetStream( String name, PluginService.StickerType type ) throws IOException {
			// Only a FileNotFoundException from the typed sub folder is swallowed, and the lookup
			// then falls through to the root stickers folder; other IOExceptions propagate.
			if ( type == PluginService.StickerType.Small || type == PluginService.StickerType.Preview ) {
				try {
					return openAsset( "stickers" + File.separator + "small" + File.separator + name );
				} catch ( FileNotFoundException e ) {}
			} else if ( type == PluginService.StickerType.Large ) {
				try {
					return openAsset( "stickers" + File.separator + "large" + File.separator + name );
				} catch ( FileNotFoundException e ) {}
			}
			return openAsset( "stickers" + File.separator + name );
		}

		/**
		 * Returns the input stream
		 * 
		 * @param name
		 * @return
		 * @throws NameNotFoundException
		 * @throws IOException
		 */
		public InputStream getStickerStream( String name, PluginService.StickerType type )
				throws PackageManager.NameNotFoundException, IOException {

			// On the raw path a missing sticker throws NameNotFoundException; on the asset path it
			// throws an IOException from openAsset.
			if ( getStickerVersion() == PluginService.STICKER_VERSION_RAW ) { return openStickerRawStream( name, type ); }

			return openStickerAssetStream( name, type );
		}

		/**
		 * Retrieve the Label associated with a border name
		 * 
		 * @param filterId
		 * @return
		 */
		public CharSequence getBorderLabel( CharSequence filterId ) {
			if ( !isBorder() ) return null;
			return loadLabel( "feather_plugin_border_" + filterId + "_name", filterId );
		}

		/**
		 * Return the associated applicationInfo
		 * 
		 * @return
		 */
		public ApplicationInfo getApplicationInfo() {

			// Fetches again when the info was never loaded or the weak reference was cleared. A
			// failed lookup returns null and leaves the old reference in place, so the next call
			// retries.
			if ( null == mApplicationInfo || null == mApplicationInfo.get() ) {

				try {
					mApplicationInfo = new WeakReference<ApplicationInfo>( mPackageManager.getApplicationInfo( mPackageName, 0 ) );
				} catch ( PackageManager.NameNotFoundException e ) {
					e.printStackTrace();
					return null;
				}
			}
			return mApplicationInfo.get();
		}

		/**
		 * Return a resource object
		 * 
		 * @return
		 */
		public Resources getResources() {
			// Needs the ApplicationInfo first; a null from either step is returned as null and
			// nothing is cached.
			if ( null == mResources || null == mResources.get() ) {
				ApplicationInfo info = getApplicationInfo();
				if ( null == info ) return null;

				Resources res;

				try {
					res = mPackageManager.getResourcesForApplication( info );
				} catch ( PackageManager.NameNotFoundException e ) {
					return null;
				}
				mResources = new WeakReference<Resources>( res );
			}
			return mResources.get();
		}

		private String[] listAssets( String name ) {
			Resources res = getResources();
			if ( null == res ) { return new String[0]; }

			try {
				// An IOException is logged and turned into an empty array, so callers never see an
				// exception here.
				return res.getAssets().list( name );
			} catch ( IOException e ) {
				e.printStackTrace();
			}
			return new String[0];
		}

		/**
		 * A missing Resources always falls back to the app icon, whatever useDefaultIcon says; a
		 * missing drawable name falls back only when useDefaultIcon is true.
		 */
		private Drawable getDrawable( String name, boolean useDefaultIcon ) {
			Resources res = getResources();
			if ( null == res ) { return loadIcon(); }
			int resid = getIdentifier( res, name, "drawable" );
			if ( resid != 0 ) { return mPackageManager.getDrawable( mPackageName, resid, getApplicationInfo() ); }

			if ( useDefaultIcon ) {
				return loadIcon();
			} else {
				return null;
			}
		}

		private Drawable loadStickerPackIcon() {
			// Pack icons pass false, so a plugin without the named drawable gives null rather than
			// its app icon.
			return getDrawable( PluginService.STICKER_ICON, false );
		}

		private Drawable loadFilterPackIcon() {
			return getDrawable( PluginService.FILTER_ICON, false );
		}

		private Drawable loadBorderPackIcon() {
			return getDrawable( PluginService.BORDER_ICON, false );
		}

		private Drawable loadIcon() {
			ApplicationInfo info = getApplicationInfo();
			if ( null != info ) {
				return info.loadIcon( mPackageManager );
			}
			return null;
		}

		private CharSequence loadLabel() {
			ApplicationInfo info = getApplicationInfo();

			if ( null != info ) {
				return info.loadLabel( mPackageManager );
			}
			return null;
		}

		/**
		 * Fallbacks run in this order: the app label when the Resources are missing, the string
		 * resource when it is found, then defaultValue, then the app label when defaultValue is
		 * null.
		 */
		private CharSequence loadLabel( String name, CharSequence defaultValue ) {
			Resources res = getResources();
			if ( null == res ) { return loadLabel(); }

			int resid = getIdentifier( res, name, "string" );
			if ( resid != 0 ) { return mPackageManager.getText( mPackageName, resid, getApplicationInfo() ); }

			if ( null != defaultValue ) {
				return defaultValue;
			} else {
				return loadLabel();
			}
		}

		private CharSequence loadBorderPackLabel() {
			// Passing null makes a missing pack-label string fall back to the application label.
			return loadLabel( PluginService.BORDER_LABEL, null );
		}

		private CharSequence loadStickerPackLabel() {
			return loadLabel( PluginService.STICKER_LABEL, null );
		}

		private CharSequence loadFilterPackLabel() {
			return loadLabel( PluginService.FILTER_LABEL, null );
		}

		@Override
		public int getStickerVersion() {
			return mStickerVersion;
		}

		@Override
		public int getBorderVersion() {
			return mBorderVersion;
		}
	}
}
