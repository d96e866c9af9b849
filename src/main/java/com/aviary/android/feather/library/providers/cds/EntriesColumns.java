/*
 * Constant names for the entries table and its columns, for use in SQL and queries; implementing
 * BaseColumns also brings in the standard _ID and _COUNT column names.
 */
package com.aviary.android.feather.library.providers.cds;

import android.provider.BaseColumns;

public final class EntriesColumns implements BaseColumns {
	
	public static final String TABLE_NAME = "entries";
	
	/** packId column */
	public static final String PACK_ID = "packId";
	
	/** Identifier column */
	public static final String IDENTIFIER = "identifier";

	/** displayName column */
	public static final String DISPLAY_NAME = "displayName";
	
	public static final String CONTENT = "content";
}
