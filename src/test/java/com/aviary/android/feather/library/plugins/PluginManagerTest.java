/*
 * Tests plugin access over the StubPlugin package, installed before each test. InternalPlugin
 * reads its lists, labels, icons and streams from that package's resources, and throws IOException
 * for a pack that is not installed. ExternalPlugin is built from an ExternalType and fetches its
 * icon from a LocalHttpServer. ResourceManager is queried directly, both on the plugin and on the
 * host package.
 */
package com.aviary.android.feather.library.plugins;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import com.aviary.android.feather.library.content.FeatherIntent.PluginType;
import com.aviary.android.feather.library.services.PluginService;
import com.aviary.android.feather.library.utils.PackageManagerUtils;
import com.aviary.android.feather.library.utils.ResourceManager;

import java.io.IOException;
import java.io.InputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import photoedit.stubs.plugin.StubPlugin;
import photoedit.testing.LocalHttpServer;
import photoedit.testing.TestImages;

@RunWith( RobolectricTestRunner.class )
public class PluginManagerTest {

	final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void installPlugin() {
		// Installs the package so that package discovery and resource lookups find it.
		StubPlugin.install( context );
	}

	@Test
	public void internalPluginReadsThePluginResources() throws Exception {
		// The type comes through fetchInstalledPlugins, so it carries the package's real flags and
		// versions.
		ApplicationType type = PackageManagerUtils.fetchInstalledPlugins( context ).get( StubPlugin.PACKAGE );
		PluginManager.InternalPlugin plugin = (PluginManager.InternalPlugin) PluginManager.create( context, new FeatherInternalPack( type ) );

		assertTrue( plugin.isExternal() );
		assertArrayEquals( new String[] { "sepia", "mono", "vivid" }, plugin.listFilters() );
		assertEquals( 3, plugin.getNumFilters() );
		assertArrayEquals( new String[] { "border1", "border2" }, plugin.listPackItems( PluginType.TYPE_BORDER ) );
		assertArrayEquals( new int[] { 10, 20 }, plugin.listBordersWidths() );
		assertArrayEquals( new String[] { "star" }, plugin.listStickers() );

		// A filter-and-sticker mask yields the filter label, the sticker mask yields "Sample
		// plugin", and the tool mask, not set on this package, yields null.
		assertEquals( "Sample filters", plugin.getLabel( PluginType.TYPE_FILTER | PluginType.TYPE_STICKER ).toString() );
		assertEquals( "Sample plugin", plugin.getLabel( PluginType.TYPE_STICKER ).toString() );
		assertNull( plugin.getLabel( PluginType.TYPE_TOOL ) );
		assertEquals( "Sepia tone", plugin.getFilterLabel( "sepia" ).toString() );
		// Items without a label resource, such as mono and border2, fall back to their own names.
		assertEquals( "mono", plugin.getResourceLabel( PluginType.TYPE_FILTER, "mono" ).toString() );
		assertEquals( "border2", plugin.getBorderLabel( "border2" ).toString() );

		assertNotNull( plugin.getIcon( PluginType.TYPE_FILTER ) );
		// The package has a filter icon but no sticker icon.
		assertNull( plugin.getIcon( PluginType.TYPE_STICKER ) );
		// Small and large sticker streams decode at 8 and 16 pixels wide, so the sticker type
		// selects a different image.
		assertEquals( 8, decodeWidth( plugin.getStickerStream( "star", PluginService.StickerType.Small ) ) );
		assertEquals( 16, decodeWidth( plugin.getStickerStream( "star", PluginService.StickerType.Large ) ) );
		assertEquals( 8, decodeWidth( plugin.openBorderThumbnailStream( "border1" ) ) );
		// getSourceDir ends with the APK path of the installed package.
		assertEquals( StubPlugin.APK, plugin.getSourceDir( PluginType.TYPE_FILTER ).substring( plugin.getSourceDir( PluginType.TYPE_FILTER ).length() - StubPlugin.APK.length() ) );
	}

	@Test
	public void stickerOfAnUninstalledPackIsAnIOError() throws Exception {
		// A package unknown to the package manager: create still succeeds, and only opening a
		// sticker fails.
		ApplicationType type = new ApplicationType( "pack.not.installed", PluginType.TYPE_STICKER, 1, -1 );
		PluginManager.InternalPlugin plugin = (PluginManager.InternalPlugin) PluginManager.create( context, new FeatherInternalPack( type ) );
		try {
			plugin.getStickerStream( "star", PluginService.StickerType.Small );
			fail();
		} catch ( IOException expected ) {}
	}

	/**
	 * Decodes the stream to read its width and closes the stream even when decoding throws.
	 */
	static int decodeWidth( InputStream stream ) throws Exception {
		try {
			return BitmapFactory.decodeStream( stream ).getWidth();
		} finally {
			stream.close();
		}
	}

	@Test
	public void externalPluginCopiesItsTypeAndDownloadsItsIcon() throws Exception {
		LocalHttpServer server = new LocalHttpServer( TestImages.png( 7, 7 ) );
		ExternalType type = new ExternalType( "pack.borders", "Borders", 0, PluginType.TYPE_BORDER, true, -1, -1, -1, 1 );
		// Values set on the type before create show up in the plugin.
		type.setNumBorders( 12 );
		type.setIconUrl( server.url( "/icon.png" ) );
		type.setItems( new String[] { "b1" } );
		PluginManager.ExternalPlugin plugin = (PluginManager.ExternalPlugin) PluginManager.create( context, new FeatherExternalPack( type ) );
		assertEquals( 12, plugin.getNumItems( PluginType.TYPE_BORDER ) );
		// A mask other than exactly TYPE_BORDER counts 0 items, even one that includes the border
		// bit.
		assertEquals( 0, plugin.getNumItems( PluginType.TYPE_BORDER | PluginType.TYPE_FILTER ) );
		// getLabel returns the type's label for any mask, here TYPE_FILTER on a border pack.
		assertEquals( "Borders", plugin.getLabel( PluginType.TYPE_FILTER ) );
		assertFalse( plugin.isFree() );
		assertTrue( plugin.isBorder() && !plugin.isLocal() );
		// The icon is downloaded from the server URL and decodes at 7 pixels wide.
		assertEquals( 7, ( (BitmapDrawable) plugin.getIcon( PluginType.TYPE_BORDER ) ).getBitmap().getWidth() );
		server.stop();
		// After the server stops, getIcon returns null, so the icon fetched earlier is not reused.
		assertNull( plugin.getIcon( PluginType.TYPE_BORDER ) );
	}

	@Test
	public void resourceManagerOverThePlugin() throws Exception {
		ResourceManager manager = new ResourceManager( context, StubPlugin.PACKAGE );
		// isExternal is true for another package and false for the host's own package.
		assertTrue( manager.isExternal() );
		assertEquals( 3, manager.listFilters().length );
		// The count is not the list length: three filter names are listed, but the count is 2.
		assertEquals( 2, manager.getNumFilters() );
		assertEquals( 1, manager.getNumStickers() );
		assertEquals( "Sepia tone", manager.getFilterLabel( "sepia" ) );
		// vivid has no label resource and falls back to its name.
		assertEquals( "vivid", manager.getFilterLabel( "vivid" ) );
		assertEquals( "Sample borders", manager.getString( "border_name", "none" ) );
		// A missing string resource returns the default passed in.
		assertEquals( "none", manager.getString( "sticker_name", "none" ) );
		assertEquals( 2, manager.getInteger( PluginService.STICKER_VERSION, -1 ) );
		assertEquals( -1, manager.getInteger( "is_tool", -1 ) );
		// The padding for frame comes back as four ints, here 4, 2, 0, 0.
		assertArrayEquals( new int[] { 4, 2, 0, 0 }, manager.getPadding( "frame" ) );
		assertNotNull( manager.getDrawable( "ic_filters" ) );
		assertNull( manager.getDrawable( "ic_borders" ) );
		// A missing dimension reads as 0.
		assertEquals( 0f, manager.getDimension( "frame_width" ), 0f );

		ResourceManager own = new ResourceManager( context, context.getPackageName() );
		assertFalse( own.isExternal() );
		assertNull( own.listFilters() );
		// The host package has no filter list: the list is null and the count is -1.
		assertEquals( -1, own.getNumFilters() );
	}
}
