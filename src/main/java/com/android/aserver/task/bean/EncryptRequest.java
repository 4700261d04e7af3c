/*
 * Wraps a payload string in an encrypted JSON envelope with a version and a timestamp, serialized
 * through the JSONable methods.
 */
package com.android.aserver.task.bean;

import com.android.aserver.io.BaseJSONable;
import com.android.aserver.io.JSONCreator;
import com.android.aserver.util.DesEncrypt;

import org.json.JSONException;
import org.json.JSONObject;

public class EncryptRequest extends BaseJSONable {

	public int mEncrpeVersion = 1;
	public long mTimeStamp;
	public String mData;

	@Override
	public void writeToJSON(JSONObject dest) throws JSONException {
		dest.put("encrpever", mEncrpeVersion);
		dest.put("timestamp", mTimeStamp);
		dest.put("data", mData);
	}

	@Override
	public void readFromJSON(JSONObject source) throws JSONException {
		// Only keys present in the source overwrite fields; absent keys leave the current values
		// in place.
		if (source.has("encrpever")) {
			mEncrpeVersion = source.getInt("encrpever");
		}
		if (source.has("timestamp")) {
			mTimeStamp = source.getLong("timestamp");
		}
		if (source.has("data")) {
			mData = source.getString("data");
		}
	}

	public static JSONCreator<EncryptRequest> CREATOR = new JSONCreator<EncryptRequest>(EncryptRequest.class);

	/**
	 * Stamps the current time in milliseconds and passes its decimal string to DesEncrypt as the
	 * key, so the serialized timestamp is that key. On any exception it returns false and mData
	 * keeps its old value.
	 */
	public boolean doEncrypt(String data) {
		mEncrpeVersion = 1;
		mTimeStamp = System.currentTimeMillis();
		try {
			mData = DesEncrypt.encrypt(data, String.valueOf(mTimeStamp));
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}
