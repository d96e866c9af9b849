package com.aviary.android.feather.headless.media;

import android.media.ExifInterface;

import java.io.IOException;

/**
 * Reads the EXIF data of an image file.
 */
public class ExifInterfaceWrapper {

	private final ExifInterface mExif;

	public ExifInterfaceWrapper( String path ) throws IOException {
		mExif = new ExifInterface( path );
	}

	/** @return the rotation in degrees that the EXIF orientation asks for: 0, 90, 180 or 270 */
	public int getOrientation() {
		switch ( mExif.getAttributeInt( ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL ) ) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			default:
				return 0;
		}
	}
}
