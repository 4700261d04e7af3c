/*
 * Builds a route planning section whose form depends on the travel mode of a
 * RoundRoutineButtonViewController, looked up by class name from the MapMediator. shouldAddModule
 * defers to the controller's shouldAddRoutineModule. createTitleView sets the "我的位置 → name" title
 * and returns a WalkRoutineModule only in mode 2. createContentView returns a RoutineInfoViewItem
 * only in modes 0 and 1 and passes it that title, so createTitleView must run first for the title
 * to be set.
 */
package com.qihoo.shenbian.adapter.nativedetail.normal;

import android.content.Context;

import com.qihoo.msearch.base.control.MapMediator;
import com.qihoo.msearch.base.control.RoundRoutineButtonViewController;
import com.qihoo.msearch.base.detail.routine.WalkRoutineModule;
import com.qihoo.shenbian.adapter.nativedetail.AbstractDataItem;
import com.qihoo.shenbian.bean.DefaultListBean;
import com.qihoo.shenbian.view.AbstactListViewItem;
import com.qihoo.shenbian.view.detail.RoutineInfoViewItem;

public class RoutineInfoModule extends DetailModule {

    private static final String MODULE_NAME = "规划模块";

    /**
     * Used by the three methods below that fetch the controller; only the constructor that takes a
     * MapMediator assigns it.
     */
    private MapMediator mapMediator;

    /**
     * Null until createTitleView runs.
     */
    private String title;

    public RoutineInfoModule(AbstractDataItem data, MapMediator mapMediator) {
        super(MODULE_NAME, data);
        this.mapMediator = mapMediator;
    }

    public RoutineInfoModule(String moduleName, AbstractDataItem data) {
        super(moduleName, data);
    }

    @Override
    public boolean shouldAddModule() {
        RoundRoutineButtonViewController routineButtonViewController =
                (RoundRoutineButtonViewController) mapMediator.
                        getViewController(RoundRoutineButtonViewController.class.getName());

        return routineButtonViewController != null && routineButtonViewController.shouldAddRoutineModule();
    }

    @Override
    public AbstactListViewItem createTitleView(Context context) {

        RoundRoutineButtonViewController routineButtonViewController =
                (RoundRoutineButtonViewController) mapMediator.
                        getViewController(RoundRoutineButtonViewController.class.getName());
        DefaultListBean.Poi poi = (DefaultListBean.Poi) data;
        // Example: a POI named X gives the title "我的位置 → X".
        title = String.format("%s → %s", "我的位置", poi.name);

        // mode 2: walking route
        if (routineButtonViewController.getTraMode() == 2) {
            return new WalkRoutineModule(poi, title, context);
        }

        // In modes 0 and 1 there is no title row; the title is passed to the content view instead.
        return null;
    }


    @Override
    public AbstactListViewItem createContentView(AbstractDataItem data, Context context) {
        RoundRoutineButtonViewController routineButtonViewController =
                (RoundRoutineButtonViewController) mapMediator.
                        getViewController(RoundRoutineButtonViewController.class.getName());
        if (routineButtonViewController != null) {
            int traMode = routineButtonViewController.getTraMode();
            // Any other mode, or a missing controller, gives no content view.
            if (traMode == 0
                    || traMode == 1)
                return new RoutineInfoViewItem((DefaultListBean.Poi) data, context, title);
        }

        return null;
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
