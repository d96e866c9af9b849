package com.aviary.android.feather.headless.moa;

import android.graphics.Bitmap;

/**
 * MoaResult.
 */
public class MoaResult {

	/** The input string. */
	public String inputString;
	
	/** The input bitmap. */
	public Bitmap inputBitmap;
	
	/** The output string. */
	public String outputString;
	
	/** The output bitmap. */
	public Bitmap outputBitmap;
	
	/**
	 * Execution flag, reset to 0 when the request is canceled.
	 */
	public volatile int active = 1;

	/**
	 * Sends the actions to the core and blocks until the result is ready.
	 */
	public synchronized void execute() {
	   Moa.applyActions( this );
	}

	/**
	 * Cancel the execution.
	 */
	public void cancel() {
		active = 0;
	}
}
