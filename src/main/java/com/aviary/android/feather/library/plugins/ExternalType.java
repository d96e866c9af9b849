/*
 * Describes one downloadable pack. Identity, release date and version bounds are fixed by the
 * constructor, while icon, description, item counts and item names are filled in later through
 * setters. PluginService builds its free default packs this way. It then filters the list with
 * these values, dropping packs that are installed, not yet released or outside the supported
 * versions.
 */
package com.aviary.android.feather.library.plugins;

import java.io.Serializable;

/**
 * A pack that can be downloaded, as the external pack list describes it.
 */
public class ExternalType implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String mPackageName;
	private final String mLabel;
	/**
	 * Checked against System.currentTimeMillis() when packs are merged; a value later than now
	 * keeps the pack from being offered, and 0 always passes.
	 */
	private final long mReleaseDate;
	private final int mPluginType;
	private final boolean mNeedsPurchase;
	/**
	 * Inclusive bounds on Moa.getVersion(); the check is skipped only when both are -1, so 9 and 9
	 * accept version 9 alone.
	 */
	private final int mMinMoaVersion;
	private final int mMaxMoaVersion;
	/**
	 * -1 skips the sticker check; any other value outside 0 to 2 rejects the pack.
	 */
	private final int mStickerVersion;
	private final int mBorderVersion;
	private String mIconUrl;
	private String mDescription;
	private int mNumFilters;
	private int mNumBorders;
	private int mNumStickers;
	private String[] mItems;

	public ExternalType( String packageName, String label, long releaseDate, int pluginType, boolean needsPurchase, int minMoaVersion,
			int maxMoaVersion, int stickerVersion, int borderVersion ) {
		mPackageName = packageName;
		mLabel = label;
		mReleaseDate = releaseDate;
		mPluginType = pluginType;
		mNeedsPurchase = needsPurchase;
		mMinMoaVersion = minMoaVersion;
		mMaxMoaVersion = maxMoaVersion;
		mStickerVersion = stickerVersion;
		mBorderVersion = borderVersion;
	}

	public String getPackageName() {
		return mPackageName;
	}

	public String getLabel() {
		return mLabel;
	}

	public long getReleaseDate() {
		return mReleaseDate;
	}

	public int getPluginType() {
		return mPluginType;
	}

	public boolean isNeedsPurchase() {
		return mNeedsPurchase;
	}

	public int getMinMoaVersion() {
		return mMinMoaVersion;
	}

	public int getMaxMoaVersion() {
		return mMaxMoaVersion;
	}

	public int getStickerVersion() {
		return mStickerVersion;
	}

	public int getBorderVersion() {
		return mBorderVersion;
	}

	public String getIconUrl() {
		return mIconUrl;
	}

	public void setIconUrl( String iconUrl ) {
		mIconUrl = iconUrl;
	}

	public String getDescription() {
		return mDescription;
	}

	public void setDescription( String description ) {
		mDescription = description;
	}

	public int getNumFilters() {
		return mNumFilters;
	}

	public void setNumFilters( int value ) {
		mNumFilters = value;
	}

	public int getNumBorders() {
		return mNumBorders;
	}

	public void setNumBorders( int value ) {
		mNumBorders = value;
	}

	public int getNumStickers() {
		return mNumStickers;
	}

	public void setNumStickers( int value ) {
		mNumStickers = value;
	}

	public String[] getItems() {
		return mItems;
	}

	/**
	 * Keeps the given array itself; no copy is made.
	 */
	public void setItems( String[] items ) {
		mItems = items;
	}
}
