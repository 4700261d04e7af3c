/*
 * Shows a residential-community introduction block whose content comes from parsing the place with
 * CommunityInfoParser. shouldAddModule parses and keeps the result, and createContentView builds
 * its view from that kept result rather than from its data argument, so the check has to run
 * first.
 */
package com.qihoo.shenbian.adapter.nativedetail.normal;

import android.content.Context;

import com.qihoo.msearch.base.detail.CommunityInfoParser;
import com.qihoo.shenbian.adapter.nativedetail.AbstractDataItem;
import com.qihoo.shenbian.bean.DefaultListBean.Poi;
import com.qihoo.shenbian.view.AbstactListViewItem;
import com.qihoo.shenbian.view.detail.CommunityInfoItemView;
import com.qihoo.shenbian.view.detail.ModuleTitleView;

public class CommunityInfo extends DetailModule {

    private Poi poi;
    private static final String MODULE_NAME = "小区简介";

    private CommunityInfoParser.ServiceInfos serviceInfo;

    public CommunityInfo(AbstractDataItem data) {
        super(MODULE_NAME,data);
        poi = (Poi) data;
    }

    /**
     * This constructor leaves poi unset, so the parser later receives null.
     */
    public CommunityInfo(String moduleName, AbstractDataItem data) {
        super(moduleName, data);
    }
    @Override
    public boolean shouldAddModule() {
        CommunityInfoParser communityInfoParser = new CommunityInfoParser();
        serviceInfo = communityInfoParser.parse(poi);
        // Hidden when parsing gives no result or the result's extras are empty. Each call parses
        // again and replaces serviceInfo.
        return  serviceInfo != null && serviceInfo.extras.size() !=0;
    }

    @Override
    public AbstactListViewItem createTitleView(Context context) {
         ModuleTitleView titleView = new ModuleTitleView(MODULE_NAME,context);
        return  titleView;
    }

    @Override
    public AbstactListViewItem createContentView(AbstractDataItem data, Context context) {
        return new CommunityInfoItemView(serviceInfo,context);
    }

    @Override
    public String getModuleName() {
        return MODULE_NAME;
    }

    @Override
    public Object getModuleData() {
        return data;
    }
}
