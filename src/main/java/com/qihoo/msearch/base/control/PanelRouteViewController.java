/*
 * Builds a two-row commute panel inside a list inflated from a shared layout, with home at
 * position 0 and work at position 1. A row that carries a saved place starts routing when tapped.
 * A row without one shows a prompt, and a tap opens a search for setting that place. Saved places
 * from setRouteOftenPlace are read only when createContentView first builds the adapter, so they
 * must be set before that call. Later row changes go through setPanelRouteItem or
 * updatePanelRouteItem.
 */
package com.qihoo.msearch.base.control;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.google.gson.Gson;
import com.qihoo.msearch.base.adapter.TrafficListAdapter;
import com.qihoo.msearch.base.adapter.TrafficListAdapter.TrafficInfo;
import com.qihoo.msearch.base.adapter.TrafficListAdapter.onItemClickListener;
import com.qihoo.msearch.base.bean.SearchHistoryItem;
import com.qihoo.msearch.base.manager.MapManager;
import com.qihoo.msearch.base.utils.DotUtils;
import com.qihoo.msearch.base.utils.MapUtil;
import com.qihoo.msearch.map.R;

import java.util.ArrayList;
import java.util.List;

public class PanelRouteViewController implements View.OnClickListener {
	View contentView;
	String fromTag;
	MapManager mapManager;
	ListView lv_list;
	SearchHistoryItem searchHistoryItem_firm;
	SearchHistoryItem searchHistoryItem_home;
	TrafficListAdapter lv_traffic_adapter;
	
	public void setMapManager(MapManager mapManager) {
		this.mapManager = mapManager;
	}
	
	public void setRouteOftenPlace(SearchHistoryItem searchHistoryItem_home,
			SearchHistoryItem searchHistoryItem_firm) {
		this.searchHistoryItem_home = searchHistoryItem_home;
		this.searchHistoryItem_firm = searchHistoryItem_firm;
	}
	
	public void setFromTag(String fromTag) {
		this.fromTag = fromTag;
	}
	
	public void createContentView(Context context) {
		contentView = LayoutInflater.from(context).inflate(R.layout.common_listview, null);
		lv_list = (ListView) contentView.findViewById(R.id.detail_listView01);
		// The adapter is built once and reused by later calls, so inflating again keeps the
		// current rows and ignores newer saved places.
		if ( lv_traffic_adapter == null ) {
			List<TrafficInfo> listInfo = new ArrayList<TrafficInfo>();
			// This must come after the findViewById above, because createRouteItem reads lv_list's
			// context for the prompt text. The order of these two adds fixes home at position 0,
			// which the click handler and checkPanelRouteItem both rely on.
			listInfo.add(createRouteItem(true));
			listInfo.add(createRouteItem(false));
			lv_traffic_adapter = new TrafficListAdapter();
			lv_traffic_adapter.setItems(listInfo);
			lv_traffic_adapter.setOnItemClickListener(new onItemClickListener() {
				@Override
				public void onClick(int position, TrafficInfo item) {
					// A row with no place opens the place search using this controller's fromTag.
					// A row with a place logs the tap and sends the place, as JSON, to go2routine.
					if ( item.poiInfo == null ) {
						if (position == 0) {  // 回家
							mapManager.go2SearchOftenWithHint("输入住址", null, fromTag, 42, 0);
						} else {  // 上班
							mapManager.go2SearchOftenWithHint("输入公司位置", null, fromTag, 43, 0);
						}
					} else {
						DotUtils.onEvent(position == 0 ? "cl_home_commut_gohome" : "cl_home_commut_gocompany");
						mapManager.go2routine(fromTag, new Gson().toJson(item.poiInfo));
					}
		        }
			});
		}
		lv_list.setAdapter(lv_traffic_adapter);
	}
	
	public void setRouteUIID(int loadId) {
		if ( lv_traffic_adapter != null ) {
			lv_traffic_adapter.setRouteUIID(loadId);
		}
	}

	public View getContentView() {
		return contentView;
	}
	
	public TrafficInfo createRouteItem(boolean isHome) {
		TrafficInfo trafficItem = new TrafficInfo();
		trafficItem.type = 0;
		if ( isHome ) {
			trafficItem.resId = R.drawable.ic_jia2;
			trafficItem.title = "回家";
			// With a saved home, the row holds that place and has no subtitle. Without one, it
			// gets the set-home prompt and a null place, so a tap opens the search.
			if (searchHistoryItem_home != null) {
				trafficItem.poiInfo = searchHistoryItem_home.poiInfo;
			} else {
				trafficItem.subtitle = lv_list.getContext().getResources().getString(R.string.home_routine_set_home);
			}
		} else {
			trafficItem.resId = R.drawable.ic_gongsi2;
			trafficItem.title = "上班";
			if ( searchHistoryItem_firm != null ) {
				trafficItem.poiInfo = searchHistoryItem_firm.poiInfo;
			} else {
				trafficItem.subtitle = lv_list.getContext().getResources().getString(R.string.home_routine_set_company);
			}
		}
		return trafficItem;
	}
	
	protected void checkPanelRouteItem(int position, TrafficInfo trafficItem) {
		if ( trafficItem.poiInfo != null ) {
			// Only rows with a place are checked. When the device's own position is near that
			// place, the subtitle becomes an at-home or at-work note chosen by position, and any
			// sublist entries are cleared.
			boolean isLocation = MapUtil.isNearBy(mapManager.getMapMediator().getMyPoi(), trafficItem.poiInfo);
			if ( isLocation ) {
				trafficItem.subtitle = position == 0 ? "在家附近" : "在公司附近";
				if ( trafficItem.sublist != null )
					trafficItem.sublist.clear();
			}
		}
	}
	
	public void setPanelRouteItem(int position, TrafficInfo trafficItem) {
		try {
			if ( lv_traffic_adapter != null ) {
				lv_traffic_adapter.setItem(position, trafficItem);
				lv_traffic_adapter.notifyDataSetChanged();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void updatePanelRouteItem(int position, TrafficInfo trafficItem) {
		try {
			if ( lv_traffic_adapter != null ) {
				// Unlike setPanelRouteItem, this runs the nearby check on the item before handing
				// it to updateItem. Both methods do nothing until createContentView has built the
				// adapter, and both print exceptions instead of throwing them.
				checkPanelRouteItem(position, trafficItem);
				lv_traffic_adapter.updateItem(position, trafficItem);
				lv_traffic_adapter.notifyDataSetChanged();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.location_iv) {
		}
	}
}
