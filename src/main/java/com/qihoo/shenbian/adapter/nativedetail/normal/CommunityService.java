/*
 * Shows a residential-community services block, built from the map that CommunityServiceParser
 * extracts from the place. shouldAddModule parses and stores that map, and createContentView
 * passes the stored map to the view, so the check must come first. Module data is the place held
 * in poi.
 */
package com.qihoo.shenbian.adapter.nativedetail.normal;

import android.content.Context;

import com.qihoo.msearch.base.detail.CommunityServiceParser;
import com.qihoo.shenbian.adapter.nativedetail.AbstractDataItem;
import com.qihoo.shenbian.bean.DefaultListBean.Poi;
import com.qihoo.shenbian.view.AbstactListViewItem;
import com.qihoo.shenbian.view.detail.CommunityServiceItemView;
import com.qihoo.shenbian.view.detail.ModuleTitleView;

import java.util.HashMap;

public class CommunityService extends DetailModule {
    private  Poi poi;
    private static String MODULE_NAME = "小区服务";
    private HashMap serviceInfos;

    public CommunityService(AbstractDataItem data) {
        super(MODULE_NAME,data);
        poi = (Poi) data;
    }

    /**
     * Leaves poi unset, so parsing gets null and getModuleData returns null for modules built this
     * way.
     */
    public CommunityService(String moduleName, AbstractDataItem data) {
        super(moduleName, data);
    }

    @Override
    public boolean shouldAddModule() {
        CommunityServiceParser communityServiceParser = new CommunityServiceParser();
        serviceInfos = communityServiceParser.parse(poi);
        // Each call parses again, and a null or empty map hides the block.
        return  serviceInfos != null && serviceInfos.size() !=0;
    }

    @Override
    public AbstactListViewItem createTitleView(Context context) {
        ModuleTitleView titleView = new ModuleTitleView(MODULE_NAME,context);
        return titleView;
    }

    @Override
    public AbstactListViewItem createContentView(AbstractDataItem data, Context context) {
        return new CommunityServiceItemView(serviceInfos,context);
    }

    @Override
    public String getModuleName() {
        return MODULE_NAME;
    }

    @Override
    public Object getModuleData() {
        return poi;
    }
}
