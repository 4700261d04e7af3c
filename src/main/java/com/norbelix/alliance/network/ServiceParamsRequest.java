/*
 * A background task that turns a plain request string into ServiceParams. doInBackground scrambles
 * the string with NetUtils.encrypt and uses the result both as the cache key and as the "n" query
 * value. It takes the response from DataCache when a fresh copy exists, otherwise fetches it over
 * HTTP, and then digs out data.data. onPostExecute passes the result, or null on any failure, to
 * the listener on the main thread; a listener set after that point never receives it.
 */
package com.norbelix.alliance.network;

import com.norbelix.mobile.lbs.appfactory.QHAppFactory;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;

import com.norbelix.alliance.ServiceParams;
import com.norbelix.alliance.utils.Logger;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

public class ServiceParamsRequest extends AsyncTask<String, Integer, Object> {
    private Context context;

    private OnRecivedDataListener listener;

    protected Uri.Builder mBuilder = new Uri.Builder();

    public ServiceParamsRequest(Context context) {
	this.context = context;
    }

    @Override
    protected Object doInBackground(String... params) {
	try {
	    if (params.length > 0) {
		String data = params[0];
		if (!TextUtils.isEmpty(data)) {
		    data = NetUtils.encrypt(data);
		    if (!TextUtils.isEmpty(data)) {
			// The expected response shape is {"data":{"data":{...}}}; a missing level at any step
			// gives null.
			JSONObject serviceJson = getAliveConfig(data);
			if (serviceJson != null) {
			    JSONObject dataJson = serviceJson.optJSONObject("data");
			    if (dataJson != null) {
				JSONObject serviceData = dataJson.optJSONObject("data");
				if (serviceData != null) {
				    return new ServiceParams(serviceData);
				}
			    }
			}
		    }
		}
	    }
	} catch (Throwable th) {
	    th.printStackTrace();
	}
	return null;
    }

    private JSONObject getAliveConfig(String pNameCode) {
	JSONObject data = null;
	// A cached string that no longer parses as JSON falls back to a network fetch, as does a
	// missing or expired entry.
	String cacheData = DataCache.getInstance(context).readData(pNameCode);
	if (!TextUtils.isEmpty(cacheData)) {
	    try {
		data = new JSONObject(cacheData);
	    } catch (Exception e) {
		data = netRequest(pNameCode);
	    }
	} else {
	    data = netRequest(pNameCode);
	}
	return data;
    }

    /**
     * 网络请求获取拉活配置信息，并进行缓存
     */
    private JSONObject netRequest(String pNameCode) {
	InputStream aliveConfigIs = null;
	HttpURLConnection mALiveConn = null;

	String putString = getUrl("n", pNameCode);
	JSONObject jsonObject = null;
	try {
	    URL aliveConfigUrl = new URL(putString);
	    mALiveConn = (HttpURLConnection) aliveConfigUrl.openConnection();

	    mALiveConn.setReadTimeout(20 * 1000);
	    mALiveConn.setConnectTimeout(20 * 1000);
	    mALiveConn.setRequestMethod("GET");
	    mALiveConn.setRequestProperty("accept", "*/*");
	    mALiveConn.setRequestProperty("connection", "Keep-Alive");

	    int resCode = mALiveConn.getResponseCode();

	    // Any status other than 200 leaves jsonObject null. A 200 body that fails to parse throws,
	    // the failure is caught, and the result is also null.
	    if (resCode == 200) {
		aliveConfigIs = mALiveConn.getInputStream();
		String jsonString = NetUtils.getJsonStringFromGZIP(aliveConfigIs);
		Logger.logi("QihooAliveApi", "http respones:" + jsonString);
		jsonObject = new JSONObject(jsonString);

		JSONObject data = jsonObject.optJSONObject("data");
		// Only responses whose data.error is 0 are cached, so an error reply is returned once but
		// fetched again next time. A missing error field defaults to -1 and is not cached.
		if (data != null && data.optInt("error", -1) == 0) {
		    DataCache.getInstance(context).savaData(pNameCode, jsonObject.toString());
		}
	    }

	} catch (Throwable th) {
	    th.printStackTrace();
	} finally {
	    // Closing runs on every path, including after a caught failure.
	    try {
		if (aliveConfigIs != null) {
		    aliveConfigIs.close();
		}
		if (mALiveConn != null) {
		    mALiveConn.disconnect();
		}
	    } catch (Throwable th) {
		th.printStackTrace();
	    }
	}
	return jsonObject;
    }

    @Override
    protected void onPostExecute(Object result) {
	super.onPostExecute(result);
	if (listener != null) {
	    listener.OnRecivedData(result);
	}
    }

    private String getUrl(String key, String value) {
	// Uri.Builder percent-encodes the query value. The built URL is then passed through
	// QHAppFactory.onServer, and netRequest opens whatever that call returns.
	mBuilder.scheme("http");
	mBuilder.authority("config.service.example");
	mBuilder.path("/group");

	mBuilder.appendQueryParameter(key, value);

	Logger.logi("QihooAliveApi", " http request url:" + mBuilder.build().toString());

	return QHAppFactory.onServer(mBuilder.build().toString());
    }

    public void setOnRecivedDataListener(OnRecivedDataListener l) {
	listener = l;
    }

    public interface OnRecivedDataListener {
	void OnRecivedData(Object obj);
    }

    public static String getUserAgent() {
	String userAgent = null;
	try {
	    String version = Build.VERSION.RELEASE;

	    if (version != null) {
		try {
		    // Spaces become "%20" instead of "+", e.g. "5.1 beta" becomes "5.1%20beta", before the
		    // OSVer placeholder is replaced. If the release string is null, replace throws and the
		    // caught failure leaves the result null.
		    version = URLEncoder.encode(version, "UTF-8").replaceAll("\\+", "%20");
		} catch (UnsupportedEncodingException e1) {
		    e1.printStackTrace();
		} catch (Throwable ex) {
		    ex.printStackTrace();
		}
	    }

	    userAgent = "Partner SDK/ Android/OSVer";
	    userAgent = userAgent.replace("OSVer", version);
	} catch (Throwable e) {
	    // catch exception
	}
	return userAgent;
    }

}
