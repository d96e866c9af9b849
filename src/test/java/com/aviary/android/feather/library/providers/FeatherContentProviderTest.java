/*
 * Exercises the content provider's session and action tables through the application's
 * ContentResolver under Robolectric, so every call goes through the provider's URI handling.
 * Helper methods insert a session keyed by a string, insert an action row under a numeric session
 * id, and count the rows behind a URI. The tests chain them, and an action insert succeeds only
 * for a session id that exists. Two tests also open the provider's database file directly, to
 * rewrite creation times or to count action rows that no session URI reaches any more.
 */
package com.aviary.android.feather.library.providers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.aviary.android.feather.library.providers.FeatherContentProvider.ActionsDbColumns;
import com.aviary.android.feather.library.providers.FeatherContentProvider.SessionsDbColumns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith( RobolectricTestRunner.class )
public class FeatherContentProviderTest {

	final Context context = RuntimeEnvironment.getApplication();
	final ContentResolver resolver = context.getContentResolver();

	/**
	 * Returns the new row id parsed from the last segment of the URI the provider hands back, or
	 * -1 when insert returns null; the first test relies on that -1 to detect a refused duplicate
	 * session string.
	 */
	long insertSession( String uuid ) {
		ContentValues values = new ContentValues();
		values.put( SessionsDbColumns.FILE_NAME, "file:///" + uuid + ".jpg" );
		Uri uri = resolver.insert( SessionsDbColumns.getContentUri( context, uuid ), values );
		return uri == null ? -1 : Long.parseLong( uri.getLastPathSegment() );
	}

	/**
	 * The payload is stored as the string's raw bytes, and the session is addressed by its numeric
	 * row id here, unlike session URIs, which are keyed by the session string.
	 */
	Uri insertAction( long sessionId, String actions ) {
		ContentValues values = new ContentValues();
		values.put( ActionsDbColumns.ACTIONS, actions.getBytes() );
		return resolver.insert( ActionsDbColumns.getContentUri( context, sessionId ), values );
	}

	/**
	 * The cursor is closed before returning; a null cursor would throw a NullPointerException
	 * here, so this is used only on URIs the provider answers.
	 */
	int count( Uri uri ) {
		Cursor c = resolver.query( uri, null, null, null, null );
		int n = c.getCount();
		c.close();
		return n;
	}

	@Test
	public void sessionsAndTheirActions() {
		long id = insertSession( "s1" );
		assertTrue( id > 0 );
		// Inserting "s1" a second time yields -1, so the provider refuses duplicate session
		// strings instead of adding a second row.
		assertEquals( -1, insertSession( "s1" ) );
		long other = insertSession( "s2" );

		Uri first = insertAction( id, "first" );
		Uri second = insertAction( id, "second" );
		assertNotNull( insertAction( other, "other" ) );
		// Session id 999 was never created, so the insert is refused and returns null rather than
		// leaving an action without a session.
		assertNull( insertAction( 999, "none" ) );
		// The URI returned for a new action is built from the session string and the action's row
		// id, not from the numeric session id used to insert it.
		assertEquals( ActionsDbColumns.getContentUri( "s1", Long.parseLong( first.getLastPathSegment() ) ), first );

		Cursor c = resolver.query( SessionsDbColumns.getContentUri( context, "s1" ), null, null, null, null );
		SessionsDbColumns.Session session = SessionsDbColumns.Session.Create( c );
		c.close();
		assertEquals( id, session.id );
		assertEquals( "file:///s1.jpg", session.file_name );

		c = resolver.query( ActionsDbColumns.getContentUri( context, "s1" ), null, null, null, null );
		// Only the two actions of s1 come back, not the one stored for s2, and in insertion order:
		// "first" then "second".
		assertEquals( 2, c.getCount() );
		c.moveToFirst();
		assertEquals( "first", ActionsDbColumns.Action.Create( c ).getActions() );
		c.moveToNext();
		assertEquals( "second", ActionsDbColumns.Action.Create( c ).getActions() );
		c.close();

		// Deleting by the action's own URI removes just that row; deleting by the session-wide
		// action URI then removes the one left, and an unknown session string deletes 0 rows
		// without an error.
		assertEquals( 1, resolver.delete( second, null, null ) );
		assertEquals( 1, count( ActionsDbColumns.getContentUri( context, "s1" ) ) );
		assertEquals( 1, resolver.delete( ActionsDbColumns.getContentUri( context, "s1" ), null, null ) );
		assertEquals( 0, count( ActionsDbColumns.getContentUri( context, "s1" ) ) );
		assertEquals( 0, resolver.delete( ActionsDbColumns.getContentUri( context, "unknown" ), null, null ) );

		// deleting the session takes its actions with it
		assertEquals( 1, resolver.delete( SessionsDbColumns.getContentUri( context, "s2" ), null, null ) );
		// The removed session's URI now gives an empty cursor rather than null.
		assertEquals( 0, count( SessionsDbColumns.getContentUri( context, "s2" ) ) );
		// Once s2 is gone its actions cannot be reached through its session string, so the check
		// opens the database file and counts table_actions rows by the numeric id still held in
		// other.
		SQLiteDatabase db = SQLiteDatabase.openDatabase( context.getDatabasePath( FeatherContentProvider.DATABASE_NAME ).getPath(), null, 0 );
		c = db.rawQuery( "SELECT COUNT(*) FROM table_actions WHERE session_id = ?", new String[] { String.valueOf( other ) } );
		c.moveToFirst();
		assertEquals( 0, c.getInt( 0 ) );
		c.close();
		db.close();
	}

	@Test
	public void oldSessionsArePurgedOnTheNextSessionInsert() {
		insertSession( "old" );
		insertSession( "recent" );
		SQLiteDatabase db = SQLiteDatabase.openDatabase( context.getDatabasePath( FeatherContentProvider.DATABASE_NAME ).getPath(), null, 0 );
		// Back-dates "old" to one week plus a minute before now, just past the purge age.
		db.execSQL( "UPDATE table_sessions SET creation_time = ? WHERE session = ?",
				new Object[] { System.currentTimeMillis() - FeatherContentProvider.ONE_WEEK - 60000, "old" } );
		db.close();

		// The back-dated row still shows up, so a query does not purge it; the next session insert
		// is what removes it, while "recent" stays.
		assertEquals( 1, count( SessionsDbColumns.getContentUri( context, "old" ) ) );
		insertSession( "new" );
		assertEquals( 0, count( SessionsDbColumns.getContentUri( context, "old" ) ) );
		assertEquals( 1, count( SessionsDbColumns.getContentUri( context, "recent" ) ) );
	}

	@Test
	public void unknownUrisGiveNullOrZero() {
		insertSession( "s" );
		// The bare sessions path with no session string is not matched: query and insert give null
		// and delete gives 0.
		Uri sessions = Uri.parse( "content://" + context.getPackageName() + ".FeatherContentProvider/sessions" );
		assertNull( resolver.query( sessions, null, null, null, null ) );
		assertNull( resolver.insert( sessions, new ContentValues() ) );
		assertEquals( 0, resolver.delete( sessions, null, null ) );
		// Update is answered with 0 even for a session that exists.
		assertEquals( 0, resolver.update( SessionsDbColumns.getContentUri( context, "s" ), new ContentValues(), null, null ) );
		// A child path under the bare sessions path also gives a null cursor.
		assertNull( resolver.query( Uri.withAppendedPath( sessions, "other" ), null, null, null, null ) );
	}
}
