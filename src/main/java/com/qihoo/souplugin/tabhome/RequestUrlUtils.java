/*
 * Sends Volley requests through the shared HttpManager queue and returns nothing to the caller: a
 * GET whose response or error is only logged, and a click report posted as a form.
 */
package com.qihoo.souplugin.tabhome;

import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.qihoo.haosou.common.http.HttpManager;
import com.qihoo.souplugin.properties.UrlConfig;

import java.util.HashMap;
import java.util.Map;

public class RequestUrlUtils {

	public static void RequestUrl(String url) {

		// The listeners only log; the response body is not parsed or passed on.
		StringRequest jsonObjRequest = new StringRequest(Request.Method.GET, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String rootObject) {

						Log.i("tabhome_log", "RequestUrl:  rootObject = " + rootObject);
					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {

				Log.i("tabhome_log", "RequestUrl error = " + error);
			}
		});

		HttpManager.getInstance().addToRequestQueue(jsonObjRequest);
	}

	public static void ReportClick(String userid,String source,String group,String click_id) {

		// qid is always passed empty to the report URL builder.
		String qid = "";
		String url = UrlConfig.HomeNewsClkReport(source,group,qid);
		Log.i("tabhome_log", "report url =" + url);
		final String c_l = click_id;
		// No response or error listeners are given. The click id travels in the POST body as the
		// c_l form field, which Volley reads from getParams for POST requests.
		StringRequest jsonObjRequest = new StringRequest(Request.Method.POST, url, null, null) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("c_l", c_l);

				return map;
			}
		};


		HttpManager.getInstance().addToRequestQueue(jsonObjRequest);
	}
}
