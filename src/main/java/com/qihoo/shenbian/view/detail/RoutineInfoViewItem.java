/*
 * Builds the detail-page card that shows bus and driving routine info for one POI under a
 * caller-supplied title. getViewExtras returns ViewExtra bindings, each tied to a layout id:
 * update fills that view and onClick reacts to taps. The bus and drive bindings look up the
 * RoundRoutineButtonViewController through the map mediator on every call. Each asks it to fill
 * the view with routine data keyed by MapUtil.getRoutineCacheKey(poi), and opens routine mode 0
 * (bus) or 1 (drive) when tapped. The context passed in must be a MapMediatorContainer, because
 * both the constructor and every binding cast it.
 */
package com.qihoo.shenbian.view.detail;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.qihoo.msearch.base.control.RoundRoutineButtonViewController;
import com.qihoo.msearch.base.manager.MapManager;
import com.qihoo.msearch.base.utils.MapUtil;
import com.qihoo.msearch.fragment.BaseFragment;
import com.qihoo.msearch.fragment.MapMediatorContainer;
import com.qihoo.msearch.map.R;
import com.qihoo.shenbian.bean.DefaultListBean;
import com.qihoo.shenbian.view.AbstactListViewItem;

import java.util.ArrayList;
import java.util.List;

public class RoutineInfoViewItem extends AbstactListViewItem {

    private DefaultListBean.Poi poi;
    private MapManager mapManager;
    private String titleStr;

    public RoutineInfoViewItem(DefaultListBean.Poi poi,Context context,String title) {
        super(context);
        // The cast throws ClassCastException for any context that is not a MapMediatorContainer.
        // The bindings below fetch their own manager from the context rather than reading this
        // field.
        mapManager = ((MapMediatorContainer)context).getMapMediator().getMapManager();

        setViewParams();
        this.poi = poi;
        titleStr = title;
    }

    @Override
    public int getLayoutId() {
        return R.layout.detail_routine_module;
    }

    @Override
    public boolean consumeEvent() {
        return true;
    }

    @Override
    public List<ViewExtra> getViewExtras() {
        List<ViewExtra> viewExtras = new ArrayList<ViewExtra>();

        // The literal "geo:" is compared with the BaseFragment.FROM_GEO constant. When the two are
        // equal, the list stays empty and the card binds nothing.
        if (!TextUtils.equals("geo:", BaseFragment.FROM_GEO)) {
            showDetailContainer(viewExtras);
            addBusRoutine(viewExtras);
            addDriveRoutine(viewExtras);
            addTitle(viewExtras);
        }

        return viewExtras;
    }

    /**
     * Both callbacks are empty, so this binding only marks the ll_detail_container view visible.
     */
    private void showDetailContainer(List<ViewExtra> viewExtras) {
        ViewExtra detailContainer = new ViewExtra() {

            @Override
            public void update(View view) {
            }

            @Override
            public void onClick(View view) {
            }
        }.setResId(R.id.ll_detail_container).setVisible(true);
        viewExtras.add(detailContainer);
    }

    private void addBusRoutine(List<ViewExtra> viewExtras) {
        ViewExtra busRoutineInfo = new ViewExtra() {

            @Override
            public void update(View view) {
                // The controller is found by its class name on each update. When none is
                // registered, no routine data is requested, but the click listener below is still
                // attached.
                MapManager mapManager = ((MapMediatorContainer)context).getMapMediator().getMapManager();
                RoundRoutineButtonViewController roundRoutineButtonViewController
                        = (RoundRoutineButtonViewController)mapManager.getMapMediator().getViewController(RoundRoutineButtonViewController.class.getName());

                if (roundRoutineButtonViewController != null) {
                    // When the controller reports isMyPoi, no routine lookup is requested and the
                    // view keeps whatever its layout already shows.
                    if(!roundRoutineButtonViewController.isMyPoi()){
                        roundRoutineButtonViewController.getDetailBusRoutineInfo(view,
                                MapUtil.getRoutineCacheKey(poi));
                    }
                }
                // Registering this binding as the listener routes taps on the bus container to the
                // onClick below.
                view.setOnClickListener(this);
            }

            @Override
            public void onClick(View view) {
                MapManager mapManager = ((MapMediatorContainer)context).getMapMediator().getMapManager();
                RoundRoutineButtonViewController roundRoutineButtonViewController
                        = (RoundRoutineButtonViewController)mapManager.getMapMediator().getViewController(RoundRoutineButtonViewController.class.getName());

                if (roundRoutineButtonViewController != null) {
                    // Mode 0 is the bus routine. The drive binding uses 1 for the same call.
                    roundRoutineButtonViewController.goRoutine(0);
                }
            }
        }.setResId(R.id.detail_module_bus_container).setVisible(true);
        viewExtras.add(busRoutineInfo);
    }
    private void addDriveRoutine(List<ViewExtra> viewExtras) {
        ViewExtra driveRoutineInfo = new ViewExtra() {

            @Override
            public void update(View view) {
                MapManager mapManager = ((MapMediatorContainer)context).getMapMediator().getMapManager();
                RoundRoutineButtonViewController roundRoutineButtonViewController
                        = (RoundRoutineButtonViewController)mapManager.getMapMediator().getViewController(RoundRoutineButtonViewController.class.getName());

                if (roundRoutineButtonViewController != null) {
                    if(!roundRoutineButtonViewController.isMyPoi()){
                        // Uses the same cache key as the bus lookup, so bus and drive results for
                        // one POI are stored under one key.
                        roundRoutineButtonViewController.getDetailDriveRoutineInfo(view,
                                MapUtil.getRoutineCacheKey(poi));
                    }
                }
                view.setOnClickListener(this);
            }

            @Override
            public void onClick(View view) {
                MapManager mapManager = ((MapMediatorContainer)context).getMapMediator().getMapManager();
                RoundRoutineButtonViewController roundRoutineButtonViewController
                        = (RoundRoutineButtonViewController)mapManager.getMapMediator().getViewController(RoundRoutineButtonViewController.class.getName());

                if (roundRoutineButtonViewController != null) {
                    roundRoutineButtonViewController.goRoutine(1);
                }
            }
        }.setResId(R.id.detail_module_drive_container).setVisible(true);
        viewExtras.add(driveRoutineInfo);
    }

    private void addTitle(List<ViewExtra> viewExtras) {
        ViewExtra title = new ViewExtra() {

            @Override
            public void update(View view) {
                // Assumes detail_card_title is a TextView, and shows the title given to the
                // constructor.
                TextView title = (TextView)view;
                title.setText(titleStr);
            }
        }.setResId(R.id.detail_card_title).setVisible(true);
        viewExtras.add(title);
    }

}
