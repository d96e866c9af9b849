/*
 * Maps editor tool identifiers to filter objects. It also supplies two ordered tool-name lists,
 * one default and one complete. Tool names are enum constant names, so a string from either list
 * can be turned back with Filters.valueOf and passed to get.
 */
package com.aviary.android.feather.library.filters;

import com.aviary.android.feather.headless.filters.IFilter;
import com.aviary.android.feather.headless.filters.NativeFilter;
import com.aviary.android.feather.headless.filters.NativeRangeFilter;
import com.aviary.android.feather.headless.filters.impl.CropFilter;
import com.aviary.android.feather.headless.filters.impl.EffectFilter;

public class FilterLoaderFactory {
	
	
	/**
	 * Constant names double as the string identifiers returned by the list methods below.
	 */
	public static enum Filters {
		SHARPNESS,
		BRIGHTNESS,
		CONTRAST,
		SATURATION,
		EFFECTS,
		RED_EYE,
		CROP,
		WHITEN,
		DRAWING,
		STICKERS,
		TEXT,
		BLEMISH,
		MEME,
		ADJUST,
		ENHANCE,
		COLORTEMP,
		BORDERS,
		COLOR_SPLASH,
		TILT_SHIFT
	};

	/**
	 * Returns a new array on each call in display order. It holds 18 names and leaves out MEME.
	 */
	public static String[] getDefaultFilters() {

		return new String[] {
				Filters.ENHANCE.name(), // enhance
				Filters.EFFECTS.name(), // effects
				Filters.BORDERS.name(), // borders
				Filters.STICKERS.name(), // stickers
				Filters.CROP.name(), // crop
				Filters.TILT_SHIFT.name(), // tilt shift
				Filters.ADJUST.name(), // adjust
				Filters.BRIGHTNESS.name(), // brightness
				Filters.CONTRAST.name(), // contrast
				Filters.SATURATION.name(), // saturation
				Filters.COLORTEMP.name(), // temperature
				Filters.SHARPNESS.name(), // sharpness
				Filters.COLOR_SPLASH.name(), // color splash
				Filters.DRAWING.name(), // draw
				Filters.TEXT.name(), // text
				Filters.RED_EYE.name(), // red eye
				Filters.WHITEN.name(), // whiten
				Filters.BLEMISH.name(), // blemish
		};
	}
	
	/**
	 * The same 18 names in the same order as the default list, with MEME appended as the 19th.
	 */
	public static String[] getAllFilters() {
		return new String[] {
				Filters.ENHANCE.name(), // enhance
				Filters.EFFECTS.name(), // effects
				Filters.BORDERS.name(), // borders
				Filters.STICKERS.name(), // stickers
				Filters.CROP.name(), // crop
				Filters.TILT_SHIFT.name(), // tilt shift
				Filters.ADJUST.name(), // adjust
				Filters.BRIGHTNESS.name(), // brightness
				Filters.CONTRAST.name(), // contrast
				Filters.SATURATION.name(), // saturation
				Filters.COLORTEMP.name(), // temperature
				Filters.SHARPNESS.name(), // sharpness
				Filters.COLOR_SPLASH.name(), // color splash
				Filters.DRAWING.name(), // draw
				Filters.TEXT.name(), // text
				Filters.RED_EYE.name(), // red eye
				Filters.WHITEN.name(), // whiten
				Filters.BLEMISH.name(), // blemish
				Filters.MEME.name(), // meme
		};
	}
	
	/**
	 * Builds a plain single-action native filter for any action string, with no preset parameters.
	 */
	public static NativeFilter get( String action ) {
		return new NativeFilter( new String[]{ action } );
	}
	
	/**
	 * Range adjustments share NativeRangeFilter with a "value" parameter. Red eye, whiten and
	 * blemish all use SpotBrushFilter and differ only in the native action name.
	 */
	public static IFilter get( Filters action ) {
		switch ( action ) {
		
			case SHARPNESS: return new NativeRangeFilter( "sharpness", "value" );
			case BRIGHTNESS: return new NativeRangeFilter( "brightness", "value" );
			case CONTRAST: return new NativeRangeFilter( "contrast", "value" );
			case SATURATION: return new SaturationFilter();
			case EFFECTS: return new EffectFilter();
			case RED_EYE: return new SpotBrushFilter( "redeye2" );
			case CROP: return new CropFilter();
			case WHITEN: return new SpotBrushFilter( "whiten2" );
			case TEXT: return new TextFilter();  
			case BLEMISH: return new SpotBrushFilter( "selectiveblur" );	
			case MEME: return new MemeFilter();	
			case ADJUST: return new AdjustFilter();	
			case ENHANCE: return new EnhanceFilter();	
			case COLORTEMP: return new NativeRangeFilter( "colortemp", "value" );
			case BORDERS: return new BorderFilter();
			case COLOR_SPLASH: return new ColorSplashFilter();
			case TILT_SHIFT: return new TiltShiftFilter();
			// DRAWING and STICKERS have no case and land here, so callers get null for them.
			default:
				return null;
		}
	}
}
