/*
 * Keeps a cache of push server endpoints for each network and hands one random endpoint to a
 * listener. The endpoints are fetched from a dispatch server through a Volley queue. loadConfig
 * first checks connectivity and tries the cache through pickIp; if that fails, it builds a URL
 * with buildUrl and queues a request. The response is parsed into a ConfigInfo stored under the
 * current network key, and pickIp is asked again. The constructor fixes the server address once,
 * while isSupportOpenApi decides the query parameters and whether the reply is read as plain lines
 * or JSON.
 */
package com.qihoo.pushsdk.config;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import com.qihoo.pushsdk.cx.PushClientConfig;
import com.qihoo.pushsdk.utils.AndroidUtils;
import com.qihoo.pushsdk.utils.NetUtils;
import com.qihoo.pushsdk.utils.SharePreferenceUtils;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IpListManager {
    private static final String TAG = IpListManager.class.getSimpleName();

    /**
     * Default dispatch address. It is static, so the address the constructor picks replaces it for
     * the whole process.
     */
    private static String serverUrl = "https://dispatch.push-service.example/v1/list/ip";

    private static IpListManager instance = null;

    private Context context;

    private ClientState settings;

    private RequestQueue requestQueue;

    private StringRequest request;

    /**
     * Once the instance exists, later calls ignore their context argument, so the first caller's
     * Context is the one kept.
     */
    public static IpListManager getInstance(Context context) {
        if (instance == null) {
            synchronized (IpListManager.class) {
                if (instance == null) {
                    instance = new IpListManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * Endpoint lists keyed by getNetworkKey, such as "wifi:" plus an SSID, "wap" or "other". Only
     * parseIpList writes to it.
     */
    private Map<String, ConfigInfo> ipCacheMap;

    /**
     * Any exception during setup is swallowed, leaving whichever fields were already assigned.
     */
    private IpListManager(Context context) {
        ipCacheMap = new HashMap<>();
        try {
            this.context = context;
            if (requestQueue == null) {
                requestQueue = Volley.newRequestQueue(this.context);
                requestQueue.start();
            }
            settings = ClientState.getInstance();

            //监测使用哪个新接口（openapi）来获取push地址
            if (SharePreferenceUtils.getInstance(this.context).getSupportOpenApi()) {
                if (PushClientConfig.isIsTestServer()) {
                    serverUrl = "http://203.0.113.10/list/get";
                } else {
                    serverUrl = "https://openapi.push-service.example/list/get";
                }

            } else {
                if (PushClientConfig.isIsTestServer()) {
                    serverUrl = "http://203.0.113.20/v1/list/ip";
                } else {
                    serverUrl = "https://dispatch.push-service.example/v1/list/ip";
                }
            }
            // The manifest meta-data PUSH_SERVER_URL, where given, is the dispatch list's address.
            String configured = AndroidUtils.getMetaData(this.context, "PUSH_SERVER_URL");
            if (!TextUtils.isEmpty(configured)) {
                serverUrl = configured;
            }

        } catch (Throwable e) {

        }
    }

    /**
     * Answers through listener with ok and a reason: 0 for success, 1 for no network, 2 when the
     * request fails or parsing throws, 3 when a fetch succeeded but no endpoint is usable. A null
     * listener makes the call do nothing. The fetch path answers later on Volley's delivery
     * thread, after this method has returned and released its lock.
     */
    public synchronized void loadConfig(final ConfigListener listener, final boolean isFirstTime) {
        if (listener != null) {
            if (!NetUtils.networkIsConnected(context)) {
                listener.onConfigLoad(null, null, false, 1, isFirstTime);
                return;
            }
            final String key = getNetworkKey(context);
            final ConfigInfo ci = ipCacheMap.get(key);
            String fd = "";
            // Example with a maximum fail count of 3: counts 3, 6 and 9 skip the cache and send
            // retry=1, while a count of 4 goes to pickIp, which clears the list.
            if (ci != null && ci.getFailCount() > 0 && ci.getFailCount() % settings.getMaxFailCount() == 0) {
                fd = "1";

            } else {
                // A usable cached endpoint answers at once with no request. pickIp returns null
                // when nothing is cached, or the list is empty or expired.
                IpEndpoint ip = pickIp(key);
                if (ip != null) {
                    listener.onConfigLoad(ci, ip, true, 0, isFirstTime);
                    return;
                }
            }
            requestIps(settings.getAppId(), settings.getUserId(), fd, new LoadCallback() {
                @Override
                public void onResult(boolean success) {
                    if (success) {
                        // key holds the network at call time, but parseIpList stores under the
                        // network at parse time. If the network changes in between, pickIp can
                        // find nothing and the answer is reason 3.
                        IpEndpoint ip = pickIp(key);
                        if (ip != null) {
                            ConfigInfo ci = ipCacheMap.get(key);
                            listener.onConfigLoad(ci, ip, true, 0, isFirstTime);
                        } else {
                            listener.onConfigLoad(null, null, false, 3, isFirstTime);
                        }
                    } else {
                        listener.onConfigLoad(null, null, false, 2, isFirstTime);
                    }
                }
            });
        }
    }

    /**
     * The app id is passed as both source and product, so it fills the first query parameter and
     * source.
     */
    private void requestIps(String product, String user, String ft, LoadCallback callBack) {
        // 确认ip列表
        sendRequest(
                product, PushClientConfig.getSDKVersion(),
                product, user, ft, callBack);
    }

    /**
     * Returns "wifi" on Wi-Fi, "wap" when the mobile type name ends in wap in any letter case (for
     * example "CMWAP"), and "other" for everything else.
     */
    private static String getNetworkTypeName(Context context) {
        String networkTypeName = "other";
        boolean isWiFi = NetUtils.isWiFi(context);
        String netType = NetUtils.getNetworkType(context);
        if (isWiFi) {
            networkTypeName = "wifi";
        } else if (!TextUtils.isEmpty(netType)
                && netType.toLowerCase(Locale.getDefault()).endsWith("wap")) {
            networkTypeName = "wap";
        }
        return networkTypeName;
    }

    /**
     * Wi-Fi networks are told apart by SSID, so each hotspot gets its own cache entry. An empty
     * SSID leaves the key as plain "wifi".
     */
    private static String getNetworkKey(Context context) {
        String key = getNetworkTypeName(context);
        if (key.equals("wifi")) {
            String ssid = NetUtils.getSSID(context);
            if (!TextUtils.isEmpty(ssid))
                key = key + ":" + ssid;
        }
        return key;
    }

    /**
     * Only queues the request and returns. success reaches callBack true whenever parseIpList
     * returns without throwing, even if it stored nothing because errno was not "0".
     */
    private void sendRequest(String source, String version, final String product, String user, String fd,
                             final LoadCallback callBack) {
        String url = buildUrl(source, version, product, user, fd);
        if (!TextUtils.isEmpty(url)) {
            request = new StringRequest(url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(final String response) {
                            boolean parsed;
                            try {
                                // A parse error is reported to the listener as a failed request.
                                parseIpList(response);
                                parsed = true;
                            } catch (Throwable e) {
                                parsed = false;
                            }
                            // Exceptions from the callback, and so from the listener, are
                            // swallowed.
                            try {
                                callBack.onResult(parsed);
                            } catch (Throwable e) {

                            }
                        }

                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    try {
                        callBack.onResult(false);
                    } catch (Throwable e) {

                    }
                }

            });
            // Tagging with the URL lets the queue cancel the request by that tag. Caching is off
            // so every load goes to the server.
            request.setTag(url);
            request.setShouldCache(false);
            requestQueue.add(request);
        }
    }

    /**
     * Valid entries become the new list of the current network's ConfigInfo, whose fail count is
     * reset and update time stamped. If the input yields no valid entry, the cache stays as it
     * was.
     */
    private synchronized void parseIpList(String value) throws JSONException {
        if (PushClientConfig.isSupportOpenApi(this.context)) {

            if (!TextUtils.isEmpty(value)) {
                String networkTypeName = getNetworkTypeName(context);


                ConfigInfo ci = ipCacheMap.get(getNetworkKey(context));
                if (ci == null) {
                    ci = new ConfigInfo();
                }
                List<IpEndpoint> newIpList = new ArrayList<IpEndpoint>();
                if (ci.isExpired()) {
                    // 已过期则重新收集IP列表
                    newIpList = new ArrayList<IpEndpoint>();
                }

                //新接口返回的格式：ip:port
                final String[] data = value.trim().split("\n");

                for (int i = 0; i < data.length; i++) {
                    if (TextUtils.isEmpty(data[i])) {
                        continue;
                    }
                    IpEndpoint ip = new IpEndpoint();
                    ip.setNetworkType(networkTypeName);
                    if (networkTypeName.equals("wifi")) {
                        String ssid = NetUtils.getSSID(context);
                        ip.setSsid(ssid);
                    }
                    final String[] array = data[i].split(":");
                    // A line with a single field has no port, so 80 is used. Addresses rejected by
                    // NetUtils.validate drop the line.
                    if (array.length > 0 && array.length < 2) {
                        String addressStr = array[0].toString().trim();
                        if (NetUtils.validate(addressStr)) {
                            ip.setIp(addressStr);
                            //使用80
                            ip.setPort(80);
                        } else {
                            continue;
                        }

                    } else if (array.length >= 2) {
                        try {
                            String addressStr = array[0].toString().trim();
                            if (NetUtils.validate(addressStr)) {
                                ip.setIp(addressStr);
                                ip.setPort(Integer.parseInt(array[1].trim()));
                            } else {
                                continue;
                            }
                        } catch (Exception e) {
                            continue;
                        }
                    }
                    newIpList.add(ip);
                }

                // put also stores a ConfigInfo created above the first time a network is seen.
                if (newIpList != null && !newIpList.isEmpty()) {
                    ci.setUpdateTime(SystemClock.elapsedRealtime());
                    ci.setFailCount(0);
                    final String key = getNetworkKey(context);
                    ipCacheMap.put(key, ci);
                    ci.setIpList(newIpList);
                }
            }

        } else {

            if (!TextUtils.isEmpty(value)) {
                String networkTypeName = getNetworkTypeName(context);


                ConfigInfo ci = ipCacheMap.get(getNetworkKey(context));
                if (ci == null) {
                    ci = new ConfigInfo();
                }
                List<IpEndpoint> newIpList = new ArrayList<IpEndpoint>();
                if (ci.isExpired()) {
                    // 已过期则重新收集IP列表
                    newIpList = new ArrayList<IpEndpoint>();
                }

                JSONObject object = new JSONObject(value);

                String errno = object.optString("errno");

                // Any errno other than "0" leaves the cache as it was. A missing data array throws
                // NullPointerException on data.length(), which onResponse reports as a failed
                // request.
                if (TextUtils.equals(errno, "0")) {

                    JSONArray data = object.optJSONArray("data");
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject itemObject = data.getJSONObject(i);

                        if (itemObject != null) {
                            IpEndpoint ip = new IpEndpoint();
                            ip.setNetworkType(networkTypeName);
                            if (networkTypeName.equals("wifi")) {
                                String ssid = NetUtils.getSSID(context);
                                ip.setSsid(ssid);
                            }
                            String _ip = itemObject.optString("ip");
                            // optInt gives 0 when p is missing or can't be read as a number, and
                            // that 0 becomes port 80 below.
                            int port = itemObject.optInt("p");

                            if (!TextUtils.isEmpty(_ip) && NetUtils.validate(_ip)) {
                                if (port == 0) {
                                    port = 80;
                                }
                                ip.setIp(_ip);
                                ip.setPort(port);
                                newIpList.add(ip);
                            }
                        }
                    }

                    if (!newIpList.isEmpty()) {
                        ci.setUpdateTime(SystemClock.elapsedRealtime());
                        ci.setFailCount(0);
                        final String key = getNetworkKey(context);
                        ipCacheMap.put(key, ci);
                        ci.setIpList(newIpList);
                    }

                }
            }

        }
    }

    /**
     * Empty optional values are left out. In the open API form the version is always sent as 1;
     * the legacy form names the first parameter appId and sends the real SDK version. Example of
     * the legacy form with source "app1", user "u9", version "3.0" and no retry:
     * serverUrl?appId=app1&source=app1&user=u9&version=3.0.
     */
    private String buildUrl(String source, String version, String product, String user,
                            String fd) {
        String url;
        if (PushClientConfig.isSupportOpenApi(this.context)) {

            StringBuilder urlBuilder = new StringBuilder();
            urlBuilder.append(serverUrl);
            urlBuilder.append("?product=");
            urlBuilder.append(source);
            if (!TextUtils.isEmpty(product)) {
                urlBuilder.append("&source=");
                urlBuilder.append(product);

            }
            if (!TextUtils.isEmpty(user)) {
                urlBuilder.append("&user=");
                urlBuilder.append(user);
            }
            if (!TextUtils.isEmpty(version)) {
                urlBuilder.append("&version=");
                // 版本固定传1
                urlBuilder.append("1");
            }

            if (!TextUtils.isEmpty(fd)) {
                urlBuilder.append("&retry=");
                urlBuilder.append(fd);
            }

            url = urlBuilder.toString();

        } else {

            StringBuilder urlBuilder = new StringBuilder();
            urlBuilder.append(serverUrl);
            urlBuilder.append("?appId=");
            urlBuilder.append(source);
            if (!TextUtils.isEmpty(product)) {
                urlBuilder.append("&source=");
                urlBuilder.append(product);

            }
            if (!TextUtils.isEmpty(user)) {
                urlBuilder.append("&user=");
                urlBuilder.append(user);
            }
            if (!TextUtils.isEmpty(version)) {
                urlBuilder.append("&version=");
                urlBuilder.append(version);
            }

            if (!TextUtils.isEmpty(fd)) {
                urlBuilder.append("&retry=");
                urlBuilder.append(fd);
            }

            url = urlBuilder.toString();


        }
        return url;
    }

    /**
     * Whenever ok is false, ci and ip are both null.
     */
    public interface ConfigListener {
        void onConfigLoad(ConfigInfo ci, IpEndpoint ip, boolean ok, int reason, boolean isFirstTime);
    }

    private interface LoadCallback {
        void onResult(boolean ok);
    }

    /**
     * Once the fail count exceeds the maximum, the cached list is cleared, so this returns null
     * and loadConfig fetches again. Otherwise it returns the entry at an index from randInt over 0
     * to size-1.
     */
    private synchronized IpEndpoint pickIp(String key) {
        final ConfigInfo ci = ipCacheMap.get(key);
        if (ci == null) {
            return null;
        }
        if (ci.getFailCount() > settings.getMaxFailCount()) {
            ci.ipList.clear();
        }
        if (ci.isIpListEmpty() || ci.isExpired()) {
            return null;
        }
        int index = AndroidUtils.randInt(0, ci.ipList.size() - 1);
        return ci.ipList.get(index);
    }

}
