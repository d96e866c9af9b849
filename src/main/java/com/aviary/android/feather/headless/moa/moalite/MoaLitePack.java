package com.aviary.android.feather.headless.moa.moalite;

import com.aviary.android.feather.headless.utils.IOUtils;
import com.aviary.android.feather.library.content.FeatherIntent;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * A content pack, as its index.json describes it (see MoaLiteParserFactory).
 */
public class MoaLitePack {

	public static class MoaLiteItem {

		private final String mRef;
		private final String mDisplayName;

		MoaLiteItem( String ref, String displayName ) {
			mRef = ref;
			mDisplayName = displayName;
		}

		/** the item's file name in the pack */
		public String getRef() {
			return mRef;
		}

		public String getDisplayName() {
			return mDisplayName;
		}

		/** Copies the item's file into output */
		public void loadContent( File file, OutputStream output ) throws IOException {
			InputStream input = new FileInputStream( file );
			try {
				IOUtils.copyFile( input, output );
			} finally {
				IOUtils.closeSilently( input );
			}
		}

		/**
		 * Copies the item's entry of a pack zip into output; the stream is left open.
		 * 
		 * @return true when the zip holds the item
		 */
		public boolean loadContentFromZip( InputStream input, OutputStream output ) throws IOException {
			ZipInputStream zip = new ZipInputStream( input );
			ZipEntry entry;
			while ( ( entry = zip.getNextEntry() ) != null ) {
				if ( entry.getName().equals( mRef ) ) {
					IOUtils.copyFile( zip, output );
					return true;
				}
			}
			return false;
		}
	}

	String mIdentifier;
	String mCodename;
	String mDisplayName;
	String mMinVersion;
	String mPackType;
	int mPackVersionCode;
	MoaLiteProclistVersion mProclistVersion;
	final List<MoaLiteItem> mItems = new ArrayList<MoaLiteItem>();

	public String getIdentifier() {
		return mIdentifier;
	}

	public String getCodename() {
		return mCodename;
	}

	public String getDisplayName() {
		return mDisplayName;
	}

	public String getMinVersion() {
		return mMinVersion;
	}

	/** the type's name: "filters", "stickers", "borders" or "tools" */
	public String getPackType() {
		return mPackType;
	}

	/** @return the FeatherIntent.PluginType bit of the type's name, 0 if unknown */
	public int getPackTypeInt() {
		for ( int type = FeatherIntent.PluginType.TYPE_FILTER; type <= FeatherIntent.PluginType.TYPE_TOOL; type <<= 1 ) {
			if ( FeatherIntent.PluginType.getName( type ).equals( mPackType ) ) return type;
		}
		return 0;
	}

	public int getPackVersionCode() {
		return mPackVersionCode;
	}

	public MoaLiteProclistVersion getProclistVersion() {
		return mProclistVersion;
	}

	public int getCount() {
		return mItems.size();
	}

	public MoaLiteItem getItemAt( int index ) {
		return mItems.get( index );
	}

	/** A pack needs its identifier, codename, display name and a known type */
	public boolean valid() {
		return mIdentifier != null && mCodename != null && mDisplayName != null && getPackTypeInt() != 0;
	}
}
