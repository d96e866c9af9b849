/*
 * Builds a native filter that runs one "imageborders" action, configured through typed setters
 * before the filter is executed.
 */
package com.aviary.android.feather.library.filters;

import com.aviary.android.feather.headless.filters.NativeFilter;

/**
 * Wraps a single "imageborders" action; every setter writes one parameter of that action.
 */
public class BorderFilter extends NativeFilter {

	/**
	 * Package-private, so instances come from FilterLoaderFactory.get for BORDERS.
	 */
	BorderFilter() {
		super(new String[] {"imageborders"});
	}

	public void setSourceApp( CharSequence sourceApp ) {
		mActions.get( 0 ).setValue( "source", sourceApp );
	}

	public void setBorderName( CharSequence borderName ) {
		mActions.get( 0 ).setValue( "bordername", borderName );
	}

	public void setHiRes( boolean hiRes ) {
		mActions.get( 0 ).setValue( "large", hiRes );
	}

	/**
	 * The size is passed through unscaled as "bordersize".
	 */
	public void setSize( double value ) {
		mActions.get( 0 ).setValue( "bordersize", value );
	}
}
