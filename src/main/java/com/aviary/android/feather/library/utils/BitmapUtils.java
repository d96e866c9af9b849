/*
 * Encodes a bitmap with the given format and quality into an in-memory stream and returns the
 * resulting bytes.
 */
package com.aviary.android.feather.library.utils;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class BitmapUtils {

	public static byte[] compressBitmap( Bitmap bitmap, Bitmap.CompressFormat format, int quality ) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress( format, quality, out );
		return out.toByteArray();
	}
}
