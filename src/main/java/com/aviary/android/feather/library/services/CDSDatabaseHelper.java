package com.aviary.android.feather.library.services;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;

import com.aviary.android.feather.headless.moa.moalite.MoaLitePack;
import com.aviary.android.feather.headless.moa.moalite.MoaLiteParserFactory;
import com.aviary.android.feather.headless.utils.IOUtils;
import com.aviary.android.feather.library.log.LoggerFactory;
import com.aviary.android.feather.library.utils.PackageManagerUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;

/**
 * This class is a simple wrapper around the SQLOpenHelper class mainly providing methods to store and retrieve information about packs, like
 * effects, stickers, frames, etc...<br />
 * <br />
 * Database stucture
 * <ul>
 * <li><b>packages table:</b> stores the information about a package stored in this database.</li>
 * <ul>
 * <li>_id: the unique row id</li>
 * <li>active: only packs with <code>active = 1</code> are counted by the entries_count view. Packs are inserted as active and the old
 * records of the same identifier are deleted before the insert.</li>
 * <li>codename: the pack codename (used to identify the package in the moa-lite file)</li>
 * <li>displayName: the pack displayName (used to show the package name)</li>
 * <li>identifier: the pack identifier</li>
 * <li>minVersion: the pack minimum version of Aviary Feather this pack supports</li>
 * <li>packVersionCode: the version code of the pack (taken from the MoaLitePack class)</li>
 * <li>packType: the type of the pack. Used to split different types into this database</li>
 * </ul>
 * <li><b>entries table:</b> stores all the content data of the various packs</li>
 * <ul>
 * <li>_id: the unique row id</li>
 * <li>content: the actual file data</li>
 * <li>packId: the foreign key id from the packages table</li>
 * <li>identifier: the moa-lite identifier of this item</li>
 * <li>displayName: the item display name</li>
 * </ul>
 * <li><b>entries_count view</b></li>
 * A view to show the list of packs and the number of items</li>
 * <li><b>delete_homeless_entries trigger</b>: a trigger to remove the orphaned entries records when the container packages has been removed.</li>
 * </ul>
 * 
 */
public class CDSDatabaseHelper extends SQLiteOpenHelper {
	static LoggerFactory.Logger logger = LoggerFactory.getLogger( "database", LoggerFactory.LoggerType.ConsoleLoggerType );
	static final String DATABASE_NAME = "aviary-cds.sqlite";
	static final int DATABASE_VERSION = 2;
	static Context mContext; // context used for resource and package lookups

	static volatile CDSDatabaseHelper instance;

	private final Object mInstallLock = new Object();

	/**
	 * Use {@link #getInstance(Context)} to obtain the shared instance.
	 * 
	 * @param context
	 */
	protected CDSDatabaseHelper( Context context ) {
		super( context, DATABASE_NAME, null, DATABASE_VERSION );
		// mContext is static, so every new instance overwrites it.
		mContext = context; // keep the reference of the context for inner operations
	}

	/**
	 * Gets a singleton instance of this class
	 * 
	 * @param context
	 * @return
	 */
	static CDSDatabaseHelper getInstance( Context context ) {
		// The instance field is volatile, so this double check is enough for one creation. Only
		// the first caller's context is used, and later contexts are ignored.
		if ( null == instance ) {
			synchronized ( CDSDatabaseHelper.class ) {
				if ( null == instance ) {
					instance = new CDSDatabaseHelper( context );
				}
			}
		}
		return instance;
	}

	public void onCreate( SQLiteDatabase db ) {
		logger.info( "onCreate: " + db.getPath() );
		final long t1 = System.currentTimeMillis();

		// The UNIQUE clause makes a second insert of the same identifier, packVersionCode and
		// packType a silent no-op.
		final String packages_sql = "CREATE TABLE IF NOT EXISTS packages (" + 
				"_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
				"codename VARCHAR(255) NOT NULL, " + 
				"displayDescription TEXT, " + 
				"displayName VARCHAR(50) NOT NULL, " +
				"identifier VARCHAR(255) NOT NULL, " + 
				"minVersion VARCHAR(20), " + 
				"packVersionCode INTEGER NOT NULL DEFAULT 1, " +
				"packType TINYINT NOT NULL, " + 
				"sdkVersion VARCHAR(20), " + 
				"uuid TEXT, " +
				"requiresDownload TINYINT DEFAULT 0, " + 
				"downloadUri TEXT, " + 
				"thumbnailURL TEXT, " +
				"updated TIMESTAMP DEFAULT (strftime('%s', 'now')), " + 
				"active TINYINT DEFAULT 0, " +
				"UNIQUE (identifier, packVersionCode, packType) ON CONFLICT IGNORE" + 
				");";

		final String entries_sql = "CREATE TABLE IF NOT EXISTS entries (" + 
				"_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
				"content BLOB, " + 
				"displayName VARCHAR(255) NOT NULL, " + 
				"identifier VARCHAR(255) NOT NULL, " +
				"packId INTEGER NOT NULL, " + 
				"FOREIGN KEY(packId) " +
				"REFERENCES packages(_id)" + 
				");";

		// This is an inner join grouped by pack, so inactive packs and packs with no entries never
		// appear here.
		final String entries_count_sql = "CREATE VIEW IF NOT EXISTS entries_count AS " + 
				"SELECT " +
				"t1._id, " +
				"t1.identifier, " +
				"t1.packVersionCode, " +
				"t1.packType, COUNT(t2._id) as items " +
				"FROM packages as t1, entries as t2 " + 
				" WHERE t1.active = 1 " +
				"AND t1._id = t2.packId GROUP by t1._id";

		// Deleting a package row removes its entries first, so the deletePack methods do not
		// delete entries themselves.
		final String delete_homeless_entries_sql = "CREATE TRIGGER IF NOT EXISTS delete_homeless_entries " + 
				"BEFORE DELETE ON packages " +
				"FOR EACH ROW " +
				"BEGIN " + 
				"DELETE FROM entries WHERE OLD._id = entries.packId; " + 
				"END";

		db.execSQL( packages_sql );
		db.execSQL( entries_sql );
		db.execSQL( entries_count_sql );
		db.execSQL( delete_homeless_entries_sql );

		final long t2 = System.currentTimeMillis();
		logger.log( "database creation time: " + ( t2 - t1 ) );
		initializeDatabase( db );
	}

	/**
	 * Every stored pack is discarded, and onCreate rebuilds the schema and reinstalls the bundled
	 * pack.
	 */
	public void onUpgrade( SQLiteDatabase db, int oldVersion, int newVersion ) {
		logger.info( "onUpgrade" );
		logger.log( "dropping tables.." );
		db.execSQL( "DROP TABLE IF EXISTS entries" );
		db.execSQL( "DROP TABLE IF EXISTS packages" );

		logger.log( "dropping views.." );
		db.execSQL( "DROP VIEW IF EXISTS entries_count" );

		logger.log( "dropping triggers..." );
		db.execSQL( "DROP TRIGGER IF EXISTS delete_homeless_entries" );

		onCreate( db );
	}

	@Override
	public void onDowngrade( SQLiteDatabase db, int oldVersion, int newVersion ) {
		// A downgrade rebuilds the database the same way an upgrade does.
		onUpgrade( db, oldVersion, newVersion );
	}

	@Override
	public void onOpen( SQLiteDatabase db ) {
		logger.info( "onOpen" );
		// This reinstalls the bundled pack when the app's own identifier has no active pack with
		// entries, or when the current app versionCode is missing. It also runs right after
		// onCreate, where the exists check stops a second install.
		if ( total( db, mContext.getPackageName() ) < 1 || !defaultInstalled( db ) ) {
			initializeDatabase( db );
		}
		super.onOpen( db );
	}

	/**
	 * Does nothing; returns immediately when logging is disabled.
	 */
	public void dump() {
		// This method has no output in either case.
		if ( !LoggerFactory.LOG_ENABLED ) return;
	}

	/**
	 * Returns the total number of items for the given package identifier
	 * 
	 * @param packagename
	 * @return
	 */
	int total( String packagename ) {
		return total( getReadableDatabase(), packagename );
	}

	int total( SQLiteDatabase db, String packageName ) {
		logger.info( "total" );
		SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
		builder.setTables( "entries_count" );

		// This counts rows of entries_count with this identifier, one per active pack with at
		// least one entry, across all versions and types.
		Cursor cursor = builder.query( db, new String[] { "_id" }, "identifier = ?", new String[] { packageName }, null, null, null );
		int count = cursor.getCount();

		logger.log( "total: " + count );
		IOUtils.closeSilently( cursor );
		return count;
	}

	/**
	 * This methods is used to determine if any active version of a package with the given type exists
	 * 
	 * @param packageName
	 * @param type
	 * @return cursor.count > 0
	 */
	boolean exists( String packageName, int type ) {
		return exists( getReadableDatabase(), packageName, -1, type );
	}

	/**
	 * Determines if a package record exists, regardless of its active flag
	 */
	boolean existsOrLoitering( String packageName, int type ) {
		logger.info( "existsOrLoitering: " + packageName + "(" + type + ")" );
		SQLiteDatabase db = getReadableDatabase();
		boolean result = false;
		SQLiteQueryBuilder builder = new SQLiteQueryBuilder();

		builder.setTables( "packages" );

		String[] projection = { "_id" };
		String sql = "identifier = ? AND packType = ?";
		String[] values = new String[] { packageName, String.valueOf( type ) };

		logger.log( "\tsql: " + sql );

		Cursor cursor = builder.query( db, projection, sql, values, null, null, null );
		if ( null != cursor ) {
			result = cursor.getCount() > 0;
		}
		IOUtils.closeSilently( cursor );
		return result;
	}

	/**
	 * This method is used to determine if a package exists or not. Only the active packages are returned.
	 * 
	 * @param packageName name of the package
	 * @param packVersionCode version of the package you are looking for, if you only want to find out if it exists simply pass -1 as test
	 *            value. If you want to get all the packages with version higher than the one specified, pass a negative value so the
	 *            cursor.count will be > 0
	 * @param type pack type.
	 * @return true if it exists, false otherways
	 */
	boolean exists( String packageName, int packVersionCode, int type ) {
		return exists( getReadableDatabase(), packageName, packVersionCode, type );
	}

	boolean exists( SQLiteDatabase db, String packageName, int packVersionCode, int type ) {
		logger.info( "exists: " + packageName + "(" + packVersionCode + "), type: " + type );
		boolean result = false;
		SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
		builder.setTables( "entries_count" );

		String[] projection = { "_id" };
		// A negative type or version turns its test from "=" into "> ?", so passing -1 matches any
		// type or version of 0 or more. For example, exists(db, "x", -1, -1) is true for any
		// active "x" that has entries. Only packs with items > 0 count as existing.
		String sql = "identifier = ? AND packType " + ( type > -1 ? "=" : ">" ) + " ? AND packVersionCode "
				+ ( packVersionCode > -1 ? "=" : ">" ) + " ? AND items > 0";
		// The order of these values must match the three placeholders: identifier, then type, then
		// version code.
		String[] values = new String[] { packageName, String.valueOf( type ), String.valueOf( packVersionCode ) };

		Cursor cursor = builder.query( db, projection, sql, values, null, null, null );
		if ( null != cursor ) {
			result = cursor.getCount() > 0;
		}
		IOUtils.closeSilently( cursor );
		return result;
	}

	/**
	 * Deletes the pack record
	 * 
	 * @param packageName id package name
	 * @param packVersionCode pack version
	 * @param type pack type
	 * @return the number of affected rows
	 */
	int deletePack( String packageName, int packVersionCode, int type ) {
		return deletePack( getWritableDatabase(), packageName, packVersionCode, type );
	}

	int deletePack( SQLiteDatabase db, String packageName, int packVersionCode, int type ) {
		logger.info( "deletePack: " + packageName + "(" + packVersionCode + "), type: " + type );
		// Only the exact identifier, version and type is removed, and the return value is the
		// number of package rows deleted.
		int result = db.delete( "packages", "identifier = ? AND packVersionCode = ? AND packType = ? ", new String[] { packageName, String.valueOf( packVersionCode ),
				String.valueOf( type ) } );
		printDatabase( db );
		return result;
	}

	/**
	 * Deletes all the versions of the given packageName id
	 * 
	 * @param packageName
	 * @param type
	 * @return the number of affected rows
	 */
	int deletePack( String packageName, int type ) {
		return deletePack( getWritableDatabase(), packageName, type );
	}

	int deletePack( SQLiteDatabase db, String packageName, int type ) {
		logger.info( "deletePack: " + packageName + ", type: " + type );
		// This removes every version of the identifier within the given type.
		int result = db.delete( "packages", "identifier = ? AND packType = ? ", new String[] {
				packageName, String.valueOf( type ) } );
		printDatabase( db );
		return result;
	}

	/**
	 * Deletes all versions of the given packagename
	 * 
	 * @param packageName
	 * @return
	 */
	int deletePack( String packageName ) {
		return deletePack( getWritableDatabase(), packageName );
	}

	int deletePack( SQLiteDatabase db, String packageName ) {
		logger.info( "deletePack: " + packageName );
		// This removes every version and type of the identifier.
		int result = db.delete( "packages", "identifier = ?", new String[] { packageName } );
		printDatabase( db );
		return result;
	}

	/**
	 * Insert an active pack record
	 * 
	 * @param identifier
	 * @param codename
	 * @param displayName
	 * @param packVersionCode
	 * @param minVersion
	 * @param packType
	 * @return
	 */
	public long insertPack( String identifier, String codename, String displayName, int packVersionCode, String minVersion, int packType ) {
		return insertPack( getWritableDatabase(), identifier, codename, displayName, packVersionCode, minVersion, packType );
	}

	public long insertPack( SQLiteDatabase db, String identifier, String codename, String displayName, int packVersionCode, String minVersion,
			int packType ) {
		logger.info( "insertPack: " + identifier + "(" + packVersionCode + "), type: " + packType );
		ContentValues values = new ContentValues();
		values.put( "active", 1 );
		values.put( "codename", codename );
		values.put( "displayName", displayName );
		values.put( "identifier", identifier );
		values.put( "minVersion", minVersion );
		values.put( "packVersionCode", packVersionCode );
		values.put( "packType", packType );
		
		// With CONFLICT_IGNORE, an insert that hits the unique clause returns -1 instead of a row
		// id. Unlike installFromStream, this does not remove older versions.
		final long result = db.insertWithOnConflict( "packages", null, values, SQLiteDatabase.CONFLICT_IGNORE );
		printDatabase( db );
		return result;
	}

	public long insertItem( long packId, String identifier, String displayName, byte[] content ) {
		return insertItem( getWritableDatabase(), packId, identifier, displayName, content );
	}

	public long insertItem( SQLiteDatabase db, long packId, String identifier, String displayName, byte[] content ) {
		logger.info( "insertItem " + identifier );
		ContentValues values = new ContentValues();
		values.put( "packId", packId );
		values.put( "identifier", identifier );
		values.put( "displayName", displayName );
		values.put( "content", content );
		final long result = db.insertWithOnConflict( "entries", null, values, SQLiteDatabase.CONFLICT_IGNORE );
		printDatabase( db );
		return result;
	}

	/**
	 * Loads a pack record like a bean containing all the needed information to load the full package
	 * 
	 * @param packagename
	 * @param packageversionCode
	 * @param type
	 * @return
	 */
	CDSPackage load( String packagename, int packageversionCode, int type ) {
		logger.info( "load: " + packagename + "(" + packageversionCode + "), " + "type: " + type );
		CDSPackage result = null;
		final SQLiteDatabase db = getReadableDatabase();

		{
			SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
			builder.setTables( "packages" );
			Cursor cursor =
					builder.query( db, new String[] { "_id", "identifier",
							"displayName", "minVersion", "packVersionCode" },
							"identifier = ? AND packType = ? AND packVersionCode = ? AND active = 1",
							new String[] { packagename, String.valueOf( type ), String.valueOf( packageversionCode ) }, null, null, null );

			// pack info
			if ( null != cursor ) {
				if ( cursor.moveToFirst() ) {
					final long packId = cursor.getLong( 0 );
					final String identifier = cursor.getString( 1 );
					final String displayName = cursor.getString( 2 );
					final String minVersion = cursor.getString( 3 );
					final int packVersion = cursor.getInt( 4 );

					result = new CDSPackage( packId, identifier, displayName, minVersion, packVersion, type );
					// The first cursor is closed before the variable is reused for the entries
					// query.
					IOUtils.closeSilently( cursor );

					builder = new SQLiteQueryBuilder();
					builder.setTables( "entries" );
					cursor =
							builder.query( db, new String[] { "_id", "identifier",
									"displayName" }, "packId = ?",
									new String[] { String.valueOf( packId ) }, null, null, null );
									
					if( null != cursor ){
						while( cursor.moveToNext() ){
							final long id = cursor.getLong( 0 );
							final String entry_identifier = cursor.getString( 1 );
							final String entry_displayName = cursor.getString( 2 );
							result.addItem( id, entry_identifier, entry_displayName );
						}
						IOUtils.closeSilently( cursor );
					}
				} else {
					IOUtils.closeSilently( cursor );
				}
			}
		}
		return result;
	}

	byte[] loadEntryContent( long id ) {
		byte[] content = null;
	
		final SQLiteDatabase db = getReadableDatabase();
		// This returns null when no entry has this id or when its content is null.
		Cursor cursor = db.rawQuery( "SELECT content FROM entries WHERE _id = " + id, null );
				
		if ( null != cursor ) {
			if( cursor.moveToFirst() ){
				content = cursor.getBlob( 0 );
			}
		}		
		IOUtils.closeSilently( cursor );
		return content;
	}

	public void printDatabase() {
		printDatabase(getReadableDatabase());
	}

	public void printDatabase( SQLiteDatabase db ) {
		if ( !LoggerFactory.LOG_ENABLED )
			return;

		logger.info( "|--------------------------- DATABASE --------------------------|" );

		Cursor c1 = db.rawQuery( "SELECT * FROM packages", null );

		if ( null != c1 ) {
			while ( c1.moveToNext() ) {
				long id = c1.getLong( c1.getColumnIndex( "_id" ) );
				String identifier = c1.getString( c1.getColumnIndex( "identifier" ) );
				// Entry lines below are logged with their parent pack's version and type.
				String version = c1.getString( c1.getColumnIndex( "packVersionCode" ) );
				int type = c1.getInt( c1.getColumnIndex( "packType" ) );
				logger.log( id + " = " + identifier + "(" + version + "), type: " + type );

				Cursor c2 = db.rawQuery( "SELECT * FROM entries WHERE packId=" + id, null );
				if ( null != c2 ) {
					while ( c2.moveToNext() ) {
						id = c2.getLong( c2.getColumnIndex( "_id" ) );
						identifier = c2.getString( c2.getColumnIndex( "identifier" ) );
						logger.log( "\t" + id + " = " + identifier + "(" + version + "), type: " + type );
					}
					c2.close();
				}
			}
			c1.close();
		}
		logger.info( "|---------------------------------------------------------------|" );
	}

	private void initializeDatabase( SQLiteDatabase db ) {
		logger.info( "fillDatabaseDefaults" );
		// This serializes installs that go through this instance.
		synchronized ( mInstallLock ) {
			if ( null != db && null != mContext ) {
				Resources res = mContext.getResources();

				int resId = res.getIdentifier( "aviary_default_effects", "raw", mContext.getPackageName() );
				// getIdentifier returns 0 when no such raw resource exists, and then nothing is
				// installed.
				if ( resId > 0 ) {
					try {
						installFromRes( db, res, resId, true );
					} catch ( Throwable t ) {
						t.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * Install a default set of effects from raw resources
	 * 
	 * @param res
	 * @param resId
	 * @throws IOException
	 * @throws JSONException
	 */
	private void installFromRes( SQLiteDatabase db, Resources res, int resId, boolean defaultPack ) throws IOException, JSONException {
		logger.info( "installFromRes: " + resId );
		InputStream stream = res.openRawResource( resId );
		InputStream buffer = new BufferedInputStream( stream );
		try {
			installFromStream( db, buffer, defaultPack );
		} finally {
			IOUtils.closeSilently( stream );
		}
	}

	private boolean defaultInstalled( SQLiteDatabase db ) {
		boolean result = false;

		if ( null != mContext ) {
			PackageInfo info = PackageManagerUtils.getPackageInfo( mContext );

			final String packIdentifier = mContext.getPackageName();
			// This is the host app's versionCode, used as the bundled pack's version.
			final int packVersionCode = info.versionCode;
			result = exists( db, packIdentifier, packVersionCode, -1 );
		}

		return result;
	}

	/**
	 * Add a pack providing a stream
	 * 
	 * @param defaultPack flag used to determine if a moalite package is from our default pack or not
	 * @param buffer
	 * @throws IOException
	 * @throws JSONException
	 */
	private void installFromStream( SQLiteDatabase db, InputStream buffer, boolean defaultPack ) throws IOException, JSONException {
		logger.info( "installFromStream" );
		// Mark and reset are used below, so the stream must support them.
		buffer = IOUtils.ensureMarkSupported( buffer );

		final MoaLiteParserFactory.MoaLiteParser parser = MoaLiteParserFactory.create();
		// The mark limit is the number of bytes available up front, so reset works as long as the
		// parser reads no more than that.
		final int limit = buffer.available();
		buffer.mark( limit );
		// The parser reads through the zip, and reset rewinds to the start so each item can scan
		// the same stream again.
		final MoaLitePack pack = parser.parseZip( buffer );
		buffer.reset();

		// Nothing is written when parsing gives null or a pack with zero items.
		if ( null != pack && pack.getCount() > 0 ) {

			final int packType = pack.getPackTypeInt();
			final String packIdentifier;
			final int packVersionCode;

			// The bundled pack is keyed by the host app's package name and versionCode, the same
			// key defaultInstalled checks. A new app version therefore reinstalls it and replaces
			// the older copy.
			if ( defaultPack ) {
				PackageInfo info = PackageManagerUtils.getPackageInfo( mContext );
				packIdentifier = mContext.getPackageName();
				packVersionCode = info.versionCode;
			} else {
				packVersionCode = pack.getPackVersionCode();
				packIdentifier = pack.getIdentifier();
			}

			logger.log( "packageVersion: " + packVersionCode );

			// The pack is only reinstalled when no active copy of this identifier, version and
			// type has entries.
			if ( !exists( db, packIdentifier, packVersionCode, packType ) ) {

				long packId = -1;

				final ContentValues values = new ContentValues();
				values.put( "active", 1 );
				values.put( "codename", pack.getCodename() );
				values.put( "displayName", pack.getDisplayName() );
				values.put( "minVersion", pack.getMinVersion() );
				values.put( "identifier", packIdentifier );
				values.put( "packVersionCode", packVersionCode );
				values.put( "packType", packType );

				// Deleting the old versions, inserting the pack and inserting its items run as one
				// transaction. If anything throws before setTransactionSuccessful, endTransaction
				// rolls everything back and the old versions stay in place.
				db.beginTransaction();

				try {

					// This deletes every version and type stored under this identifier, not only
					// the one being replaced. The delete_homeless_entries trigger removes their
					// entries first.
					int deleted = deletePack( db, packIdentifier );
					logger.log( "deleted old versions of this pack: " + deleted );

					packId = db.insertWithOnConflict( "packages", null, values, SQLiteDatabase.CONFLICT_REPLACE );

					logger.log( "created package with id: " + packId );

					// A packId of -1 means the insert failed. No items are added, but the
					// transaction still commits the deletion of the old versions.
					if ( packId > 0 ) {
						for ( int i = 0; i < pack.getCount(); i++ ) {
							final MoaLitePack.MoaLiteItem item = pack.getItemAt( i );
							final ByteArrayOutputStream outputContent = new ByteArrayOutputStream();

							// Each item's content is found by reading the zip from the beginning,
							// so the stream is marked and rewound around every item.
							buffer.mark( limit );
							final boolean success = item.loadContentFromZip( buffer, outputContent );
							buffer.reset();

							// Items whose content fails to load are skipped, and the pack is kept
							// with the rest.
							if ( success ) {
								values.clear();
								values.put( "packId", packId );
								values.put( "identifier", item.getRef() );
								values.put( "displayName", item.getDisplayName() );
								values.put( "content", outputContent.toByteArray() );

								long itemId = db.insert( "entries", null, values );
								logger.log( "created item with id: " + itemId );
							}
						}
					}

					db.setTransactionSuccessful();

				} finally {
					db.endTransaction();
					printDatabase(db);
				}
			}
		}
	}
}
