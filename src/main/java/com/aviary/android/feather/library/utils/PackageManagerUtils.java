/*
 * Reads the app's own package info and discovers plugin packages. fetchInstalledPlugins starts
 * with the host package, then scans installed apps whose name has the plugin prefix.
 * getApplicationType builds each entry by reading integer resources of that package through a
 * ResourceManager. A package whose resources cannot be opened is skipped. A prefixed package with
 * no type flag set is also skipped, while the host is kept whatever its type.
 */
package com.aviary.android.feather.library.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.aviary.android.feather.library.content.FeatherIntent;
import com.aviary.android.feather.library.plugins.ApplicationType;
import com.aviary.android.feather.library.services.PluginService;

import java.util.HashMap;

public class PackageManagerUtils {

	/**
	 * The context's own package info, or null if it cannot be read
	 */
	public static PackageInfo getPackageInfo( Context context ) {
		return getPackageInfo( context, 0 );
	}

	/**
	 * A NameNotFoundException for the context's own package becomes null, so callers must check
	 * the result.
	 */
	public static PackageInfo getPackageInfo( Context context, int flags ) {
		try {
			return context.getPackageManager().getPackageInfo( context.getPackageName(), flags );
		} catch ( PackageManager.NameNotFoundException e ) {
			return null;
		}
	}

	/**
	 * The host package and every installed plugin package (its name starts with
	 * FeatherIntent.PLUGIN_BASE_PACKAGE and its integer resources is_filter, is_sticker, is_border or
	 * is_tool set a type), by package name.
	 */
	public static HashMap<String, ApplicationType> fetchInstalledPlugins( Context context ) {
		HashMap<String, ApplicationType> result = new HashMap<String, ApplicationType>();
		// The host is added even when its type is 0, unlike plugins; the updater test sees it with
		// type 0.
		ApplicationType host = getApplicationType( context, context.getPackageName() );
		if ( host != null ) result.put( host.getPackageName(), host );

		for ( ApplicationInfo info : context.getPackageManager().getInstalledApplications( 0 ) ) {
			if ( info.packageName.startsWith( FeatherIntent.PLUGIN_BASE_PACKAGE ) ) {
				ApplicationType type = getApplicationType( context, info.packageName );
				// Packages with the prefix but no is_* resource equal to 1 are left out.
				if ( type != null && type.getPluginType() != 0 ) result.put( info.packageName, type );
			}
		}
		return result;
	}

	private static ApplicationType getApplicationType( Context context, String packageName ) {
		ResourceManager manager;
		try {
			manager = new ResourceManager( context, packageName );
		} catch ( PackageManager.NameNotFoundException e ) {
			return null;
		}
		// A flag counts only when its resource equals exactly 1, and a missing resource reads as
		// 0. For example, is_filter=1 and is_border=1 with the rest absent give TYPE_FILTER |
		// TYPE_BORDER.
		int type = ( manager.getInteger( "is_filter", 0 ) == 1 ? FeatherIntent.PluginType.TYPE_FILTER : 0 )
				| ( manager.getInteger( "is_sticker", 0 ) == 1 ? FeatherIntent.PluginType.TYPE_STICKER : 0 )
				| ( manager.getInteger( "is_border", 0 ) == 1 ? FeatherIntent.PluginType.TYPE_BORDER : 0 )
				| ( manager.getInteger( "is_tool", 0 ) == 1 ? FeatherIntent.PluginType.TYPE_TOOL : 0 );
		// The sticker version falls back to STICKER_VERSION_NONE and the border version to -1 when
		// the package defines no such integer.
		return new ApplicationType( packageName, type, manager.getInteger( PluginService.STICKER_VERSION, PluginService.STICKER_VERSION_NONE ),
				manager.getInteger( PluginService.BORDER_VERSION, -1 ) );
	}
}
