package com.aviary.android.feather.library.services;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Represents a full pack of effects provided by a file
 * 
 * 
 */
public final class CDSPackage {

	public static final class CDSEntry {
		private final long id;
		private final long packId;
		private final String identifier;
		private final String displayName;

		/**
		 * The packId comes before id, which is the reverse of addItem's order.
		 */
		public CDSEntry( long packId, long id, String identifier, String displayName ) {
			this.packId = packId;
			this.id = id;
			this.identifier = identifier;
			this.displayName = displayName;
		}

		/** Returns the internal package id */
		public long getPackId() {
			return packId;
		}

		/** Returns the internal entry id */
		public long getId() {
			return id;
		}

		/** Returns the entry identifier */
		public String getIdentifier() {
			return identifier;
		}

		/** Return the entry displayname */
		public String getDisplayName() {
			return displayName;
		}
	}

	/** package internal row id */
	private final long id;

	/** package identifier */
	private final String identifier;

	/** package displayName */
	private final String displayName;

	/** the min version needed for the content of this pack */
	private final String minVersion;

	/** pack version code */
	private final int packVersion;

	/** pack type */
	private final int packType;

	/** list of items */
	private final List<CDSEntry> entries = Collections.synchronizedList( new ArrayList<CDSEntry>() );

	/**
	 * Constructor
	 * 
	 * @param id
	 * @param identifier
	 * @param displayName
	 * @param minVersion
	 * @param packVersion
	 * @param packType
	 */
	public CDSPackage( long id, String identifier, String displayName, String minVersion, int packVersion, int packType ) {
		this.id = id;
		this.identifier = identifier;
		this.displayName = displayName;
		this.minVersion = minVersion;
		this.packVersion = packVersion;
		this.packType = packType;
	}

	/** Returns the pack internal id */
	final public long getId() {
		return id;
	}

	/** Returns the pack identifier */
	final public String getIdentifier() {
		return identifier;
	}

	/** Returns the pack display name */
	final public String getDisplayName() {
		return displayName;
	}

	/** Returns the pack minimum version */
	final public String getMinVersion() {
		return minVersion;
	}

	/** Returns the pack numeric version code */
	final public int getPackVersion() {
		return packVersion;
	}

	/** Returns the pack type */
	final public int getPackType() {
		return packType;
	}

	/** Returns the total number of packItems in this pack */
	final public int size() {
		return entries.size();
	}

	/** Returns an entry at the specified position */
	final public CDSEntry getItemAt( int index ) {
		// This throws IndexOutOfBoundsException when the index is not below size().
		return entries.get( index );
	}

	/**
	 * Add an entry to this pack
	 * 
	 * @param id internal entry id
	 * @param identifier entry identifier
	 * @param displayName entry display name
	 */
	final public boolean addItem( long id, String identifier, String displayName ) {
		// Each entry records this pack's row id as its packId.
		CDSEntry item = new CDSEntry( getId(), id, identifier, displayName );
		return entries.add( item );
	}
}
