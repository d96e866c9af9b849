package com.aviary.android.feather.library.services;

public class ThreadPoolService {

	/** Work run in the background with the host's EffectContext */
	public static abstract class BackgroundCallable<I, O> {

		public abstract O call( EffectContext context, I input );
	}
}
