package com.aviary.android.feather.library.graphics;

import android.graphics.Path;

/**
 * The stroke path of a brush, with the tolerance to flatten it by (Path.approximate).
 */
public class FlattenPath extends Path {

	private final float mTolerance;

	public FlattenPath( double tolerance ) {
		mTolerance = (float) tolerance;
	}
}
