package com.aviary.android.feather.library.services;

import com.aviary.android.feather.headless.utils.IDisposable;
import com.aviary.android.feather.library.log.LoggerFactory;

/**
 * Base class for the services bound to an {@link EffectContext}
 */
public abstract class EffectContextService implements IDisposable {
	private EffectContext mContext;
	protected LoggerFactory.Logger logger;

	protected EffectContextService( EffectContext context ) {
		mContext = context;
		logger = LoggerFactory.getLogger( getClass().getSimpleName(), LoggerFactory.LoggerType.ConsoleLoggerType );
	}
	
	/**
	 * Default actions upon dispose. It calls {@link #dispose()} and sets mContext and logger to null
	 */
	public void internalDispose(){
		// logger is used here and then set to null, so a second internalDispose call would throw
		// NullPointerException.
		logger.info("internalDispose");
		// dispose runs while mContext is still set, so subclasses can still use getContext()
		// inside dispose.
		dispose();
		mContext = null;
		logger = null;
	}

	public EffectContext getContext() {
		return mContext;
	}

	public abstract void dispose();
}
