/*
 * Tests CacheManager's per-type BlobCache files. The tests check that data survives a close and
 * reopen, that getCacheSize tracks the files and their removal, and that files are wiped by age
 * using a stored preference timestamp. They also check that the oldest entries are evicted past
 * the entry or byte limit, and that a new version starts empty. The After hook closes both types,
 * so each test reopens its caches from disk.
 */
package com.aviary.android.feather.library.content.cache;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.preference.PreferenceManager;

import com.aviary.android.feather.library.content.cache.CacheManager.Type;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith( RobolectricTestRunner.class )
public class CacheManagerTest {

	/** the ages the services pass: the first getCache of a type in the process keeps its age */
	static final long IMAGE_AGE = 604800000L;
	/**
	 * Three days in milliseconds; IMAGE_AGE is seven days.
	 */
	static final long FILE_AGE = 1000L * 60 * 60 * 24 * 3;

	final Context context = RuntimeEnvironment.getApplication();

	@After
	public void closeCaches() {
		// Closes both types after every test, so the next getCache does not reuse an instance left
		// open by an earlier test.
		CacheManager.close( context, Type.Image, false );
		CacheManager.close( context, Type.File, false );
	}

	@Test
	public void eachTypeKeepsItsDataAcrossCloseAndReopen() throws Exception {
		for ( Type type : Type.values() ) {
			long age = type == Type.Image ? IMAGE_AGE : FILE_AGE;
			// The numbers after the age are the maximum entries 10, the maximum bytes 1000 and
			// version 1; the limits test shows each by evicting or emptying.
			BlobCache cache = CacheManager.getCache( context, type, age, 10, 1000, 1 );
			// The third byte is the ordinal, so each type's payload differs and a mixed-up file
			// would fail the check.
			cache.insert( 42L, new byte[] { 1, 2, (byte) type.ordinal() } );
			// Closing before the reopen means the lookup below must read the entry back from the
			// stored file.
			CacheManager.close( context, type, true );

			cache = CacheManager.getCache( context, type, age, 10, 1000, 1 );
			assertArrayEquals( new byte[] { 1, 2, (byte) type.ordinal() }, cache.lookup( 42L ) );
			assertNull( cache.lookup( 43L ) );
		}
		assertTrue( CacheManager.getCacheSize( context ) > 0 );
		CacheManager.removeCacheFiles( context, Type.Image );
		CacheManager.removeCacheFiles( context, Type.File );
		// Removing both types' files brings the total to 0, so getCacheSize counts only these
		// cache files.
		assertEquals( 0, CacheManager.getCacheSize( context ) );
	}

	@Test
	public void oldFilesAreWipedOnlyPastTheMaxAge() throws Exception {
		CacheManager.getCache( context, Type.Image, IMAGE_AGE, 10, 1000, 1 ).insert( 1L, new byte[] { 9 } );
		CacheManager.close( context, Type.Image, true );
		long size = CacheManager.getCacheSize( context );

		// A last-wipe time half an age ago is still within the maximum age, so the files stay.
		setWipeTime( System.currentTimeMillis() - IMAGE_AGE / 2 );
		CacheManager.removeOldFilesIfNecessary( context, Type.Image );
		assertEquals( size, CacheManager.getCacheSize( context ) );

		// A time one minute beyond the maximum age makes the wipe due, and every file is removed.
		setWipeTime( System.currentTimeMillis() - IMAGE_AGE - 60000 );
		CacheManager.removeOldFilesIfNecessary( context, Type.Image );
		assertEquals( 0, CacheManager.getCacheSize( context ) );
	}

	private void setWipeTime( long time ) {
		// Writes the key the manager reads for this type's last-wipe time; commit writes it
		// synchronously, before the call under test.
		PreferenceManager.getDefaultSharedPreferences( context ).edit().putLong( "feather-cache-up-to-date" + Type.Image.name(), time ).commit();
	}

	@Test
	public void oldestEntriesGoPastTheLimitsAndAnotherVersionStartsEmpty() throws Exception {
		BlobCache cache = CacheManager.getCache( context, Type.File, FILE_AGE, 2, 1000, 1 );
		cache.insert( 1L, new byte[10] );
		cache.insert( 2L, new byte[10] );
		// With a limit of 2 entries, the third insert evicts the oldest entry, key 1.
		cache.insert( 3L, new byte[10] );
		assertNull( cache.lookup( 1L ) );
		assertEquals( 10, cache.lookup( 2L ).length );

		// 10 + 10 + 995 is 1015 bytes, over 1000. Dropping key 2 still leaves 1005, so key 3 goes
		// as well.
		cache.insert( 4L, new byte[995] );
		assertNull( cache.lookup( 2L ) );
		assertNull( cache.lookup( 3L ) );
		assertEquals( 995, cache.lookup( 4L ).length );
		CacheManager.close( context, Type.File, true );

		cache = CacheManager.getCache( context, Type.File, FILE_AGE, 2, 1000, 1 );
		assertEquals( 995, cache.lookup( 4L ).length );
		assertNull( cache.lookup( 3L ) );
		CacheManager.close( context, Type.File, true );

		// Asking for version 2 over files written as version 1 gives an empty cache.
		cache = CacheManager.getCache( context, Type.File, FILE_AGE, 2, 1000, 2 );
		assertNull( cache.lookup( 4L ) );
	}
}
