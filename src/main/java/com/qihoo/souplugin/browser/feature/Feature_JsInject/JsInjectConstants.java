/*
 * Regex URL whitelists used as strategy targets. Each entry is compiled by
 * JsInjectStrategy.setInjectUrls and must match the whole URL through Matcher.matches.
 */
package com.qihoo.souplugin.browser.feature.Feature_JsInject;

public class JsInjectConstants {
	
	public static final String[] JS_INJECT_URL_WHITELIST_QIHOO = {
		"^http(s)?://(\\w+\\.)*(qihoo|haosou|so|leidian|look\\.360)\\.(com|cn)/.*",
	};

	/**
	 * One pattern per video site, each requiring that domain or a subdomain of it, followed by a
	 * path that begins with a slash.
	 */
	public static final String[] JS_INJECT_URL_WHITELIST_VIDEO = {
        "^http(s)?://(\\w+\\.)*(haosou|so|leidian)\\.com/.*",
        "^http(s)?://(\\w+\\.)*sohu\\.com/.*",
        "^http(s)?://(\\w+\\.)*youku\\.com/.*",
        "^http(s)?://(\\w+\\.)*tudou\\.com/.*",
        "^http(s)?://(\\w+\\.)*iqiyi\\.com/.*",
        "^http(s)?://(\\w+\\.)*letv\\.com/.*",
        "^http(s)?://(\\w+\\.)*le\\.com/.*",
        "^http(s)?://(\\w+\\.)*qq\\.com/.*",
        "^http(s)?://(\\w+\\.)*ku6\\.com/.*",
        "^http(s)?://(\\w+\\.)*baomihua\\.com/.*",
        "^http(s)?://(\\w+\\.)*pps\\.tv/.*",
        "^http(s)?://(\\w+\\.)*pptv\\.com/.*",
        "^http(s)?://(\\w+\\.)*bilibili\\.com/.*",
        "^http(s)?://(\\w+\\.)*56\\.com/.*",
        "^http(s)?://(\\w+\\.)*cctv\\.com/.*",
        "^http(s)?://(\\w+\\.)*ifeng\\.com/.*",
        "^http(s)?://(\\w+\\.)*pinshan\\.com/.*",
        "^http(s)?://(\\w+\\.)*aipai\\.com/.*",
        "^http(s)?://(\\w+\\.)*tangdou\\.com/.*",
        "^http(s)?://(\\w+\\.)*7410\\.cc/.*",
        "^http(s)?://(\\w+\\.)*yy6080\\.org/.*",
        "^http(s)?://(\\w+\\.)*yy6080\\.tv/.*",
        "^http(s)?://(\\w+\\.)*vmovier\\.com/.*",
        "^http(s)?://(\\w+\\.)*wansu\\.cn/.*",
        "^http(s)?://(\\w+\\.)*cztv\\.com/.*",
        "^http(s)?://(\\w+\\.)*17173\\.com/.*",
    };
	
	/**
	 * Matches any URL, though matchUrl still rejects an empty URL before the pattern is tried.
	 */
	public static final String[] JS_INJECT_URL_ALLSITE = {
		".*",
	};
}
