/*
 * Wraps an installed ApplicationType as a FeatherPack, forwarding package name, plugin type,
 * sticker version and border version to it.
 */
package com.aviary.android.feather.library.plugins;

/** An installed pack */
public class FeatherInternalPack extends FeatherPack {

	private final ApplicationType mAppType;

	/**
	 * appType must not be null, since every getter dereferences it.
	 */
	public FeatherInternalPack( ApplicationType appType ) {
		mAppType = appType;
	}

	public ApplicationType getAppType() {
		return mAppType;
	}

	@Override
	public String getPackageName() {
		return mAppType.getPackageName();
	}

	@Override
	public int getPluginType() {
		return mAppType.getPluginType();
	}

	public int getStickerVersion() {
		return mAppType.getStickerVersion();
	}

	public int getBorderVersion() {
		return mAppType.getBorderVersion();
	}
}
