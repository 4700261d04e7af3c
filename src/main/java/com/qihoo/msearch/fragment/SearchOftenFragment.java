/*
 * Runs a map search screen. A text box asks for suggestions a short while after each edit, and
 * while the box is empty the list shows stored search history mixed with saved places. On creation
 * a worker thread reverse-geocodes a centre point, and until that result reaches the main handler
 * any typed keyword or submitted item is parked and replayed afterwards. A chosen place is then
 * routed by the integer action argument: it becomes a route endpoint, is saved as home, company or
 * favourite, or opens a map, list or detail screen. Search, bus, nearby, POI, route and transit
 * callbacks decide the next screen and which history is saved.
 */
package com.qihoo.msearch.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.graphics.Point;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.qihoo.activityrecog.QUserPlace;
import com.qihoo.msearch.activity.NavigationActivity;
import com.qihoo.msearch.base.adapter.QuickWordAdapter;
import com.qihoo.msearch.base.adapter.QuickWordAdapter.QuickWord;
import com.qihoo.msearch.base.adapter.SearchResultAdapter;
import com.qihoo.msearch.base.adapter.TrafficListAdapter;
import com.qihoo.msearch.base.barlibrary.ImmersionBar;
import com.qihoo.msearch.base.bean.AddressInfo;
import com.qihoo.msearch.base.bean.BackUpSearchInfo;
import com.qihoo.msearch.base.bean.FavoritesItem;
import com.qihoo.msearch.base.bean.MoveCityInfo;
import com.qihoo.msearch.base.bean.MyFavorite;
import com.qihoo.msearch.base.bean.RoutineHistoryItem;
import com.qihoo.msearch.base.bean.SearchHistoryItem;
import com.qihoo.msearch.base.bean.SearchType;
import com.qihoo.msearch.base.control.MapMediator;
import com.qihoo.msearch.base.control.MapMediator.OftenItem;
import com.qihoo.msearch.base.control.MapViewController;
import com.qihoo.msearch.base.control.MapViewController.ScreenCenterCityInfo;
import com.qihoo.msearch.base.control.SearchOftenController;
import com.qihoo.msearch.base.listener.RoutineResultListener;
import com.qihoo.msearch.base.manager.HistoryManager;
import com.qihoo.msearch.base.utils.DisplayUtils;
import com.qihoo.msearch.base.utils.DotUtils;
import com.qihoo.msearch.base.utils.FavoriteSyn;
import com.qihoo.msearch.base.utils.GeocoderThread;
import com.qihoo.msearch.base.utils.HttpXUtils3;
import com.qihoo.msearch.base.utils.LogUtils;
import com.qihoo.msearch.base.utils.MapUtil;
import com.qihoo.msearch.base.utils.SettingManager;
import com.qihoo.msearch.base.utils.StringUtils;
import com.qihoo.msearch.base.utils.ToastLogs;
import com.qihoo.msearch.base.utils.ToastUtils;
import com.qihoo.msearch.base.utils.WidgetUtils;
import com.qihoo.msearch.debug.TestValue;
import com.qihoo.msearch.map.R;
import com.qihoo.msearch.quc.LoginUtils;
import com.qihoo.msearch.usc.VoiceInputDialog;
import com.qihoo.msearch.view.ClearableEditText;
import com.qihoo.msearch.view.CustomAccountDialog;
import com.qihoo.msearch.view.CustomFavoriteDialog;
import com.qihoo.haosou.msearchpublic.util.NetworkUtils;
import com.qihoo.shenbian.bean.SingleAndDetailInfo;
import com.norbelix.mobile.lbs.geocoder.Geocoder;
import com.norbelix.mobile.lbs.geocoder.QHAddress;
import com.norbelix.mobile.lbs.geocoder.RegeocodeResult;
import com.norbelix.mobile.lbs.map.CameraPosition;
import com.norbelix.mobile.lbs.map.MapCtrl;
import com.norbelix.mobile.lbs.model.LatLng;
import com.norbelix.mobile.lbs.navi.QHNavi;
import com.norbelix.mobile.lbs.navi.QHRouteInfo;
import com.norbelix.mobile.lbs.search.Search;
import com.norbelix.mobile.lbs.search.SearchResult;
import com.norbelix.mobile.lbs.search.SearchResult.CitySuggestion;
import com.norbelix.mobile.lbs.search.SearchResult.PoiInfo;
import com.norbelix.mobile.lbs.search.SearchResult.SubPoi;
import com.norbelix.mobile.lbs.transit.QHTransitRoute;
import com.norbelix.mobile.lbs.transit.QHTransitRouteResult;
import com.norbelix.mobile.lbs.transit.QHTransitRouteSearch;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@SuppressLint("NewApi")
public class SearchOftenFragment extends BaseFragment implements
		View.OnClickListener, Search.SearchListener, TextView.OnEditorActionListener,
		RoutineResultListener, QHTransitRouteSearch.OnTransitRouteListener {

	/**
	 * Message code for the second reverse-geocode result that initGeo posts only for an around
	 * search; onActionGeocodeAround handles it and updates just the screen-centre city.
	 */
	protected static final int ACTION_GEO_CODE_AROUND = 4;

	/**
	 * Orders PoiInfo items by straight-line distance from the user's own position, nearest first.
	 * When both items have a non-zero distance, an item whose cat_new parses to 182 or 184 goes
	 * ahead of one that parses to neither, and 182 goes ahead of 184. Only after that is distance
	 * compared.
	 */
	public class SortComparator implements Comparator<Object> {

		@Override
		public int compare(Object lhs, Object rhs) {
			// Both arguments are cast to PoiInfo, so sorting a list holding any other type throws
			// ClassCastException.
			SearchResult.PoiInfo a = (SearchResult.PoiInfo) lhs;
			SearchResult.PoiInfo b = (SearchResult.PoiInfo) rhs;
			LatLng latlng1 = MapUtil.getLatLng(a);
			LatLng latlng2 = MapUtil.getLatLng(b);
			// The own position is read from the mediator on every comparison, so a sort of n items
			// asks for it about n log n times.
			SearchResult.PoiInfo mypoi = mapManager.getMapMediator().getMyPoi();
			LatLng myCoodinate = MapUtil.getLatLng(mypoi);
			float result1[] = new float[3];
			// A missing coordinate, or one at exactly (0,0), counts as distance 0. Such an item
			// sorts ahead of every located item and also skips the category rule below.
			if (latlng1 == null
					|| (latlng1.latitude == 0.0 && latlng1.longitude == 0.0)) {
				result1[0] = 0;
			} else {
				Location.distanceBetween(myCoodinate.latitude,
						myCoodinate.longitude, latlng1.latitude,
						latlng1.longitude, result1);
			}
			float result2[] = new float[3];
			if (latlng2 == null
					|| (latlng2.latitude == 0.0 && latlng2.longitude == 0.0)) {
				result2[0] = 0;
			} else {
				Location.distanceBetween(myCoodinate.latitude,
						myCoodinate.longitude, latlng2.latitude,
						latlng2.longitude, result2);
			}
			// The category rule applies only when both distances are non-zero, that is when both
			// items have usable coordinates that differ from the user's own position.
			if (result1[0] != 0 && result2[0] != 0) {
				int value1 = toInt(a.cat_new);
				int value2 = toInt(b.cat_new);
				if ((value1 == 182 || value1 == 184)
						&& (value2 != 182 && value2 != 184)) {
					return -1;
				}
				if ((value2 == 182 || value2 == 184)
						&& (value1 != 182 && value1 != 184)) {
					return 1;
				}
				if (value1 == 182 && value2 == 184) {
					return -1;
				}
				if (value1 == 184 && value2 == 182) {
					return 1;
				}
			}
			// Distances are cut to whole metres before subtracting. For example, 120.7 m against
			// 120.2 m gives 120 - 120 = 0, so the two items compare equal.
			int ret = (int) result1[0] - (int) result2[0];
			return (ret > 0) ? (1) : (ret == 0 ? 0 : -1);
		}
	}

	/**
	 * Message codes for the main handler. Code 1 runs a delayed suggestion search, code 2 carries
	 * the centre reverse-geocode result, and code 3 carries a search result that holds route info.
	 */
	public static final int ACTION_GEO_CODE = 2;
	public static final int ACTION_SEARCH_SUG = 1;
	public static final int ACTION_SEARCH_ROUTE = 3;
	/**
	 * Argument bundle keys. They are read back with getArguments, getArgStr or getArgInt, and an
	 * absent int key reads as 0.
	 */
	public static final String KEY_HINT = "hint";
	public static final String KEY_SEARCH_TYPE = "search_type";
	private static final String KEY_CENTER = "center";
	private static final String KEY_SUGGEST = "suggest";
	private static final String KEY_BUS_ID = "bus_id";
	private static final String KEY_ACTION = "action";
	/**
	 * The history row the user last clicked while the history list was showing. onSearchPoi copies
	 * this row's stored coordinates when the row's type is 2.
	 */
	private SearchHistoryItem historyItem;
	/**
	 * Both this value and TYPE_LONG_CLICK are 0, so a check against either one matches the other,
	 * and also matches a missing search-type argument.
	 */
	public static final int TYPE_SEARCH_NORMAL = 0;
	// 长按点过来的搜索类型
	public static final int TYPE_LONG_CLICK = 0;
	// 地图poi点上的搜索类型
	public static final int TYPE_MAP_POI = 1;
	/**
	 * Search type for an around search. The centre comes from the KEY_CENTER argument rather than
	 * the own position, the quick words are hidden, and text searches go through searchNearby.
	 */
	public static final int TYPE_SEARCH_AROUND = 2;
	/**
	 * Caller name this fragment passes to the route chooser navigation calls in
	 * onActionSearchRoute.
	 */
	public static final String Tag = "SearchOftenFragment";

	/**
	 * Transit planner, created anew by each onBusPlanRoutine call. The progress cancel listener in
	 * chaxunHandler cancels it.
	 */
	private QHTransitRouteSearch transitSearch;
	/**
	 * Radio-button id of the travel mode. chaxunHandler maps it to transit for rb_gongjiao, or to
	 * kTravelByWalking, kTravelByBike or kTravelByCar. It is loaded from the "routetype" setting
	 * and can be switched by onChaxunRouteInternal or by the transit fallback.
	 */
	protected int currentRouteTypeId;
	/**
	 * Set once the transit fallback has switched the plan to rb_jiache, so a second transit
	 * failure shows its result instead of switching again. Each path that opens a result screen
	 * resets it.
	 */
	private boolean isSwitchWithRules;
	/**
	 * Delay in milliseconds before a suggestion request. Every edit removes the pending message
	 * first, so typing "ab" quickly cancels the request for "a" and only "ab" is searched, 200 ms
	 * after the last key.
	 */
	public static final long DELAY_SEARCH = 200;
	/**
	 * Centre point chosen by initGeo on its worker thread. initSearchConditions passes it to
	 * mSearch.setLocation when the zoom is above 6.
	 */
	private LatLng screenCoor;
	/**
	 * Last successful reverse-geocode result. When it is non-null, onMapSearchSuggestionClicked
	 * searches directly instead of falling back to the admin-code checks.
	 */
	private RegeocodeResult geocoderResult;
	/**
	 * City name from the centre geocode. initSearchConditions fills it from the mediator's current
	 * city when it is empty.
	 */
	private String cityName;
	/**
	 * Set when text changed before the geocode finished. onActionGeocode then runs one suggestion
	 * search for the latest keyword_sug.
	 */
	protected boolean isWaitingSuggest;
	/**
	 * Set true during onCreateView and cleared only by onActionGeocode. While it is true, edits
	 * and submissions are stored in isWaitingSuggest, isWaitingPoiInfo and poiInfo instead of
	 * being searched.
	 */
	private boolean isRequestCenter;
	/**
	 * Static, so every instance shares it. onPoiOnMapClicked clears it before popping back, so the
	 * next view created skips the automatic keyboard, and onCreateView sets it true again right
	 * after reading it.
	 */
	public static boolean isShowKeyboard = true;
	/**
	 * Network-settings dialog. showNetWorkError keeps it so that a second call while it is showing
	 * does not open another dialog.
	 */
	protected Dialog alertDialog;
	/**
	 * Keyword of the latest suggestion request. onSearchSuggestion drops any result whose keyword
	 * differs, so replies to older requests cannot overwrite the list.
	 */
	private String keyword_sug;
	/**
	 * Route query keyword taken from a route-info result. A successful plan saves it as a type 1
	 * history entry.
	 */
	private String keyword_route;
	private boolean isCityToCity;
	private Search mSearch;
	private SearchResultAdapter dataAdapter;
	private ClearableEditText clearableEditText;
	/**
	 * History plus often places, loaded once in onCreateView. displayHistoryItems and getSortList
	 * read this snapshot and do not reload it.
	 */
	private List<SearchHistoryItem> searchHistoryList;
	private String go2FragmentTag;
	/**
	 * Set when an item was submitted before the geocode finished. onActionGeocode then passes
	 * poiInfo to handlerPoiInfo, and this takes priority over a waiting suggestion.
	 */
	private boolean isWaitingPoiInfo;
	private PoiInfo poiInfo;
	private ListView lv_result;
	private SearchOftenController searchHistoryListController;
	/**
	 * When true, onSearchPoi replaces the first result's name and the result keyword with the
	 * keyword field. Sub-POI picks, often-place header picks and pid lookups set it.
	 */
	private boolean needHackResultNameWithKeyWord;
	private String keyword;
	private boolean needRestoreQuickNavi;
	/**
	 * Set when suggestions hid a quick-word grid that was visible. displayHistoryItems then shows
	 * the grid and its divider again.
	 */
	private boolean needRestoreQuickWords;
	/**
	 * Whether the around search has already been retried at the 100000 range. A second empty
	 * result then only shows the failure hint.
	 */
	private boolean expandSearchRange;
	private PoiInfo jumpPoiInfo;
	@SuppressLint("HandlerLeak")
	private Handler chaxunHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				RoutineHistoryItem routineHistoryItem = (RoutineHistoryItem) msg.obj;
				PoiInfo start_poi = routineHistoryItem.qidian;
				PoiInfo end_poi = routineHistoryItem.zhongdian;
				if (currentRouteTypeId == R.id.rb_gongjiao) {
					if (mapManager != null) {
						mapManager.showProgress(new OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								transitSearch.cancelRoutePlan();
							}
						});
					}
					// mapManager is not checked here, because onBusPlanRoutine builds its own
					// planner and reads only the two endpoints.
					onBusPlanRoutine(start_poi, end_poi);
				} else {
					if (mapManager != null) {
						mapManager.showProgress(new OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								mapManager.getMapMediator().cancelPlan();
							}
						});
					}
					MapMediator mapMediator = mapManager.getMapMediator();
					if (mapMediator != null) {
						// The listener must be registered before startRoutine so that the plan's
						// result reaches this fragment. The success and failure callbacks set it
						// back to null.
						mapMediator.setResultListener(SearchOftenFragment.this);
						// Car policy from the "carpolicy114" setting, defaulting to
						// kPolicyLessTime. Only the rb_jiache branch uses it.
						int policyID = SettingManager.getInstance().getInt(
								"carpolicy114", QHNavi.kPolicyLessTime);
						if (currentRouteTypeId == R.id.rb_buxing) {
							// Walking and cycling pass 0 and 3 in place of a policy. A mode id
							// matching none of the three branches starts no plan.
							mapManager
									.getMapMediator()
									.startRoutine(
											MapUtil.getLatLng(start_poi),
											MapUtil.getLatLng(end_poi),
											QHNavi.kTravelByWalking,
											0,
											3);
						} else if (currentRouteTypeId == R.id.rb_qixing) {
							mapManager
									.getMapMediator()
									.startRoutine(
											MapUtil.getLatLng(start_poi),
											MapUtil.getLatLng(end_poi),
											QHNavi.kTravelByBike, 0, 3);
						} else if (currentRouteTypeId == R.id.rb_jiache) {
							mapManager.getMapMediator().startRoutine(
									MapUtil.getLatLng(start_poi),
									MapUtil.getLatLng(end_poi),
									QHNavi.kTravelByCar, policyID);
						}
					}
				}
			}
		}
	};
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == ACTION_SEARCH_SUG) {
				try {
					final String keyword = (String) msg.obj;
					// An empty keyword restores the history list instead of searching. This is how
					// clearing the box brings history back.
					if (TextUtils.isEmpty(keyword)) {
						displayHistoryItems();
					} else {
						keyword_sug = keyword;
						// City and location are set again from the current zoom and geocode before
						// each suggestion request.
						initSearchConditions();
						mSearch.searchSuggestion(keyword);
					}
				} catch (Throwable e) {
					e.printStackTrace();
				}
			} else if (msg.what == ACTION_GEO_CODE) {
				onActionGeocode(msg);
			} else if (msg.what == ACTION_SEARCH_ROUTE) {
				onActionSearchRoute(msg);
			} else if (msg.what == ACTION_GEO_CODE_AROUND) {
				onActionGeocodeAround(msg);
			}
		}
	};
	private View optioncontainer;

	/**
	 * Hides the keyboard when the result list is pressed. It returns false so the list still
	 * scrolls and gets clicks.
	 */
	View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				WidgetUtils.hideSoftKeyboard(clearableEditText);
			}
			return false;
		}
	};
	/**
	 * Quick-word grid entries. initQuickWords splits this text on the enumeration comma, which
	 * gives ten words and ten cells.
	 */
	private String shortWords = "美食、电影院、景点、酒店、便利店、公交站、地铁站、停车场、银行、医院";
	/**
	 * Route endpoints. onActionSearchRoute sets them, the transit fallback reads them for its
	 * distance check, and they are serialised for go2routine after a plan.
	 */
	private PoiInfo start_Poi;
	private PoiInfo end_Poi;
	/**
	 * Handler on the GeocoderThread looper that onMyPoiClicked starts. onDestroyView quits that
	 * looper and clears the field.
	 */
	private Handler workHandler;


	/**
	 * Builds the fragment with a caller tag, preset text and action code. The action code later
	 * picks the branch in handlerPoiInfo, onSearchResult and the click handlers.
	 */
	public static SearchOftenFragment newInstance(String suggest,
			String fromTag, int action) {
		SearchOftenFragment f = new SearchOftenFragment();
		Bundle args = new Bundle();
		args.putString("fromTag", fromTag);
		args.putString(KEY_SUGGEST, suggest);
		args.putInt(KEY_ACTION, action);
		f.setArguments(args);
		return f;
	}

	/**
	 * Builds the fragment for the bus case. onCreateView starts a bus search for busID only when
	 * fromTag is "html5" and isFirstComing holds.
	 */
	public static SearchOftenFragment newInstanceWithBusID(String fromTag,
			String busID) {
		SearchOftenFragment f = new SearchOftenFragment();
		Bundle args = new Bundle();
		args.putString("fromTag", fromTag);
		args.putString(KEY_BUS_ID, busID);
		f.setArguments(args);
		return f;
	}

	/**
	 * Hint overload that also stores the search type. The other overloads leave it absent, and it
	 * then reads as 0.
	 */
	public static SearchOftenFragment newInstanceWithHint(String hint,
			String suggest, String fromTag, int action, int searchType) {
		SearchOftenFragment f = new SearchOftenFragment();
		Bundle args = new Bundle();
		args.putString("fromTag", fromTag);
		args.putString(KEY_SUGGEST, suggest);
		args.putString(KEY_HINT, hint);
		args.putInt(KEY_ACTION, action);
		args.putInt(KEY_SEARCH_TYPE, searchType);
		f.setArguments(args);
		return f;
	}

	/**
	 * Same as the overload above but without a search type, so getArgInt(KEY_SEARCH_TYPE) returns
	 * 0.
	 */
	public static SearchOftenFragment newInstanceWithHint(String hint,
			String suggest, String fromTag, int action) {
		SearchOftenFragment f = new SearchOftenFragment();
		Bundle args = new Bundle();
		args.putString("fromTag", fromTag);
		args.putString(KEY_SUGGEST, suggest);
		args.putString(KEY_HINT, hint);
		args.putInt(KEY_ACTION, action);
		f.setArguments(args);
		return f;
	}

	/**
	 * Around-search factory. center is parcelled under KEY_CENTER for initGeo and the nearby
	 * searches. No action is stored, so handlerPoiInfo takes its default branch.
	 */
	public static SearchOftenFragment newInstanceWithHint(String hint,
			String suggest, String fromTag, int searchType, LatLng center) {
		SearchOftenFragment f = new SearchOftenFragment();
		Bundle args = new Bundle();
		args.putString("fromTag", fromTag);
		args.putString(KEY_SUGGEST, suggest);
		args.putString(KEY_HINT, hint);
		args.putInt(KEY_SEARCH_TYPE, searchType);
		args.putParcelable(KEY_CENTER, center);
		f.setArguments(args);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The base call runs first; the view it may return is discarded and this layout is
		// inflated without a parent.
		super.onCreateView(inflater, container, savedInstanceState);
		View rootView = inflater.inflate(R.layout.fragment_search_often, null);
		rootView.findViewById(R.id.search_topbar_back).setOnClickListener(this);
		View tint_view = rootView.findViewById(R.id.tint_view);
		// Uses a transparent status bar from API 23 (M) on and a solid colour before that, with
		// dark status icons. tint_view gets a top margin so the content clears the bar.
		ImmersionBar.with(this)
				.statusBarColor( android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? R.color.transparent : R.color.status_bar_color_nomap)
				.statusBarDarkFont(true)
				.titleBarMarginTop(tint_view)
				.init();
		initSearchBox(rootView);
		rootView.findViewById(R.id.iv_search_topbar_volume).setOnClickListener(
				this);
		rootView.findViewById(R.id.iv_search_topbar_volume).setVisibility(
				View.GONE);
		// Keeps the left, top and bottom padding and sets only the right padding to 5 dp converted
		// to pixels, since the voice button next to the box is hidden.
		int left = clearableEditText.getPaddingLeft();
		int top = clearableEditText.getPaddingTop();
		int bottom = clearableEditText.getPaddingBottom();
		clearableEditText.setPadding(left, top, DisplayUtils.toPixel(5), bottom);
		String suggest = getArgStr(KEY_SUGGEST);
		// Preset text is put in the box unless it is the own-position name. setText fires the
		// TextWatcher, and at this point optioncontainer is still null. On a fresh fragment
		// isRequestCenter is still false, so a suggestion request is scheduled DELAY_SEARCH later.
		if (!TextUtils.isEmpty(suggest)
				&& !suggest.equals("我的位置")
				&& !suggest.equals("我的位置")) {
			clearableEditText.setText(suggest);
			clearableEditText.setSelection(suggest.length());
		}
		String hint = getArgStr(KEY_HINT);
		if (!TextUtils.isEmpty(hint)){
			clearableEditText.setHint(hint);
		}
		// Shows the keyboard 300 ms later, after the view is attached. The static flag is then
		// reset, so only one creation after onPoiOnMapClicked skips the keyboard.
		if (isShowKeyboard) {
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					WidgetUtils.showSoftKeyboard(clearableEditText);
				}
			}, 300);
		}
		isShowKeyboard = true;
		dataAdapter = new SearchResultAdapter();
		dataAdapter.setHorC = true;
		dataAdapter
				.setOnSubItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent,
							View arg1, int position, long arg3) {
						SearchResultAdapter.GridViewBaseAdapter adapter = (SearchResultAdapter.GridViewBaseAdapter) parent
								.getAdapter();
						if (adapter != null) {
							DotUtils.onEvent("child_sug_search");
							SubPoi sPOI = adapter.getItem(position);
							if (sPOI != null) {
								PoiInfo subPoiInfo = MapUtil
										.getSubPoiInfo(
												adapter.getParentPoi(),
												sPOI);
								SearchHistoryItem searchHistoryItem = new SearchHistoryItem();
								searchHistoryItem.poiInfo = subPoiInfo;
								HistoryManager.getHistoryManager()
										.saveSearchHistory(
												searchHistoryItem);
								needHackResultNameWithKeyWord = true;
								handlerPoiInfo(subPoiInfo);
							}
						}
					}
				});
		dataAdapter
				.setOnItemClickListener(new SearchResultAdapter.OnItemClickListener() {
					@Override
					public void onClick(int position, SearchHistoryItem poiItem) {
						onItemClick(position, poiItem);
					}
				});
		// These action codes switch the adapter into start/end confirm mode. They are the same
		// codes that onGo2ConfirmClick sends back to a route screen or the home panel.
		int arg = getArgInt(KEY_ACTION);
		if (arg == 1 || arg == 2 || arg == 15 || arg == 41 || arg == 43
				|| arg == 42 || arg == 21 || arg == 22 || arg == 23) {
			dataAdapter.setSAndE = true;
		}
		lv_result = (ListView) rootView.findViewById(R.id.result_list);
		lv_result.setAdapter(dataAdapter);
		lv_result.setOnTouchListener(mOnTouchListener);
		// getHistoryItems also tells dataAdapter how many often places there are, so the adapter
		// must exist before this call.
		searchHistoryList = getHistoryItems();
		// 初始化常用地址控制器
		if (searchHistoryListController == null) {
			searchHistoryListController = new SearchOftenController();
		}
		searchHistoryListController.setMediator(mapManager.getMapMediator());
		String fromTag = getArgStr("fromTag");
		initQuickWords(rootView, arg, fromTag);
		List<MapMediator.OftenItem> oftenItems = new ArrayList<MapMediator.OftenItem>();
		// Home places (actions 4, 10 and 16) or company places (actions 5, 11 and 17) become list
		// headers, but only when the screen was opened from one of these two caller screens.
		if (TextUtils.equals(fromTag, "OftenAddressFragment")
				|| TextUtils.equals(fromTag, "RoutineFragment")) {
			switch (arg) {
			case 4:
			case 10:
			case 16:
				// 常用地址是家
				oftenItems = HistoryManager.getHistoryManager().getOftenItems(QUserPlace.kPlaceHome);
				break;

			case 5:
			case 11:
			case 17:
				// 常用地址是公司
				oftenItems = HistoryManager.getHistoryManager().getOftenItems(QUserPlace.kPlaceOffice);
				break;
			}
		}
		if (!oftenItems.isEmpty()) {
			searchHistoryListController.setShowOften(true, oftenItems);
		}
		searchHistoryListController.setMainView(lv_result);
		searchHistoryListController
				.setOnHeaderClickListener(new SearchOftenController.onHeaderClickListener() {
					@Override
					public void onClick(MapMediator.OftenItem item) {
							// Header picks need the network because handlerPoiInfo may start a
							// search.
							if (!NetworkUtils
									.isNetworkAvailable(getActivity())) {
								ToastUtils.show(
										getActivity(),
										getString(R.string.search_network_fail));
							} else {
								needHackResultNameWithKeyWord = true;
								handlerPoiInfo(MapMediator.Often2Poi(item));
							}
					}
				});
		searchHistoryListController
				.setOnFooterClickListener(new SearchOftenController.onFooterClickListener() {
					@Override
					public void onClick(int position) {
						if (!NetworkUtils
								.isNetworkAvailable(getActivity())) {
							ToastUtils.show(
									getActivity(),
									getString(R.string.search_network_fail));
						} else if (position == 0) {
							onMyPoiClicked();
						} else if (position == 1) {
							onPoiOnMapClicked();
						}
					}
				});
		// On the first creation mSearch is still null, so history is shown before the Search
		// object exists. Later view recreations skip this call.
		if (mSearch == null) {
			displayHistoryItems();
		}
		mSearch = new Search(getActivity().getApplicationContext(), this);
		MapUtil.initSearchSignature(getActivity().getApplicationContext());
		// The search starts with no city or location. initSearchConditions fills both before each
		// request.
		mSearch.setCityName("");
		mSearch.setLocation(0, 0);
		// Asks for a location fix if none exists yet, so the own-position features and distance
		// labels can work later.
		if (mapManager.getMapMediator().getMyPoi() == null) {
			mapManager.getMapMediator().requestLocation();
		}
		rootView.findViewById(R.id.my_poi).setOnClickListener(this);
		rootView.findViewById(R.id.my_favorite).setOnClickListener(this);
		rootView.findViewById(R.id.poi_on_map).setOnClickListener(this);
		rootView.findViewById(R.id.topbar_right).setOnClickListener(this);
		if (arg == 12){
			rootView.findViewById(R.id.my_favorite).setVisibility(View.GONE);
		}
		// 添加开头的optioncontainer
		optioncontainer = rootView.findViewById(R.id.optioncontainer);
		// The option row shows only when there is no preset text. After that, the text watcher
		// toggles it on each edit.
		if(TextUtils.isEmpty(suggest)){
			optioncontainer.setVisibility(View.VISIBLE);
		}else{
			optioncontainer.setVisibility(View.GONE);
		}
		// 初始化参数
		isRequestCenter = true;
		initGeo();
		isSwitchWithRules = false;
		// Default travel mode read from the "routetype" setting (default 1) and turned into a
		// radio-button id by MapUtil.
		currentRouteTypeId = MapUtil
				.getRouteUIID(SettingManager.getInstance().getInt("routetype",
						1));
		expandSearchRange = false;
		initOnGo2HereListerner();
		// 去公交查询
		if ("html5".equals(fromTag)) {
			if (isFirstComing) {
				// A progress dialog is shown first. The bus search result arrives in onSearchBus,
				// which hides it.
				String busID = getArguments().getString(KEY_BUS_ID);
				if (mSearch != null) {
					if (mapManager != null) {
						mapManager.showProgress();
					}
					mSearch.searchBus(busID, 0);
				}
			}
		}
		return rootView;
	}


	/**
	 * Wires the search box. Each text change cancels the pending suggestion message, shows the
	 * option row only for empty text, and then either stores the keyword while the geocode is
	 * pending or posts it with DELAY_SEARCH.
	 */
	private void initSearchBox(View view) {
		clearableEditText = (ClearableEditText) view
				.findViewById(R.id.search_topbar_input);
		clearableEditText.setSingleLine();
		clearableEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if(s!=null){
					handler.removeMessages(ACTION_SEARCH_SUG);

					String word = String.valueOf(s);
					if (optioncontainer != null) {
						if (TextUtils.isEmpty(word)) {
							optioncontainer.setVisibility(View.VISIBLE);
						} else {
							optioncontainer.setVisibility(View.GONE);
						}

					}

					// While the geocode is pending, each edit overwrites keyword_sug, so
					// onActionGeocode searches only the final text.
					if (isRequestCenter) {
						isWaitingSuggest = true;
						keyword_sug = word;
					} else {
						Message msg = Message.obtain();
						msg.what = ACTION_SEARCH_SUG;
						msg.obj = word;
						handler.sendMessageDelayed(msg, DELAY_SEARCH);
					}

				}

			}
		});
		clearableEditText.setFocusableInTouchMode(true);
		clearableEditText.setFocusable(true);
		// Focus is requested here so that the delayed showSoftKeyboard in onCreateView has a
		// focused field to attach to.
		clearableEditText.requestFocus();
		clearableEditText.setOnEditorActionListener(this);

	}

	/**
	 * Picks the centre point off the main thread and reverse-geocodes it. For an around search the
	 * centre is KEY_CENTER; otherwise it is the own position, or a screen point turned into map
	 * coordinates when no fix exists. The result is posted as ACTION_GEO_CODE, and an around
	 * search then looks up the same centre again and posts ACTION_GEO_CODE_AROUND.
	 */
	private void initGeo() {
		// 开启线程逆编码
		Thread geoThread = new Thread(new Runnable() {
			@Override
			public void run() {
				// 屏幕坐标转换提放子线程
				int searchType = getArguments().getInt(KEY_SEARCH_TYPE);
				LatLng center = null;
				if (searchType == TYPE_SEARCH_AROUND) {
					center = getArguments().getParcelable(KEY_CENTER);
				} else {
					PoiInfo poiInfo = mapManager.getMapMediator().getMyPoi();
					if (poiInfo == null) {
						Point point = new Point(DisplayUtils.screenWidth() / 2,
								DisplayUtils.screenWidth() / 2);
						poiInfo = MapUtil.getPoiInfo(mapManager
								.getMapMediator().getScreenCoor(point), "我的位置");
					}
					// LatLng takes latitude first. As everywhere in this file, the PoiInfo y field
					// is latitude and x is longitude.
					center = new LatLng(poiInfo.y, poiInfo.x);
				}
				// If an around search has no KEY_CENTER parcel, nothing is posted. isRequestCenter
				// then stays true and the held-back searches are not replayed.
				if (center != null) {
					screenCoor = center;
					boolean geoSent = false;
					try {
						// MapUtil.initGeoSignature is called after the Geocoder is built and
						// before its first lookup.
						Geocoder geocoder = new Geocoder(null);
						MapUtil.initGeoSignature(mContext);
						RegeocodeResult resultFromLocation = geocoder
								.getResultFromLocation(center.latitude,
										center.longitude);
						// 返回主线程
						Message msg = Message.obtain();
						msg.what = ACTION_GEO_CODE;
						msg.obj = resultFromLocation;
						handler.sendMessage(msg);
						geoSent = true;
						if (searchType == TYPE_SEARCH_AROUND) {
							resultFromLocation = geocoder
									.getResultFromLocation(center.latitude,
											center.longitude);
							// 返回主线程
							msg = Message.obtain();
							msg.what = ACTION_GEO_CODE_AROUND;
							msg.obj = resultFromLocation;
							handler.sendMessage(msg);
						}
					} catch (Exception e) {
						e.printStackTrace();
						// geoSent stops a second ACTION_GEO_CODE message when only the around
						// lookup failed. Before the first send, an empty message still lets
						// onActionGeocode clear isRequestCenter and replay held work.
						if (!geoSent) {
							handler.sendEmptyMessage(ACTION_GEO_CODE);
						}
					}
				}
			}
		});
		geoThread.start();
	}

	@SuppressLint("HandlerLeak")
	private Handler uiHandler = new Handler() {
		public void handleMessage(Message msg) {
			mapManager.hideProgress();
			AddressInfo addressInfo = (AddressInfo) msg.obj;
			final int requestType = msg.arg1;
			if (addressInfo != null && requestType == 0) {
				try {
						PoiInfo poiInfo = null;
						// When the visible screen gets the point_on_map placeholder as the
						// address, a network hint is shown and nothing is saved.
						if (isVisible()
								&& getString(R.string.point_on_map).equals(
										addressInfo.poi_address)) {
							ToastUtils.show(mContext, "请检查网络设置后再试");
						} else {
							// The short name comes from MapUtil.getPoiDetail, which is given the
							// network-failure and missing-data texts and a "%s" format.
							String poiShort = MapUtil.getPoiDetail(addressInfo, 2,
									mContext.getResources().getString(R.string.network_failure),
									mContext.getResources().getString(R.string.data_missing), "%s");
							poiInfo = new SearchResult.PoiInfo();
							poiInfo.x = addressInfo.latLng.longitude;
							poiInfo.y = addressInfo.latLng.latitude;
							poiInfo.name = poiShort;
							poiInfo.address = addressInfo.poi_address;
							int arg = getArguments().getInt(KEY_ACTION);
							// Home and company actions. 17, 5, 9 and 11 save under "company" and
							// 16, 4, 8 and 10 under "home"; for example, action 10 saves the
							// address as the home shortcut and then goes back.
							if (arg == 11 || arg == 10
									|| arg == 9 || arg == 8
									|| arg == 5 || arg == 4
									|| arg == 17 || arg == 16) {
								boolean isCompany = false;
								if (arg == 17 || arg == 5 || arg == 9
										|| arg == 11) {
									isCompany = true;
								}
								SearchHistoryItem searchHistoryItem = new SearchHistoryItem();
								searchHistoryItem.poiInfo = poiInfo;
								HistoryManager
										.getHistoryManager()
										.saveShortCutItem(
												isCompany ? "company"
														: "home",
												searchHistoryItem);
								mapManager.back();
							} else if(arg == 43 || arg == 42 || arg == 41){
								back2HomePanel(poiInfo);
							} else if (arg == 12) {
								final PoiInfo backupPoiInfo = poiInfo;
								// Adds the favourite on the server. On success, the returned data
								// is merged with the address and saved locally, and then the
								// screen returns to FavoritesFragment, even if data was null. On
								// failure, the message text is shown.
								FavoriteSyn.Instance().addFavoriteItem(poiInfo, new HttpXUtils3.OnCallback() {
										@Override
										public void onSuccess(String result) {
											try {
												MyFavorite.FavoriteMsg ret = new Gson().fromJson(result , MyFavorite.FavoriteMsg.class);
												if (ret != null && ret.data != null) {
													FavoritesItem item = MyFavorite.PoiInfo_2_FavoriteItem(ret.data, backupPoiInfo);
													HistoryManager.getHistoryManager().saveFavoritesItem(item);												
												}
												mapManager.back2Tag("FavoritesFragment");												
											} catch (Exception e) {
												e.printStackTrace();
											}
										}
										@Override
										public void onFailure(String msg) {
											ToastUtils.show(mContext, msg);
										}
									});
							} else {
								handlerPoiInfo(poiInfo);
							}
						}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};

	/**
	 * Decides the quick-word grid. It is hidden when opened from the four listed screens, for an
	 * around search, or for a home or company action; otherwise it is filled from shortWords and
	 * hidden again only for actions 6 and 7.
	 */
	private void initQuickWords(View view, int arg, String fromTag) {
		GridView quickwords = (GridView) view.findViewById(R.id.quickwords);
		if ("ZhoubianFragment".equals(fromTag)
				|| "SearchResultFragment".equals(fromTag)
				|| "RoutineFragment".equals(fromTag)
				|| "RoutineResultFragment".equals(fromTag)) {
			quickwords.setVisibility(View.GONE);
			view.findViewById(R.id.quickwords_divider).setVisibility(View.GONE);
		} else if (getArgInt(KEY_SEARCH_TYPE) == TYPE_SEARCH_AROUND
				|| isSetHorC()) {
			// 周边搜索类型不要快指
			quickwords.setVisibility(View.GONE);
			view.findViewById(R.id.quickwords_divider).setVisibility(View.GONE);
		} else {
			QuickWordAdapter quickWordAdapter = new QuickWordAdapter();
			// TextUtils.split treats the separator as a regular expression, so the escaped
			// enumeration comma splits shortWords into its ten words.
			String[] split = TextUtils.split(shortWords, "\\、");
			ArrayList<QuickWordAdapter.QuickWord> data = new ArrayList<QuickWordAdapter.QuickWord>(
					split.length);
			QuickWord param = null;
			for (String word : split) {
				param = new QuickWord();
				param.word = word;
				param.type = 0;
				data.add(param);
			}
			quickWordAdapter.setItems(data);
			quickwords.setAdapter(quickWordAdapter);
			quickwords.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					QuickWordAdapter quickWordAdapter = (QuickWordAdapter) parent
							.getAdapter();
					QuickWord item = quickWordAdapter.getItem(position);
					// A word starting with the 更多 prefix opens the surrounding-search screen
					// instead of searching.
					if (item.word.startsWith("更多")) {
						mapManager.go2zhoubian("SearchOftenFragment");
					} else {
						// setText also fires the TextWatcher, which schedules a suggestion
						// request, while onSearchClicked starts the full search at once.
						clearableEditText.setText(item.word);
						clearableEditText.setSelection(item.word.length());
						onSearchClicked();
					}
				}
			});
			if (arg == 6 || arg == 7) {
				quickwords.setVisibility(View.GONE);
			} else {
				quickwords.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Sets the adapter's two row buttons. "Go here" serialises the POI to JSON, opens the route
	 * screen and saves the POI to history. "Confirm" hands the POI to the route screen or home
	 * panel that matches the action, then saves history.
	 */
	public void initOnGo2HereListerner() {
		dataAdapter
				.setOnGo2HereClickListener(new SearchResultAdapter.OnGo2HereClickListener() {
					@Override
					public void onGo2HereClick(PoiInfo poiInfo) {
						String json = new Gson().toJson(poiInfo);
						if (mapManager != null) {
							mapManager.go2routine("SearchOftenFragment", json);
						}
						SearchHistoryItem searchHistoryItem = new SearchHistoryItem();
						searchHistoryItem.poiInfo = poiInfo;
						HistoryManager.getHistoryManager().saveSearchHistory(
								searchHistoryItem);
					}

				});
		dataAdapter
				.setOnGo2ConfirmClickListener(new SearchResultAdapter.OnGo2ConfirmClickListener() {
					@Override
					public void onGo2ConfirmClick(PoiInfo poiInfo) {
						try {
							int arg = getArgInt(KEY_ACTION);
							// The target fragment is looked up by tag. If it is missing, the
							// exception is caught and printed, and history is then not saved
							// because that step comes after the hand-off.
							if (arg == 1 || arg == 2 || arg == 15) {
								RoutineFragment routineFragment = (RoutineFragment) getActivity()
										.getSupportFragmentManager()
										.findFragmentByTag("RoutineFragment");
								routineFragment.setPoiInfo(poiInfo, arg);
								mapManager.back2Tag("RoutineFragment");
							} else if (arg == 21 || arg == 22 || arg == 23) {
								RoutineResultFragment routineFragment = (RoutineResultFragment) getActivity()
										.getSupportFragmentManager()
										.findFragmentByTag(
												"RoutineResultFragment");
								routineFragment.setPoiInfo(poiInfo, arg);
								mapManager.back2Tag("RoutineResultFragment");
							} else if (arg == 41 || arg == 42 || arg == 43) {
								back2HomePanel(poiInfo);
							}
							SearchHistoryItem searchHistoryItem = new SearchHistoryItem();
							searchHistoryItem.poiInfo = poiInfo;
							HistoryManager.getHistoryManager()
									.saveSearchHistory(searchHistoryItem);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * Hands a chosen POI back to the map screen. Action 41 adds it to the MapFragment panel, 43
	 * saves it as the company shortcut and 42 as the home shortcut. Every branch then returns to
	 * MapFragment, and errors are printed and dropped.
	 */
	public void back2HomePanel(PoiInfo poiInfo) {
		try {
			int arg = getArgInt(KEY_ACTION);
			MapFragment mapFragment = (MapFragment) getActivity()
					.getSupportFragmentManager().findFragmentByTag("MapFragment");
			TrafficListAdapter.TrafficInfo trafficInfo = new TrafficListAdapter.TrafficInfo();
			if (arg == 41) {
				mapFragment.addPanelOftenItem(poiInfo);
			} else if (arg == 43 || arg == 42) {
				SearchHistoryItem searchHistoryItem = new SearchHistoryItem();
				searchHistoryItem.poiInfo = poiInfo;
				HistoryManager	.getHistoryManager()
				.saveShortCutItem(
						arg==43?"company"
								: "home",
				searchHistoryItem);
			}
			mapManager.back2Tag("MapFragment");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Copies stored search history. For the map-POI and around search types it drops entries of
	 * type 1, which onRoutePlanSuccess and onTransitRouteResult save for route keywords. It then
	 * adds the often places through insertHistoryList.
	 */
	public List<SearchHistoryItem> getHistoryItems() {
		List<SearchHistoryItem> searchHistorItems = HistoryManager
				.getHistoryManager().getSearchHistorItems();
		// 遍历一遍, 去掉路口线等
		LinkedList<SearchHistoryItem> historyList = new LinkedList<SearchHistoryItem>();
		int searchType = getArgInt(KEY_SEARCH_TYPE);
		for (SearchHistoryItem searchHistoryItem : searchHistorItems) {
			if ((searchType == TYPE_MAP_POI || searchType == TYPE_SEARCH_AROUND)
					&& searchHistoryItem.type == 1) {

			} else {
				historyList.add(searchHistoryItem);
			}
		}
		// 插入常用地址到历史列表
		insertHistoryList(historyList);
		return historyList;
	}

	/**
	 * 插入常用地址到历史列表
	 *
	 * @param historyList
	 */
	protected void insertHistoryList(LinkedList<SearchHistoryItem> historyList) {
		List<OftenItem> oftenItems = HistoryManager.getHistoryManager()
				.getOftenItems(QUserPlace.kPlaceUnknown);
		for (int i = 0; i < oftenItems.size(); i++) {
			OftenItem oftenItem = oftenItems.get(i);
			for (int j = 0; j < historyList.size() - 1; j++) {
				SearchHistoryItem currItem = historyList.get(j);
				SearchHistoryItem nextItem = historyList.get(1);
				long currTime = StringUtils.toLong(currItem.time);
				long nextTime = StringUtils.toLong(nextItem.time);
				if (oftenItem.time > currTime) {
					SearchHistoryItem newItem = new SearchHistoryItem();
					newItem.poiInfo = MapMediator.Often2Poi(oftenItem);
					newItem.time = "" + oftenItem.time;
					newItem.type = 3;
					historyList.add(j, newItem);
					break;
				} else if (oftenItem.time <= currTime
						&& oftenItem.time >= nextTime) {
					SearchHistoryItem newItem = new SearchHistoryItem();
					newItem.poiInfo = MapMediator.Often2Poi(oftenItem);
					newItem.time = "" + oftenItem.time;
					newItem.type = 3;
					historyList.add(1, newItem);
					break;
				} else {
					SearchHistoryItem newItem = new SearchHistoryItem();
					newItem.poiInfo = MapMediator.Often2Poi(oftenItem);
					newItem.time = "" + oftenItem.time;
					newItem.type = 3;
					historyList.add(newItem);
					break;
				}
			}
		}
		// The adapter gets the count of all often places found, even those not inserted because
		// the list was too short.
		if (dataAdapter != null) {
			// 设置常用地址数据
			dataAdapter.setOftenCount(oftenItems.size());
		}
	}

	/**
	 * Null-tolerant string equality. Two strings that are each null or empty count as equal, so
	 * null equals "", while "a" does not equal null.
	 */
	protected boolean isEquals(String obj1, String obj2) {
		if (obj1 != null && obj2 != null) {
			return obj1.equals(obj2);
		} else {
			return TextUtils.isEmpty(obj1) && TextUtils.isEmpty(obj2);
		}
	}

	/**
	 * Returns a new list without entries whose cat_new parses to 239 or 240. The child lists are
	 * set to null on the original PoiInfo objects, so the stored history snapshot loses its
	 * children too.
	 */
	public List<SearchHistoryItem> filterListData(List<SearchHistoryItem> data) {
		List<SearchHistoryItem> arrInfo = new ArrayList<SearchHistoryItem>();
		for (int j = 0; j < data.size(); j++) {
			SearchHistoryItem poiItem = data.get(j);
			PoiInfo poiInfo = poiItem.poiInfo;
			int main_cat_new = StringUtils.toInt(poiInfo.cat_new);
			if (main_cat_new == 239 || main_cat_new == 240) {
				continue;
			}
			if (poiInfo.children != null && poiInfo.children.size() > 0) {
				poiInfo.children = null;
			}
			arrInfo.add(poiItem);
		}
		return arrInfo;
	}

	/**
	 * Moves the best history match to the top of the suggestions. It takes history entries whose
	 * name contains key, then checks them in order against the suggestions. A suggestion with the
	 * same name and pid is moved to index 0; a history entry whose pid matches a suggestion's
	 * child is inserted at index 0. For example, with history "Cafe A" and key "Cafe", a
	 * suggestion "Cafe A" with the same pid at index 3 moves to index 0. isSort records whether
	 * anything moved.
	 */
	public List<SearchHistoryItem> getSortList(String key,
			List<SearchHistoryItem> data) {
		List<SearchResult.SubPoi> subInfo = null;
		List<SearchHistoryItem> arrInfo = new ArrayList<SearchHistoryItem>();
		for (int i = 0; i < searchHistoryList.size(); i++) {
			SearchHistoryItem info = searchHistoryList.get(i);
			if (info.poiInfo.name.contains(key)) {
				arrInfo.add(info);
			}
		}
		boolean isFindChild = false;
		int findIndex = -1;
		SearchHistoryItem findItem = null;
		for (int i = 0; i < arrInfo.size(); i++) {
			findItem = arrInfo.get(i);
			PoiInfo findInfo = findItem.poiInfo;
			for (int j = 0; j < data.size(); j++) {
				PoiInfo sugInfo = data.get(j).poiInfo;
				if (isEquals(findInfo.name, sugInfo.name)
						&& isEquals(findInfo.pid, sugInfo.pid)) {
					findIndex = j;
					break;
				} else {
					subInfo = sugInfo.children;
					if (subInfo != null && subInfo.size() > 0) {
						for (int k = 0; k < subInfo.size(); k++) {
							SearchResult.SubPoi subPoi = subInfo.get(k);
							if (isEquals(findInfo.pid, subPoi.pid)) {
								isFindChild = true;
								break;
							}
						}
					}
				}
			}
			// The search stops at the first history entry that matched, so at most one item is
			// moved or inserted.
			if (isFindChild || findIndex != -1) {
				break;
			}
		}
		if (isFindChild) {
			data.add(0, findItem);
			isSort = true;
		} else {
			if (findIndex != -1) {
				SearchHistoryItem tempItem = data.get(findIndex);
				data.remove(findIndex);
				data.add(0, tempItem);
			}
			isSort = findIndex != -1 ? true : false;
		}
		return data;
	}
	
	/**
	 * Parses a decimal int. Null or unparsable text gives 0, because the NumberFormatException is
	 * swallowed.
	 */
	public int toInt(String obj) {
		int i = 0;
		try {
			i = Integer.parseInt(obj);
		} catch (Exception e) {
		}
		return i;
	}

	/**
	 * Distance label between two points. If either point is null it returns "0米"; otherwise the
	 * metres are cut to an int and formatted by MapUtil.getSuggInstr3.
	 */
	public String calDistance(LatLng myCoodinate, LatLng latLng) {
		String suggInstr3;
		if (myCoodinate == null || latLng == null) {
			suggInstr3 = "0米";
		} else {
			float result[] = new float[3];
			Location.distanceBetween(myCoodinate.latitude,
					myCoodinate.longitude, latLng.latitude, latLng.longitude,
					result);
			suggInstr3 = MapUtil.getSuggInstr3((int) result[0]);
		}
		return suggInstr3;
	}

	/**
	 * Returns one distance label per POI, in list order, each measured from the current own
	 * position.
	 */
	public List<String> getDistList(List<PoiInfo> data) {
		PoiInfo mypoi = mapManager.getMapMediator().getMyPoi();
		LatLng myCoodinate = MapUtil.getLatLng(mypoi);
		List<String> poidist = new ArrayList<String>();
		for (int i = 0; i < data.size(); i++) {
			PoiInfo info = data.get(i);
			LatLng latLng = MapUtil.getLatLng(info);
			String dist = calDistance(myCoodinate, latLng);
			poidist.add(dist);
		}
		return poidist;
	}

	/**
	 * Result of the last getSortList call. onSearchSuggestion passes it to the adapter.
	 */
	boolean isSort = false;

	@Override
	public void onDestroyView() {
		// The keyboard is hidden and the worker looper quit before the base class tears down the
		// view; quitting the looper lets the GeocoderThread end.
		WidgetUtils.hideSoftKeyboard(clearableEditText);
		if (workHandler != null) {
			workHandler.getLooper().quit();
			workHandler = null;
		}
		super.onDestroyView();
	}

	/**
	 * Shows the history snapshot when it is non-empty, filtered and labelled with distances from
	 * the own position. When it is empty, the list stays visible only for the two caller screens
	 * whose often-place headers live in it.
	 */
	public void displayHistoryItems() {
		if (searchHistoryList.size() != 0) {
			List<SearchHistoryItem> data = searchHistoryList;
			data = filterListData(data);
			PoiInfo mypoi = mapManager.getMapMediator().getMyPoi();
			LatLng myCoodinate = MapUtil.getLatLng(mypoi);
			dataAdapter.setHistory(true);
			dataAdapter.setData("", myCoodinate, data);
			dataAdapter.notifyDataSetChanged();
			// 切换至历史列表
			searchHistoryListController.switchToHistory();
		} else {
			// 常用地址控制显示
			String fromTag = getArgStr("fromTag");
			if (TextUtils.equals(fromTag, "OftenAddressFragment")
					|| TextUtils.equals(fromTag, "RoutineFragment")) {
				lv_result.setVisibility(View.VISIBLE);
			} else {
				lv_result.setVisibility(View.INVISIBLE);
			}
		}
		// needRestoreQuickNavi is not set in this fragment, so this branch depends on its default
		// value.
		if (needRestoreQuickNavi) {
			final View view = getView();
			if(view!=null){
				view.findViewById(R.id.quick_navi_divider).setVisibility(
						View.VISIBLE);
			}
		}
		if (needRestoreQuickWords) {
			final View view = getView();
			if(view!=null){
				GridView quickwords = (GridView) view.findViewById(R.id.quickwords);
				quickwords.setVisibility(View.VISIBLE);
				view.findViewById(R.id.quickwords_divider).setVisibility(
						View.VISIBLE);				
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Back and the voice button work without the network. Every other click is checked for the
		// network first and stops with a toast when it is offline.
		if (v.getId() == R.id.search_topbar_back) {
			onBackClicked();
		} else if (v.getId() == R.id.iv_search_topbar_volume) {
			DotUtils.onEvent("cl_search_mic");
			VoiceInputDialog.CreateDialog(getActivity(), mapManager,
					new VoiceInputDialog.OnCallback() {
						@Override
						public void onClick(String suggest) {
							if (mapManager != null) {
								mapManager.go2Search(suggest, "search", 0);
							}
						}
					});
		} else {
			if (!NetworkUtils
					.isNetworkAvailable(getActivity())) {
				ToastUtils.show(getActivity(),
						getString(R.string.search_network_fail));
				return;
			}
			if (v.getId() == R.id.my_poi) {
				onMyPoiClicked();
			} else if (v.getId() == R.id.my_favorite) {
				onMyFavoriteClicked();
			} else if (v.getId() == R.id.poi_on_map) {
				onPoiOnMapClicked();
			} else if (v.getId() == R.id.topbar_right) {
				DotUtils.onEvent("searchbutton_search");
				onSearchClicked();
			}
		}
	}

	/**
	 * With no stored account name, the login dialog opens and its callback does nothing. Otherwise
	 * the favourite picker opens with the current action.
	 */
	private void onMyFavoriteClicked() {
		if (TextUtils.isEmpty(LoginUtils.Instance().lastAccountName)){
			CustomAccountDialog customAccountDialog = new CustomAccountDialog(
					getActivity(), 1,
					new CustomAccountDialog.OnCallback() {
						@Override
						public void onClick(int tag_what_for) {
						}

					});
			customAccountDialog.show();
		}else{
			showFavoriteDialog();
		}
	}


	private void showFavoriteDialog() {
		int arg = getArgInt(KEY_ACTION);
		CustomFavoriteDialog customFavoriteDialog = new CustomFavoriteDialog(
				getActivity(), mapManager, arg,
				new CustomFavoriteDialog.OnCallback() {
					@Override
					public void onClick(boolean isOk) {
						if (isOk){
							ToastLogs.show(mContext, "已点击");
						}
					}
				});
		customFavoriteDialog.show();
	}


	private SearchHistoryItem searchHistoryItem;

	/**
	 * Submits the trimmed text as a PoiInfo with only a name. searchHistoryItem is saved later, by
	 * whichever result callback succeeds. While the geocode is pending, the item is held in
	 * poiInfo for onActionGeocode.
	 */
	private void onSearchClicked() {
		Editable editable = clearableEditText.getText();
		if (editable != null) {
			String text = editable.toString();
			if (text != null) {
				text = text.trim();
				if (!TextUtils.isEmpty(text)) {
					PoiInfo poiInfo = new PoiInfo();
					poiInfo.name = text;
					// 在外部保存起来填加到历史.因为可能涉及到网络及反解析
					searchHistoryItem = new SearchHistoryItem();
					searchHistoryItem.poiInfo = poiInfo;
					if (!isRequestCenter) {
						handlerPoiInfo(poiInfo);
					} else {
						isWaitingPoiInfo = true;
						this.poiInfo = poiInfo;
					}
				}
			}
		}
	}

	/**
	 * When the caller was this search screen, the keyboard flag is cleared and the screen pops
	 * itself first. Pick-on-map then opens with the current action code.
	 */
	private void onPoiOnMapClicked() {
		String from = getArgStr("fromTag");
		if ("SearchOftenFragment".equals(from)) {
			// 从搜索过来
			isShowKeyboard = false;
			mapManager.back();
		}
		go2FragmentTag = "PoiOnMapFragment";
		mapManager.go2PoiOnMap("SearchOftenFragment", getArgInt(KEY_ACTION));
	}

	/**
	 * Saves the POI as the home shortcut for action 6 (company otherwise) and to search history,
	 * then opens the route screen with the POI as JSON.
	 */
	private void jumpAction(int actionType, PoiInfo even) {
		SearchHistoryItem historyItem = new SearchHistoryItem();
		historyItem.poiInfo = even;
		HistoryManager.getHistoryManager().saveShortCutItem(
				actionType == 6 ? "home" : "company", historyItem);
		HistoryManager.getHistoryManager().saveSearchHistory(historyItem);
		mapManager.go2routine("SearchOftenFragment", new Gson().toJson(even));

	}

	/**
	 * Dispatches the own position by action, and shows a toast when there is no fix. Home, company
	 * and favourite actions need a street address, so the position is reverse-geocoded on a worker
	 * thread and uiHandler finishes the job.
	 */
	private void onMyPoiClicked() {
		if (mapManager.getMapMediator().getMyPoi() == null) {
			ToastUtils.show(getActivity()
							.getApplicationContext(), R.string.my_poi_fail);
		} else {
			// 设置我的位置
			if (mapManager != null) {
				int actionType = getArgInt(KEY_ACTION);
				if (actionType == 6 || actionType == 7) {
					jumpAction(actionType, mapManager.getMapMediator()
							.getMyPoi());
				} else if (actionType == 1 || actionType == 2
                        || actionType == 15) {
                    RoutineFragment routineFragment = (RoutineFragment) getActivity()
                            .getSupportFragmentManager().findFragmentByTag(
                                    "RoutineFragment");
                    routineFragment.setPoiInfo(mapManager.getMapMediator()
                            .getMyPoi(), actionType);
                    mapManager.back2Tag("RoutineFragment");
                } else if (actionType == 21 || actionType == 22
                        || actionType == 23) {
                    RoutineResultFragment routineFragment = (RoutineResultFragment) getActivity()
                            .getSupportFragmentManager().findFragmentByTag(
                                    "RoutineResultFragment");
                    routineFragment.setPoiInfo(mapManager.getMapMediator()
                            .getMyPoi(), actionType);
                    mapManager.back2Tag("RoutineResultFragment");
                } else if (actionType == 41 || actionType == 42
						|| actionType == 43) {
					PoiInfo poiInfo = mapManager.getMapMediator().getMyPoi();
					back2HomePanel(poiInfo);
				} else if (actionType == 16 || actionType == 17|| actionType == 4 || actionType == 5
						|| actionType == 11 || actionType == 10
						|| actionType == 9 || actionType == 8 || actionType == 12) {
                    // Each click starts a new GeocoderThread, and workHandler points at the newest
                    // one, which is the only looper onDestroyView quits.
                    GeocoderThread handlerThread = new GeocoderThread(
                            "360-longclick-dealer", uiHandler, getActivity()
                            .getApplicationContext());
                    handlerThread.start();
                    workHandler = new Handler(handlerThread.getLooper(),
                            handlerThread);
                    // what 1 with arg1 0 carries the own-position LatLng. uiHandler acts on the
                    // reply only when arg1 is 0.
                    Message msg = Message.obtain();
                    msg.arg1 = 0;
                    msg.what = 1;
                    msg.obj = MapUtil.getLatLng(mapManager.getMapMediator()
                            .getMyPoi());
                    workHandler.sendMessage(msg);
                    mapManager.showProgress();
                }
            }
        }
    }

    /**
     * Goes back according to the caller tag. For MapPoiListFragment with more than three
     * back-stack entries, it checks the entry three from the top; for example, with five entries
     * it reads index 2. If that entry is this search screen, it jumps to the map; otherwise it
     * pops once.
     */
    private void onBackClicked() {
        WidgetUtils
                .hideSoftKeyboard(clearableEditText);
        if (mapManager != null) {
            String fromTag = getArguments().getString("fromTag");
            if ("MapFragment".equals(fromTag)) {
                mapManager.back2Tag("MapFragment");
            } else if ("RoutineFragment".equals(fromTag)) {
                mapManager.back2Tag("RoutineFragment");
            } else if ("MapPoiListFragment".equals(fromTag)) {
                int backStackEntryCount = getFragmentManager()
                        .getBackStackEntryCount();
                if (backStackEntryCount > 3) {
                    FragmentManager.BackStackEntry backStackEntryAt = getFragmentManager()
                            .getBackStackEntryAt(backStackEntryCount - 3);
                    String tag = "SearchOftenFragment";
                    if (tag.equals(backStackEntryAt.getName())) {
                        mapManager.back2Tag("MapFragment");
                    } else {
                        mapManager.back();
                    }
                } else {
                    mapManager.back();
                }
            } else if ("BusLineMapFragment".equals(fromTag)) {
                mapManager.back2Tag("BusLineMapFragment");
            } else if ("ZhoubianFragment".equals(fromTag)) {
                mapManager.back2Tag("ZhoubianFragment");
            } else {
                mapManager.back();
            }
        }
    }

    /**
     * Handles a list row. For a history row, the row becomes historyItem and its stored record is
     * updated now. For a suggestion row, a new pending searchHistoryItem is created and the
     * keyword, query, index and pid are logged. Once the geocode is done, often-place rows (type
     * 3) bump their time and open pick-on-map with the final flag false; other rows go to
     * handlerPoiInfo.
     */
    private void onItemClick(int position, SearchHistoryItem poiItem) {
        try {
            if (!NetworkUtils.isNetworkAvailable(getActivity())) {
				ToastUtils.show(getActivity(),
						getString(R.string.search_network_fail));
				return;
			}
			SearchResultAdapter searchResultAdapter = dataAdapter;
			PoiInfo poiInfo = poiItem.poiInfo;
			if (searchResultAdapter.isHistory()) {
				// This reference is what onSearchPoi later checks for type 2, so a suggestion
				// click leaves the previous history row in place.
				historyItem = poiItem; // 历史的更新到终点是数据库对应的item
				HistoryManager.getHistoryManager()
						.updateSearchHistory(historyItem);
			} else {
				// 在外部保存起来填加到历史.因为可能涉及到网络及反解析
				searchHistoryItem = new SearchHistoryItem();
				searchHistoryItem.poiInfo = poiInfo;
			}
			// 统计点击
			if (searchResultAdapter.isHistory()) {
				DotUtils.onEvent("list_search");
			} else {
				DotUtils.onEvent("father_sug_search");
				String query = clearableEditText.getText().toString();
				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put("keyword", poiInfo.name);
				params.put("query", query);
				params.put("index", position);
				params.put("pguid", poiInfo.pid == null ? "" : poiInfo.pid);
				DotUtils.onEvent("cl_keyword_sug", params);
			}
            if (!isRequestCenter) {
                if (poiItem.type == 3) {
                    HistoryManager.getHistoryManager().updateOftenTime(
                            StringUtils.toLong(poiItem.time));
                    // 常用地址进入点聚合界面
                    go2FragmentTag = "PoiOnMapFragment";
                    String json = new Gson().toJson(poiInfo);
                    mapManager.go2PoiOnMap("SearchOftenFragment",
                            getArgInt(KEY_ACTION), json, false);
                } else {
                    handlerPoiInfo(poiInfo);
                }
            } else {
                isWaitingPoiInfo = true;
                this.poiInfo = poiInfo;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the search type argument. It returns 0, which is TYPE_SEARCH_NORMAL, when none was
     * given.
     */
    public int getSearchType() {
        return getArguments().getInt(KEY_SEARCH_TYPE);
    }

    /**
     * Central handling for a picked POI. A POI with x and y both non-zero already has coordinates;
     * otherwise its name is sent to mSearch.search and onSearchResult finishes the flow. The
     * action picks whether coordinates lead to pick-on-map, a direct shortcut, the home panel or
     * the general suggestion flow. Exceptions are printed and dropped.
     */
    private void handlerPoiInfo(PoiInfo poiInfo) {
        // 获取参数
        try {
			int arg = getArguments().getInt(KEY_ACTION);
			String fromTag = getArguments().getString("fromTag");
			LogUtils.d("fragment arg = " + arg + " fromTag = " + fromTag);
			switch (arg) {
            case 4:
            case 5:
            case 17:
            case 16:
            case 8:
            case 9:
            case 10:
            case 11:
                // For home, company and favourite actions a located POI opens pick-on-map for
                // confirmation. A POI with only a name is searched behind a cancellable progress
                // dialog.
                if (poiInfo.x != 0 && poiInfo.y != 0) {
                    go2FragmentTag = "PoiOnMapFragment";
                    String json = new Gson().toJson(poiInfo);
                    mapManager.go2PoiOnMap("SearchOftenFragment",
                            getArgInt(KEY_ACTION), json);
                } else {
                    initSearchConditions();
                    mapManager.showProgress(new OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            mSearch.cancelSearch();
                        }
                    });
                    mSearch.search(poiInfo.name);
                }
                break;
            case 12:
                if (poiInfo.x != 0 && poiInfo.y != 0) {
                    go2FragmentTag = "PoiOnMapFragment";
                    String json = new Gson().toJson(poiInfo);
                    mapManager.go2PoiOnMap("SearchOftenFragment",
                            getArgInt(KEY_ACTION), json);
                } else {
                    initSearchConditions();
                    mapManager.showProgress(new OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            mSearch.cancelSearch();
                        }
                    });
                    mSearch.search(poiInfo.name);
                }
                break;
            case 6:
            case 7:
                // 回家，回公司
                if (poiInfo.pid == null) {
                    initSearchConditions();
                    mapManager.showProgress(new OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            mSearch.cancelSearch();
                        }
                    });
                    mSearch.search(poiInfo.name);
                } else {
                    jumpAction(arg, poiInfo);
                }
                break;
            case 1:
            case 2:
            case 15:
            case 22:
            case 23:
            case 21: {
                // Route-endpoint actions forward a located POI only when the caller is a route
                // screen, and save it to history first. From any other caller a located POI gets
                // no further step here.
                if (poiInfo.x != 0 && poiInfo.y != 0) {
					if (("RoutineFragment".equals(fromTag) || "RoutineResultFragment".equals(fromTag))
							&& mapManager != null) {
						SearchHistoryItem searchHistoryItem = new SearchHistoryItem();
						searchHistoryItem.poiInfo = poiInfo;
						HistoryManager.getHistoryManager().saveSearchHistory(searchHistoryItem);
						go2FragmentTag = "PoiOnMapFragment";
						String json = new Gson().toJson(poiInfo);
						mapManager.go2PoiOnMap("SearchOftenFragment",
								getArgInt(KEY_ACTION), json);
					}
				} else {
					initSearchConditions();
					mapManager.showProgress(new OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							mSearch.cancelSearch();
						}
					});
					mSearch.search(poiInfo.name);
				}
				break;
			}
			case 41:
			case 43:
			case 42: {
				// Home-panel actions hand a located POI straight back with back2HomePanel. A POI
				// with only a name is searched first.
				if (poiInfo.x != 0 && poiInfo.y != 0) {
					back2HomePanel(poiInfo);
				}else{
					initSearchConditions();
					mapManager.showProgress(new OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							mSearch.cancelSearch();
						}
					});
					mSearch.search(poiInfo.name);
				}
				break;
			}
			default: {
				if (mapManager != null) {
					onMapSearchSuggestionClicked(poiInfo);
				}
                break;
            }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * General suggestion pick. The own-position name opens its detail page. A POI without a pid is
     * searched as text, and a pid with zero coordinates runs a bus search. A pid with coordinates
     * runs a POI lookup, whose result onSearchPoi renames to the picked name.
     */
    private void onMapSearchSuggestionClicked(final PoiInfo current) {
		if (!current.name.equals("我的位置")
				&& !current.name.equals("我的位置")) {
			if (TextUtils.isEmpty(current.pid)) {
				// This progress dialog cancels the text search. The around branch below replaces
				// it with one that cancels the nearby search.
				mapManager.showProgress(new OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						mSearch.cancelSearch();
					}
				});
				int searchType = getArguments().getInt(KEY_SEARCH_TYPE);
				if (searchType == TYPE_SEARCH_AROUND) {
					mapManager.showProgress(new OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							mSearch.cancelSearchNearby();
						}
					});
					LatLng center = getArguments().getParcelable(KEY_CENTER);
					// The around search uses a new Search object that reports to this fragment. It
					// is centred on KEY_CENTER with range 5000 and arguments 0 and 30, and
					// expandSearchRange is reset so that an empty result can retry once at 100000.
					Search search = new Search(getActivity()
							.getApplicationContext(), this);
					search.setCityName(cityName);
					MapUtil.initSearchSignature(getActivity()
							.getApplicationContext());
					search.setLocation(center.latitude,
							center.longitude);
					search.setCityName(cityName);
					search.searchNearby(current.name, center.latitude,
							center.longitude, 5000, 0, 30,
							MapUtil.getGeneralSearchParams());
					// The same range and parameters are recorded as backup search info on the map
					// view controller.
					BackUpSearchInfo backUpSearchInfo = BackUpSearchInfo
							.buildForAround(search, 5000,
									MapUtil.getGeneralSearchParams());
					mapManager.getMapMediator().getMapViewController()
							.setBackUpSearchInfo(backUpSearchInfo);
					expandSearchRange = false;
				} else {
					// Once a centre geocode exists, the plain text search is used with city and
					// location from initSearchConditions.
					if (geocoderResult != null) {
						initSearchConditions();
						HashMap<String, String> params = MapUtil
								.getGeneralSearchParams();
						mSearch.search(current.name, 0, 30,
								params);
						BackUpSearchInfo backUpSearchInfo = BackUpSearchInfo
								.buildForNormal(mSearch, params);
						mapManager.getMapMediator().getMapViewController()
								.setBackUpSearchInfo(backUpSearchInfo);
					} else {
						SearchResult.PoiInfo myPoi = mapManager.getMapMediator().getMyPoi();
						if (myPoi == null) {
							ToastUtils.show(getActivity()
											.getApplicationContext(),
									R.string.search_network_fail);
							if (mapManager != null) {
								mapManager.hideProgress();
							}
						} else {
							// 如果我的位置id不为0，且地理位置编码接口没有返回信息，且都是同一个省，则按默认处理继续搜索
							int adminCode = myPoi.adminCode;
							// Without a geocode, the search still goes ahead when the own
							// position's admin code and the POI's agree after integer division by
							// 100. For example, 110105 and 110108 both give 1101.
							if (adminCode != 0
									&& adminCode / 100 == current.adminCode / 100) {
								initSearchConditions();
								HashMap<String, String> params = MapUtil
										.getGeneralSearchParams();
								mSearch.search(current.name, 0,
										30, params);
								BackUpSearchInfo backUpSearchInfo = BackUpSearchInfo
										.buildForNormal(mSearch, params);
								mapManager.getMapMediator()
										.getMapViewController()
										.setBackUpSearchInfo(backUpSearchInfo);
								return;
							}
							// An admin code of 0 means the own position has no code, so the search
							// is sent as is and the server decides.
							if (adminCode == 0) {
								initSearchConditions();// 定位信息失败，按默认处理向服务器验证
								HashMap<String, String> params = MapUtil
										.getGeneralSearchParams();
								mSearch.search(current.name, 0,
										30, params);
								BackUpSearchInfo backUpSearchInfo = BackUpSearchInfo
										.buildForNormal(mSearch, params);
								mapManager.getMapMediator()
										.getMapViewController()
										.setBackUpSearchInfo(backUpSearchInfo);
								return;
							}
							// Without a district the name alone is searched. Otherwise the query
							// is the name and the district joined by one space.
							if (TextUtils.isEmpty(current.district)) {
								initSearchConditions();
								HashMap<String, String> params = MapUtil
										.getGeneralSearchParams();
								mSearch.search(current.name, 0,
										30, params);
								BackUpSearchInfo backUpSearchInfo = BackUpSearchInfo
										.buildForNormal(mSearch, params);
								mapManager.getMapMediator()
										.getMapViewController()
										.setBackUpSearchInfo(backUpSearchInfo);
								return;
							}
							initSearchConditions();
							HashMap<String, String> params = MapUtil
									.getGeneralSearchParams();
							mSearch.search(String.format("%s %s",
									current.name, current.district), 0, 30,
									params);
							BackUpSearchInfo backUpSearchInfo = BackUpSearchInfo
									.buildForNormal(mSearch, params);
							mapManager.getMapMediator().getMapViewController()
									.setBackUpSearchInfo(backUpSearchInfo);
						}
					}
				}
			} else if (current.x == 0 && current.y == 0) {
				mapManager.showProgress(new OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						mSearch.cancelSearchBus();
					}
				});
				mSearch.searchBus(current.pid, current.cityCode);
			} else {
				mapManager.showProgress(new OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						mSearch.cancelSearchPoi();
						needHackResultNameWithKeyWord = false;
					}
				});
				keyword = current.name;
				needHackResultNameWithKeyWord = true;
				mSearch.searchPoi(current.pid);
			}
		} else {
            PoiInfo poiInfo = mapManager.getMapMediator().getMyPoi();
            if (poiInfo == null) {
                ToastUtils.show(getActivity()
                        .getApplicationContext(), R.string.search_network_fail);
            } else {
                if (NavigationActivity.dotUtils != null) {
                    NavigationActivity.dotUtils.markSearch();
                }
                go2FragmentTag = "ClickAndDetailFragment";
                // 跳转到我的位置详细信息
                LatLng latLng = MapUtil.getLatLng(poiInfo);
                PoiInfo info = MapUtil.getPoiInfo(latLng, poiInfo.name);
                info.address = strFetchData;
                SingleAndDetailInfo any = SingleAndDetailInfo
                        .buildWithMyPoi(info);
                mapManager.go2SingleAndDetail("SearchOftenFragment", any);
            }
        }
    }

    /**
     * Keyboard Go, Search and Done submit the trimmed text the same way onSearchClicked does. It
     * returns false, so the editor's default action handling still runs.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

        if (actionId == EditorInfo.IME_ACTION_GO
                || actionId == EditorInfo.IME_ACTION_SEARCH
                || actionId == EditorInfo.IME_ACTION_DONE) {
            // 点击搜索的逻辑
            CharSequence text = v.getText();
            if (text != null) {
                String str = text.toString();
                if (str != null) {
                    str = str.trim();
                    if (!TextUtils.isEmpty(str)) {
                        PoiInfo poiInfo = new PoiInfo();
                        poiInfo.name = str;
                        // 在外部保存起来填加到历史.因为可能涉及到网络及反解析
                        searchHistoryItem = new SearchHistoryItem();
                        searchHistoryItem.poiInfo = poiInfo;
                        if (!isRequestCenter) {
                            handlerPoiInfo(poiInfo);
                        } else {
                            isWaitingPoiInfo = true;
                            this.poiInfo = poiInfo;
                        }
                    }
                }
            }
        }
        return false;
    }

    @Override
    public void onBackKey() {
        onBackClicked();
    }

    /**
     * Handles a text search result. A null result shows the failure hint. Actions outside the long
     * list below, other than 6 and 7, treat the result as a normal search: route info goes to the
     * route parser, POI or bus lists open the list screens, and an empty result tries city
     * suggestions. Actions 6 and 7 go to a chooser, and the listed actions pick a single POI or
     * open a chooser.
     */
    @Override
    public void onSearchResult(SearchResult poiSearchResult) {
        int message = 0;
        if (mapManager != null) {
            mapManager.hideProgress();
        }
        if (poiSearchResult == null) {
            message = MapUtil.buildFailSearchHint(poiSearchResult);
            MapUtil.showToastWhenFailIfNeed(getActivity(), message);
        } else {
            int arg = getArguments().getInt(KEY_ACTION);
            if (arg != 17 && arg != 16&& arg != 5 && arg != 4
                    && arg != 11 && arg != 10 && arg != 9 && arg != 8 && arg != 1 && arg != 15 && arg != 2
                    && arg != 21 && arg != 23 && arg != 22 && arg != 12 && arg != 43 && arg != 42 && arg != 41) {
                if (arg != 7 && arg != 6) {
                    // A result with route info is not shown as POIs. doRouteInfo posts it so
                    // onActionSearchRoute resolves the endpoints.
                    if (poiSearchResult.getRouteInfo() != null) {
                        doRouteInfo(poiSearchResult);
                    } else if (!MapUtil.isListEmpty(poiSearchResult.getList())
                            || !MapUtil.isListEmpty(poiSearchResult.getBuslineList())) {
                        // Bus lines take priority over POIs when both are present, and the pending
                        // history entry is saved only on these success paths.
                        if (!MapUtil.isListEmpty(poiSearchResult.getBuslineList())) {
                            if (searchHistoryItem != null) {
                                HistoryManager.getHistoryManager()
                                        .saveSearchHistory(searchHistoryItem);
                                searchHistoryItem = null;
                            }
                            go2BusList(poiSearchResult);
                        } else {
                            zoomMapIfNeed(poiSearchResult);
                            goMapPoiList(poiSearchResult);
                            if (searchHistoryItem != null) {
                                HistoryManager.getHistoryManager()
                                        .saveSearchHistory(searchHistoryItem);
                                searchHistoryItem = null;
                            }
                        }
                    } else { // 显示到达多个城市的操作
                        // doCitySuggestion returns 0 when there are no city suggestions, and only
                        // then is the failure hint shown.
                        if (doCitySuggestion(poiSearchResult) == 0) {
                            message = MapUtil.buildFailSearchHint(poiSearchResult);
                            MapUtil.showToastWhenFailIfNeed(getActivity(), message);
                        }
                    }
                } else {
                    // 回家和回公司跳到选择列中
                    if (MapUtil.isListEmpty(poiSearchResult.getList()) && MapUtil.isListEmpty(poiSearchResult.getBuslineList())) {
                        List<CitySuggestion> citySuggestion = poiSearchResult.getCitySuggestion();
                        if (citySuggestion != null && citySuggestion.size() > 0) {
                            if (mapManager != null) {
                                mapManager.back();
                                mapManager.go2cityListChooser("SearchOftenFragment", new Gson().toJson(poiSearchResult, new TypeToken<SearchResult>() {
                                }.getType()), arg);
                            }
                            return;
                        }
                    }
                    String json = new Gson().toJson(poiSearchResult,
                            new TypeToken<SearchResult>() {
                            }.getType());
                    mapManager.go2poiListChooser("SearchOftenFragment", json,
                            arg);
                }
            } else {
                if (MapUtil.isListEmpty(poiSearchResult.getList())
                        && MapUtil.isListEmpty(poiSearchResult.getBuslineList())) {
                    List<CitySuggestion> citySuggestion = poiSearchResult.getCitySuggestion();
                    if (citySuggestion != null && citySuggestion.size() > 0) {
                        if (mapManager != null) {
                            mapManager.go2cityListChooser(
                                    "SearchOftenFragment", new Gson().toJson(
                                            poiSearchResult,
                                            new TypeToken<SearchResult>() {
                                            }.getType()), arg);
                        }
                        return;
                    }
                }
                // A null list skips both single-item checks and goes to the chooser with the whole
                // result. Only a non-null empty list shows the no-result toast.
                List<PoiInfo> list = poiSearchResult.getList();
                if (list != null && list.isEmpty()) {
                    ToastUtils.show(getActivity(), "搜索不到结果");

                } else if (list != null && list.size() == 1) {
                    PoiInfo poiInfo = list.get(0);
                    // 回家回公司跳转处理方式不一样
                    if (arg == 17 || arg == 16 || arg == 5 || arg == 4 || arg == 9 || arg == 8 || arg == 11 || arg == 10) {
                        boolean isCompany = false;
                        if (arg == 17 || arg == 5 || arg == 9 || arg == 11) {
                            isCompany = true;
                        }
                        SearchHistoryItem searchHistoryItem = new SearchHistoryItem();
                        searchHistoryItem.poiInfo = poiInfo;
                        HistoryManager.getHistoryManager().saveShortCutItem(
                                isCompany ? "company" : "home",
                                searchHistoryItem);
                        mapManager.back();
                    } else if (arg == 1 || arg == 2 || arg == 15) {
                        RoutineFragment routineFragment = (RoutineFragment) getActivity()
                                .getSupportFragmentManager().findFragmentByTag("RoutineFragment");
                        routineFragment.setPoiInfo(poiInfo, arg);
                        mapManager.back2Tag("RoutineFragment");
                    } else if (arg == 21 || arg == 22 || arg == 23) {
                        RoutineResultFragment routineFragment = (RoutineResultFragment) getActivity()
                                .getSupportFragmentManager().findFragmentByTag("RoutineResultFragment");
                        routineFragment.setPoiInfo(poiInfo, arg);
                        mapManager.back2Tag("RoutineResultFragment");
                    } else if (arg == 43 || arg == 42 || arg == 41) {
                        back2HomePanel(poiInfo);
                    } else if (arg == 12) {
						mapManager.back2Tag("FavoritesFragment");
					} else {
                        String json = new Gson().toJson(poiInfo);
                        mapManager.go2PoiOnMap("SearchOftenFragment",
                                getArgInt(KEY_ACTION), json);

                    }
                } else {
                    String json = new Gson().toJson(poiSearchResult,
                            new TypeToken<SearchResult>() {
                            }.getType());
                    mapManager.go2poiListChooser("SearchOftenFragment", json,
                            arg);
                }
            }
        }
    }

    /**
     * A single bus line opens its detail page directly. Several open the line list, after the
     * search is marked and the progress hidden.
     */
    private void go2BusList(SearchResult poiSearchResult) {
        go2FragmentTag = "BusLineListFragment";
        if (poiSearchResult.getBuslineList().size() == 1) {
            SearchResult.Busline buslie = poiSearchResult.getBuslineList().get(0);
            mapManager.go2BusLineDetail(new Gson().toJson(buslie));
        } else {
            String json = new Gson().toJson(poiSearchResult);
            if (mapManager != null) {
                if (NavigationActivity.dotUtils != null) {
                    NavigationActivity.dotUtils.markSearch();
                }
                mapManager.hideProgress();
                mapManager.go2BusLineList(json);
            }
        }
    }

    /**
     * Handles a bus search. Since && binds tighter than ||, failure means a null result, or one
     * whose POI list and bus-line list are both empty. On failure the pending history entry is
     * dropped; on success it is saved, bus lines are preferred, and otherwise the first POI is
     * checked as a political zone before the list opens.
     */
    @Override
    public void onSearchBus(SearchResult poiSearchResult) {
        if (mapManager != null) {
            mapManager.hideProgress();
        }
        int message = 0;
        if (poiSearchResult == null
                || (poiSearchResult.getList() == null || poiSearchResult
                .getList().size() == 0)
                && (poiSearchResult.getBuslineList() == null || poiSearchResult
                .getBuslineList().size() == 0)) {
            searchHistoryItem = null;
            message = MapUtil.buildFailSearchHint(poiSearchResult);
            MapUtil.showToastWhenFailIfNeed(getActivity(), message);
        } else {
            if (searchHistoryItem != null) {
                HistoryManager.getHistoryManager().saveSearchHistory(
                        searchHistoryItem);
                searchHistoryItem = null;
            }
            if (poiSearchResult.getBuslineList() != null
                    && poiSearchResult.getBuslineList().size() > 0) {
                go2BusList(poiSearchResult);
            } else {
                PoiInfo poiInfo = poiSearchResult.getList().get(0);
                if (checkPoliticalZone(poiInfo) == 0) {
                    goMapPoiList(poiSearchResult);
                }
            }
        }
    }

    /**
     * Handles a POI lookup by pid. The map is zoomed to 12 for items that MapUtil.isFengjing
     * accepts and to 15 for others before the coordinates are checked. A result whose x or y is 0
     * shows the failure hint and returns without saving history.
     */
    @Override
    public void onSearchPoi(SearchResult poiSearchResult) {

        if (mapManager != null) {
            mapManager.hideProgress();
        }
        int message = 0;
        if (poiSearchResult == null
                || (poiSearchResult.getList() == null || poiSearchResult
                .getList().size() == 0)
                && (poiSearchResult.getBuslineList() == null || poiSearchResult
                .getBuslineList().size() == 0)) {
            message = MapUtil.buildFailSearchHint(poiSearchResult);
            MapUtil.showToastWhenFailIfNeed(getActivity(), message);
        } else {
            PoiInfo poiInfo = poiSearchResult.getList().get(0);
            if (dataAdapter.isHistory()) {
                // For a history entry of type 2, the stored coordinates replace those returned by
                // the POI lookup. historyItem is set only by history clicks, so it is null when an
                // often-place header was tapped while the history shows.
                if (historyItem != null && historyItem.type == 2) {
                    poiInfo.x = historyItem.poiInfo.x;
                    poiInfo.y = historyItem.poiInfo.y;
                }
            }
            if (checkPoliticalZone(poiInfo) == 0) {
                if (MapUtil.isFengjing(poiInfo)) {
                    mapManager.getMapMediator().zoomImmediately(12f, 300);
                } else {
                    mapManager.getMapMediator().zoomImmediately(15f, 300);
                }
                if (poiInfo.x == 0 || poiInfo.y == 0) {
                    message = MapUtil.buildFailSearchHint(poiSearchResult);
                    MapUtil.showToastWhenFailIfNeed(getActivity(), message);
                    return;
                } else {
                    if (needHackResultNameWithKeyWord) {
                        // The name comes from the keyword field, which only the pid branch of
                        // onMapSearchSuggestionClicked assigns. Other paths that set the flag use
                        // whatever keyword last held.
                        poiInfo.name = keyword;
                        poiSearchResult.setKeyword(keyword);
                    }
                    goMapPoiList(poiSearchResult);
                }
            }
            if (searchHistoryItem != null) {
                HistoryManager.getHistoryManager().saveSearchHistory(
                        searchHistoryItem);
                searchHistoryItem = null;
            }
        }
    }

    /**
     * Opens the next screen for POI results. With exactly one item after MapUtil.filterSearchList,
     * the single-detail screen opens, tagged as an around or normal search; otherwise the map list
     * opens with the full result JSON. The city-switch toast is checked against the first filtered
     * item.
     */
    private void goMapPoiList(SearchResult poiSearchResult) {
        go2FragmentTag = "MapPoiListFragment";
        String json = new Gson().toJson(poiSearchResult);
        if (mapManager != null) {
            if (NavigationActivity.dotUtils != null) {
                NavigationActivity.dotUtils.markSearch();
            }
            mapManager.hideProgress();
            List<SearchResult.PoiInfo> filterSearchList = MapUtil
                    .filterSearchList(poiSearchResult);
            PoiInfo poiInfo = filterSearchList.get(0);
            if (filterSearchList.size() == 1) {
                SingleAndDetailInfo buildSearchInfo = SingleAndDetailInfo
                        .buildSearchInfo(poiInfo, poiSearchResult.getKeyword());
                if (getArguments().getInt(KEY_SEARCH_TYPE) == TYPE_SEARCH_AROUND) {
                    buildSearchInfo.setSearchType(SearchType.TYPE_AROUND);
                } else {
                    buildSearchInfo.setSearchType(SearchType.TYPE_NORMAL);
                }
                mapManager.go2SingleAndDetail("SearchOftenFragment",
                        buildSearchInfo);
            } else {
                mapManager.go2mapPoiList("SearchOftenFragment", json);
            }
            popCitySwitchHintIfNeed(poiInfo);
        }
    }

    /**
     * Shows suggestion results. A reply whose keyword differs from keyword_sug, an empty search
     * box or an empty list is ignored. Own-position entries are removed, and the rest are
     * filtered, reordered by getSortList and shown with distances. The quick-word grid is then
     * hidden, and needRestoreQuickWords remembers whether it was visible.
     */
    @Override
    public void onSearchSuggestion(SearchResult poiSearchResult) {
        // 针对不能停止搜索的修改
        if ((keyword_sug == null || keyword_sug.equals(poiSearchResult.getKeyword()))
                && clearableEditText!=null && clearableEditText.getText()!=null) {
			String text = clearableEditText.getText().toString();
            if (!TextUtils.isEmpty(text)) {
				// 显示结果
				List<PoiInfo> tempList = poiSearchResult.getList();
                if (tempList == null || tempList.size() == 0) {
                    return;
                }
                List<SearchHistoryItem> poilistInfos = new ArrayList<SearchHistoryItem>();
                for (int i = 0; i < tempList.size(); i++) {
                    SearchHistoryItem item = new SearchHistoryItem();
                    item.poiInfo = tempList.get(i);
                    poilistInfos.add(item);
                }

				// The CopyOnWriteArrayList iterator works on a snapshot, so removing items during
				// this for-each does not throw ConcurrentModificationException.
				CopyOnWriteArrayList<SearchHistoryItem> poiInfos = new CopyOnWriteArrayList<SearchHistoryItem>(poilistInfos);
                for (SearchHistoryItem item : poiInfos) {
                    PoiInfo poiInfo = item.poiInfo;
                    if (poiInfo.name.equals("我的位置")
                            || poiInfo.name.equals("我的位置")) {
                        poiInfos.remove(item);
                    }

                }
                List<SearchHistoryItem> data = new ArrayList<SearchHistoryItem>(poiInfos);
                data = filterListData(data);
                data = getSortList(keyword_sug, data);
                PoiInfo mypoi = mapManager.getMapMediator().getMyPoi();
                LatLng myCoodinate = MapUtil.getLatLng(mypoi);
                dataAdapter.setHistory(false);
                dataAdapter.setSort(isSort);
                dataAdapter.setData(keyword_sug, myCoodinate, data);
                lv_result.setVisibility(View.VISIBLE);
                if (searchHistoryListController != null) {
                    searchHistoryListController.switchNormal();
                }
                // The adapter is set again after switchNormal, which may have changed the list's
                // header and footer views.
                lv_result.setAdapter(dataAdapter);
                dataAdapter.notifyDataSetChanged();
                try {
                    View view = getView();
                    if(view!=null){
							view.findViewById(R.id.quick_navi_divider)
									.setVisibility(View.GONE);
                        if (view.findViewById(R.id.quickwords).getVisibility() == View.VISIBLE) {
                            needRestoreQuickWords = true;
                        }
                        GridView quickwords = (GridView) view
                                .findViewById(R.id.quickwords);
                        quickwords.setVisibility(View.GONE);
                        view.findViewById(R.id.quickwords_divider)
                                .setVisibility(View.GONE);
							}
                } catch (Exception e) {
                    e.printStackTrace();
							}
                DotUtils.onEvent("sh_list_sug");

				}
			}
	}

    @Override
    public void onSearchMapPoi(SearchResult searchResult) {
    }

    @Override
    public void onSearchMapDti(SearchResult searchResult) {
    }

    /**
     * Handles a nearby search. An empty result without city suggestions, or a first item with
     * coordinates (0,0), is retried once at range 100000 around KEY_CENTER. A second empty result
     * shows the failure hint. A political-zone hit only moves the map.
     */
    @Override
    public void onSearchNearby(SearchResult poiSearchResult) {
        if (mapManager != null) {
            mapManager.hideProgress();
        }
        int message = 0;
        if (poiSearchResult == null) {
            message = MapUtil.buildFailSearchHint(poiSearchResult);
            MapUtil.showToastWhenFailIfNeed(getActivity(), message);
        } else if (poiSearchResult.getRouteInfo() != null) {
            doRouteInfo(poiSearchResult);
        } else if (MapUtil.isListEmpty(poiSearchResult.getList())
                && MapUtil.isListEmpty(poiSearchResult.getBuslineList())) {
            if (doCitySuggestion(poiSearchResult) == 0) {
                // 当前周边搜索结果为空则扩大搜索范围
                if (expandSearchRange) {
                    message = MapUtil.buildFailSearchHint(poiSearchResult);
                    MapUtil.showToastWhenFailIfNeed(getActivity(), message);
                } else {
                    expandSearchRange = true;
                    mapManager
                            .showProgress(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    mSearch.cancelSearchNearby();
                                }
                            });
                    LatLng center = getArguments().getParcelable(KEY_CENTER);
                    Search search = new Search(getActivity()
                            .getApplicationContext(), this);
                    MapUtil.initSearchSignature(getActivity()
                            .getApplicationContext());
                    search.setLocation(center.latitude, center.longitude);
                    search.setCityName(cityName);
                    search.searchNearby(poiSearchResult.getKeyword(),
                            center.latitude, center.longitude, 100000, 0, 30,
                            MapUtil.getGeneralSearchParams());
                    BackUpSearchInfo backUpSearchInfo = BackUpSearchInfo
                            .buildForAround(search, 100000, MapUtil.getGeneralSearchParams());
                    mapManager.getMapMediator().getMapViewController()
                            .setBackUpSearchInfo(backUpSearchInfo);
                }
            }
        } else if (!MapUtil.isListEmpty(poiSearchResult.getBuslineList())) {
            if (searchHistoryItem != null) {
                HistoryManager.getHistoryManager().saveSearchHistory(
                        searchHistoryItem);
                searchHistoryItem = null;
            }
            go2BusList(poiSearchResult);
        } else {
            PoiInfo poiInfo = poiSearchResult.getList().get(0);
            // 针对带省直辖市的的处理方式
            if (checkPoliticalZone(poiInfo) == 1) {
				return;
			}
            // A first item at exactly (0,0) counts as not found and takes the same retry-or-fail
            // path as an empty list.
            if (poiInfo.x == 0 && poiInfo.y == 0) {
                if (expandSearchRange) {
                    message = MapUtil.buildFailSearchHint(poiSearchResult);
                    MapUtil.showToastWhenFailIfNeed(getActivity(), message);
                } else {
                    expandSearchRange = true;
                    mapManager
                            .showProgress(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    mSearch.cancelSearchNearby();
                                }
                            });
                    LatLng center = getArguments().getParcelable(KEY_CENTER);
                    Search search = new Search(getActivity()
                            .getApplicationContext(), this);
                    MapUtil.initSearchSignature(getActivity()
                            .getApplicationContext());
                    search.setLocation(center.latitude, center.longitude);
                    search.setCityName(cityName);
                    search.searchNearby(poiSearchResult.getKeyword(),
                            center.latitude, center.longitude, 100000, 0, 30,
                            MapUtil.getGeneralSearchParams());
                    BackUpSearchInfo backUpSearchInfo = BackUpSearchInfo
                            .buildForAround(search, 100000, MapUtil.getGeneralSearchParams());
                    mapManager.getMapMediator().getMapViewController()
                            .setBackUpSearchInfo(backUpSearchInfo);
                }
            } else {
                zoomMapIfNeed(poiSearchResult);
                goMapPoiList(poiSearchResult);
                if (searchHistoryItem != null) {
                    HistoryManager.getHistoryManager().saveSearchHistory(
                            searchHistoryItem);
                    searchHistoryItem = null;
                }
            }
        }
    }

    /**
     * 检查是否为省、直辖市、地市或国家，是则直接缩放地图到对应级别
     */
    private int checkPoliticalZone(PoiInfo poiInfo) {
        int zoom = -1;
        if ("地名地址信息;行政地名;省级地名".equals(poiInfo.type)) {
            if (MapUtil.isZhiXiaCity(poiInfo)) {
                // 国内直辖市,地图放到区县
                zoom = 9;
            } else {
                // 搜索省名称, 查询结果,无需进入poi详情页,点击结果,直接进行地图缩到省级别操作
                zoom = 5;
            }
        } else if ("地名地址信息;行政地名;国家".equals(poiInfo.type)) {
            zoom = 4;
        } else if ("地名地址信息;行政地名;地市级地名".equals(poiInfo.type)) {
            zoom = 10;
        }
        int result = -1;
        if (zoom == -1) {
            result = 0;
        } else {
            result = 1;
            MapFragment mapFragment = (MapFragment) mapManager
                    .getMapMediator().getHostActivity().getSupportFragmentManager()
                    .findFragmentByTag("MapFragment");
            MoveCityInfo moveCityInfo = new MoveCityInfo();
            moveCityInfo.zoomLevel = zoom;
            moveCityInfo.cityCenter = MapUtil.getLatLng(poiInfo);
            mapFragment.setMoveCityInfo(moveCityInfo);
            mapManager.back2Tag("MapFragment");
            popCitySwitchHintIfNeed(poiInfo);
        }
        return result;
    }

    /**
     * Shows an "already switched to" toast with the POI's city when that city is non-empty and
     * differs from the last screen-centre city. onActionGeocode and onActionGeocodeAround set that
     * city.
     */
    private void popCitySwitchHintIfNeed(PoiInfo poiInfo) {
        MapViewController mapViewController = mapManager.getMapMediator()
                .getMapViewController();
        ScreenCenterCityInfo lastScreenCenterCity = mapViewController
                .getLastScreenCenterCity();
        if (!ScreenCenterCityInfo.isSameCity(lastScreenCenterCity, poiInfo)
                && !TextUtils.isEmpty(poiInfo.city)) {
            ToastUtils.show(getActivity(),
                    String.format("已切换到%s", poiInfo.city));
        }
    }

    /**
     * Handles a successful car, walk or bike plan. Actions 6 and 7 save the route and the
     * jumpPoiInfo history, draw the lines and open the route result with that POI. Other actions
     * save the route keyword as type 1 history, store the travel mode, open the route screen with
     * the serialised endpoints, then draw the lines and open the result.
     */
    @Override
    public void onRoutePlanSuccess(long sender, int type, QHRouteInfo[] routes) {
		int arg = getArguments().getInt(KEY_ACTION);
		if (arg == 6 || arg == 7) {
			// 回家回公司
			PoiInfo mypoi = mapManager.getMapMediator().getMyPoi();
			RoutineHistoryItem routineHistoryItem = new RoutineHistoryItem();
			routineHistoryItem.qidian = mypoi;
			routineHistoryItem.zhongdian = jumpPoiInfo;
			HistoryManager.getHistoryManager().saveRoutineHistory(
					routineHistoryItem);
			// 保存搜索历史
			SearchHistoryItem searchHistoryItem = new SearchHistoryItem();
			searchHistoryItem.poiInfo = jumpPoiInfo;
			HistoryManager.getHistoryManager().saveSearchHistory(
					searchHistoryItem);
			mapManager.getMapMediator().addRoutineLines(sender, type, routes);
			// The mediator's listener is cleared before navigating, so later plans started
			// elsewhere do not call back into this fragment.
			mapManager.getMapMediator().setResultListener(null);
			mapManager.getMapMediator().seeWholeRoutine();
			mapManager.hideProgress();
			String json = new Gson().toJson(jumpPoiInfo,
					new TypeToken<SearchResult.PoiInfo>() {
					}.getType());
			mapManager.go2routineResult("SearchOftenFragment", json, arg);
		} else {
			// 搜索的历史先保存起来
			SearchHistoryItem searchHistoryItem = new SearchHistoryItem();
			searchHistoryItem.type = 1;
			PoiInfo poiInfo = new PoiInfo();
			poiInfo.name = keyword_route;
			searchHistoryItem.poiInfo = poiInfo;
			HistoryManager.getHistoryManager().saveSearchHistory(
					searchHistoryItem);
			// Saves the travel mode actually used, which onChaxunRouteInternal may have switched,
			// as the next default.
			SettingManager.getInstance().putInt("routetype",
					MapUtil.gettravelMode(currentRouteTypeId));
			String strStart = new Gson().toJson(getStart_Poi(),
					new TypeToken<SearchResult.PoiInfo>(){}.getType());
			String strEnd = new Gson().toJson(getEnd_Poi(),
					new TypeToken<SearchResult.PoiInfo>(){}.getType());
			mapManager.go2routine("SearchOftenFragment", strStart,
					strEnd, ACTION_SEARCH_ROUTE);
			mapManager.getMapMediator().addRoutineLines(sender, type, routes);
			mapManager.getMapMediator().setResultListener(null);
			mapManager.getMapMediator().seeWholeRoutine();
			mapManager.hideProgress();
			mapManager.go2routineResult("SearchOftenFragment");
			isSwitchWithRules = false;
		}
	}

	/**
	 * Handles a failed plan. Actions 6 and 7 open the route result in its failed state. For other
	 * actions, error code 1005 leaves the screen and progress as they are, and every other code
	 * opens the route screen with the endpoints and a failed result.
	 */
	@Override
	public void onRoutePlanFail(int errorType, int errorCode) {
		int arg = getArguments().getInt(KEY_ACTION);
		if (arg == 6 || arg == 7) {
			// 回家回公司
			mapManager.getMapMediator().setResultListener(null);
			mapManager.hideProgress();
			mapManager.go2routineResult("SearchOftenFragment", false);
		} else {
			if (errorCode != 1005) {
				SettingManager.getInstance().putInt("routetype",
						MapUtil.gettravelMode(currentRouteTypeId));
				String strStart = new Gson().toJson(getStart_Poi(),
						new TypeToken<SearchResult.PoiInfo>(){}.getType());
				String strEnd = new Gson().toJson(getEnd_Poi(),
						new TypeToken<SearchResult.PoiInfo>(){}.getType());
				mapManager.go2routine("SearchOftenFragment", strStart,
						strEnd, SearchOftenFragment.ACTION_SEARCH_ROUTE);
				mapManager.getMapMediator().setResultListener(null);
				mapManager.hideProgress();
				mapManager.go2routineResult("SearchOftenFragment",false);
			}
		}
	}

	/**
	 * Starts a transit plan from start_poi to end_poi, using the "buspolicy" setting (default 0)
	 * and the current time as departure. The test switch moves the planner to its alternate
	 * service and shows a toast.
	 */
	private void onBusPlanRoutine(PoiInfo start_poi, PoiInfo end_poi) {
		if (NavigationActivity.dotUtils != null) {
			NavigationActivity.dotUtils.markRouteBus();
		}
		transitSearch = new QHTransitRouteSearch();
		if (TestValue.getInstance().isGongjiaoTest()) {  
			transitSearch.SwitchService(false);
			ToastUtils.show(getActivity(),"启用公交规划测试地址");
		}
		transitSearch.setListener(this);
		LatLng from = new LatLng(start_poi.y, start_poi.x);
		LatLng to = new LatLng(end_poi.y, end_poi.x);
		int busPolicy = SettingManager.getInstance().getInt("buspolicy",
				0);
		isCityToCity = false;
		transitSearch.calculateTransitRoute(from, to, busPolicy,
                new Date());
	}

	/**
	 * Handles a transit result. On error, the first time only, endpoints under 2000 m apart are
	 * re-planned by car through chaxunHandler. Otherwise the route screen and an empty bus result
	 * open. A success with a single route whose whole length is walking is also re-planned by car
	 * when under 2000 m.
	 */
	@Override
	public void onTransitRouteResult(QHTransitRouteResult transitRouteResult,
			int errorCode) {
		mapManager.hideProgress();
		if (errorCode != 0) {
			if (!isSwitchWithRules) {
				float result[] = new float[3];
				Location.distanceBetween(start_Poi.y, start_Poi.x, end_Poi.y,
						end_Poi.x, result);
				// The distance is measured between start_Poi and end_Poi, the fields set by
				// onActionSearchRoute, not the arguments given to onBusPlanRoutine.
				if (result[0] < 2000) {
					currentRouteTypeId = R.id.rb_jiache;
					Message msg = Message.obtain();
					RoutineHistoryItem routineHistoryItem = new RoutineHistoryItem();
					routineHistoryItem.qidian = start_Poi;
					routineHistoryItem.zhongdian = end_Poi;
					msg.obj = routineHistoryItem;
					msg.what = 0;
					chaxunHandler.sendMessage(msg);
					isSwitchWithRules = true;
					return;
				}
			}
			String strStart = new Gson().toJson(getStart_Poi(),
					new TypeToken<SearchResult.PoiInfo>(){}.getType());
			String strEnd = new Gson().toJson(getEnd_Poi(),
					new TypeToken<SearchResult.PoiInfo>(){}.getType());
			mapManager.go2routine("SearchOftenFragment", strStart,
					strEnd, ACTION_SEARCH_ROUTE);
			mapManager.go2busResult1("SearchOftenFragment",
					null);
			isSwitchWithRules = false;
		} else {
			List<QHTransitRoute> routeList = transitRouteResult.getRouteList();
			if (routeList.size() == 1) {
				QHTransitRoute transitRoute = routeList.get(0);
				// If the total distance equals the walking distance, the only route is walking all
				// the way. The method returns here in that case, whether or not a car re-plan was
				// sent.
				if (transitRoute.getDistance() == transitRoute
						.getWalkDistance()) {
					float result[] = new float[3];
					Location.distanceBetween(start_Poi.y, start_Poi.x,
							end_Poi.y, end_Poi.x, result);
					if (result[0] < 2000) {
						currentRouteTypeId = R.id.rb_jiache;
						Message msg = Message.obtain();
						RoutineHistoryItem routineHistoryItem = new RoutineHistoryItem();
						routineHistoryItem.qidian = start_Poi;
						routineHistoryItem.zhongdian = end_Poi;
						msg.obj = routineHistoryItem;
						msg.what = 0;
						chaxunHandler.sendMessage(msg);
						isSwitchWithRules = true;
					}
					return;
				}
			}
			// 搜索的历史先保存起来
			SettingManager.getInstance().putInt("routetype",
					MapUtil.gettravelMode(currentRouteTypeId));
			SearchHistoryItem searchHistoryItem = new SearchHistoryItem();
			searchHistoryItem.type = 1;
			PoiInfo poiInfo = new PoiInfo();
			poiInfo.name = keyword_route;
			searchHistoryItem.poiInfo = poiInfo;
			HistoryManager.getHistoryManager().saveSearchHistory(
					searchHistoryItem);
			String strStart = new Gson().toJson(getStart_Poi(),
					new TypeToken<SearchResult.PoiInfo>(){}.getType());
			String strEnd = new Gson().toJson(getEnd_Poi(),
					new TypeToken<SearchResult.PoiInfo>(){}.getType());
			mapManager.go2routine("SearchOftenFragment", strStart,
					strEnd, ACTION_SEARCH_ROUTE);
			String type = transitRouteResult.getType();
			// The result type picks the screen. "train" opens the city-to-city view with 0,
			// "plain" with 1, and any other type opens the bus result list.
			if ("train".equals(type)) {
				mapManager.go2CityToCity("SearchOftenFragment",
						transitRouteResult, 0);
			} else if ("plain".equals(type)) {
				mapManager.go2CityToCity("SearchOftenFragment",
						transitRouteResult, 1);
			} else {
				mapManager.go2busResult1("SearchOftenFragment",
						transitRouteResult);
			}
			isSwitchWithRules = false;
		}
	}

	public PoiInfo getStart_Poi() {
		return start_Poi;
	}

	public void setStart_Poi(PoiInfo start_Poi) {
		this.start_Poi = start_Poi;
	}

	public PoiInfo getEnd_Poi() {
		return end_Poi;
	}

	public void setEnd_Poi(PoiInfo end_Poi) {
		this.end_Poi = end_Poi;
	}

	/**
	 * Resolves the endpoints of a route query. When startcount is at most 1, the start comes from
	 * the own position for "." or the own-position name, or else from a single startpoi. When
	 * endcount is also at most 1 the end is resolved the same way and planning starts; with more
	 * ends the end chooser opens with the start. For example, startcount 1 with endcount 3 opens
	 * the end chooser.
	 */
	private void onActionSearchRoute(Message msg) {
		SearchResult searchResult = (SearchResult) msg.obj;
		SearchResult.RouteInfo routeInfo = searchResult
				.getRouteInfo();
		keyword_route = searchResult.getKeyword();
		// routeInfo is assumed non-null, as doRouteInfo is only reached after getRouteInfo
		// returned non-null.
		if (routeInfo.startcount <= 1) {
			PoiInfo startPoi = null;
			if (".".equals(routeInfo.startkey) || "我的位置".equals(searchResult.getRouteInfo().startkey)) {
				if (mapManager != null) {
					SearchResult.PoiInfo myPoi = mapManager.getMapMediator()
							.getMyPoi();
					if (myPoi == null) {
						if (getActivity() != null) {
							ToastUtils.show(getActivity()
									.getApplicationContext(),
									R.string.search_route_fail);
						}
						return;
					}
					startPoi = myPoi;
				}
			} else {
				if (routeInfo.startpoi != null && routeInfo.startpoi.size() == 1) {
					startPoi = routeInfo.startpoi.get(0);
				}
			}

			if (startPoi != null) {
				setStart_Poi(startPoi);
				PoiInfo endPoi = null;
				if (routeInfo.endcount <= 1) {
					if (".".equals(searchResult.getRouteInfo().endkey) || "我的位置".equals(searchResult.getRouteInfo().endkey)) {
						SearchResult.PoiInfo myPoi = mapManager
								.getMapMediator().getMyPoi();
						if (myPoi == null) {
							if (getActivity() != null) {
								ToastUtils.show(getActivity()
										.getApplicationContext(),
										R.string.search_route_fail);
							}
							return;
						}
						endPoi = myPoi;
					}else {
						if (searchResult.getRouteInfo().endpoi != null
								&& searchResult.getRouteInfo().endpoi.size() > 0) {
							// When the end is not the own position, the first endpoi is taken even
							// if there are several, because endcount already said at most one.
							endPoi = searchResult.getRouteInfo().endpoi.get(0);
						}else {
							if (getActivity() != null) {
								ToastUtils.show(getActivity()
										.getApplicationContext(),
										R.string.search_route_fail);
							}
							return;
						}
					}
					setEnd_Poi(endPoi);
					// start_Poi and end_Poi are stored before planning because the transit
					// fallback and the result screens read the fields, not these locals.
					int errorCode = onChaxunRouteInternal(startPoi, endPoi);
					showError(errorCode);
				} else {
					String strSearchResult = new Gson().toJson(searchResult,
							new TypeToken<SearchResult>() {
							}.getType());
					// 搜索路线直接相应终点poi搜索
					mapManager.go2poiListChooser4SearchEnd(
							Tag, strSearchResult,
							startPoi);
				}
			}else {
				if (getActivity() != null) {
					ToastUtils.show(getActivity().getApplicationContext(),
							R.string.search_route_fail);
				}
			}
		} else if ((routeInfo.startpoi == null || routeInfo.startpoi.size() <= 1)
				|| (routeInfo.endpoi == null || routeInfo.endpoi.size() <= 0)) {
			// Several starts open the start chooser only when the end is the own position.
			// Otherwise a route-failure toast is shown.
			if (".".equals(routeInfo.endkey) || "我的位置".equals(searchResult.getRouteInfo().endkey)) {
				String strSearchResult = new Gson().toJson(searchResult,
						new TypeToken<SearchResult>() {
						}.getType());
				mapManager.go2poiListChooser4SearchStart(
						Tag, strSearchResult);
			}else {
				if (getActivity() != null) {
					ToastUtils.show(getActivity().getApplicationContext(),
							R.string.search_route_fail);
				}
			}
		} else {
			String strSearchResult = new Gson().toJson(searchResult,
					new TypeToken<SearchResult>() {
					}.getType());
			mapManager.go2poiListChooser4SearchStart(Tag,
					strSearchResult);
		}
	}
	/**
	 * Finishes the centre geocode. A null result counts as code -1. On success with a city name,
	 * the result and city are kept, and outside an around search the screen-centre city is
	 * updated. isRequestCenter is cleared in every case, and then a held POI is handled, or else a
	 * held keyword is searched or the history shown.
	 */
	private void onActionGeocode(Message msg) {
        RegeocodeResult resultFromLocation = (RegeocodeResult) msg.obj;
        int code = resultFromLocation == null ? -1 : resultFromLocation.code;
        if (code == 0) {
			QHAddress qhAddress = resultFromLocation.getAddressDetail();
			if (qhAddress != null) {
				String cityName = qhAddress.getCityName();
				if (!TextUtils.isEmpty(cityName)) {
					this.geocoderResult = resultFromLocation;
					this.cityName = cityName;
					// For an around search the centre is the given point, not the screen centre,
					// so the screen-centre city is left alone here. The second geocode message
					// (ACTION_GEO_CODE_AROUND) sets it instead.
					if (getArguments().getInt(KEY_SEARCH_TYPE) != TYPE_SEARCH_AROUND) {
						ScreenCenterCityInfo centerCityInfo = ScreenCenterCityInfo
								.buildWithNameAndCode(cityName, qhAddress.getAdcode());
						mapManager.getMapMediator().getMapViewController()
								.setLastScreenCenterCity(centerCityInfo);
					}
				}
			}
		}
		isRequestCenter = false;
		// 开启线程逆编码完成再处理
		if (isWaitingPoiInfo) {
			// Both flags are cleared together, so after the geocode only one held action runs, and
			// a held POI wins over a held keyword.
			isWaitingPoiInfo = false;
			isWaitingSuggest = false;
			handlerPoiInfo(poiInfo);
		} else if (isWaitingSuggest) {
			isWaitingPoiInfo = false;
			isWaitingSuggest = false;
			if (TextUtils.isEmpty(keyword_sug)) {
				displayHistoryItems();
			} else {
				initSearchConditions();
				mSearch.searchSuggestion(keyword_sug);
			}
		}
	}

	/**
	 * Handles the second geocode of an around search. It stores the result and sets the
	 * screen-centre city but leaves cityName unchanged. The result is read without a null check.
	 */
	private void onActionGeocodeAround(Message msg) {
		RegeocodeResult resultFromLocation = (RegeocodeResult) msg.obj;
		int code = resultFromLocation.code;
		if (code == 0) {
			QHAddress qhAddress = resultFromLocation.getAddressDetail();
			if (qhAddress != null) {
				String cityName = qhAddress.getCityName();
				if (!TextUtils.isEmpty(cityName)) {
					this.geocoderResult = resultFromLocation;
					ScreenCenterCityInfo centerCityInfo = ScreenCenterCityInfo
							.buildWithNameAndCode(cityName,
									qhAddress.getAdcode());
					mapManager.getMapMediator().getMapViewController()
							.setLastScreenCenterCity(centerCityInfo);
				}
			}
		}
	}

	/**
	 * Prepares mSearch before a request. The zoom defaults to 15 when no camera is known. Above
	 * zoom 6 the city (or the mediator's city) and the centre point are sent; at 6 or below, both
	 * are cleared, so zoom 5 gives a search with no city and location (0,0).
	 */
	private void initSearchConditions() {
		if (mSearch != null) {
			float zoom = 15f;
			MapCtrl mapCtrl = mapManager.getMapMediator().getMapCtrl();
			if (mapCtrl != null) {
				CameraPosition camera = mapCtrl.getCameraPosition();
				if (camera != null) {
					zoom = camera.zoom;
				}
			}
			if (zoom > 6) { // 在此zoom级别内允许上报到服务器
				// 当前城市
				if (TextUtils.isEmpty(cityName)) {
					cityName = mapManager.getMapMediator().getMyCity();
				}
				if (cityName != null) {
					mSearch.setCityName(cityName);
				} else {
					mSearch.setCityName("");
				}
				// 中心点经纬度
				if (screenCoor != null) {
					mSearch.setLocation(screenCoor.latitude,
							screenCoor.longitude);
				} else {
					mSearch.setLocation(0, 0);
				}
			} else {
				mSearch.setCityName("");
				mSearch.setLocation(0, 0);
			}
		}
	}

	// 路线查询逻辑
	public void onChaxunRoute(PoiInfo start_poi, PoiInfo end_poi) {
		int errorCode = onChaxunRouteInternal(start_poi, end_poi);
		showError(errorCode);
	}

	/**
	 * Checks the endpoints in order and returns a code: 6 offline, 1 no start, 2 no end, 3 same
	 * name or same coordinates, 4 or 5 a zero coordinate on start or end. It returns -1 when
	 * mapManager is null and 0 once a plan is queued. Before queuing, a non-walking mode under 400
	 * m switches to walking with a toast, and walking over 2000 m switches to car; for example,
	 * 350 m by car becomes a walk.
	 */
	private int onChaxunRouteInternal(PoiInfo start_poi, PoiInfo end_poi) {
		int errorCode = 3; // 1不设置起点,2不设置终点,3起点终点相同,4错误的起点,5错误的终点
		if (!NetworkUtils.isNetworkAvailable(getActivity())) {
			errorCode = 6; // 6 无网络
		} else if (start_poi == null) {
			errorCode = 1;
		} else if (end_poi == null) {
			errorCode = 2;
		} else if (start_poi.name.equals("我的位置")
				&& start_poi.name.equals(end_poi.name)) {
			errorCode = 3;
		} else if (start_poi.name.equals("我的位置")
				&& start_poi.name.equals(end_poi.name)) {
			errorCode = 3;
		} else if (start_poi.x == end_poi.x && start_poi.y == end_poi.y) {
			errorCode = 3;
		} else if (start_poi.x == 0 || start_poi.y == 0) {
			errorCode = 4;
		} else if (end_poi.x == 0 || end_poi.y == 0) {
			errorCode = 5;
		} else if (mapManager != null) {
			if (currentRouteTypeId != R.id.rb_buxing) {
				float result[] = new float[3];
				Location.distanceBetween(start_poi.y, start_poi.x, end_poi.y,
						end_poi.x, result);
				if (result[0] < 400) {
					currentRouteTypeId = R.id.rb_buxing;
					ToastUtils.show(getActivity(), R.string.busswitch2walk);
				}
			} else {
				float result[] = new float[3];
				Location.distanceBetween(start_poi.y, start_poi.x, end_poi.y,
						end_poi.x, result);
				if (result[0] > 2000) {
					currentRouteTypeId = R.id.rb_jiache;
				}
			}
			Message msg = Message.obtain();
			RoutineHistoryItem routineHistoryItem = new RoutineHistoryItem();
			routineHistoryItem.qidian = start_poi;
			routineHistoryItem.zhongdian = end_poi;
			msg.obj = routineHistoryItem;
			msg.what = 0;
			// The plan is queued on chaxunHandler rather than started inline, so it runs after the
			// current callback returns.
			chaxunHandler.sendMessage(msg);
			errorCode = 0;
		} else {
			errorCode = -1;
		}
		return errorCode;
	}
	/**
	 * Shows the message for a code from onChaxunRouteInternal. Codes 0 and -1 show nothing, and 6
	 * opens the network dialog.
	 */
	private void showError(int errorCode) {
		if (errorCode == 1) {
			ToastUtils.show(getActivity(), "请设置起点");
		} else if (errorCode == 2) {
			ToastUtils.show(getActivity(), "请设置终点");
		} else if (errorCode == 3) {
			ToastUtils.show(getActivity(), "起终点相同");
		} else if (errorCode == 4) {
			ToastUtils.show(getActivity(), "无效的起点");
		} else if (errorCode == 5) {
			ToastUtils.show(getActivity(), "无效的终点");
		} else if (errorCode == 6) {
			showNetWorkError();
		}
	}

	/**
	 * Offers to open the Wi-Fi settings. The builder takes theme id 3, and a dialog that is
	 * already showing is kept, so repeated calls do not stack dialogs.
	 */
	private void showNetWorkError() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),
				3);
		builder.setTitle("网络设置");
		builder.setMessage(R.string.network_unavailable);
		builder.setNegativeButton("打开网络设置",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface arg0, int arg1) {
						Intent intent = new Intent(
								Settings.ACTION_WIFI_SETTINGS);
						getActivity().startActivity(intent);
						// alertDialog is assigned before show, so this field refers to the dialog
						// whose button was pressed.
						alertDialog.dismiss();
					}
				});
		if (alertDialog == null || !alertDialog.isShowing()) {
			alertDialog = builder.create(); // 创建AlertDialog对象
			alertDialog.show();
		}
	}
	/**
	 * Posts the route-info result to the main handler. onActionSearchRoute then runs after the
	 * current search callback has returned.
	 */
	private void doRouteInfo(SearchResult poiSearchResult) {
		Message msg = Message.obtain();
		msg.what = ACTION_SEARCH_ROUTE;
		msg.obj = poiSearchResult;
		handler.sendMessage(msg);
	}

	/**
	 * Opens the city chooser with the whole result when city suggestions exist, and returns 1. It
	 * returns 0 when there are none, and then the callers show the failure hint.
	 */
	private int doCitySuggestion(SearchResult poiSearchResult) {
		List<CitySuggestion> citySuggestion = poiSearchResult
				.getCitySuggestion();
		int result = 0;
		if (!MapUtil.isListEmpty(citySuggestion)) {
			String json = new Gson().toJson(poiSearchResult,
					new TypeToken<SearchResult>() {
					}.getType());
			if (mapManager != null) {
				mapManager.go2cityListChooser("SearchOftenFragment", json);
			}
			result = 1;
		}
		return result;
	}

	/**
	 * Zooms only when the result has exactly one POI: to 12 for items that MapUtil.isFengjing
	 * accepts, and to 15 for the rest.
	 */
	private void zoomMapIfNeed(SearchResult poiSearchResult) {
		if (poiSearchResult.getList().size() == 1) {
			PoiInfo poiInfo = poiSearchResult.getList().get(0);
			if (MapUtil.isFengjing(poiInfo)) {
				mapManager.getMapMediator().zoomImmediately(12f, 300);
			} else {
				mapManager.getMapMediator().zoomImmediately(15f, 300);
			}
		}
	}

	/**
	 * True for the home and company actions 4, 5, 6, 7, 10, 11, 16 and 17. initQuickWords hides
	 * the quick words for these. An absent action reads as 0 and gives false.
	 */
	private boolean isSetHorC() {
		int arg = getArguments().getInt(KEY_ACTION);
		return arg == 6 || arg == 11 || arg == 10
				|| arg == 7 || arg == 4 || arg == 5 || arg == 16 || arg == 17;
	}
}
