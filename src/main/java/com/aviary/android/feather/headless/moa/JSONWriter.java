/*
 * Builds the engine request by turning each action into an object holding its name and a params
 * object with one key per value set on it. The array of these goes beside the metadata.
 * encodeValue converts each value on the way.
 */
package com.aviary.android.feather.headless.moa;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Writes an action list as the engine's request:
 * {"metadata": {...}, "actions": [{"name": "...", "params": {...}}, ...]}
 */
public class JSONWriter {

	public static String encode( MoaActionList actions, JSONObject metadata ) throws JSONException {
		JSONArray array = new JSONArray();
		for ( MoaAction action : actions ) {
			JSONObject params = new JSONObject();
			for ( Map.Entry<String, Object> entry : action.mValues.entrySet() ) {
				params.put( entry.getKey(), encodeValue( entry.getValue() ) );
			}
			array.put( new JSONObject().put( "name", action.getName() ).put( "params", params ) );
		}
		return new JSONObject().put( "metadata", metadata ).put( "actions", array ).toString();
	}

	private static Object encodeValue( Object value ) throws JSONException {
		if ( value instanceof MoaParameter ) {
			// Reparsing the parameter's own JSON text embeds it as a JSON value rather than a
			// quoted string: text {"x":1} becomes a nested object.
			return new JSONTokener( ( (MoaParameter<?>) value ).encode().toString() ).nextValue();
		}
		if ( value instanceof List ) {
			JSONArray array = new JSONArray();
			for ( Object item : (List<?>) value ) {
				array.put( encodeValue( item ) );
			}
			return array;
		}
		if ( value instanceof CharSequence ) {
			return value.toString();
		}
		return value;
	}
}
