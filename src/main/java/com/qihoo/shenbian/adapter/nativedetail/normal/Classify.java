/*
 * Shows a category pager for a place that has child entries in poi_spider_children. It has no
 * title view, and it returns the place itself as module data only while that check passes.
 */
package com.qihoo.shenbian.adapter.nativedetail.normal;

import android.content.Context;

import com.qihoo.shenbian.adapter.nativedetail.AbstractDataItem;
import com.qihoo.shenbian.bean.DefaultListBean.Poi;
import com.qihoo.shenbian.view.AbstactListViewItem;
import com.qihoo.shenbian.view.detail.ClassifyViewPager;

public class Classify extends DetailModule {

    private static String CLASSIFY_MODULE = "商场分类";

    public Classify(AbstractDataItem poi) {
        super(CLASSIFY_MODULE, poi);
    }

    @Override
    public boolean shouldAddModule() {
        if (data != null) {
            // Cast without an instanceof check, so the item is expected to be a Poi.
            Poi poi = (Poi) data;
            if (poi.poi_spider_children != null && poi.poi_spider_children.size() > 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public AbstactListViewItem createContentView(AbstractDataItem data, Context context) {
        return new ClassifyViewPager(( Poi) data, context);
    }

    @Override
    public AbstactListViewItem createTitleView(Context context) {
        return null;
    }

    @Override
    public String getModuleName() {
        return CLASSIFY_MODULE;
    }

    @Override
    public Object getModuleData() {
        // Null when there are no children, which is the same condition that hides the block.
        return shouldAddModule() ? data : null;
    }
}
