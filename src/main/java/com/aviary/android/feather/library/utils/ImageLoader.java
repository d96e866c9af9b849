/*
 * Opens a URL stream, decodes it into a bitmap and wraps that in a drawable; a failed fetch or a
 * failed decode gives null.
 */
package com.aviary.android.feather.library.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.aviary.android.feather.headless.utils.IOUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class ImageLoader {

	/** @return the image at the url, or null when it cannot be fetched or decoded */
	public static Drawable downloadFromUrl( String url ) {
		InputStream stream = null;
		try {
			stream = new URL( url ).openStream();
			Bitmap bitmap = BitmapFactory.decodeStream( stream );
			// BitmapFactory returns null for data it cannot decode, which passes through as a null
			// result.
			return bitmap == null ? null : new BitmapDrawable( Resources.getSystem(), bitmap );
		} catch ( IOException e ) {
			return null;
		} finally {
			// Runs on every path, including when openStream threw before stream was set.
			IOUtils.closeSilently( stream );
		}
	}
}
