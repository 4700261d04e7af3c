/*
 * Shows the stops and info panel of a bus line, and can switch between two lines. There are two
 * entry modes. With two JSON BuslineParam values, each line is looked up by pid and city code
 * through Search. With one JSON Busline, the line is shown directly. Search answers arrive in
 * onSearchBus: a single line is cached in busline1 or busline2, according to the static
 * isFirstline, and shown by setBusline. Several matches open a line list through mapManager
 * instead. Both factories reset the static flags, so they are shared by every instance.
 */
package com.qihoo.msearch.fragment;

import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.qihoo.msearch.activity.NavigationActivity;
import com.qihoo.msearch.base.adapter.PoiInfoBaseViewHolder;
import com.qihoo.msearch.base.barlibrary.ImmersionBar;
import com.qihoo.msearch.base.control.BusLineDetailViewController;
import com.qihoo.msearch.base.control.BuslineInfoViewController;
import com.qihoo.msearch.base.utils.MapUtil;
import com.qihoo.msearch.map.R;
import com.norbelix.mobile.lbs.search.Search;
import com.norbelix.mobile.lbs.search.SearchResult;

public class BusLineDetailFragment extends BaseFragment implements View.OnClickListener , Search.SearchListener {

	public static final String Tag = "BusLineDetailFragment";

	private TextView tv_title;
	private ViewGroup ll_right;
	private ViewGroup ll_no_result;

	private PoiInfoBaseViewHolder.BuslineParam firstBusline;
	private boolean isSingleline = true;
	/**
	 * Static, so it is shared by all instances; it selects which of the two lines, and which cache
	 * slot, is current.
	 */
	private static boolean isFirstline = true;
	private PoiInfoBaseViewHolder.BuslineParam secondBusline;
	private SearchResult.Busline busline1 = null;
	private SearchResult.Busline busline2 = null;
	private BusLineDetailViewController detailInfoViewController;
	private Search mSearch = null;

	/**
	 * Set true by the two-line factory and false by the JSON factory.
	 */
	private static boolean isSwap = false;

	public static BusLineDetailFragment newInstance(String firstline, String secondline) {
		BusLineDetailFragment fragment = new BusLineDetailFragment();

		Bundle bundle = new Bundle();
		// The presence of the "arg" key, not "arg_json", is what onCreateView uses to choose the
		// two-line mode.
		bundle.putString("arg_json", null);
		bundle.putString("arg", firstline);
		bundle.putString("arg_1", secondline);
		fragment.setArguments(bundle);
		isSwap = true;
		isFirstline = true;
		return fragment;
	}

	public static BusLineDetailFragment newInstance(String json) {
		BusLineDetailFragment fragment = new BusLineDetailFragment();

		Bundle bundle = new Bundle();
		bundle.putString("arg_json", json);
		fragment.setArguments(bundle);
		isSwap = false;
		isFirstline = true;
		return fragment;
	}

	/**
	 * Created at most once per fragment and reused by later searches.
	 */
	private void initSearch() {
		if (mSearch == null) {
			mSearch = new Search(
					getActivity().getApplicationContext(),
					this
			);
			MapUtil.initSearchSignature(getActivity().getApplicationContext());
			mSearch.setCityName("");
			mSearch.setLocation(0, 0);
		}
	}

	private void searchBusline(String pid, int cityCode) {
		initSearch();
		if (null != mSearch) {
			// Cancelling the progress dialog cancels the pending bus search; onSearchBus hides the
			// dialog when an answer arrives.
			mapManager.showProgress(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					mSearch.cancelSearchBus();
				}
			});
			mSearch.searchBus(pid, cityCode);
		}
	}

	/**
	 * Callers pass a result with at least one bus line. Exactly one match is cached and shown in
	 * place. Otherwise the whole result is serialized and handed to the line-list screen.
	 */
	private void go2BusList(SearchResult poiSearchResult){
		if(poiSearchResult.getBuslineList().size() == 1){
			SearchResult.Busline curBusline = (SearchResult.Busline) poiSearchResult.getBuslineList().get(0);
			if(isFirstline){
				busline1 = curBusline;
			}else{
				busline2 = curBusline;
			}
			setBusline(curBusline);
		}else{
			String json = new Gson().toJson(poiSearchResult);
			if(mapManager != null) {
				if(NavigationActivity.dotUtils != null){
					NavigationActivity.dotUtils.markSearch();
				}
				mapManager.hideProgress();
				mapManager.go2BusLineList(json);
			}
		}
	}

	private View getNoResult(LayoutInflater inflater){
		View no_result = inflater.inflate(R.layout.search_no_result, null);
		// The view is inflated without a parent, so it has no layout params until these full-size
		// ones are set.
		AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT);
		no_result.setLayoutParams(layoutParams);
		return no_result;
	}

	@Override
	public void onSearchBus(SearchResult poiSearchResult) {
		if(mapManager != null) {
			mapManager.hideProgress();
		}
		// Because && binds tighter than ||, this reads as null, or both the POI list and the line
		// list empty. A result holding only POIs therefore still counts as found.
		if (poiSearchResult == null
				|| (poiSearchResult.getList() == null
				|| poiSearchResult.getList().size() == 0)
				&&(poiSearchResult.getBuslineList() == null
				|| poiSearchResult.getBuslineList().size() == 0)) {
			if (ll_no_result != null) {
				ll_no_result.setVisibility(View.VISIBLE);
			}
			if (ll_right != null) {
				ll_right.setVisibility(View.GONE);
			}
		} else {
			if (ll_no_result != null) {
				ll_no_result.setVisibility(View.GONE);
			}
			if (ll_right != null) {
				ll_right.setVisibility(View.VISIBLE);
			}
			// Bus lines take priority over POIs in the result.
			if(poiSearchResult.getBuslineList() != null && poiSearchResult.getBuslineList().size() > 0) {
				go2BusList(poiSearchResult);
			}else{
				//搜索到公交站的索引
				SearchResult.PoiInfo curPoi = (SearchResult.PoiInfo) poiSearchResult.getList().get(0);
			}
		}
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		setContentView(R.layout.fragment_busline_detail);

		$(R.id.back).setOnClickListener(this);

		tv_title = (TextView) $(R.id.tv_title);
		ll_right = (ViewGroup) $(R.id.ll_right);
		ll_right.setOnClickListener(this);

		// The no-result view is built only on the fragment's first creation; tapping it retries
		// the lookup for the current line.
		if(isFirstComing){
			View subview = getNoResult(inflater);
			subview.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					freshBusline();
				}
			});
			ll_no_result = (ViewGroup)$(R.id.ll_no_result);
			ll_no_result.addView(subview);
			ll_no_result.setVisibility(View.GONE);
		}
		if(getArguments().containsKey("arg")) {
			String firstJson = getArguments().getString("arg");
			String secondJson = getArguments().getString("arg_1");
			// The literal "null" also counts as absent, which is what Gson's toJson produces for a
			// null BuslineParam in onClick.
			if (secondJson == null || TextUtils.equals(secondJson, "null")) {
				isSingleline = true;
			} else {
				isSingleline = false;
			}
			firstBusline = new Gson().fromJson(firstJson, new TypeToken<PoiInfoBaseViewHolder.BuslineParam>() {
			}.getType());
			secondBusline = new Gson().fromJson(secondJson, new TypeToken<PoiInfoBaseViewHolder.BuslineParam>() {
			}.getType());

			freshBusline();

			// The swap icon flips the shared flag and refreshes; a line already cached is shown
			// without searching again.
			if (!isSingleline) {
				ImageView iv_swap = (ImageView) $(R.id.iv_swap);
				iv_swap.setVisibility(View.VISIBLE);
				iv_swap.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						isFirstline = !isFirstline;
						freshBusline();
					}
				});
			}
		} else {
			String json = getArguments().getString("arg_json");
			busline1 = new Gson().fromJson(json, new TypeToken<SearchResult.Busline>() {}.getType());
			// JSON mode always shows busline1.
			isFirstline = true;
			if(isFirstline){
				setBusline(busline1);
			} else {
				// Not reached: in JSON mode only busline1 is set, so the flag is set to it above.
				setBusline(busline2);
			}
		}

		View tintView = $(R.id.tint_view);

		ImmersionBar.with(this)
				.statusBarColor(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? R.color.transparent : R.color.status_bar_color_nomap)
				.statusBarDarkFont(true)
				.titleBarMarginTop(tintView)
				.init();

		return getContentView();
	}

	/**
	 * Shows the cached line for the current side; otherwise it searches by that side's pid and
	 * city code; with neither, it does nothing.
	 */
	protected void freshBusline() {
		if(isFirstline){
			if (busline1 != null) {
				setBusline(busline1);
			} else if (firstBusline != null) {
				searchBusline(firstBusline.pid, firstBusline.cityCode);
			}
		} else {
			if (busline2 != null) {
				setBusline(busline2);
			} else if (secondBusline != null) {
				searchBusline(secondBusline.pid, secondBusline.cityCode);
			}
		}
	}

	protected void setBusline(SearchResult.Busline busline){
		if(tv_title != null) {
			tv_title.setText(busline.name);
		}

		RelativeLayout infoPanelContainer = (RelativeLayout) $(R.id.info_panel);
		infoPanelContainer.setVisibility(View.VISIBLE);
		// A new info controller is built on every call, while the detail controller is created
		// once and has its mediator, view and line re-bound each time.
		BuslineInfoViewController buslineInfoViewController = new BuslineInfoViewController();
		buslineInfoViewController.setBusline(busline);
		buslineInfoViewController.setMainView(infoPanelContainer);

		ScrollView detail_container = (ScrollView) $(R.id.sv_detail);

		int childCount = detail_container.getChildCount();

		if(detailInfoViewController == null){
			detailInfoViewController = new BusLineDetailViewController();
		}
		detailInfoViewController.setMediator(mapManager.getMapMediator());
		detailInfoViewController.setMainView(detail_container);

		detailInfoViewController.setBusLine(busline);
	}

	@Override
	public void onBackKey() {
		// When the navigation data's action is "busdetail", the whole activity finishes; otherwise
		// the map manager steps back.
		if(TextUtils.equals("busdetail", mapManager.getMapMediator().getNaviData().action)){
			getActivity().finish();
		}else {
			mapManager.back();
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.back) {
			onBackKey();
		}else if(v.getId() == R.id.ll_right){
			// In two-line mode the current line's parameters are passed first, so the next screen
			// keeps the same line in front. In single-line mode the cached Busline object is
			// passed instead.
			if(!isSingleline){
				String firstline = new Gson().toJson(firstBusline);
				String secondline = new Gson().toJson(secondBusline);
				if(isFirstline){
					mapManager.go2BusLine("BusLineDetailFragment", firstline, secondline, -1);
				}else{
					mapManager.go2BusLine("BusLineDetailFragment", secondline, firstline, -1);
				}
			} else if (isFirstline) {
				mapManager.go2BusLine("BusLineDetailFragment", busline1, -1);
			} else {
				mapManager.go2BusLine("BusLineDetailFragment", busline2, -1);
			}

		}
	}

	/**
	 * This fragment only calls searchBus, so the remaining listener callbacks do nothing.
	 */
	@Override
	public void onSearchMapDti(SearchResult searchResult) {

	}

	@Override
	public void onSearchSuggestion(SearchResult res) {
		return;
	}

	@Override
	public void onSearchResult(SearchResult res) {
		return;
	}

	@Override
	public void onSearchPoi(SearchResult res) {
		return;
	}

	@Override
	public void onSearchMapPoi(SearchResult res) {
		return;
	}

	@Override
	public void onSearchNearby(SearchResult res) {
		return;
	}
}
