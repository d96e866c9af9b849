/*
 * Returns a new logger on every call, tagged with the given name; the type argument does not
 * change the result. Each logger method calls the android.util.Log method of its level, and log
 * goes to verbose.
 */
package com.aviary.android.feather.library.log;

import android.util.Log;

/**
 * Hands out loggers that write to android.util.Log under their tag.
 */
public class LoggerFactory {

	public static final boolean LOG_ENABLED = true;

	public static enum LoggerType {
		ConsoleLoggerType
	}

	public static Logger getLogger( String tag, LoggerType type ) {
		return new Logger( tag );
	}

	public static class Logger {

		private final String mTag;

		Logger( String tag ) {
			mTag = tag;
		}

		public void log( String message ) {
			Log.v( mTag, message );
		}

		public void info( String message ) {
			Log.i( mTag, message );
		}

		public void debug( String message ) {
			Log.d( mTag, message );
		}

		public void warning( String message ) {
			Log.w( mTag, message );
		}

		public void error( String message ) {
			Log.e( mTag, message );
		}
	}
}
