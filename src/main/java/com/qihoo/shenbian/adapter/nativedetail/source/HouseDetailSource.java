/*
 * Residential-property variant of the detail source. It uses the catering title, then fills the
 * shop-info, community-service, community-info and house-price hooks in that base order, followed
 * later by the dish module. The base addModules fixes where each appears, and this class only
 * decides which modules exist.
 */
package com.qihoo.shenbian.adapter.nativedetail.source;

import com.qihoo.shenbian.adapter.nativedetail.normal.CommunityInfo;
import com.qihoo.shenbian.adapter.nativedetail.normal.CommunityService;
import com.qihoo.shenbian.adapter.nativedetail.normal.Dish;
import com.qihoo.shenbian.adapter.nativedetail.normal.HousePriceModule;
import com.qihoo.shenbian.adapter.nativedetail.normal.ShopInfo;
import com.qihoo.shenbian.adapter.nativedetail.title.CateringTitle;
import com.qihoo.shenbian.bean.DefaultListBean;

public class HouseDetailSource extends AbstractDetailSource {

	/**
	 * This hook is protected in the base class and widened to public here.
	 */
	@Override
	public void addHousePrice(DefaultListBean.Poi poi) {
		detailModules.add(new HousePriceModule(poi));
	}

	@Override
	public void addCommunityInfo(DefaultListBean.Poi poi) {
		detailModules.add(new CommunityInfo(poi));
	}

	@Override
	public void addCommunityService(DefaultListBean.Poi poi) {
		detailModules.add(new CommunityService(poi));
	}

	@Override
	public void addNormalTitle(DefaultListBean.Poi poi) {
		// Reuses the catering title module, as the catering, cinema and scene sources do.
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
