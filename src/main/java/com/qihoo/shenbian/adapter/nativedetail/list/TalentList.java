/*
 * Builds a detail list module from the Detail's map_activity entries whose type equals
 * TALENT_TYPE. shouldAddModule filters those entries into the talents field and reports whether
 * any matched. getModuleData reruns the filter before returning the field or null. Each row view
 * also receives the Poi's pguid.
 */
package com.qihoo.shenbian.adapter.nativedetail.list;

import android.content.Context;

import com.qihoo.shenbian.adapter.nativedetail.AbstractDataItem;
import com.qihoo.shenbian.bean.DefaultListBean.Poi;
import com.qihoo.shenbian.bean.DefaultListBean.Poi.Detail;
import com.qihoo.shenbian.bean.DefaultListBean.Poi.Detail.MapActivity;
import com.qihoo.shenbian.view.AbstactListViewItem;
import com.qihoo.shenbian.view.detail.ModuleTitleView;
import com.qihoo.shenbian.view.detail.TalentViewItem;

import java.util.ArrayList;
import java.util.List;

public class TalentList extends DetailListModule{

	public static String TALENT_MODULE = "达人评价";
	public static String TALENT_TYPE = "article";
	private List<MapActivity> talents;
	public TalentList(Poi poi, List<String> expandList) {
		super(TALENT_MODULE, poi, expandList);
	}

	@Override
	public boolean shouldAddModule() {
		boolean result = false;
		if (data != null) {
			Poi poi = (Poi) data;
			if (poi.getDetail() != null) {
				Detail detail = poi.getDetail();
				if (detail.getMap_activity() != null && !isListEmpty(detail.getMap_activity())) {
					// This local shadows the field of the same name, so the field changes only
					// through this.talents below, and only when at least one entry matched.
					List<MapActivity> talents = new ArrayList<MapActivity>();
					List<MapActivity> activities = detail.getMap_activity();
					for (MapActivity activity : activities) {
						// Entries that are null, untyped or of another type are skipped; for
						// example, types [article, activity] keep just the first.
						if ((activity != null) && (activity.getType() != null) && activity.getType().equals(TALENT_TYPE)) {
							talents.add(activity);
						}
					}
					if (!talents.isEmpty()) {
						this.talents = talents;
						result = true;
					}
				}
			}
		}
		return result;
	}
	
	@Override
	public int needExpandSize() {
		return 3;
	}

	@Override
	public AbstactListViewItem createItemView(AbstractDataItem data, int pos, Context mContext) {
		return new TalentViewItem((MapActivity)data,((Poi)this.data).getPguid(), mContext);
	}

	@Override
	public AbstactListViewItem createTitleView(Context mContext) {
		return new ModuleTitleView(TALENT_MODULE, mContext);
	}

	@Override
	public String getModuleName() {
		return TALENT_MODULE;
	}

	@Override
	public Object getModuleData() {
		return shouldAddModule() ? talents : null;
	}
	
}
