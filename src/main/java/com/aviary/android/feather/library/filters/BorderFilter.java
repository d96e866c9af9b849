package com.aviary.android.feather.library.filters;

import com.aviary.android.feather.headless.filters.NativeFilter;

/**
 * Wraps a single "imageborders" action; every setter writes one parameter of that action.
 */
public class BorderFilter extends NativeFilter {

	BorderFilter() {
		super(new String[] {"imageborders"});
	}

	public void setSourceApp( CharSequence moaName ) {
		mActions.get( 0 ).setValue( "source", moaName );
	}

	public void setBorderName( CharSequence moaName ) {
		mActions.get( 0 ).setValue( "bordername", moaName );
	}

	public void setHiRes( boolean moaName ) {
		mActions.get( 0 ).setValue( "large", moaName );
	}

	public void setSize( double value ) {
		mActions.get( 0 ).setValue( "bordersize", value );
	}
}
