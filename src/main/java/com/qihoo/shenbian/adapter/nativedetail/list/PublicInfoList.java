/*
 * Builds a detail list module from the Detail's map_activity entries whose type equals
 * TYPE_INFORM. shouldAddModule filters those entries into the infos field and reports whether any
 * matched. getModuleData reruns the filter first, so infos is current when read through it, and it
 * returns null when nothing matched.
 */
package com.qihoo.shenbian.adapter.nativedetail.list;

import android.content.Context;

import com.qihoo.shenbian.adapter.nativedetail.AbstractDataItem;
import com.qihoo.shenbian.bean.DefaultListBean.Poi;
import com.qihoo.shenbian.bean.DefaultListBean.Poi.Detail;
import com.qihoo.shenbian.bean.DefaultListBean.Poi.Detail.MapActivity;
import com.qihoo.shenbian.view.AbstactListViewItem;
import com.qihoo.shenbian.view.detail.ModuleTitleView;
import com.qihoo.shenbian.view.detail.PublicInfoView;

import java.util.ArrayList;
import java.util.List;

public class PublicInfoList extends DetailListModule {

	public static final String BUSINESS_INFO = "商家公告";
	
	public static final String TYPE_INFORM = "activity";
	/**
	 * Replaced only when the filter finds a match; a failed check leaves the previous list here,
	 * which getModuleData hides by returning null.
	 */
	private List<MapActivity> infos;
	public PublicInfoList(Poi poi, List<String> expandList) {
		super(BUSINESS_INFO, poi, expandList);
	}
	
	@Override
	public boolean shouldAddModule() {
		boolean result = false;
		if (data != null) {
			Poi poi = (Poi) data;
			if (poi.getDetail() != null) {
				Detail detail = poi.getDetail();
				if (detail.getMap_activity() != null && !isListEmpty(detail.getMap_activity())) {
					List<MapActivity> informs = new ArrayList<MapActivity>();
					List<MapActivity> activities = detail.getMap_activity();
					for (MapActivity activity : activities) {
						// Null entries, null types and other types are skipped; for example, types
						// [activity, article] keep only the first entry.
						if ((activity != null) && (activity.getType() != null) && activity.getType().equals(TYPE_INFORM)) {
							informs.add(activity);
						}
					}
					if (!informs.isEmpty()) {
						infos = informs;
						result = true;
					}
				}
			}
		}
		return result;
	}

	@Override
	public AbstactListViewItem createItemView(AbstractDataItem data, int pos, Context mContext) {
		return new PublicInfoView((MapActivity)data, mContext);
	}

	@Override
	public AbstactListViewItem createTitleView(Context mContext) {
		return new ModuleTitleView(BUSINESS_INFO, mContext);
	}

	@Override
	public String getModuleName() {
		return BUSINESS_INFO;
	}
	
	@Override
	public Object getModuleData() {
		return shouldAddModule() ? infos : null;
	}

	@Override
	public int needExpandSize() {
		return 3;
	}
}
