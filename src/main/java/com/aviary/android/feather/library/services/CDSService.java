/*
 * Opens a pack database through a shared helper, then stores, looks up and removes content packs
 * in it. open, or openInBackground (which runs open on a new thread and reports through
 * OnCDSLoadComplete), must succeed before install, uninstall, installed, load or loadEntryContent,
 * each of which throws IllegalStateException otherwise. mCreated, changed under the instance lock
 * in open and close, is the only open state, and close clears it. install writes a pack row and
 * all its item contents in one transaction and commits only when every step succeeds.
 */
package com.aviary.android.feather.library.services;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.aviary.android.feather.headless.moa.moalite.MoaLitePack;
import com.aviary.android.feather.library.providers.cds.CDSContentParser;
import com.aviary.android.feather.library.utils.SystemUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class CDSService extends EffectContextService {

	public interface OnCDSLoadComplete {

		void OnLoadComplete ();

		void OnLoadError ( SQLiteException exception );
	}

	CDSDatabaseHelper	mHelper;
	/**
	 * True from a completed open until the next close.
	 */
	boolean				mCreated;

	public CDSService ( EffectContext context ) {
		super( context );
		mHelper = CDSDatabaseHelper.getInstance( getContext().getBaseContext() );
	}

	public boolean opened() {
		return mCreated;
	}

	public void open() throws SQLiteException, IllegalThreadStateException {
		logger.info( "open" );
		SystemUtils.throwIfNonUiThread( getContext().getBaseContext() );

		synchronized ( this ) {
			if ( !mCreated ) {
				// If this throws SQLiteException, mCreated stays false and the service remains
				// unopened.
				mHelper.getReadableDatabase();
				mHelper.printDatabase();
				mCreated = true;
			}
		}
	}

	public void openInBackground ( final OnCDSLoadComplete listener ) {
		logger.info( "openInBackground" );
		synchronized ( this ) {
			Thread t = new Thread() {

				@Override
				public void run() {
					// Both callbacks run on this new thread, not the caller's, and only
					// SQLiteException reaches OnLoadError.
					try {
						open();
						if ( listener != null ) listener.OnLoadComplete();
					} catch ( SQLiteException e ) {
						if ( listener != null ) listener.OnLoadError( e );
					}
				}
			};

			t.start();
		}
	}

	/**
	 * Remove the pack from the db
	 * 
	 * @param packagename
	 */
	public boolean uninstall( String packagename ) {
		logger.info( "uninstall: " + packagename );
		throwIfNotOpened();
		// True only when the helper reports at least one deleted row.
		boolean result = mHelper.deletePack( packagename ) > 0;
		mHelper.printDatabase();
		return result;
	}

	/**
	 * Install the pack present on the input content parser
	 * 
	 * @param input
	 */
	public boolean install( CDSContentParser input ) {
		logger.info( "install from input" );
		throwIfNotOpened();

		MoaLitePack pack = null;
		SQLiteDatabase db = mHelper.getWritableDatabase();
		boolean result = false;
		// Deleting the old pack, inserting the pack row and inserting every item all happen before
		// endTransaction, so any early return or exception leaves them uncommitted.
		db.beginTransaction();

		try {
			if ( null != input ) {
				pack = input.getPack();
				// Returning here still runs the finally block, which ends the transaction without
				// marking it successful.
				if ( pack == null ) return false;

				if ( pack.valid() ) {

					// remove the old pack
					if ( mHelper.existsOrLoitering( pack.getIdentifier(), pack.getPackTypeInt() ) ) {
						// A pack with the same identifier and type, existing or loitering, is
						// dropped first, so reinstalling replaces it rather than adding a second
						// row.
						mHelper.deletePack( pack.getIdentifier(), pack.getPackTypeInt() );
					}

					long id = mHelper.insertPack( pack.getIdentifier(),
							pack.getCodename(),
							pack.getDisplayName(),
							pack.getPackVersionCode(),
							pack.getMinVersion(),
							pack.getPackTypeInt() );

					logger.log( "added pack with id: " + id );

					// An id of zero or less means the pack row was not inserted, so result stays
					// false and nothing is committed.
					if ( id > 0 ) {

						for ( int i = 0; i < pack.getCount(); i++ ) {
							MoaLitePack.MoaLiteItem item = pack.getItemAt( i );
							// Items with no ref or no display name are skipped without failing the
							// install, so a pack with no usable items still commits.
							if ( null != item.getRef() && null != item.getDisplayName() ) {

								// first read out the input stream
								ByteArrayOutputStream output = new ByteArrayOutputStream();

								try {
									// The item content is buffered fully in memory before it is
									// stored, and one failed read aborts the whole install.
									input.loadItem( item.getRef(), output );
								} catch ( IOException exception ) {
									exception.printStackTrace();
									return false;
								}

								long item_id = mHelper.insertItem( id, item.getRef(), item.getDisplayName(),
										output.toByteArray() );

								logger.log( "\tadded item: " + item.getRef() + ", " + item.getDisplayName()
										+ " with id: " + item_id );
							}
						}
						result = true;
					} else {
						result = false;
					}
				} else {
					result = false;
				}
			}

			// if everything went well commit the transaction
			// or rollback otherwise
			if ( result ) {
				logger.log( "commit!" );
				db.setTransactionSuccessful();
			} else {
				logger.warning( "rollback!" );
			}
		} catch ( Exception e ) {
			e.printStackTrace();
			result = false;
		} finally {
			logger.log( "endTransaction" );
			db.endTransaction();
			mHelper.printDatabase();
		}
		return result;
	}

	/**
	 * Returns true if the packagename is already
	 * installed
	 * 
	 * @param packagename
	 */
	public boolean installed( String packagename, int packageversionCode, int plugintype ) {
		throwIfNotOpened();
		return mHelper.exists( packagename, packageversionCode, plugintype );
	}

	/**
	 * returns the parsed pack value
	 * 
	 * @param packagename
	 */
	public CDSPackage load( String packagename, int packageversionCode, int plugintype ) {
		throwIfNotOpened();
		return mHelper.load( packagename, packageversionCode, plugintype );
	}

	public byte[] loadEntryContent( long id ) {
		throwIfNotOpened();
		return mHelper.loadEntryContent( id );
	}

	private void throwIfNotOpened() {
		if ( !opened() ) throw new IllegalStateException( "Database is not opened!" );
	}

	public void close() {
		logger.info( "close" );
		synchronized ( this ) {
			if ( mCreated ) {
				mHelper.close();
				mCreated = false;
			}
		}
	}

	@Override
	public void dispose() {
		logger.info( "dispose" );
		close();
		// After this, open has no helper to call, so the instance is not reopened.
		mHelper = null;
	}
}
