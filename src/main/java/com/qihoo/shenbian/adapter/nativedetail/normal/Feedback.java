/*
 * Adds an error-report entry to every place's detail page, as a title view that links to a
 * feedback page. There is no content view and no module data.
 */
package com.qihoo.shenbian.adapter.nativedetail.normal;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.msearch.map.R;
import com.qihoo.shenbian.adapter.nativedetail.AbstractDataItem;
import com.qihoo.shenbian.bean.DefaultListBean.Poi;
import com.qihoo.shenbian.properties.UrlConfig;
import com.qihoo.shenbian.view.AbstactListViewItem;
import com.qihoo.shenbian.view.detail.ModuleTitleView;

public class Feedback extends DetailModule {

    private static String FEED_POST = "错误反馈";

    public Feedback(Poi poi) {
        super(FEED_POST, poi);
    }

    @Override
    public boolean shouldAddModule() {
        return true;
    }

    @Override
    public AbstactListViewItem createContentView(AbstractDataItem data, Context context) {
        return null;
    }

    @Override
    public AbstactListViewItem createTitleView(Context context) {
       // Cast without a type check, because the constructor only accepts a Poi.
       String url = ((Poi) data).getPguid();
       String add = ((Poi) data).getName();
            ModuleTitleView titleView = null;

            // A place without a pguid gets the resource label and a fixed general page. A place
            // with a pguid gets a report label and a feedback URL built from that id by UrlConfig.
            if (TextUtils.isEmpty(url)) {
                titleView = new ModuleTitleView(context.getResources().getString(R.string.map_add_address_trade_mark), "https://m.map.example/placeAndOpinion.html", true, true, context);
            } else {
                titleView = new ModuleTitleView("信息有误？报告该地点问题", UrlConfig.getShopFeedBackUrl(url), true, true, context);
            }
            return titleView;
   }

    @Override
    public String getModuleName() {
        return FEED_POST;
    }

    @Override
    public Object getModuleData() {
        return null;
    }
}
