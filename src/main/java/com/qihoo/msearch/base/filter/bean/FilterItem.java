/*
 * One selectable filter option. hasFilterParams is true when params has at least one entry or
 * value is non-empty; an item with neither applies no filter.
 */
package com.qihoo.msearch.base.filter.bean;

import android.text.TextUtils;

import java.util.HashMap;

/**
 * 筛选类型Item
 * 
 */
public class FilterItem {
    public String name;
    public HashMap<String, String> params;
    // 默认交通子选项内容,比如 路线， 实时路况
    public String value;
    // 图标
    public String icon;

    /**
     * 是不是有筛选项
     * 
     * @return
     */
    public boolean hasFilterParams() {
        return (params != null && params.size() > 0) || !TextUtils.isEmpty(value);
    }
}
