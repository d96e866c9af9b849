package com.aviary.android.feather.library.providers.cds;

import android.content.Context;

import com.aviary.android.feather.headless.moa.moalite.MoaLitePack;
import com.aviary.android.feather.headless.moa.moalite.MoaLiteParserFactory;
import com.aviary.android.feather.headless.utils.IOUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.json.JSONException;

/**
 * This class can be used to parse and load the actual Resources from a folder.
 * 
 */
public class CDSContentParser {

	/** The m context. */
	private Context mContext;
	
	/** The m pack. */
	private MoaLitePack mPack;
	
	/** The m folder. */
	private File mFolder;

	/**
	 * Instantiates a new cDS content parser.
	 * 
	 * @param context
	 *           the context
	 * @param tempFolder
	 *           the temp folder
	 */
	public CDSContentParser(Context context, File tempFolder) {
		mContext = context;
		mFolder = tempFolder;
	}

	/**
	 * Returns the parsed MoaLite object.
	 * 
	 * @return the pack
	 * @throws FileNotFoundException
	 *            the file not found exception
	 * @throws IOException
	 *            Signals that an I/O exception has occurred.
	 * @throws JSONException
	 *            the jSON exception
	 */
	public MoaLitePack getPack() throws FileNotFoundException, IOException, JSONException {
		if ( null == mPack ) {
			mPack = parsePack();
		}
		return mPack;
	}

	/**
	 * Load item.
	 * 
	 * @param identifier
	 *           the identifier
	 * @param output
	 *           the output
	 * @throws IOException
	 *            Signals that an I/O exception has occurred.
	 */
	public void loadItem( String identifier, OutputStream output ) throws IOException {

		MoaLitePack pack = null;
		try {
			pack = getPack();
		} catch ( Throwable t ) {
			throw new IOException( t.getMessage() );
		}

		for ( int i = 0; i < pack.getCount(); i++ ) {
			MoaLitePack.MoaLiteItem item = pack.getItemAt( i );

			if ( null != item && identifier.equals( item.getRef() ) ) {

				File itemFile = new File( mFolder, item.getRef() );
				item.loadContent( itemFile, output );
			}
		}
	}

	/**
	 * Parses the pack.
	 * 
	 * @return the moa lite pack
	 * @throws FileNotFoundException
	 *            the file not found exception
	 * @throws IOException
	 *            Signals that an I/O exception has occurred.
	 * @throws JSONException
	 *            the jSON exception
	 */
	private MoaLitePack parsePack() throws FileNotFoundException, IOException, JSONException {
		MoaLiteParserFactory.MoaLiteParser parser = MoaLiteParserFactory.create();
		InputStream stream = new FileInputStream( new File( mFolder, "index.json" ) );
		try {
			return parser.parseStream( stream );
		} finally {
			IOUtils.closeSilently( stream );
		}
	}

}
