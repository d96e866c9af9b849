/*
 * Package-private native filter running one engine action named text.
 */
package com.aviary.android.feather.library.filters;

import com.aviary.android.feather.headless.filters.NativeFilter;

public class TextFilter extends NativeFilter {

	TextFilter() {
		super( new String[] { "text" } );
	}
}
