/*
 * Tests the plugin service's view of installed and downloadable packs, its merging of an external
 * pack list, its content URL, and installing a pack from a plugin's content provider into the pack
 * database. Installed packs come from a map of package names to application types passed to
 * update. getInstalled must run on the host's worker thread, while getAvailable is called on the
 * main thread. Install failures arrive as PluginException error codes, which installError turns
 * into ints; the packs behind them are zips built in memory and served by BuiltPackProvider.
 * tearDown closes the pack database and resets the shared helper.
 */
package com.aviary.android.feather.library.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Bundle;

import com.aviary.android.feather.headless.moa.Moa;
import com.aviary.android.feather.library.content.FeatherIntent.PluginType;
import com.aviary.android.feather.library.plugins.ApplicationType;
import com.aviary.android.feather.library.plugins.ExternalType;
import com.aviary.android.feather.library.plugins.FeatherExternalPack;
import com.aviary.android.feather.library.plugins.FeatherInternalPack;
import com.aviary.android.feather.library.utils.PackageManagerUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import photoedit.stubs.plugin.EffectsProvider;
import photoedit.stubs.plugin.StubPlugin;

@RunWith( RobolectricTestRunner.class )
public class PluginServiceTest {

	/** serves a pack zip that the test builds */
	public static class BuiltPackProvider extends EffectsProvider {

		/**
		 * Static so the provider instances Robolectric creates from the class can reach the bytes
		 * the test stored; entries stay for the life of the class.
		 */
		static final Map<String, byte[]> PACKS = new HashMap<String, byte[]>();

		@Override
		protected InputStream openPackage( String packageName ) throws IOException {
			// A package with no stored bytes passes null here, and the ByteArrayInputStream
			// constructor throws a NullPointerException on it.
			return new ByteArrayInputStream( PACKS.get( packageName ) );
		}
	}

	final HostContext host = new HostContext();
	final Context context = host.getBaseContext();
	final PluginService service = host.getService( PluginService.class );

	@After
	public void tearDown() throws Exception {
		host.closeDatabase();
	}

	static ApplicationType type( String name, int type ) {
		// Only the name and the plugin type vary; the two trailing values are always -1 here.
		return new ApplicationType( name, type, -1, -1 );
	}

	@Test
	public void installedPacksByTypeAndAvailableOnes() throws Exception {
		// After StubPlugin.install the stub package is found by fetchInstalledPlugins, and a
		// tools-only entry is added to the map by hand.
		StubPlugin.install( context );
		HashMap<String, ApplicationType> installed = PackageManagerUtils.fetchInstalledPlugins( context );
		installed.put( "tools.only", type( "tools.only", PluginType.TYPE_TOOL ) );
		service.update( installed, new Bundle() );

		FeatherInternalPack[] filters = host.background( () -> service.getInstalled( context, PluginType.TYPE_FILTER ) );
		// The stub package is reported both as a filter and as a sticker pack, while the tool
		// entry is not returned as installed.
		assertEquals( 1, filters.length );
		assertEquals( StubPlugin.PACKAGE, filters[0].getPackageName() );
		assertEquals( 1, host.background( () -> service.getInstalled( context, PluginType.TYPE_STICKER ) ).length );
		assertEquals( 0, host.background( () -> service.getInstalled( context, PluginType.TYPE_TOOL ) ).length );
		// getBorder answers on the main thread and reports the stub's sticker version, 2.
		assertEquals( 2, service.getBorder( StubPlugin.PACKAGE ).getStickerVersion() );
		try {
			service.getInstalled( context, PluginType.TYPE_FILTER );
			throw new AssertionError( "getInstalled on the main thread" );
		} catch ( IllegalThreadStateException expected ) {}

		// With nothing downloaded the free filters pack comes first for filters, borders list one
		// pack, and type 0 gives three.
		assertEquals( PluginService.FREE_FILTERS_PACKAGENAME, service.getAvailable( PluginType.TYPE_FILTER )[0].getPackageName() );
		assertEquals( 1, service.getAvailable( PluginType.TYPE_BORDER ).length );
		assertEquals( 3, service.getAvailable( 0 ).length );
		// Once the free borders package is in the installed map it leaves the available list, and
		// getInstalled for borders reports two.
		installed.put( PluginService.FREE_BORDERS_PACKAGENAME, type( PluginService.FREE_BORDERS_PACKAGENAME, PluginType.TYPE_BORDER ) );
		service.update( installed, new Bundle() );
		assertEquals( 0, service.getAvailable( PluginType.TYPE_BORDER ).length );
		assertEquals( 2, host.background( () -> service.getInstalled( context, PluginType.TYPE_BORDER ) ).length );
	}

	@Test
	public void externalPacksAreMergedByTheirRules() {
		final ArrayList<Bundle> updates = new ArrayList<Bundle>();
		// The listener records each bundle it receives; the first update notifies nobody, and the
		// later one passes on the very bundle given to update.
		service.registerOnUpdateListener( updates::add );
		HashMap<String, ApplicationType> installed = new HashMap<String, ApplicationType>();
		installed.put( "installed.pack", type( "installed.pack", PluginType.TYPE_FILTER ) );
		service.update( installed, new Bundle() );
		assertEquals( 0, updates.size() );

		long now = System.currentTimeMillis();
		ArrayList<ExternalType> list = new ArrayList<ExternalType>();
		list.add( new ExternalType( "ok.filters", "Ok", now - 1000, 1, true, 9, 9, -1, -1 ) );
		list.add( new ExternalType( "any.moa", "Any", 0, 1, false, -1, 12, -1, -1 ) );
		list.add( new ExternalType( "installed.pack", "Installed", 0, 1, false, -1, -1, -1, -1 ) );
		list.add( new ExternalType( "future", "Future", now + 3600000, 1, false, -1, -1, -1, -1 ) );
		list.add( new ExternalType( "sticker.v3", "Sticker", 0, 2, false, -1, -1, 3, -1 ) );
		list.add( new ExternalType( "moa.newer", "Moa", 0, 1, false, 10, 12, -1, -1 ) );
		Bundle bundle = new Bundle();
		bundle.putSerializable( "list", list );
		// The "update-time" value is what getLastUpdateTime reports afterwards.
		bundle.putLong( "update-time", 1234L );
		service.updateExternalPackages( bundle );
		assertEquals( 1234L, service.getLastUpdateTime() );

		FeatherExternalPack[] available = service.getAvailable( PluginType.TYPE_FILTER );
		// Of the six external entries only ok.filters and any.moa are offered as filters, in list
		// order; installed.pack, the entry built with now plus one hour and moa.newer are dropped,
		// and sticker.v3 yields no sticker pack.
		assertEquals( 2, available.length );
		assertEquals( "ok.filters", available[0].getPackageName() );
		assertEquals( "any.moa", available[1].getPackageName() );
		assertEquals( 0, service.getAvailable( PluginType.TYPE_STICKER ).length );

		Bundle delta = new Bundle();
		service.update( installed, delta );
		assertEquals( 1, updates.size() );
		assertSame( delta, updates.get( 0 ) );
	}

	@Test
	public void contentUrlFollowsTheEngineBuild() {
		// The expected suffix follows the CPU build the engine reports: x86, ARMv7, or plain arm
		// for anything else.
		String expected = Moa.getCpuBuild() == Moa.CPUArchAbi.CPU_TYPE_X86 ? ".x86.json"
				: Moa.getCpuBuild() == Moa.CPUArchAbi.CPU_TYPE_ARM7 ? ".arm7.json" : ".arm.json";
		assertEquals( PluginService.CONTENT_JSON_URL + expected, PluginService.getCDSContentUrl() );
	}

	@Test
	public void installFromThePluginProviderIntoThePackDatabase() throws Exception {
		StubPlugin.install( context );
		// install copies the stub's pack through its provider into the pack database; installed
		// and load then see it under the package, version 1 and the filter type.
		assertTrue( host.background( () -> service.install( context, StubPlugin.PACKAGE, 1, PluginType.TYPE_FILTER ) ) );
		assertTrue( host.background( () -> service.installed( StubPlugin.PACKAGE, 1, PluginType.TYPE_FILTER ) ) );
		CDSPackage pack = host.background( () -> service.load( StubPlugin.PACKAGE, 1, PluginType.TYPE_FILTER ) );
		assertEquals( "Sample filters", pack.getDisplayName() );
		assertEquals( 2, pack.size() );
		assertTrue( host.background( () -> service.uninstall( context, StubPlugin.PACKAGE ) ) );
		assertFalse( host.background( () -> service.installed( StubPlugin.PACKAGE, 1, PluginType.TYPE_FILTER ) ) );

		// only filter packs are downloaded
		assertTrue( host.background( () -> service.install( context, "no.provider", 1, PluginType.TYPE_STICKER ) ) );
	}

	@Test
	public void installErrors() throws Exception {
		// With no provider for the package the code is ERROR_DOWNLOAD.
		assertEquals( PluginService.ERROR_DOWNLOAD, installError( "no.provider" ) );
		BuiltPackProvider.PACKS.put( "border.pack", pack( "border.pack", "borders", "1.0.0" ) );
		BuiltPackProvider.PACKS.put( "newer.pack", pack( "newer.pack", "filters", "1.3.0" ) );
		BuiltPackProvider.PACKS.put( "corrupt.pack", pack( null, "filters", "1.0.0" ) );
		// Each built zip is served under its own authority, the package name plus
		// ".EffectsProvider".
		for ( String name : BuiltPackProvider.PACKS.keySet() ) {
			Robolectric.setupContentProvider( BuiltPackProvider.class, name + ".EffectsProvider" );
		}
		// Asked for a filter install, a borders pack gives ERROR_INVALID_TYPE, proclist 1.3.0
		// gives ERROR_PLUGIN_TOO_NEW, and a missing identifier gives ERROR_PLUGIN_CORRUPTED.
		assertEquals( PluginService.ERROR_INVALID_TYPE, installError( "border.pack" ) );
		assertEquals( PluginService.ERROR_PLUGIN_TOO_NEW, installError( "newer.pack" ) );
		assertEquals( PluginService.ERROR_PLUGIN_CORRUPTED, installError( "corrupt.pack" ) );
	}

	/**
	 * Runs the install on the worker thread and maps success to ERROR_NONE and a PluginException
	 * to its code; any other exception still propagates through background.
	 */
	int installError( String name ) throws Exception {
		return host.background( () -> {
			try {
				service.install( context, name, 1, PluginType.TYPE_FILTER );
				return PluginService.ERROR_NONE;
			} catch ( PluginService.PluginException e ) {
				return e.getErrorCode();
			}
		} );
	}

	/**
	 * Builds a zip holding index.json and one item, a.json, containing an empty JSON object; a
	 * null identifier leaves the key out entirely, unlike CDSServiceTest's index, which writes
	 * null.
	 */
	static byte[] pack( String identifier, String type, String proclist ) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try ( ZipOutputStream zip = new ZipOutputStream( bytes ) ) {
			zip.putNextEntry( new ZipEntry( "index.json" ) );
			String id = identifier == null ? "" : "\"identifier\":\"" + identifier + "\",";
			zip.write( ( "{" + id + "\"codename\":\"c\",\"displayName\":\"D\",\"packType\":\"" + type + "\",\"proclistVersion\":\"" + proclist
					+ "\",\"items\":[{\"ref\":\"a.json\",\"displayName\":\"A\"}]}" ).getBytes( "UTF-8" ) );
			zip.putNextEntry( new ZipEntry( "a.json" ) );
			zip.write( "{}".getBytes( "UTF-8" ) );
		}
		return bytes.toByteArray();
	}
}
