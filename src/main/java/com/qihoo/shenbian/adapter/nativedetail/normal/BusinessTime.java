/*
 * Shows opening hours under a titled block, built from the Poi's detail object. shouldAddModule
 * copies the hours into the detail's shop-information field as a side effect. getModuleData
 * re-runs that check before returning the detail, so the copy is refreshed each time module data
 * is read.
 */
package com.qihoo.shenbian.adapter.nativedetail.normal;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.shenbian.adapter.nativedetail.AbstractDataItem;
import com.qihoo.shenbian.bean.DefaultListBean.Poi;
import com.qihoo.shenbian.view.AbstactListViewItem;
import com.qihoo.shenbian.view.detail.ModuleTitleView;
import com.qihoo.shenbian.view.detail.TextInfoView;

public class BusinessTime extends DetailModule {

    private static String BUSINESS_HOUR = "营业时间";

    public BusinessTime(Poi poi) {
        super(BUSINESS_HOUR, poi);
    }

    @Override
    public boolean shouldAddModule() {
        if (data != null) {
            Poi poi = (Poi) data;
            if (poi.getDetail() != null) {
                Poi.Detail detail = poi.getDetail();
                if (!TextUtils.isEmpty(detail.getBusiness_time())) {
                    // Written on every successful check, so repeated calls set the same value
                    // again.
                    detail.setShopInform(detail.getBusiness_time());
                    return true;
                }
            }
        }
        return false;
    }


    @Override
    public AbstactListViewItem createContentView(AbstractDataItem data, Context context) {
        // Expects the detail object from getModuleData, not the Poi held in data.
        return new TextInfoView(( Poi.Detail) data, context);
    }

    @Override
    public AbstactListViewItem createTitleView(Context context) {
        return new ModuleTitleView(BUSINESS_HOUR, context);
    }

    @Override
    public String getModuleName() {
        return BUSINESS_HOUR;
    }

    @Override
    public Object getModuleData() {
        Poi.Detail detail = null;
        if(shouldAddModule()){
            Poi poi = (Poi) data;
            detail = poi.getDetail();
        }
        return detail;
    }
}
