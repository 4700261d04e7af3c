/*
 * Reads a community POI's second-hand housing price history into HousePrice rows of month, local
 * price and nearby price. parse returns null when the POI, its detail or its esf data is missing,
 * or when esf.prices has fewer than two rows.
 */
package com.qihoo.msearch.base.detail;

import com.qihoo.shenbian.bean.DefaultListBean;

import java.util.ArrayList;

/**
 * 小区详情页
 */
public class HousePriceParser {

	public static class HousePrice{
		public int local_price;
		public int around_price;
		public int month;
	}

	public ArrayList<HousePrice> parse(DefaultListBean.Poi poi){
		ArrayList<HousePrice> housePrices = null;
		if(poi != null){
			DefaultListBean.Poi.Detail detail = poi.getDetail();
			if(detail != null && detail.esf != null){
				DefaultListBean.ESF esf = detail.esf;
				ArrayList<ArrayList<Integer>> pricesList = esf.prices;
				if(pricesList != null && pricesList.size() >= 2){
					housePrices = new ArrayList<HousePrice>();
					for (ArrayList<Integer> prices : pricesList){
						// Rows are read as [month, local, around]; a null row or one of any other
						// length is skipped, so the list can come back empty.
						if(prices != null && prices.size() == 3){
							HousePrice housePrice = new HousePrice();
							housePrice.month = prices.get(0);
							housePrice.local_price = prices.get(1);
							housePrice.around_price = prices.get(2);
							housePrices.add(housePrice);
						}
					}
				}
			}
		}
		return housePrices;
	}


}
