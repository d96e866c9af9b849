/*
 * Runs a native spot-brush filter in place on a bitmap, using a brush center, a point list and a
 * radius stored as values of the filter's first action. The moveTo, lineTo and quadTo methods also
 * build a flattened stroke path and track the last point so curves can be smoothed.
 */
package com.aviary.android.feather.library.filters;

import android.graphics.Bitmap;

import com.aviary.android.feather.library.graphics.FlattenPath;
import com.aviary.android.feather.library.moa.MoaPointParameter;

import java.util.ArrayList;

import org.json.JSONException;

public class SpotBrushFilter extends NativeFilter {
	
	/** DYNAMIC PARAMETERS */
	private MoaPointParameter center;
	private ArrayList<MoaPointParameter> pointlist = new ArrayList<MoaPointParameter>();
	
	/** FLATTEN PATH */
	private FlattenPath mFlattenPath;
	private float mX = 0, mY = 0;
	private float mRadius;
	
	private final String OPTION_CENTER = "center";
	private final String OPTION_RADIUS = "radius";
	private final String OPTION_POINTS = "pointlist";

	SpotBrushFilter(String type) {
		super( type );
		mFlattenPath = new FlattenPath( 0.1 );
		
		center    = new MoaPointParameter( 0, 0 );
		
		// add the brush parameters to the first action
		mActions.get( 0 ).setValue( OPTION_CENTER, center );
		mActions.get( 0 ).setValue( OPTION_POINTS, pointlist );
	}
	
	public FlattenPath getFlattenPath () {
		return mFlattenPath;
	}
	
	public void moveTo ( float[] value ) {
		mFlattenPath.moveTo( value[0], value[1] );
		mX = value[0];
		mY = value[1];
	}
	
	public void lineTo ( float[] value ) {
		mFlattenPath.lineTo( value[0], value[1] );
		mX = value[0];
		mY = value[1];
	}
	
	public void quadTo ( float[] value ) {
		// Uses the previous point as the control point and ends at the midpoint toward the new
		// point, e.g. last (0,0) and value (10,4) give an end of (5,2). Value needs at least two
		// elements.
		mFlattenPath.quadTo( mX, mY, ( value[0] + mX ) / 2, ( value[1] + mY ) / 2 );
		mX = value[0];
		mY = value[1];
	}
	
	public void setRadius( float radius, int width ) {
		// Stores the radius as a fraction of the width, e.g. 20 on width 400 gives 0.05, while
		// mRadius keeps the raw value.
		mActions.get( 0 ).setValue( OPTION_RADIUS, radius / width );
		mRadius = radius;
	}
	
	public float getRadius() {
		// Returns the normalized value, or 0 if setRadius was never called.
		return (Float)mActions.get( 0 ).getValue( OPTION_RADIUS, 0F );
	}
	
	public float getRealRadius () {
		return mRadius;
	}
	
	public MoaPointParameter getCenter(){
		return center;
	}
	
	public void addPoint( float x, float y ) {
		pointlist.add( new MoaPointParameter( x, y ));
	}
	
	public void clearPoints() {
		pointlist.clear();
	}
	
	public void draw( android.graphics.Bitmap bitmap ) {
		try {
			// JSON errors are dropped silently and other errors are only printed, so a failed draw
			// leaves the bitmap unchanged without notifying the caller.
			this.executeInPlace( bitmap );
		} catch (JSONException e1) {
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void draw( float x, float y, android.graphics.Bitmap bitmap ){
		// Sets the center before running so the action reads the new point.
		center.setValue( x, y );
		
		try {
			this.executeInPlace( bitmap );
		} catch (JSONException e1) {
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
