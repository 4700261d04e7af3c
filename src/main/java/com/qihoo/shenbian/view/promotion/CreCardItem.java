/*
 * List row model that wraps one CreCardBean.CreCardPoi. The poi is supplied at construction and
 * can be replaced later through the setter.
 */
package com.qihoo.shenbian.view.promotion;

import com.qihoo.shenbian.bean.CreCardBean;
import com.qihoo.shenbian.view.AbstactListViewItem;

public class CreCardItem extends AbstactListViewItem{
    private CreCardBean.CreCardPoi mCreCardPoi;

    public CreCardItem(CreCardBean.CreCardPoi poi) {
        this.mCreCardPoi = poi;
    }

    public CreCardBean.CreCardPoi getmCreCardPoi() {
        return mCreCardPoi;
    }

    public void setmCreCardPoi(CreCardBean.CreCardPoi mCreCardPoi) {
        this.mCreCardPoi = mCreCardPoi;
    }
}
