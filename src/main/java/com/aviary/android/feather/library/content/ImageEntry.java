/*
 * Holds one image's media-store metadata, which can be filled from a query cursor or through
 * setters. It can be turned back into ContentValues for inserting or updating a media row. Fields
 * start with defaults so that partially filled entries still produce usable values. Any column the
 * cursor lacks keeps its default. Location is kept only when both coordinates are present.
 */
package com.aviary.android.feather.library.content;

import android.content.ContentValues;
import android.database.Cursor;
import android.location.Location;
import android.provider.MediaStore.Images.Media;

import com.aviary.android.feather.library.log.LoggerFactory;

public class ImageEntry {

    /**
     * -1 means the entry was never loaded from a row that carries an id.
     */
    private long _id = -1;
    private String _data;
    /**
     * Date added defaults to seconds since the epoch, while date taken below defaults to
     * milliseconds, so the two defaults are in different units.
     */
    private long _date_added = System.currentTimeMillis() / 1000;
    private long _date_taken = System.currentTimeMillis();
    private String _description = "";
    private String _title = "";
    private long _size = -1;
    private int _orientation = 0;
    private String _mimeType = "image/jpeg";
    private String _bucket_name;
    private long _bucket_id = -1;
    private Location _location;

    public ImageEntry() {
    }

    /**
     * Each column is looked up by name, and getColumnIndex returns -1 when it is absent. A cursor
     * projected with only some columns therefore overwrites only those fields and leaves the rest
     * at their current values. The cursor must already be positioned on a row.
     */
    public void load( Cursor cursor ) {
        int id_column = cursor.getColumnIndex( Media._ID );
        int data_column = cursor.getColumnIndex( Media.DATA );
        int added_column = cursor.getColumnIndex( Media.DATE_ADDED );
        int taken_column = cursor.getColumnIndex( Media.DATE_TAKEN );
        int description_column = cursor.getColumnIndex( Media.DESCRIPTION );
        int title_column = cursor.getColumnIndex( Media.TITLE );
        int size_column = cursor.getColumnIndex( Media.SIZE );
        int orientation_column = cursor.getColumnIndex( Media.ORIENTATION );
        int mime_column = cursor.getColumnIndex( Media.MIME_TYPE );
        int lat_column = cursor.getColumnIndex( Media.LATITUDE );
        int lon_column = cursor.getColumnIndex( Media.LONGITUDE );
        int bucket_id_column = cursor.getColumnIndex( Media.BUCKET_ID );
        int bucket_name_column = cursor.getColumnIndex( Media.BUCKET_DISPLAY_NAME );

        if ( id_column > -1 ) _id = cursor.getLong( id_column );
        if ( data_column > -1 ) _data = cursor.getString( data_column );
        if ( added_column > -1 ) _date_added = cursor.getLong( added_column );
        if ( taken_column > -1 ) _date_taken = cursor.getLong( taken_column );
        if ( description_column > -1 ) _description = cursor.getString( description_column );
        if ( size_column > -1 ) _size = cursor.getLong( size_column );
        if ( orientation_column > -1 ) _orientation = cursor.getInt( orientation_column );
        if ( mime_column > -1 ) _mimeType = cursor.getString( mime_column );
        if ( title_column > -1 ) _title = cursor.getString( title_column );
        if ( bucket_id_column > -1 ) _bucket_id = cursor.getLong( bucket_id_column );
        if ( bucket_name_column > -1 ) _bucket_name = cursor.getString( bucket_name_column );

        // Location is rebuilt only when both latitude and longitude columns exist. If either is
        // missing, any previously set location is kept.
        if ( lat_column > -1 && lon_column > -1 ) {
            double lat = cursor.getDouble( lat_column );
            double lon = cursor.getDouble( lon_column );
            _location = new Location( "" );
            _location.setLatitude( lat );
            _location.setLongitude( lon );
        }
    }
    
    public long getDateAdded(){
    	return _date_added;
    }
    
    public void setDateAdded(long value){
    	_date_added = value;
    }
    
    public long getDateTaken(){
    	return _date_taken;
    }
    
    public void setDateTaken(long value){
    	_date_taken = value;
    }
    
    public long getBucketId() {
        return _bucket_id;
    }
    
    public String getBucketDisplayName() {
        return _bucket_name;
    }

    /**
     * Writes every scalar field through the given logger, one line each. Location is not included.
     */
    public void print( final LoggerFactory.Logger logger ) {
        logger.log( "_id: " + _id );
        logger.log( "title: " + _title );
        logger.log( "time added: " + _date_added );
        logger.log( "time taken: " + _date_taken );
        logger.log( "data: " + _data );
        logger.log( "mime: " + _mimeType );
        logger.log( "description: " + _description );
        logger.log( "orientation: " + _orientation );
        logger.log( "size: " + _size );
        logger.log( "bucket id: " + _bucket_id );
        logger.log( "bucket name: " + _bucket_name );
    }

    /**
     * Puts title, description, orientation, both dates and mime type into a fresh ContentValues.
     * The id, data path, size and bucket fields are never included. Latitude and longitude are
     * added only when a location is set, so an entry without one leaves those keys absent rather
     * than writing nulls.
     */
    public ContentValues generateContentValues() {
        ContentValues values = new ContentValues();
        values.put( Media.TITLE, _title );
        values.put( Media.DESCRIPTION, _description );
        values.put( Media.ORIENTATION, _orientation );
        values.put( Media.DATE_ADDED, _date_added );
        values.put( Media.DATE_TAKEN, _date_taken );
        values.put( Media.MIME_TYPE, _mimeType );

        if ( _location != null ) {
            values.put( Media.LATITUDE, _location.getLatitude() );
            values.put( Media.LONGITUDE, _location.getLongitude() );
        }

        return values;
    }

    /**
     * The value set here is read back by getData and print. It is not copied into
     * generateContentValues.
     */
    public void setData( String data ) {
        this._data = data;
    }
    
    public void setDescription( String description ) {
        this._description = description;
    }
    
    public void setTitle( String title ) {
        this._title = title;
    }
    
    public void setSize( long size ) {
        this._size = size;
    }

    public void setOrientation( int orientation ) {
        this._orientation = orientation;
    }

    public void setMimeType( String mimeType ) {
        this._mimeType = mimeType;
    }

    /**
     * Passing null removes the latitude and longitude keys from later generateContentValues
     * results.
     */
    public void setLocation( Location location ) {
        this._location = location;
    }
    
    public long getId() {
        return _id;
    }
    
    public String getData() {
        return _data;
    }
    
    public String getDescription() {
        return _description;
    }
    
    public String getTitle() {
        return _title;
    }
    
    public long getSize() {
        return _size;
    }

    public int getOrientation() {
        return _orientation;
    }

    public String getMimeType() {
        return _mimeType;
    }

    public Location getLocation() {
        return _location;
    }
}
