package com.aviary.android.feather.library.providers;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.BaseColumns;

import com.aviary.android.feather.library.log.LoggerFactory;
import com.aviary.android.feather.library.utils.PackageManagerUtils;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class FeatherContentProvider extends ContentProvider {
    
    static final LoggerFactory.Logger   logger          = LoggerFactory.getLogger( "FeatherContentProvider", LoggerFactory.LoggerType.ConsoleLoggerType );
    static final int                    DATABASE_VERSION = 1;
    /**
     * ONE_HOUR is 3,600,000 ms and fits in an int. ONE_DAY and ONE_WEEK are computed as long, so
     * ONE_WEEK is 604,800,000 ms.
     */
    static final long                   ONE_HOUR         = ( 60 * 60 * 1000 );
    static final long                   ONE_DAY          = ( 24 * ONE_HOUR );
    static final long                   ONE_WEEK         = ( 7 * ONE_DAY );
    static final String                 DATABASE_NAME    = "com.aviary.feather.actions.sqlite";
    /**
     * Static and set in onCreate; every URI helper in the nested column classes reads it, so they
     * are valid only after the provider has been created.
     */
    private static String               AUTHORITY;
    
    private DatabaseHelper              mDatabase;
    private UriMatcher                  mUriMatcher;
    
    static final int                    MATCHER_SESSIONS              = 1;
    static final int                    MATCHER_SESSION_ID            = 2;
    static final int                    MATCHER_SESSION_NAME          = 3;
    static final int                    MATCHER_ACTIONS_SESSION_NAME  = 4;
    static final int                    MATCHER_ACTIONS_SESSION_ID    = 5;
    static final int                    MATCHER_ACTION_ID_SESSION_NAME = 6;
    
    static HashMap<String, String>      mSessionProjectionMap;
    static HashMap<String, String>      mActionProjectionMap;
    
    private void initializeStaticMethods( Context context ) {
        
        // get the authority for this content provider
        AUTHORITY = getAuthority( context );
        
        // SessionsDbColumns.init builds its URIs from AUTHORITY, so it must run after AUTHORITY is
        // assigned above. Swapping the two lines would bake an unset authority into CONTENT_URI.
        SessionsDbColumns.init( context );

        // some content uri examples:
        // content://<authority>/sessions -> all the available sessions
        // content://<authority>/sessions/uuid/AAAA-AAAA -> select the session with uuid = AAAA-AAAA
        mUriMatcher = new UriMatcher( UriMatcher.NO_MATCH );
        // "#" matches one numeric segment and "*" any single segment, so a uuid containing "/"
        // cannot match these patterns.
        mUriMatcher.addURI( AUTHORITY, "sessions", MATCHER_SESSIONS );
        mUriMatcher.addURI( AUTHORITY, "sessions/id/#", MATCHER_SESSION_ID );
        mUriMatcher.addURI( AUTHORITY, "sessions/uuid/*", MATCHER_SESSION_NAME );
        mUriMatcher.addURI( AUTHORITY, "sessions/id/#/actions", MATCHER_ACTIONS_SESSION_ID );
        mUriMatcher.addURI( AUTHORITY, "sessions/uuid/*/actions", MATCHER_ACTIONS_SESSION_NAME );
        mUriMatcher.addURI( AUTHORITY, "sessions/uuid/*/actions/id/#", MATCHER_ACTION_ID_SESSION_NAME );
        
        // Each column is qualified with its table name so the joined sessions-and-actions query
        // has no ambiguous _id or creation_time. The builder rejects projection columns that are
        // not keys of the map in use.
        mSessionProjectionMap = new HashMap<String, String>();
        mSessionProjectionMap.put( BaseColumns._ID, SessionsDbColumns.TABLE_NAME + "." + BaseColumns._ID );
        mSessionProjectionMap.put( SessionsDbColumns.SESSION, SessionsDbColumns.TABLE_NAME + "." + SessionsDbColumns.SESSION );
        mSessionProjectionMap.put( SessionsDbColumns.CREATION_TIME, SessionsDbColumns.TABLE_NAME + "." + SessionsDbColumns.CREATION_TIME );
        mSessionProjectionMap.put( SessionsDbColumns.FILE_NAME, SessionsDbColumns.TABLE_NAME + "." + SessionsDbColumns.FILE_NAME );
        
        mActionProjectionMap = new HashMap<String, String>();
        mActionProjectionMap.put( ActionsDbColumns._ID, ActionsDbColumns.TABLE_NAME + "." + ActionsDbColumns._ID );
        mActionProjectionMap.put( ActionsDbColumns.SESSION_ID, ActionsDbColumns.TABLE_NAME + "." + ActionsDbColumns.SESSION_ID );
        mActionProjectionMap.put( ActionsDbColumns.ACTIONS, ActionsDbColumns.TABLE_NAME + "." + ActionsDbColumns.ACTIONS );
        mActionProjectionMap.put( ActionsDbColumns.CREATION_TIME, ActionsDbColumns.TABLE_NAME + "." + ActionsDbColumns.CREATION_TIME );
    }

    /**
     * Looks up this class in the package's declared providers and returns the authority from that
     * entry. With no entry it falls back to package name plus class simple name, e.g. package
     * "com.foo" gives "com.foo.FeatherContentProvider".
     */
    private static String getAuthority( Context context ) {
        String thisName = FeatherContentProvider.class.getName();
        PackageInfo packageInfo = PackageManagerUtils.getPackageInfo( context, PackageManager.GET_PROVIDERS );
        if ( packageInfo != null ) {
            ProviderInfo[] providers = packageInfo.providers;
            if ( providers != null ) {
                for ( ProviderInfo p : providers ) {
                    if ( thisName.equals( p.name ) ) {
                        return p.authority;
                    }
                }
            }
        }
        return context.getPackageName() + "." + FeatherContentProvider.class.getSimpleName();
    }
    
    @Override
    public boolean onCreate() {
        initializeStaticMethods(getContext());
        logger.info("onCreate. AUTHORITY = " + AUTHORITY );
        // SQLiteOpenHelper opens the file lazily, so the tables and trigger are created on the
        // first getReadableDatabase or getWritableDatabase call.
        mDatabase = new DatabaseHelper( getContext(), DATABASE_NAME, null, DATABASE_VERSION );
        return true;
    }

    // print the current database stats
    private void printDatabaseStats() {
        logger.info("=== DATABASE STATS ===");
    
        // total sessions
        Cursor c = mDatabase.getReadableDatabase().query( SessionsDbColumns.TABLE_NAME, null, null, null, null, null, null );
        if ( null != c ) {
            logger.info("total sessions: " + c.getCount());

            // print sessions info
            if ( c.moveToFirst() ) {
                do {
                    int id_col = c.getColumnIndex( SessionsDbColumns._ID );
                    int time_col = c.getColumnIndex( SessionsDbColumns.CREATION_TIME );
                    
                    long session_id = c.getLong( id_col );
                    long ctime = c.getLong( time_col );
                    
                    logger.log( "session: " + session_id + ", created: " + new Date( ctime ) );
                    
                } while( c.moveToNext() );
            }
            
            c.close();
        }
        
        // Same one-week cutoff as purgeDatabase; this only counts the rows, and purgeDatabase
        // deletes them.
        long time = System.currentTimeMillis() - ( ONE_WEEK );
        
        Cursor cursor = mDatabase.getReadableDatabase().query( SessionsDbColumns.TABLE_NAME, null, SessionsDbColumns.CREATION_TIME
                + "<" + time, null, null, null, null );
        if ( null != cursor ) {
            logger.warning("we need to delere: " + cursor.getCount() + " loitering sessions");
            cursor.close();
        }
    }
    
    /**
     * Deleting sessions fires the delete_actions trigger, so each purged session takes its actions
     * with it. The cutoff is now minus 604,800,000 ms; for example, a now of 1,000,000,000,000
     * deletes rows created before 999,395,200,000.
     */
    private void purgeDatabase() {
        long time = System.currentTimeMillis() - ( ONE_WEEK );
        int total = mDatabase.getWritableDatabase().delete( SessionsDbColumns.TABLE_NAME, SessionsDbColumns.CREATION_TIME + "<"
                + time, null );
        logger.warning("deleted " + total + " loitering sessions");
    }
    
    @Override
    public Cursor query( Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder ) {
        logger.info("query: " + uri );
        
        int id = mUriMatcher.match( uri );
        SQLiteQueryBuilder query = new SQLiteQueryBuilder();

        String session = null;
        
        // Only the uuid session URI and the uuid actions URI are served. Every other code,
        // including NO_MATCH, returns null.
        switch ( id ) {
            case MATCHER_SESSION_NAME:
                session = uri.getLastPathSegment();
                query.setTables( SessionsDbColumns.TABLE_NAME );
                query.setProjectionMap( mSessionProjectionMap );
                // appendWhereEscapeString quotes the uuid as an SQL string literal, so its content
                // cannot alter the clause.
                query.appendWhere( SessionsDbColumns.SESSION + "=" );
                query.appendWhereEscapeString( session );
                break;
            
            case MATCHER_ACTIONS_SESSION_NAME:
                List<String> segments = uri.getPathSegments();
                if ( segments.size() >= 2 ) {
                    // Segments are [sessions, uuid, <uuid>, actions], so the uuid is the one
                    // before last. For sessions/uuid/abc/actions that is "abc".
                    session = segments.get( segments.size() - 2 );
                    // The comma join plus the _id = session_id condition yields only the actions
                    // of the named session. The actions projection map limits the output to action
                    // columns.
                    query.setTables( SessionsDbColumns.TABLE_NAME + ", " + ActionsDbColumns.TABLE_NAME );
                    query.setProjectionMap( mActionProjectionMap );
                    query.appendWhere(
                            String.format( "%s.%s = %s AND %s.%s = %s.%s",
                                    SessionsDbColumns.TABLE_NAME,
                                    SessionsDbColumns.SESSION,
                                    DatabaseUtils.sqlEscapeString( session ),
                                    SessionsDbColumns.TABLE_NAME,
                                    SessionsDbColumns._ID,
                                    ActionsDbColumns.TABLE_NAME,
                                    ActionsDbColumns.SESSION_ID ) );
                    // The caller's sortOrder is discarded: actions always come back oldest first
                    // by their creation time.
                    sortOrder = String.format( "%s.%s ASC", ActionsDbColumns.TABLE_NAME, ActionsDbColumns.CREATION_TIME );
                }
                else {
                    logger.error("invalid uri. session is missing");
                    return null;
                }
                break;

            default:
                logger.error("no content for this uri");
                return null;
        }

        SQLiteDatabase db = mDatabase.getReadableDatabase();
        // A caller's selection and selectionArgs are ANDed with the where clause built above. They
        // cannot widen the match beyond the session in the URI.
        return query.query( db, projection, selection, selectionArgs, null, null, sortOrder );
    }

    @Override
    public String getType( Uri uri ) {
        logger.info("getType: " + uri);

        // no mime type is provided
        return null;
    }

    @Override
    public Uri insert( Uri uri, ContentValues values ) {
        logger.info("insert: " + uri);

        int id = mUriMatcher.match( uri );
        Uri result = null;
        String session = null;
        long session_id = -1;
        
        switch ( id ) {
            
            // Every session insert first logs stats and then purges sessions older than a week, so
            // the table cannot grow past one week of sessions plus the new one.
            case MATCHER_SESSION_NAME: {
                printDatabaseStats();
                purgeDatabase();
                
                session = uri.getLastPathSegment();
                ContentValues contentValues = new ContentValues( values );
                // The uuid in the URI overrides any SESSION value passed in, and the creation time
                // is always set here, so callers cannot backdate a session.
                contentValues.put( SessionsDbColumns.SESSION, session );
                contentValues.put( SessionsDbColumns.CREATION_TIME, System.currentTimeMillis() );
                // SESSION is UNIQUE NOT NULL, so inserting a uuid that already exists makes insert
                // return -1. No URI is returned and no change is notified.
                long rowId = mDatabase.getWritableDatabase().insert( SessionsDbColumns.TABLE_NAME, null, contentValues );
                if ( rowId > 0 ) {
                    // The returned URI is the id form, sessions/id/<rowId>. That id is what
                    // ActionsDbColumns.getContentUri(long) needs to build the URI that inserts
                    // actions.
                    result = SessionsDbColumns.getContentUri( rowId );
                }
                
                }
                break;
            
            // The "#" pattern only admits digits, but a segment longer than a long, such as twenty
            // nines, still fails parseLong. The insert then returns null.
            case MATCHER_ACTIONS_SESSION_ID:
                List<String> segments = uri.getPathSegments();
                if ( segments != null && segments.size() >= 2 ) {
                    try {
                        session_id = Long.parseLong( segments.get( segments.size() - 2 ) );
                    } catch ( NumberFormatException e ) {
                        e.printStackTrace();
                        logger.error(e.toString());
                        return null;
                    }
                    
                    // An action is inserted only if its parent session row exists. An unknown id
                    // inserts nothing and returns null.
                    session = getSessionUUID( session_id );
                    
                    if ( session != null ) {
                        ContentValues contentValues = new ContentValues( values );
                        contentValues.put( ActionsDbColumns.CREATION_TIME, System.currentTimeMillis() );
                        contentValues.put( ActionsDbColumns.SESSION_ID, session_id );
                        long rowId = mDatabase.getWritableDatabase().insert( ActionsDbColumns.TABLE_NAME, null, contentValues );
                        if ( rowId > 0 ) {
                            // The action URI returned uses the uuid form, which is the shape
                            // delete accepts for removing a single action.
                            result = ActionsDbColumns.getContentUri( session, rowId );
                        }
                    }
                }
                break;
            
            default:
                logger.error("no content for this uri");
                break;
        }

        if ( result != null ) {
            logger.log( "result: " + result );
            // Observers are notified only for a successful insert, and only on the new row's URI.
            getContext().getContentResolver().notifyChange( result, null );
        }
        
        return result;
    }

    @Override
    public int delete( Uri uri, String selection, String[] selectionArgs ) {
        logger.info("delete: " + uri );
        
        int result = 0;
        
        switch ( mUriMatcher.match( uri ) ) {
            // delete the session, its actions are removed by the trigger
            case MATCHER_SESSION_NAME:
                String session = uri.getLastPathSegment();
                // Only the uuid from the URI selects the row. The caller's selection and
                // selectionArgs are not used.
                result = mDatabase.getWritableDatabase().delete( SessionsDbColumns.TABLE_NAME, SessionsDbColumns.SESSION + "=?",
                        new String[] { session } );
                break;
            
            // delete a single action
            case MATCHER_ACTION_ID_SESSION_NAME: {
                long action_id = -1;
                try {
                    // The action is deleted by its _id alone. The session uuid in the URI is not
                    // compared with the action's session.
                    action_id = Long.parseLong( uri.getLastPathSegment() );
                } catch ( NumberFormatException e ) {
                    logger.error("invalid action_id passed");
                    return 0;
                }
                // A "#" segment that parses is never negative, so this check only excludes the
                // initial -1.
                if ( action_id > -1 ) {
                    result = mDatabase.getWritableDatabase().delete( ActionsDbColumns.TABLE_NAME, ActionsDbColumns._ID + "='"
                            + action_id + "'", null );
                }
            }
                break;
            
            // delete all the actions for this session
            case MATCHER_ACTIONS_SESSION_NAME:
                List<String> segments = uri.getPathSegments();
                if ( segments.size() >= 2 ) {
                    session = segments.get( segments.size() - 2 );
                    // get the session id of this uuid
                    long session_id = getSessionID( session );
                    // getSessionID returns -1 for an unknown uuid, in which case nothing is
                    // deleted and 0 is returned.
                    if ( session_id > -1 ) {
                        result = mDatabase.getWritableDatabase().delete( ActionsDbColumns.TABLE_NAME,
                                ActionsDbColumns.SESSION_ID + "='" + session_id + "'", null );
                    }
                }
                break;
            
            default:
                logger.error("invalid uri");
                break;
        }
        
        logger.log( "deleted: " + result + " rows" );
        return result;
    }

    @Override
    public int update( Uri uri, ContentValues values, String selection, String[] selectionArgs ) {
        logger.info("update: " + uri);
        // Updates are not supported: nothing is written and 0 is always returned.
        return 0;
    }

    /**
     * Return the uuid for this session id
     * 
     * @param session_id
     * @return
     */
    String getSessionUUID( long session_id ) {
        String session = null;
        
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables( SessionsDbColumns.TABLE_NAME );
        qb.appendWhere( SessionsDbColumns._ID + "='" + session_id + "'" );
        qb.setProjectionMap( mSessionProjectionMap );
        
        Cursor cursor = qb.query( mDatabase.getReadableDatabase(), null, null, null, null, null, null );
        
        if ( cursor != null ) {
            if ( cursor.moveToFirst() ) {
                int column = cursor.getColumnIndex( SessionsDbColumns.SESSION );
                session = cursor.getString( column );
            }
            cursor.close();
        }
        
        return session;
    }
    
    /**
     * Return the id for this uuid
     * 
     * @param session
     * @return
     */
    long getSessionID( String session ) {
        long session_id = -1;
        
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables( SessionsDbColumns.TABLE_NAME );
        qb.appendWhere( SessionsDbColumns.SESSION + "=" );
        qb.appendWhereEscapeString( session );
        qb.setProjectionMap( mSessionProjectionMap );
        
        Cursor cursor = qb.query( mDatabase.getReadableDatabase(), null, null, null, null, null, null );
        if ( cursor != null ) {
            if ( cursor.moveToFirst() ) {
                int column = cursor.getColumnIndex( SessionsDbColumns._ID );
                session_id = cursor.getLong( column );
            }
            cursor.close();
        }
        
        return session_id;
    }

    /** The database definition */
    final class DatabaseHelper extends SQLiteOpenHelper {
        
        public DatabaseHelper( Context context, String name, SQLiteDatabase.CursorFactory factory, int version ) {
            super( context, name, factory, version );
        }

        /**
         * The delete_actions trigger is what removes a session's actions. SQLite only enforces the
         * REFERENCES clause when foreign keys are switched on, and the TEXT(64) length is not
         * enforced either.
         */
        @Override
        public void onCreate( SQLiteDatabase db ) {
            if ( null == db ) {
                throw new IllegalArgumentException("database cannot be null");
            }
            // a session is just a unique identifier grouping a list of actions
            db.execSQL( String.format( "CREATE TABLE %s ( %s INTEGER PRIMARY KEY AUTOINCREMENT, %s TEXT(64) UNIQUE NOT NULL, %s INTEGER NOT NULL, %s TEXT)", 
                    SessionsDbColumns.TABLE_NAME,
                    SessionsDbColumns._ID,
                    SessionsDbColumns.SESSION,
                    SessionsDbColumns.CREATION_TIME,
                    SessionsDbColumns.FILE_NAME ) );
            
            // an action represents a single action within a session
            db.execSQL( String.format( "CREATE TABLE %s ( %s INTEGER PRIMARY KEY AUTOINCREMENT, %s INTEGER REFERENCES %s(%s) NOT NULL, %s BLOB, %s INTEGER NOT NULL)", 
                    ActionsDbColumns.TABLE_NAME, 
                    ActionsDbColumns._ID, 
                    ActionsDbColumns.SESSION_ID,
                    SessionsDbColumns.TABLE_NAME,
                    SessionsDbColumns._ID,
                    ActionsDbColumns.ACTIONS,
                    ActionsDbColumns.CREATION_TIME ) );
            
            // trigger to delete all the actions once a session is deleted
            db.execSQL( String.format( "CREATE TRIGGER delete_actions BEFORE DELETE ON %s BEGIN DELETE FROM %s WHERE %s.%s = old.%s; END",
                    SessionsDbColumns.TABLE_NAME, 
                    ActionsDbColumns.TABLE_NAME,
                    ActionsDbColumns.TABLE_NAME, 
                    ActionsDbColumns.SESSION_ID,
                    SessionsDbColumns._ID ) );
        }
        
        /**
         * Only logs. Raising DATABASE_VERSION leaves the existing tables and trigger exactly as
         * they are.
         */
        @Override
        public void onUpgrade( SQLiteDatabase db, int oldVersion, int newVersion ) {
            logger.info("onUpgrade. from " + oldVersion + " to " + newVersion);            
        }
    }

    /**
     * {@link BaseColumns} for each session.
     * 
     * @see BaseColumns
     */
    public static final class SessionsDbColumns implements BaseColumns {
        
        /** the tablename */
        static final String TABLE_NAME              = "table_sessions";
        
        /** the uuid */
        public static final String SESSION          = "session";
        
        /** creation time */
        public static final String CREATION_TIME    = "creation_time";
        
        /** the file name associated to this session */
        public static final String FILE_NAME        = "file_name";
        
        /** The content:// style URL for this table */
        public static final String SCHEME           = "content://";
        
        /** id to retrieve all sessions */
        public static final String PATH_SESSIONS    = "/sessions";
        
        /** id used to retrieve a single session */
        public static final String PATH_SESSION_ID  = PATH_SESSIONS + "/";
        
        public static final String CONTENT_TYPE     = "vnd.android.cursor.dir/vnd.aviary.session";
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.aviary.session";
        
        static Uri CONTENT_ID_URI_BASE;
        static Uri CONTENT_URI;
        
        static void init( Context context ) {
            CONTENT_URI = Uri.parse( SCHEME + AUTHORITY + PATH_SESSIONS );
            CONTENT_ID_URI_BASE = Uri.parse( SCHEME + AUTHORITY + PATH_SESSION_ID );
        }
        
        /**
         * Creates a new uri for the corresponding session uuid
         * 
         * @param session
         *            the session uuid
         * @return the session content uri
         */
        public static Uri getContentUri( Context context, String session ) {
            // The uuid is concatenated as is. A value containing "/" or "?" changes the path or
            // query of the resulting URI.
            return Uri.parse( SCHEME + getAuthority( context ) + PATH_SESSION_ID + "uuid/" + session );
        }
        
        /**
         * Creates a new uri using a session id
         * 
         * @param session_id
         *            the session id
         * @return
         */
        public static Uri getContentUri( long session_id ) {
            return Uri.parse( CONTENT_ID_URI_BASE + "id/" + session_id );
        }

        /** This class will help me to retrieve all the columns of this content provider */
        public static final class Session {
            protected Session() {}
            
            /** the session id */
            public long id;
            
            /** the session uuid */
            public String session;
            
            /** the creation time of this session */
            public long ctime;
            
            /** the file name of this session */
            public String file_name;
            
            /**
             * Instantiate a new {@link Session} object given a cursor
             * 
             * @param cursor
             *            the cursor that will be used to retrieve the session infos.
             * @return a new isntance of a {@link Session} class
             * 
             * @example
             * 
             *          <pre>
             *          ContentResolver resolver = getContentResolver();
             *          Uri uri = SessionsDbColumns.getContentUri( context, &quot;uuid&quot; );
             *          Session session;
             *          Cursor cursor = resolver.query( uri, null, null, null, null );
             *          if ( null != cursor ) {
             *              session = Session.Create( cursor );
             *              cursor.close();
             *          }
             *          </pre>
             */
            public static Session Create( Cursor cursor ) {
                // Reads only the first row and moves the cursor there. Returns null for a null or
                // empty cursor or one without an _id column. Any other missing column leaves its
                // field at null or 0.
                Session s = null;
                if ( cursor != null ) {
                    if ( cursor.moveToFirst() ) {
                        int id_col = cursor.getColumnIndex( SessionsDbColumns._ID );
                        int name_col = cursor.getColumnIndex( SessionsDbColumns.SESSION );
                        int time_col = cursor.getColumnIndex( SessionsDbColumns.CREATION_TIME );
                        int file_col = cursor.getColumnIndex( SessionsDbColumns.FILE_NAME );
                        
                        if ( id_col > -1 ) {
                            s = new Session();
                            s.id = cursor.getLong( id_col );
                            if ( name_col > -1 )
                                s.session = cursor.getString( name_col );
                            if ( time_col > -1 )
                                s.ctime = cursor.getLong( time_col );
                            if ( file_col > -1 )
                                s.file_name = cursor.getString( file_col );
                        }
                    }
                }
                return s;
            }
        }
    }

    /**
     * {@link BaseColumns} for each action.
     * 
     * @see BaseColumns
     */
    static final public class ActionsDbColumns implements BaseColumns {

        /** actions tablename */
        static final public String TABLE_NAME      = "table_actions";
        
        /** the session_id associated to this action */
        static final public String SESSION_ID      = "session_id";
        
        /** The actions in binary format */
        static final public String ACTIONS         = "actions";
        
        /** the creation time */
        static final public String CREATION_TIME   = "creation_time";

        /** The MIME type for this table */
        static final public String CONTENT_TYPE    = "vnd.android.cursor.dir/vnd.aviary.action";
        
        /** The item MIME type for this table */
        static final public String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.aviary.action";
        
        static final public String PATH_ACTIONS    = "/actions";
        static final public String PATH_ACTION_ID  = PATH_ACTIONS + "/";
        static final public String SCHEME          = "content://";
        
        /**
         * Creates a new uri that will retrieve all the actions for the corresponding session uuid
         * 
         * @param session
         *            the session uuid
         * @return the session content uri
         */
        static public Uri getContentUri( Context context, String session ) {
            return Uri.parse( SCHEME + getAuthority( context ) + SessionsDbColumns.PATH_SESSION_ID + "uuid/" + session + "/actions" );
        }
        
        /**
         * Creates a new content uri that will retrieve all the actions for the corresponding session id. Using this
         * uri, all the actions for this session can be inserted.
         * 
         * @see {@link FeatherContentProvider#MATCHER_ACTIONS_SESSION_ID}
         * @param session_id
         *            the session id number
         * @return the session content uri
         */
        static public Uri getContentUri( Context context, long session_id ) {
            // This id-based actions URI is the only form insert accepts for adding actions.
            return Uri.parse( SCHEME + getAuthority( context ) + SessionsDbColumns.PATH_SESSION_ID + "id/" + session_id + "/actions" );
        }
        
        /**
         * Creates a new content uri that will retrieve the single action specified by the <code>action_id</code> of a
         * session specified by the <code>session_id</code>.
         * 
         * @param session_id
         *            the parent session id of the action_id
         * @param action_id
         *            the action_id identifier
         * @return the action content uri
         */
        static public Uri getContentUri( long session_id, long action_id ) {
            return Uri.parse( SessionsDbColumns.CONTENT_ID_URI_BASE + "id/" + session_id + "/actions/id/" + action_id );
        }
        
        /**
         * Creates a new content uri that will retrieve the single action specified by the <code>action_id</code> of a
         * session specified by the <code>session_uuid</code>.
         * 
         * @see {@link FeatherContentProvider#MATCHER_ACTION_ID_SESSION_NAME}
         * @param session_uuid
         *            the parent session uuid of the action_id
         * @param action_id
         *            the action_id identifier
         * @return the action content uri
         */
        static public Uri getContentUri( String session_uuid, long action_id ) {
            return Uri.parse( SessionsDbColumns.CONTENT_ID_URI_BASE + "uuid/" + session_uuid + "/actions/id/" + action_id );
        }

        /** This class will help me to retrieve all the columns of this content provider */
        static public final class Action {

            protected Action() {};
            
            /** the action id */
            public long id;
            
            /** the binary actions */
            public byte[] actions;
            
            /** the creation time of this session */
            public long ctime;
            
            /** the parent session id */
            public long session_id;
            
            public String getActions() {
                if( actions != null ) {
                    // Decodes with the platform default charset. A null blob gives an empty
                    // string, not null.
                    return new String( actions );
                }
                return "";
            }

            /**
             * Instantiate a new {@link Action} object given a cursor
             * 
             * @param cursor
             *            the cursor that will be used to retrieve this action infos.
             * @return the new object instantiated <code> cursor</code>
             * 
             * @example
             * 
             *          <pre>
             *          ContentResolver resolver = getContentResolver();
             *          Uri uri = ActionsDbColumns.getContentUri( context, &quot;uuid&quot; );
             *          Action actions[];
             *          Cursor cursor = resolver.query( uri, null, null, null, null );
             *          if ( null != cursor ) {
             *              actions = new Action[ cursor.getCount() ];
             *              int i = 0;
             *              do {
             *                  actions[ i ] = Action.Create( cursor );
             *                  i++;
             *              } while ( cursor.moveToNext() );
             *              cursor.close();
             *          }
             *          </pre>
             */
            public static Action Create( Cursor cursor ) {
                // Reads the row the cursor is already on and does not move it, so the caller must
                // position the cursor first. Only the _id column is checked; the other three are
                // expected to be present.
                Action a = null;
                if ( null != cursor ) {
                    int id_col = cursor.getColumnIndex( ActionsDbColumns._ID );
                    int actions_col = cursor.getColumnIndex( ActionsDbColumns.ACTIONS );
                    int time_col = cursor.getColumnIndex( ActionsDbColumns.CREATION_TIME );
                    int session_id_col = cursor.getColumnIndex( ActionsDbColumns.SESSION_ID );

                    if ( id_col > -1 ) {
                        a = new Action();
                        a.id = cursor.getLong( id_col );
                        a.ctime = cursor.getLong( time_col );
                        a.actions = cursor.getBlob( actions_col );
                        a.session_id = cursor.getLong( session_id_col );
                    }
                }
                return a;
            }
        }
    }
}
