/*
 * Shows toasts with their message text centred, cancelling any earlier toast so each new one
 * appears at once. It follows the same steps as the debug toast helper, but isDebug starts true
 * and empty String messages are not dropped. Both show paths store the new toast in the shared
 * sToast, call setCenter, then show it. setCenter looks up the platform's message TextView id
 * once, caches it in textview_id and centres that view's text.
 */
package com.qihoo.msearch.base.utils;

import android.content.Context;
import android.content.res.Resources;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import com.qihoo.msearch.activity.AppGlobal;

/**
 * 
 * 处理Toast显示的通知信息，只在debug模式才有效，输出模式无效
 */
public class ToastUtils {
	/**
	 * Starts true, so toasts show unless a caller sets this to false.
	 */
	public static boolean isDebug = true;
	public static Toast sToast = null;
	/**
	 * Cached platform id of the toast's message view; 0 means not looked up yet.
	 */
	public static int textview_id = 0;

	public static void show(String msg) {
		show(AppGlobal.getBaseApplication(), msg);
	}

	public static void show(Context context, String msg) {
		show(context, msg, Toast.LENGTH_SHORT);
	}

	public static void show(Context context, String msg, int duration) {

		if (!isDebug) {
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

			sToast = Toast.makeText(appContext, msg, duration);

			// Must run after makeText and before show, because setCenter works on the toast just
			// stored in sToast.
			setCenter();

			sToast.show();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}


	public static void show(final Context context, int nStringId) {

		if (!isDebug) {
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

			setCenter();
			sToast.show();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 设置居中对齐
	 */
	private static void setCenter() {
		try {
			// getIdentifier returns 0 when the name is not found, and then the lookup is repeated
			// on every call.
			if (textview_id == 0)
				textview_id = Resources.getSystem().getIdentifier("message",
						"id", "android");

			// If the view or the id is missing, the text keeps its default alignment; any
			// exception is caught here, so the caller still reaches show.
			TextView tv = (TextView) sToast.getView().findViewById(textview_id);
			if (null != tv) {
				tv.setGravity(Gravity.CENTER);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
