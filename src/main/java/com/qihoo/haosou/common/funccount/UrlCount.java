/*
 * Builds and caches query-string suffixes that describe the app build, device id and channels, and
 * reads a numeric config id from a JSON file. It also stores network-diagnosis strings in
 * per-process shared preferences and reports the label of the top running task's app and the
 * current process name. The preference getters share the lazily filled processName, which comes
 * from getCurProcessName on first use. Both suffix strings are formatted once and then reused from
 * static fields.
 */
package com.qihoo.haosou.common.funccount;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.qihoo.shenbian._public.context.MAroundContext;
import com.qihoo.shenbian._public.util.DeviceUtils;
import com.qihoo.haosou.msearchpublic.util.FileSaver;
import com.qihoo.haosou.msearchpublic.util.LogUtils;
import com.qihoo.msearch.activity.AppGlobal;

import java.net.URLEncoder;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UrlCount implements PreferenceKeys {

	/**
	 * Filled on the first call to the matching getter and then reused as is, so a later change in
	 * version or channel is not reflected while the process lives.
	 */
	private static String USER_INFO_PARAM;
	private static String USER_INFO_PARAM2;
	private final static String USELESS_FUNC = "useless_func_";
	private final static String NETDIAGNOSE = "netDiagnose_";
	/**
	 * Cached by whichever preference getter runs first; an empty result from getCurProcessName is
	 * stored as "" rather than null, so the lookup is not repeated.
	 */
	private static String processName;

	/**
	 * The result starts with "&" so it can be appended to a URL that already has a query, e.g.
	 * "&srcg=msearch_app&version=V&category=internal&userid=U&channel=C&ls=L"; the values are
	 * inserted without URL encoding.
	 */
	public static String getUserInfoParam(final Context context){
		String userinfo = "&srcg=msearch_app&version=%s&category=internal&userid=%s&channel=%s&ls=%s";
		if(TextUtils.isEmpty(USER_INFO_PARAM)){
			USER_INFO_PARAM = String.format(userinfo,DeviceUtils.getVersionName(), DeviceUtils.getVerifyId(context),MAroundContext.getChannel(), MAroundContext.getLastChannel());
		}
		return USER_INFO_PARAM;
	}
	
	/**
	 * Same suffix as getUserInfoParam but without the srcg pair, cached in its own field.
	 */
	public static String getUserInfoParam2(final Context context){
		String userinfo = "&version=%s&category=internal&userid=%s&channel=%s&ls=%s";
		if(TextUtils.isEmpty(USER_INFO_PARAM2)){
			USER_INFO_PARAM2 = String.format(userinfo,DeviceUtils.getVersionName(), DeviceUtils.getVerifyId(context),MAroundContext.getChannel(), MAroundContext.getLastChannel());
		}
		return USER_INFO_PARAM2;
	}

	public static int getConfigId(Context context){  // Obtain the config id from test.json
		int id = -1;
		String json = new FileSaver(context).LoadJsonFromFile("test.json");
		if(!TextUtils.isEmpty(json)){
			try {
				JSONObject j = new JSONObject(json);
				// Yields -1 when the file is empty or missing, has no ConfigId, or holds a value
				// that is not numeric; a JSON syntax error also leaves -1 after logging.
				id = j.optInt("ConfigId", -1);
			} catch (JSONException e) {
				LogUtils.e(e);
			}
		}
		return id;
	}

	/**
	 * API 11 is required for MODE_MULTI_PROCESS; the file name carries the process name, so a
	 * process named "P" uses "useless_func_P" and each process keeps its own file. Returns null
	 * before the application context exists.
	 */
	@TargetApi(11)
	private static SharedPreferences GetSharedPreference(){
		Context cxt= AppGlobal.getBaseApplication();
		if (cxt==null)
			return null;
		if(processName==null)
			processName = getCurProcessName(cxt);
		return cxt.getSharedPreferences(USELESS_FUNC+processName, Context.MODE_MULTI_PROCESS);
	}

	@TargetApi(11)
	private static SharedPreferences GetNetDiagnoseSharedPreference(){
		Context cxt= AppGlobal.getBaseApplication();
		if (cxt==null)
			return null;
		if(processName==null)
			processName = getCurProcessName(cxt);
		return cxt.getSharedPreferences(NETDIAGNOSE+processName, Context.MODE_MULTI_PROCESS);
	}

	/**
	 * apply() writes in the background; when no application context exists the value is dropped
	 * without error.
	 */
	public static void netDiagnoseSave(String content){
		SharedPreferences sharedPreferences = GetNetDiagnoseSharedPreference();
		if (sharedPreferences != null) {
			sharedPreferences.edit().putString("netDiagnose",content).apply();
		}
	}

	public static void netDiagnoseLenSave(long len){
		SharedPreferences sharedPreferences = GetNetDiagnoseSharedPreference();
		if (sharedPreferences != null) {
			// The length is stored as a decimal string, so readers must parse it back to a number.
			sharedPreferences.edit().putString("netDiagnoseLen",String.valueOf(len)).apply();
		}
	}

	/**
	 * Takes the package of the top activity of the first running task, swaps it for the app's
	 * label when that label is found and non-empty, then URL-encodes it; returns "" when a system
	 * service or the task list is unavailable.
	 */
	public static String getTopAppName(Context context) {
		String TopPackage = "";
		ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		PackageManager packageManager = context.getPackageManager();

		if (activityManager == null || packageManager == null) {
			return TopPackage;
		}

		List<ActivityManager.RunningTaskInfo> tasks = activityManager
				.getRunningTasks(1);
		if (tasks != null && tasks.size() > 0) {
			ComponentName topActivity = tasks.get(0).topActivity;
			TopPackage = topActivity.getPackageName();
			try {
				ApplicationInfo applicationInfo = packageManager
						.getApplicationInfo(TopPackage, 0);
				String appName = (String) applicationInfo
						.loadLabel(packageManager);
				if (!TextUtils.isEmpty(appName)) {
					TopPackage = appName;
				}
			} catch (PackageManager.NameNotFoundException e) {
				LogUtils.e(e);
			}
		}
		if (!TextUtils.isEmpty(TopPackage)) {
			try {
				// Encoding turns a label like "My App" into "My+App"; if encoding throws, the
				// unencoded value is returned.
				TopPackage = URLEncoder.encode(TopPackage, "utf-8");
			} catch (Exception e1) {
				LogUtils.e(e1);
			}
		}
		return TopPackage;
	}

	public static String getCurProcessName(Context context) {

		int pid = android.os.Process.myPid();

		ActivityManager mActivityManager = (ActivityManager)
				context.getSystemService(Context.ACTIVITY_SERVICE);

		// Matches this process by pid among the running app processes; "" is returned when none
		// matches.
		for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager.getRunningAppProcesses()) {
			if (appProcess.pid == pid) {

				return appProcess.processName;
			}
		}
		return "";
	}
}
