/*
 * Tests PluginUpdaterTask. Called without extras, it lists the installed packages and returns an
 * empty delta. Called with broadcast extras, it returns the change as an UpdateType in the delta
 * and may post a message to its Handler. The Handler runs on the main looper and records each
 * message code; the tests deliver the messages by idling that looper.
 */
package com.aviary.android.feather.library.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.aviary.android.feather.library.content.FeatherIntent;
import com.aviary.android.feather.library.services.HostContext;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import photoedit.stubs.plugin.StubPlugin;

@RunWith( RobolectricTestRunner.class )
public class PluginUpdaterTaskTest {

	final HostContext host = new HostContext();
	final Context context = host.getBaseContext();
	final List<Integer> messages = new ArrayList<Integer>();
	/**
	 * Messages go to the main looper, so they arrive only when that looper is idled.
	 */
	final PluginUpdaterTask task = new PluginUpdaterTask( new Handler( Looper.getMainLooper() ) {

		@Override
		public void handleMessage( Message msg ) {
			messages.add( msg.what );
		}
	} );

	@Before
	public void installPlugin() {
		StubPlugin.install( context );
	}

	/**
	 * Builds broadcast extras that name the StubPlugin package and the action, with at most one
	 * type flag set to 1; the flag picks the type in the delta.
	 */
	Bundle extras( String appContext, String action, String flag ) {
		Bundle extras = new Bundle();
		extras.putString( FeatherIntent.APPLICATION_CONTEXT, appContext );
		extras.putString( FeatherIntent.PACKAGE_NAME, StubPlugin.PACKAGE );
		extras.putString( FeatherIntent.ACTION, action );
		if ( flag != null ) extras.putInt( flag, 1 );
		return extras;
	}

	@SuppressWarnings( "unchecked" )
	UpdateType delta( Bundle extras ) {
		// The result bundle holds a serializable list of UpdateType under "delta"; idling the
		// looper then delivers any message the call posted.
		ArrayList<UpdateType> delta = (ArrayList<UpdateType>) task.call( host, extras ).delta.getSerializable( "delta" );
		shadowOf( Looper.getMainLooper() ).idle();
		// Returns the first change, or null when the call produced none.
		return delta.isEmpty() ? null : delta.get( 0 );
	}

	@Test
	public void listsTheHostAndTheInstalledPlugin() {
		PluginFetchTask.Result result = task.call( host, null );
		// Two entries: the host with type 0 and the plugin package.
		assertEquals( 2, result.installed.size() );
		assertEquals( 0, result.installed.get( context.getPackageName() ).getPluginType() );
		ApplicationType plugin = result.installed.get( StubPlugin.PACKAGE );
		// The plugin package sets the filter, sticker and border flags but not tool.
		assertEquals( FeatherIntent.PluginType.TYPE_FILTER | FeatherIntent.PluginType.TYPE_STICKER | FeatherIntent.PluginType.TYPE_BORDER,
				plugin.getPluginType() );
		assertEquals( 2, plugin.getStickerVersion() );
		assertEquals( 1, plugin.getBorderVersion() );
		assertTrue( ( (ArrayList<?>) result.delta.getSerializable( "delta" ) ).isEmpty() );
	}

	@Test
	public void broadcastExtrasGiveTheDeltaAndMessages() {
		String me = context.getPackageName();
		UpdateType added = delta( extras( me, FeatherIntent.ACTION_PLUGIN_ADDED, FeatherIntent.IS_FILTER ) );
		assertEquals( FeatherIntent.ACTION_PLUGIN_ADDED, added.getAction() );
		assertEquals( FeatherIntent.PluginType.TYPE_FILTER, added.getPluginType() );

		UpdateType replaced = delta( extras( me, FeatherIntent.ACTION_PLUGIN_REPLACED, FeatherIntent.IS_BORDER ) );
		assertEquals( FeatherIntent.PluginType.TYPE_BORDER, replaced.getPluginType() );

		// a sticker pack is in the delta, but posts no message
		UpdateType sticker = delta( extras( me, FeatherIntent.ACTION_PLUGIN_ADDED, FeatherIntent.IS_STICKER ) );
		assertEquals( FeatherIntent.PluginType.TYPE_STICKER, sticker.getPluginType() );
		// A tool addition posts no message either, as the expected list below shows.
		delta( extras( me, FeatherIntent.ACTION_PLUGIN_ADDED, FeatherIntent.IS_TOOL ) );

		// on removal the type comes from the installed list
		UpdateType removed = delta( extras( me, FeatherIntent.ACTION_PLUGIN_REMOVED, null ) );
		// 7 is the package's full installed type, filter | sticker | border.
		assertEquals( 7, removed.getPluginType() );

		// Extras that name another application context give an empty delta and post no message.
		assertEquals( null, delta( extras( "another.app", FeatherIntent.ACTION_PLUGIN_ADDED, FeatherIntent.IS_FILTER ) ) );
		List<Integer> expected = new ArrayList<Integer>();
		// Only the filter addition, the border replacement and the removal posted messages, in
		// that order.
		expected.add( PluginUpdaterTask.MSG_PLUING_ADD );
		expected.add( PluginUpdaterTask.MSG_PLUING_REPLACE );
		expected.add( PluginUpdaterTask.MSG_PLUING_REMOVE );
		assertEquals( expected, messages );
	}
}
