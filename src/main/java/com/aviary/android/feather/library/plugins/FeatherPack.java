package com.aviary.android.feather.library.plugins;

/**
 * A plugin pack, installed (FeatherInternalPack) or available for download (FeatherExternalPack).
 */
public abstract class FeatherPack {

	public abstract String getPackageName();

	public abstract int getPluginType();
}
