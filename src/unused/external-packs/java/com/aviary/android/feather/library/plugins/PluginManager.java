/*
 * Finds installed packages whose names start with the base name plus ".plugins." and reads their
 * integer resources "is_sticker", "is_filter" and "is_tool" into a bitmask type. The constructor
 * computes the host application's own type once; run then rescans all installed applications,
 * optionally handles one plugin broadcast described by the extras, and replaces the contents of
 * mInstalled with the new scan. The lookup methods read whatever map run last published. Changes
 * found are returned to the caller as a list of UpdateType under the "delta" key.
 */
package com.aviary.android.feather.library.plugins;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.aviary.android.feather.library.content.FeatherIntent.PluginType;
import com.aviary.android.feather.library.log.LoggerFactory;
import com.aviary.android.feather.library.moa.EffectsPluginUtils;
import com.aviary.android.feather.library.utils.PackageManagerUtils;
import com.aviary.android.feather.library.utils.ResourceManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class PluginManager extends BackgroundRunnable {

	private Context mContext;
	private String mBaseName;
	private HashMap<String, ApplicationType> mInstalled;
	private ApplicationType mThisType;
	private boolean mExternalFiltersEnabled = true;

	public PluginManager( Context context, final String basename ) {
		mContext = context;
		mBaseName = basename;
		mInstalled = new HashMap<String, ApplicationType>();
		logger = LoggerFactory.getLogger( "PluginManager", LoggerFactory.LoggerType.ConsoleLoggerType );
		init();
	}

	private void init() {
		// The host package is never put through validPackageName, so it gets an entry even when
		// its resources declare no plugin type.
		ApplicationInfo info = PackageManagerUtils.getApplicationInfo( mContext );
		int[] type = new int[1];
		// getPackageInfo fills the one-element array as an out parameter and leaves it at 0 if the
		// package's resources cannot be opened.
		getPackageInfo( mContext, info.packageName, mBaseName, type );
		mThisType = new ApplicationType( mContext.getPackageName(), type[0], info );
	}
	
	public void setExternalFiltersEnabled( boolean value ) {
		mExternalFiltersEnabled = value;
	}

	public void update( Bundle extras ) {
		requestUpdate( extras );
	}

	/**
	 * Returns the live map itself, which a later run clears and refills, not a snapshot.
	 */
	public HashMap<String, ApplicationType> getInstalledPlugins() {
		synchronized ( mInstalled ) {
			return mInstalled;
		}
	}

	@Override
	public synchronized void run() {
		run( null, null );
	}

	@Override
	public synchronized Bundle run( Context context, Bundle extras ) {

		logger.info( "run... " + extras );
		Bundle result = new Bundle();
		PackageManager manager = mContext.getPackageManager();
		List<ApplicationInfo> apps = manager.getInstalledApplications( 0 );
		ArrayList<UpdateType> updates = new ArrayList<UpdateType>();
		HashMap<String, ApplicationType> tempMap = new HashMap<String, ApplicationType>();
		// The host entry is seeded first, so every published map contains this application
		// whatever the scan finds.
		tempMap.put( mThisType.packageName, mThisType );

		for ( Iterator<ApplicationInfo> iter = apps.iterator(); iter.hasNext(); ) {
			ApplicationInfo info = iter.next();
			String packageName = info.packageName;
			
			int[] appIntType = new int[1];
			
			if( validPackage( mContext, packageName, mBaseName, appIntType ) ) {
				ApplicationType appType = new ApplicationType( packageName, appIntType[0], info );
				tempMap.put( packageName, appType );
				logger.log( "adding: " + packageName );
				// With no extras this is a full rescan, and each valid plugin found is reported as
				// added.
				if ( null == extras ) {
					updates.add( new UpdateType( appType, "aviary.android.intent.ACTION_PLUGIN_ADDED" ) );
				}
			}
		}

		// just one filter has been updated
		if ( null != extras ) {
			printBundle( extras );
			String app_context = extras.getString( "APPLICATION_CONTEXT" );
			int is_sticker = extras.getInt( "IS_STICKER" );
			int is_filter = extras.getInt( "IS_FILTER" );
			int is_tool = extras.getInt( "IS_TOOL" );
			String packagename = extras.getString( "PACKAGE_NAME" );
			String action = extras.getString( "ACTION" );

			// Only broadcasts tagged with this application's package as their context are handled,
			// and a broadcast naming the host package itself is ignored.
			if ( mContext.getPackageName().equals( app_context ) ) {

				// ---------------------------------------
				// These are the broadcast from an application other than the "source context"

				if ( !mContext.getPackageName().equals( packagename ) ) {

					// The type comes from the broadcast flags, not from the package resources; for
					// example IS_FILTER=1 and IS_TOOL=1 give TYPE_FILTER | TYPE_TOOL. A flag only
					// counts when it equals exactly 1.
					int type = ( ( is_filter == 1 ) ? PluginType.TYPE_FILTER : 0 )
							| ( ( is_sticker == 1 ) ? PluginType.TYPE_STICKER : 0 ) | ( ( is_tool == 1 ) ? PluginType.TYPE_TOOL : 0 );

					ApplicationInfo info = null;
					UpdateType update = null;

					if ( "aviary.android.intent.ACTION_PLUGIN_ADDED".equals( action ) ) {

						// The info stays null when the named package did not pass validPackage in
						// this scan.
						if ( tempMap.containsKey( packagename ) ) {
							info = tempMap.get( packagename ).info;
						}

						update = new UpdateType( packagename, type, info, "aviary.android.intent.ACTION_PLUGIN_ADDED" );

						// The filter library is registered only when external filters are enabled
						// and the package was actually found as a valid plugin in this scan.
						if ( is_filter == 1 && mExternalFiltersEnabled && tempMap.containsKey( packagename ) ) {
							EffectsPluginUtils.addSharedLibrary( mContext, packagename );
						}
					} else if ( "aviary.android.intent.ACTION_PLUGIN_REPLACED".equals( action ) ) {
						if ( tempMap.containsKey( packagename ) ) {
							info = tempMap.get( packagename ).info;
						}

						update = new UpdateType( packagename, type, info, "aviary.android.intent.ACTION_PLUGIN_REPLACED" );

						if ( is_filter == 1 && mExternalFiltersEnabled && tempMap.containsKey( packagename ) ) {
							// The library is re-added only when removing the old copy reports
							// success.
							if ( EffectsPluginUtils.removeSharedLibrary( mContext, packagename ) ) {
								EffectsPluginUtils.addSharedLibrary( mContext, packagename );
							}
						}

					} else if ( "aviary.android.intent.ACTION_PLUGIN_REMOVED".equals( action ) ) {

						// A removed package is already absent from tempMap, so its type comes from
						// mInstalled. That map still holds the previous scan only because the swap
						// below happens after this branch.
						type = getApplicationType( packagename );
						info = getApplicationInfo( packagename );
						update = new UpdateType( packagename, type, null, "aviary.android.intent.ACTION_PLUGIN_REMOVED" );

						// Unregistering depends only on whether the library is currently
						// installed, not on mExternalFiltersEnabled or the IS_FILTER flag.
						boolean e = EffectsPluginUtils.installed( packagename );
						
						if ( e ) {
							EffectsPluginUtils.removeSharedLibrary( mContext, packagename );
						}
					}

					if ( null != update ) {
						updates.add( update );
					}
				}
			}

		}

		// Clearing and refilling under the same lock the lookup methods take means they see either
		// the old or the new contents, never a half-filled map.
		synchronized ( mInstalled ) {
			mInstalled.clear();
			mInstalled.putAll( tempMap );
		}

		result.putSerializable( "delta", updates );
		return result;
	}

	/**
	 * An unknown package yields 0, the bitmask with no plugin flags set.
	 */
	public int getApplicationType( String packageName ) {
		synchronized ( mInstalled ) {
			if ( mInstalled.containsKey( packageName ) ) {
				return mInstalled.get( packageName ).type;
			}
		}
		return 0;
	}

	public ApplicationInfo getApplicationInfo( String packageName ) {
		synchronized ( mInstalled ) {
			if ( mInstalled.containsKey( packageName ) ) {
				return mInstalled.get( packageName ).info;
			}
		}
		return null;
	}

	private LoggerFactory.Logger logger;

	private void printBundle( Bundle extras ) {
		if ( null == extras ) {
			return;
		}

		String app_context = extras.getString( "APPLICATION_CONTEXT" );
		int is_sticker = extras.getInt( "IS_STICKER" );
		int is_filter = extras.getInt( "IS_FILTER" );
		String packagename = extras.getString( "PACKAGE_NAME" );
		String action = extras.getString( "ACTION" );

		logger.info( "printBundle ===============" );
		logger.log( "context:    " + app_context );
		logger.log( "package:    " + packagename );
		logger.log( "action:     " + action );
		logger.log( "is_sticker: " + is_sticker );
		logger.log( "is_filter:  " + is_filter );
		logger.log( "===========================" );
	}

	/**
	 * The cheap prefix test runs first, so resources are only opened for packages under the plugin
	 * namespace. A package counts as valid only if at least one of the three flags is set.
	 */
	static boolean validPackage( Context context, String packageName, String basename, int[] type ) {
		if( !validPackageName( packageName, basename ) )
			return false;
			
		getPackageInfo( context, packageName, basename, type );
		boolean is_sticker = PluginType.isSticker( type[0] );
		boolean is_filter = PluginType.isFilter( type[0] );
		boolean is_tool = PluginType.isTool( type[0] );
			
		return is_sticker || is_filter || is_tool;
	}
	
	/**
	 * type[0] is written only on success. A resource value other than exactly 1, such as
	 * is_sticker=2, contributes no flag.
	 */
	static void getPackageInfo( Context context, String packagename, String basename, int[] type ) {
		ResourceManager manager;
		try {
			manager = new ResourceManager( context, packagename );
		} catch ( PackageManager.NameNotFoundException e ) {
			e.printStackTrace();
			return;
		}

		int is_sticker = manager.getInteger( "is_sticker", 0 );
		int is_filter = manager.getInteger( "is_filter", 0 );
		int is_tool = manager.getInteger( "is_tool", 0 );
		type[0] = ( ( is_filter == 1 ) ? PluginType.TYPE_FILTER : 0 ) | ( ( is_sticker == 1 ) ? PluginType.TYPE_STICKER : 0 )
				| ( ( is_tool == 1 ) ? PluginType.TYPE_TOOL : 0 );
	}

	/**
	 * Helper class to store the installed packages
	 * 
	 */
	public static class ApplicationType implements Serializable {
		private static final long serialVersionUID = -8211764084822121202L;
		public final String packageName;
		public final int type;
		/**
		 * Null for update records of removed packages and for added or replaced packages missing
		 * from the scan.
		 */
		public final ApplicationInfo info;

		public ApplicationType( String pname, int type, ApplicationInfo info ) {
			this.packageName = pname;
			this.type = type;
			this.info = info;
		}

		public boolean isSticker() {
			return PluginType.isSticker( type );
		}

		public boolean isFilter() {
			return PluginType.isFilter( type );
		}

		public boolean isTool() {
			return PluginType.isTool( type );
		}
	}

	/**
	 * Adds the broadcast action to a package record; run only ever creates these with the added,
	 * replaced or removed plugin actions.
	 */
	public static final class UpdateType extends ApplicationType {
		private static final long serialVersionUID = 1192934138600886996L;
		public final String action;

		public UpdateType( String pname, int type, ApplicationInfo info, String action ) {
			super( pname, type, info );
			this.action = action;
		}

		/**
		 * Copies all three fields from an existing record so scan results can be reported as
		 * updates.
		 */
		public UpdateType( ApplicationType info, String action ) {
			this( info.packageName, info.type, info.info, action );
		}
	}

	/**
	 * The trailing dot is required: with base "com.example", "com.example.plugins.frames" matches
	 * but "com.example.pluginsx" and "com.example.plugins" do not.
	 */
	static boolean validPackageName( String packageName, String basename ) {
		return packageName.startsWith( basename + ".plugins." );
	}

	/**
	 * Reads only "is_filter", and returns false when the package is missing or its name lacks the
	 * plugin prefix, even if the resource is 1.
	 */
	static boolean isFilter( Context context, String packagename, String basename ) {
		ResourceManager manager;
		try {
			manager = new ResourceManager( context, packagename );
		} catch ( PackageManager.NameNotFoundException e ) {
			e.printStackTrace();
			return false;
		}

		boolean is_filter = manager.getInteger( "is_filter", 0 ) == 1 ? true : false;

		if ( validPackageName( packagename, basename ) ) {
			return is_filter;
		}
		return false;
	}
}
