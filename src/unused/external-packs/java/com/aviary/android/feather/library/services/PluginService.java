package com.aviary.android.feather.library.services;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import com.aviary.android.feather.library.content.FeatherIntent;
import com.aviary.android.feather.library.log.LoggerFactory;
import com.aviary.android.feather.library.plugins.ExternalPacksTask;
import com.aviary.android.feather.library.plugins.PluginManager;
import com.aviary.android.feather.library.utils.IDisposable;
import com.aviary.android.feather.library.utils.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Holds the installed sticker and filter plugin packs and the list of external packs not yet
 * installed. Listeners are notified when the installed set changes.
 */
public class PluginService extends EffectContextService implements IDisposable {

	/**
	 * This class describes a plugin object from an
	 * external feather enabled application (providing stickers/filters). <br />
	 * The plugin object can provide external resources,
	 * like localized titles/icon and so on..
	 * 
	 */
	public abstract class FeatherPack {

		public abstract ApplicationInfo getApplicationInfo();

		public abstract CharSequence getLabel( int types );

		public abstract Drawable getIcon( int types );

		public abstract String getPackageName();
	}

	/**
	 * Listener interface used by this service when the installed
	 * plugins changes
	 * 
	 */
	public interface OnUpdateListener {

		/**
		 * Provides the listener with a 'delta' bundle
		 * describing the list of new plugins installed, or the reason why an application has changed<br />
		 * Updates can be due to:
		 * <ul>
		 * <li>A new plugin installed</li>
		 * <li>An existing plugin was updated/removed</li>
		 * <li>An external plugin was uninstalled (No available information can be retrieved)</li>
		 * </ul>
		 * 
		 * @param updateDelta
		 */
		void onUpdate( Bundle updateDelta );
	}

	/**
	 * This class describe the basic information provided by an
	 * external feather plugin providing either stickers or filters
	 * 
	 */
	public class FeatherInternalPack extends FeatherPack {

		/**
		 * This constructor leaves type null, so getType() returns null for packs built this way.
		 */
		public FeatherInternalPack( ApplicationInfo info ) {
			super();
			mInfo = info;
		}

		public FeatherInternalPack( PluginManager.ApplicationType applicationType ) {
			super();
			type = applicationType;
			mInfo = applicationType.info;
		}

		public ApplicationInfo getApplicationInfo() {
			return mInfo;
		}

		ApplicationInfo mInfo;
		PluginManager.ApplicationType type;

		public PluginManager.ApplicationType getType() {
			return type;
		}

		@Override
		public CharSequence getLabel( int type ) {
			// The label is empty when type is neither a filter nor a sticker. A type with both
			// bits gets the filter label.
			CharSequence value = "";

			// TODO: override this labels
			if ( FeatherIntent.PluginType.isFilter( type ) ) {
				value = loadFilterPackLabel( mInfo );
			} else if ( FeatherIntent.PluginType.isSticker( type ) ) {
				value = loadStickerPackLabel( mInfo );
			}

			return value;
		}

		@Override
		public Drawable getIcon( int type ) {
			// Returns null when type is neither a filter nor a sticker. A type with both bits gets
			// the filter icon.
			Drawable value = null;
			// TODO: override this labels
			if ( FeatherIntent.PluginType.isFilter( type ) ) {
				value = loadFilterPackIcon( mInfo );
			} else if ( FeatherIntent.PluginType.isSticker( type ) ) {
				value = loadStickerPackIcon( mInfo );
			}
			return value;
		}

		@Override
		public String getPackageName() {
			return mInfo.packageName;
		}
	}

	/**
	 * Wraps an external pack that is not installed. It has no ApplicationInfo, so its label and
	 * icon come from the pack data instead of resources.
	 */
	public class FeatherExternalPack extends FeatherPack {

		ExternalPacksTask.ExternalPackage pack;

		public FeatherExternalPack( ExternalPacksTask.ExternalPackage externalPack ) {
			super();
			pack = externalPack;
		}

		@Override
		public ApplicationInfo getApplicationInfo() {
			return null;
		}

		@Override
		public CharSequence getLabel( int types ) {
			return pack.label;
		}

		@Override
		public Drawable getIcon( int types ) {
			// Calls the loader on every request; this class keeps no copy of the icon.
			return ImageLoader.downloadFromUrl( pack.iconUrl );
		}

		@Override
		public String getPackageName() {
			return pack.packageID;
		}

	}

	/**
	 * Resource names looked up inside the plugin package for a custom label or icon. When they are
	 * missing, the application label or icon is used.
	 */
	public final static String STICKER_LABEL = "sticker_name";
	public final static String STICKER_ICON = "ic_stickers";
	public final static String STICKERS = "stickers";

	public final static String FILTER_LABEL = "filter_name";
	public final static String FILTER_ICON = "ic_filters";
	public final static String FILTERS = "filters_list";

	/**
	 * Orders the given package name before every other key and sorts the rest alphabetically. Used
	 * so the host app's own filter pack comes first.
	 */
	private class PackageNameComparator implements Comparator<String> {

		private String mPackageName;

		public PackageNameComparator( String packageName ) {
			mPackageName = packageName;
		}

		@Override
		public int compare( String lhs, String rhs ) {
			if ( mPackageName.equals( lhs ) ) {
				return mPackageName.equals( rhs ) ? 0 : -1;
			} else if ( mPackageName.equals( rhs ) ) {
				return 1;
			} else {
				return lhs.compareTo( rhs );
			}
		}
	}

	/**
	 * Static, so both locks are shared by every PluginService instance.
	 */
	private static Object mLock = new Object();
	private static Object mExternalLock = new Object();
	/**
	 * Stays null until the first update() call, so isUpdating() returns null before then.
	 */
	private Boolean mIsUpdating;
	private List<OnUpdateListener> mListeners;

	private PackageManager mPackageManager;
	private SortedMap<String, FeatherInternalPack> mStickers;
	private SortedMap<String, FeatherInternalPack> mFilters;
	/**
	 * Holds packages of every plugin kind, including tools. merge() uses its keys to hide
	 * installed packs from the available list.
	 */
	private HashMap<String, ApplicationInfo> mInstalled;
	/**
	 * Available external packs after merge(). It holds the two "Get more!" placeholders until a
	 * non-empty external list is merged.
	 */
	private ArrayList<FeatherExternalPack> updatedFilterList = new ArrayList<PluginService.FeatherExternalPack>();
	private ArrayList<ExternalPacksTask.ExternalPackage> filterList = new ArrayList<ExternalPacksTask.ExternalPackage>();
	private LoggerFactory.Logger logger;

	/**
	 * Instantiate a new PluginService instance
	 */
	public PluginService( EffectContext context ) {
		super( context );
		logger = LoggerFactory.getLogger( "PluginService", LoggerFactory.LoggerType.ConsoleLoggerType );
		mPackageManager = context.getBaseContext().getPackageManager();
		mStickers = new TreeMap<String, FeatherInternalPack>();
		// Filters use the host-first comparator, while stickers keep plain alphabetical order.
		mFilters = new TreeMap<String, FeatherInternalPack>( new PackageNameComparator( context.getBaseContext()
				.getPackageName() ) );
		mInstalled = new HashMap<String, ApplicationInfo>();
		mListeners = new LinkedList<PluginService.OnUpdateListener>();

		// FIXME: hardcoded default get more packages
		FeatherExternalPack defaultFilter = new FeatherExternalPack( new ExternalPacksTask.ExternalPackage( "com.aviary.android.feather.plugins.*",
				"Get more!", "Default", null, 0L,
				FeatherIntent.PluginType.TYPE_FILTER, null, null ) );

		FeatherExternalPack defaultSticker = new FeatherExternalPack( new ExternalPacksTask.ExternalPackage( "com.aviary.android.feather.plugins.*",
				"Get more!", "Default", null, 0L,
				FeatherIntent.PluginType.TYPE_STICKER, null, null ) );

		// Seeded so getAvailable() returns one placeholder per type before any external list is
		// merged.
		updatedFilterList.add( defaultFilter );
		updatedFilterList.add( defaultSticker );
	}

	/**
	 * Add the specified {@link OnUpdateListener} to the service change listener queue
	 * 
	 * @param listener
	 *           the listener
	 */
	public void registerOnUpdateListener( OnUpdateListener listener ) {
		synchronized ( mListeners ) {
			// A listener that is already registered is not added twice.
			if ( !mListeners.contains( listener ) ) {
				mListeners.add( listener );
			}
		}
	}

	/**
	 * remove the specified {@link OnUpdateListener} from the queue
	 * 
	 * @param listener
	 */
	public void removeOnUpdateListener( OnUpdateListener listener ) {
		synchronized ( mListeners ) {
			if ( mListeners.contains( listener ) ) {
				mListeners.remove( listener );
			}
		}
	}

	/**
	 * Throw a listener when an update has been made with the specified delta of changes
	 * 
	 * @param updateDelta
	 */
	private void dispatchUpdate( Bundle updateDelta ) {
		// Listeners are called on the caller's thread while the list lock is held. onUpdate must
		// not register or remove listeners, because the LinkedList iterator is still open.
		synchronized ( mListeners ) {
			Iterator<OnUpdateListener> iterator = mListeners.iterator();
			while ( iterator.hasNext() ) {
				iterator.next().onUpdate( updateDelta );
			}
		}
	}

	/**
	 * Return true if the service is in the updating phase
	 * 
	 * @return
	 */
	public Boolean isUpdating() {
		return mIsUpdating;
	}

	/**
	 * Update the service database providing a list of current plugins
	 * previously stored by the package manager or the new updated version
	 * after an internal change (install/uninstall/...)<br />
	 * An info bundle is also provided containing a 'delta' array of elements
	 * with all the changes between the previous plugins and the current one
	 * 
	 * @param installedPlugins
	 *           the list of the current installed plugins
	 * @param updateDelta
	 *           the difference between the previous list and the current one
	 */
	public void update( HashMap<String, PluginManager.ApplicationType> installedPlugins, Bundle updateDelta ) {
		logger.info( "update: " + installedPlugins.size() );

		// The three maps are cleared and rebuilt in one locked block, so readers holding mLock
		// never see a partial set.
		synchronized ( mLock ) {
			mIsUpdating = true;
			mStickers.clear();
			mFilters.clear();
			mInstalled.clear();

			Iterator<Map.Entry<String, PluginManager.ApplicationType>> iterator = installedPlugins.entrySet().iterator();
			while ( iterator.hasNext() ) {
				final Map.Entry<String, PluginManager.ApplicationType> next = iterator.next();
				handlePackage( next.getKey(), next.getValue() );
			}

			mIsUpdating = false;
		}
		if ( LoggerFactory.LOG_ENABLED ) printDelta( updateDelta );
		// Merges before dispatching, so listeners that read getAvailable() already see newly
		// installed packs removed.
		merge();

		dispatchUpdate( updateDelta );
		printPlugins();
	}

	/**
	 * Update the service database with the new list of external packages providing either stickers or filters
	 * 
	 * @param result
	 *           the bundle containing the list of external packages
	 */
	@SuppressWarnings ("unchecked")
	public void updateExternalPackages( Bundle result ) {
		// Expects the bundle's "list" entry to hold ExternalPackage items; the cast is unchecked.
		filterList = (ArrayList<ExternalPacksTask.ExternalPackage>)result.get( "list" );
		merge();
	}

	/**
	 * Return the list of available (non installed) external plugins for the specified plugin mask types
	 * 
	 * @param type
	 *           the filter type
	 * @return
	 */
	@SuppressWarnings ("unchecked")
	public FeatherExternalPack[] getAvailable( int type ) {
		ArrayList<FeatherExternalPack> array;
		synchronized ( mExternalLock ) {
			// Works on a shallow copy taken under the lock, so the filtering below never removes
			// items from the shared list.
			array = (ArrayList<FeatherExternalPack>)updatedFilterList.clone();
		}
		return getAvailableByType( array, type );
	}

	/**
	 * private filter method to search for available (non installed) external packs filtered by plugin type
	 * 
	 * @param list
	 * @param type
	 * @return the array of available plugins
	 */
	private FeatherExternalPack[] getAvailableByType( ArrayList<FeatherExternalPack> list, int type ) {
		Iterator<FeatherExternalPack> iterator = list.iterator();
		while ( iterator.hasNext() ) {
			FeatherExternalPack pack = iterator.next();
			// A pack is kept only if its assetType has every bit of type. For example, assetType 3
			// with type 1 is kept, but with type 4 it is removed. A type of 0 keeps every pack.
			if ( ( pack.pack.assetType & type ) != type ) {
				iterator.remove();
			}
		}

		return list.toArray( new FeatherExternalPack[list.size()] );
	}

	/**
	 * Private method, called when external packages list is updated or the installed plugins have changed and
	 * a merge must be done to check if some non-installed plugins have been installed and remove them
	 * from the external list.
	 */
	private void merge() {
		synchronized ( mExternalLock ) {

			// An empty external list leaves the previous available list, including the
			// placeholders, untouched.
			if ( filterList.size() > 0 ) {
				updatedFilterList.clear();

				Iterator<ExternalPacksTask.ExternalPackage> iterator = filterList.iterator();
				while ( iterator.hasNext() ) {
					ExternalPacksTask.ExternalPackage additem = iterator.next();
					// Packs whose packageID is installed as a sticker, filter or tool are left
					// out.
					if ( !mInstalled.containsKey( additem.packageID ) ) {
						updatedFilterList.add( new FeatherExternalPack( additem ) );
					}
				}

			}
		}
	}

	/**
	 * Return the array of all installed plugins matching the specified type
	 * 
	 * @param type
	 * @return
	 */
	public FeatherInternalPack[] getInstalled( int type ) {

		// The filter bit wins when type has both bits. A type with neither bit gets an empty
		// array.
		if ( FeatherIntent.PluginType.isFilter( type ) ) return getInstalledFilters();
		if ( FeatherIntent.PluginType.isSticker( type ) ) return getInstalledStickers();

		return new FeatherInternalPack[0];
	}

	/**
	 * Return the array of all installed sticker plugins
	 * 
	 * @return
	 */
	public FeatherInternalPack[] getInstalledStickers() {
		FeatherInternalPack[] array;
		synchronized ( mLock ) {
			// Returns a copy in map order, so callers can iterate without holding the lock.
			array = mStickers.values().toArray( new FeatherInternalPack[mStickers.size()] );
		}
		return array;
	}

	/**
	 * Return the array of all installed filter plugins
	 * 
	 * @return
	 */
	public FeatherInternalPack[] getInstalledFilters() {
		FeatherInternalPack[] array;
		synchronized ( mLock ) {
			array = mFilters.values().toArray( new FeatherInternalPack[mFilters.size()] );
		}
		return array;
	}

	/**
	 * Return the installed date of the plugin given its {@link ApplicationInfo} reference
	 * by reading the source dir last modified date
	 * 
	 * @param info
	 *           the application info object
	 * @return the last modified time of the source dir, in milliseconds
	 */
	public long getInstalledDate( ApplicationInfo info ) {
		final String appFile = info.sourceDir;
		// The APK file's modification time stands in for the install date. File.lastModified()
		// returns 0 if the file does not exist.
		final long installed = new File( appFile ).lastModified();
		return installed;
	}

	/**
	 * Load the application icon from an {@link ApplicationInfo} object
	 * 
	 * @param info
	 * @return the drawable
	 */
	public Drawable loadIcon( ApplicationInfo info ) {
		return info.loadIcon( mPackageManager );
	}

	/**
	 * Load the application default label
	 * 
	 * @param info
	 * @return
	 */
	public CharSequence loadLabel( ApplicationInfo info ) {
		return info.loadLabel( mPackageManager );
	}

	/**
	 * Load the current application label for stickers.<br />
	 * if the external application has a string resource with name {@link PluginService}.STICKER_LABEL defined, that value will be used or
	 * The application default label
	 * 
	 * @param info
	 * @return
	 */
	public CharSequence loadStickerPackLabel( ApplicationInfo info ) {
		final Resources res = getResources( info );
		if ( null != res ) {
			// Falls back to nonLocalizedLabel, which may be null, when the string resource is
			// absent.
			return getString( res, STICKER_LABEL, info.packageName, info.nonLocalizedLabel );
		}
		return info.nonLocalizedLabel;
	}

	/**
	 * Load the current application label for filters.<br />
	 * if the external application has a string resource with name {@link PluginService}.FILTER_LABEL defined, that value will be used or
	 * the application default label
	 * 
	 * @param info
	 * @return
	 */
	public CharSequence loadFilterPackLabel( ApplicationInfo info ) {
		final Resources res = getResources( info );
		if ( null != res ) {
			return getString( res, FILTER_LABEL, info.packageName, info.nonLocalizedLabel );
		}
		return info.nonLocalizedLabel;
	}

	/**
	 * Load the current application label for filters.<br />
	 * if the external application has a string resource with name {@link PluginService}.FILTER_LABEL defined, that value will be used or
	 * the application default label
	 * 
	 * @param packagename
	 * @return
	 */
	public CharSequence loadFilterPackLabel( String packagename ) {
		// Resources and info are looked up separately, so either one can be missing. With neither
		// available, "" is returned.
		ApplicationInfo info = getApplicationInfo( packagename );
		final Resources res = getResources( packagename );

		if ( null != res ) {
			if ( null != info ) return getString( res, FILTER_LABEL, packagename, info.nonLocalizedLabel );
			return getString( res, FILTER_LABEL, packagename, "" );
		}

		if ( null != info ) {
			return info.nonLocalizedLabel;
		}

		return "";
	}

	/**
	 * Load the current application icon for stickers.<br />
	 * if the external application has a drawable resource with name {@link PluginService}.STICKER_ICON defined, that value will be used or
	 * the application default icon
	 * 
	 * @param info
	 * @return
	 */
	public Drawable loadStickerPackIcon( ApplicationInfo info ) {
		final Resources res = getResources( info );

		// The application icon is used when the plugin's resources cannot be loaded or contain no
		// STICKER_ICON drawable.
		if ( null == res ) return info.loadIcon( mPackageManager );

		final Drawable d = getDrawable( res, STICKER_ICON, info.packageName );
		if ( null == d ) {
			return info.loadIcon( mPackageManager );
		}
		return d;
	}

	/**
	 * Load the current application icon for filters. <br />
	 * if the external application has a drawable resource with name {@link PluginService}.FILTER_ICON defined, that value will be used or
	 * the application default icon
	 * 
	 * @param info
	 * @return
	 */
	public Drawable loadFilterPackIcon( ApplicationInfo info ) {
		final Resources res = getResources( info );

		// The application icon is used when the plugin's resources cannot be loaded or contain no
		// FILTER_ICON drawable.
		if ( null == res ) return info.loadIcon( mPackageManager );

		final Drawable d = getDrawable( res, FILTER_ICON, info.packageName );
		if ( null == d ) {
			return info.loadIcon( mPackageManager );
		}
		return d;
	}

	/**
	 * Dispose the service instance.
	 */
	@Override
	public void dispose() {
		// Only the package manager is dropped. Methods that load labels, icons, resources or
		// application info must not be called afterwards.
		mPackageManager = null;
	}

	/**
	 * Read each {@link PluginManager.ApplicationType} object and initialize the internal PluginEntry
	 * 
	 * @param name
	 * @param info
	 */
	private void handlePackage( String name, PluginManager.ApplicationType info ) {

		// A package may be both a sticker and a filter pack. In that case the same pack object
		// sits in both maps.
		boolean type_sticker = info.isSticker();
		boolean type_filter = info.isFilter();
		boolean type_tool = info.isTool();
		FeatherInternalPack information = new FeatherInternalPack( info );

		logger.info( "handlePackage: "
				+ name
				+ ", is_filter: " + type_filter + ", is_sticker: " + type_sticker + ", is_tool: " + type_tool );

		if ( type_sticker ) {
			mStickers.put( name, information );
			mInstalled.put( name, information.mInfo );
		}

		if ( type_filter ) {
			mFilters.put( name, information );
			mInstalled.put( name, information.mInfo );
		}

		// Tools are only recorded as installed so that merge() hides them. They appear in neither
		// pack map.
		if ( type_tool ) {
			mInstalled.put( name, info.info );
		}
	}

	public int getInteger( Resources res, String name, String packagename, int defaultValue ) {
		// Resources.getIdentifier returns 0 when the name is not found, which is treated as no
		// resource.
		final int id = getIdentifier( res, name, "integer", packagename );
		if ( id != 0 ) return res.getInteger( id );
		return defaultValue;
	}

	public Drawable getDrawable( Resources res, String name, String packagename ) {
		final int id = getIdentifier( res, name, "drawable", packagename );
		if ( id != 0 ) {
			try {
				// A NotFoundException is swallowed so that callers get null and fall back to the
				// application icon.
				return res.getDrawable( id );

			} catch ( Resources.NotFoundException e ) {}
		}
		return null;
	}

	public CharSequence getString( Resources res, String name, String packagename, CharSequence defaultValue ) {
		final int id = getIdentifier( res, name, "string", packagename );
		if ( id != 0 ) return res.getString( id );
		return defaultValue;
	}

	public int getIdentifier( Resources res, String name, String type, String packagename ) {
		return res.getIdentifier( name, type, packagename );
	}

	public int getIdentifier( Resources res, String name, String packagename ) {
		return res.getIdentifier( name, "id", packagename );
	}

	public Resources getResources( ApplicationInfo info ) {
		try {
			return mPackageManager.getResourcesForApplication( info );
		} catch ( PackageManager.NameNotFoundException e ) {
			e.printStackTrace();
			// Retries by package name, which returns null if that lookup also fails.
			return getResources( info.packageName );
		}
	}

	public Resources getResources( String packagename ) {
		try {
			return mPackageManager.getResourcesForApplication( packagename );
		} catch ( PackageManager.NameNotFoundException e ) {
			e.printStackTrace();
			return null;
		}
	}

	public ApplicationInfo getApplicationInfo( String packagename ) {
		ApplicationInfo result = null;
		try {
			// Stays null when the package is not installed.
			result = mPackageManager.getApplicationInfo( packagename, PackageManager.GET_META_DATA );
		} catch ( PackageManager.NameNotFoundException e ) {
			e.printStackTrace();
		}
		return result;
	}

	public FeatherInternalPack getFilter( String packagename ) {
		// Returns null when the package is not an installed filter pack.
		return mFilters.get( packagename );
	}

	@SuppressWarnings ("unchecked")
	private void printDelta( Bundle bundle ) {
		logger.info( "updateDelta" );
		if ( null != bundle && bundle.containsKey( "delta" ) ) {
			try {
				// A delta of the wrong type is only logged, through the caught ClassCastException.
				ArrayList<PluginManager.UpdateType> delta = (ArrayList<PluginManager.UpdateType>)bundle.getSerializable( "delta" );
				if ( null != delta ) {
					for ( int i = 0; i < delta.size(); i++ ) {
						logger.log( "==== " + i + " ======" );
						logger.log( "name: " + delta.get( i ).packageName );
						logger.log( "type: " + delta.get( i ).type );
						logger.log( "action: " + delta.get( i ).action );
						logger.log( "info: " + delta.get( i ).info );
					}
				}
			} catch ( ClassCastException e ) {
				e.printStackTrace();
			}
		}

	}

	private void printPlugins() {
		synchronized ( mLock ) {
			logger.info( "** installed stickers **" );
			for ( String key : mStickers.keySet() ) {
				logger.debug( "\tsticker", key );
			}

			logger.info( "** installed filters **" );
			for ( String key : mFilters.keySet() ) {
				logger.debug( "\tfilter", key );
			}
		}
	}
}
