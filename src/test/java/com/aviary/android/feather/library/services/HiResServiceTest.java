/*
 * Drives the high-resolution session service on its own loopers under Robolectric and checks what
 * it records through the content provider: a session row for each loaded image, and an action list
 * for the image's EXIF rotation. start, load, replace and execute queue work that only runs when
 * drain is called, so each set of assertions follows a drain. The static size helper is tested
 * separately.
 */
package com.aviary.android.feather.library.services;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Looper;

import com.aviary.android.feather.headless.moa.MoaActionFactory;
import com.aviary.android.feather.headless.moa.MoaActionList;
import com.aviary.android.feather.library.providers.FeatherContentProvider.ActionsDbColumns;
import com.aviary.android.feather.library.providers.FeatherContentProvider.SessionsDbColumns;

import java.io.File;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import photoedit.testing.TestImages;

@RunWith( RobolectricTestRunner.class )
public class HiResServiceTest {

	final HostContext host = new HostContext();
	final Context context = host.getBaseContext();
	final HiResService service = host.getService( HiResService.class );

	@After
	public void stop() {
		// Only a running service is disposed; disposeBeforeStart shows that disposing a service
		// that never started does not throw.
		if ( service.isRunning() ) service.internalDispose();
	}

	/** runs the service's queued work, and what that work queues */
	static void drain() {
		// A fixed three passes rather than a loop until idle, so work that keeps posting more
		// cannot hang the test; the main looper is skipped.
		for ( int i = 0; i < 3; i++ ) {
			for ( Looper looper : ShadowLooper.getAllLoopers() ) {
				if ( looper != Looper.getMainLooper() ) shadowOf( looper ).idle();
			}
		}
	}

	Cursor actions( String session ) {
		return context.getContentResolver().query( ActionsDbColumns.getContentUri( context, session ), null, null, null, null );
	}

	@Test
	public void loadRecordsTheSessionAndTheRotationOfARotatedImage() throws Exception {
		// TestImages writes a JPEG carrying the given EXIF orientation; 0 is ExifInterface's
		// undefined orientation, giving an image with no rotation.
		Uri rotated = Uri.fromFile( TestImages.jpeg( new File( context.getCacheDir(), "r.jpg" ), ExifInterface.ORIENTATION_ROTATE_90 ) );
		Uri upright = Uri.fromFile( TestImages.jpeg( new File( context.getCacheDir(), "u.jpg" ), 0 ) );
		service.start();
		service.load( "a", "key", rotated );
		service.load( "b", "key", upright );
		drain();

		Cursor c = context.getContentResolver().query( SessionsDbColumns.getContentUri( context, "a" ), null, null, null, null );
		assertEquals( rotated.toString(), SessionsDbColumns.Session.Create( c ).file_name );
		c.close();
		c = actions( "a" );
		assertEquals( 1, c.getCount() );
		c.moveToFirst();
		// The action blob is JSON with an "actions" array; for the 90-degree image its first entry
		// is rotate90 with angle 90.
		JSONObject action = new JSONObject( ActionsDbColumns.Action.Create( c ).getActions() ).getJSONArray( "actions" ).getJSONObject( 0 );
		c.close();
		assertEquals( "rotate90", action.getString( "name" ) );
		assertEquals( 90, action.getJSONObject( "params" ).getInt( "angle" ) );

		c = actions( "b" );
		// The upright image gets a session row but no action row.
		assertEquals( 0, c.getCount() );
		c.close();

		// Replacing with the upright image moves the session's file name to it and leaves no
		// action rows.
		service.replace( "a", "key", upright );
		drain();
		c = actions( "a" );
		assertEquals( 0, c.getCount() );
		c.close();
		c = context.getContentResolver().query( SessionsDbColumns.getContentUri( context, "a" ), null, null, null, null );
		assertEquals( upright.toString(), SessionsDbColumns.Session.Create( c ).file_name );
		c.close();

		MoaActionList list = MoaActionFactory.actionList();
		list.add( MoaActionFactory.action( "crop" ) );
		// Executing actions for a session that was never loaded creates no session row.
		service.execute( "never-loaded", "key", list );
		drain();
		c = context.getContentResolver().query( SessionsDbColumns.getContentUri( context, "never-loaded" ), null, null, null, null );
		assertEquals( 0, c.getCount() );
		c.close();
	}

	@Test
	public void disposeBeforeStart() {
		service.internalDispose();
	}

	@Test
	public void hiResSizeIsScaledToTheLimit() {
		// 4000x3000 with limit 2048 gives 2048x1536, keeping 4:3; 1000x3000 with the default limit
		// gives 682x2048 (1000 * 2048 / 3000 = 682.67, truncated), so the default is 2048; 800x600
		// is under the limit and unchanged.
		int[] size = { 4000, 3000 };
		HiResService.manageHiResSize( size, 2048 );
		assertArrayEquals( new int[] { 2048, 1536 }, size );
		size = new int[] { 1000, 3000 };
		HiResService.manageHiResSize( size );
		assertArrayEquals( new int[] { 682, 2048 }, size );
		size = new int[] { 800, 600 };
		HiResService.manageHiResSize( size, 2048 );
		assertArrayEquals( new int[] { 800, 600 }, size );
	}
}
