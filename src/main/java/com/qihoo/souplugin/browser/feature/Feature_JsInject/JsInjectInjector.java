/*
 * Performs injection for one WebView. It indexes the config's strategies by timing. On each
 * WebView callback it takes the strategies for that timing and keeps those whose URL patterns
 * match the current URL. It then merges their scripts into one javascript: URL and hands it to
 * WebViewEx with the manager's token. loadConfig must run after any change to the strategy list,
 * because callbacks read only the index.
 */
package com.qihoo.souplugin.browser.feature.Feature_JsInject;

import android.text.TextUtils;
import android.webkit.WebView;

import com.qihoo.souplugin.browser.feature.Feature_JsInject.JsInjectStrategy.JsInjectTiming;
import com.qihoo.souplugin.browser.foundation.WebViewEx;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * @desc: Js注入类，实现Js注入
 */
class JsInjectInjector {
	
	/**
	 * Timing-to-strategies index rebuilt by loadConfig; a strategy with several timings appears in
	 * several lists.
	 */
	private Map<JsInjectTiming, List<JsInjectStrategy>> mJsInjectConfigMap;
	private JsInjectConfig mJsinjectConfig;
	/**
	 * Progress threshold in percent: progress callbacks inject once per load, after progress
	 * passes this value.
	 */
	private final int JS_INJECT_PROGRESS = 25;
	/**
	 * True once progress injection has run for the current load. It is reset when progress is at
	 * or below the threshold, which marks a new load.
	 */
	private boolean mFlg4InjectOnProgressChanged = false;
	/**
	 * Passed to WebViewEx.loadJavaScriptUrl; only JsInjectManager can create a Token, since its
	 * constructor is private.
	 */
	private JsInjectManager.Token token;

	public JsInjectConfig getConfig() {
		return mJsinjectConfig;
	}
	
	public void setConfig(JsInjectConfig config) {
		this.mJsinjectConfig = config;
	}
	
	public JsInjectInjector(JsInjectManager.Token token) {
		super();
		this.token = token;
		mJsInjectConfigMap = new HashMap<JsInjectStrategy.JsInjectTiming, List<JsInjectStrategy>>();
		mFlg4InjectOnProgressChanged = false;
	}

	public JsInjectInjector(JsInjectConfig conf,JsInjectManager.Token token) {
		this(token);
		setConfig(conf);		
	}

	void loadConfig() {
		// Clearing first drops strategies unregistered since the last load; each list keeps the
		// config's registration order.
		mJsInjectConfigMap.clear();
		for (JsInjectStrategy strategy : mJsinjectConfig.getStrategyList()) {
			for (JsInjectTiming t : strategy.getInjectTimings()) {
				addToJsInjectConfigMap(t, strategy);
			}
		}
		// Reset so that progress injection can fire again under the rebuilt index.
		mFlg4InjectOnProgressChanged = false;
	}
	
	private void addToJsInjectConfigMap(JsInjectTiming timing,
			JsInjectStrategy strategy) {
		List<JsInjectStrategy> st = mJsInjectConfigMap.get(timing);
		if (st == null) {
			st = new ArrayList<JsInjectStrategy>();
		}
		st.add(strategy);

		mJsInjectConfigMap.put(timing, st);
	}
	
	void injectJsOnPageFinished(WebView view,String url) {
		if (mJsinjectConfig.isEnabled()) {
			List<JsInjectStrategy> st = mJsInjectConfigMap.get(JsInjectTiming.JI_TIMING_ON_PAGE_FINISHED);
			if(st != null){
				injectScript(view, getScriptsAccordingUrl(url, st));
			}
		}
	}

	void injectJsOnPageStarted(WebView view, String url) {
		if (mJsinjectConfig.isEnabled()) {
			List<JsInjectStrategy> st = mJsInjectConfigMap.get(JsInjectTiming.JI_TIMING_ON_PAGE_STARTED);
			if(st != null){
				injectScript(view, getScriptsAccordingUrl(url, st));
			}
		}
	}

	void injectJsOnProgressChanged(WebView view, int newProgress) {
		if (mJsinjectConfig.isEnabled() && view != null && view instanceof WebViewEx) {
			WebViewEx webViewEx = (WebViewEx)view;
			// Example: progress 10 resets the flag, 30 injects and sets it, and 60 and 100 do
			// nothing until progress falls back to 25 or below.
			if(newProgress <= JS_INJECT_PROGRESS){
				mFlg4InjectOnProgressChanged = false;
			}else if(!mFlg4InjectOnProgressChanged){
				List<JsInjectStrategy> st = mJsInjectConfigMap.get(JsInjectTiming.JI_TIMING_ON_PROGRESS_CHANGED);

				if(st != null){
					injectScript(webViewEx, getScriptsAccordingUrl(webViewEx.getUrl(false), st));
					mFlg4InjectOnProgressChanged = true;
				}
				else{
					mFlg4InjectOnProgressChanged = true;
				}
			}
		}
	}

	/**
	 * <pre>
	 * <b>Description:</b> 根据指定的url获取要注入的js列表
	 * </pre>
	 * 
	 * @param url
	 *            指定的url
	 * @param st
	 *            js注入的策略列表
	 * @return 要注入的js列表
	 */
	private List<String> getScriptsAccordingUrl(String url,
			List<JsInjectStrategy> st) {
		List<String> scripts = new ArrayList<String>();
		boolean oneTimeStrategyExecuted = false;

		for (JsInjectStrategy strategy : st) {
			List<Pattern> urls = strategy.getInjectUrlPtns();

			// Each pattern that matches adds all of the strategy's scripts again, so two matching
			// patterns add them twice.
			for (Pattern ptn : urls) {
				if (matchUrl(url, ptn)) {
					scripts.addAll(strategy.getInjectScripts());
					if(strategy.isOneTime()){
						// Unregistering edits the config's list, not st, so iteration continues;
						// the index is rebuilt after the loop.
						mJsinjectConfig.unregisterStrategy(strategy);
						oneTimeStrategyExecuted = true;
					}
				}
			}
		}
		
		if(oneTimeStrategyExecuted){
			// Rebuilding removes the one-time strategy from every timing list, and it also resets
			// the progress flag.
			loadConfig();
		}
		return scripts;
	}

	/**
	 * <pre>
	 * <b>Description:</b> 检测url是否匹配指定的Pattern
	 * </pre>
	 * 
	 * @param url
	 *            指定的url，如“http://www.baidu.com”
	 * @param ptnUrl
	 *            指定的Pattern，如“^http(s)?://(\\w+\\.)*baidu\\.com/.*”
	 * @return true，匹配，false，不匹配
	 */
	private boolean matchUrl(String url, Pattern ptnUrl) {
		// A null or empty URL never matches, even against the .* pattern.
		if (TextUtils.isEmpty(url) || ptnUrl == null) {
			return false;
		}

		return ptnUrl.matcher(url).matches();
	}

	/**
	 * <pre>
	 * <b>Description:</b> 注入指定js集合
	 * </pre>
	 * 
	 * @param view
	 *            指定的WebView
	 * @param scripts
	 *            注入的js集合
	 */
	private void injectScript(WebView view, List<String> scripts) {
		// Views other than WebViewEx are skipped, since only WebViewEx accepts the token-based
		// load.
		if (scripts.size() == 0 || !(view instanceof WebViewEx)) {
			return;
		}

		String javaScriptTag = "javascript:";
		String jsInjectMerged = null;
		StringBuilder jsInjectBuilder = new StringBuilder();

		jsInjectBuilder.append(javaScriptTag);

		// Each script is trimmed, stripped of a leading javascript: prefix and wrapped in its own
		// try/catch so one failure does not stop the rest. For example, ["javascript:a()", "b()"]
		// becomes javascript:try{a();}catch(e){console.log(e)};try{b();}catch(e){console.log(e)};.
		for (String script : scripts) {
			if (script != null && !TextUtils.isEmpty(script)) {
				script = script.trim();

				if (script.startsWith(javaScriptTag)) {
					script = script.substring(javaScriptTag.length());
				}

				jsInjectBuilder.append("try{");
				jsInjectBuilder.append(script);
				jsInjectBuilder.append(";}catch(e){console.log(e)};");
			}
		}

		jsInjectMerged = jsInjectBuilder.toString();
		// The builder always starts with the prefix, so when every script was null or empty, a
		// bare javascript: URL is loaded.
		if (!TextUtils.isEmpty(jsInjectMerged)) {
			((WebViewEx) view).loadJavaScriptUrl(jsInjectMerged,token);
		}
	}
}
