package com.aviary.android.feather.headless.moa.moalite;

/**
 * The version "major.minor.patch" of the action list (proclist) format of a pack or of the engine.
 */
public class MoaLiteProclistVersion {

	private final int mMajor;
	private final int mMinor;
	private final int mPatch;

	public MoaLiteProclistVersion( int major, int minor, int patch ) {
		mMajor = major;
		mMinor = minor;
		mPatch = patch;
	}

	/** @return the version, or null when the text is not "a.b.c" */
	public static MoaLiteProclistVersion fromString( String text ) {
		if ( text == null ) return null;
		String[] parts = text.trim().split( "\\." );
		if ( parts.length != 3 ) return null;
		try {
			return new MoaLiteProclistVersion( Integer.parseInt( parts[0] ), Integer.parseInt( parts[1] ), Integer.parseInt( parts[2] ) );
		} catch ( NumberFormatException e ) {
			return null;
		}
	}

	/** True when other has the same major version and is not newer than this one */
	public boolean supports( MoaLiteProclistVersion other ) {
		if ( other.mMajor != mMajor ) return false;
		if ( other.mMinor != mMinor ) return other.mMinor < mMinor;
		return other.mPatch <= mPatch;
	}

	@Override
	public String toString() {
		return mMajor + "." + mMinor + "." + mPatch;
	}
}
