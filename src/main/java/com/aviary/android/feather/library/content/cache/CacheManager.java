/*
 * Provides one process-wide BlobCache per cache Type, stored under the app's cache directory. The
 * first getCache call for a type records its maximum age and wipes that type's files when the
 * timestamp stored in default SharedPreferences is older than that age. removeCacheFiles refreshes
 * the timestamp whenever it deletes files. All access to the shared maps is synchronized on the
 * cache map.
 */
package com.aviary.android.feather.library.content.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

/**
 * The Class CacheManager.
 */
@SuppressWarnings("unused")
public class CacheManager {

    /** The Constant LOG_TAG. */
    private static final String LOG_TAG = "cache-manager";

    /** The Constant FILE_NAME_PREFIX. */
    private static final String FILE_NAME_PREFIX = "feather-cache-";

    /** The Constant 1 minute */
    public static final long ONE_MINUTE = 60000;

    /** The Constant 1 hour */
    public static final long ONE_HOUR = 3600 * 1000;

    /** The Constant 1 day */
    public static final long ONE_DAY = 86400000;

    /** one week old */
    private static final long MAX_CACHE_AGE = ONE_DAY * 7;

    /** The Constant KEY_CACHE_UP_TO_DATE. */
    private static final String KEY_CACHE_UP_TO_DATE = "feather-cache-up-to-date";

    /**
     * The ordinal of each constant indexes mMaxCacheAge, which has exactly one slot per constant.
     */
    public static enum Type {
        Image, File
    }

    /** The s cache map. */
    private static HashMap<Type, BlobCache> sCacheMap = new HashMap<Type, BlobCache>();

    /** The s old check done. */
    private static HashMap<Type, Boolean> sOldCheckDone = new HashMap<Type, Boolean>();

    /**
     * When true, every getCache call deletes the type's cache files.
     */
    private static boolean DEBUG = false;

    /**
     * Set only on the first getCache call for a type, and 0 until then. A direct
     * removeOldFilesIfNecessary call made before that compares against 0 and deletes whenever any
     * time has passed.
     */
    private static long[] mMaxCacheAge = new long[2];

    /**
     * The maxCacheAge argument is honored only on the first call per type. maxEntries, maxBytes
     * and version apply only when the BlobCache is first opened. If opening throws IOException,
     * the method returns null and nothing is stored, so the next call tries again.
     */
    public static BlobCache getCache( Context context, Type type, long maxCacheAge, int maxEntries, int maxBytes, int version ) {
        BlobCache cache;
        synchronized ( sCacheMap ) {
            Boolean oldCheckDone = sOldCheckDone.get( type );
            if ( oldCheckDone == null ) {
                mMaxCacheAge[type.ordinal()] = maxCacheAge;

                Log.i( LOG_TAG, "max age for " + type.name() + " is " + maxCacheAge );

                removeOldFilesIfNecessary( context, type );
                sOldCheckDone.put( type, true );
            }

            if ( DEBUG ) {
                removeCacheFiles( context, type );
            }

            cache = sCacheMap.get( type );

            if ( cache == null ) {

                // For example, the Image type gives "<root>/feather-cache-Image".
                String path = getRootPath( context ) + "/" + FILE_NAME_PREFIX + type.name();

                try {
                    cache = new BlobCache( path, maxEntries, maxBytes, false, version );
                    sCacheMap.put( type, cache );
                } catch ( IOException e ) {
                    Log.e( LOG_TAG, "Cannot instantiate cache!", e );
                }
            }
        }
        return cache;
    }

    /**
     * Removing the entry from the map means a later getCache opens a fresh BlobCache instead of
     * returning the closed one.
     */
    public static void close( Context context, Type type, boolean sync ) {
        synchronized ( sCacheMap ) {
            if ( sCacheMap.containsKey( type ) ) {
                BlobCache cache = sCacheMap.remove( type );
                if ( null != cache ) cache.close( sync );
            }
        }
    }

    /**
     * Prefers the external cache directory and falls back to internal cache storage when
     * getExternalCacheDir returns null.
     */
    public static String getRootPath( Context context ) {
        // /storage/sdcard/Android/data/<package>/cache
        File file = context.getExternalCacheDir();
        if ( file != null ) {
            return file.getAbsolutePath();
        }

        // /data/data/<package>/cache
        return context.getCacheDir().getAbsolutePath();
    }

    /**
     * A missing timestamp reads as 0, so diff equals the current time and the files are deleted.
     * For example, with a 7-day limit (604800000 ms), a stamp 8 days old gives 691200000, which is
     * greater, so the files are removed.
     */
    public static void removeOldFilesIfNecessary( Context context, Type type ) {
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences( context );

        long upToDate = 0;

        // getLong throws if the key holds a value of another type; that case is treated like a
        // missing stamp.
        try {
            upToDate = p.getLong( KEY_CACHE_UP_TO_DATE + type.name(), 0 );
        } catch ( Throwable throwable ) {
            upToDate = 0;
        }

        long now = System.currentTimeMillis();
        long diff = now - upToDate;

        Log.d( LOG_TAG, "time difference: " + diff + " of " + mMaxCacheAge[type.ordinal()] );

        if ( diff > mMaxCacheAge[type.ordinal()] ) {
            Log.d( LOG_TAG, "deleting image cache files..." );
            removeCacheFiles( context, type );
        }
    }

    /**
     * The timestamp is committed before the files are deleted, so the next expiry is measured from
     * this moment.
     */
    public static void removeCacheFiles( Context context, Type type ) {
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences( context );
        SharedPreferences.Editor editor = p.edit();
        editor.putLong( KEY_CACHE_UP_TO_DATE + type.name(), System.currentTimeMillis() );
        editor.commit();

        String path = getRootPath( context ) + "/" + FILE_NAME_PREFIX;
        BlobCache.deleteFiles( path + type.name() );
    }

    /**
     * Sums the file sizes of both types, whether or not their caches are open.
     */
    public static long getCacheSize( Context context ) {
        long value = 0;
        String path = getRootPath( context ) + "/" + FILE_NAME_PREFIX;
        value += BlobCache.getFileSize( path + Type.Image.name() );
        value += BlobCache.getFileSize( path + Type.File.name() );
        return value;
    }
}
