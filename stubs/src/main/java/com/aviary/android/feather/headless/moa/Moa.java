/*
 * STAND-IN for the native image engine, which is not part of this library and can't be had here.
 * It lets the library's code run: it reads the request's actions and hands the input bitmap back.
 * It renders nothing.
 */
package com.aviary.android.feather.headless.moa;

import org.json.JSONException;
import org.json.JSONObject;

public class Moa {

	public static enum CPUArchAbi {
		CPU_TYPE_ARM, CPU_TYPE_ARM7, CPU_TYPE_X86
	}

	/** the engine version that the library's own packs target */
	public static int getVersion() {
		return 9;
	}

	/** the version of the action list (proclist) format that this engine reads */
	public static String getProclistVersion() {
		return "1.2.0";
	}

	/** the build for the machine this runs on */
	public static CPUArchAbi getCpuBuild() {
		String arch = System.getProperty( "os.arch", "" );
		if ( arch.contains( "86" ) || arch.contains( "amd64" ) ) return CPUArchAbi.CPU_TYPE_X86;
		if ( arch.contains( "aarch64" ) || arch.contains( "v7" ) ) return CPUArchAbi.CPU_TYPE_ARM7;
		return CPUArchAbi.CPU_TYPE_ARM;
	}

	/**
	 * Reads the actions of the request; the output is the input bitmap, and the output string the
	 * number of actions read.
	 */
	public static void applyActions( MoaResult result ) {
		if ( result.active == 0 ) return;
		try {
			result.outputString = String.valueOf( new JSONObject( result.inputString ).getJSONArray( "actions" ).length() );
		} catch ( JSONException e ) {
			throw new IllegalArgumentException( "Invalid actions", e );
		}
		result.outputBitmap = result.inputBitmap;
	}
}
