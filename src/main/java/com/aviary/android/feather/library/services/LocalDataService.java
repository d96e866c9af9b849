/*
 * Holds per-session state for the source and destination images: path, URIs, output format (JPEG
 * by default), pixel size and EXIF metadata. Object fields go through synchronized accessors,
 * while the size array is copied in and out without locking.
 */
package com.aviary.android.feather.library.services;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;

/**
 * Class holding locally acquired data
 */
public final class LocalDataService extends EffectContextService {

	private String sourceImagePath;
	private Uri sourceImageUri;
	private Uri destImageUri;
	private Bitmap.CompressFormat outputFormat;
	private int[] sourceImageSize;
	private Bundle exifBundle;

	public LocalDataService( EffectContext context ) {
		super( context );
		outputFormat = Bitmap.CompressFormat.JPEG;
		sourceImageSize = new int[2];
		exifBundle = new Bundle();
	}

	/**
	 * Copies both stored values into the caller's array, which must have at least two elements.
	 */
	public void getSourceImageSize( int[] size ) {
		size[0] = sourceImageSize[0];
		size[1] = sourceImageSize[1];
	}

	/**
	 * Copies the values rather than keeping the caller's array, so later changes to that array
	 * leave the stored size alone.
	 */
	public void setSourceImageSize( int[] size ) {
		sourceImageSize[0] = size[0];
		sourceImageSize[1] = size[1];
	}

	public final synchronized String getSourceImagePath() {
		return sourceImagePath;
	}

	public final synchronized void setSourceImagePath( String sourceImagePath ) {
		this.sourceImagePath = sourceImagePath;
	}

	public final synchronized Uri getSourceImageUri() {
		return sourceImageUri;
	}

	public final synchronized void setSourceImageUri( Uri sourceImageUri ) {
		this.sourceImageUri = sourceImageUri;
	}

	public final synchronized Uri getDestImageUri() {
		return destImageUri;
	}

	public final synchronized void setDestImageUri( Uri destImageUri ) {
		this.destImageUri = destImageUri;
	}

	public final synchronized Bitmap.CompressFormat getOutputFormat() {
		return outputFormat;
	}

	public final synchronized void setOutputFormat( Bitmap.CompressFormat outputFormat ) {
		this.outputFormat = outputFormat;
	}

	/**
	 * Replaces rather than merges: clearing first drops keys missing from the new bundle.
	 */
	public final synchronized void setOriginalExifBundle( Bundle bundle ) {
		exifBundle.clear();
		exifBundle.putAll( bundle );
	}

	/**
	 * Returns the live internal bundle, so caller edits change the stored metadata outside the
	 * lock.
	 */
	public final synchronized Bundle getOriginalExifBundle() {
		return exifBundle;
	}

	@Override
	public void dispose() {}
}
