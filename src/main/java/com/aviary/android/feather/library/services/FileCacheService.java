/*
 * Keeps a disk-backed blob cache of files by string id and fetches URLs through it. Each entry is
 * stored under a 64-bit CRC of a key built from the id. The stored bytes begin with that full key,
 * so a read can reject a different id that hashes to the same value, and FileData then points past
 * the prefix. All instances share one lock for cache calls. After close the cache field is null,
 * so reads return null and writes are dropped with a warning. SimpleCachedHttpUrlConnection serves
 * from the cache and downloads and stores a URL only on a miss.
 */
package com.aviary.android.feather.library.services;

import android.util.Log;

import com.aviary.android.feather.headless.utils.IOUtils;
import com.aviary.android.feather.headless.utils.StringUtils;
import com.aviary.android.feather.library.content.cache.BlobCache;
import com.aviary.android.feather.library.content.cache.CacheManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.ByteBuffer;

public class FileCacheService extends EffectContextService {    
    /**
     * Limits passed to CacheManager along with a three-day lifetime: at most 100 entries and 10 *
     * 1024 * 1024 = 10,485,760 bytes.
     */
    private static final int CACHE_MAX_ENTRIES = 100;
    private static final int CACHE_MAX_BYTES = 10 * 1024 * 1024;

    private static final int CACHE_VERSION = 3;
    
    private static final String LOG_TAG = "file-cache-service";
    /**
     * Static, so every FileCacheService instance serializes its cache calls on the same lock.
     */
    private static final Object mCacheLock = new Object();
    
    private BlobCache mCache;
    
    public FileCacheService( EffectContext context ) {
        super( context );

        mCache = CacheManager.getCache( context.getBaseContext(),
                CacheManager.Type.File,
                CacheManager.ONE_DAY * 3,
                CACHE_MAX_ENTRIES,
                CACHE_MAX_BYTES,
                CACHE_VERSION );
    }    
    
    public void deleteCache() {
        synchronized ( mCacheLock ) {
            mCache.deleteFiles();
        }
    }

    public void close( boolean save ) {

        synchronized ( mCacheLock ) {
            if ( mCache != null ) {
                if ( getContext() != null ) {                    
                    CacheManager.close( getContext().getBaseContext(), 
                            CacheManager.Type.File, 
                            save );
                }
            }
            // Cleared even when there is no context to close through, so every later read or write
            // sees a disabled cache.
            mCache = null;
        }
    }

    /**
     * Read the cached data for the given uri
     * 
     * @param uri
     */
    public ImageCacheService.FileData readFileData( String uri ) {
        if ( null == mCache ) {
            Log.w( LOG_TAG, "readFileData. cache is not enabled" );
            return null;
        }
        
        byte key[] = ImageCacheService.makeKey( uri, "0" );        
        // Different ids can share this CRC, which the isSameKey check below guards against.
        long cacheKey = StringUtils.crc64Long( key );
        
        try {
            byte[] buffer = null;
            
            synchronized ( mCacheLock ) {
                buffer = mCache.lookup( cacheKey );
            }
            
            if ( buffer == null ) return null;
            // If the leading bytes don't match this id's key, the entry belongs to another id with
            // the same CRC and is treated as a miss.
            if ( !ImageCacheService.isSameKey( key, buffer ) ) return null;
            
            // The payload starts right after the stored key: for a 20-byte key and a 1000-byte
            // file, the buffer holds 1020 bytes and FileData starts at offset 20.
            int offset = key.length;
            return new ImageCacheService.FileData( buffer, offset );
            
        } catch ( IOException ex ) {
        }
        // An IOException from the lookup is swallowed and reported as a miss.
        return null;
    }
    
    public ByteArrayInputStream readStream( String key) {
        ImageCacheService.FileData data = readFileData( key );
        if ( null != data ) {
            // The stream covers only the payload, not the key prefix.
            return new ByteArrayInputStream( data.data(), data.offset(), data.size() );
        }
        return null;
    }

    /**
     * Read the stream into the output stream object
     * 
     * @param uri
     * @throws IOException 
     */
    public void readStream( String uri, OutputStream stream ) throws IOException {
        ImageCacheService.FileData data = readFileData( uri );
        if ( null != data ) {
            // On a miss nothing is written and no exception is raised.
            stream.write( data.data(), data.offset(), data.size() );
        }
    }

    public void writeStream( String id, InputStream is ) throws IOException {
        if ( null == mCache ) {
            Log.w( LOG_TAG, "put. cache is not enabled" );
            return;
        }
        
        byte key[] = ImageCacheService.makeKey( id, "0" );
        long cacheKey = StringUtils.crc64Long( key );        
        // The buffer is sized from available(), so the stream must report its full remaining
        // length, as a ByteArrayInputStream does; the copy then fills the space after the key.
        ByteBuffer buffer = ByteBuffer.allocate( key.length + is.available() );
        buffer.put( key );
        IOUtils.copyFile( is, buffer );
        
        synchronized ( mCacheLock ) {
            try {
                // An insert failure is only printed, and the caller gets no exception.
                mCache.insert( cacheKey, buffer.array() );
            } catch ( IOException ex ) {
                ex.printStackTrace();
            }
        }
    }

    public void writeBytes( String id, final byte[] data ) {
        if ( null == mCache ) {
            Log.w( LOG_TAG, "put. cache is not enabled" );
            return;
        }
        
        byte key[] = ImageCacheService.makeKey( id, "0" );
        long cacheKey = StringUtils.crc64Long( key );        
        // Same layout as writeStream: the key bytes first, then the data.
        ByteBuffer buffer = ByteBuffer.allocate( key.length + data.length );
        buffer.put( key );
        buffer.put( data );
        
        synchronized ( mCacheLock ) {
            try {
                mCache.insert( cacheKey, buffer.array() );
            } catch ( IOException ex ) {
                ex.printStackTrace();
            }
        }
    }    
    
    @Override
    public void dispose() {
        close( true );
    }
    
    @Override
    protected void finalize () throws Throwable {
        // Closes and saves the cache if the object is collected without being disposed.
        dispose();
        super.finalize();
    }
    
    public SimpleCachedHttpUrlConnection createConnection( String stringUrl ) throws MalformedURLException {
        return new SimpleCachedHttpUrlConnection( this, stringUrl );
    }

    public static class SimpleCachedHttpUrlConnection {
        
        /**
         * Held weakly so a connection object does not keep the service alive; once the service is
         * collected, getInputStream fails with IOException.
         */
        WeakReference<FileCacheService>    mServiceRef;
        String          mSpec;
        URL    mUrl;
        HttpURLConnection mUrlConnection;
        
        SimpleCachedHttpUrlConnection( FileCacheService service, String stringUrl ) throws MalformedURLException {
            mServiceRef = new WeakReference<FileCacheService>( service );
            mSpec = stringUrl;            
            mUrl = new URL( mSpec );
        }
        
        public String getUri() {
            return mSpec;
        }
        
        public ByteArrayInputStream getInputStream() throws IOException {
            FileCacheService service = mServiceRef.get();
            if ( null == service ) {
                throw new IOException( "FileCacheService is null" );
            }

            // check in the cache first
            ByteArrayInputStream is = service.readStream( mSpec );
            if ( null != is ) {
                return is;
            }

            // open the connection to the remote server
            mUrlConnection = (HttpURLConnection) mUrl.openConnection();
            mUrlConnection.setDoInput( true );
            // The platform HTTP cache is turned off, so the service's blob cache is the only cache
            // layer.
            mUrlConnection.setUseCaches( false );
            mUrlConnection.setDefaultUseCaches( false );
            
            InputStream inputStream = mUrlConnection.getInputStream();
            
            // start copying the input stream data
            // to a local bytearrayoutputstream and return a bytearrayinputstream
            ByteArrayOutputStream outArray = new ByteArrayOutputStream();
            try {
                // The whole response is read into memory, so the caller gets a fully buffered
                // stream and the network stream is closed here.
                IOUtils.copyFile( inputStream, outArray);
            } finally {
                IOUtils.closeSilently( inputStream );
            }
            
            is = new ByteArrayInputStream( outArray.toByteArray() );
            IOUtils.closeSilently( outArray );
            
            // save the file into the cache
            service = mServiceRef.get();
            if ( null != service ) {
                // writeStream reads the stream to its end, so marking at position 0 and resetting
                // afterwards hands the caller the data from the start.
                if ( is.markSupported() ) is.mark( is.available() );
                service.writeStream( mSpec, is );
                if ( is.markSupported() ) is.reset();
            }
            return is;
        }
    }
}
