/*
 * Package-private native filter running one engine action named colorsplash.
 */
package com.aviary.android.feather.library.filters;

import com.aviary.android.feather.headless.filters.NativeFilter;

public class ColorSplashFilter extends NativeFilter {

	ColorSplashFilter() {
		super( new String[] { "colorsplash" } );
	}
}
