/*
 * Adds an all-branches entry for places that belong to a named brand. It has no content view and
 * no module data, only a title view that links to the brand's shop list. shouldAddModule stores
 * the brand name that createTitleView later puts into the link, so it has to run first.
 */
package com.qihoo.shenbian.adapter.nativedetail.normal;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.shenbian.adapter.nativedetail.AbstractDataItem;
import com.qihoo.shenbian.bean.DefaultListBean.Poi;
import com.qihoo.shenbian.properties.UrlConfig;
import com.qihoo.shenbian.view.AbstactListViewItem;
import com.qihoo.shenbian.view.detail.ModuleTitleView;

public class AllShop extends DetailModule {

    private static String ALL_SHOPS = "全部分店";

    private String brandName;

    public AllShop(Poi poi) {
        super(ALL_SHOPS, poi);
    }

    @Override
    public boolean shouldAddModule() {
        if (data != null) {
            Poi poi = (Poi) data;
            if (poi.getDetail() != null) {
                Poi.Detail detail = poi.getDetail();
                if (detail.getBrand() != null && !TextUtils.isEmpty(detail.getBrand().getName())) {
                    // Cached here because createTitleView reads it. Before a successful check it
                    // is still null.
                    brandName = detail.getBrand().getName();
                    return true;
                }
            }
        }

        return false;
    }

    @Override
    public AbstactListViewItem createContentView(AbstractDataItem data, Context context) {
        return null;
    }

    @Override
    public AbstactListViewItem createTitleView(Context context) {
        String shopUrl = UrlConfig.getDtailShopsUrl(brandName);
        // Cast without a type check, because the constructor only accepts a Poi.
        Poi poi = (Poi) data;
        return new ModuleTitleView(ALL_SHOPS, shopUrl, poi, true, context);
    }

    @Override
    public String getModuleName() {
        return ALL_SHOPS;
    }

    @Override
    public Object getModuleData() {
        return null;
    }
}
