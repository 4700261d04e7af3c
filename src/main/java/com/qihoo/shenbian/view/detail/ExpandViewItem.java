/*
 * Provides a list row that, when clicked, tells a DetailSourceFilter to expand the module with the
 * given name and then reruns that filter with an empty query. The row shows a fixed expand label
 * with a down-arrow drawable on its right. Style 1 selects the layout with a top divider.
 */
package com.qihoo.shenbian.view.detail;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.qihoo.msearch.map.R;
import com.qihoo.shenbian.adapter.nativedetail.source.DetailSourceFilter;
import com.qihoo.shenbian.view.AbstactListViewItem;

import java.util.ArrayList;
import java.util.List;

public class ExpandViewItem extends AbstactListViewItem {
    private String name;
    private DetailSourceFilter filter;
    private ViewExtra layoutExtra;
    private ViewExtra textExtra;
    private int style;

    public void setFilter(DetailSourceFilter filter) {
        this.filter = filter;
    }

    public ExpandViewItem(String name, Context context,DetailSourceFilter filter,int style){
        super(context,true);
        this.name = name;
        this.filter = filter;
        this.style=style;
        setViewParams();
    }

    @Override
    public int getLayoutId() {
        // Any style other than 1 uses the plain layout.
        return style==1 ? R.layout.detail_expand_item_with_top_divider :R.layout.detail_expand_item;
    }

    @Override
    public List<ViewExtra> getViewExtras() {
        List<ViewExtra> viewExtras = new ArrayList<>();
        // The layout extra must be created first because addTextExtra reads the layoutExtra field
        // as the text's parent; reversing the calls would pass null.
        addLayoutExtra(viewExtras);
        addTextExtra(viewExtras);
        return viewExtras;
    }

    public void addLayoutExtra(List<ViewExtra> viewExtras){
        layoutExtra = new ViewExtra(){

        };
        layoutExtra.setResId(R.id.detail_item_expand_view).setVisible(true);
        viewExtras.add(layoutExtra);
    }

    public void addTextExtra(List<ViewExtra> viewExtras){
        textExtra = new ViewExtra(){
            @Override
            public void update(View view) {
                setText(context.getString(R.string.detail_item_expand), view);
                Drawable drawable = context.getResources().getDrawable( R.drawable.promotion_more_button_down );
                setTextDrawRight(drawable, view);
            }
        };
        textExtra.setResId(R.id.detail_item_expand).setVisible(true).setParentExtra(layoutExtra);
        viewExtras.add(textExtra);
    }

    @Override
    public void onClick() {
        // Does nothing when no filter was given; setFilter can supply one later.
        if ( filter != null ) {
            filter.addExpandModule(name);
            filter.getFilter().filter("");
        }
    }

    @Override
    public int getViewType() {
        return 7;
    }

}
