/*
 * Constant names for the entries_count table and its columns, several of which match the strings
 * PackagesColumns uses for identifier, packVersionCode and packType; BaseColumns adds _ID and
 * _COUNT too.
 */
package com.aviary.android.feather.library.providers.cds;

import android.provider.BaseColumns;

public final class EntriesCountColumns implements BaseColumns {

	public static final String TABLE_NAME = "entries_count";
	
	/** Identifier column */
	public static final String IDENTIFIER = "identifier";
	
	/** packVersionCode column */
	public static final String PACK_VERSION_CODE = "packVersionCode";
	
	/** packType column */
	public static final String PACK_TYPE = "packType";
	
	/** items column */
	public static final String ITEMS = "items";
}
