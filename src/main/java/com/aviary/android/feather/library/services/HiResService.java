/*
 * Runs session work for full-size image editing on a background HandlerThread. It records a
 * session row for a loaded image, replaces a session, and appends lists of edit actions, encoded
 * as JSON, to a session, all through the content provider. The thread starts in the constructor,
 * but start must be called before anything is queued; before that and after stop, load, replace,
 * execute, sendMessage and obtainMessage do nothing or return null. Tasks run in queue order and
 * post follow-up tasks: replace queues load, and load inserts the session row before handleFile
 * may queue execute, which then finds that row's id. manageHiResSize scales a size down to the
 * device maximum.
 */
package com.aviary.android.feather.library.services;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.aviary.android.feather.headless.moa.JSONWriter;
import com.aviary.android.feather.headless.moa.MoaAction;
import com.aviary.android.feather.headless.moa.MoaActionFactory;
import com.aviary.android.feather.headless.moa.MoaActionList;
import com.aviary.android.feather.headless.moa.MoaHD;
import com.aviary.android.feather.library.log.LoggerFactory;
import com.aviary.android.feather.library.providers.FeatherContentProvider;
import com.aviary.android.feather.library.utils.ExifUtils;

import org.json.JSONException;

public final class HiResService extends EffectContextService {

	private volatile Looper mServiceLooper;
	private InternalHandler mServiceHandler;
	private HandlerThread thread;
	/**
	 * Set by start and cleared by stop; it gates every method that would use mServiceHandler.
	 */
	private boolean running;

	@SuppressLint( "HandlerLeak" )
	private final class InternalHandler extends Handler {

		public InternalHandler( Looper looper ) {
			super( looper );
		}

		@Override
		public void handleMessage( Message msg ) {
			super.handleMessage( msg );
		}
	}

	/**
	 * Get the high resolution image size managed by this device
	 */
	public static final int getManagedMaxHighResolutionImageSize() {
		return MoaHD.getImageMaxSize();
	}

	/**
	 * Manage the high resolution size based on the current limits of the device emulating the scale of the image
	 * 
	 * @param size
	 *           an array of 2 elements with the width and height of the image
	 */
	public static final void manageHiResSize( int[] size ) {
		manageHiResSize( size, getManagedMaxHighResolutionImageSize() );
	}

	/**
	 * Manage the high resolution size based on the current limits of the device emulating the scale of the image
	 * 
	 * @param size
	 *           an array of 2 elements with the width and height of the image
	 * @param maxSize
	 *           the max width or height of the image
	 */
	public static final void manageHiResSize( int[] size, int maxSize ) {
		int cSize = Math.max( size[0], size[1] );
		// Sizes within the limit are left unchanged. Otherwise both sides are divided by the same
		// ratio, keeping the aspect and truncating fractions: 4000x3000 with maxSize 2048 gives
		// ratio 1.953125 and becomes 2048x1536.
		if ( cSize > maxSize ) {
			float ratio = (float) cSize / maxSize;
			size[0] = (int) ( size[0] / ratio );
			size[1] = (int) ( size[1] / ratio );
		}
	}

	public HiResService( EffectContext context ) {
		super( context );
		// Started here so its looper is ready, or being prepared, when start asks for it.
		thread = new HandlerThread( "Service[hiresService]", android.os.Process.THREAD_PRIORITY_BACKGROUND );
		thread.start();
	}

	public void start() {
		if ( !running ) {
			// HandlerThread.getLooper blocks until the thread has prepared its looper.
			mServiceLooper = thread.getLooper();
			mServiceHandler = new InternalHandler( mServiceLooper );
			running = true;
		}
	}

	public boolean isRunning() {
		return running;
	}

	public void stop() {
		running = false;
		// Quitting the looper drops any tasks still queued. The thread quits it even before start().
		thread.quit();
	}

	public void sendMessage( final Message message ) {
		if ( running ) {
			mServiceHandler.sendMessage( message );
		}
	}

	public Message obtainMessage() {
		if ( running ) {
			return mServiceHandler.obtainMessage();
		}
		return null;
	}

	public Message obtainMessage( int what ) {
		if ( running ) {
			return mServiceHandler.obtainMessage( what );
		}
		return null;
	}

	@Override
	public void dispose() {
		stop();
		mServiceHandler = null;
	}

	public void load( final String session, final String apiKey, final Uri uri ) {
		if ( !running ) {
			return;
		}

		mServiceHandler.post( new Runnable() {

			@Override
			public void run() {
				ContentValues values = new ContentValues();
				// The session row records the image uri under file_name.
				values.put( "file_name", uri.toString() );

				if ( null == getContext() ) {
					return;
				}

				Context context = getContext().getBaseContext();
				if ( null == context ) {
					return;
				}
				context.getContentResolver().insert( FeatherContentProvider.SessionsDbColumns.getContentUri( context, session ), values );
				// Runs after the insert on this same thread, so any execute it queues will find
				// the session row.
				handleFile( context, session, apiKey, uri );
			}
		} );
	}

	public void replace( final String session, final String apiKey, final Uri uri ) {
		if ( !running ) {
			return;
		}

		mServiceHandler.post( new Runnable() {

			@Override
			public void run() {
				if ( null == getContext() ) {
					return;
				}

				if ( null == getContext().getBaseContext() ) {
					return;
				}

				// Deleting the session row also deletes its actions (the provider's trigger).
				Uri sessionUri = FeatherContentProvider.SessionsDbColumns.getContentUri( getContext().getBaseContext(), session );
				getContext().getBaseContext().getContentResolver().delete( sessionUri, null, null );
				// load posts a new task instead of running inline, so the new session row is
				// written after this delete and after any tasks already queued.
				load( session, apiKey, uri );
			}
		} );
	}

	public void execute( final String session, final String apiKey, final MoaActionList actions ) {
		if ( !running ) {
			return;
		}

		mServiceHandler.post( new Runnable() {

			@Override
			public void run() {
				if ( null == getContext() ) {
					return;
				}

				Context context = getContext().getBaseContext();

				long session_id = -1;
				String actionString = null;

				// Only the first row's _id is used; a null cursor, an empty result or a missing
				// column leaves session_id at -1, and the actions are dropped below.
				Cursor c = context.getContentResolver().query( FeatherContentProvider.SessionsDbColumns.getContentUri( context, session ),
						null,
						null,
						null,
						null );

				if ( c != null ) {
					if ( c.moveToFirst() ) {
						int id_column = c.getColumnIndex( "_id" );
						if ( id_column > -1 ) {
							session_id = c.getLong( id_column );
						}
					}
					c.close();
				}

				if ( session_id < 0 ) {
					if ( LoggerFactory.LOG_ENABLED ) {
						logger.error( "cannot find id for session " + session );
					}
					return;
				}

				try {
					// The actions and the factory metadata are serialized into one JSON string,
					// which is stored in the actions column.
					actionString = JSONWriter.encode( actions, MoaActionFactory.metadata() );
				} catch ( JSONException e ) {
					e.printStackTrace();
					if ( LoggerFactory.LOG_ENABLED ) {
						logger.error( e.toString() );
					}
					return;
				}

				if ( null != actionString ) {
					ContentValues values = new ContentValues();
					values.put( "actions", actionString );
					values.put( "session_id", session_id );

					// The insert targets the actions URI for this session id and also stores
					// session_id in the row.
					context.getContentResolver().insert( FeatherContentProvider.ActionsDbColumns.getContentUri( context, session_id ), values );
				}
			}
		} );
	}

	private void handleFile( Context context, String session, String apiKey, Uri uri ) {
		if ( LoggerFactory.LOG_ENABLED ) {
			logger.info( "handleFile: " + uri + ", file: " + uri );
		}

		int orientation = ExifUtils.getExifOrientation( context, uri );
		logger.debug( "orientation: " + orientation );

		MoaActionList actionList = MoaActionFactory.actionList();

		// An EXIF orientation of 0 adds no action; any other value becomes a rotate90 action whose
		// angle is that value.
		if ( orientation != 0 ) {
			MoaAction action = MoaActionFactory.action( "rotate90" );
			action.setValue( "angle", orientation );
			actionList.add( action );
		}

		// execute posts another task behind the current one, so it runs after load's session row
		// is in place; with no actions, nothing is queued.
		if ( actionList.size() > 0 ) {
			execute( session, apiKey, actionList );
		}
	}
}
