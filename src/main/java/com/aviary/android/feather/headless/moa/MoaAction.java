package com.aviary.android.feather.headless.moa;

import java.util.LinkedHashMap;
import java.util.List;

/**
 * A named engine action with its parameters, in the order they were first set. Values keep their
 * Java type: a float comes back from getValue as a Float.
 */
public class MoaAction {

	private final String mName;
	final LinkedHashMap<String, Object> mValues = new LinkedHashMap<String, Object>();

	MoaAction( String name ) {
		mName = name;
	}

	public String getName() {
		return mName;
	}

	public void setValue( String name, CharSequence value ) {
		mValues.put( name, value );
	}

	public void setValue( String name, boolean value ) {
		mValues.put( name, value );
	}

	public void setValue( String name, int value ) {
		mValues.put( name, value );
	}

	public void setValue( String name, float value ) {
		mValues.put( name, value );
	}

	public void setValue( String name, double value ) {
		mValues.put( name, value );
	}

	public void setValue( String name, MoaParameter<?> value ) {
		mValues.put( name, value );
	}

	public void setValue( String name, List<? extends MoaParameter<?>> value ) {
		mValues.put( name, value );
	}

	public Object getValue( String name, Object defaultValue ) {
		return mValues.containsKey( name ) ? mValues.get( name ) : defaultValue;
	}
}
