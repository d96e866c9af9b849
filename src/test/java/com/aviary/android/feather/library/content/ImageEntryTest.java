/*
 * Tests ImageEntry against a MediaStore images cursor. load reads whichever columns the cursor has
 * and keeps defaults for the rest. generateContentValues writes back only part of the fields.
 */
package com.aviary.android.feather.library.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.ContentValues;
import android.database.MatrixCursor;
import android.provider.MediaStore.Images.Media;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith( RobolectricTestRunner.class )
public class ImageEntryTest {

	@Test
	public void rowReadAndWrittenBack() {
		MatrixCursor cursor = new MatrixCursor( new String[] { Media._ID, Media.DATA, Media.DATE_ADDED, Media.DATE_TAKEN, Media.TITLE,
				Media.SIZE, Media.ORIENTATION, Media.MIME_TYPE, Media.LATITUDE, Media.LONGITUDE, Media.BUCKET_ID } );
		// Values follow the column order above: id 7, orientation 90, latitude 45.5, longitude
		// 9.25, bucket 3.
		cursor.addRow( new Object[] { 7L, "/sdcard/a.jpg", 1000L, 1000000L, "a", 2048L, 90, "image/png", 45.5, 9.25, 3L } );
		cursor.moveToFirst();

		ImageEntry entry = new ImageEntry();
		entry.load( cursor );
		assertEquals( 7L, entry.getId() );
		assertEquals( "/sdcard/a.jpg", entry.getData() );
		assertEquals( 90, entry.getOrientation() );
		assertEquals( 3L, entry.getBucketId() );
		// The cursor has no BUCKET_DISPLAY_NAME column, so the name stays null.
		assertNull( entry.getBucketDisplayName() );
		assertEquals( 45.5, entry.getLocation().getLatitude(), 0 );

		ContentValues values = entry.generateContentValues();
		assertEquals( "a", values.getAsString( Media.TITLE ) );
		assertEquals( 1000L, (long) values.getAsLong( Media.DATE_ADDED ) );
		assertEquals( "image/png", values.getAsString( Media.MIME_TYPE ) );
		assertEquals( 9.25, values.getAsDouble( Media.LONGITUDE ), 0 );
		// DATA and SIZE are read by load but left out of the written values.
		assertFalse( values.containsKey( Media.DATA ) );
		assertFalse( values.containsKey( Media.SIZE ) );
	}

	@Test
	public void missingColumnsKeepDefaultsAndLocationNeedsBothCoordinates() {
		// Only id and latitude are present; every other field keeps its default.
		MatrixCursor cursor = new MatrixCursor( new String[] { Media._ID, Media.LATITUDE } );
		cursor.addRow( new Object[] { 5L, 10.0 } );
		cursor.moveToFirst();

		ImageEntry entry = new ImageEntry();
		entry.load( cursor );
		assertEquals( 5L, entry.getId() );
		// Defaults seen here: mime type image/jpeg and size -1.
		assertEquals( "image/jpeg", entry.getMimeType() );
		assertEquals( -1L, entry.getSize() );
		// A location is built only when both latitude and longitude were read, so latitude alone
		// gives null and no LATITUDE value is written.
		assertNull( entry.getLocation() );
		ContentValues values = entry.generateContentValues();
		assertFalse( values.containsKey( Media.LATITUDE ) );
		// DATE_TAKEN is still written, although the cursor had no such column.
		assertNotNull( values.getAsLong( Media.DATE_TAKEN ) );
	}
}
