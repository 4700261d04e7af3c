/*
 * Builds the list row that collapses a named detail module: it shows a collapse label with an
 * icon. A click calls removeExpandModule with that name on the DetailSourceFilter and then re-runs
 * the filter. Two extras are produced, the layout container and the text inside it, and the text
 * extra names the layout extra as its parent.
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

public class CollapseViewItem extends AbstactListViewItem {
    private String                                     name;
    /**
     * Layout selector: 1 picks the variant with a top divider, and any other value picks the plain
     * one.
     */
    private int                                        style;
    private ViewExtra                                  layoutExtra;
    private ViewExtra                                  textExtra;
    private DetailSourceFilter                         filter;

    public void setFilter(DetailSourceFilter filter) {
        this.filter = filter;
    }

    public CollapseViewItem(String name, Context context, DetailSourceFilter filter, int style) {
        super(context, true);
        this.name = name;
        this.filter = filter;
        this.style = style;
        setViewParams();
    }

    @Override
    public int getLayoutId() {
        if (style == 1) {
            return R.layout.detail_expand_item_with_top_divider;
        } else {
            return R.layout.detail_expand_item;
        }
    }

    @Override
    public void onClick() {
        // With no filter set, the click does nothing; setFilter can supply one after construction.
        if (filter != null) {
            filter.removeExpandModule(name);
            // Runs after the removal, so the re-run filter, with an empty constraint, sees the
            // module already gone.
            filter.getFilter().filter("");
        }
    }

    @Override
    public int getViewType() {
        return 8;
    }

    @Override
    public List<ViewExtra> getViewExtras() {
        List<ViewExtra> viewExtras = new ArrayList<ViewExtra>();
        // The layout extra must be created first because addTextExtra passes layoutExtra as the
        // parent; in the other order the text extra would get null or an extra left from an
        // earlier call.
        addLayoutExtra(viewExtras);
        addTextExtra(viewExtras);
        return viewExtras;
    }

    public void addLayoutExtra(List<ViewExtra> viewExtras) {
        // There is no update override, so this extra only marks the container visible.
        layoutExtra = new ViewExtra() {

        };
        layoutExtra.setResId(R.id.detail_item_expand_view).setVisible(true);
        viewExtras.add(layoutExtra);
    }

    public void addTextExtra(List<ViewExtra> viewExtras) {
        textExtra = new ViewExtra() {

            @Override
            public void update(View view) {
                // The text and the right-hand drawable are reloaded from resources on every bind.
                setText(
                        CollapseViewItem.this.context.getString(R.string.detail_item_collapse),
                        view);
                Drawable drawable = CollapseViewItem.this.context.getResources().getDrawable(
                        R.drawable.collapse);
                setTextDrawRight(drawable, view);
            }

        };
        textExtra.setResId(R.id.detail_item_expand).setVisible(true).setParentExtra(layoutExtra);
        viewExtras.add(textExtra);
    }
}
