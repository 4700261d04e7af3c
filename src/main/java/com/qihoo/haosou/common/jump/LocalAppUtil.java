/*
 * Lists installed apps through PackageManager, caches them as OpenInAppBean entries and turns that
 * list into a javascript: snippet that sets openinapp_packagename_list to JSON keyed by package
 * name. initLocalInjectInfo runs GetLocalAppInject on a background thread, stores the result in
 * LOCAL_APP_INJECT for JavascriptInject and posts a LocalAppInject event. GetLocalAppInject clears
 * the cache first so that getInstallApps rebuilds it; both methods synchronize on the class.
 * Separate helpers check whether a package is installed or enabled, and launch it.
 */
package com.qihoo.haosou.common.jump;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.widget.Toast;

import com.qihoo.haosou.common.eventbus.QEventBus;
import com.qihoo.haosou.common.eventdefs.GlobalEvents;
import com.qihoo.haosou.msearchpublic.util.LogUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>关于本地应用的工具类，包括获取已安装应用列表、该应用是否安装、是否禁用、启动应用等功能</p>
 */
public class LocalAppUtil {

    /**
     * Filter codes for queryFilterAppInfo; any other value makes it return null.
     */
    private static final int FILTER_ALL_APP = 0; // 过滤所有应用
    private static final int FILTER_SYSTEM_APP = 1; // 过滤除系统应用
    private static final int FILTER_THIRD_APP = 2; // 过滤除非系统应用
    private static final int FILTER_SDCARD_APP = 3; // 过滤安装在sdcard上的应用
    /**
     * Cache of the last built app list; when it is null or empty, getInstallApps queries
     * PackageManager again.
     */
    private static ArrayList<OpenInAppBean> sAllAppBeansReference;
    /**
     * Package-private so that JavascriptInject can read it; it is written by the background thread
     * in initLocalInjectInfo.
     */
    static String LOCAL_APP_INJECT =  "";

	/**
	 * <p>
	 * 获取手机安装的应用列表
	 * </p>
	 * 
	 * @param context 上下文环境
	 * @return 手机安装的应用列表
	 */
	public synchronized static ArrayList<OpenInAppBean> getInstallApps(Context context) {
        ArrayList<OpenInAppBean> appItems;
        // On a cache hit, the cached list object itself is returned.
        if (sAllAppBeansReference != null && sAllAppBeansReference.size() > 0) {
            appItems = sAllAppBeansReference;
        } else {
            appItems = new ArrayList<>();
            List<ApplicationInfo> appInfos = null;
            try {
                appInfos = queryFilterAppInfo(context, 0);
            } catch (Exception e) {
                LogUtils.e(e);
            }
            // A failed query yields null and leaves the cache untouched.
            if (appInfos == null) {
                appItems = null;
            } else {

                PackageManager pm = context.getPackageManager();
                for (ApplicationInfo app : appInfos) {
                    String appLabel = (String) app.loadLabel(context.getPackageManager());
                    String pkgName = app.packageName;
                    // The host app's own package is excluded from the list.
                    if (pkgName.equals(context.getPackageName())) {// 过滤自身应用
                        continue;
                    } else {
                        OpenInAppBean bean = new OpenInAppBean();
                        bean.packageName = pkgName;
                        bean.appName = appLabel;
                        try {
                            // If the version lookup fails, the bean is still kept, with
                            // versionCode 0 and versionName null.
                            PackageInfo info = pm.getPackageInfo(pkgName, PackageManager.GET_UNINSTALLED_PACKAGES);
                            bean.versionCode = info.versionCode;
                            bean.versionName = info.versionName;
                        } catch (Exception e) {
                            LogUtils.e(e);
                        }
                        appItems.add(bean);
                    }
                }

                // The cache is a separate list, so adding to or removing from the returned list
                // does not change it.
                sAllAppBeansReference = new ArrayList<OpenInAppBean>();
                sAllAppBeansReference.addAll(appItems);
            }
        }
        return appItems;
	}

    /**
     * Any Throwable is swallowed, so if building the snippet fails, LOCAL_APP_INJECT keeps its old
     * value and no event is posted.
     */
    public static void initLocalInjectInfo(final Context context) {
        new Thread() {
            @Override
            public void run() {
                try {
                    LOCAL_APP_INJECT = GetLocalAppInject(context);
                    QEventBus.getEventBus().post(new GlobalEvents.LocalAppInject());
                } catch (Throwable t) {
                }
            }
        }.start();
    }

    public synchronized static String GetLocalAppInject(Context context) {
        // Clearing the cache makes getInstallApps query afresh. The class lock is reentrant, so
        // the nested synchronized call proceeds.
        if (sAllAppBeansReference != null) {
            sAllAppBeansReference.clear();
        }
        ArrayList<OpenInAppBean> appBeans = LocalAppUtil.getInstallApps(context);
        String openInAppToken;
        if (appBeans == null) {
            openInAppToken = "";
        } else {
            try {
                openInAppToken = "javascript:var openinapp_packagename_list=";
                SharedPreferences mPreferences = context.getSharedPreferences("loadplugin", 0);
                // The loadnovel preference defaults to true. When it is false, the result is the
                // prefix alone, with no JSON after it.
                Boolean loadNovel = mPreferences.getBoolean("loadnovel", true);

                if (loadNovel) {
                    JSONObject rootJsonObject = new JSONObject();
                    for (OpenInAppBean bean : appBeans) {
                        JSONObject packageJsonObject = new JSONObject();
                        // Each package maps to an object, e.g.
                        // {"com.example":{"version_code":3,"version_name":"1.2"}}.
                        packageJsonObject.put("version_code", bean.versionCode);
                        packageJsonObject.put("version_name", bean.versionName);
                        rootJsonObject.put(bean.packageName, packageJsonObject);
                    }
                    // When the novel filter can intercept, the reader package is added with fixed
                    // versions whether or not it is installed, and this replaces any real entry
                    // for that package.
                    if (new NovelOpenAppFilter().isCanIntercept()) {
                        JSONObject packageJsonObject = new JSONObject();
                        packageJsonObject.put("version_code", "110");
                        packageJsonObject.put("version_name", "1.1.0");
                        rootJsonObject.put("cn.qihoo.reader", packageJsonObject);
                    }
                    openInAppToken += rootJsonObject.toString();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // Any JSON failure yields an empty string rather than a partial snippet.
                openInAppToken = "";
            }
        }
        return openInAppToken;
    }

	public static List<ApplicationInfo> queryFilterAppInfo(Context context, int mFilter) {
		// 查询所有已经安装的应用程序
		PackageManager pm = context.getPackageManager();
		// GET_UNINSTALLED_PACKAGES代表已删除，但还有安装目录的
		List<ApplicationInfo> listAppcations = pm.getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);
		// The list is sorted by display label using the package manager.
		Collections.sort(listAppcations, new ApplicationInfo.DisplayNameComparator(pm));// 排序
		List<ApplicationInfo> appInfos = new ArrayList<ApplicationInfo>();// 保存过滤查到的AppInfo
		switch (mFilter) {
		// 全部应用程序
			case FILTER_ALL_APP:
				appInfos.clear();
				for (ApplicationInfo app : listAppcations) {
					appInfos.add(app);
				}
				break;
			// 只显示系统应用
			case FILTER_SYSTEM_APP:
				appInfos.clear();
				for (ApplicationInfo app : listAppcations) {
					if ((app.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
						appInfos.add(app);
					}
				}
				break;
			// 只显示第三方应用
			case FILTER_THIRD_APP:
				appInfos.clear();
				for (ApplicationInfo app : listAppcations) {
					// 非系统应用
					if ((app.flags & ApplicationInfo.FLAG_SYSTEM) <= 0) {
						appInfos.add(app);
					} else {// 系统应用,但被用户升级(相当过滤一部分系统应用)
						if ((app.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0) {
							appInfos.add(app);
						}
					}
				}
				break;
			// 只显示安装到sdcard的应用
			case FILTER_SDCARD_APP:
				appInfos.clear();
				for (ApplicationInfo app : listAppcations) {
					if ((app.flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) != 0) {
						appInfos.add(app);
					}
				}
				break;
			// Unknown filter codes return null, which getInstallApps treats as a failed query.
			default:
				appInfos = null;
				break;
		}
		return appInfos;
	}


	/**
	 * <p>
	 * 检查应用是否安装
	 * </p>
	 * 
	 * @param context
	 * @param packageName
	 * @return true 安装， false 未安装
	 */
	public static boolean isAvilible(Context context, String packageName) {
		try {
			final PackageManager packageManager = context.getPackageManager();
			ApplicationInfo packInfo = packageManager.getApplicationInfo(packageName, 0);
			// getApplicationInfo throws for an unknown package; that lands in the catch block and
			// the method returns false.
			return null != packInfo;
		} catch (Exception e) {
			LogUtils.e(e);
		}
		return false;
	}
	
	/**
	 * <p>
	 * 检查应用是否被禁用
	 * <p>
	 * 
	 * @param context
	 * @param packageName
	 * @return true 启用，false 禁用或者未安装
	 */
	public static boolean isEnable(Context context, String packageName) {
		try {
			final PackageManager packageManager = context.getPackageManager();
			ApplicationInfo packInfo = packageManager.getApplicationInfo(packageName, 0);
			// A package that is installed but disabled also returns false.
			return null != packInfo && packInfo.enabled;
		} catch (Exception e) {
			LogUtils.e(e);
		}
		return false;
	}
	
	/**
	 * 根据包名启动app，如果没有安装，提示用户没有安装
	 * 
	 * @param appPackageName
	 */
	public static void startAPP(Context context, String appPackageName) {
		try {
			// Any exception while resolving or starting the launch intent shows the long "not
			// installed" toast, so other launch failures look the same to the user.
			Intent intent = context.getPackageManager().getLaunchIntentForPackage(appPackageName);
			context.startActivity(intent);
		} catch (Exception e) {
			Toast.makeText(context, "没有安装", Toast.LENGTH_LONG).show();
		}
	}
}
