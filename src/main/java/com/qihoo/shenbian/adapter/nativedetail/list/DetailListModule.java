/*
 * Base for detail modules that show a list, adding to DetailModule an expand threshold, a per-item
 * view factory, an item cap that defaults to unlimited, and the module names already expanded.
 */
package com.qihoo.shenbian.adapter.nativedetail.list;

import android.content.Context;

import com.qihoo.shenbian.adapter.nativedetail.AbstractDataItem;
import com.qihoo.shenbian.adapter.nativedetail.normal.DetailModule;
import com.qihoo.shenbian.view.AbstactListViewItem;

import java.util.List;

public abstract class DetailListModule extends DetailModule{

	protected List<String> expandedModules;
	public static final int EXPAND_SIZE = 3;
	
	public DetailListModule(String id,
			AbstractDataItem data, List<String> expandList) {
		super(id, data);
		// Holds the caller's list itself, so later additions by the caller show in hasExpanded,
		// which needs the list non-null.
		expandedModules = expandList;
	}
	
	public abstract int needExpandSize();
	public abstract AbstactListViewItem createItemView(AbstractDataItem data, int pos, Context mContext);
	
	public boolean hasExpanded(String moduleName) {
		return expandedModules.contains(moduleName);
	}
	
	public int maxSize() {
		return Integer.MAX_VALUE;
	}
	
	public boolean isListEmpty(List<? extends AbstractDataItem> list) {
		return (list == null || list.size() == 0) ? true : false;
	}
	
	public int getExpandOrCollapseStyle() {
		return 0;
	}
}
