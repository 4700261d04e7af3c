/*
 * Builds a detail-card list item with a title and a walking-route line for one place.
 * getViewExtras returns two ViewExtra bindings, each tied to a view id in the item's layout; the
 * walking one asks the map's RoundRoutineButtonViewController to fill its view with the cached
 * walk route for the place and starts routing when tapped. The controller is looked up again on
 * each update and click through the Context, which must implement MapMediatorContainer.
 */
package com.qihoo.msearch.base.detail.routine;

import android.content.Context;
import android.view.View;

import com.qihoo.msearch.base.control.RoundRoutineButtonViewController;
import com.qihoo.msearch.base.manager.MapManager;
import com.qihoo.msearch.base.utils.MapUtil;
import com.qihoo.msearch.fragment.MapMediatorContainer;
import com.qihoo.msearch.map.R;
import com.qihoo.shenbian.bean.DefaultListBean;
import com.qihoo.shenbian.view.AbstactListViewItem;
import com.qihoo.shenbian.view.detail.ViewExtra;

import java.util.ArrayList;
import java.util.List;

public class WalkRoutineModule extends AbstactListViewItem {

    private String name;

    private DefaultListBean.Poi poi;

    public WalkRoutineModule(DefaultListBean.Poi poi, String name, Context context) {
        super(context, true);
        this.name = name;
        this.poi = poi;
        setViewParams();
    }

    @Override
    public List<ViewExtra> getViewExtras() {
        List<ViewExtra> viewExtras = new ArrayList<>();
        addTitleExtra(viewExtras);
        addWalkRoutine(viewExtras);
        return viewExtras;
    }

    private void addWalkRoutine(final List<ViewExtra> viewExtras) {
        ViewExtra walkRoutineInfo = new ViewExtra() {

            @Override
            public void update(View view) {
                // The cast throws ClassCastException if the item was built with a Context that is
                // not a MapMediatorContainer.
                MapManager mapManager = ((MapMediatorContainer) WalkRoutineModule.this.context).getMapMediator().getMapManager();
                RoundRoutineButtonViewController roundRoutineButtonViewController = (RoundRoutineButtonViewController) mapManager.getMapMediator().getViewController(RoundRoutineButtonViewController.class.getName());
                // Nothing is fetched when the controller is missing or reports isMyPoi; the click
                // handler is still attached below.
                if (roundRoutineButtonViewController != null && !roundRoutineButtonViewController.isMyPoi()) {
                    roundRoutineButtonViewController.getDetailWalkRoutineInfo(view, MapUtil.getRoutineCacheKey(poi));
                }
                // The ViewExtra itself is the click listener, so taps go to onClick below.
                view.setOnClickListener(this);
            }
            @Override
            public void onClick(View view) {
                MapManager mapManager = ((MapMediatorContainer) WalkRoutineModule.this.context).getMapMediator().getMapManager();
                RoundRoutineButtonViewController roundRoutineButtonViewController = (RoundRoutineButtonViewController) mapManager.getMapMediator().getViewController(RoundRoutineButtonViewController.class.getName());
                // A missing controller makes the tap do nothing.
                if (roundRoutineButtonViewController != null) {
                    roundRoutineButtonViewController.goRoutine(2);
                }
            }
        };
        walkRoutineInfo.setResId(R.id.detail_card_title_walk_routine_info).setVisible(true);
        viewExtras.add(walkRoutineInfo);
    }


    @Override
    public int getLayoutId() {
        return R.layout.detail_card_title_with_walk_routine_info;
    }

    public void addTitleExtra(List<ViewExtra> viewExtras) {
        ViewExtra titleExtra = new ViewExtra() {
            @Override
            public void update(View view) {
                // The title text is the name passed to the constructor.
                setText(name, view);
            }
        };
        titleExtra.setResId(R.id.detail_card_title).setVisible(true);
        viewExtras.add(titleExtra);
    }
}
