/*
 * Process-wide registry mapping each WebView, keyed by the decimal string of its hashCode, to its
 * JsInjectInjector and config. Callers add a config once per view, register strategies into it,
 * then call notifyConfigChanged so the injector rebuilds its timing index. It also gates direct
 * script loads. loadJavaScript passes the token to WebViewEx only in a production package, or when
 * the call stack contains one of a fixed list of classes.
 */
package com.qihoo.souplugin.browser.feature.Feature_JsInject;

import android.webkit.WebView;

import com.qihoo.haosou.msearchpublic.util.ApkUtil;
import com.qihoo.msearch.activity.AppGlobal;
import com.qihoo.souplugin.browser.feature.Feature_ErrorPage.ErrorPageWebViewClient;
import com.qihoo.souplugin.browser.feature.Feature_HTML5VideoFullScreen.HTML5VideoWebChromeClient;
import com.qihoo.souplugin.browser.feature.Feature_HTML5VideoFullScreen.HTML5VideoWebViewClient;
import com.qihoo.souplugin.browser.foundation.WebViewEx;
import com.qihoo.souplugin.browser.multitab.ui.BrowserFragment;
import com.qihoo.souplugin.fragment.BrowserBaseFragment;
import com.qihoo.souplugin.fragment.BrowserSearchFragment;
import com.qihoo.souplugin.fragment.BrowserWebFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Js注入 控制中心
 * 按WebView管理Js注入配置，控制Js注入
 */
public class JsInjectManager {
	
	/**
	 * Every public method derives its key as Integer.toString(webView.hashCode()).
	 */
	private Map<String, JsInjectInjector> mJsInjectorMap;
	
	/**
	 * <pre>
	 * <b>Description:</b> 根据指定的webView hashCode获取js注入配置信息
	 * </pre>
	 * 
	 * @param configKey 指定的hashCode
	 * @return JsInjectConfig Js注入配置信息
	 */
	private JsInjectConfig getConfig(String configKey) {
		JsInjectInjector injector = getInjector(configKey);
		return injector != null ? injector.getConfig() : null;
	}
	
	/**
	 * Returns null when no config was added for this view.
	 */
	public JsInjectConfig getConfig(WebView webView) {
		String configKey = Integer.toString(webView.hashCode());

		return getConfig(configKey);
	}
	
	/**
	 * <pre>
	 * <b>Description:</b> 根据指定的webView hashCode获取JsInjectInjector
	 * </pre>
	 * 
	 * @param configKey
	 *            指定的hashCode
	 * @return JsInjectInjector JsInjectInjector
	 */
	private JsInjectInjector getInjector(String configKey) {
		return mJsInjectorMap.get(configKey);
	}
	
	public JsInjectInjector getInjector(WebView webView) {
		String configKey = Integer.toString(webView.hashCode());
		return getInjector(configKey);
	}

	/**
	 * <pre>
	 * <b>Description:</b> 增加指定key的js注入配置文件
	 * </pre>
	 * 
	 * @param configKey
	 *            指定的文件key值
	 * @param jsInjectConf
	 *            js注入配置信息
	 */
	private void addJsInjectConfig(String configKey,
			JsInjectConfig jsInjectConf) {
		// A second add for the same key is ignored, so the first config and injector are kept. The
		// key is written into the config so that notifyConfigChanged(config) can find the injector
		// again.
		if (jsInjectConf != null && mJsInjectorMap.get(configKey) == null) {
			JsInjectInjector injector;

			jsInjectConf.setJsInjectConfigKey(configKey);
			injector = new JsInjectInjector(jsInjectConf,token);
			mJsInjectorMap.put(configKey, injector);
			// Builds the initial timing index from whatever strategies the config already holds.
			injector.loadConfig();
		}
	}
	
	public void addJsInjectConfig(WebView view, JsInjectConfig configXml) {
		String configKey = Integer.toString(view.hashCode());

		addJsInjectConfig(configKey, configXml);
	}

	/**
	 * <pre>
	 * <b>Description:</b> 移除指定key的js注入配置文件
	 * </pre>
	 * 
	 * @param configKey
	 *            指定的文件key值
	 */
	private void removeJsInjectConfig(String configKey) {
		mJsInjectorMap.remove(configKey);
	}
	
	/**
	 * <pre>
	 * <b>Description:</b> 通知指定key的js注入业务js文件配置的改变
	 * </pre>
	 * 
	 * @param configKey
	 *            指定的文件key值
	 */
	private void notifyConfigChanged(String configKey) {
		// A key with no injector, such as one from a config never added, is ignored.
		JsInjectInjector injector = mJsInjectorMap.get(configKey);

		if (injector != null) {
			injector.loadConfig();
		}
	}
	
	public void notifyConfigChanged(JsInjectConfig config) {
		if (config != null) {
			notifyConfigChanged(config.getJsInjectConfigKey());
		}
	}

	private static JsInjectManager instance;
	/**
	 * The single token passed with every loadJavaScriptUrl call made from this package.
	 */
	private final static JsInjectManager.Token token = new JsInjectManager.Token();
	private static List<Class<?>> loadJavaScriptPermissionSet = new ArrayList<Class<?>>();
	/**
	 * Created on the first call; the permission list is filled at that moment, once.
	 */
	public static JsInjectManager getInstance(){
		if(instance==null){
			instance = new JsInjectManager();
			setLoadJavaScriptPermissions();
		}
		return instance;
	}
	
	private JsInjectManager(){
		mJsInjectorMap = new HashMap<String, JsInjectInjector>();
	}

	private static void setLoadJavaScriptPermissions() {
		loadJavaScriptPermissionSet.add(ErrorPageWebViewClient.class);
		loadJavaScriptPermissionSet.add(HTML5VideoWebViewClient.class);
		loadJavaScriptPermissionSet.add(HTML5VideoWebChromeClient.class);
		loadJavaScriptPermissionSet.add(BrowserFragment.class);
		loadJavaScriptPermissionSet.add(BrowserBaseFragment.class);
		loadJavaScriptPermissionSet.add(BrowserSearchFragment.class);
		loadJavaScriptPermissionSet.add(BrowserWebFragment.class);
	}

	private boolean checkLoadJavaScriptPermission() {
		// Production packages skip the stack check and are always allowed.
		if(ApkUtil.isProductionPackage(AppGlobal.getBaseApplication().getApplicationContext())){
			return true;
		}

		boolean permissionGranted = false;
		StackTraceElement[] ste = Thread.currentThread().getStackTrace();

		for (StackTraceElement stackTraceElement : ste) {
			try {
				// Only frames from the app's own package are examined. A frame whose class cannot
				// be loaded is skipped through the empty catch.
				if (stackTraceElement.getClassName().startsWith("com.qihoo.souplugin")) {
					Class<?> callerClass = Class.forName(stackTraceElement.getClassName());
					// 取最外层的类
					Class<?> cls = callerClass;
					// Nested and anonymous classes resolve to their outermost class, so an
					// anonymous listener inside BrowserWebFragment is allowed just like the
					// fragment.
					while (cls.getEnclosingClass() != null) {
						cls = cls.getEnclosingClass();
					}

					if (loadJavaScriptPermissionSet.contains(callerClass) ||
							loadJavaScriptPermissionSet.contains(cls)) {
						permissionGranted = true;
						break;
					}
				}
			} catch (Exception e) {
			}
		}
		return permissionGranted;
	}

	/**
	 * 将javascript加载到WebView中
	 * @param webView
	 * @param javaScriptUrl
	 */
	public void loadJavaScript(WebView webView, String javaScriptUrl) {
        // Views other than WebViewEx cannot take the token, so they are ignored.
        if(webView == null || !(webView instanceof WebViewEx)){
            return;
        }
        if(checkLoadJavaScriptPermission()){
			((WebViewEx) webView).loadJavaScriptUrl(javaScriptUrl,token);
        }
    }

	/**
	 * Its private constructor means only JsInjectManager can create one.
	 */
	public static class Token {
		private Token(){}
	}
}
