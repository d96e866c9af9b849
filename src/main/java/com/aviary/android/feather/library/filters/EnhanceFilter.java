/*
 * Wraps the native "enhance" action. It picks the variant by writing the lower-cased enum name
 * into the action's "name" parameter. In-place execution is not supported and always throws.
 */
package com.aviary.android.feather.library.filters;

import android.graphics.Bitmap;

import com.aviary.android.feather.headless.filters.NativeFilter;

import java.util.Locale;

import org.json.JSONException;

public class EnhanceFilter extends NativeFilter {
	
	public static enum Types{
		Autoenhance,
		Nightenhance,
		Backlightenhance,
		Labcorrect
	};
    
	EnhanceFilter(){
		super( new String[] { "enhance" } );
		setType( Types.Autoenhance );
    }
	
	public void setType( Types type ){
		synchronized( this ){
			// Locale.US keeps the lower-casing stable on every device locale; for example,
			// Backlightenhance becomes "backlightenhance".
			mActions.get( 0 ).setValue( "name", type.name().toLowerCase( Locale.US ) );
		}
	}
	
	@Override
	public void executeInPlace( Bitmap bitmap ) throws JSONException {
		throw new IllegalStateException( "NotImplemented" );
	}
}
