/*
 * Shows only a title row carrying the parking time of the POI's selected parking record. The row
 * is built as a ParkingTimeModule from the POI and the formatted title, and the module is always
 * added.
 */
package com.qihoo.shenbian.adapter.nativedetail.normal;

import android.content.Context;

import com.qihoo.shenbian.adapter.nativedetail.AbstractDataItem;
import com.qihoo.shenbian.bean.DefaultListBean;
import com.qihoo.shenbian.view.AbstactListViewItem;

public class ParkingInfoModule extends DetailModule {

    private static final String MODULE_NAME = "下车模块";

    /**
     * Rewritten on each createTitleView call.
     */
    private String title;

    //这个模块只显示标题模块，不显示内容
    public ParkingInfoModule(AbstractDataItem data) {
        super(MODULE_NAME, data);
    }

    @Override
    public boolean shouldAddModule() {
        return true;
    }

    @Override
    public AbstactListViewItem createTitleView(Context context) {
        DefaultListBean.Poi poi = (DefaultListBean.Poi) data;
        // poi.parkingIndex must be a valid index into parkingItems, or get throws
        // IndexOutOfBoundsException; the title reads "停车时间 : " followed by that record's poiDate.
        title = String.format("%s : %s",
                "停车时间", poi.parkingItems.get(poi.parkingIndex).poiDate);
        return new ParkingTimeModule(poi, title, context);
    }

    @Override
    public AbstactListViewItem createContentView(AbstractDataItem data, Context context) {
        return null;
    }

    @Override
    public String getModuleName() {
        return MODULE_NAME;
    }

    @Override
    public Object getModuleData() {
        // Returns data unconditionally, including when it is null.
        return data;
    }
}
