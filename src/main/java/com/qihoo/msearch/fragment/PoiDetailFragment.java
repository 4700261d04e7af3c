/*
 * Shows one POI, passed in as JSON: its name, address, distance, and buttons for phone, routing
 * and quick navigation. onCreateView parses the JSON into the poiInfo field, hides the address and
 * phone rows when they are empty, and tags each action view with the POI. onClick dispatches on
 * the view id. Both the back key and the back button return to the "PlainPoiListFragment" entry.
 */
package com.qihoo.msearch.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.qihoo.msearch.base.utils.MapUtil;
import com.qihoo.msearch.map.R;
import com.norbelix.mobile.lbs.model.LatLng;
import com.norbelix.mobile.lbs.search.SearchResult;

@Deprecated  
public class PoiDetailFragment extends BaseFragment implements View.OnClickListener {

	public static final String Tag = "PoiDetailFragment";

	private SearchResult.PoiInfo poiInfo;

	public static PoiDetailFragment newInstance(String json) {
		PoiDetailFragment fragment = new PoiDetailFragment();
		
		Bundle bundle = new Bundle();
		bundle.putString("arg_json", json);
		
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.fragment_poi_detail, null);
		
		Bundle arguments = getArguments();
		String strPoiInfo = arguments.getString("arg_json");
		
		Gson gson = new Gson();
		// The parsed POI is also set as the tag of every action view, so onClick reads it from the
		// tag rather than from this field.
		poiInfo = gson.fromJson(strPoiInfo, SearchResult.PoiInfo.class);
		
		TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
		tv_title.setText(poiInfo.name);
		
		TextView tv_poi_name = (TextView) view.findViewById(R.id.poi_name);
		tv_poi_name.setText(poiInfo.name);

		TextView tv_poi_address = (TextView) view.findViewById(R.id.poi_address);

		// A null or empty address hides both the text and its divider. No reset branch is needed
		// because the view is freshly inflated on each call.
		if (TextUtils.isEmpty(poiInfo.address)) {
			tv_poi_address.setVisibility(View.GONE);
			view.findViewById(R.id.poi_address_divider).setVisibility(View.GONE);
		} else {
			tv_poi_address.setText(poiInfo.address);
		}

		
		TextView tv_poi_distance = (TextView) view.findViewById(R.id.poi_distance);
		// The POI's y is passed as the first LatLng argument and x as the second.
		MapUtil.displayDisplayAndBearing(mapManager.getMapMediator(), new LatLng(poiInfo.y,poiInfo.x), view.findViewById(R.id.iv_juli), tv_poi_distance);
		
		if (TextUtils.isEmpty(poiInfo.telephone)) {
			view.findViewById(R.id.tel_divider).setVisibility(View.GONE);
			view.findViewById(R.id.dianhua).setVisibility(View.GONE);
		} else {
			view.findViewById(R.id.tel_divider).setVisibility(View.VISIBLE);
			view.findViewById(R.id.dianhua).setVisibility(View.VISIBLE);
		}
		
		View daozhequ = view.findViewById(R.id.daozhequ);
		daozhequ.setTag(poiInfo);
		daozhequ.setOnClickListener(this);
		
		View dianhua = view.findViewById(R.id.dianhua);
		dianhua.setTag(poiInfo);
		// The listener is attached even when dianhua is GONE; a GONE view receives no taps, so
		// this is harmless.
		dianhua.setOnClickListener(this);

		View congzhechufa = view.findViewById(R.id.congzhechufa);
		congzhechufa.setTag(poiInfo);
		congzhechufa.setOnClickListener(this);
		
		view.findViewById(R.id.back).setOnClickListener(this);
		
		View quickNavigate = view.findViewById(R.id.quick_navigate);
		quickNavigate.setTag(poiInfo);
		quickNavigate.setOnClickListener(this);
		
		return view;
	}

	@Override
	public void onBackKey() {
		mapManager.back2Tag("PlainPoiListFragment");
	}

	@Override
	public void onClick(View v) {
		// The back view has no tag, so poiInfo is null for it; the back branch never reads it.
		SearchResult.PoiInfo poiInfo = (SearchResult.PoiInfo)v.getTag();
		if (v.getId() == R.id.daozhequ) {
			Gson gson = new Gson();
			mapManager.go2routine("MapPoiListFragment", gson.toJson(poiInfo));
		} else if (v.getId() == R.id.dianhua) {
			MapUtil.callPhone(v.getContext(), poiInfo.telephone);
		} else if (v.getId() == R.id.back) {
			onBackKey();
		} else if (v.getId() == R.id.congzhechufa) {
			Gson gson = new Gson();
			// Same routing call as daozhequ, but with the extra argument 1.
			mapManager.go2routine("MapPoiListFragment", gson.toJson(poiInfo), 1);
		} else if (v.getId() == R.id.quick_navigate) {
			SearchResult.PoiInfo mypoi = mapManager.getMapMediator().getMyPoi();
			MapUtil.quickNavigate(mapManager, "PoiDetailFragment", mypoi, poiInfo, v.getContext());
		}
	}
}
