package com.aviary.android.feather.library.filters;

import android.graphics.Bitmap;

import com.aviary.android.feather.headless.filters.IFilter;
import com.aviary.android.feather.headless.moa.MoaActionList;
import com.aviary.android.feather.headless.moa.MoaResult;

import org.json.JSONException;

/**
 * Bitmap filter exposing its MoaActionList; prepare, execute and executeInPlace all declare the
 * checked JSONException, so every caller must catch or propagate it.
 */
public interface INativeFiler extends IFilter {
	/**
	 * Prepare the filter
	 * 
	 * @param src
	 * @param dst
	 * @param width
	 * @param height
	 */
	MoaResult prepare (Bitmap src, Bitmap dst, int width, int height ) throws JSONException;
	
	/**
	 * execute the filter
	 * @param src
	 * @param dst
	 * @param width
	 * @param height
	 */
	Bitmap execute (Bitmap src, Bitmap dst, int width, int height ) throws JSONException;
	
	/**
	 * Execute the filter in place
	 * @param bmp
	 */
	void executeInPlace (Bitmap bmp) throws JSONException;
	
	/**
	 * Return the filter action list
	 */
	MoaActionList getActions();
}
