package com.aviary.android.feather.library.content.cache;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * A persistent store of byte blobs by a long key, kept in one file: "&lt;path&gt;.cache". The file starts
 * with a magic number and the cache version, then holds records of key, length and data, appended in
 * insertion order. The index of the live records is kept in memory and read back on open. Past
 * maxEntries or maxBytes the oldest records are dropped and the file is rewritten.
 */
public class BlobCache {

	private static final String SUFFIX = ".cache";
	private static final int MAGIC = 0xB10BCA5E;
	private static final int HEADER_SIZE = 8;
	private static final int RECORD_HEADER_SIZE = 12;

	private final int mMaxEntries;
	private final int mMaxBytes;
	private final int mVersion;
	private final RandomAccessFile mData;

	/** key -> { data offset, data length }, oldest first */
	private final LinkedHashMap<Long, long[]> mIndex = new LinkedHashMap<Long, long[]>();
	private long mBytes;

	/**
	 * Opens (or creates) the cache; a reset or a file of another version starts empty.
	 */
	public BlobCache( String path, int maxEntries, int maxBytes, boolean reset, int version ) throws IOException {
		mMaxEntries = maxEntries;
		mMaxBytes = maxBytes;
		mVersion = version;
		File file = new File( path + SUFFIX );
		file.getParentFile().mkdirs();
		mData = new RandomAccessFile( file, "rw" );
		if ( reset || !readIndex() ) {
			clear();
		}
	}

	private boolean readIndex() throws IOException {
		if ( mData.length() < HEADER_SIZE ) return false;
		mData.seek( 0 );
		if ( mData.readInt() != MAGIC || mData.readInt() != mVersion ) return false;

		long pos = HEADER_SIZE;
		final long end = mData.length();
		while ( pos + RECORD_HEADER_SIZE <= end ) {
			mData.seek( pos );
			long key = mData.readLong();
			int length = mData.readInt();
			// a record cut short by a crash ends the file
			if ( pos + RECORD_HEADER_SIZE + length > end ) break;
			put( key, pos + RECORD_HEADER_SIZE, length );
			pos += RECORD_HEADER_SIZE + length;
		}
		mData.setLength( pos );
		return true;
	}

	private void clear() throws IOException {
		mIndex.clear();
		mBytes = 0;
		mData.setLength( 0 );
		mData.seek( 0 );
		mData.writeInt( MAGIC );
		mData.writeInt( mVersion );
	}

	private void put( long key, long offset, int length ) {
		long[] old = mIndex.remove( key );
		if ( old != null ) mBytes -= old[1];
		mIndex.put( key, new long[] { offset, length } );
		mBytes += length;
	}

	/**
	 * @return the data stored for the key, or null
	 */
	public synchronized byte[] lookup( long key ) throws IOException {
		long[] entry = mIndex.get( key );
		if ( entry == null ) return null;
		byte[] data = new byte[(int) entry[1]];
		mData.seek( entry[0] );
		mData.readFully( data );
		return data;
	}

	public synchronized void insert( long key, byte[] data ) throws IOException {
		long pos = mData.length();
		mData.seek( pos );
		mData.writeLong( key );
		mData.writeInt( data.length );
		mData.write( data );
		put( key, pos + RECORD_HEADER_SIZE, data.length );

		boolean evicted = false;
		Iterator<Long> oldest = mIndex.keySet().iterator();
		while ( mIndex.size() > 1 && ( mIndex.size() > mMaxEntries || mBytes > mMaxBytes ) ) {
			mBytes -= mIndex.get( oldest.next() )[1];
			oldest.remove();
			evicted = true;
		}
		if ( evicted ) compact();
	}

	/** Rewrites the file with the live records only */
	private void compact() throws IOException {
		List<Long> keys = new ArrayList<Long>( mIndex.keySet() );
		List<byte[]> values = new ArrayList<byte[]>();
		for ( Long key : keys ) {
			values.add( lookup( key ) );
		}
		clear();
		for ( int i = 0; i < keys.size(); i++ ) {
			long pos = mData.length();
			mData.writeLong( keys.get( i ) );
			mData.writeInt( values.get( i ).length );
			mData.write( values.get( i ) );
			put( keys.get( i ), pos + RECORD_HEADER_SIZE, values.get( i ).length );
		}
	}

	/**
	 * @param sync
	 *           when true the file is flushed to the disk before closing
	 */
	public synchronized void close( boolean sync ) {
		try {
			if ( sync ) mData.getFD().sync();
			mData.close();
		} catch ( IOException e ) {}
	}

	/** Empties this cache; it stays open */
	public synchronized void deleteFiles() {
		try {
			clear();
		} catch ( IOException e ) {}
	}

	public static void deleteFiles( String path ) {
		new File( path + SUFFIX ).delete();
	}

	/** @return the bytes of the files under that path prefix */
	public static long getFileSize( String path ) {
		return new File( path + SUFFIX ).length();
	}
}
