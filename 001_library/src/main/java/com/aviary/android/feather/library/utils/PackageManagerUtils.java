package com.aviary.android.feather.library.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class PackageManagerUtils {

	/**
	 * The context's own package info, or null if it cannot be read
	 */
	public static PackageInfo getPackageInfo( Context context ) {
		return getPackageInfo( context, 0 );
	}

	public static PackageInfo getPackageInfo( Context context, int flags ) {
		try {
			return context.getPackageManager().getPackageInfo( context.getPackageName(), flags );
		} catch ( PackageManager.NameNotFoundException e ) {
			return null;
		}
	}
}
