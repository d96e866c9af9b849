/*
 * Builds one engine action per constructor name, in that order, into one action list. prepare
 * encodes the list with the engine metadata as JSON text and pairs it with the source and
 * destination bitmaps in a MoaResult. execute runs that result and returns its output bitmap, and
 * executeInPlace passes one bitmap as both source and destination.
 */
package com.aviary.android.feather.headless.filters;

import android.graphics.Bitmap;

import com.aviary.android.feather.headless.moa.JSONWriter;
import com.aviary.android.feather.headless.moa.MoaActionFactory;
import com.aviary.android.feather.headless.moa.MoaActionList;
import com.aviary.android.feather.headless.moa.MoaResult;
import com.aviary.android.feather.library.filters.INativeFiler;

import org.json.JSONException;

/**
 * A filter run by the native engine: one action per name, encoded and handed over with the bitmap.
 */
public class NativeFilter implements INativeFiler {

	/**
	 * Protected so subclasses such as NativeRangeFilter can set parameters on the actions;
	 * getActions returns this same list.
	 */
	protected MoaActionList mActions = MoaActionFactory.actionList();

	public NativeFilter( String[] actionNames ) {
		for ( String name : actionNames ) {
			mActions.add( MoaActionFactory.action( name ) );
		}
	}

	@Override
	public MoaResult prepare( Bitmap src, Bitmap dst, int width, int height ) throws JSONException {
		MoaResult result = new MoaResult();
		result.inputString = JSONWriter.encode( mActions, MoaActionFactory.metadata() );
		result.inputBitmap = src;
		result.outputBitmap = dst;
		return result;
	}

	@Override
	public Bitmap execute( Bitmap src, Bitmap dst, int width, int height ) throws JSONException {
		MoaResult result = prepare( src, dst, width, height );
		result.execute();
		return result.outputBitmap;
	}

	@Override
	public void executeInPlace( Bitmap bitmap ) throws JSONException {
		execute( bitmap, bitmap, bitmap.getWidth(), bitmap.getHeight() );
	}

	@Override
	public MoaActionList getActions() {
		return mActions;
	}
}
