package com.aviary.android.feather.library.services;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.os.Process;

import com.aviary.android.feather.library.log.LoggerFactory;
import com.aviary.android.feather.library.moa.JSONWriter;
import com.aviary.android.feather.library.moa.MoaAction;
import com.aviary.android.feather.library.moa.MoaActionFactory;
import com.aviary.android.feather.library.moa.MoaActionList;
import com.aviary.android.feather.library.moa.MoaPointParameter;
import com.aviary.android.feather.library.providers.FeatherContentProvider;
import com.aviary.android.feather.library.utils.BitmapUtils;
import com.aviary.android.feather.library.utils.IOUtils;
import com.aviary.android.feather.library.utils.ImageLoader;

import java.io.FileNotFoundException;

import org.json.JSONException;

/**
 * Queues per-session image work on one background HandlerThread, so load, replace and execute
 * tasks run one at a time in the order they were posted.
 */
@SuppressWarnings ({ "unused" })
public final class HiResService extends EffectContextService {

	// Upper bound in pixels for the longest side of a loaded image. handleFile adds a resize
	// action when the oriented image is larger than this.
	public static final int getManagedMaxHighResolutionImageSize() {
		return 3264;
	}

	private final class InternalHandler extends Handler {

		public InternalHandler( Looper servicelooper ) {
			super( servicelooper );
		}

		@Override
		public void handleMessage( Message msg ) {
			super.handleMessage( msg );
		}

	}

	private HandlerThread thread = new HandlerThread( "Service[hiresService]", Process.THREAD_PRIORITY_BACKGROUND );
	private volatile Looper mServiceLooper;
	private InternalHandler mServiceHandler;
	private LoggerFactory.Logger logger;
	private boolean running;

	// The thread starts here, but the handler only exists after start(). Calling load, replace,
	// execute, sendMessage or obtainMessage before start() has no handler to use.
	public HiResService( EffectContext context ) {
		super( context );
		thread.start();
		logger = LoggerFactory.getLogger( "HiResService", LoggerFactory.LoggerType.ConsoleLoggerType );
	}

	public void start() {
		if ( !running ) {
			// getLooper() blocks until the background thread has prepared its looper.
			mServiceLooper = thread.getLooper();
			mServiceHandler = new InternalHandler( mServiceLooper );
			running = true;
		}
	}

	public boolean isRunning() {
		return running;
	}

	// Quitting the looper discards any tasks still queued behind the current one.
	public void stop() {
		running = false;
		thread.quit();
	}

	/**
	 * Send a message to the queue to be handled on the handler thread
	 * 
	 * @param message
	 */
	public void sendMessage( Message message ) {
		mServiceHandler.sendMessage( message );
	}

	/**
	 * Returns a new message from the pool
	 * 
	 * @return
	 */
	public Message obtainMessage() {
		return mServiceHandler.obtainMessage();
	}

	public Message obtainMessage( int what ) {
		return mServiceHandler.obtainMessage( what );
	}

	@Override
	public void dispose() {
		logger.info( "dispose" );
		stop();
	}

	/**
	 * Load a new image for this session. Posts a new request to the queue so the worker thread can
	 * elaborate it
	 * 
	 * @param session
	 * @param apiKey
	 * @param uri
	 */
	public void load( final String session, final String apiKey, final Uri uri ) {
		mServiceHandler.post( new Runnable() {

			@Override
			public void run() {
				// The session row is written before handleFile runs. execute() looks up this row's
				// _id, and without it execute() logs an error and stores nothing.
				final ContentValues values = new ContentValues();
				values.put( "file_name", uri.toString() );
				getContext().getBaseContext().getContentResolver()
						.insert( FeatherContentProvider.SessionsDbColumns.getContentUri( session ), values );

				// handleFile calls execute(), which posts a further task, so the actions insert
				// always runs after this insert.
				handleFile( session, apiKey, uri );
			}
		} );
	}

	/**
	 * Remove all the previous or current actions and load a new image into the
	 * specified session
	 * 
	 * @param session
	 * @param apiKey
	 * @param uri
	 */

	public void replace( final String session, final String apiKey, final Uri uri ) {
		mServiceHandler.post( new Runnable() {

			@Override
			public void run() {
				final Context context = getContext().getBaseContext();

				Uri currentUri = FeatherContentProvider.ActionsDbColumns.getContentUri( session );
				// The delete runs inside this task, and load() only queues its insert behind it.
				// The old actions are therefore gone before the new image is registered.
				context.getContentResolver().delete( currentUri, null, null );

				load( session, apiKey, uri );
			}
		} );
	}

	/**
	 * Add a list of actions to the current session. Actions cannot be added to a
	 * non existent session (that image was never loaded)
	 * 
	 * @param session
	 * @param apiKey
	 * @param actions
	 */
	public void execute( final String session, final String apiKey, final MoaActionList actions ) {
		mServiceHandler.post( new Runnable() {

			@Override
			public void run() {
				final Context context = getContext().getBaseContext();
				Cursor cursor;
				String actionString = null;
				// Stays -1 as the not-found marker when the cursor is null, empty or has no _id
				// column.
				long session_id = -1;

				cursor = context.getContentResolver()
						.query( FeatherContentProvider.SessionsDbColumns.getContentUri( session ), null, null, null, null );

				if ( null != cursor ) {
					if ( cursor.moveToFirst() ) {
						final int column = cursor.getColumnIndex( "_id" );
						if ( column > -1 ) {
							session_id = cursor.getLong( column );
						}
					}

					cursor.close();
				}

				if ( session_id < 0 ) {
					logger.error( "cannot find id for session " + session );
					return;
				}

				try {
					// All actions are encoded into one JSON string and stored as a single row for
					// the session.
					actionString = JSONWriter.encode( actions, MoaActionFactory.metadata() );
				} catch ( final JSONException e ) {
					e.printStackTrace();
					logger.error( e.toString() );
					return;
				}

				if ( null != actionString ) {
					final ContentValues values = new ContentValues();
					values.put( "actions", actionString );
					values.put( "session_id", session_id );

					context.getContentResolver()
							.insert( FeatherContentProvider.ActionsDbColumns.getContentUri( session_id ), values );
				}
			}
		} );
	}

	/**
	 * Perform all the image checks to be sure we can perform high definition image manipulation. Check
	 * the orientation, and resize if necessary
	 * 
	 * @param uri
	 */
	private void handleFile( String session, String apiKey, Uri uri ) {
		logger.info( "handleFile: " + uri + ", file: " + uri );

		final BitmapFactory.Options options = new BitmapFactory.Options();
		// Reads only the dimensions into options; no pixel memory is allocated for the bitmap.
		options.inJustDecodeBounds = true;
		ParcelFileDescriptor fileDescriptor = null;
		// A file path is used when one exists. Otherwise the URI is read through a file
		// descriptor.
		final String path = ImageLoader.getRealFilePath( getContext().getBaseContext(), uri );
		if ( null != path ) {
			BitmapFactory.decodeFile( path, options );
		} else {
			try {
				fileDescriptor = getContext().getBaseContext().getContentResolver().openFileDescriptor( uri, "r" );
			} catch ( final FileNotFoundException e ) {
				logger.error( e.getMessage() );
				e.printStackTrace();
				return;
			}

			if ( fileDescriptor == null ) {
				return;
			}

			BitmapFactory.decodeFileDescriptor( fileDescriptor.getFileDescriptor(), null, options );
			// Closed right after decoding, since only the bounds are needed.
			IOUtils.closeSilently( fileDescriptor );
		}

		// orientation is in degrees; 90 and 270 swap width and height
		final int orientation = BitmapUtils.getExifOrientation( getContext().getBaseContext(), uri );
		int outWidth, outHeight;
		if ( orientation != 0 && orientation != 180 ) {
			outWidth = options.outHeight;
			outHeight = options.outWidth;
		} else {
			outWidth = options.outWidth;
			outHeight = options.outHeight;
		}

		// check size and resize if needed
		final int max = Math.max( outWidth, outHeight );
		final MoaActionList actions = MoaActionFactory.actionList();

		// Rotation is added before resize, and the resize size below uses the width and height
		// already swapped for orientation.
		if ( orientation != 0 ) {
			MoaAction action = MoaActionFactory.action( "rotate90" );
			action.setValue( "angle", orientation );
			actions.add( action );
		}

		if ( max > getManagedMaxHighResolutionImageSize() ) {
			// Both sides are divided by the same factor so the longest side becomes the cap. For
			// example, 3000x4000 gives a ratio of 4000/3264 ≈ 1.2255, which yields about 2448x3264
			// after truncation.
			float ratio = max / (float)getManagedMaxHighResolutionImageSize();

			outWidth = (int)( outWidth / ratio );
			outHeight = (int)( outHeight / ratio );

			MoaAction action = MoaActionFactory.action( "resize" );
			action.setValue( "size", new MoaPointParameter( outWidth, outHeight ) );
			actions.add( action );
		}

		// Upright images within the cap produce no actions, and nothing is written.
		if ( actions.size() > 0 ) {
			execute( session, apiKey, actions );
		}
	}
}
