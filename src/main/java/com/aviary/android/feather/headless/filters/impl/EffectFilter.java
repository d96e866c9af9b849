/*
 * Native filter running the single engine action named effects.
 */
package com.aviary.android.feather.headless.filters.impl;

import com.aviary.android.feather.headless.filters.NativeFilter;

public class EffectFilter extends NativeFilter {

	public EffectFilter() {
		super( new String[] { "effects" } );
	}
}
