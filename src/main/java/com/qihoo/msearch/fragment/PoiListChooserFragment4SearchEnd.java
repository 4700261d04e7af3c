/*
 * Lets the user pick a destination from the end-point candidates of a route search, then starts
 * route planning through SearchResultFragment. newIntance stores the origin tag, the search result
 * JSON and the start POI JSON in the arguments. onCreateView parses the result into searchResult
 * and lists only its getRouteInfo().endpoi entries. onItemClick serialises the chosen POI into
 * endPoi and asks the fragment tagged "SearchResultFragment" to plan from the start POI to it. The
 * RoutineResultListener callbacks use endPoi and searchResult, so they rely on an item click
 * having happened first.
 */
package com.qihoo.msearch.fragment;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.qihoo.msearch.base.adapter.PoiListAdapter;
import com.qihoo.msearch.base.barlibrary.ImmersionBar;
import com.qihoo.msearch.base.bean.SearchHistoryItem;
import com.qihoo.msearch.base.control.MapMediator;
import com.qihoo.msearch.base.listener.RoutineResultListener;
import com.qihoo.msearch.base.manager.HistoryManager;
import com.qihoo.msearch.base.utils.SettingManager;
import com.qihoo.msearch.map.R;
import com.norbelix.mobile.lbs.navi.QHRouteInfo;
import com.norbelix.mobile.lbs.search.SearchResult;

import java.util.ArrayList;
import java.util.List;

public class PoiListChooserFragment4SearchEnd extends BaseFragment
		implements AdapterView.OnItemClickListener, RoutineResultListener {

	public static final String Tag = "PoiListChooserFragment4SearchEnd";

	public static final String KEY_START_POI = "start_poi";

	/**
	 * JSON of the chosen end POI. It is written in onItemClick and read in onRoutePlanSuccess.
	 */
	private String endPoi;

	private SearchResult searchResult;

	public static PoiListChooserFragment4SearchEnd newIntance(String fromTag, String searchResult, String startPoi) {
		PoiListChooserFragment4SearchEnd fragment = new PoiListChooserFragment4SearchEnd();

		Bundle bundle = new Bundle();
		bundle.putString("fromTag", fromTag);
		bundle.putString("arg_json", searchResult);
		bundle.putString(PoiListChooserFragment4SearchEnd.KEY_START_POI, startPoi);

		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		View view = inflater.inflate(R.layout.fragment_poi_list_chooser_point, null);

		Bundle arguments = getArguments();
		String json = arguments.getString("arg_json");

		Gson gson = new Gson();
		searchResult = gson.fromJson(json, new TypeToken<SearchResult>() {
		}.getType());

		View tint = view.findViewById(R.id.tint_view);

		// On API 23 and above the status bar color is transparent; below that,
		// status_bar_color_nomap is used. Dark status bar icons are requested, and the tint view
		// is offset below the bar.
		ImmersionBar.with(this).statusBarColor(Build.VERSION.SDK_INT >= 23 ? R.color.transparent : R.color.status_bar_color_nomap).statusBarDarkFont(true).titleBarMarginTop(tint).init();
		TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
		tv_title.setText("请选择终点");

		view.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mapManager.back();
			}
		});

		PoiListAdapter adapter = new PoiListAdapter();
		// Only the route's end-point candidates are listed, as a fresh copy built by
		// filterSearchResult.
		adapter.setPoiInfoList(filterSearchResult(searchResult));
		adapter.setMapManager(mapManager);

		ListView lv_poi_list = (ListView) view.findViewById(R.id.result_list);
		lv_poi_list.setAdapter(adapter);
		lv_poi_list.setOnItemClickListener(this);
		return view;
	}

	@Override
	public void onBackKey() {
		mapManager.back();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// 路线选择列表中点击后 直接开始规划
		ListView listView = (ListView) parent;
		PoiListAdapter poiListAdapter = (PoiListAdapter) listView.getAdapter();
		SearchResult.PoiInfo poiInfo = poiListAdapter.getPoiInfoList().get(position);
		Gson gson = new Gson();
		endPoi = gson.toJson(poiInfo, new TypeToken<SearchResult.PoiInfo>() {
		}.getType());

		String strStartPoi = getArguments().getString(PoiListChooserFragment4SearchEnd.KEY_START_POI);
		// The start POI is re-parsed from the arguments on each click rather than cached.
		SearchResult.PoiInfo startPoi = gson.fromJson(strStartPoi, new TypeToken<SearchResult.PoiInfo>() {
		}.getType());
		if (mapManager != null) {
			MapMediator mapMediator = mapManager.getMapMediator();
			if (mapMediator != null && getActivity() != null) {
				// Planning is delegated to the activity's SearchResultFragment. Start and end are
				// stored on it before onChaxunRoute is called with the same pair.
				SearchResultFragment searchResultFragment = (SearchResultFragment) getActivity().getSupportFragmentManager().findFragmentByTag("SearchResultFragment");
				searchResultFragment.setStart_Poi(startPoi);
				searchResultFragment.setEnd_Poi(poiInfo);
				searchResultFragment.onChaxunRoute(startPoi, poiInfo);
			}
		}
	}

	/**
	 * Copies endpoi into a new list. A null or empty endpoi yields an empty list, so the adapter
	 * shows no rows.
	 */
	private List<SearchResult.PoiInfo> filterSearchResult(SearchResult searchResult) {
		ArrayList<SearchResult.PoiInfo> result = new ArrayList<SearchResult.PoiInfo>();

		List<SearchResult.PoiInfo> list = searchResult.getRouteInfo().endpoi;
		if (list != null && list.size() > 0){
			result.addAll(list);
		}
		return result;
	}

	@Override
	public void onRoutePlanSuccess(long sender, int type, QHRouteInfo[] routes) {

		SearchHistoryItem searchHistoryItem = new SearchHistoryItem();
		SearchResult.PoiInfo poiInfo = new SearchResult.PoiInfo();
		poiInfo.name = searchResult.getKeyword();
		searchHistoryItem.poiInfo = poiInfo;
		HistoryManager.getHistoryManager().saveSearchHistory(searchHistoryItem);

		SettingManager.getInstance().putInt("routetype", 1);

		mapManager.go2routine(PoiListChooserFragment4SearchEnd.Tag, getArguments().getString(PoiListChooserFragment4SearchEnd.KEY_START_POI), endPoi, 3);

		mapManager.getMapMediator().addRoutineLines(sender, type, routes);
		// Clearing the listener stops further planning callbacks from reaching this fragment.
		mapManager.getMapMediator().setResultListener(null);
		mapManager.getMapMediator().seeWholeRoutine();
		mapManager.hideProgress();

		mapManager.go2routineResult(PoiListChooserFragment4SearchEnd.Tag);

	}

	@Override
	public void onRoutePlanFail(int errorCode, int errorSubcode) {
		// Failures with subcode 1005 leave the listener, the progress display and the screen
		// unchanged. Any other subcode clears the listener, hides progress and opens the route
		// result screen with false.
		if (errorSubcode != 1005) {
			mapManager.getMapMediator().setResultListener(null);
			mapManager.hideProgress();

			mapManager.go2routineResult(PoiListChooserFragment4SearchEnd.Tag, false);
		}

	}
}
