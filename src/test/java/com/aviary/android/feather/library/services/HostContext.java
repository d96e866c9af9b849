/*
 * Implements the editor context for tests: getService creates each requested service class once
 * through its constructor taking this context and returns that same instance afterwards, so tests
 * and services share one object per class. Database work goes through a single-thread executor, so
 * background jobs run in submission order on one thread. closeDatabase shuts that executor down,
 * so nothing can go through background after it. The other host methods return null or true, or do
 * nothing, and runOnUiThread runs its runnable at once on the caller's thread.
 */
package com.aviary.android.feather.library.services;

import android.app.Activity;
import android.content.Context;
import android.graphics.Matrix;

import com.aviary.android.feather.library.content.EffectEntry;
import com.aviary.android.feather.library.services.drag.DragLayer;

import java.util.HashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.robolectric.RuntimeEnvironment;

/**
 * The host's part in the tests: creates each service once from its class and this context.
 */
public class HostContext implements EffectContext {

	private final HashMap<Class<?>, Object> mServices = new HashMap<Class<?>, Object>();
	/**
	 * With one thread, a job that blocks holds up every later job.
	 */
	private final ExecutorService mWorker = Executors.newSingleThreadExecutor();

	/** runs database work off the main thread, as the host does */
	public <T> T background( Callable<T> job ) throws Exception {
		// get rethrows a job's exception wrapped in ExecutionException, and a job running over 30
		// seconds ends in TimeoutException.
		return mWorker.submit( job ).get( 30, TimeUnit.SECONDS );
	}

	/** closes the pack database and forgets its shared helper, whose context ends with the test */
	public void closeDatabase() throws Exception {
		// The close is queued before the shutdown so it still has a thread to run on.
		background( () -> { getService( CDSService.class ).close(); return null; } );
		mWorker.shutdown();
		CDSDatabaseHelper.instance = null;
	}

	@Override
	public synchronized <T> T getService( Class<T> cls ) {
		try {
			// Services are built by reflection, so each class needs a public constructor taking
			// EffectContext; any failure comes out as IllegalStateException, and synchronized
			// keeps two threads from building the same class twice.
			if ( !mServices.containsKey( cls ) ) mServices.put( cls, cls.getConstructor( EffectContext.class ).newInstance( this ) );
		} catch ( Exception e ) {
			throw new IllegalStateException( e );
		}
		return cls.cast( mServices.get( cls ) );
	}

	@Override
	public Context getBaseContext() {
		return RuntimeEnvironment.getApplication();
	}

	@Override
	public Activity getBaseActivity() { return null; }

	@Override
	public Matrix getCurrentImageViewMatrix() { return null; }

	@Override
	public boolean isConnectedOrConnecting() { return true; }

	@Override
	public void runOnUiThread( Runnable runnable ) { runnable.run(); }

	@Override
	public void cancel() {}

	@Override
	public EffectEntry getCurrentEffect() { return null; }

	@Override
	public void setToolbarTitle( int resId ) {}

	@Override
	public void setToolbarTitle( CharSequence string ) {}

	@Override
	public void restoreToolbarTitle() {}

	@Override
	public void setPanelApplyStatusEnabled( boolean value ) {}

	@Override
	public void downloadPlugin( String pluginIdentifier, int pluginVersion ) {}

	@Override
	public void searchPlugin( int pluginType ) {}

	@Override
	public void searchOrDownloadPlugin( String pluginIdentifier, int pluginVersion, boolean autoInstall ) {}

	@Override
	public DragLayer getDragLayer() { return null; }
}
