package com.norbelix.mobile.lbs.appfactory;

import android.content.Context;

import com.qihoo.srautosdk.HttpResponse2;
import com.norbelix.mobile.lbs.geocoder.Geocoder;

/**
 * SDK 的公共辅助：保存应用 Context，提供 HTTP 流（连接、分块读取、释放）。
 */
public class QHSDKHelper {

	private static Context appContext;

	public static void helperInit(Context context) {
		appContext = context == null ? null : context.getApplicationContext();
	}

	/** 一次 HTTP 请求：connect() 发出请求，read() 读取应答体，release() 关闭连接 */
	public static class HTTPStream {
		private final String url;
		private final boolean post;
		private final byte[] content;
		private final String headers;
		private final int timeout;
		private final int[] code;
		private final StringBuffer responseHeaders;
		private final int redirects;
		private final String method;
		private HttpResponse2 response;

		HTTPStream(String url, boolean post, byte[] content, String headers, int timeout, int[] code,
				StringBuffer responseHeaders, int redirects, String method) {
			this.url = url;
			this.post = post;
			this.content = content;
			this.headers = headers;
			this.timeout = timeout;
			this.code = code;
			this.responseHeaders = responseHeaders;
			this.redirects = redirects;
			this.method = method;
		}

		/** 发出请求，应答为 2xx 时返回 true */
		public boolean connect() {
			response = Geocoder.GeocoderRequest.execute(url, post, content, headers, timeout, code, responseHeaders, redirects,
					method);
			return response != null && response.isSuccess();
		}

		public int read(byte[] buffer, int len) throws java.io.IOException {
			return response == null ? -1 : response.read(buffer, len);
		}

		public void release() {
			if (response != null) {
				response.close();
				response = null;
			}
		}
	}

	public static HTTPStream createHttpStream(String url, boolean post, byte[] content, String headers, int timeout,
			int[] code, StringBuffer responseHeaders, int redirects, String method) {
		return new HTTPStream(url, post, content, headers, timeout, code, responseHeaders, redirects, method);
	}
}
