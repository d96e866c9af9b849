package com.aviary.android.feather.headless.moa;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * A typed action parameter that encodes itself as the JSON text the engine reads.
 */
public abstract class MoaParameter<T> implements Serializable, Cloneable {

	private static final long serialVersionUID = 1L;

	protected T value;
	protected String type;

	/** @return the JSON text of the value */
	public abstract Object encode();

	abstract T parseValue( JSONObject json, String name );

	@Override
	public abstract Object clone();
}
