package com.aviary.android.feather.library.services;

import android.app.Activity;
import android.content.Context;
import android.graphics.Matrix;

import com.aviary.android.feather.library.content.EffectEntry;
import com.aviary.android.feather.library.services.drag.DragLayer;

/**
 * This is the main interface which is passed to all
 * the {@link EffectContextService} instances.
 * 
 */
public interface EffectContext {

	/**
	 * Return one of the service instances available
	 * on this layer
	 * 
	 * @param dependantClass
	 *           the service class
	 * @return service instance
	 */
	public <T> T getService( Class<T> dependantClass );

	/**
	 * Utility method to get the current base application context
	 */
	public Context getBaseContext();

	/**
	 * Get the current base activity
	 */
	public Activity getBaseActivity();

	/**
	 * Get the current image view matrix
	 */
	public Matrix getCurrentImageViewMatrix();

	public boolean isConnectedOrConnecting();

	public void runOnUiThread( Runnable runnable );

	public void cancel();

	/**
	 * Return the current active effect
	 */
	public EffectEntry getCurrentEffect();

	/** title set/restore methods **/

	public void setToolbarTitle( int resId );

	/**
	 * Same as setToolbarTitle(int), but takes the text directly instead of a resource id.
	 */
	public void setToolbarTitle( CharSequence string );

	public void restoreToolbarTitle();

	/** enable/disable the panel apply button **/

	public void setPanelApplyStatusEnabled( boolean value );

	/**
	 * The plugin to fetch is named by identifier plus version. searchPlugin below takes only a
	 * plugin type.
	 */
	public void downloadPlugin( String pluginIdentifier, int pluginVersion );

	public void searchPlugin( int pluginType );

	public void searchOrDownloadPlugin( String pluginIdentifier, int pluginVersion, boolean autoInstall );

	public DragLayer getDragLayer();
}
