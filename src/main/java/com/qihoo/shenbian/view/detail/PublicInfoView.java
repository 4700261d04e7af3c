/*
 * Shows a map activity entry as a title line, with the title's markup removed before display. The
 * entry opens the activity's url in two ways: tapping the detail area and tapping the whole layout
 * both forward to the same address. The constructor copies the title and url from the bean and
 * sets view parameters. getViewExtras registers the title, detail and layout extras in that order.
 */
package com.qihoo.shenbian.view.detail;

import android.content.Context;
import android.text.Html;
import android.view.View;

import com.qihoo.msearch.map.R;
import com.qihoo.shenbian.bean.DefaultListBean;
import com.qihoo.shenbian.view.AbstactListViewItem;

import java.util.ArrayList;
import java.util.List;

public class PublicInfoView extends AbstactListViewItem {

    private ViewExtra layoutExtra;
    private ViewExtra detailExtra;
    private ViewExtra titleExtra;

    public String title;
    public String url;

    /**
     * mapActivity must be non-null; only its title and url are kept.
     */
    public PublicInfoView(DefaultListBean.Poi.Detail.MapActivity mapActivity, Context _context) {
        super(_context);

        title = mapActivity.getTitle();
        url = mapActivity.getUrl();

        setViewParams();
    }

    @Override
    public int getLayoutId() {
        return R.layout.detail_public_info;
    }

    @Override
    public List<ViewExtra> getViewExtras() {
        List<ViewExtra> viewExtras = new ArrayList<ViewExtra>();

        addTitleExtra(viewExtras);
        addDetailExtra(viewExtras);
        addLayoutExtra(viewExtras);

        return viewExtras;
    }

    public void addTitleExtra(List<ViewExtra> viewExtras) {
        titleExtra = new ViewExtra() {
            @Override
            public void update(View view) {
                // Html.fromHtml strips markup and decodes entities, so tags in the title are not
                // shown; a null title shows as empty.
                setText(title == null ? "" : Html.fromHtml(title).toString(), view);
            }
        };
        titleExtra.setResId(R.id.public_info).setVisible(true);
        viewExtras.add(titleExtra);
    }

    public void addDetailExtra(List<ViewExtra> viewExtras) {
        // This extra and the layout extra below behave identically, forwarding the same url. A
        // change to the destination must therefore be made in both.
        detailExtra = new ViewExtra() {

            @Override
            public boolean consumeEvent() {
                return true;
            }

            @Override
            public void onClick(View view) {
                forwardUrl(url);
            }

        };
        detailExtra.setResId(R.id.public_info_detail).setVisible(true);
        viewExtras.add(detailExtra);
    }

    public void addLayoutExtra(List<ViewExtra> viewExtras) {
        layoutExtra = new ViewExtra() {

            @Override
            public boolean consumeEvent() {
                return true;
            }

            @Override
            public void onClick(View view) {
                forwardUrl(url);
            }
        };
        layoutExtra.setResId(R.id.public_info_layout).setVisible(true);
        viewExtras.add(layoutExtra);
    }

    @Override
    public int getViewType() {
        return 17;
    }
}
