/*
 * Root of the parsed filter config, mapping each template key to its FilterTemplate.
 */
package com.qihoo.msearch.base.filter.bean;

import java.util.HashMap;

/**
 * 筛选模板配置
 * 
 */
public class FilterConfig {
    public HashMap<String, FilterTemplate> templates;
}
