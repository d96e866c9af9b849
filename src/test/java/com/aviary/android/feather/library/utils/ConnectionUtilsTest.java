/*
 * Checks that ConnectionUtils reports network availability and background-data state from whatever
 * the shadowed ConnectivityManager holds, asserting after each change to the active network and
 * the background data setting.
 */
package com.aviary.android.feather.library.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith( RobolectricTestRunner.class )
public class ConnectionUtilsTest {

	@Test
	public void networkStateFollowsConnectivityManager() {
		Context context = RuntimeEnvironment.getApplication();
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService( Context.CONNECTIVITY_SERVICE );

		shadowOf( cm ).setActiveNetworkInfo( ShadowNetworkInfo.newInstance( NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED ) );
		assertTrue( ConnectionUtils.getNetworkAvailable( context ) );

		// Both setups report WIFI and available=true, so the false below comes from the
		// DISCONNECTED state alone.
		shadowOf( cm ).setActiveNetworkInfo( ShadowNetworkInfo.newInstance( NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED ) );
		assertFalse( ConnectionUtils.getNetworkAvailable( context ) );

		// With no active network at all, availability must read false.
		shadowOf( cm ).setActiveNetworkInfo( null );
		assertFalse( ConnectionUtils.getNetworkAvailable( context ) );

		shadowOf( cm ).setBackgroundDataSetting( true );
		assertTrue( ConnectionUtils.backgroundDataEnabled( context ) );
		shadowOf( cm ).setBackgroundDataSetting( false );
		assertFalse( ConnectionUtils.backgroundDataEnabled( context ) );
	}
}
