/*
 * Package-private native filter running one engine action named saturation.
 */
package com.aviary.android.feather.library.filters;

import com.aviary.android.feather.headless.filters.NativeFilter;

public class SaturationFilter extends NativeFilter {

	SaturationFilter() {
		super( new String[] { "saturation" } );
	}
}
