/*
 * Builds a detail list module from the posters in the Detail's Promotion. shouldAddModule shows it
 * only when at least one non-null poster is not out of date. getModuleData reruns that check and
 * returns the promotion's poster list. saveContextInfo hands a given poster to the DetailAdapter.
 */
package com.qihoo.shenbian.adapter.nativedetail.list;

import android.content.Context;

import com.qihoo.shenbian.adapter.DetailAdapter;
import com.qihoo.shenbian.adapter.nativedetail.AbstractDataItem;
import com.qihoo.shenbian.bean.DefaultListBean.Poi;
import com.qihoo.shenbian.bean.DefaultListBean.Poi.Detail;
import com.qihoo.shenbian.bean.DefaultListBean.Poi.Detail.Promotion;
import com.qihoo.shenbian.bean.DefaultListBean.Poi.Detail.Promotion.Poster;
import com.qihoo.msearch.base.utils.Utils;
import com.qihoo.shenbian.view.AbstactListViewItem;
import com.qihoo.shenbian.view.detail.ModuleTitleView;
import com.qihoo.shenbian.view.detail.PosterViewItem;

import java.util.ArrayList;
import java.util.List;

public class PosterList extends DetailListModule {

	private static String POSTER_MODULE = "优惠券";
	
	public PosterList(Poi poi, List<String> expandList) {
		super(POSTER_MODULE, poi, expandList);
	}

	@Override
	public int needExpandSize() {
		return 3;
	}

	@Override
	public AbstactListViewItem createItemView(AbstractDataItem data, int pos, Context mContext) {
		return new PosterViewItem((Poster)data, pos, mContext);
	}

	@Override
	public AbstactListViewItem createTitleView(Context mContext) {
		return new ModuleTitleView(POSTER_MODULE, mContext);
	}

	@Override
	public String getModuleName() {
		return POSTER_MODULE;
	}

	@Override
	public boolean shouldAddModule() {
		boolean result = false;
		if (data != null) {
			Poi poi = (Poi)data;
			if (poi.getDetail() != null) {
				Detail detail = poi.getDetail();
				Promotion promotion = detail.getPromotion();
				if (promotion != null && !isListEmpty(promotion.getPosters())) {
					List<Poster> posters = promotion.getPosters();
					// Used only to count qualifying posters and not kept; for example, a list of a
					// null entry, one poster Utils.outOfDate reports as expired and one it does
					// not leaves one entry here, so the module is shown.
					List<Poster> filterPosters = new ArrayList<Poster>();
					for(Poster poster : posters) {
						if (poster == null) {
							continue;
						}
						// Compares each poster's end date with the current date from Utils;
						// entries for which outOfDate is true are dropped.
						if (!Utils.outOfDate(poster.getEnd_date(), Utils.getNowDate())) {
							filterPosters.add(poster);
						}
					}
					// 有没过期的
					if (!filterPosters.isEmpty()) {
						result = true;
					}
				}
			}
		}
		return result;
	}
	
	@Override
	public Object getModuleData() {
		List<Poster> posters = null;
		if (shouldAddModule()) {
			Poi poi = (Poi)data;
			posters = poi.getDetail().getPromotion().getPosters();
		}
		return posters;
	}

	@Override
	public void saveContextInfo(Object target, Object saveInfo) {
		// Both casts throw ClassCastException unless target is a DetailAdapter and saveInfo a
		// Poster.
		DetailAdapter adapter = (DetailAdapter) target;
		adapter.addPoster((Poster) saveInfo);
	}
}
