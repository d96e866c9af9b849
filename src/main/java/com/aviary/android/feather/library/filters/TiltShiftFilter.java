/*
 * Package-private native filter running one engine action named tiltshift.
 */
package com.aviary.android.feather.library.filters;

import com.aviary.android.feather.headless.filters.NativeFilter;

public class TiltShiftFilter extends NativeFilter {

	TiltShiftFilter() {
		super( new String[] { "tiltshift" } );
	}
}
