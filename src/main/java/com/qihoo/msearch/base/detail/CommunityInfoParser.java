/*
 * Turns a community POI's detail fields into a list of label and value items for display, leaving
 * out values that carry nothing. parse pairs seven fixed Chinese labels with seven detail fields
 * by position and hands both arrays to buildServiceInfo, which creates one CommunityInfoItem per
 * value worth showing. A null poi or detail yields null rather than an empty ServiceInfos.
 */
package com.qihoo.msearch.base.detail;

import android.text.TextUtils;

import com.qihoo.shenbian.bean.DefaultListBean;

import java.util.ArrayList;

/**
 * 小区详情页
 */
public class CommunityInfoParser {
	private static final String EXTRA = "%s：%s";

	public ServiceInfos parse(DefaultListBean.Poi poi) {
		ServiceInfos serviceInfos = null;
		if (poi != null && poi.getDetail() != null) {
			DefaultListBean.Poi.Detail detail = poi.getDetail();
			// Labels and values are matched by index, so an entry added or moved here needs the
			// same change in extras below.
			String[] extraPrefixes = {"建筑年代","产权年限","容积率","建筑类型","楼栋总数","房屋总数","停车位"};
			String[] extras = {detail.build_year,detail.property,detail.plot_ratio,detail.building_type,detail.building_count,detail.room_count,detail.park_count};
			serviceInfos = buildServiceInfo(extraPrefixes, extras);
		}
		return serviceInfos;
	}

	private ServiceInfos buildServiceInfo( String[] extraPrefixes, String[] extras) {
		ServiceInfos serviceInfo = new ServiceInfos();
		for (int i = 0; i < extras.length; i++) {
			String extra = extras[i];
			// A value is dropped when empty, "null" in any letter case, or exactly "0"; for
			// example plot_ratio "2.5" becomes (容积率, 2.5) while park_count "0" adds nothing.
			if (TextUtils.isEmpty(extra) != true && ("null".equalsIgnoreCase(extra) != true) && ("0".equalsIgnoreCase(extra) != true)) {
				String prefix = extraPrefixes[i];
				CommunityInfoItem communityInfoItem = new CommunityInfoItem(prefix,extra);
				serviceInfo.extras.add(communityInfoItem);
			}
		}
		return serviceInfo;
	}

	public static class CommunityInfoItem {
		public String title;
		public String content;

		public CommunityInfoItem(String title,String content) {
			this.title = title;
			this.content = content;
		}
	}

	public static class ServiceInfos {
		public ArrayList<CommunityInfoItem> extras = new ArrayList<CommunityInfoItem>();
	}

}
