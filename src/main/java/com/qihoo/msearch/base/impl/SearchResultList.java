/*
 * List of search results that can hand out its leading items for marking on the map.
 */
package com.qihoo.msearch.base.impl;

import com.qihoo.msearch.base.utils.MapUtil;

import java.util.ArrayList;

/**
 * 处理一些匹配的 数据列表
 */
public class SearchResultList<E> extends ArrayList<E> {

    /**
     * 需要标注的数据列表
     *
     * 最多30个数据
     *
     * @return 最多包含前30个元素的集合
     */
    public ArrayList<E> getMarkData() {
        // The count passed on is min(size, 30): 12 for a 12-item list and 30 for a 50-item one.
        int index = Math.min(size(), 30);
        return (ArrayList<E>) MapUtil.subList(this, index);
    }
}
