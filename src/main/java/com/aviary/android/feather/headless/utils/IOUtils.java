package com.aviary.android.feather.headless.utils;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class IOUtils {

	public static void closeSilently( Closeable c ) {
		if ( c == null ) return;
		try {
			c.close();
		} catch ( Throwable t ) {}
	}

	public static void copyFile( InputStream in, OutputStream out ) throws IOException {
		byte[] buffer = new byte[8192];
		int read;
		while ( ( read = in.read( buffer ) ) != -1 ) {
			out.write( buffer, 0, read );
		}
	}

	/**
	 * Reads the stream into the buffer until the stream ends or the buffer is full
	 */
	public static void copyFile( InputStream in, ByteBuffer out ) throws IOException {
		byte[] buffer = new byte[8192];
		int read;
		while ( out.hasRemaining() && ( read = in.read( buffer, 0, Math.min( buffer.length, out.remaining() ) ) ) != -1 ) {
			out.put( buffer, 0, read );
		}
	}

	/**
	 * Extracts every entry of the zip stream into the destination folder
	 */
	public static void unzip( InputStream in, File destFolder ) throws IOException {
		ZipInputStream zip = new ZipInputStream( in );
		ZipEntry entry;
		while ( ( entry = zip.getNextEntry() ) != null ) {
			File file = new File( destFolder, entry.getName() );
			if ( entry.isDirectory() ) {
				file.mkdirs();
				continue;
			}
			file.getParentFile().mkdirs();
			OutputStream out = new FileOutputStream( file );
			try {
				copyFile( zip, out );
			} finally {
				closeSilently( out );
			}
		}
		zip.close();
	}

	public static InputStream ensureMarkSupported( InputStream in ) {
		return in.markSupported() ? in : new BufferedInputStream( in );
	}

	/**
	 * Creates the folder path under parent
	 * 
	 * @return the folder, or null if it cannot be created
	 */
	public static File mkdirs( File parent, String path ) {
		File dir = new File( parent, path );
		if ( dir.isDirectory() || dir.mkdirs() ) return dir;
		return null;
	}
}
