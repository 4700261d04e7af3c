/*
 * Lists the built-in scripts injected into pages and builds, for one WebView, a single strategy
 * holding all of them. Each constant carries either a ready script string or a class and method
 * name that would produce one. InjectAllType collects the non-empty scripts into one strategy that
 * fires on page finish and on progress change for URLs matching the Qihoo whitelist. It then
 * registers that strategy in the view's config and asks the manager to rebuild the view's timing
 * index.
 */
package com.qihoo.souplugin.browser.feature.Feature_JsInject;

import android.text.TextUtils;
import android.webkit.WebView;

import com.qihoo.haosou.common.jump.JavascriptInject;
import com.qihoo.haosou.common.jump.NovelOpenAppFilter;
import com.qihoo.haosou.msearchpublic.util.LogUtils;
import com.qihoo.msearch.activity.AppGlobal;
import com.qihoo.souplugin.browser.feature.Feature_JsInject.JsInjectStrategy.JsInjectTiming;
import com.qihoo.souplugin.browser.foundation.WebViewEx;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public enum InjectJsType {
	/**
	 * Constructor arguments are evaluated once, when the enum class is initialized, so each script
	 * string is fixed from then on unless a setter replaces it.
	 */
	ValidToke("valiadToke", JavascriptInject.GetValidToken(), null, null),
	NovelToke("novelToken",JavascriptInject.GetNovelToken(AppGlobal.getBaseApplication()), null,null),
	Location("locatoin","javascript:navigator.geolocation.getCurrentPosition=function getPosition(success, failed, option){success({coords:{latitude:position.getLatitude(),longitude:position.getLongitude(),altitude:position.getAltitude(),accuracy:position.getAccuracy()}});}", null,null),
	Bundle_Plugins("bundle_plugins",getInjectNovelJs(), null,null);
	
	private String jsName;
	private String jsString;
	private String cls;
	private String method;

	private InjectJsType(String jsName,String jsString,String cls,
			String method)
	{
		this.jsName= jsName;
		this.jsString=jsString;
		this.cls=cls;
		this.method=method;
	}

	/**
	 * 为WebView注册包含全部类型js的注入策略
	 * @param webView
	 */
	public static void InjectAllType(WebView webView){
		// The config lookup below casts to WebViewEx, so any other view returns before a strategy
		// is built.
		if(webView==null || !(webView instanceof WebViewEx)){
			return;
		}
		JsInjectStrategy strategy = new JsInjectStrategy();
		strategy.setInjectTimings(JsInjectTiming.JI_TIMING_ON_PAGE_FINISHED,
				JsInjectTiming.JI_TIMING_ON_PROGRESS_CHANGED);
		strategy.setInjectUrls(JsInjectConstants.JS_INJECT_URL_WHITELIST_QIHOO);
		
        List<String> jsString=new ArrayList<String>();
    	for (InjectJsType type: InjectJsType.values()) {
    		// A constant with a method name gets its script by invoking that static no-argument
    		// method reflectively. Any reflection failure is logged and that constant adds
    		// nothing. As declared, every constant passes null for the method, so each takes the
    		// else branch.
    		if(type.getClass()!=null && type.getMethod()!=null){
    			try {
    				Class cls = Class.forName(type.getCls());
    				Method method = cls.getMethod(type.getMethod());
    				if(method!=null){
    					String js=(String)method.invoke(null);
        				if(!TextUtils.isEmpty(js)){
        					jsString.add(js);
        				}	
    				}
    			} catch (NoSuchMethodException e) {
    				LogUtils.e(e);
    			}  catch (InvocationTargetException e) {
   					LogUtils.e(e);
       			} catch (IllegalAccessException e) {
   					LogUtils.e(e);
       			} catch (ClassNotFoundException e) {
   					LogUtils.e(e);
       			} 
    		}else{
    			// Empty strings, such as getInjectNovelJs's result when interception is off, are
    			// dropped rather than wrapped as empty scripts.
    			if(!TextUtils.isEmpty(type.jsString)){
    				jsString.add(type.jsString);
    			}
    		}
    	}
    	strategy.setInjectScripts(jsString.toArray(new String[jsString.size()]));

		// The view must already have a config from JsInjectManager.addJsInjectConfig, which the
		// Feature_JsInject constructor provides.
		JsInjectConfig config = JsInjectManager.getInstance().getConfig((WebViewEx) webView);
		config.registerStrategy(strategy);
		// registerStrategy only appends to the list; reloading the injector's timing index is what
		// makes the new strategy fire.
		JsInjectManager.getInstance().notifyConfigChanged(config);
	}
	
	//getInjectNovelJs
	public static String getInjectNovelJs(){
		// Returns a script declaring the plugin list only when the filter allows interception,
		// otherwise an empty string that InjectAllType skips.
		if(new NovelOpenAppFilter().isCanIntercept()){
			String js="javascript:var openinapp_plugin_list={\"cn.qihoo.reader\":{\"version_code\":110,\"version_name\":\"1.1.0\"}}";
			return js;
		}
		return "";
	}
	
	public String getJsName() {
		return jsName;
	}

	/**
	 * Setters change the shared enum constant, so the change is seen by every later InjectAllType
	 * call for any view.
	 */
	public void setJsName(String jsName) {
		this.jsName = jsName;
	}

	public String getJsString() {
		return jsString;
	}

	public void setJsString(String jsString) {
		this.jsString = jsString;
	}

	public String getMethod() {
		return method;
	}

	public void setMethod(String method) {
		this.method = method;
	}

	public String getCls() {
		return cls;
	}

	public void setCls(String cls) {
		this.cls = cls;
	}
}
