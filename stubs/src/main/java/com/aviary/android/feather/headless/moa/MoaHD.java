/*
 * STAND-IN for the native hi-res engine, which is not part of this library and can't be had here.
 * It only answers the largest image side that the hi-res path handles.
 */
package com.aviary.android.feather.headless.moa;

public class MoaHD {

	public static int getImageMaxSize() {
		return 2048;
	}
}
