package com.aviary.android.feather.headless.moa.moalite;

import com.aviary.android.feather.headless.utils.IOUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads a pack's index.json:
 * {"identifier", "codename", "displayName", "minVersion", "packType", "packVersionCode",
 * "proclistVersion": "a.b.c", "items": [{"ref": file name, "displayName"}]}
 */
public class MoaLiteParserFactory {

	public static MoaLiteParser create() {
		return new MoaLiteParser();
	}

	public static class MoaLiteParser {

		/** Reads an index.json stream to its end and closes it */
		public MoaLitePack parseStream( InputStream input ) throws IOException, JSONException {
			try {
				return parse( read( input ) );
			} finally {
				IOUtils.closeSilently( input );
			}
		}

		/**
		 * Reads the index.json of a pack zip; the stream is left open for the caller to reset.
		 * 
		 * @return the pack, or null when the zip has no index.json
		 */
		public MoaLitePack parseZip( InputStream input ) throws IOException, JSONException {
			ZipInputStream zip = new ZipInputStream( input );
			ZipEntry entry;
			while ( ( entry = zip.getNextEntry() ) != null ) {
				if ( "index.json".equals( entry.getName() ) ) return parse( read( zip ) );
			}
			return null;
		}

		private static String read( InputStream input ) throws IOException {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			IOUtils.copyFile( input, out );
			return out.toString( "UTF-8" );
		}

		/** @return the field's text, or null when it is missing or null */
		private static String text( JSONObject json, String name ) {
			return json.isNull( name ) ? null : json.optString( name );
		}

		private static MoaLitePack parse( String text ) throws JSONException {
			JSONObject json = new JSONObject( text );
			MoaLitePack pack = new MoaLitePack();
			pack.mIdentifier = text( json, "identifier" );
			pack.mCodename = text( json, "codename" );
			pack.mDisplayName = text( json, "displayName" );
			pack.mMinVersion = text( json, "minVersion" );
			pack.mPackType = text( json, "packType" );
			pack.mPackVersionCode = json.optInt( "packVersionCode", 1 );
			pack.mProclistVersion = MoaLiteProclistVersion.fromString( text( json, "proclistVersion" ) );
			JSONArray items = json.optJSONArray( "items" );
			for ( int i = 0; items != null && i < items.length(); i++ ) {
				JSONObject item = items.getJSONObject( i );
				pack.mItems.add( new MoaLitePack.MoaLiteItem( text( item, "ref" ), text( item, "displayName" ) ) );
			}
			return pack;
		}
	}
}
