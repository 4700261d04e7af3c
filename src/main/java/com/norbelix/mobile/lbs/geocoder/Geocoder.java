package com.norbelix.mobile.lbs.geocoder;

import android.content.Context;
import android.os.Build;

import com.qihoo.srautosdk.HttpResponse2;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Locale;

/**
 * 逆地理编码入口：坐标 -> 地址与周边 POI（同步调用，请在工作线程中使用）。
 * 结果码见 RegeocodeResult.code：0 成功，1 无数据，2 网络错误，3 数据错误，2xxxx 服务状态，大于 10000 为服务错误码。
 */
public class Geocoder {

	/** 周边 POI 的默认数量 */
	private static final int POI_NUMBER = 10;

	/** 一次请求的执行者，由实现方回填结果 */
	public interface GeocoderCallback {
		String regeocode(RegeocodeQuery query, GeocoderRequest request, RegeocodeResult result);

		String geocode(String query, GeocoderRequest request, int[] code, List<QHAddress> results);
	}

	/** 请求的语言环境与 HTTP 执行 */
	public static class GeocoderRequest {
		public Locale locale;

		GeocoderRequest(Locale locale) {
			this.locale = locale;
		}

        /**
         * Follows 301, 302, 303 and 307 redirects by hand, up to redirectCount times, reading the
         * Location header from the text HttpResponse2 writes into buffer. A negative timeout becomes
         * 0, meaning no limit, and 0 becomes 30 s. Returns null on any failure.
         */
        public static HttpResponse2 execute(String url, boolean get, byte[] content, String contentTypes, int waitTimeout, int[] messageCode, StringBuffer buffer, int redirectCount, String tag) {
            if (waitTimeout < 0) {
                waitTimeout = 0;
            } else if (waitTimeout == 0){
                waitTimeout = 30000;
            }

            // Each header line must split on ':' into exactly two parts, so a value that contains a
            // colon is skipped.
            String[] contentSplit = contentTypes.split("\r\n");

            while (true) {
                try {
                    HttpURLConnection conn = (HttpURLConnection) (new URL(url)).openConnection();

                    if (conn == null) {
                        return null;
                    }

                    try {
                        if (contentSplit != null && contentSplit.length > 0) {
                            for (String str : contentSplit) {
                                if (str != null && str.length() > 0) {
                                    String[] strArr = str.split(":");
                                    if (strArr != null && strArr.length == 2) {
                                        conn.setRequestProperty(strArr[0], strArr[1]);
                                    }

                                }
                            }
                        }

                        if (Build.VERSION.SDK_INT > 13 && Build.VERSION.SDK_INT < 19) {
                            conn.setRequestProperty("Connection", "Close");
                        }

                        conn.setInstanceFollowRedirects(false);
                        conn.setConnectTimeout(waitTimeout);
                        conn.setReadTimeout(waitTimeout);

                        conn.setRequestMethod(tag);
                        HttpResponse2 response = new HttpResponse2(conn, messageCode, buffer);
                        int resultCode = messageCode[0];

                        if ((--redirectCount >= 0) && (resultCode == 301 || resultCode == 302
                                || resultCode == 303 || resultCode == 307)) {

                            // 跳过 "Location: " 前缀
                            int indexLocal1 = buffer.indexOf("Location:") + 10;
                            int indexLocal2 = buffer.indexOf("\n", indexLocal1);

                            if (indexLocal2 > indexLocal1) {
                                String urlall = buffer.substring(indexLocal1, indexLocal2);
                                URL urlNow = new URL(url);
                                URL urlRedirect = new URL(urlNow, urlall);
                                urlall = urlRedirect.toString();

                                // The != test compares references, and toString returns a new string,
                                // so this branch is taken for any Location that resolves, even one
                                // that points back to the same URL. The redirect budget is what limits
                                // repeats.
                                if (urlall != url) {
                                    buffer.delete(0, buffer.length());
                                    url = urlall;
                                    continue;
                                } else {
                                    return response;
                                }
                            } else {
                                return response;
                            }
                        } else {
                            return response;
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                        conn.disconnect();
                    }
                } catch (Throwable ex) {
                    ex.printStackTrace();
                }

                return null;
            }
        }
	}

	private final Context context;
	private final Locale locale;
	private final GeocoderCallback callback = new RemoteGeocoder();

	public Geocoder(Context context) {
		this.context = context;
		this.locale = Locale.getDefault();
	}

	public RegeocodeResult getResultFromLocation(double latitude, double longitude) {
		RegeocodeQuery query = new RegeocodeQuery();
		query.latitude = latitude;
		query.longitude = longitude;
		query.poiNumber = POI_NUMBER;
		query.language = locale.getLanguage();
		RegeocodeResult result = new RegeocodeResult();
		callback.regeocode(query, new GeocoderRequest(locale), result);
		return result;
	}
}
