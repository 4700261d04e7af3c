/*
 * Volley JSON request that is never stored in Volley's cache and always gets a fresh timestamp
 * parameter in its URL. Instances come only from GetInstance, which appends the timestamp before
 * calling the private constructor. Headers and form params from the parent class pass through an
 * MSearchRequestOption, the retry policy is fixed, and the body is decoded with the charset from
 * the response headers before parsing as JSON.
 */
package com.qihoo.haosou.common.http;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonObjectRequest;

import java.io.UnsupportedEncodingException;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MSearchJsonRequest extends JsonObjectRequest
{
	/**
	 * Each request gets its own option object, through which the parent's headers and params are
	 * passed.
	 */
	private MSearchRequestOption mOption = new MSearchRequestOption();
	private MSearchJsonRequest(MSearchRequestOption.HttpMethod method, String url, JSONObject jsonRequest,
			Response.Listener<JSONObject> listener, Response.ErrorListener errorListener)
	{
		super(method.getvalue(), url, jsonRequest, listener, errorListener);
		setShouldCache(false);
	}

	public static MSearchJsonRequest GetInstance(MSearchRequestOption.HttpMethod method, String url, JSONObject jsonRequest,
			Response.Listener<JSONObject> listener, Response.ErrorListener errorListener)
	{
		String urltemp = String.format(Locale.getDefault(),"%s&zxztm=%d", url, System.currentTimeMillis());
		return new MSearchJsonRequest(method, urltemp, jsonRequest, listener, errorListener);
	}

	@Override
	public Map<String, String> getHeaders()
			throws AuthFailureError {
			Map<String,String> parent=super.getHeaders();
			return mOption.getHeaders(parent);
	}

	@Override
	protected Map<String, String> getParams() throws AuthFailureError {
		Map<String,String> parent=super.getParams();
		return mOption.getParams(parent);
	}

	@Override
	public RetryPolicy getRetryPolicy() {
		return retryPolicy;
	}
	
	/**
	 * Volley's DefaultRetryPolicy with a 15000 ms timeout, one retry and a backoff multiplier of
	 * 1, so the retry also waits 15 s.
	 */
	RetryPolicy retryPolicy=new DefaultRetryPolicy(15000, 1, 1F);
	
	/** 
	 * 获取json数据的方法 
	 */  
	@Override  
	protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
	    Response result=null;
		// Bytes are decoded with the charset named in Content-Type; an unknown charset or text
		// that is not a JSON object becomes a ParseError for the error listener.
		try {  
	        String jsonString = new String(response.data,  
	                HttpHeaderParser.parseCharset(response.headers));  
	        result=
	                Response.success(new JSONObject(jsonString),  
	                        HttpHeaderParser.parseCacheHeaders(response));  
	    } catch (UnsupportedEncodingException e) {  
	    	result=
	            Response.error(new ParseError(e)); 
	    } catch (JSONException je) {  
	    	result=
	            Response.error(new ParseError(je)); 
	    }
	    return result;
	} 
}
