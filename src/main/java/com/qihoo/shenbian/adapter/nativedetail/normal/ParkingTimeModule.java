/*
 * A list row view that draws the parking title bar from the detail_card_title_with_parking_info
 * layout. getViewExtras returns two bindings in order: the first puts name into detail_card_title,
 * and the second makes detail_card_title_layout clickable. The constructor assigns name and poi
 * before it calls setViewParams.
 */
package com.qihoo.shenbian.adapter.nativedetail.normal;

import android.content.Context;
import android.view.View;

import com.qihoo.msearch.fragment.MapMediatorContainer;
import com.qihoo.msearch.map.R;
import com.qihoo.shenbian.bean.DefaultListBean;
import com.qihoo.shenbian.view.AbstactListViewItem;
import com.qihoo.shenbian.view.detail.ViewExtra;

import java.util.ArrayList;
import java.util.List;

public class ParkingTimeModule extends AbstactListViewItem {

    private String name;
    private DefaultListBean.Poi poi;

    public ParkingTimeModule(DefaultListBean.Poi poi, String name, Context context) {
        super(context, true);
        this.name = name;
        this.poi = poi;
        setViewParams();
    }

    @Override
    public List<ViewExtra> getViewExtras() {
        List<ViewExtra> viewExtras = new ArrayList<>();

        addTitleExtra(viewExtras);

        addParkingTime(viewExtras);

        return viewExtras;
    }

    private void addParkingTime(List<ViewExtra> viewExtras) {

        // The anonymous extra registers itself as the click listener in update. Its click handler
        // casts the view's context to MapMediatorContainer, so the context must implement that
        // type or a ClassCastException is thrown.
        ViewExtra parkingInfo = new ViewExtra() {
            @Override
            public void update(View view) {
                view.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                ((MapMediatorContainer) ParkingTimeModule.this.context).getMapMediator().getMapManager();
            }
        };

        // setResId returns the extra itself, which lets setVisible be chained on the same line.
        parkingInfo.setResId(R.id.detail_card_title_layout).setVisible(true);
        viewExtras.add(parkingInfo);
    }

    public void addTitleExtra(List<ViewExtra> viewExtras) {
        ViewExtra titleExtra = new ViewExtra() {
            @Override
            public void update(View view) {
                // Reads name when the view is updated, not when the extra is created.
                setText(ParkingTimeModule.this.name, view);
            }
        };
        titleExtra.setResId(R.id.detail_card_title).setVisible(true);
        viewExtras.add(titleExtra);
    }

    @Override
    public int getLayoutId() {
        return R.layout.detail_card_title_with_parking_info;
    }
}
