/*
 * Interface through which an effect reaches its host: Android context and activity, current image
 * matrix, connectivity, UI-thread posting, toolbar title, plugin download and typed service
 * lookup.
 */
package com.aviary.android.feather.library.services;

import android.app.Activity;
import android.content.Context;
import android.graphics.Matrix;

import com.aviary.android.feather.library.content.EffectEntry;

public interface EffectContext {


	int getApplicationMaxMemory();

	Context getBaseContext();

	Activity getBaseActivity();

	Matrix getCurrentImageViewMatrix();

	boolean isConnectedOrConnecting();

	void runOnUiThread( Runnable runnable );

	void cancel();

	EffectEntry getCurrentEffect();
	
	/**
	 * Two overloads accept the title either as an int resource id or as literal text.
	 */
	void setToolbarTitle( int resId );
	
	void setToolbarTitle( CharSequence title );
	
	void restoreToolbarTitle();
	
	public void downloadPlugin( String packageName, int assetType );
	
	<T> T getService( Class<T> x );
}
