package com.aviary.android.feather.library.providers.cds;

import android.provider.BaseColumns;

public final class PackagesColumns implements BaseColumns {
	
	public static final String TABLE_NAME = "packages";
	
	/** Identifier column */
	public static final String IDENTIFIER = "identifier";
	
	/** Codename column */
	public static final String CODENAME = "codename";
	
	/** Display name column */
	public static final String DISPLAY_NAME = "displayName";
	
	/** minVersion column */
	public static final String MIN_VERSION = "minVersion";
	
	/** packType column */
	public static final String PACK_TYPE = "packType";
	
	/** sdkVersion column */
	public static final String SDK_VERSION = "sdkVersion";
	
	/** packVersionCode column */
	public static final String PACK_VERSION_CODE = "packVersionCode";
	
	/** thumbnailURL column */
	public static final String THUMBNAIL_URL = "thumbnailURL";
	
	/** Display description column */
	public static final String DESCRIPTION = "displayDescription";
	
	/** uuid column */
	public static final String UUID = "uuid";
	
	/** requiresDownload column */
	public static final String REQUIRES_DOWNLOAD = "requiresDownload";
	
	/** downloadUri column */
	public static final String DOWNLOAD_URI = "downloadUri";
	
	/** updated column */
	public static final String UPDATED = "updated";
	
	/** active column */
	public static final String ACTIVE = "active";
}
