/*
 * Deserializes a JSON string into a FilterConfig tree, using one Gson instance kept for the
 * parser's lifetime.
 */
package com.qihoo.msearch.base.filter;

import com.google.gson.Gson;
import com.qihoo.msearch.base.filter.bean.FilterConfig;

/**
 * 筛选配置文件解析器
 * 
 */
public class FilterConfigParser {
	    private Gson gson;

	    public FilterConfigParser() {
	        gson = new Gson();
	    }

	    public FilterConfig parse(String jsonStr) {
	        return gson.fromJson(jsonStr, FilterConfig.class);
	    }
}
