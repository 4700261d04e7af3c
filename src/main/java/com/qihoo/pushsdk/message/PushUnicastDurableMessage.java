/*
 * Sends one unicast message through the HTTP API in two Volley POSTs. postMessage picks the
 * endpoints. queryAuthorization posts a signed app key and timestamp and, on errno 0 with a data
 * object, passes data.access_token to sendMessage. sendMessage then posts the token with fixed
 * notification or pass-through fields, addressed to the user id or the device value. The URLs and
 * the request queue are static and shared, and failures only end in a log entry, with nothing
 * reported back to the caller.
 */
package com.qihoo.pushsdk.message;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.qihoo.pushsdk.cx.PushClientConfig;
import com.qihoo.pushsdk.utils.AndroidUtils;
import com.qihoo.pushsdk.utils.LogUtils;
import com.qihoo.pushsdk.utils.MD5Util;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发送点对点持久通知或透传消息
 */
public class PushUnicastDurableMessage {
    private static final String TAG = PushUnicastDurableMessage.class.getSimpleName();
    /**
     * Defaults used until postMessage overwrites them; each request reads these static fields when
     * it is built.
     */
    private static String AUTHORIZATION_URL = "https://api.service.example:8443/api/v2/authorization";
    private static String SERVICE_URL = "https://api.service.example:8443/api/v2/messages/send";
    /**
     * Shared, lazily created queue; getRequestQueue returns the same instance once it exists.
     */
    private static RequestQueue requestQueue;

    public static void postMessage(final Context context, final boolean notification) {
        //客户端选择接入的服务器，默认接入线上环境
        if (PushClientConfig.isSupportOpenApi(context)) {
            SERVICE_URL = "http://cluster1.service.example:6600/message/send?type=UnicastDurable";
        } else {
            if (PushClientConfig.isIsTestServer()) {
                AUTHORIZATION_URL = "https://test.service.example:8443/api/v2/authorization";
                SERVICE_URL = "https://test.service.example:8443/api/v2/messages/send";
            } else {
                AUTHORIZATION_URL = "https://api.service.example/api/v2/authorization";
                SERVICE_URL = "https://api.service.example/api/v2/messages/send";
            }
        }

        /**
         * 请求 authToken
         */
        queryAuthorization(context, new TokenCallback() {
            // This success path is the only way sendMessage is reached, so a failed token request
            // means no message is sent.
            @Override
            public void onToken(String authToken) {
                /**
                 * 请求 noticePacket
                 */
                PushUnicastDurableMessage.sendMessage(context, notification, authToken);
            }
        });
    }

    /**
     * Continuation that chains the second request from inside the first request's response
     * listener.
     */
    private interface TokenCallback {
        void onToken(String authToken);
    }

    /**
     * 请求 authToken
     */
    private static void queryAuthorization(final Context context, final TokenCallback callback) {
        // Volley delivers responses on the main thread by default, so onToken and the second
        // request start there.
        Response.Listener sendMessageListener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                handleResponse(response);
            }

            @SuppressWarnings("unchecked")
            public void handleResponse(String response) {
                LogUtils.d(TAG, "Response:" + response);
                // An empty response, a non-zero errno, a missing data object or a parse error all
                // stop silently. optInt gives 0 when errno is absent, so a body without errno
                // counts as success, and optString passes an empty token when access_token is
                // missing.
                if (TextUtils.isEmpty(response)) {
                    return;
                }

                try {
                    JSONObject jsonObj = new JSONObject(response);

                    int errorCode = jsonObj.optInt("errno");
                    if (errorCode == 0) {
                        JSONObject data = jsonObj.optJSONObject("data");
                        if (data != null) {
                            String access_token = data.optString("access_token");
                            callback.onToken(access_token);
                        }
                    }
                } catch (Throwable e) {
                    //ignore
                }
            }
        };

        // Network and HTTP errors are only logged; there is no retry and no token callback.
        Response.ErrorListener sendMessageListenererrorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtils.d(TAG, "VolleyError:" + error);
            }
        };

        // getParams is overridden so Volley sends the map as a form-encoded POST body; it is
        // evaluated when the request is performed, so the timestamp reflects send time.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, AUTHORIZATION_URL,
                sendMessageListener, sendMessageListenererrorListener) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return getHashMap(context);
            }
        };

        // Reuses the static queue, creating it from the application context on first use.
        requestQueue = getRequestQueue(context);
        requestQueue.add(stringRequest);
    }

    /**
     * 请求 noticePacket
     */
    public static void sendMessage(final Context context, final boolean notification, final String authToken) {
        // The send response is only logged and not parsed.
        Response.Listener sendMessageListener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                handleResponse(response);
            }

            @SuppressWarnings("unchecked")
            public void handleResponse(String response) {
                LogUtils.d(TAG, "Response:" + response);
            }
        };

        Response.ErrorListener sendMessageListenererrorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtils.d(TAG, "VolleyError:" + error);
            }
        };

        // Same form-POST pattern as the token request, aimed at SERVICE_URL as it stands when this
        // request is created.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, SERVICE_URL,
                sendMessageListener, sendMessageListenererrorListener) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return getHashMap(context, notification, authToken);
            }
        };

        requestQueue = getRequestQueue(context);
        requestQueue.add(stringRequest);
    }

    /**
     * Token请求HashMap
     *
     * @param context
     * @return
     */
    private static HashMap<String, String> getHashMap(final Context context) {
        // Builds the token form. sign is the MD5 of app key, app secret, API secret and the Unix
        // time in seconds, joined in that order: for example key K and secrets S1 and S2 at time
        // 1000 hash the string "KS1S21000". Only sign, timestamp and app_key go into the map; the
        // secrets themselves are not sent.
        return new HashMap<String, String>() {
            {
                /**
                 * 必选参数
                 */
                //应用标识（appKey）
                final String app_key = PushClientConfig.getAppKey(context.getApplicationContext());
                final String app_secret = PushClientConfig.getAppSecret(context.getApplicationContext());
                final String api_secret = PushClientConfig.getApiSecret(context.getApplicationContext());

                //时间戳，unix时间戳（秒）
                Long timeStamp = System.currentTimeMillis() / 1000;

                //md5签名=md5(app_key + app_secret + api_secret + timestamp)
                String str = app_key + app_secret + api_secret + timeStamp;
                String sign = MD5Util.getMD5code(str);

                /**
                 * 公有参数
                 */
                put("sign", sign);
                put("timestamp", "" + timeStamp);
                put("app_key", app_key);


                LogUtils.d(TAG, "md5:" + sign
                        + "  timestamp:" + timeStamp
                        + "  app_key:" + app_key);
            }
        };
    }

    /**
     * 消息请求HashMap:
     * <p>
     * tip：单播默认是 1注册ID
     *
     * @param context
     * @return
     */
    @NonNull
    private static HashMap<String, String> getHashMap(final Context context, final boolean notification, final String accessToken) {
        // Message form: access_token plus a fixed title, content and display flags chosen by
        // notification, then app key, expire time 1, offline 1 and send type 1, addressed through
        // send_list.
        return new HashMap<String, String>() {
            {
                /**
                 * 公有参数
                 */
                String app_key = PushClientConfig.getAppKey(context.getApplicationContext());


                /**
                 * 业务层参数
                 */
                try {
                    put("access_token", accessToken);
                    if (notification) {
                        //通知消息
                        put("msg_type", "1");                                                   //1通知，0透传消息
                        put("title", "通知消息标题");
                        put("content", "收到一条测试消息内容,示例开发者平台");
                        put("is_ring", "1");                                                    //1是，0否
                        put("is_light", "1");                                                   //1是，0否
                        put("is_vibrate", "1");                                                 //1是，0否
                        put("is_clearable", "1");                                               //1是，0否
                        put("later_action", "2");                                               //2=>进入activity
                        put("jump_to", "com.qpush.demo.TestActivity");                         //进入的android_action的值
                        put("icon", "https://img.service.example/icon.png");
                        put("notify_image", "https://img.service.example/icon.png");
                        // extras is sent as one JSON string inside a single form field.
                        JSONObject extras = new JSONObject();                                   //自定义字段列表
                        extras.put("name", "tester");
                        extras.put("sex", "girl");
                        put("extras", extras.toString());
                    } else {
                        //透传消息
                        put("msg_type", "0");                                                   //1通知，0透传消息
                        put("title", "透传消息标题");
                        put("content", "这是透传消息内容");                                      //透传消息内容
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                put("app_key", app_key);
                put("expire_time", "1");
                put("offline", "1");                                        //1是，0否
                put("send_type", "1");                                      //1注册ID
                String userId = PushClientConfig.getUserId();
                // Targets the configured user id when it is set, otherwise the value returned by
                // AndroidUtils.getDeviceM2.
                put("send_list", TextUtils.isEmpty(userId) ? AndroidUtils.getDeviceM2(context) : userId);
            }
        };
    }

    private static RequestQueue getRequestQueue(final Context context) {
        // Created once from the application context so the queue does not hold on to an activity;
        // Volley.newRequestQueue also starts the queue's dispatcher threads.
        if (requestQueue == null) {
            //实例化一个RequestQueue对象
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return requestQueue;
    }
}
