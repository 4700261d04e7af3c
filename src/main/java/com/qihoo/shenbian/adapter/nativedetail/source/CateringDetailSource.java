/*
 * Catering variant of the detail source. It fills three base hooks: a catering title first, shop
 * info right after the address, and the dish module after public info.
 */
package com.qihoo.shenbian.adapter.nativedetail.source;

import com.qihoo.shenbian.adapter.nativedetail.normal.Dish;
import com.qihoo.shenbian.adapter.nativedetail.normal.ShopInfo;
import com.qihoo.shenbian.adapter.nativedetail.title.CateringTitle;
import com.qihoo.shenbian.bean.DefaultListBean;

public class CateringDetailSource extends AbstractDetailSource {

	@Override
	public void addNormalTitle(DefaultListBean.Poi poi) {
		detailModules.add(new CateringTitle(poi));
	}

	@Override
	public void addDish(DefaultListBean.Poi poi) {
		detailModules.add(new Dish(poi));
	}

	@Override
	public void addShopInfo(DefaultListBean.Poi poi) {
		detailModules.add(new ShopInfo(poi));
	}
	
}
