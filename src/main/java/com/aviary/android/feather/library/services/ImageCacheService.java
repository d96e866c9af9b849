package com.aviary.android.feather.library.services;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.aviary.android.feather.headless.utils.StringUtils;
import com.aviary.android.feather.library.content.cache.BlobCache;
import com.aviary.android.feather.library.content.cache.CacheManager;
import com.aviary.android.feather.library.utils.BitmapUtils;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.ByteBuffer;

/**
 * A service that provides caching for images. The service maps (memoizes) image identifiers to the resulting image
 * data.
 * 
 * @see BlobCache
 */
public class ImageCacheService extends EffectContextService {

	/**
	 * Structure that holds the results of fetching an image from the cache.
	 */
	public static class FileData {

		/**
		 * Contains the image data. The format of the data depends on the type of image.
		 */
		public byte[] mData;

		/**
		 * Offset into data where the file contents start (the offset should be used to skip the identifier).
		 */
		public int mOffset;

		public FileData( byte[] data, int offset ) {
			mData = data;
			mOffset = offset;
		}

		/**
		 * @return the number of bytes after the offset
		 */
		int size() {
			return mData.length - mOffset;
		}

		int offset() {
			return mOffset;
		}

		byte[] data() {
			return mData;
		}
	}

	private static final String LOG_TAG = "image-cache-service";

	/**
	 * Constant used for maximium allowed entries
	 */
	private static final int IMAGE_CACHE_MAX_ENTRIES = 200;

	/**
	 * ~50MB
	 */
	private static final int IMAGE_CACHE_MAX_BYTES = 50 * 1024 * 1024;

	public static final int IMAGE_CACHE_VERSION = 3;

	private static final Object mCacheLock = new Object();

	private BlobCache mCache;

	/**
	 * Instantiates a new image cache service.
	 * 
	 * @param context
	 *           the context
	 */
	public ImageCacheService( EffectContext context ) {
		super( context );
		mCache = CacheManager.getCache( context.getBaseContext(),
				CacheManager.Type.Image,
				CacheManager.ONE_DAY * 7,
				IMAGE_CACHE_MAX_ENTRIES,
				IMAGE_CACHE_MAX_BYTES,
				IMAGE_CACHE_VERSION );
	}

	/**
	 * Removes all files related to the cache
	 */
	public void deleteCache() {
		synchronized ( mCacheLock ) {
			mCache.deleteFiles();
		}
	}

	/**
	 * Closes the cache.
	 * 
	 * @param save
	 *           passed to {@link CacheManager#close} as the save flag
	 */
	public void close( boolean save ) {
		synchronized ( mCacheLock ) {
			if ( mCache != null && getContext() != null ) {
				CacheManager.close( getContext().getBaseContext(), CacheManager.Type.Image, save );
			}
			// mCache is cleared under the lock, so later get and put calls only log and return.
			mCache = null;
		}
	}

	/**
	 * Gets the bitmap associated to the specified string identifier
	 * 
	 * @param id
	 *           the id
	 * @param options
	 *           the options
	 * @return the bitmap
	 */
	public Bitmap getBitmap( String id, BitmapFactory.Options options ) {
		// This uses the same "0" identifier as putBitmap(id, bitmap), so bitmaps stored by that
		// method are found here.
		return getBitmap( id, "0", options );
	}

	/**
	 * Associates a bitmap object with the specified string id
	 * 
	 * @param id
	 *           the id
	 * @param bitmap
	 *           the bitmap
	 * @return true, if successful
	 */
	public boolean putBitmap( String id, Bitmap bitmap ) {
		return putBitmap( id, "0", bitmap );
	}

	public boolean putBitmap( String id, String identifier, Bitmap bitmap ) {
		if ( id == null || id.length() <= 0 ) {
			return false;
		}
		try {
			// The bitmap is stored as PNG, so it comes back from the cache lossless. Any failure,
			// including during compression, returns false.
			byte[] bytes = BitmapUtils.compressBitmap( bitmap, Bitmap.CompressFormat.PNG, 100 );
			putImageData( id, identifier, bytes );
		} catch ( Throwable t ) {
			return false;
		}
		return true;
	}

	/**
	 * Gets the bitmap associated to the specified string identifier and a "type" identifier (if any)
	 * 
	 * @return the bitmap
	 */
	public Bitmap getBitmap( String id, String identifier, BitmapFactory.Options options ) {

		if ( id == null || id.length() < 1 ) return null;
		if ( identifier == null || identifier.length() < 1 ) return null;

		// A null here covers a closed cache, a miss, a key mismatch and a read error alike.
		FileData data = getImageData( id, identifier );
		if ( data != null ) {
			try {
				// The length passed excludes the key prefix, so only the image bytes after mOffset
				// are decoded. Any decode failure gives null.
				return BitmapFactory.decodeByteArray( data.mData, data.mOffset, data.mData.length - data.mOffset, options );
			} catch ( Throwable t ) {
			}
		}

		return null;
	}

	/**
	 * Get the image data associated with the specified id and identifier
	 * 
	 * @return the byte data
	 */
	public FileData getImageData( String id, String identifier ) {

		if ( mCache == null ) {
			Log.w( LOG_TAG, "getImageData. cache is not enabled" );
			return null;
		}

		// Entries are looked up by the CRC64 of the key, and each stored blob begins with the full
		// key bytes. The prefix check below rejects a different key that shares the same CRC.
		byte[] key = makeKey( id, identifier );
		long crc64 = StringUtils.crc64Long( key );

		try {
			byte[] result = null;
			synchronized ( mCacheLock ) {
				// close() may have run since the check above.
				if ( mCache == null ) return null;
				result = mCache.lookup( crc64 );
			}
			if ( result == null ) return null;
			if ( !isSameKey( key, result ) ) return null;
			// The offset skips the key prefix. For id "abc" and identifier "0" the prefix is the
			// bytes of "abc+0".
			return new FileData( result, key.length );
		} catch ( IOException e ) {
			return null;
		}
	}

	/**
	 * Associates a byte array buffer with the specified id and identifier
	 */
	public void putImageData( String id, String identifier, byte[] value ) {

		if ( mCache == null ) {
			Log.w( LOG_TAG, "putImageData. cache is not enabled" );
			return;
		}

		byte[] key = makeKey( id, identifier );
		long crc64 = StringUtils.crc64Long( key );

		// The stored layout is key followed by value, which getImageData relies on to verify and
		// skip the key.
		ByteBuffer buffer = ByteBuffer.allocate( key.length + value.length );
		buffer.put( key );
		buffer.put( value );
		synchronized ( mCacheLock ) {
			try {
				if ( mCache == null ) return;
				mCache.insert( crc64, buffer.array() );
			} catch ( IOException ex ) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Make key.
	 * 
	 * @return the byte[]
	 */
	static byte[] makeKey( String id, String identifier ) {
		// id and identifier are joined with "+", so a key depends on both parts.
		return StringUtils.getBytes( id + "+" + identifier );
	}

	/**
	 * @return true if lesserKey starts with all the bytes of greaterKey
	 */
	static boolean isSameKey( byte[] greaterKey, byte[] lesserKey ) {
		int n = greaterKey.length;
		if ( lesserKey.length < n ) return false;
		for ( int i = 0; i < n; i++ ) {
			if ( greaterKey[i] != lesserKey[i] ) return false;
		}
		return true;
	}

	@Override
	public void dispose() {
		// Disposing closes with the flag set to true.
		close( true );
	}

	@Override
	protected void finalize() throws Throwable {
		dispose();
		super.finalize();
	}

	public SimpleCachedRemoteBitmap requestRemoteBitmap( String uri ) throws MalformedURLException {
		return new SimpleCachedRemoteBitmap( this, uri );
	}

	public static class SimpleCachedRemoteBitmap {
		
		String mSpec;
		
		URL mUrl;
		WeakReference<ImageCacheService> mServiceRef;

		HttpURLConnection urlConnection;

		FileData fileData;

		SimpleCachedRemoteBitmap( ImageCacheService service, String uri ) throws MalformedURLException {
			mSpec = uri;
			mServiceRef = new WeakReference<ImageCacheService>( service );
			mUrl = new URL( mSpec );
		}

		public String getUri(){
			return mSpec;
		}

		/**
		 * Returns the cached bitmap, or downloads and caches it.
		 * 
		 * @throws IOException
		 */
		public Bitmap getBitmap( BitmapFactory.Options options ) throws IOException {

			if ( mSpec.length() < 1 ) {
				throw new IOException( "Invalid url" );
			}
			
			Bitmap bitmap = null;
			// The service is held weakly, so this object does not keep it alive. Once the service
			// is collected, this returns null without downloading.
			ImageCacheService service = mServiceRef.get();
			if ( service == null ) return null;

			bitmap = service.getBitmap( mSpec, options );

			if ( null != bitmap ) {
				return bitmap;
			}

			InputStream stream = mUrl.openStream();
			try {
				bitmap = BitmapFactory.decodeStream( stream, null, options );
			} finally {
				// Errors from closing the stream are ignored, so they never hide the decode
				// result.
				try {
					stream.close();
				} catch ( IOException e ) {
				}
			}

			if ( null != bitmap ) {
				// The service is read again because it may have been collected during the
				// download. If it has, the bitmap is returned without being cached.
				service = mServiceRef.get();
				// The decoded bitmap, after any options were applied, is what gets cached under
				// the URI with identifier "0".
				if ( null != service ) service.putBitmap( mSpec, bitmap );
			}

			return bitmap;
		}
	}
}
