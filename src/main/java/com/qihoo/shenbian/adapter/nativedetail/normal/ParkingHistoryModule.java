package com.qihoo.shenbian.adapter.nativedetail.normal;

import android.content.Context;

import com.qihoo.shenbian.adapter.nativedetail.AbstractDataItem;
import com.qihoo.shenbian.bean.DefaultListBean;
import com.qihoo.shenbian.view.AbstactListViewItem;
import com.qihoo.shenbian.view.detail.ModuleTitleView;
import com.qihoo.shenbian.view.detail.ParkingHistoryViewItem;

public class ParkingHistoryModule extends DetailModule {
    public static String TITLE = "附近停车记录";

    public ParkingHistoryModule(DefaultListBean.Poi data) {
        super(TITLE, data);
        // Sets the inherited name field to the same TITLE the super call already received.
        moduleName = TITLE;
    }

    @Override
    public boolean shouldAddModule() {
        return data != null;
    }


    @Override
    public AbstactListViewItem createTitleView(Context context) {
        ModuleTitleView titleView
                = new ModuleTitleView(context, TITLE, String.format("%s%s", "360map://", "parking"),
                true, true);
        return titleView;
    }

    @Override
    public AbstactListViewItem createContentView(AbstractDataItem data, Context context) {
        return new ParkingHistoryViewItem((DefaultListBean.Poi) data, context);
    }


    @Override
    public String getModuleName() {
        return TITLE;
    }

    @Override
    public Object getModuleData() {
        // Returns the POI only when data is non-null and is a Poi; any other AbstractDataItem
        // gives null even though shouldAddModule returned true.
        return shouldAddModule() && data instanceof DefaultListBean.Poi ?
                (DefaultListBean.Poi) data : null;
    }
}
