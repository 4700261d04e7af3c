/*
 * Shows the POIs of a search result, passed in as JSON, in a list and sends taps on to map
 * navigation. newInstance stores the JSON in the arguments under "arg_json". onCreateView parses
 * it with Gson into a SearchResult and gives its POI list and the fragment's mapManager to the
 * nested PoiListAdapter. Tapping a row opens the detail screen for that POI, and the top bar
 * either goes back or returns to the "MapPoiListFragment" entry. The adapter's per-row buttons
 * read their POI from each button's tag, and the adapter needs its MapManager before any row is
 * drawn.
 */
package com.qihoo.msearch.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.qihoo.msearch.base.manager.MapManager;
import com.qihoo.msearch.base.utils.MapUtil;
import com.qihoo.msearch.map.R;
import com.norbelix.mobile.lbs.model.LatLng;
import com.norbelix.mobile.lbs.search.SearchResult;

import java.util.List;

@Deprecated
public class PlainPoiListFragment extends BaseFragment implements AdapterView.OnItemClickListener, View.OnClickListener {

	public static final String Tag = "PlainPoiListFragment";

	public static PlainPoiListFragment newInstance(String json) {
		PlainPoiListFragment fragment = new PlainPoiListFragment();

		Bundle bundle = new Bundle();
		bundle.putString("arg_json", json);

		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		// Inflated with a null parent, so the layout root's params are not resolved against
		// container; the fragment framework attaches the returned view itself.
		View view = inflater.inflate(R.layout.fragment_plain_poi_list, null);

		TextView tv_top_right = (TextView) view.findViewById(R.id.search_topbar_right);
		tv_top_right.setText(R.string.button_map);

		Bundle arguments = getArguments();
		// This relies on the fragment having been built through newInstance; without arguments,
		// getArguments() returns null and this line throws.
		String json = arguments.getString("arg_json");

		Gson gson = new Gson();
		SearchResult searchResult = gson.fromJson(json, new TypeToken<SearchResult>() {
		}.getType());

		List<SearchResult.PoiInfo> poiList = searchResult.getList();
		TextView tv_title = (TextView) view.findViewById(R.id.search_topbar_input);
		// With exactly one POI the title shows that POI's name; with zero or several, for example
		// a keyword search with 5 hits, it shows the search keyword instead.
		if (poiList.size() == 1) {
			tv_title.setText(poiList.get(0).name);
		} else {
			tv_title.setText(searchResult.getKeyword());
		}

		PoiListAdapter adapter = new PoiListAdapter();
		adapter.setPoiInfoList(poiList);
		// Must be set before the list is shown, because getView dereferences mapManager to draw
		// each row's distance.
		adapter.setMapManager(mapManager);

		ListView lv_poi_list = (ListView) view.findViewById(R.id.result_list);
		lv_poi_list.setAdapter(adapter);
		lv_poi_list.setOnItemClickListener(this);

		view.findViewById(R.id.search_topbar_back).setOnClickListener(this);
		view.findViewById(R.id.search_topbar_right).setOnClickListener(this);
		return view;
	}

	@Override
	public void onBackKey() {
		mapManager.back();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		PoiListAdapter poiListAdapter = (PoiListAdapter) parent.getAdapter();
		// getItem returns poiInfoList.get(position), so the clicked position maps directly onto
		// the list index.
		SearchResult.PoiInfo poiInfo = (SearchResult.PoiInfo) poiListAdapter.getItem(position);
		mapManager.go2poiDetail("PlainPoiListFragment", poiInfo);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.search_topbar_back) {
			onBackKey();
		} else if (v.getId() == R.id.search_topbar_right) {
			onMapButtonClicked();
		}
	}

	private void onMapButtonClicked() {
		mapManager.back2Tag("MapPoiListFragment");

	}

	/**
	 * Binds each PoiInfo to a recycled poi_info_panel_with_tag row. Every clickable child gets the
	 * row's PoiInfo as its tag, so one shared onClick can tell which row and which action was
	 * tapped.
	 */
	public static class PoiListAdapter extends BaseAdapter implements View.OnClickListener {

		private MapManager mapManager;

		private List<SearchResult.PoiInfo> poiInfoList;

		public List<SearchResult.PoiInfo> getPoiInfoList() {
			return poiInfoList;
		}

		public void setPoiInfoList(List<SearchResult.PoiInfo> poiInfoList) {
			this.poiInfoList = poiInfoList;
		}

		@Override
		public int getCount() {
			// A list that was never set counts as empty, so the ListView can render before
			// setPoiInfoList is called.
			return poiInfoList == null ? 0 : poiInfoList.size();
		}

		@Override
		public Object getItem(int position) {
			return poiInfoList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Ids are simply positions, so they are not stable if the list contents change.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			SearchResult.PoiInfo poiInfo = poiInfoList.get(position);
			if (convertView == null) {
				LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
				convertView = layoutInflater.inflate(R.layout.poi_info_panel_with_tag, null);
			}

			// Rows are recycled, so both branches set visibility explicitly; otherwise a row with
			// a phone number could inherit the hidden dianhua view from an earlier row that had
			// none.
			if (TextUtils.isEmpty(poiInfo.telephone)) {
				View dianhua = convertView.findViewById(R.id.dianhua);
				dianhua.setVisibility(View.GONE);
				convertView.findViewById(R.id.tel_divider).setVisibility(View.GONE);
			} else {
				View dianhua = convertView.findViewById(R.id.dianhua);
				dianhua.setOnClickListener(this);
				dianhua.setTag(poiInfo);
				dianhua.setVisibility(View.VISIBLE);
				convertView.findViewById(R.id.tel_divider).setVisibility(View.VISIBLE);
			}
			TextView tv_tag = (TextView) convertView.findViewById(R.id.tv_poi_tag);
			// The tag label depends only on the row position, as computed by MapUtil.getTag.
			String tag = MapUtil.getTag(position);
			tv_tag.setText(tag);

			TextView tv_poi_name = (TextView) convertView.findViewById(R.id.poi_name);
			tv_poi_name.setText(poiInfo.name);

			TextView tv_poi_address = (TextView) convertView.findViewById(R.id.poi_address);
			tv_poi_address.setText(poiInfo.address);

			View daozhequ = convertView.findViewById(R.id.daozhequ);
			daozhequ.setOnClickListener(this);
			daozhequ.setTag(poiInfo);

			View congzhechufa = convertView.findViewById(R.id.congzhechufa);
			congzhechufa.setOnClickListener(this);
			congzhechufa.setTag(poiInfo);

			TextView poi_distance = (TextView) convertView.findViewById(R.id.poi_distance);
			// The POI's y is passed as the first LatLng argument and x as the second.
			MapUtil.displayDisplayAndBearing(mapManager.getMapMediator(), new LatLng(poiInfo.y, poiInfo.x), convertView
					.findViewById(R.id.iv_juli), poi_distance);
			
			View quickNavigate = convertView.findViewById(R.id.quick_navigate);
			quickNavigate.setTag(poiInfo);
			quickNavigate.setOnClickListener(this);

			return convertView;
		}

		@Override
		public void onClick(View v) {
			// Each of the four views handled below had this row's PoiInfo set as its tag in
			// getView, so the cast matches them; the view id selects the action.
			SearchResult.PoiInfo poiInfo = (SearchResult.PoiInfo) v.getTag();
			if (v.getId() == R.id.daozhequ) {
				Gson gson = new Gson();
				mapManager.go2routine("MapPoiListFragment", gson.toJson(poiInfo));
			} else if (v.getId() == R.id.dianhua) {
				MapUtil.callPhone(v.getContext(), poiInfo.telephone);
			} else if (v.getId() == R.id.congzhechufa) {
				Gson gson = new Gson();
				// Same target as the daozhequ branch, but with the extra argument 1.
				mapManager.go2routine("MapPoiListFragment", gson.toJson(poiInfo), 1);
			} else if (v.getId() == R.id.quick_navigate) {
				// Quick navigation runs from the mediator's own POI to the tapped POI.
				SearchResult.PoiInfo mypoi = mapManager.getMapMediator().getMyPoi();
				MapUtil.quickNavigate(mapManager, "PlainPoiListFragment", mypoi, poiInfo, v.getContext());
			}
		}

		public MapManager getMapManager() {
			return mapManager;
		}

		public void setMapManager(MapManager mapManager) {
			this.mapManager = mapManager;
		}

	}
}
