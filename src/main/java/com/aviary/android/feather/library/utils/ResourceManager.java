package com.aviary.android.feather.library.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;

import java.io.IOException;
import java.io.InputStream;

/**
 * Every lookup resolves names against mPackageName through mResources, so the same name can yield
 * different resources for different packages.
 */
public class ResourceManager {

	private PackageManager mPackageManager;
	private Resources mResources;
	private String mPackageName;
	private boolean mIsExternal;
	private Context mContext;

	public ResourceManager( Context context, ApplicationInfo info ) throws NameNotFoundException {
		mContext = context;
		setPackageName( info.packageName );
	}

	public ResourceManager( Context context, String packageName ) throws NameNotFoundException {
		mContext = context;
		setPackageName( packageName );
	}

	private void setPackageName( String value ) throws NameNotFoundException {
		mPackageManager = mContext.getPackageManager();
		mPackageName = value;
		// This throws NameNotFoundException when the package is not installed, so the constructors
		// fail instead of leaving mResources null.
		mResources = mPackageManager.getResourcesForApplication( value );
		// True when the target package differs from the one running this code, so lookups then
		// read another app's resources.
		mIsExternal = !value.equals( mContext.getPackageName() );
	}

	public String getPackageName() {
		return mPackageName;
	}

	public Resources getResources() {
		return mResources;
	}

	public boolean isExternal() {
		return mIsExternal;
	}

	/**
	 * List the assets from a specific path.
	 * 
	 * @param aPath
	 *           the asset path to list
	 * @return the asset names, or null on error
	 */
	public String[] listAssets( String aPath ) {
		try {
			return mResources.getAssets().list( aPath );
		} catch ( IOException e ) {
			// The IOException is swallowed, so callers see null.
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * List the filters available in this package
	 * 
	 * @return the 'filters_list' array, or null if missing
	 */
	public String[] listFilters() {
		int id = mResources.getIdentifier( "filters_list", "array", mPackageName );

		if ( id != 0 ) {
			return mResources.getStringArray( id );
		}
		return null;
	}

	/**
	 * Return the number of filters in this package. <br />
	 * Basically will return the size of the 'filters_list' array - 1
	 * 
	 * @return number of filters, -1 otherwise
	 */
	public int getNumFilters() {
		String[] filters = listFilters();
		if ( filters != null ) {
			// Only arrays with two or more entries count, and one entry is dropped, so five
			// entries give 4 and a single entry gives -1.
			if ( filters.length > 1 ) {
				return filters.length - 1;
			}
		}
		return -1;
	}

	/**
	 * Returns the total number of stickers available
	 * 
	 * @return number of stickers, -1 otherwise
	 */
	public int getNumStickers() {
		String[] stickers = listAssets( "stickers" );
		if ( stickers != null ) {
			// An empty or unreadable "stickers" folder yields -1, never 0.
			if ( stickers.length > 0 ) {
				return stickers.length;
			}
		}
		return -1;
	}
	
	/**
	 * Returns the filter label given a filter name
	 * 
	 * @param name
	 *           the filter name
	 * @return the label, or the name itself if no label exists
	 */
	public CharSequence getFilterLabel( CharSequence name ) {
		// With name "abc" the key is "feather_plugin_filter_abc_name". An identifier of 0 means no
		// such string, so the name itself is returned.
		int id = mResources.getIdentifier( "feather_plugin_filter_" + name + "_name", "string", mPackageName );
		if ( id != 0 ) {
			return mResources.getString( id );
		}
		return name;
	}

	/**
	 * Get access to a specific filter drawable
	 * 
	 * @param name
	 *           the filter name
	 * @return the thumbnail drawable, or null if missing
	 */
	public Drawable getFilterDrawable( CharSequence name ) {
		// With name "abc" the key is "feather_plugin_filter_abc_thumb".
		return getDrawable( "feather_plugin_filter_" + name + "_thumb" );
	}

	public InputStream openAsset( String name ) throws IOException {
		return mResources.getAssets().open( name );
	}

	public Drawable getDrawable( String name ) {
		int id = mResources.getIdentifier( name, "drawable", mPackageName );
		if ( id == 0 ) {
			return null;
		}
		return mResources.getDrawable( id );
	}

	public Drawable getDrawable( int resId ) {
		return mResources.getDrawable( resId );
	}

	public ColorStateList getColorStateList( String name ) {
		int id = mResources.getIdentifier( name, "color", mPackageName );
		if ( id == 0 ) {
			return null;
		}
		return mResources.getColorStateList( id );
	}

	public int getColor( String name, int defaultValue ) {
		int id = mResources.getIdentifier( name, "color", mPackageName );
		if ( id == 0 ) {
			return defaultValue;
		}
		return mResources.getColor( id );
	}

	public float getDimension( String name ) {
		int id = mResources.getIdentifier( name, "dimen", mPackageName );
		if ( id == 0 ) {
			return 0;
		}
		return mResources.getDimension( id );
	}

	public int getInteger( String name, int defaultValue ) {
		int id = mResources.getIdentifier( name, "integer", mPackageName );
		if ( id == 0 ) {
			return defaultValue;
		}
		return mResources.getInteger( id );
	}

	public CharSequence getString( String name, CharSequence defaultValue ) {
		int id = getIdentifier( name, "string" );
		if ( id != 0 ) {
			return mResources.getString( id );
		}
		return defaultValue;
	}

	public int[] getPadding( String name ) {
		// A missing side reads as 0, so a name such as "pad" may define any of padLeft, padTop,
		// padRight and padBottom.
		int[] out = new int[4];

		// left, top, right, bottom
		out[0] = getInteger( name + "Left", 0 );
		out[1] = getInteger( name + "Top", 0 );
		out[2] = getInteger( name + "Right", 0 );
		out[3] = getInteger( name + "Bottom", 0 );

		return out;
	}

	public XmlResourceParser getLayout( String name ) {
		int id = mResources.getIdentifier( name, "layout", mPackageName );
		if ( id == 0 ) {
			return null;
		}
		return mResources.getLayout( id );
	}

	public int getIdentifier( String name, String defType ) {
		return mResources.getIdentifier( name, defType, mPackageName );
	}

	public int getIdentifier( String name ) {
		return mResources.getIdentifier( name, "id", mPackageName );
	}

}
