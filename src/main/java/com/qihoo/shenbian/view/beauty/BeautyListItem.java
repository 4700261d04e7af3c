/*
 * List row model that carries one DefaultListBean.Poi record for a list adapter.
 */
package com.qihoo.shenbian.view.beauty;

import com.qihoo.shenbian.bean.DefaultListBean;
import com.qihoo.shenbian.view.AbstactListViewItem;

public class BeautyListItem extends AbstactListViewItem {
    public DefaultListBean.Poi mPoi;

    public BeautyListItem(DefaultListBean.Poi mPoi) {
        super();
        this.mPoi = mPoi;
    }
}
