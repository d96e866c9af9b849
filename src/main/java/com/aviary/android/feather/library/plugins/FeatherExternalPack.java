/*
 * Adapts an ExternalType to FeatherPack by forwarding package name and plugin type to the type
 * fixed at construction.
 */
package com.aviary.android.feather.library.plugins;

/** A pack that can be downloaded */
public class FeatherExternalPack extends FeatherPack {

	private final ExternalType mAppType;

	public FeatherExternalPack( ExternalType appType ) {
		mAppType = appType;
	}

	public ExternalType getAppType() {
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
}
