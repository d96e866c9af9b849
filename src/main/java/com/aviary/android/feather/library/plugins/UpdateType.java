package com.aviary.android.feather.library.plugins;

import java.io.Serializable;

/**
 * Data structure used to communicate a single delta between the previous and the current state of the plugin list
 * 
 */
public final class UpdateType implements Serializable {

	/** The Constant serialVersionUID. */
	private static final long serialVersionUID = 1192934138600886996L;
	
	/**
	 * All fields are final and set only in the constructor, so an instance never changes after it
	 * is queued in a Message or serialized into the delta bundle.
	 */
	private final String mPackageName;
	private final String mAction;
	private final int mPluginType;

	public UpdateType( String packagename, int pluginType, String action ) {
		mPackageName = packagename;
		mPluginType = pluginType;
		mAction = action;
	}

	public String getPackageName() {
		return mPackageName;
	}

	public String getAction() {
		return mAction;
	}

	public int getPluginType() {
		return mPluginType;
	}

	@Override
	public String toString() {
		return new StringBuilder().append( "UpdateType{ package: " ).append( mPackageName ).append( ", action: " ).append( mAction ).append( ", type: " )
				.append( mPluginType ).append( " }" ).toString();
	}

}
