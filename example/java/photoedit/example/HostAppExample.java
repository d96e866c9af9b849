/*
 * Runs, under Robolectric, the sequence a host app goes through with the library. It installs a
 * stub plugin app, opens the pack database in the background, then installs and loads that
 * plugin's pack on a worker thread. It then round-trips a bitmap through the image cache and hands
 * a JPEG tagged with a 90-degree EXIF rotation to the hi-res service, polling the content provider
 * for that session's actions. Every service comes from getService, which builds each class once
 * through its EffectContext constructor and shares it for the rest of the run.
 */
package photoedit.example;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;

import com.aviary.android.feather.library.content.EffectEntry;
import com.aviary.android.feather.library.content.FeatherIntent.PluginType;
import com.aviary.android.feather.library.providers.FeatherContentProvider.ActionsDbColumns;
import com.aviary.android.feather.library.services.CDSPackage;
import com.aviary.android.feather.library.services.CDSService;
import com.aviary.android.feather.library.services.EffectContext;
import com.aviary.android.feather.library.services.HiResService;
import com.aviary.android.feather.library.services.ImageCacheService;
import com.aviary.android.feather.library.services.PluginService;
import com.aviary.android.feather.library.services.drag.DragLayer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import photoedit.stubs.plugin.StubPlugin;

/**
 * One short run of the library the way a host app uses it: the host implements EffectContext and
 * creates the services through it; Android creates the library's provider when its URI is first used.
 */
@RunWith( RobolectricTestRunner.class )
public class HostAppExample implements EffectContext {

	/**
	 * One instance per service class; a second request for the same class returns the instance
	 * already stored here.
	 */
	private final HashMap<Class<?>, Object> mServices = new HashMap<Class<?>, Object>();

	@Override
	public synchronized <T> T getService( Class<T> cls ) {
		// The service is built on its first request through its public constructor that takes an
		// EffectContext; a missing constructor or one that throws ends in an IllegalStateException
		// wrapping the cause.
		if ( !mServices.containsKey( cls ) ) {
			try {
				mServices.put( cls, cls.getConstructor( EffectContext.class ).newInstance( this ) );
			} catch ( Exception e ) {
				throw new IllegalStateException( e );
			}
		}
		return cls.cast( mServices.get( cls ) );
	}

	@Override
	public Context getBaseContext() {
		// The Robolectric application is the context that every service built here receives
		// through getBaseContext.
		return RuntimeEnvironment.getApplication();
	}

	@Test
	public void run() throws Exception {
		Context context = getBaseContext();
		// The plugin app is installed first, under the same package name that
		// PluginService.install and load are given below.
		StubPlugin.install( context );
		System.out.println( "installed the plugin app " + StubPlugin.PACKAGE );

		// Both callbacks count down, so the wait ends on success or on error; await gives up after
		// 30 seconds and the run goes on either way.
		final CountDownLatch loaded = new CountDownLatch( 1 );
		getService( CDSService.class ).openInBackground( new CDSService.OnCDSLoadComplete() {

			@Override
			public void OnLoadComplete() {
				System.out.println( "pack database opened" );
				loaded.countDown();
			}

			@Override
			public void OnLoadError( SQLiteException exception ) {
				System.out.println( "pack database failed: " + exception );
				loaded.countDown();
			}
		} );
		loaded.await( 30, TimeUnit.SECONDS );

		final PluginService plugins = getService( PluginService.class );
		// A lambda can capture only effectively final locals, so results come back through this
		// array: slot 0 gets install's result or the error text, slot 1 the loaded pack.
		final Object[] pack = new Object[2];
		Thread worker = new Thread( () -> {
			try {
				pack[0] = plugins.install( context, StubPlugin.PACKAGE, 1, PluginType.TYPE_FILTER );
				pack[1] = plugins.load( StubPlugin.PACKAGE, 1, PluginType.TYPE_FILTER );
			} catch ( PluginService.PluginException e ) {
				// Only slot 0 is set on this path; slot 1 keeps its initial null.
				pack[0] = "error " + e.getErrorCode();
			}
		} );
		worker.start();
		// Waits at most 30 seconds for install and load to finish before reading the array.
		worker.join( 30000 );
		System.out.println( "PluginService.install: " + pack[0] );
		CDSPackage installed = (CDSPackage) pack[1];
		System.out.println( "installed pack: " + installed.getIdentifier() + " \"" + installed.getDisplayName() + "\", " + installed.size() + " items" );
		for ( int i = 0; i < installed.size(); i++ ) {
			System.out.println( "  item " + installed.getItemAt( i ).getIdentifier() + " \"" + installed.getItemAt( i ).getDisplayName() + "\"" );
		}

		ImageCacheService cache = getService( ImageCacheService.class );
		// Stores a 40x30 bitmap under the key "photo", then reads it back by that key, so the
		// printed size is expected to be 40x30.
		System.out.println( "ImageCacheService.putBitmap: " + cache.putBitmap( "photo", Bitmap.createBitmap( 40, 30, Bitmap.Config.ARGB_8888 ) ) );
		Bitmap cached = cache.getBitmap( "photo", null );
		System.out.println( "ImageCacheService.getBitmap: " + cached.getWidth() + "x" + cached.getHeight() );

		File jpeg = new File( context.getCacheDir(), "rotated.jpg" );
		// try-with-resources closes the stream, so the JPEG is complete on disk before
		// ExifInterface opens it.
		try ( FileOutputStream out = new FileOutputStream( jpeg ) ) {
			Bitmap.createBitmap( 40, 30, Bitmap.Config.ARGB_8888 ).compress( Bitmap.CompressFormat.JPEG, 90, out );
		}
		ExifInterface exif = new ExifInterface( jpeg.getAbsolutePath() );
		// ExifInterfaceWrapper.getOrientation maps this tag value to 90 degrees; saveAttributes
		// writes the tag back into the file.
		exif.setAttribute( ExifInterface.TAG_ORIENTATION, String.valueOf( ExifInterface.ORIENTATION_ROTATE_90 ) );
		exif.saveAttributes();

		HiResService hires = getService( HiResService.class );
		// The service is started before the load request for session-1 is sent.
		hires.start();
		hires.load( "session-1", "api-key", Uri.fromFile( jpeg ) );
		Uri actions = ActionsDbColumns.getContentUri( context, "session-1" );
		// Up to 100 queries 50 ms apart, about five seconds in all; the loop stops at the first
		// cursor that has a row, and each cursor is closed on both paths.
		for ( int i = 0; i < 100; i++ ) {
			Cursor c = context.getContentResolver().query( actions, null, null, null, null );
			if ( c.moveToFirst() ) {
				System.out.println( "hi-res session-1 actions: " + ActionsDbColumns.Action.Create( c ).getActions().trim() );
				c.close();
				break;
			}
			c.close();
			Thread.sleep( 50 );
		}
		// Disposes the two services this run started or filled.
		hires.internalDispose();
		cache.internalDispose();
	}

	@Override
	public Activity getBaseActivity() { return null; }

	@Override
	public Matrix getCurrentImageViewMatrix() { return new Matrix(); }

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
