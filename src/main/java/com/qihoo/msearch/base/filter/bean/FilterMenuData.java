/*
 * Holds a menu's selected index, which starts at position 0.
 */
package com.qihoo.msearch.base.filter.bean;

public class FilterMenuData {
    /**
     * 默认的索引
     */
    public int pos;// 默认是都在第0项

    public FilterMenuData() {
        this.pos = 0;
    }
}
