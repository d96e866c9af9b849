/*
 * Scans the device's installed applications and keeps those whose package name starts with
 * "<basename>.plugins." and whose type, read through PluginService, marks them as a sticker,
 * filter or tool plugin. Each call builds a fresh map of these plugins plus the host's own default
 * type, swaps it into the shared installed map, and returns a copy together with a list of change
 * records under the "delta" key. With no params every plugin found is reported as added. With
 * params describing one package event, only that event is recorded and, where it applies, posted
 * to the handler. call is synchronized, and the installed map is also locked whenever it is read
 * or replaced.
 */
package com.aviary.android.feather.library.plugins;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.aviary.android.feather.library.content.FeatherIntent;
import com.aviary.android.feather.library.log.LoggerFactory;
import com.aviary.android.feather.library.services.PluginService;
import com.aviary.android.feather.library.services.ThreadPoolService;
import com.aviary.android.feather.library.utils.ResourceManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PluginManagerTask extends ThreadPoolService.BGCallable<Bundle, PluginManagerTask.Result> {

	/** One or more plugin has been added */
	static final public int MSG_PLUING_ADD		= 1;

	/** One or more plugin has been removed */
	static final public int MSG_PLUING_REMOVE	= 2;

	/** One or more plugin has been updated */
	static final public int MSG_PLUING_REPLACE	= 3;


	/**
	 * Snapshot returned by one call: plugins keyed by package name, and a Bundle whose "delta"
	 * entry holds the list of UpdateType records.
	 */
	public static final class Result {
		public final Map<String,ApplicationType> installed;
		public final Bundle delta;

		public Result () {
			this.installed = new HashMap<String,ApplicationType>();
			this.delta = new Bundle();
		}
	}

	public static class ApplicationType implements Serializable {
		private static final long serialVersionUID = 7868051622364110551L;
        public final String packageName;
		public final ApplicationInfo info;
        public final int type;
        /**
         * Counts stay -1 unless call could build a ResourceManager for the package and the
         * matching type bit is set.
         */
        public int numFilters = -1;
        public int numStickers = -1;
        public int numTools = -1;

        public ApplicationType (String packageName, int type, ApplicationInfo info) {
        	this.packageName = packageName;
            this.type = type;
            this.info = info;
        }

        public boolean isSticker() {
        	return FeatherIntent.PluginType.isSticker( type );
        }

        public boolean isFilter() {
        	return FeatherIntent.PluginType.isFilter( type );
        }

        public boolean isTool() {
        	return FeatherIntent.PluginType.isTool( type );
        }
	}

	/**
	 * Pairs a plugin with the action string describing what happened to it; the copy constructor
	 * takes package, type and info only, so the counts restart at -1.
	 */
	public static final class UpdateType extends ApplicationType {
		private static final long serialVersionUID = 1192934138600886996L;

		public final String action;

		public UpdateType ( String packageName, int type, ApplicationInfo info, String action ) {
			super( packageName, type, info );
			this.action = action;
		}

		public UpdateType ( final ApplicationType type, String action ) {
			this( type.packageName, type.type, type.info, action );
		}
	}

    /**
     * Result of the previous scan; removal events read from it because a removed package is no
     * longer in the new scan.
     */
    private final HashMap<String,ApplicationType> mInstalled;
    private String mBaseName;
    private Handler mHandler;
    /**
     * Host's own default type, fetched once in init and put into every scan map.
     */
    private ApplicationType mThisType;

	public PluginManagerTask( String basename, Handler handler ) {
    	mBaseName = basename;
    	mHandler = handler;

    	mInstalled = new HashMap<String, ApplicationType>();
	}

	private void init ( Context context ) {
		if ( null == mThisType ) {
			mThisType = PluginService.getDefaultType( context );
		}
	}

	/**
	 * Param = The installed status of a new package if any
	 */
	@Override
	synchronized public Result call ( Context context, Bundle params ) {

		// Must run before mThisType is used below, since it is filled lazily on the first call.
		init( context );

		// 1. first lets iterate over all of the installed packages and check
		// which of them are valid plugins

		final PackageManager packageManager = context.getPackageManager();
		final List<ApplicationInfo> packageInfoList = packageManager.getInstalledApplications( 0 );
		final HashMap<String, ApplicationType> tempdata = new HashMap<String, ApplicationType>();
		final ArrayList<UpdateType> updates = new ArrayList<UpdateType>();
		final Result result = new Result();

		// Added first, so a scanned package with the same name would overwrite it.
		tempdata.put( mThisType.packageName, mThisType );
		// iterate over all the application packages installed
		for ( ApplicationInfo info : packageInfoList ) {

			final String packageName = info.packageName;
			// One-element array used as an out parameter that validPackage fills with the type
			// flags.
			int[] outType = new int[1];

			// package name must start with <basename>.plugins.
			if ( validPackage( context, packageName, mBaseName, outType ) ) {

				ApplicationType app_type = new ApplicationType( packageName, outType[0], info );

				ResourceManager rm = null;
				// If the package's resources can't be opened, the plugin is still recorded, just
				// with its counts left at -1.
				try {
					rm = new ResourceManager( context, info );
				} catch ( PackageManager.NameNotFoundException e ) {}

				if ( null != rm ) {
					if ( FeatherIntent.PluginType.isFilter( outType[0] ) ) {
						app_type.numFilters = rm.getNumFilters();
					}
					if ( FeatherIntent.PluginType.isSticker( outType[0] ) ) {
						app_type.numStickers = rm.getNumStickers();
					}
				}

				tempdata.put( packageName, app_type );

				// Null params means a full rescan, so every valid plugin is reported as ADDED.
				if ( null == params ) {
					updates.add( new UpdateType( app_type, "aviary.android.intent.ACTION_PLUGIN_ADDED" ) );
				}
			}
		}

		if ( null != params ) {

			// print the intent content
			printBundle( params );

			// read the bundle extras
			final String app_context 	= params.getString( "APPLICATION_CONTEXT" );
			// Bundle.getInt returns 0 for a missing key, so an absent flag counts as not set.
			final int is_sticker 		= params.getInt( "IS_STICKER" );
			final int is_filter 		= params.getInt( "IS_FILTER" );
			final int is_tool 			= params.getInt( "IS_TOOL" );
			final String packagename 	= params.getString( "PACKAGE_NAME" );
			final String action 		= params.getString( "ACTION" );

			// we don't want to send to itself
			if ( context.getPackageName().equals( app_context ) && !context.getPackageName().equals( packagename ) ) {

				ApplicationInfo info = null;
				int flags = 0;
				UpdateType update = null;

				// Builds the type from the 0/1 extras, e.g. IS_FILTER=1, IS_STICKER=0, IS_TOOL=0
				// gives TYPE_FILTER alone.
				flags |= is_filter == 1 ? FeatherIntent.PluginType.TYPE_FILTER : 0;
				flags |= is_sticker == 1 ? FeatherIntent.PluginType.TYPE_STICKER : 0;
				flags |= is_tool == 1 ? FeatherIntent.PluginType.TYPE_TOOL : 0;

				if ( "aviary.android.intent.ACTION_PLUGIN_ADDED".equals( action ) ) {
					// Info comes from this scan and is null if the package failed validPackage.
					info = tempdata.containsKey( packagename ) ? tempdata.get( packagename ).info : null;
					update = new UpdateType( packagename, flags, info, "aviary.android.intent.ACTION_PLUGIN_ADDED" );

					if ( is_filter == 1 && null != mHandler ) {
						final Message msg = mHandler.obtainMessage( MSG_PLUING_ADD, update );
						mHandler.sendMessage( msg );
					}

				} else if ( "aviary.android.intent.ACTION_PLUGIN_REPLACED".equals( action ) ) {
					info = tempdata.containsKey( packagename ) ? tempdata.get( packagename ).info : null;
					update = new UpdateType( packagename, flags, info, "aviary.android.intent.ACTION_PLUGIN_REPLACED" );

					if ( is_filter == 1 && null != mHandler ) {
						final Message msg = mHandler.obtainMessage( MSG_PLUING_REPLACE, update );
						mHandler.sendMessage( msg );
					}

				} else if ( "aviary.android.intent.ACTION_PLUGIN_REMOVED".equals( action ) ) {
					// Type comes from the previous snapshot, so this must run before mInstalled is
					// replaced below.
					flags = getApplicationType( packagename );
					info = getApplicationInfo( packagename );
					update = new UpdateType( packagename, flags, null, "aviary.android.intent.ACTION_PLUGIN_REMOVED" );

					if ( null != mHandler ) {
						final Message msg = mHandler.obtainMessage( MSG_PLUING_REMOVE, update );
						mHandler.sendMessage( msg );
					}
				}

				// An unrecognised action leaves update null, so nothing is added to the delta.
				if ( null != update ) {
					updates.add( update );
				}
			}
		}

		// replace the installed list with the new list of packages
		synchronized ( mInstalled ) {
			// Clear and refill happen under one lock so getApplicationType and getApplicationInfo
			// never see a half-built map.
			mInstalled.clear();
			mInstalled.putAll( tempdata );
		}

		// copy the full installed list into the result
		result.installed.putAll( mInstalled );

		// and also add the updated "applications" list
		result.delta.putSerializable( "delta", updates );

		return result;
	}

	private int getApplicationType( String packagename ) {
		synchronized ( mInstalled ) {
			return mInstalled.containsKey( packagename ) ? mInstalled.get( packagename ).type : 0;
		}
	}

	private ApplicationInfo getApplicationInfo( String packagename ) {
		synchronized ( mInstalled ) {
			return mInstalled.containsKey( packagename ) ? mInstalled.get( packagename ).info : null;
		}
	}

	/**
	 * Logs the event extras to the console logger and returns at once on null params.
	 */
	private void printBundle( Bundle params ) {
		if ( null == params ) {
			return;
		}

		// read the bundle extras
		final String app_context = params.getString( "APPLICATION_CONTEXT" );
		final int is_sticker 	 = params.getInt( "IS_STICKER" );
		final int is_filter 	 = params.getInt( "IS_FILTER" );
		final String packagename = params.getString( "PACKAGE_NAME" );
		final String action 	 = params.getString( "ACTION" );

		LoggerFactory.Logger logger = LoggerFactory.getLogger( "PluginManager", LoggerFactory.LoggerType.ConsoleLoggerType );
		logger.info( "printBundle ===============" );
		logger.log( "context:    " + app_context );
		logger.log( "package:    " + packagename );
		logger.log( "action:     " + action );
		logger.log( "is_sticker: " + is_sticker );
		logger.log( "is_filter:  " + is_filter );
		logger.log( "===========================" );
	}

	/**
	 * Validate the package name and the plugin type read through PluginService
	 */
	static boolean validPackage( final Context context, final String packageName, String basename, int[] outType ) {
        // The name check runs first, so PluginService is only queried for packages with the
        // expected prefix.
        if( validPackageName( packageName, basename ) ){
    		PluginService.getPackageInfo( context, packageName, basename, outType );
        	final boolean is_sticker = FeatherIntent.PluginType.isSticker( outType[0] );
        	final boolean is_filter = FeatherIntent.PluginType.isFilter( outType[0] );
        	final boolean is_tool = FeatherIntent.PluginType.isTool( outType[0] );
        	// A matching name whose type sets none of the three bits is still rejected.
        	if( is_sticker || is_filter || is_tool ) {
        		return true;
        	}
        }
		return false;
	}

	/**
	 * Return true if the packageName conforms to the expected pattern
	 */
	static boolean validPackageName ( String packageName, String basename ) {
		// With basename "com.x", "com.x.plugins.foo" passes, while "com.x.pluginsfoo" fails
		// because of the trailing dot.
		final String test = basename + ".plugins.";
        if ( packageName.startsWith( test ) ) {
        	return true;
        }
        return false;
	}

	/**
	 * Returns true if the package name conforms to the expected pattern
	 * and its "is_filter" resource is 1
	 */
	@SuppressWarnings("unused")
	static boolean isFilter( final Context context, final String packagename, String basename ) {
		// Reads the package's "is_filter" integer resource with a default of 0 before checking the
		// name, and returns false if the package can't be found.
		ResourceManager res = null;

		try {
			res = new ResourceManager( context, packagename );
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return false;
		}

		int is_filter = res.getInteger( "is_filter", 0 );

        if ( validPackageName( packagename, basename ) && is_filter == 1 ) {
        	return true;
        }
		return false;
	}

}
