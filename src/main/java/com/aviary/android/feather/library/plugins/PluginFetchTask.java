package com.aviary.android.feather.library.plugins;

import android.os.Bundle;

import java.util.HashMap;

public final class PluginFetchTask {

	/** The installed plugin packages, and the changes ("delta": a list of UpdateType) */
	public static final class Result {

		public final HashMap<String, ApplicationType> installed = new HashMap<String, ApplicationType>();
		public final Bundle delta = new Bundle();
	}
}
