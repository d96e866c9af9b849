/*
 * Tests the pack database service, which installs content packs through a folder-backed parser,
 * loads packs and entry bytes, and uninstalls them. Calls that touch the database run through
 * HostContext.background on its single worker thread, because open throws
 * IllegalThreadStateException on the main thread. tearDown closes the database and clears the
 * shared helper. The folder and index helpers write an index.json and item files into the cache
 * directory, and the tests vary one field at a time to reach each install failure. The last test
 * checks proclist version parsing and compatibility on its own.
 */
package com.aviary.android.feather.library.services;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteException;

import com.aviary.android.feather.headless.moa.moalite.MoaLiteProclistVersion;
import com.aviary.android.feather.library.providers.cds.CDSContentParser;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith( RobolectricTestRunner.class )
public class CDSServiceTest {

	/**
	 * One identifier is used for every install, so later installs replace or fail against the same
	 * pack.
	 */
	static final String PACK = "test.packs.effects";

	final HostContext host = new HostContext();
	final Context context = host.getBaseContext();
	/**
	 * Set by open or directly by a test; the lambdas passed to background read this field.
	 */
	CDSService service;

	@After
	public void tearDown() throws Exception {
		host.closeDatabase();
	}

	/**
	 * The instance comes from the host's cache, so the test body uses the same object that open
	 * opened on the worker thread.
	 */
	CDSService open() throws Exception {
		service = host.getService( CDSService.class );
		host.background( () -> { service.open(); return null; } );
		return service;
	}

	/**
	 * A null index leaves index.json out, and each item file holds "content of " plus its name,
	 * which the content assertions compare against.
	 */
	File folder( String name, String index, String... items ) throws Exception {
		File dir = new File( context.getCacheDir(), name );
		dir.mkdirs();
		if ( index != null ) write( new File( dir, "index.json" ), index );
		for ( String item : items ) write( new File( dir, item ), "content of " + item );
		return dir;
	}

	static void write( File file, String text ) throws Exception {
		try ( FileOutputStream out = new FileOutputStream( file ) ) {
			out.write( text.getBytes( "UTF-8" ) );
		}
	}

	/**
	 * Always lists two items, a.json and b.json; a null identifier is written as JSON null rather
	 * than a quoted string, and the version and type vary to test acceptance.
	 */
	static String index( String identifier, int version, String type ) {
		return "{\"identifier\":" + ( identifier == null ? "null" : "\"" + identifier + "\"" ) + ",\"codename\":\"fx\",\"displayName\":\"Effects\","
				+ "\"minVersion\":\"1.0\",\"packType\":\"" + type + "\",\"packVersionCode\":" + version + ",\"proclistVersion\":\"1.0.0\","
				+ "\"items\":[{\"ref\":\"a.json\",\"displayName\":\"A\"},{\"ref\":\"b.json\",\"displayName\":\"B\"}]}";
	}

	@Test
	public void openInBackgroundInstallsTheDefaultPackOnce() throws Exception {
		// The test does not call open: openInBackground does it and reports through the callback,
		// and the latch waits up to 30 seconds for it.
		service = host.getService( CDSService.class );
		final CountDownLatch loaded = new CountDownLatch( 1 );
		service.openInBackground( new CDSService.OnCDSLoadComplete() {

			@Override
			public void OnLoadComplete() {
				loaded.countDown();
			}

			// An error leaves the latch at one, so the await times out and the assertion fails
			// instead of the test hanging.
			@Override
			public void OnLoadError( SQLiteException exception ) {}
		} );
		assertTrue( loaded.await( 30, TimeUnit.SECONDS ) );

		String hostPackage = context.getPackageName();
		// After the background open the host's own package holds a default pack with two entries,
		// the first named sepia.json, the second containing "saturation".
		CDSPackage pack = host.background( () -> service.load( hostPackage, 1, 1 ) );
		assertEquals( "Default effects", pack.getDisplayName() );
		assertEquals( 2, pack.size() );
		assertEquals( "sepia.json", pack.getItemAt( 0 ).getIdentifier() );
		assertTrue( new String( host.background( () -> service.loadEntryContent( pack.getItemAt( 1 ).getId() ) ), "UTF-8" ).contains( "saturation" ) );

		// Closing and reopening does not install the default pack again: its id is unchanged.
		host.background( () -> { service.close(); service.open(); return null; } );
		assertEquals( pack.getId(), host.background( () -> service.load( hostPackage, 1, 1 ) ).getId() );
	}

	@Test
	public void installFromFolderLoadsAndReplacesOtherVersions() throws Exception {
		open();
		assertTrue( host.background( () -> service.install( new CDSContentParser( context, folder( "v1", index( PACK, 1, "filters" ), "a.json", "b.json" ) ) ) ) );
		// The second argument is the pack version; the -1 pair also matches the installed pack,
		// while (1, 2) does not.
		assertTrue( host.background( () -> service.installed( PACK, 1, 1 ) ) );
		assertTrue( host.background( () -> service.installed( PACK, -1, -1 ) ) );
		assertFalse( host.background( () -> service.installed( PACK, 1, 2 ) ) );
		CDSPackage pack = host.background( () -> service.load( PACK, 1, 1 ) );
		assertEquals( 2, pack.size() );
		assertEquals( "B", pack.getItemAt( 1 ).getDisplayName() );
		assertArrayEquals( "content of a.json".getBytes( "UTF-8" ), host.background( () -> service.loadEntryContent( pack.getItemAt( 0 ).getId() ) ) );

		// Version 2 replaces version 1: version 1 is no longer reported, and the old entry id
		// loads no content.
		assertTrue( host.background( () -> service.install( new CDSContentParser( context, folder( "v2", index( PACK, 2, "filters" ), "a.json", "b.json" ) ) ) ) );
		assertFalse( host.background( () -> service.installed( PACK, 1, 1 ) ) );
		assertTrue( host.background( () -> service.installed( PACK, 2, 1 ) ) );
		assertNull( host.background( () -> service.loadEntryContent( pack.getItemAt( 0 ).getId() ) ) );
	}

	@Test
	public void failedInstallsLeaveTheDatabaseAsItWas() throws Exception {
		open();
		assertTrue( host.background( () -> service.install( new CDSContentParser( context, folder( "v1", index( PACK, 1, "filters" ), "a.json", "b.json" ) ) ) ) );

		// A null identifier, an unknown pack type, a missing index.json and a null parser each
		// make install return false instead of throwing.
		assertFalse( host.background( () -> service.install( new CDSContentParser( context, folder( "noid", index( null, 3, "filters" ), "a.json", "b.json" ) ) ) ) );
		assertFalse( host.background( () -> service.install( new CDSContentParser( context, folder( "badtype", index( PACK, 3, "unknown" ), "a.json", "b.json" ) ) ) ) );
		assertFalse( host.background( () -> service.install( new CDSContentParser( context, folder( "noindex", null, "a.json" ) ) ) ) );
		assertFalse( host.background( () -> service.install( null ) ) );
		// the item file b.json is missing: the old version's removal is rolled back
		assertFalse( host.background( () -> service.install( new CDSContentParser( context, folder( "noitem", index( PACK, 3, "filters" ), "a.json" ) ) ) ) );
		// After the rollback version 3 is not recorded, and version 1 still loads with both
		// entries.
		assertFalse( host.background( () -> service.installed( PACK, 3, 1 ) ) );
		assertEquals( 2, host.background( () -> service.load( PACK, 1, 1 ) ).size() );
	}

	@Test
	public void uninstallAndCloseRules() throws Exception {
		open();
		assertTrue( host.background( () -> service.install( new CDSContentParser( context, folder( "v1", index( PACK, 1, "filters" ), "a.json", "b.json" ) ) ) ) );
		long entry = host.background( () -> service.load( PACK, 1, 1 ) ).getItemAt( 0 ).getId();
		// Uninstall removes the pack and its entries; a second uninstall of the same identifier
		// returns false.
		assertTrue( host.background( () -> service.uninstall( PACK ) ) );
		assertNull( host.background( () -> service.load( PACK, 1, 1 ) ) );
		assertNull( host.background( () -> service.loadEntryContent( entry ) ) );
		assertFalse( host.background( () -> service.uninstall( PACK ) ) );

		try {
			// Called directly on the main thread, not through background, to check the thread
			// rule.
			service.open();
			throw new AssertionError( "open on the main thread" );
		} catch ( IllegalThreadStateException expected ) {}

		host.background( () -> { service.close(); return null; } );
		// installed runs on the main thread here, and the expected exception is
		// IllegalStateException for the closed database.
		try {
			service.installed( PACK, 1, 1 );
			throw new AssertionError( "closed" );
		} catch ( IllegalStateException expected ) {}
	}

	@Test
	public void proclistVersions() {
		// fromString needs three numeric parts; two parts, a non-numeric part or null give null.
		assertNull( MoaLiteProclistVersion.fromString( "1.2" ) );
		assertNull( MoaLiteProclistVersion.fromString( "1.x.0" ) );
		assertNull( MoaLiteProclistVersion.fromString( null ) );
		MoaLiteProclistVersion engine = MoaLiteProclistVersion.fromString( "1.2.0" );
		assertNotNull( engine );
		assertEquals( "1.2.0", engine.toString() );
		// An engine at 1.2.0 supports proclists of its own major version up to its own version:
		// 1.1.9 and 1.2.0 pass, 1.2.1 and 1.3.0 fail, and a different major, lower (0.9.0) or
		// higher (2.0.0), fails as well.
		assertTrue( engine.supports( new MoaLiteProclistVersion( 1, 1, 9 ) ) );
		assertTrue( engine.supports( new MoaLiteProclistVersion( 1, 2, 0 ) ) );
		assertFalse( engine.supports( new MoaLiteProclistVersion( 1, 2, 1 ) ) );
		assertFalse( engine.supports( new MoaLiteProclistVersion( 1, 3, 0 ) ) );
		assertFalse( engine.supports( new MoaLiteProclistVersion( 0, 9, 0 ) ) );
		assertFalse( engine.supports( new MoaLiteProclistVersion( 2, 0, 0 ) ) );
	}
}
