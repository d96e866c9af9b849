/*
 * Builds a native filter around one "memegen" action that draws top and bottom caption text; each
 * setter writes a pair or a single value into that action.
 */
package com.aviary.android.feather.library.filters;

import com.aviary.android.feather.headless.filters.NativeFilter;
import com.aviary.android.feather.headless.moa.MoaAction;

public class MemeFilter extends NativeFilter {
	
	/**
	 * Reference to the sole "memegen" action, taken once in the constructor.
	 */
	private MoaAction mAction;
	
	/**
	 * Package-private; FilterLoaderFactory.get(MEME) creates it.
	 */
	MemeFilter(){
		super( new String[]{ "memegen" } );
		mAction = mActions.get( 0 );
    }
	
	/**
	 * Text and its size are always set together, so a caption can't be given without a size.
	 */
	public void setTopText( String topText, double textSize ){
		mAction.setValue( "toptext", topText );
		mAction.setValue( "topsize", textSize );
	}
	
	public void setBottomText( String bottomText, double textSize ){
		mAction.setValue( "bottomtext", bottomText );
		mAction.setValue( "bottomsize", textSize );
	}
	
	public void setTopOffset( double x, double y ){
		mAction.setValue( "topxoff", x );
		mAction.setValue( "topyoff", y );
	}
	
	public void setBottomOffset( double x, double y ){
		mAction.setValue( "bottomxoff", x );
		mAction.setValue( "bottomyoff", y );
	}
	
	public void setTextScale( double scalePercentage ){
		mAction.setValue( "scale", scalePercentage );
	}
}
