/*
 * Finds an image's orientation value, either from a file path or from a Uri. The Uri overload
 * turns file Uris and Uris with no scheme into a path call. For content Uris it asks the content
 * resolver for the stored orientation and the file path, and prefers the EXIF value read from that
 * path. Every failure or missing value gives 0.
 */
package com.aviary.android.feather.library.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.aviary.android.feather.headless.media.ExifInterfaceWrapper;
import com.aviary.android.feather.library.log.LoggerFactory;

import java.io.IOException;

/**
 * Utility class to get EXIF data from an image file using
 * {@link ExifInterfaceWrapper}.
 */
public class ExifUtils {

    private final static LoggerFactory.Logger logger = LoggerFactory.getLogger("ExifUtils", LoggerFactory.LoggerType.ConsoleLoggerType);

    /**
     * A null path or a file that can't be opened gives 0, so callers can't tell "no rotation"
     * apart from "unknown".
     */
    public static int getExifOrientation(String filepath) {
        logger.log("getExifOrientation(filepath): " + filepath);

        if (filepath == null) return 0;

        ExifInterfaceWrapper exif = null;
        try {
            // Only IOException is caught here; any other exception from the wrapper goes to the
            // caller.
            exif = new ExifInterfaceWrapper(filepath);
        } catch ( IOException e ) {
            return 0;
        }
        int degrees = exif.getOrientation();
        logger.log("degress: " + degrees);
        return degrees;
    }

    public static int getExifOrientation(Context context, Uri uri) {
        logger.log("getExifOrientation(context,uri): " + uri);

        if ( null == uri || null == context ) {
            return 0;
        }

        final String scheme = uri.getScheme();
        // A Uri parsed from a bare path such as "/sdcard/a.jpg" has no scheme, and its getPath()
        // returns that path, so it is read as a file.
        if (null == scheme || "file".equals(scheme)) {
            return getExifOrientation(uri.getPath());
        }

        if (scheme.equals(ContentResolver.SCHEME_CONTENT)) {
            Cursor cursor;
            try {
                // Any exception from the query, such as a missing permission, is printed and gives
                // 0.
                cursor =
                        context.getContentResolver().query(
                                uri,
                                new String[] {
                                        MediaStore.Images.ImageColumns.ORIENTATION,
                                        MediaStore.Images.ImageColumns.DATA
                                }, null, null, null
                        );

            } catch (Exception e) {
                e.printStackTrace();
                return 0;
            }

            if (cursor == null) return 0;

            // getColumnIndex returns -1 for a column the provider does not supply, hence the > -1
            // checks below.
            int orientationColumnIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns.ORIENTATION);
            int dataColumnIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);

            try {
                // Only the first row is read.
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    int orientation = 0;
                    if (orientationColumnIndex > -1) {
                        orientation = cursor.getInt(orientationColumnIndex);
                    }

                    int exifOrientation = 0;

                    if (dataColumnIndex > -1) {
                        String filepath = cursor.getString(dataColumnIndex);
                        if (filepath != null) {
                            exifOrientation = getExifOrientation(filepath);
                        }
                    }

                    // the file's EXIF data takes precedence over the media store value
                    if ( exifOrientation != 0 ) {
                        return exifOrientation;
                    }

                    // The media store value is used only when the EXIF lookup gave 0.
                    if ( orientation != 0 ) {
                        return orientation;
                    }
                }
            } finally {
                // Closing in finally covers both early returns above.
                cursor.close();
            }
        }

        // Other schemes, empty cursors and rows where both values are 0 end here.
        return 0;
    }
}
