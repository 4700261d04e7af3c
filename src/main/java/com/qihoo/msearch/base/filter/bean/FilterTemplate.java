/*
 * A filter template, listing the tab menus it shows, in order.
 */
package com.qihoo.msearch.base.filter.bean;

import java.util.ArrayList;

/**
 * 筛选模板
 * 
 * 
 */
public class FilterTemplate {
    public ArrayList<FilterMenu> menu_items;
}
