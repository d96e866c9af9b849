/*
 * Tests FilterLoaderFactory and the filters it builds. Each filter's state is read back by
 * encoding its actions to JSON with JSONWriter and the action metadata. Covered are the mapping
 * from constants to filters, setters reflected in action params, SpotBrushFilter's radius, points
 * and path, and runs through prepare, execute and executeInPlace.
 */
package com.aviary.android.feather.library.filters;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.RectF;

import com.aviary.android.feather.headless.filters.IFilter;
import com.aviary.android.feather.headless.filters.NativeFilter;
import com.aviary.android.feather.headless.moa.JSONWriter;
import com.aviary.android.feather.headless.moa.MoaActionFactory;
import com.aviary.android.feather.headless.moa.MoaResult;
import com.aviary.android.feather.library.filters.FilterLoaderFactory.Filters;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith( RobolectricTestRunner.class )
public class FiltersTest {

	/** the params of the filter's first action, as the engine reads them */
	static JSONObject params( NativeFilter filter ) throws Exception {
		// Only the first action is read; the filters tested here carry their settings there.
		JSONObject json = new JSONObject( JSONWriter.encode( filter.getActions(), MoaActionFactory.metadata() ) );
		return json.getJSONArray( "actions" ).getJSONObject( 0 ).getJSONObject( "params" );
	}

	static String actionName( IFilter filter ) throws Exception {
		// Casts to NativeFilter, so it works only for filters of that class.
		JSONObject json = new JSONObject( JSONWriter.encode( ( (NativeFilter) filter ).getActions(), MoaActionFactory.metadata() ) );
		return json.getJSONArray( "actions" ).getJSONObject( 0 ).getString( "name" );
	}

	@Test
	public void factoryGivesAFilterForEachConstant() throws Exception {
		for ( Filters f : Filters.values() ) {
			IFilter filter = FilterLoaderFactory.get( f );
			// DRAWING and STICKERS map to no filter; every other constant gives one.
			if ( f == Filters.DRAWING || f == Filters.STICKERS ) {
				assertNull( filter );
			} else {
				assertNotNull( f.name(), filter );
			}
		}
		assertEquals( "redeye2", actionName( FilterLoaderFactory.get( Filters.RED_EYE ) ) );
		assertEquals( "selectiveblur", actionName( FilterLoaderFactory.get( Filters.BLEMISH ) ) );
		assertEquals( "colortemp", actionName( FilterLoaderFactory.get( Filters.COLORTEMP ) ) );
		assertTrue( FilterLoaderFactory.get( Filters.MEME ) instanceof MemeFilter );
		// A name that is not a Filters constant still yields a filter whose action carries that
		// name.
		assertEquals( "custom", actionName( FilterLoaderFactory.get( "custom" ) ) );

		String[] all = FilterLoaderFactory.getAllFilters();
		assertEquals( Filters.values().length, all.length );
		// MEME comes last in getAllFilters, and the default list is the same array without it.
		assertEquals( "MEME", all[all.length - 1] );
		assertArrayEquals( Arrays.copyOf( all, all.length - 1 ), FilterLoaderFactory.getDefaultFilters() );
	}

	@Test
	public void settersShowInTheEncodedActions() throws Exception {
		BorderFilter border = (BorderFilter) FilterLoaderFactory.get( Filters.BORDERS );
		border.setBorderName( "frame1" );
		border.setHiRes( true );
		border.setSize( 0.5 );
		// The setters land under the engine's keys bordername, large and bordersize.
		JSONObject p = params( border );
		assertEquals( "frame1", p.getString( "bordername" ) );
		assertTrue( p.getBoolean( "large" ) );
		assertEquals( 0.5, p.getDouble( "bordersize" ), 0 );

		MemeFilter meme = (MemeFilter) FilterLoaderFactory.get( Filters.MEME );
		meme.setTopText( "top", 12 );
		meme.setBottomText( "bottom", 14 );
		meme.setBottomOffset( 1, 2 );
		p = params( meme );
		assertEquals( "top", p.getString( "toptext" ) );
		assertEquals( "bottom", p.getString( "bottomtext" ) );
		// The size comes from the second argument of setBottomText, and setBottomOffset(1, 2)
		// gives bottomyoff 2.
		assertEquals( 14, p.getDouble( "bottomsize" ), 0 );
		assertEquals( 2, p.getDouble( "bottomyoff" ), 0 );

		EnhanceFilter enhance = (EnhanceFilter) FilterLoaderFactory.get( Filters.ENHANCE );
		// EnhanceFilter starts as autoenhance, and setType replaces the name param with the
		// lowercase type name.
		assertEquals( "autoenhance", params( enhance ).getString( "name" ) );
		enhance.setType( EnhanceFilter.Types.Backlightenhance );
		assertEquals( "backlightenhance", params( enhance ).getString( "name" ) );
	}

	@Test
	public void spotBrushKeepsRadiusTypeAndSharedPoints() throws Exception {
		SpotBrushFilter brush = (SpotBrushFilter) FilterLoaderFactory.get( Filters.WHITEN );
		assertEquals( 0f, brush.getRadius(), 0 );
		// setRadius(20, 400) stores 20 / 400 = 0.05 as the relative radius and keeps 20 as the
		// real radius.
		brush.setRadius( 20, 400 );
		assertEquals( 0.05f, brush.getRadius(), 1e-6 );
		assertEquals( 20f, brush.getRealRadius(), 0 );

		brush.addPoint( 1, 2 );
		brush.addPoint( 3, 4 );
		Bitmap bitmap = Bitmap.createBitmap( 400, 300, Bitmap.Config.ARGB_8888 );
		// draw(10, 20, bitmap) sets center to (10, 20); the points added before appear in
		// pointlist in order, the second as (3, 4).
		brush.draw( 10, 20, bitmap );
		JSONObject p = params( brush );
		assertEquals( 0.05, p.getDouble( "radius" ), 1e-6 );
		assertEquals( 20, p.getJSONArray( "center" ).getDouble( 1 ), 0 );
		JSONArray points = p.getJSONArray( "pointlist" );
		assertEquals( 2, points.length() );
		assertEquals( 3, points.getJSONArray( 1 ).getDouble( 0 ), 0 );
		// clearPoints empties the same list that the action encodes.
		brush.clearPoints();
		assertEquals( 0, params( brush ).getJSONArray( "pointlist" ).length() );

		brush.moveTo( new float[] { 0, 0 } );
		brush.lineTo( new float[] { 10, 4 } );
		// quadTo from (10, 4) toward (30, 40) ends at the midpoint (20, 22), which is why the
		// flattened bounds stop at 20 and 22.
		brush.quadTo( new float[] { 30, 40 } );
		assertFalse( brush.getFlattenPath().isEmpty() );
		RectF bounds = new RectF();
		brush.getFlattenPath().computeBounds( bounds, false );
		assertEquals( 20, bounds.right, 0 );
		assertEquals( 22, bounds.bottom, 0 );
	}

	@Test
	public void filtersRunThroughTheEngine() throws Exception {
		Bitmap bitmap = Bitmap.createBitmap( 8, 8, Bitmap.Config.ARGB_8888 );
		NativeFilter border = (NativeFilter) FilterLoaderFactory.get( Filters.BORDERS );
		// prepare builds the engine input JSON with the imageborders action, and execute fills
		// outputString, here "1".
		MoaResult result = border.prepare( bitmap, null, 8, 8 );
		assertEquals( "imageborders", new JSONObject( result.inputString ).getJSONArray( "actions" ).getJSONObject( 0 ).getString( "name" ) );
		result.execute();
		assertEquals( "1", result.outputString );
		// execute returns the same bitmap instance it was given.
		assertSame( bitmap, border.execute( bitmap, null, 8, 8 ) );
		border.executeInPlace( bitmap );

		try {
			( (EnhanceFilter) FilterLoaderFactory.get( Filters.ENHANCE ) ).executeInPlace( bitmap );
			// Reached only if EnhanceFilter's executeInPlace did not throw IllegalStateException.
			throw new AssertionError( "expected IllegalStateException" );
		} catch ( IllegalStateException expected ) {}

		// a width of 0 makes the radius infinite, which JSON cannot hold: draw swallows it
		SpotBrushFilter brush = (SpotBrushFilter) FilterLoaderFactory.get( Filters.RED_EYE );
		brush.setRadius( 5, 0 );
		brush.draw( bitmap );
	}
}
