/*
 * Adds a shop information section when the POI detail has Wi-Fi data or non-empty opening hours.
 * It has no title row, and getModuleData returns the detail object, which is the type
 * createContentView casts to for ShopInfoView.
 */
package com.qihoo.shenbian.adapter.nativedetail.normal;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.shenbian.adapter.nativedetail.AbstractDataItem;
import com.qihoo.shenbian.bean.DefaultListBean;
import com.qihoo.shenbian.view.AbstactListViewItem;
import com.qihoo.shenbian.view.detail.ShopInfoView;

public class ShopInfo extends DetailModule {

    private static String SHOP_INFO = "店铺信息";

    public ShopInfo(DefaultListBean.Poi data) {
        super(SHOP_INFO, data);
    }

    @Override
    public boolean shouldAddModule() {
        if (data == null) {
            return false;
        }
        DefaultListBean.Poi poi = (DefaultListBean.Poi) data;
        if (poi.getDetail() == null) {
            return false;
        }
        DefaultListBean.Poi.Detail detail = poi.getDetail();
        // Either field is enough on its own: hours with no Wi-Fi still shows the module, and only
        // the absence of both hides it.
        if (detail.hasWifis() || !TextUtils.isEmpty(detail.getHours())) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public AbstactListViewItem createContentView(AbstractDataItem data, Context context) {
        return new ShopInfoView((DefaultListBean.Poi.Detail) data, context);
    }

    @Override
    public AbstactListViewItem createTitleView(Context context) {
        return null;
    }

    @Override
    public String getModuleName() {
        return SHOP_INFO;
    }

    @Override
    public Object getModuleData() {
        // Returns the Detail, not the Poi, to match the cast in createContentView.
        return shouldAddModule() ? ((DefaultListBean.Poi) data).getDetail() : null;
    }
}
