package com.aviary.android.feather.headless.moa;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * MoaPointParameter.
 */
public class MoaPointParameter extends MoaParameter<double[]> {

	/** The Constant serialVersionUID. */
	private static final long serialVersionUID = 7278240276951854968L;

	/** Instantiates a new moa point parameter. */
	public MoaPointParameter() {
		init();
		setValue( 0, 0 );
	}
	
	/** Initializes the value array and the parameter type. */
	private void init() {
		value = new double[2];
		type = "point";
	}
	
	/**
	 * Instantiates a new moa point parameter.
	 *
	 * @param x the x
	 * @param y the y
	 */
	public MoaPointParameter( double x, double y ) {
		init();
		setValue( x, y);
	}
	
	/**
	 * Instantiates a new moa point parameter.
	 *
	 * @param x the x
	 * @param y the y
	 */
	public MoaPointParameter( float x, float y ) {
		init();
		setValue( x, y );
	}
	
	/**
	 * Sets the value.
	 *
	 * @param x the x
	 * @param y the y
	 */
	public void setValue( float x, float y ) {
		value[0] = x;
		value[1] = y;
		
	}
	
	/**
	 * Sets the value.
	 *
	 * @param x the x
	 * @param y the y
	 */
	public void setValue( double x, double y ) {
		value[0] = x;
		value[1] = y;
		
	}
	
	@Override
	public Object encode() {
		return "[" + value[0] + "," + value[1] + "]";
	}

	@Override
	double[] parseValue(JSONObject json, String name) {
		JSONArray array = json.optJSONArray(name);
		if ( array == null ) return new double[] { 0, 0 };
		try {
			return new double[] { array.getDouble( 0 ), array.getDouble( 1 ) };
		} catch (JSONException e) {
			return new double[] { 0, 0 };
		}
	}


	/**
	 * Clone.
	 *
	 * @return the object
	 */
	@Override
	public Object clone () {
		return new MoaPointParameter( value[0], value[1] );
	}
}
