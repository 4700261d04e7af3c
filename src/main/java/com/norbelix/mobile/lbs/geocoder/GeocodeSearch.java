package com.norbelix.mobile.lbs.geocoder;

import android.content.Context;

/**
 * 地理编码服务的初始化入口：用 apiKey 初始化请求签名。
 */
public class GeocodeSearch {

	public static boolean init(Context context, String apiKey) {
		return ApiSigner.instance.init(context, apiKey, null, null);
	}
}
