/*
 * Gives JSONable subclasses a toString built from writeToJSON; a JSONException is swallowed, so
 * the output may be partial.
 */
package com.android.aserver.io;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 基类JSONable实现
 */
public abstract class BaseJSONable implements JSONable {

	public String toString() {
		JSONObject obj = new JSONObject();
		try {
			writeToJSON(obj);
		} catch (JSONException ex) {
			//ignore
		}
		return obj.toString();
	}
}
