package com.qihoo.shenbian.view.detail;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.qihoo.msearch.map.R;
import com.qihoo.shenbian.bean.DefaultListBean;
import com.qihoo.shenbian.view.AbstactListViewItem;

import java.util.ArrayList;
import java.util.List;

/**
 * One group of a place's attached facilities (parking, exits, ...): the group's name and the names of
 * its facilities.
 */
public class ParkingAndExitItem extends AbstactListViewItem {
    private final String name;
    private final String children;

    public ParkingAndExitItem(DefaultListBean.Poi.ChildrenInfo info, int index, Context context) {
        super(context);
        this.name = info == null ? null : info.name;
        this.children = info == null ? null : joinNames(info.children);
        setViewParams();
    }

    /** The facilities' names, joined by " / " (empty names left out). */
    public static String joinNames(List<DefaultListBean.Poi.Children> children) {
        StringBuilder sb = new StringBuilder();
        if (children != null) {
            for (DefaultListBean.Poi.Children child : children) {
                if (child != null && !TextUtils.isEmpty(child.name)) {
                    if (sb.length() > 0) {
                        sb.append(" / ");
                    }
                    sb.append(child.name);
                }
            }
        }
        return sb.toString();
    }

    @Override
    public int getLayoutId() {
        return R.layout.detail_parking_exit_item;
    }

    @Override
    public int getViewType() {
        return 20;
    }

    @Override
    public List<ViewExtra> getViewExtras() {
        List<ViewExtra> extras = new ArrayList<ViewExtra>();
        extras.add(new ViewExtra() {
            @Override
            public void update(View view) {
                setText(name, view);
            }
        }.setResId(R.id.parking_exit_name).setVisible(true));
        extras.add(new ViewExtra() {
            @Override
            public void update(View view) {
                setText(children, view);
            }
        }.setResId(R.id.parking_exit_children).setVisible(!TextUtils.isEmpty(children)));
        return extras;
    }
}
