/*
 * Builds statistics URLs about video playback and sends them through the shared Volley queue
 * without using the replies, and keeps a map from video URL to an expiry time for URLs that failed
 * to play. Each report collects the same device fields (verify id, version name, channel, model,
 * network type) and fills them into a positional String.format template. videPluginStatistics runs
 * on a worker thread and reports the play result. It then either marks the URL as failed through
 * videofailStaticstics, which also sends a separate failure report, or removes it from the map.
 * videoTimeStatistics reuses the URL from getVideoTimeStatistics and appends the play time.
 */
package com.qihoo.souplugin.browser.feature.Feature_VideoPlugin;

import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.qihoo.haosou.common.http.HttpManager;
import com.qihoo.shenbian._public.util.DeviceUtils;
import com.qihoo.haosou.msearchpublic.util.LogUtils;
import com.qihoo.haosou.common.util.NetworkManager;
import com.qihoo.msearch.activity.AppGlobal;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class VideoPluginUtils {
    public static  final String PARAM_FOR_IS_PLAY="mso_isPlay";
    public static  final String VALUE_FOR_IS_PLAY="1";

    public static  final String PARAM_FOR_URL="pc_u";
    /**
     * Maps a video URL to the absolute time in milliseconds until which it counts as failed; it is
     * a plain HashMap, so each access locks on the map itself, since the reporting methods run on
     * worker threads.
     */
    private static Map<String, Long> videofailList = new HashMap<String, Long>();

    /**
     * Every request sent here shares this listener and the error listener below; both bodies are
     * empty, so server replies and network errors are dropped.
     */
    static  Response.Listener<String>listener=new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {

        }
    };
    static Response.ErrorListener errorListener=new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
        }
    };

    /**
     * The constant's name, produced by toString, is sent as the loc parameter; UNKNOWN is used
     * whenever a caller passes null.
     */
    public enum PlayLocation {
        SEARCH_RESULT,
        LOAD_PAGE,
        FULL_SCREEN,
        NEWS_PAGE,
        NEWS_VIDEO,
        UNKNOWN,
    }
    /**
     * Stores now plus cacheTime, so the entry holds an expiry instant rather than a duration; a
     * second call for the same URL overwrites and extends it.
     */
    public static void addUrlToPlayFailedList(String videoUrl, int cacheTime) {
        synchronized (videofailList) {
            videofailList.put(videoUrl, System.currentTimeMillis() + cacheTime);
        }
    }
    public static void removeUrlFromFailedList(String videoUrl) {
        synchronized (videofailList) {
            videofailList.remove(videoUrl);
        }
    }
    public static void videofailStaticstics(String videoUrl){
        // Null or empty URLs are skipped entirely, so nothing is marked and nothing is sent.
        if(!TextUtils.isEmpty(videoUrl)) {
            // The failure mark lasts one hour: 1*60*60*1000 = 3,600,000 ms added to the current
            // time.
            addUrlToPlayFailedList(videoUrl, 1*60*60*1000);
            // baseUrl already holds a query string, so the template joins the remaining fields
            // with an ampersand; each %n$s picks the n-th argument of the format call.
            String urlFormat=  "%1$s&userid=%2$s&version=%3$s&channel=%4$s&phone_type=%5$s&network_type=%6$s&log=%7$s";
            String baseUrl="http://m.search.example/videofail?srcg=msearch_app";
            String userId= DeviceUtils.getVerifyId(AppGlobal.getBaseApplication());
            String version= DeviceUtils.getVersionName();
            String channel= AppGlobal.getChannel();
            String phone_type=DeviceUtils.getModel();
            String network_type= NetworkManager.getInstance(AppGlobal.getBaseApplication()).getNetworkType();
            // The video URL is encoded so that its own question marks and ampersands stay inside
            // the log value and do not split the outer query.
            String logUlString=URLEncoder.encode(videoUrl);

            String url = String.format(urlFormat, baseUrl,userId,version,channel,phone_type,network_type,logUlString);
            StringRequest stringRequest=new StringRequest(url,listener,errorListener);
            HttpManager.getInstance().addToRequestQueue(stringRequest);

        }
    }
    /**
     * Only builds and returns the URL and sends nothing; baseUrl ends in a question mark, so the
     * template's first field begins directly with userid.
     */
    public static String getVideoTimeStatistics(String videoUrl,String query,PlayLocation location){
        String urlFormat=  "%1$suserid=%2$s&version=%3$s&channel=%4$s&phone_type=%5$s&network_type=%6$s&query=%7$s&play_url=%8$s&site=%9$s&loc=%10$s";
        String baseUrl="http://stats.example/mso_app/video.htm?";
        String userId= DeviceUtils.getVerifyId(AppGlobal.getBaseApplication());
        String version= DeviceUtils.getVersionName();
        String channel= AppGlobal.getChannel();
        String phone_type=DeviceUtils.getModel();
        String network_type= NetworkManager.getInstance(AppGlobal.getBaseApplication()).getNetworkType();
        String queryString= URLEncoder.encode("__TIME__");
        String logUlString=URLEncoder.encode(videoUrl);
        // Falling back to UNKNOWN keeps the toString call in the format arguments from failing on
        // null; a null or empty query is sent as an empty value.
        if(location==null)
            location=PlayLocation.UNKNOWN;
        String url = String.format(urlFormat, baseUrl,userId,version,channel,phone_type,network_type,queryString,logUlString,URLEncoder.encode(TextUtils.isEmpty(query) ? "" : query),location.toString());
        return url;
    }
    public static void videoTimeStatistics(final String videoUrl,final String query,final long time,final PlayLocation location){
        // Each call starts its own thread so the device lookups and queueing stay off the caller's
        // thread; any exception is caught and logged here and never reaches the caller.
        new Thread(){
            @Override
            public void run() {
                try{
                    String url=getVideoTimeStatistics(videoUrl,query,location);
                    // The play time is appended after formatting, so a time of 5000 makes the URL
                    // end with &playtime=5000; the unit is whatever the caller passes.
                    url+="&playtime=" + time;
                    StringRequest stringRequest=new StringRequest(url,listener,errorListener);
                    HttpManager.getInstance().addToRequestQueue(stringRequest);
                    Log.e("VideoTime",url);
                }catch(Exception e){
                    LogUtils.e(e);
                }
            }
        }.start();

    }
    public static void videPluginStatistics(final String videoUrl,final boolean isPlayed,final boolean isTimeOut,final String query,final PlayLocation location){


        new Thread() {
            @Override
            public void run() {
                try {
                    String urlFormat = "%1$suserid=%2$s&version=%3$s&channel=%4$s&phone_type=%5$s&network_type=%6$s&query=%7$s&play_url=%8$s&play=%9$s&reason=%10$s&loc=%11$s";
                    String baseUrl = "http://stats.example/mso_app/video.htm?";
                    String userId = DeviceUtils.getVerifyId(AppGlobal.getBaseApplication());
                    String version = DeviceUtils.getVersionName();
                    String channel = AppGlobal.getChannel();
                    String phone_type = DeviceUtils.getModel();
                    String network_type = NetworkManager.getInstance(AppGlobal.getBaseApplication()).getNetworkType();
                    String queryString = URLEncoder.encode(TextUtils.isEmpty(query) ? "" : query);
                    String play_url = URLEncoder.encode(videoUrl);
                    String play_reason = "";
                    // Concatenating the boolean with an empty string yields the text true or false
                    // for the play field.
                    String playResult = isPlayed + "";
                    // reason stays empty unless the attempt timed out.
                    if (isTimeOut) {
                        play_reason = "timeout";
                    }
                    PlayLocation playLocation = location;
                    if(playLocation==null)
                        playLocation=PlayLocation.UNKNOWN;
                    String url = String.format(urlFormat, baseUrl, userId, version, channel, phone_type, network_type, queryString, play_url, playResult, play_reason, playLocation.toString());
                    StringRequest stringRequest = new StringRequest(url, listener, errorListener);
                    HttpManager.getInstance().addToRequestQueue(stringRequest);
                    // Runs after the main report is queued: a failed play sends a second,
                    // failure-only report and marks the URL failed for an hour, while a successful
                    // play clears any earlier mark.
                    if (!isPlayed) {
                        videofailStaticstics(videoUrl);
                    } else {
                        removeUrlFromFailedList(videoUrl);
                    }
                } catch (Exception e) {
                    LogUtils.e(e);
                }
            }
        }.start();


    }
}
