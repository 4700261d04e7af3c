/*
 * Sends text to a segmentation web service with Volley and turns the JSON reply into SegmentBean
 * items. getSplitChar filters emoji, builds a signed GET URL through getSegmentUrl, and queues the
 * request on the HttpManager queue. It reports back through IResponse: onFinish gets the words in
 * reply order, and onFailure gets service errors, bad JSON or network errors.
 */
package com.qihoo.souplugin.view.wordbreaks;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.qihoo.haosou.common.http.HttpManager;
import com.qihoo.msearch.activity.AppGlobal;
import com.qihoo.pushsdk.utils.MD5Util;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WordSegmentUtil {

	private static final String Salt = "YOUR_SEGMENT_SALT";
	private static final String SEGEMNT_URL =  "http://api.www.so.com/segment?";
	private static final int OOV_LEVEL = 3;
	private static final int T2S = 0;
	private static final int SPACE_MODE = 0;
	private static final int SPECIAL_CHAR_CONV = 0;

	private static String API_TOKEN = "YOUR_API_TOKEN";
	private static String API_URL = "http://api.bosonnlp.com/tag/analysis";

	/**
	 * The m parameter is the first 16 characters of the MD5 of the raw q followed by Salt, so it
	 * is computed on the unencoded text, while q is sent URL-encoded.
	 */
	public static String getSegmentUrl(String q,Context context) {
		String url = SEGEMNT_URL;
		url += "&q=" + URLEncoder.encode(q).replace(" ", "");
		url += "&m=" + MD5Util.getMD5code(q+Salt).substring(0, 16);
		return url;
	}
	/**
	 * 获取切割后的词组
	 * @param text
	 * @param iresponse
	 */
	public static void getSplitChar(String text,final IResponse iresponse){

		// Empty text returns without any request or callback.
		if(TextUtils.isEmpty(text)|| text.isEmpty()){
			return;
		}
		Log.d("lvgaili","text:"+text);
		// Emoji are filtered before the URL is built, so both q and its signature use the filtered
		// text.
		String newtext = EmojiFilter.filterWeixinEmoji(text);
		StringRequest strRequest = new StringRequest(
                Request.Method.GET, getSegmentUrl(newtext,AppGlobal.getBaseApplication()),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                    	// An empty response body fires neither callback.
                    	if(!TextUtils.isEmpty(response)){
                    		try {
								JSONObject jObject = new JSONObject(response);
								// optInt gives 0 when errno is absent, so success depends on
								// message being exactly "success".
								if (jObject.optInt("errno") == 0 && "success".equals(jObject.optString("message"))) {

									JSONArray word_list = jObject.optJSONArray("data");
									List<SegmentBean> selStrs = new ArrayList<SegmentBean>();
									// One bean per array element in reply order. optString turns a
									// missing field into an empty string.
									for (int i = 0; i < word_list.length(); i++) {
										SegmentBean strs = new SegmentBean();
										strs.display = word_list.getJSONObject(i).optString("display");
										strs.word = word_list.getJSONObject(i).optString("word");
										selStrs.add(strs);
									}
									iresponse.onFinish(selStrs);

								} else {
									iresponse.onFailure("数据异常");
								}

							} catch (JSONException e) {
								e.printStackTrace();
								iresponse.onFailure(e.getMessage());
							}
                    	}
                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                    	
                    	iresponse.onFailure(volleyError.getMessage());
                    }
                });
		
		
		HttpManager.getInstance().addToRequestQueue(strRequest);
	}
	/**
	 * Each request produces at most one of these calls: onFinish with the words, or onFailure with
	 * a message.
	 */
	public interface IResponse{
		public void onFinish(List<SegmentBean> words);
		public void onFailure(String errorMsg);
	}
}
