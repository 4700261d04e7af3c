/*
 * One filter tab in a template: its title, type, key and option list, plus indices that set which
 * positions start selected.
 */
package com.qihoo.msearch.base.filter.bean;

import java.util.ArrayList;

/**
 * 筛选的 Tab类型
 * 
 */
public class FilterMenu {
    public String menu_title;
    public String type;
    public ArrayList<FilterItem> items;
    public String menu_key;

    // 智能显示
    public int first_level_index;
    // 智能显示
    public int second_level_index;
    // 默认显示的位置
    public int select_index;
}
