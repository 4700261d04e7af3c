package com.qihoo.msearch.base.bean;

/**
 * Chooses between a default search and a search around a point.
 */
public enum SearchType {
    /**
     * 搜索类型 默认搜索
     */
    TYPE_NORMAL,
    /**
     * 搜索类型 周边搜索
     */
    TYPE_AROUND
}
