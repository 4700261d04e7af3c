/*
 * Lists a POI's child facilities, one ParkingAndExitItem for each entry of typeChildren. It builds
 * on DetailListModule and passes the expandDailys list through to it. getExpandOrCollapseStyle and
 * needExpandSize override the base list module's expand settings with the fixed value 1, and the
 * title row shows the module name.
 */
package com.qihoo.shenbian.adapter.nativedetail.normal;

import android.content.Context;

import com.qihoo.shenbian.adapter.nativedetail.AbstractDataItem;
import com.qihoo.shenbian.adapter.nativedetail.list.DetailListModule;
import com.qihoo.shenbian.bean.DefaultListBean;
import com.qihoo.shenbian.view.AbstactListViewItem;
import com.qihoo.shenbian.view.detail.ModuleTitleView;
import com.qihoo.shenbian.view.detail.ParkingAndExitItem;

import java.util.List;

public class ParkingAndExit extends DetailListModule {

    private static final String MODULE_NAME = "附属设施";

    public ParkingAndExit(DefaultListBean.Poi data, List<String> expandDailys) {
        super(MODULE_NAME, data, expandDailys);
    }

    @Override
    public boolean shouldAddModule() {
        DefaultListBean.Poi poi = (DefaultListBean.Poi) data;
        // Shown only when the POI has at least one child; data is cast without a null check, so it
        // must be a non-null Poi.
        return poi.typeChildren != null && poi.typeChildren.size() > 0;
    }

    @Override
    public AbstactListViewItem createTitleView(Context context) {
        return new ModuleTitleView(MODULE_NAME, context);
    }

    @Override
    public AbstactListViewItem createItemView(AbstractDataItem data, int index, Context context) {
        // Each list element arrives as a ChildrenInfo, together with its position in the list.
        return new ParkingAndExitItem((DefaultListBean.Poi.ChildrenInfo) data, index, context);
    }

    @Override
    public String getModuleName() {
        return MODULE_NAME;
    }

    @Override
    public Object getModuleData() {
        return shouldAddModule() ? ((DefaultListBean.Poi) data).typeChildren : null;
    }

    @Override
    public int getExpandOrCollapseStyle() {
        return 1;
    }

    @Override
    public int needExpandSize() {
        return 1;
    }
}
