/*
 * Builds a list of external asset packages from a JSON feed, preferring a cache-directory copy
 * that is under a day old and otherwise downloading it over HTTP. run checks cache freshness and
 * parses the cached file; if that fails it downloads, buffers the bytes in memory, parses them,
 * and writes them to the cache only when parsing succeeds. If the download or its parse fails, it
 * falls back to whatever cached file exists, regardless of age. Parsing refills the shared mList,
 * which run returns in a Bundle under "list".
 */
package com.aviary.android.feather.library.plugins;

import android.content.Context;
import android.os.Bundle;

import com.aviary.android.feather.library.log.LoggerFactory;
import com.aviary.android.feather.library.utils.IOUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.NoSuchElementException;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class ExternalPacksTask extends BackgroundRunnable {
	
	static final LoggerFactory.Logger logger = LoggerFactory.getLogger( "ExternalPacksTask", LoggerFactory.LoggerType.ConsoleLoggerType );

	public static class ExternalPackage {
		
		public ExternalPackage( String packageId, String label, String name, String iconUrl, long releaseDate, int assetType, String minMoaVersion, String maxMoaVersion ){
			this.packageID = packageId;
			this.label = label;
			this.name = name;
			this.iconUrl = iconUrl;
			this.releaseDate = releaseDate;
			this.assetType = assetType;
			this.minMoaVersion = minMoaVersion;
			this.maxMoaVersion = maxMoaVersion;
		}

		public String packageID;
		public String label;
		public String name;
		public String iconUrl;
		/**
		 * Milliseconds since the epoch taken from the parsed releaseDate, or the parse time when
		 * that date could not be read.
		 */
		public long releaseDate;		
		public int assetType;
		public String minMoaVersion;
		public String maxMoaVersion;
	}
	
	/**
	 * Filled by parseJSON and handed out by run; each parse that gets past tokenizing clears it
	 * first, so a later parse replaces the earlier entries.
	 */
	ArrayList<ExternalPackage> mList = new ArrayList<ExternalPackage>();

	static final String FILENAME = "com.aviary.feather.assets.json"; 
	static final String EXTERNAL_URI = "http://assets.example/assets_android.json"; 
	final static long ONE_MINUTE = 1000 * 60;
	/**
	 * 60,000 ms × 60 × 24 = 86,400,000 ms, the maximum cache age that checkCache accepts.
	 */
	final static long ONE_DAY = ONE_MINUTE * 60 * 24;

	@Override
	public void run() {
		// With a null context, the cache steps catch the resulting NullPointerException and return
		// false, so only the download is attempted.
		run( null, null );
	}

	
	@Override
	public Bundle run( Context context, Bundle bundle ) {
		logger.info( "run" );
		
		boolean result = false;
		if( checkCache( context )){
			result = useExistingCache( context );
		}

		if( !result ){
			InputStream in = download( context );
			if( in != null ){
				
				// The network stream can be read only once, so its bytes are copied into memory;
				// parsing and cache saving then each get their own stream. If the copy fails
				// partway, whatever was copied is still parsed.
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				
				try {
					IOUtils.copyFile( in, out );
					out.flush();
				} catch (IOException e) {
					e.printStackTrace();
				}
				
				InputStream in2 = new ByteArrayInputStream( out.toByteArray() );
				
				if( parseJSON( in2 ) ){
					
					InputStream cacheIn = new ByteArrayInputStream( out.toByteArray() );
					saveToCache( context, cacheIn );
					IOUtils.closeSilently( cacheIn );
				} else {
					// useExistingCache does not check age, so a stale cached file is used here
					// when fresh data cannot be parsed.
					useExistingCache( context );
				}
				
				IOUtils.closeSilently( in2 );
				IOUtils.closeSilently( out );
				IOUtils.closeSilently( in );
			} else {
				useExistingCache( context );
			}
		}
		
		Bundle b = new Bundle();
		b.putSerializable( "list", mList );
		return b;
	}
	
	private String convertStreamToString( InputStream is ) {
		Scanner s = new Scanner( is );
	    // The "\\A" delimiter matches only the start of input, so next() returns the whole stream
	    // as one token. An empty stream gives null, which parseJSON treats as a failure.
	    s = s.useDelimiter( "\\A" );
	    try {
	        return s.hasNext() ? s.next() : null;
	    } catch( IllegalStateException e ){
	        e.printStackTrace();
	    } catch( NoSuchElementException e ){
	        e.printStackTrace();
	    }
	    return null;
	}
	
	private boolean useExistingCache( Context context ) {
		logger.info( "useExistingCache" );
		File file = null;


		try {
			// getCacheDir on a null context throws NullPointerException, which is caught and
			// reported as "no cache".
			File cacheDir = context.getCacheDir();
			file = new File( cacheDir, FILENAME );
		} catch (NullPointerException e) {
			e.printStackTrace();
			return false;
		}
		
		if( file != null && file.canRead() ){
			InputStream in = null;
			try {
				in = new FileInputStream( file );
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}
			
			boolean result = parseJSON( in );
			IOUtils.closeSilently( in );
			return result;
		}
		
		return false;
	}
	
	public boolean checkCache( Context context ) {
		logger.info( "checkCache" );
		File file = null;

		try {
			File cacheDir = context.getCacheDir();
			file = new File( cacheDir, FILENAME );
		} catch (NullPointerException e) {
			e.printStackTrace();
			logger.error( "invalid file" );
			return false;
		}

		logger.log( "file.exists: " + file.exists() );
		
		if( file != null && file.exists() ){
			
			long lastMod = file.lastModified();
			Date now = new Date();
			
			// For example, a non-empty file modified 23 hours ago is fresh, while one modified 25
			// hours ago, or one of zero length, is not.
			if( ( now.getTime() - lastMod ) < ONE_DAY && file.length() > 0 ) {
				return true;
			}
			
			return false;

		} else {
			logger.error( "file does not exists" );
			return false;
		}
	}
	
	public InputStream download( Context context ) {
		logger.info( "download" );
		InputStream in = null;
		URL url = null;
		
		try {
			url = new URL( EXTERNAL_URI );
		} catch (MalformedURLException e1) {
			e1.printStackTrace();
			return null;
		}
		
		HttpURLConnection urlConnection;
		try {
			urlConnection = (HttpURLConnection) url.openConnection();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		
		// If the server cannot be read, this returns null, and run falls back to the existing
		// cache.
		try {
			in = new BufferedInputStream( urlConnection.getInputStream() );
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return in;
	}

	public boolean saveToCache( Context ctx, InputStream in ){
		logger.info( "saveToCache" );
		boolean result = false;
		
		File assetsFile = null;
		
		try {
			File cacheDir = ctx.getCacheDir();
			assetsFile = new File( cacheDir, FILENAME );
		} catch ( NullPointerException e ) {
			logger.error( e.getMessage() );
			e.printStackTrace();
			return false;
		}
		
		if( assetsFile != null ){
			FileOutputStream fos = null;
			
			try {
				fos = new FileOutputStream( assetsFile );
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				logger.error( e.getMessage() );
				return false;
			}
			
			try {
				IOUtils.copyFile( in, fos );
				fos.flush();
			} catch (IOException e) {
				e.printStackTrace();
				logger.error( e.getMessage() );
				return false;
			}  finally {
				IOUtils.closeSilently( in );
				IOUtils.closeSilently( fos );
			}
			
			// stream closed!
			result = true;
		}
		
		return result;
	}
	
	/**
	 * Parses release dates written as a four-digit year, month and day separated by hyphens.
	 */
	static final SimpleDateFormat sSimpleDateFormatter = new SimpleDateFormat( "yyyy-MM-dd" );
	
	public boolean parseJSON( InputStream in ) {
		logger.info( "parseJSON" );
		boolean success = false;
		String s = convertStreamToString( in );
		if( s == null ) return false;
		
		JSONObject json = null;
		try {
			json = (JSONObject) new JSONTokener( s ).nextValue();
		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}
		
		mList.clear();
		
		try {
			JSONArray array = json.getJSONArray("assets");
			for( int i = 0; i < array.length(); i++ ){
				JSONObject object = array.getJSONObject( i );
				String packageID = object.optString( "packageId" );
				String label = object.optString( "label" );
				String name = object.optString( "name" );
				String iconUrl = object.optString( "iconUrl" );
				String _relDate = object.optString( "releaseDate" );
				int assetType = object.optInt( "assetType", 0 );
				String minMoaVersion = object.optString( "minMoaVersion" );
				String maxMoaVersion = object.optString( "maxMoaVersion" );
				
				// Entries are skipped when packageId is empty or assetType is missing or below 1.
				// A missing assetType defaults to 0 and so is skipped too.
				if( packageID.length() < 1 || assetType < 1 ) continue;
				// An entry with an empty label is also dropped.
				if( label.length() < 1 ) continue;
				
				Date releaseDate = null;
				try {
					releaseDate = sSimpleDateFormatter.parse( _relDate );
				} catch ( ParseException e ) {
					e.printStackTrace();
					// A missing or unparseable releaseDate falls back to the current time, so the
					// entry is still added.
					releaseDate = new Date();
				}
				
				logger.log( "adding " + packageID + " with type: " + assetType );
				mList.add( new ExternalPackage( packageID, label, name, iconUrl, releaseDate.getTime(), assetType, minMoaVersion, maxMoaVersion ) );
			}
			
			// Success does not require any entries, so a feed whose entries were all skipped still
			// counts as valid and gets cached.
			success = true;
		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}
		
		return success;
	}
}
