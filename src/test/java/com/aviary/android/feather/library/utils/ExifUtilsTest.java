/*
 * Checks ExifUtils.getExifOrientation in degrees for paths, file URIs and content URIs, and its
 * fallback to 0. JPEGs with chosen EXIF tags are written to the cache dir, and a small provider
 * serves an orientation column plus a file path, so the test shows the file's tag outranking the
 * column.
 */
package com.aviary.android.feather.library.utils;

import static org.junit.Assert.assertEquals;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.ExifInterface;
import android.net.Uri;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import photoedit.testing.TestImages;

@RunWith( RobolectricTestRunner.class )
public class ExifUtilsTest {

	/** A MediaStore-like provider: uri "content://media.test/&lt;orientation&gt;/&lt;file path&gt;" */
	public static class MediaProvider extends ContentProvider {

		@Override
		public Cursor query( Uri uri, String[] projection, String selection, String[] args, String sort ) {
			MatrixCursor cursor = new MatrixCursor( projection );
			// Strips the first segment and its slash: for "/180/data/r.jpg" the segment "180" has
			// length 3, so substring(4) gives "/data/r.jpg".
			String path = uri.getPath().substring( uri.getPathSegments().get( 0 ).length() + 1 );
			// Values follow projection order, so the orientation must be requested first and the
			// path second, and a projection of another length makes addRow throw.
			cursor.addRow( new Object[] { Integer.parseInt( uri.getPathSegments().get( 0 ) ), path } );
			return cursor;
		}

		@Override
		public boolean onCreate() { return true; }

		@Override
		public String getType( Uri uri ) { return null; }

		@Override
		public Uri insert( Uri uri, ContentValues values ) { return null; }

		@Override
		public int delete( Uri uri, String selection, String[] args ) { return 0; }

		@Override
		public int update( Uri uri, ContentValues values, String selection, String[] args ) { return 0; }
	}

	final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void orientationFromPathFileUriAndContentUri() throws Exception {
		File rotated = TestImages.jpeg( new File( context.getCacheDir(), "r.jpg" ), ExifInterface.ORIENTATION_ROTATE_90 );
		// Orientation 0 writes no tag, so this file exercises the column fallback below.
		File upright = TestImages.jpeg( new File( context.getCacheDir(), "u.jpg" ), 0 );
		File flipped = TestImages.jpeg( new File( context.getCacheDir(), "f.jpg" ), ExifInterface.ORIENTATION_ROTATE_270 );

		assertEquals( 90, ExifUtils.getExifOrientation( rotated.getAbsolutePath() ) );
		assertEquals( 0, ExifUtils.getExifOrientation( upright.getAbsolutePath() ) );
		assertEquals( 270, ExifUtils.getExifOrientation( context, Uri.fromFile( flipped ) ) );

		// Registers the provider under "media.test" so the content URIs below resolve to it.
		Robolectric.setupContentProvider( MediaProvider.class, "media.test" );
		// the file's EXIF wins over the store's column; the column counts when the file has none
		assertEquals( 90, ExifUtils.getExifOrientation( context, Uri.parse( "content://media.test/180" + rotated.getAbsolutePath() ) ) );
		// The upright file has no tag, so the 180 from the path segment is returned.
		assertEquals( 180, ExifUtils.getExifOrientation( context, Uri.parse( "content://media.test/180" + upright.getAbsolutePath() ) ) );
	}

	@Test
	public void zeroForNullUnreadableOrOtherSchemes() {
		assertEquals( 0, ExifUtils.getExifOrientation( null ) );
		assertEquals( 0, ExifUtils.getExifOrientation( context, null ) );
		assertEquals( 0, ExifUtils.getExifOrientation( "/no/such/file.jpg" ) );
		// An ftp URI is neither a file nor a content URI and still yields 0.
		assertEquals( 0, ExifUtils.getExifOrientation( context, Uri.parse( "ftp://media.host/a.jpg" ) ) );
		// No provider answers this authority, so the lookup fails and 0 comes back.
		assertEquals( 0, ExifUtils.getExifOrientation( context, Uri.parse( "content://no.such.provider/1" ) ) );
	}
}
