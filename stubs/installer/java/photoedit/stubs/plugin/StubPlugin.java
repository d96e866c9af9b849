/*
 * Installs the STAND-IN plugin app (stubs/plugin, built by aapt into target/stub-plugin.apk) into
 * Robolectric's package manager, the way Android would have it installed: its package, its
 * resources and its EffectsProvider. Used by the tests and the example.
 */
package photoedit.stubs.plugin;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.res.AssetManager;
import android.content.res.Resources;

import java.io.File;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPackageManager;

public class StubPlugin {

	public static final String PACKAGE = "com.aviary.android.feather.plugins.sample";
	public static final String APK = "target/stub-plugin.apk";

	/** @return the plugin's resources */
	@SuppressWarnings( "deprecation" )
	public static Resources install( Context context ) {
		String apk = new File( APK ).getAbsolutePath();
		AssetManager assets = new AssetManager();
		assets.addAssetPath( apk );
		Resources res = new Resources( assets, context.getResources().getDisplayMetrics(), context.getResources().getConfiguration() );

		PackageInfo info = new PackageInfo();
		info.packageName = PACKAGE;
		info.versionCode = 1;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = PACKAGE;
		info.applicationInfo.sourceDir = apk;
		info.applicationInfo.publicSourceDir = apk;
		info.applicationInfo.labelRes = res.getIdentifier( "app_name", "string", PACKAGE );
		shadowOf( context.getPackageManager() ).installPackage( info );
		ShadowPackageManager.resources.put( PACKAGE, res );
		Robolectric.setupContentProvider( EffectsProvider.class, PACKAGE + EffectsProvider.SUFFIX );
		return res;
	}
}
