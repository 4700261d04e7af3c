/*
 * Lists the lines that stop at a place, with one of two title labels chosen by the place's
 * category code. The label lives in a static field, so the constructor's choice is shared by every
 * instance, and both the title view and getModuleName read it.
 */
package com.qihoo.shenbian.adapter.nativedetail.normal;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.shenbian.adapter.nativedetail.AbstractDataItem;
import com.qihoo.shenbian.bean.DefaultListBean.Poi;
import com.qihoo.shenbian.view.AbstactListViewItem;
import com.qihoo.shenbian.view.detail.BuslineViewItem;
import com.qihoo.shenbian.view.detail.ModuleTitleView;

import java.util.List;

public class BuslineInfo extends DetailModule {

    private static String BUSLINE_POST = "经停公交线路";

    public BuslineInfo(Poi poi) {
        super(BUSLINE_POST, poi);
        String cat_new =  poi.getCat_new();
        if(!TextUtils.isEmpty(cat_new)){
            // A category of "182" picks the second label and any other non-empty category picks
            // the first. An empty category leaves both the static label and the name passed to
            // super unchanged.
            if("182".equals(cat_new)){
                BUSLINE_POST = "经停地铁线路";
            }else{
                BUSLINE_POST = "经停公交线路";
            }
            moduleName = BUSLINE_POST;
        }
    }

    @Override
    public boolean shouldAddModule() {
        if (data != null) {
            List<Poi.BusLine> buslineArr = ((Poi) data).getBusline();
            // Shown only when the busline list has at least one entry.
            return buslineArr.size() > 0 ? true : false;
        }
        return false;
    }


    @Override
    public AbstactListViewItem createContentView(AbstractDataItem data, Context context) {
        return new BuslineViewItem(( Poi) data, context);
    }

    @Override
    public AbstactListViewItem createTitleView(Context context) {
        ModuleTitleView titleView = new ModuleTitleView(BUSLINE_POST, context);
        return titleView;
    }

    @Override
    public String getModuleName() {
        return BUSLINE_POST;
    }

    @Override
    public Object getModuleData() {
        return shouldAddModule() && data instanceof Poi ? (Poi) data : null ;
    }
}
