/*
 * Immutable serializable record of a package name, its plugin type value and two declared
 * versions. The four type checks hand the stored value to the matching FeatherIntent.PluginType
 * test rather than testing it here.
 */
package com.aviary.android.feather.library.plugins;

import com.aviary.android.feather.library.content.FeatherIntent;

import java.io.Serializable;

/**
 * An installed package that holds plugins: its FeatherIntent.PluginType bits and the sticker and
 * border versions it declares (-1 when none).
 */
public class ApplicationType implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String mPackageName;
	private final int mPluginType;
	private final int mStickerVersion;
	private final int mBorderVersion;

	public ApplicationType( String packageName, int pluginType, int stickerVersion, int borderVersion ) {
		mPackageName = packageName;
		mPluginType = pluginType;
		mStickerVersion = stickerVersion;
		mBorderVersion = borderVersion;
	}

	public String getPackageName() {
		return mPackageName;
	}

	public int getPluginType() {
		return mPluginType;
	}

	public int getStickerVersion() {
		return mStickerVersion;
	}

	public int getBorderVersion() {
		return mBorderVersion;
	}

	public boolean isFilter() {
		return FeatherIntent.PluginType.isFilter( mPluginType );
	}

	public boolean isSticker() {
		return FeatherIntent.PluginType.isSticker( mPluginType );
	}

	public boolean isBorder() {
		return FeatherIntent.PluginType.isBorder( mPluginType );
	}

	public boolean isTool() {
		return FeatherIntent.PluginType.isTool( mPluginType );
	}

	@Override
	public String toString() {
		// Shows only the package name and the raw type value; the sticker and border versions are
		// left out.
		return "ApplicationType{ package: " + mPackageName + ", type: " + mPluginType + " }";
	}
}
