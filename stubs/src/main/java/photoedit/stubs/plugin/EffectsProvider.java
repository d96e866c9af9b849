/*
 * STAND-IN for a plugin app's effects provider (the plugin app is not part of this library).
 * Its authority is "<plugin package>.EffectsProvider"; it serves the plugin's pack zip, the raw
 * resource "effects" of that package, at "/proclist/1/effects/package".
 */
package photoedit.stubs.plugin;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.aviary.android.feather.headless.utils.IOUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class EffectsProvider extends ContentProvider {

	static final String SUFFIX = ".EffectsProvider";
	static final String PACKAGE_PATH = "/proclist/1/effects/package";

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public String getType( Uri uri ) {
		return "vnd.android.cursor.dir/vnd.effects";
	}

	@Override
	public ParcelFileDescriptor openFile( Uri uri, String mode ) throws FileNotFoundException {
		if ( !PACKAGE_PATH.equals( uri.getPath() ) ) throw new FileNotFoundException( uri.toString() );
		String packageName = uri.getAuthority().substring( 0, uri.getAuthority().length() - SUFFIX.length() );
		File file = new File( getContext().getCacheDir(), packageName + ".zip" );
		try {
			InputStream in = openPackage( packageName );
			OutputStream out = new FileOutputStream( file );
			IOUtils.copyFile( in, out );
			IOUtils.closeSilently( in );
			IOUtils.closeSilently( out );
		} catch ( IOException e ) {
			throw new FileNotFoundException( e.getMessage() );
		}
		return ParcelFileDescriptor.open( file, ParcelFileDescriptor.MODE_READ_ONLY );
	}

	/** the pack zip of the plugin package */
	protected InputStream openPackage( String packageName ) throws IOException {
		try {
			Resources res = getContext().getPackageManager().getResourcesForApplication( packageName );
			return res.openRawResource( res.getIdentifier( "effects", "raw", packageName ) );
		} catch ( PackageManager.NameNotFoundException | Resources.NotFoundException e ) {
			throw new IOException( e );
		}
	}

	@Override
	public Cursor query( Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder ) {
		return null;
	}

	@Override
	public Uri insert( Uri uri, ContentValues values ) {
		return null;
	}

	@Override
	public int delete( Uri uri, String selection, String[] selectionArgs ) {
		return 0;
	}

	@Override
	public int update( Uri uri, ContentValues values, String selection, String[] selectionArgs ) {
		return 0;
	}
}
