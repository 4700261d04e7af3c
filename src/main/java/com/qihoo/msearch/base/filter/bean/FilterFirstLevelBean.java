/*
 * One first-level category: its display name, its request parameters and the FilterItem options
 * listed under it.
 */
package com.qihoo.msearch.base.filter.bean;

import java.util.ArrayList;
import java.util.HashMap;

public class FilterFirstLevelBean {
    public String name;
    public HashMap<String, String> params;
    public ArrayList<FilterItem> filterItems;
}
