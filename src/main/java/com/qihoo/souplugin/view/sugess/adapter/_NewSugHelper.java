/*
 * Builds the request URL for a query, fetches it synchronously and parses the JSON reply into
 * RelateSugessItem entries. getSearchSugesstion drives the path: GetSugUrl, then
 * FinalHttp.getSync, then PraseSigResponse, which walks data, then its sug list, then each word. A
 * null or empty response, a Gson parse error, or a missing data or sug node each yield an empty
 * list rather than null. A Volley listener also parses a JSONObject reply the same way and
 * forwards the list to the SugResponseListner held in mcallback.
 */
package com.qihoo.souplugin.view.sugess.adapter;

import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.qihoo.haosou.common.util.FinalHttp;
import com.qihoo.haosou.msearchpublic.util.LogUtils;
import com.qihoo.souplugin.json._NewSugNode;
import com.qihoo.souplugin.view.sugess.RelateSugessItem;
import com.qihoo.souplugin.view.sugess.SugessItem;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class _NewSugHelper {
    /**
     * Format template; its single %s takes the URL-encoded query.
     */
    private final String SUG_URL = "http://m.so.com/suggest/mso?kw=%s&src=msoapp&count=10";
    private final String SUG_URL_TEST= "http://sug-test.example/suggest/mso?kw=%s&src=msoapp&count=10";

    private SugResponseListner mcallback;

    /**
     * Returns "" for a null or empty query. Encoding is UTF-8 form encoding, so "a b" becomes
     * "a+b" and non-ASCII text becomes %XX bytes. The fallback on UnsupportedEncodingException
     * only swaps spaces for %20.
     */
    public String GetSugUrl(String query)
    {
        if(TextUtils.isEmpty(query))
        {
            return "";
        }
        String q;
        try {
            q = URLEncoder.encode(query, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            LogUtils.e(e);
            q=query.replaceAll(" ","%20");
        }
        return String.format(SUG_URL,q);
    }



    /**
     * Returns a fresh list, empty when sJson is null or empty or when any node on the data, sug,
     * word path is missing.
     */
    public List<SugessItem> PraseSigResponse(String sJson, _NewSugNode result) {
        List<SugessItem> outList = new ArrayList<SugessItem>();
        if (!TextUtils.isEmpty(sJson)) {
            Gson gson = new Gson();
            _NewSugNode node = null;
            // Malformed JSON is logged and treated like an absent node instead of propagating.
            try {
                node = gson.fromJson(sJson, new TypeToken<_NewSugNode>() {
                }.getType());
            } catch (Exception e) {
                LogUtils.e(e);
            }
            if (node != null) {
                _NewSugNode.QueryList list=node.getData();
                if(list!=null){
                    List<_NewSugNode.QueryList.WordItem> items=list.getSug();
                    if(items!=null){
                        for(_NewSugNode.QueryList.WordItem item : items)
                        {
                            // The one-argument constructor is used, so isHistory stays false for
                            // fetched words.
                            RelateSugessItem outitem = new RelateSugessItem(item.getWordString());
                            outList.add(outitem);
                        }
                    }
                }
            }
        }

        return outList;
    }


    /**
     * Waits on getSync for the reply, which suits a background caller such as
     * SuggessLoader.onEventAsync.
     */
    public List<SugessItem> getSearchSugesstion(String query) {
        String sugUrl = GetSugUrl(query);
        FinalHttp finalHttp = new FinalHttp();
        Object response = finalHttp.getSync(sugUrl);
        if (response != null) {
            // The reply object is turned into text with toString before parsing.
            String sjson = response.toString();
            if (!TextUtils.isEmpty(sjson)) {
                return PraseSigResponse(sjson,null);
            }

        }
        return new ArrayList<SugessItem>();
    }

    /**
     * Receives the parsed list from ReqListener.
     */
    public interface SugResponseListner {
        public void OnResponse(List<SugessItem> outList);
    }


    /**
     * Volley success callback: serialises the JSONObject back to a string, reuses
     * PraseSigResponse, then hands the list to mcallback if one is set.
     */
    private Response.Listener<JSONObject> ReqListener=new  Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            String sJson = response.toString();
            _NewSugNode result = null;
            List<SugessItem> outList = PraseSigResponse(sJson,result);
            if (mcallback != null) {
                mcallback.OnResponse(outList);
            }
        }
    };

    private Response.ErrorListener ReqErrorListener=new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {

        }
    };
}
