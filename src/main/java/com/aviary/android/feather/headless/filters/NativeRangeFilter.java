package com.aviary.android.feather.headless.filters;

/**
 * A single action driven by one numeric parameter
 */
public class NativeRangeFilter extends NativeFilter {

	private final String mParameter;

	public NativeRangeFilter( String action, String parameter ) {
		super( new String[] { action } );
		mParameter = parameter;
	}

	public void setValue( double value ) {
		mActions.get( 0 ).setValue( mParameter, value );
	}
}
