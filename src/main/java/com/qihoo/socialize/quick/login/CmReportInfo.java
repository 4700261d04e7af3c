/*
 * Wraps a JSONObject as an AccountReport whose JSON is the object's string form; a null object
 * makes toJson throw.
 */
package com.qihoo.socialize.quick.login;

import com.qihoo360.accounts.api.auth.AccountReport;

import org.json.JSONObject;

public class CmReportInfo implements AccountReport {
	
	private JSONObject mObject;
	
	public CmReportInfo(JSONObject object) {
		mObject = object;
	}

	@Override
	public String toJson() {
		return mObject.toString();
	}
}
