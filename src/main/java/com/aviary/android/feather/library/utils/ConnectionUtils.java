/*
 * Reports network reachability and the background-data setting from the ConnectivityManager
 * service; both methods answer true when a SecurityException is thrown.
 */
package com.aviary.android.feather.library.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.aviary.android.feather.library.log.LoggerFactory;

public class ConnectionUtils {

	/**
	 * Gets the network available.
	 * 
	 * @param context
	 *           the context
	 * @return the network available
	 */
	public static boolean getNetworkAvailable( Context context ) {

		try {
			ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService( Context.CONNECTIVITY_SERVICE );
			NetworkInfo info = connectivityManager.getActiveNetworkInfo();
			// A null active network, an unavailable one, or one neither connected nor connecting
			// gives false; only passing all three checks gives true.
			if ( info != null ) {
				if ( info.isAvailable() ) {
					if ( info.isConnectedOrConnecting() ) {
						return true;
					} else {
						return false;
					}
				} else {
					return false;
				}
			} else {
				return false;
			}
		} catch ( SecurityException e ) {
			// Logs the missing permission, then control falls through to the final return.
			LoggerFactory.Logger logger = LoggerFactory.getLogger( "ConnectionUtils", LoggerFactory.LoggerType.ConsoleLoggerType );
			logger.error( "Missing android.permission.ACCESS_NETWORK_STATE in the manifest!" );
		}
		// Reached only after a SecurityException, so without the permission the network is
		// reported as available.
		return true;
	}

	/**
	 * Background data enabled.
	 * 
	 * @param context
	 *           the context
	 * @return true, if successful
	 */
	public static boolean backgroundDataEnabled( Context context ) {
		try {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService( Context.CONNECTIVITY_SERVICE );
			return cm.getBackgroundDataSetting();
		} catch ( SecurityException e ) {
			LoggerFactory.Logger logger = LoggerFactory.getLogger( "ConnectionUtils", LoggerFactory.LoggerType.ConsoleLoggerType );
			logger.error( "Missing android.permission.ACCESS_NETWORK_STATE in the manifest!" );
		}
		// As in getNetworkAvailable, a SecurityException yields true, so background data is
		// treated as enabled.
		return true;
	}
}
