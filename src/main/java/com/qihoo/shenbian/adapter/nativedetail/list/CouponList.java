/*
 * Decides whether a POI detail shows a list module built from its Detail's coupons, and supplies
 * its rows. shouldAddModule requires a Poi with a Detail whose coupon list is non-empty.
 * getModuleData reruns that check and returns the list or null. The two factory methods build an
 * iconed ModuleTitleView header and one CouponViewItem per entry.
 */
package com.qihoo.shenbian.adapter.nativedetail.list;

import android.content.Context;

import com.qihoo.msearch.map.R;
import com.qihoo.shenbian.adapter.nativedetail.AbstractDataItem;
import com.qihoo.shenbian.bean.DefaultListBean.Poi;
import com.qihoo.shenbian.bean.DefaultListBean.Poi.Detail;
import com.qihoo.shenbian.bean.PromotionBean.Poi.Detail.Coupons;
import com.qihoo.shenbian.view.AbstactListViewItem;
import com.qihoo.shenbian.view.detail.CouponViewItem;
import com.qihoo.shenbian.view.detail.ModuleTitleView;

import java.util.List;

public class CouponList extends DetailListModule {
	
	public static String COUPON_MODULE = "团购";

	public CouponList(Poi poi, List<String> expandList) {
		super(COUPON_MODULE, poi, expandList);
	}
	
	@Override
	public int needExpandSize() {
		return 3;
	}

	@Override
	public AbstactListViewItem createItemView(AbstractDataItem data, int pos, Context mContext) {
		return new CouponViewItem((Coupons)data, mContext);
	}

	@Override
	public AbstactListViewItem createTitleView(Context mContext) {
		return new ModuleTitleView(COUPON_MODULE, R.drawable.coupon_icon, mContext);
	}

	@Override
	public String getModuleName() {
		return COUPON_MODULE;
	}

	@Override
	public Object getModuleData() {
		// Null means the module is absent; after a true check the chained getters below cannot
		// meet a null Detail.
		List<Coupons> coupons = null;
		if (shouldAddModule()) {
			Poi poi = (Poi)data;
			coupons = poi.getDetail().getCoupons();
		}
		return coupons;
	}

	@Override
	public boolean shouldAddModule() {
		boolean result = false;
		if (data != null) {
			Poi poi = (Poi)data;
			if (poi.getDetail() != null) {
				Detail detail = poi.getDetail();
				if (!isListEmpty(detail.getCoupons())) {
					result = true;
				}
			}
		}
		return result;
	}
}
