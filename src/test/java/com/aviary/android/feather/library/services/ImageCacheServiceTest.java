/*
 * Checks the image cache service's bitmap store, its keyed raw image data and its remote bitmap
 * download, with the cache emptied by close(true) after each test. A local HTTP server counts
 * requests, so the last test can show that the second request is served without a fetch.
 */
package com.aviary.android.feather.library.services;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import photoedit.testing.LocalHttpServer;
import photoedit.testing.TestImages;

@RunWith( RobolectricTestRunner.class )
public class ImageCacheServiceTest {

	final ImageCacheService service = new HostContext().getService( ImageCacheService.class );

	@After
	public void close() {
		service.close( true );
	}

	@Test
	public void bitmapsAreStoredByIdAndIdentifier() {
		assertTrue( service.putBitmap( "a", Bitmap.createBitmap( 4, 3, Bitmap.Config.ARGB_8888 ) ) );
		assertTrue( service.putBitmap( "b", Bitmap.createBitmap( 2, 2, Bitmap.Config.ARGB_8888 ) ) );
		// A second identifier stores a separate bitmap under the same id without replacing the
		// plain "a" entry, which still reads back 4 pixels wide.
		assertTrue( service.putBitmap( "a", "thumb", Bitmap.createBitmap( 1, 5, Bitmap.Config.ARGB_8888 ) ) );
		// An empty id is refused with false, and reading it gives null.
		assertFalse( service.putBitmap( "", Bitmap.createBitmap( 1, 1, Bitmap.Config.ARGB_8888 ) ) );

		assertEquals( 4, service.getBitmap( "a", null ).getWidth() );
		assertEquals( 2, service.getBitmap( "b", null ).getWidth() );
		assertEquals( 5, service.getBitmap( "a", "thumb", null ).getHeight() );
		assertNull( service.getBitmap( "c", null ) );
		assertNull( service.getBitmap( "", null ) );
	}

	@Test
	public void imageDataComesBackAfterItsKey() {
		service.putImageData( "id", "7", new byte[] { 5, 6, 7 } );
		ImageCacheService.FileData data = service.getImageData( "id", "7" );
		// mOffset equals the length of the string "id+7" (4), and the stored bytes run from there
		// to the end of the array; a different second key finds nothing.
		assertEquals( "id+7".length(), data.mOffset );
		assertArrayEquals( new byte[] { 5, 6, 7 }, Arrays.copyOfRange( data.mData, data.mOffset, data.mData.length ) );
		assertNull( service.getImageData( "id", "8" ) );
	}

	@Test
	public void remoteBitmapIsDownloadedOnceThenServedFromTheCache() throws Exception {
		LocalHttpServer server = new LocalHttpServer( TestImages.png( 6, 3 ) );
		String url = server.url( "/icon.png" );
		assertEquals( 6, service.requestRemoteBitmap( url ).getBitmap( null ).getWidth() );
		// After the server stops the same 6-pixel-wide bitmap still comes back, and the server
		// counted a single request.
		server.stop();
		assertEquals( 6, service.requestRemoteBitmap( url ).getBitmap( null ).getWidth() );
		assertEquals( 1, server.requests.get() );
	}
}
