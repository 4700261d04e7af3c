/*
 * List row model that holds one PromotionBean.Poi.Detail.Coupons value in a public field, set by
 * the constructor.
 */
package com.qihoo.shenbian.view.promotion;

import com.qihoo.shenbian.bean.PromotionBean;
import com.qihoo.shenbian.view.AbstactListViewItem;

public class PromotionItem extends AbstactListViewItem {

    public PromotionBean.Poi.Detail.Coupons mCoupons;

    public PromotionItem(PromotionBean.Poi.Detail.Coupons coupons) {
        this.mCoupons = coupons;
    }
}
