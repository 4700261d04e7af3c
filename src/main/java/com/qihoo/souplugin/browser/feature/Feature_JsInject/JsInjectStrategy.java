/*
 * Describes one injection rule: the scripts to inject, the URL patterns that must match, and the
 * WebView callbacks at which to check. Each setter replaces its whole list. An injector reads
 * these lists when it builds its timing index and again when a callback fires. The one-time flag
 * makes the injector unregister the rule after its first match.
 */
package com.qihoo.souplugin.browser.feature.Feature_JsInject;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * 页面注入js注入策略类
 *
 */
public class JsInjectStrategy {
    private List<String> mInjectScripts;
    private List<Pattern> mInjectUrlPtns;
    private List<JsInjectTiming> mInjectTimings;
	private boolean isOneTime = false;

    public JsInjectStrategy() {
    	mInjectUrlPtns = new ArrayList<Pattern>();
    	mInjectScripts = new ArrayList<String>();
    	mInjectTimings = new ArrayList<JsInjectTiming>();
    }

    public List<Pattern> getInjectUrlPtns() {
        return mInjectUrlPtns;
    }

	/**
	 * <pre>
	 * <b>Description:</b> 构造函数，设置注入的url，注入的js文件，注入的时刻
	 * </pre>
	 * 
	 * @param injectUrls 注入的url
	 * @param injectScript 注入的js文件
	 * @param injectTiming 注入的时刻 如 JsInjectTiming.JI_TIMING_ON_PAGE_FINISHED
	 */
	public JsInjectStrategy(
			String[] injectUrls, 
			String[] injectScript,
			JsInjectTiming[] injectTiming) {
		this();
		
		// Each setter clears its list first, so a later call replaces the values rather than
		// adding to them.
		setInjectUrls(injectUrls);
		setInjectScripts(injectScript);
		setInjectTimings(injectTiming);
	}

	public List<String> getInjectScripts() {
		return mInjectScripts;
	}

	public List<JsInjectTiming> getInjectTimings() {
		return mInjectTimings;
	}
	
    public void setInjectTimings(final JsInjectTiming... timings){
    	mInjectTimings.clear();
    	
    	for(JsInjectTiming t: timings){
    		mInjectTimings.add(t);
    	}
    }
    
    /**
     * Null entries are kept here; injectScript skips them when merging.
     */
    public void setInjectScripts(final String... scripts){
    	mInjectScripts.clear();
    	
    	for(String s: scripts){
    		mInjectScripts.add(s);
    	}
    }
    
    public void setInjectUrls(String... injectUrls){
    	mInjectUrlPtns.clear();
    	
    	for (String url : injectUrls) {
    		// Null and empty patterns are dropped. A malformed regex throws PatternSyntaxException
    		// from Pattern.compile.
    		if(!TextUtils.isEmpty(url)){
    			mInjectUrlPtns.add(Pattern.compile(url));
    		}
		}
    }
    public boolean isOneTime() {
    	return isOneTime;
    }

	/**
	 * 设置是否为一次性策略
	 * @param oneTime 若为true 则仅在页面的合法的注入地(如某域名)第一次注入时有效
	 */
	public void setOneTime(boolean oneTime) {
		this.isOneTime = oneTime;
	}

	/**
	 * <pre>
	 * <b>Description:</b> 注入时机
	 * <p>JI_TIMING_ON_PROGRESS_CHANGED 页面进度回调
	 * <p>JI_TIMING_ON_LOAD_RESOURCE 资源加载
	 * <p>JI_TIMING_DO_UPDATE_VISITED_HISTORY
	 * <p>JI_TIMING_ON_PAGE_STARTED
	 * <p>JI_TIMING_ON_PAGE_FINISHED
	 * <p>JI_TIMING_ON_RECEIVED_TITLE
	 * </pre>
	 */
	public static enum JsInjectTiming {
		JI_TIMING_ON_PROGRESS_CHANGED,
		/**
		 * JsInjectInjector reads only ON_PROGRESS_CHANGED, ON_PAGE_STARTED and ON_PAGE_FINISHED;
		 * the other timings are indexed but have no callback there.
		 */
		JI_TIMING_ON_LOAD_RESOURCE,
		JI_TIMING_DO_UPDATE_VISITED_HISTORY,
		JI_TIMING_ON_PAGE_STARTED,
		JI_TIMING_ON_PAGE_FINISHED,
		JI_TIMING_ON_RECEIVED_TITLE;
	}
}
