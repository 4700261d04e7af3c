package com.qihoo.msearch.base.bean;

/**
 * 页面类型
 * */
public enum PageType {
    /**
     * Page kinds for display.
     */
    TYPE_DETAIL, // 详情
    TYPE_SINGLE_POI, //单个结果页
}
