/*
 * Holds one WebView's injection settings: a key set by the manager, an enabled flag and an ordered
 * list of strategies. Register and unregister calls only edit the list. The owning injector sees
 * those changes after its loadConfig rebuilds the timing index.
 */
package com.qihoo.souplugin.browser.feature.Feature_JsInject;

import java.util.ArrayList;
import java.util.List;

public class JsInjectConfig {
	
	// 用于标识配置文件
	private String mConfigKey;

	/**
	 * No method of this class changes the flag, so injection stays enabled.
	 */
	private boolean mIsEnabled = true;
	private List<JsInjectStrategy> mStrategyList = new ArrayList<JsInjectStrategy>();

	public String getJsInjectConfigKey() {
		return mConfigKey;
	}

	public void setJsInjectConfigKey(String configKey) {
		mConfigKey = configKey;
	}

	public List<JsInjectStrategy> getStrategyList() {
		return mStrategyList;
	}

	public void setStrategyList(List<JsInjectStrategy> strategyList) {
		mStrategyList = strategyList;
	}

	/**
	 * <pre>
	 * <b>Description:</b> 注册js注入策略
	 * </pre>
	 * 
	 * @param strategy
	 *            js注入策略
	 */
	public void registerStrategy(JsInjectStrategy strategy) {
		// Null and repeats are ignored. JsInjectStrategy does not override equals, so contains
		// compares by identity.
		if (strategy != null && !mStrategyList.contains(strategy)) {
			mStrategyList.add(strategy);
		}
	}

	/**
	 * <pre>
	 * <b>Description:</b> 注册js注入策略, 仅生效一次
	 * </pre>
	 * 
	 * @param strategy
	 *            js注入策略
	 */
	public void registerStrategyForOneTime(JsInjectStrategy strategy) {
		if (strategy != null) {
			if(!mStrategyList.contains(strategy)){
				mStrategyList.add(strategy);
			}
			// The strategy is marked one-time even if it was already listed, so
			// getScriptsAccordingUrl unregisters it after its first URL match.
			strategy.setOneTime(true);
		}
	}

	/**
	 * <pre>
	 * <b>Description:</b> 注销js注入策略
	 * </pre>
	 * 
	 * @param strategy
	 *            js注入策略
	 */
	public void unregisterStrategy(JsInjectStrategy strategy) {
		if (strategy != null) {
			mStrategyList.remove(strategy);
		}
	}

	public boolean isEnabled() {
		return mIsEnabled;
	}
}
