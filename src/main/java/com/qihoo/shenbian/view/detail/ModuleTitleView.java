package com.qihoo.shenbian.view.detail;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.qihoo.msearch.map.R;
import com.qihoo.shenbian.view.AbstactListViewItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The title row of a place-detail module: its name, an optional icon before it and, for a module with
 * more to show, an arrow; tapping such a row opens its link (a web page or an app link of the map).
 */
public class ModuleTitleView extends AbstactListViewItem {
    private final String title;
    private int iconRes;
    private String url;
    private boolean showArrow;

    public ModuleTitleView(String title, Context context) {
        super(context);
        this.title = title;
        setViewParams();
    }

    public ModuleTitleView(String title, int iconRes, Context context) {
        super(context);
        this.title = title;
        this.iconRes = iconRes;
        setViewParams();
    }

    /** A row for the module of this place (or place detail) that opens url when tapped. */
    public ModuleTitleView(String title, String url, Object data, boolean showArrow, Context context) {
        super(context, !TextUtils.isEmpty(url));
        this.title = title;
        this.url = url;
        this.showArrow = showArrow;
        setViewParams();
    }

    public ModuleTitleView(String title, String url, boolean showArrow, boolean clickable, Context context) {
        super(context, clickable && !TextUtils.isEmpty(url));
        this.title = title;
        this.url = url;
        this.showArrow = showArrow;
        setViewParams();
    }

    public ModuleTitleView(Context context, String title, String url, boolean showArrow, boolean clickable) {
        this(title, url, showArrow, clickable, context);
    }

    @Override
    public int getLayoutId() {
        return R.layout.detail_card_title;
    }

    @Override
    public int getViewType() {
        return 1;
    }

    @Override
    public void onClick() {
        new ViewExtra() {
        }.forwardUrl(url);
    }

    @Override
    public List<ViewExtra> getViewExtras() {
        List<ViewExtra> extras = new ArrayList<ViewExtra>();
        extras.add(new ViewExtra() {
            @Override
            public void update(View view) {
                setText(title, view);
                if (view != null && context != null) {
                    setTextDrawLeft(iconRes == 0 ? null : context.getResources().getDrawable(iconRes), view);
                }
            }
        }.setResId(R.id.detail_module_title).setVisible(true));
        extras.add(new ViewExtra() {
        }.setResId(R.id.detail_card_title_arrow).setVisible(showArrow));
        return extras;
    }
}
