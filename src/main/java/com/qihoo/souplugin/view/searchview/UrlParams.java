/*
 * Holds the options for opening a URL: the target, its search category, which tab to use, where
 * Back should lead and whether to force the open.
 */
package com.qihoo.souplugin.view.searchview;

public class UrlParams {

	public static enum OpenType {
		newTab, currTab, replace
	}

	public static enum BackTo {
		/*
		 * current 当前 home 首页 keep 保持上一跳
		 */
		current, home, keep
	}

	public String url;
	public SearchType searchType;
	public OpenType openType;
	public BackTo backTo;
	public boolean forceOpen = false;
	/**
	 * No constructor sets fromSearch or setReferer; they stay false unless assigned directly.
	 */
	public boolean fromSearch;
	public String viewStub = "";
	public boolean setReferer = false;

	/**
	 * @param url       要open的url
	 * @param openType  打开方式 newTab,currTab,replace
	 * @param backToWhere back 到那里 current 当前 home 首页 keep 保持上一跳
	 */
	public UrlParams(String url, SearchType searchType, OpenType openType, BackTo backToWhere, boolean isforce) {
		this.url = url;
		this.searchType = searchType;
		this.openType = openType;
		this.backTo = backToWhere;
		this.forceOpen = isforce;
	}

	/**
	 * Only this constructor sets viewStub; the others leave it empty.
	 */
	public UrlParams(String url, SearchType searchType, OpenType openType, BackTo backTo, boolean forceOpen, String viewstub) {
		this.url = url;
		this.forceOpen = forceOpen;
		this.searchType = searchType;
		this.openType = openType;
		this.backTo = backTo;
		this.viewStub = viewstub;
	}
	/**
	 * Delegates with a null search type and forceOpen false.
	 */
	public UrlParams(String url, OpenType openType, BackTo backToWhere) {
		this(url, null, openType, backToWhere, false);
	}

	public UrlParams(String url, SearchType searchType, OpenType openType, BackTo backToWhere) {
		this(url, searchType, openType, backToWhere, false);
	}

}
