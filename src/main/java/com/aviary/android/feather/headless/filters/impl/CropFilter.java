/*
 * Native filter running the single engine action named crop.
 */
package com.aviary.android.feather.headless.filters.impl;

import com.aviary.android.feather.headless.filters.NativeFilter;

public class CropFilter extends NativeFilter {

	public CropFilter() {
		super( new String[] { "crop" } );
	}
}
