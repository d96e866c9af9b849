package com.aviary.android.feather.library.utils;

import android.content.Context;

public class SystemUtils {

	/**
	 * Database and plugin work must run off the main (UI) thread.
	 * 
	 * @throws IllegalThreadStateException
	 *            when called on the main thread of the context
	 */
	public static void throwIfNonUiThread( Context context ) throws IllegalThreadStateException {
		if ( context.getMainLooper().getThread() == Thread.currentThread() ) {
			throw new IllegalThreadStateException( "This method cannot be called from the UI thread" );
		}
	}
}
