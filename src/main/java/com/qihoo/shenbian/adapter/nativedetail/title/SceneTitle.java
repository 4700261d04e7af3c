/*
 * Wraps a single point-of-interest record as a detail title module whose content view is a
 * SceneTitleView built from that record.
 */
package com.qihoo.shenbian.adapter.nativedetail.title;

import android.content.Context;

import com.qihoo.shenbian.adapter.nativedetail.AbstractDataItem;
import com.qihoo.shenbian.bean.DefaultListBean;
import com.qihoo.shenbian.view.AbstactListViewItem;
import com.qihoo.shenbian.view.detail.SceneTitleView;

public class SceneTitle extends DetailTitleModule {

    public SceneTitle(DefaultListBean.Poi data) {
        super(data);
    }

    @Override
    public AbstactListViewItem createContentView(AbstractDataItem data,
            Context context) {
        // The cast requires the passed item to be a DefaultListBean.Poi; any other
        // AbstractDataItem type fails here with ClassCastException.
        return new SceneTitleView((DefaultListBean.Poi) data, context);
    }

}
