/*
 * Package-private native filter running one engine action named adjust.
 */
package com.aviary.android.feather.library.filters;

import com.aviary.android.feather.headless.filters.NativeFilter;

public class AdjustFilter extends NativeFilter {

	AdjustFilter() {
		super( new String[] { "adjust" } );
	}
}
