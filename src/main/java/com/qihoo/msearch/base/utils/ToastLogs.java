/*
 * Shows short debug toasts only while bDebug is true, cancelling the previous toast first so each
 * new message appears at once instead of queueing behind it. The String overloads all end in the
 * three-argument show. The resource-id overload repeats the same steps. Both share the static
 * sToast, return silently on a null context and print any Toast failure instead of throwing it.
 */
package com.qihoo.msearch.base.utils;

import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.qihoo.msearch.activity.AppGlobal;

/**
 * 
 * 处理Toast显示的通知信息，只在debug模式才有效，输出模式无效
 * 
 */
public class ToastLogs {

	/**
	 * 是否调试模式
	 */
	public static boolean bDebug = false;

	/**
	 * Sets the switch that every show method checks first; it starts false, so nothing appears
	 * until this is called with true.
	 */
	public static void setDebug(boolean bDebug) {
		ToastLogs.bDebug = bDebug;
	}

	/**
	 * Last toast shown, kept only so the next call can cancel it; it is shared across threads
	 * without locking.
	 */
	public static Toast sToast = null;

	public static void show(String msg) {
		show(AppGlobal.getBaseApplication(), msg);
	}

	public static void show(Context context, String msg) {
		show(context, msg, Toast.LENGTH_SHORT);
	}

	public static void show(Context context, String msg, int duration) {

		// A null or empty message is dropped before any context lookup.
		if (!bDebug || TextUtils.isEmpty(msg)) {
			return;
		}

		if (null == context) {
			return;
		}

		Context appContext = context.getApplicationContext();
		if (null == appContext) {
			return;
		}

		try {

			// 为了能每次都显示出来，先将原来的取消，然后重新创建一个Toast
			if (null == Looper.myLooper()) {
				// Toast.makeText fails on a thread without a Looper, so one is prepared for a
				// background thread; a thread that already has one is left alone.
				Looper.prepare();
			}

			if (null != sToast) {
				sToast.cancel();
			}

			sToast = Toast.makeText(appContext, msg, duration);

			sToast.show();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}


	/**
	 * Same steps as the String version but always LENGTH_SHORT, and the id is not checked, so a
	 * bad id ends in the catch.
	 */
	public static void show(final Context context, int nStringId) {

		if (!bDebug) {
			return;
		}

		if (null == context) {
			return;
		}

		Context appContext = context.getApplicationContext();
		if (null == appContext) {
			return;
		}

		try {

			// 为了能每次都显示出来，先将原来的取消，然后重新创建一个Toast
			if (null == Looper.myLooper()) {
				Looper.prepare();
			}

			if (null != sToast) {
				sToast.cancel();
			}

			sToast = Toast.makeText(appContext, nStringId, Toast.LENGTH_SHORT);

			sToast.show();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
