/*
 * Checks a file cache service that stores byte arrays and streams under string keys and serves URL
 * connections from that cache. close(true) after each test empties the stored entries, as the
 * first test shows by reading null once it has run. A local HTTP server counts requests, so the
 * second test can show that a URL is fetched only once.
 */
package com.aviary.android.feather.library.services;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.aviary.android.feather.headless.utils.IOUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import photoedit.testing.LocalHttpServer;

@RunWith( RobolectricTestRunner.class )
public class FileCacheServiceTest {

	final FileCacheService service = new HostContext().getService( FileCacheService.class );

	@After
	public void close() {
		service.close( true );
	}

	/**
	 * Drains the stream fully into memory.
	 */
	static byte[] read( InputStream in ) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		IOUtils.copyFile( in, out );
		return out.toByteArray();
	}

	@Test
	public void writtenDataIsReadBackUntilClose() throws Exception {
		service.writeBytes( "one", new byte[] { 1, 2 } );
		service.writeStream( "two", new ByteArrayInputStream( new byte[] { 3, 4, 5 } ) );

		ImageCacheService.FileData data = service.readFileData( "one" );
		assertEquals( 2, data.size() );
		assertArrayEquals( new byte[] { 3, 4, 5 }, read( service.readStream( "two" ) ) );
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		service.readStream( "one", out );
		assertArrayEquals( new byte[] { 1, 2 }, out.toByteArray() );
		// A key never written reads back as null, not as an empty record.
		assertNull( service.readFileData( "three" ) );

		service.close( true );
		assertNull( service.readStream( "one" ) );
	}

	@Test
	public void connectionFetchesOnceThenReadsTheCache() throws Exception {
		LocalHttpServer server = new LocalHttpServer( "payload".getBytes( "UTF-8" ) );
		String url = server.url( "/data.json" );
		assertEquals( "payload", new String( read( service.createConnection( url ).getInputStream() ), "UTF-8" ) );
		// The server is stopped before the second connection, so the same payload can only come
		// from the cache, and the request count confirms a single fetch.
		server.stop();
		assertEquals( "payload", new String( read( service.createConnection( url ).getInputStream() ), "UTF-8" ) );
		assertEquals( 1, server.requests.get() );
	}
}
