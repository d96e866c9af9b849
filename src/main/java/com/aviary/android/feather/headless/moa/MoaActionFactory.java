package com.aviary.android.feather.headless.moa;

import org.json.JSONException;
import org.json.JSONObject;

public class MoaActionFactory {

	public static MoaAction action( String name ) {
		return new MoaAction( name );
	}

	public static MoaActionList actionList() {
		return new MoaActionList();
	}

	/** The request metadata: the engine version the actions were written for */
	public static JSONObject metadata() {
		JSONObject metadata = new JSONObject();
		try {
			metadata.put( "version", Moa.getVersion() );
		} catch ( JSONException e ) {}
		return metadata;
	}
}
