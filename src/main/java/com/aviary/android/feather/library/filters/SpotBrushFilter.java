/*
 * Runs a native brush action at spots or along strokes. It keeps a center point, a point list and
 * a radius in its single action's parameters. Stroke calls (moveTo, lineTo, quadTo) feed a
 * FlattenPath and remember the last raw point so that quadTo can smooth between touches. draw
 * calls run the action on a bitmap in place and swallow every exception.
 */
package com.aviary.android.feather.library.filters;

import android.graphics.Bitmap;

import com.aviary.android.feather.headless.filters.NativeFilter;
import com.aviary.android.feather.headless.moa.MoaPointParameter;
import com.aviary.android.feather.library.graphics.FlattenPath;

import java.util.ArrayList;

import org.json.JSONException;

public class SpotBrushFilter extends NativeFilter {

    private FlattenPath mFlattenPath;
    /**
     * Last raw point passed to a stroke call; quadTo uses it as the control point.
     */
    private float mX = 0, mY = 0;
    private float mRadius;
    private MoaPointParameter center;
    private ArrayList<MoaPointParameter> pointlist = new ArrayList<MoaPointParameter>();

    private final String OPTION_CENTER = "center";
    private final String OPTION_RADIUS = "radius";
    private final String OPTION_POINTS = "pointlist";

    /**
     * The center and the point list are registered under the action's parameters once, here. Later
     * changes go through setValue on center and through addPoint or clearPoints.
     */
    SpotBrushFilter( String action ) {
        super( new String[]{action} );
        mFlattenPath = new FlattenPath( 0.1 );
        center = new MoaPointParameter( 0, 0 );
        mActions.get( 0 ).setValue( OPTION_CENTER, center );
        mActions.get( 0 ).setValue( OPTION_POINTS, pointlist );
    }

    public FlattenPath getFlattenPath() {
        return mFlattenPath;
    }

    public void moveTo( float[] points ) {
        mFlattenPath.moveTo( points[0], points[1] );
        mX = points[0];
        mY = points[1];
    }

    public void lineTo( float[] points ) {
        mFlattenPath.lineTo( points[0], points[1] );
        mX = points[0];
        mY = points[1];
    }

    /**
     * The previous raw point is the control point and the midpoint is the end point. For example,
     * last (10,10) and new (20,30) give control (10,10) and end (15,20), then (20,30) becomes the
     * next control point.
     */
    public void quadTo( float[] points ) {
        mFlattenPath.quadTo( mX, mY, ( points[0] + mX ) / 2, ( points[1] + mY ) / 2 );
        mX = points[0];
        mY = points[1];
    }

    /**
     * Stores the radius as a fraction of bitmap width, e.g. 30 px on a 600 px width gives 0.05,
     * and keeps the pixel value for getRealRadius. The division is in float, so a width of 0 gives
     * Infinity instead of throwing.
     */
    public void setRadius( float radius, int bitmapWidth ) {
        mActions.get( 0 ).setValue( OPTION_RADIUS, radius / bitmapWidth );
        mRadius = radius;
    }

    /**
     * Returns the width-normalized radius, or 0 before any setRadius call.
     */
    public float getRadius() {
        return (Float) mActions.get( 0 ).getValue( OPTION_RADIUS, 0.0f );
    }

    public float getRealRadius() {
        return mRadius;
    }

    public MoaPointParameter getCenter() {
        return center;
    }

    public void addPoint( float x, float y ) {
        pointlist.add( new MoaPointParameter( x, y ) );
    }

    public void clearPoints() {
        pointlist.clear();
    }

    /**
     * JSONException is ignored silently and other exceptions are only printed, so failures never
     * reach the caller.
     */
    public void draw( Bitmap bitmap ) {
        try {
            executeInPlace( bitmap );
        } catch ( JSONException e ) {} catch ( Exception e ) {
            e.printStackTrace();
        }
    }

    /**
     * Moves the center to (x, y) before running, so each call paints one spot at that position.
     */
    public void draw( float x, float y, Bitmap bitmap ) {
        center.setValue( x, y );
        try {
            executeInPlace( bitmap );
        } catch ( JSONException e ) {} catch ( Exception e ) {
            e.printStackTrace();
        }
    }
}
