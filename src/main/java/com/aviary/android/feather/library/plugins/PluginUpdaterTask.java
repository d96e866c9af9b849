/*
 * Turns a plugin added, replaced or removed event, passed in as a Bundle, into a result holding
 * the current map of installed plugins and at most one UpdateType delta. call rescans the
 * installed plugins on every run and reads the action and type flags from the extras. When a
 * Handler was given, it also posts the delta as a message whose what is one of the MSG_PLUING
 * constants and whose obj is the UpdateType. call is synchronized, so runs on the same instance
 * never overlap.
 */
package com.aviary.android.feather.library.plugins;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.aviary.android.feather.library.content.FeatherIntent;
import com.aviary.android.feather.library.log.LoggerFactory;
import com.aviary.android.feather.library.services.EffectContext;
import com.aviary.android.feather.library.services.ThreadPoolService;
import com.aviary.android.feather.library.utils.PackageManagerUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Task triggered when a plugin package is added, replaced or removed.
 */
public class PluginUpdaterTask extends ThreadPoolService.BackgroundCallable<Bundle, PluginFetchTask.Result> {

	/**
	 * The Constant MSG_PLUING_ADD.
	 */
	public static final int MSG_PLUING_ADD = 1;

	/**
	 * The Constant MSG_PLUING_REMOVE.
	 */
	public static final int MSG_PLUING_REMOVE = 2;

	/**
	 * The Constant MSG_PLUING_REPLACE.
	 */
	public static final int MSG_PLUING_REPLACE = 3;

	/**
	 * May be null; then no messages are posted, but the delta is still returned in the result.
	 */
	private Handler mHandler;

	public PluginUpdaterTask( Handler handler ) {
		mHandler = handler;
	}

	/** The logger. */
	private static final LoggerFactory.Logger logger = LoggerFactory.getLogger( "plugin-updater",
			LoggerFactory.LoggerType.ConsoleLoggerType );

	@Override
	public synchronized PluginFetchTask.Result call( EffectContext controller, Bundle extras ) {

		final long t1 = System.currentTimeMillis();
		final PluginFetchTask.Result result = new PluginFetchTask.Result();
		final ArrayList<UpdateType> updates = new ArrayList<UpdateType>();
		final Context context = controller.getBaseContext();

		// Fetched before the extras are read, so the result lists the installed plugins even when
		// the extras are null or the event is ignored.
		final HashMap<String, ApplicationType> plugins = PackageManagerUtils.fetchInstalledPlugins( context );

		if ( null != extras ) {
			printBundle( extras );

			final String app_context = extras.getString( FeatherIntent.APPLICATION_CONTEXT );

			final int is_sticker = extras.getInt( FeatherIntent.IS_STICKER );
			final int is_filter = extras.getInt( FeatherIntent.IS_FILTER );
			final int is_tool = extras.getInt( FeatherIntent.IS_TOOL );
			final int is_border = extras.getInt( FeatherIntent.IS_BORDER );
			final String packagename = extras.getString( FeatherIntent.PACKAGE_NAME );
			final String action = extras.getString( FeatherIntent.ACTION );

			// Events are handled only when addressed to this app's package and about another
			// package; anything else leaves the delta list empty.
			if ( context.getPackageName().equals( app_context ) ) {

				if ( !context.getPackageName().equals( packagename ) ) {
					UpdateType update = null;

					// Each flag counts only when it is exactly 1. Example: is_filter 1 and
					// is_border 1 give TYPE_FILTER | TYPE_BORDER, while 0 or a missing key adds
					// nothing.
					int type = ( is_filter == 1 ? FeatherIntent.PluginType.TYPE_FILTER : 0 )
							| ( is_sticker == 1 ? FeatherIntent.PluginType.TYPE_STICKER : 0 )
							| ( is_border == 1 ? FeatherIntent.PluginType.TYPE_BORDER : 0 )
							| ( is_tool == 1 ? FeatherIntent.PluginType.TYPE_TOOL : 0 );

					if ( FeatherIntent.ACTION_PLUGIN_ADDED.equals( action ) ) {

						update = new UpdateType( packagename, type, FeatherIntent.ACTION_PLUGIN_ADDED );

						// queue the message
						if ( is_filter == 1 || is_border == 1 ) {
							if ( mHandler != null ) {
								Message msg = mHandler.obtainMessage( MSG_PLUING_ADD, update );
								mHandler.sendMessage( msg );
							}
						}

					} else if ( FeatherIntent.ACTION_PLUGIN_REPLACED.equals( action ) ) {

						update = new UpdateType( packagename, type, FeatherIntent.ACTION_PLUGIN_REPLACED );

						// queue the message
						if ( is_filter == 1 || is_border == 1 ) {
							if ( mHandler != null ) {
								Message msg = mHandler.obtainMessage( MSG_PLUING_REPLACE, update );
								mHandler.sendMessage( msg );
							}
						}

					} else if ( FeatherIntent.ACTION_PLUGIN_REMOVED.equals( action ) ) {

						// For removals the type comes from the freshly fetched installed map
						// rather than the flags, and it is 0 when the package is not in that map.
						type = getApplicationType( plugins, packagename );

						update = new UpdateType( packagename, type, FeatherIntent.ACTION_PLUGIN_REMOVED );

						// A removal is posted whatever the plugin's type.
						if ( mHandler != null ) {
							Message msg = mHandler.obtainMessage( MSG_PLUING_REMOVE, update );
							mHandler.sendMessage( msg );
						}
					}

					if ( null != update ) {
						updates.add( update );
					}
				}
			}
		}

		result.installed.putAll( plugins );
		// The list is stored under the key delta as a serializable ArrayList, which works because
		// UpdateType is Serializable.
		result.delta.putSerializable( "delta", updates );

		final long t2 = System.currentTimeMillis();
		logger.log( "completed in " + ( t2 - t1 ) );

		return result;
	}

	/**
	 * Returns 0 for a package that is not present in the map.
	 */
	protected int getApplicationType( HashMap<String, ApplicationType> plugins, String packageName ) {
		int result = 0;

		if ( plugins.containsKey( packageName ) ) {
			result = plugins.get( packageName ).getPluginType();
		}
		return result;
	}

	/**
	 * Prints the bundle.
	 * 
	 * @param extras
	 *           the extras
	 */
	private void printBundle( Bundle extras ) {
		if ( null == extras ) return;

		final String app_context = extras.getString( FeatherIntent.APPLICATION_CONTEXT );
		final int is_sticker = extras.getInt( FeatherIntent.IS_STICKER );
		final int is_filter = extras.getInt( FeatherIntent.IS_FILTER );
		final int is_border = extras.getInt( FeatherIntent.IS_BORDER );
		final String packagename = extras.getString( FeatherIntent.PACKAGE_NAME );
		final String action = extras.getString( FeatherIntent.ACTION );

		logger.info( "printBundle ===============" );
		logger.log( "context:    " + app_context );
		logger.log( "package:    " + packagename );
		logger.log( "action:     " + action );
		logger.log( "is_sticker: " + is_sticker );
		logger.log( "is_filter:  " + is_filter );
		logger.log( "is_border:  " + is_border );
		logger.log( "===========================" );
	}
}
