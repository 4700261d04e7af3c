package com.norbelix.mobile.lbs.appfactory;

import android.content.Context;

import java.io.File;

/**
 * SDK 的目录：外置动态库目录（空串表示使用应用自带的库）、引擎资源目录与用户数据目录。
 */
public class PathHelper {

	public static String getLibDir() {
		return "";
	}

	/** 引擎资源、缓存与临时数据目录 */
	public static String getResDir(Context context) {
		return dir(context, "qhsdk/res");
	}

	/** 用户自定义数据目录 */
	public static String getCustDir(Context context) {
		return dir(context, "qhsdk/cust");
	}

	private static String dir(Context context, String name) {
		File dir = new File(context.getFilesDir(), name);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir.getAbsolutePath();
	}
}
