/*
 * Tests the PluginType bit flags: the single-type checks, isTypeOf on combined masks, and how
 * getName picks one name for a mask with several bits.
 */
package com.aviary.android.feather.library.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.aviary.android.feather.library.content.FeatherIntent.PluginType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith( RobolectricTestRunner.class )
public class FeatherIntentTest {

	@Test
	public void pluginTypeBits() {
		assertTrue( PluginType.isFilter( PluginType.TYPE_FILTER ) );
		assertFalse( PluginType.isSticker( PluginType.TYPE_FILTER ) );
		int stickerAndBorder = PluginType.TYPE_STICKER | PluginType.TYPE_BORDER;
		assertEquals( 6, stickerAndBorder );
		assertTrue( PluginType.isSticker( stickerAndBorder ) && PluginType.isBorder( stickerAndBorder ) );
		assertFalse( PluginType.isTool( stickerAndBorder ) );
		// An empty second mask matches, while a single sticker bit does not match the wider
		// sticker-and-border mask.
		assertTrue( PluginType.isTypeOf( stickerAndBorder, 0 ) );
		assertFalse( PluginType.isTypeOf( PluginType.TYPE_STICKER, stickerAndBorder ) );
	}

	@Test
	public void pluginTypeNameFollowsCheckOrder() {
		// getName checks filter, sticker, border, then tool, and returns the first that is set, so
		// a mixed mask takes the earliest name; 0 and the unused bit 16 give null.
		assertEquals( "filters", PluginType.getName( PluginType.TYPE_FILTER | PluginType.TYPE_STICKER ) );
		assertEquals( "stickers", PluginType.getName( 6 ) );
		assertEquals( "borders", PluginType.getName( PluginType.TYPE_BORDER | PluginType.TYPE_TOOL ) );
		assertEquals( "tools", PluginType.getName( PluginType.TYPE_TOOL ) );
		assertNull( PluginType.getName( 0 ) );
		assertNull( PluginType.getName( 16 ) );
	}
}
