/*
 * A list item that shows the shop's notice text, taken from getShopInform, in a single TextView.
 * The constructor stores the text and then calls setViewParams. getViewExtras yields one
 * always-visible extra, whose update writes that text into R.id.detail_scene_highlight in the
 * scene-highlight layout.
 */
package com.qihoo.shenbian.view.detail;

import android.content.Context;
import android.view.View;

import com.qihoo.msearch.map.R;
import com.qihoo.shenbian.bean.DefaultListBean;
import com.qihoo.shenbian.view.AbstactListViewItem;

import java.util.ArrayList;
import java.util.List;

public class TextInfoView extends AbstactListViewItem {

    private String info;

    private ViewExtra contentExtra;

    public TextInfoView(DefaultListBean.Poi.Detail detail, Context context) {
        super(context);

        this.info = detail.getShopInform();
        setViewParams();
    }

    @Override
    public int getLayoutId() {
        return R.layout.detail_scene_highlight;
    }

    @Override
    public int getViewType() {
        return 12;
    }




    @Override
    public List<ViewExtra> getViewExtras() {
        List<ViewExtra> viewExtras = new ArrayList<ViewExtra>();
        addContentExtra(viewExtras);
        return viewExtras;
    }

    public void addContentExtra(List<ViewExtra> viewExtras) {
        contentExtra = new ViewExtra() {
            @Override
            public void update(View view) {
                setText(info, view);
            }
        };

        // The extra is visible even when info is null or empty. In that case setText simply clears
        // the view.
        contentExtra.setResId(R.id.detail_scene_highlight).setVisible(true);
        viewExtras.add(contentExtra);
    }
}
