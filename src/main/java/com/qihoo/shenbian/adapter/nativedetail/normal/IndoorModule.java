package com.qihoo.shenbian.adapter.nativedetail.normal;

import android.content.Context;

import com.qihoo.shenbian.bean.DefaultListBean;
import com.qihoo.shenbian.view.AbstactListViewItem;
import com.qihoo.shenbian.view.detail.ModuleTitleView;

public class IndoorModule extends DetailModule {


    public static String TITLE = "室内地图";

    public IndoorModule(DefaultListBean.Poi data) {
        super(TITLE, data);
    }

    @Override
    public boolean shouldAddModule() {
        // Always added; getModuleData returns null because there is no content.
        return true;
    }


    @Override
    public AbstactListViewItem createTitleView(Context context) {
        DefaultListBean.Poi poi = (DefaultListBean.Poi) data;
        ModuleTitleView titleView
                = new ModuleTitleView(TITLE, String.format("%s%s",
                "360map://", "indoor"), poi, true, context);
        return titleView;
    }

    @Override
    public String getModuleName() {
        return TITLE;
    }

    @Override
    public Object getModuleData() {
        return null;
    }
}
