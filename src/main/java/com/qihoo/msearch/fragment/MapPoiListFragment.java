/*
 * Shows search results for points of interest in a sliding-up panel over a shared map, with one
 * marker per result, and keeps the panel, the map camera and the list in step. The factory methods
 * pass a JSON SearchResult that onCreateView parses into poiList. initMarkers turns poiList into
 * markListForAction, the adapter renders the rows, and boundAllPois fits the camera to the visible
 * markers above the panel. Paging, filter confirmation and "search this area" all send queries
 * through the backup search object or mSearch, with this fragment as listener.
 * dispatchSearchResult then routes each answer by the isWaitingFilter and isRegionFilter flags.
 * Tapping a row, a marker or a base-map POI, or long-pressing the map, hands a SingleAndDetailInfo
 * to the detail page and sets go2FragmentTag so onDestroyView keeps the markers for the way back.
 */
package com.qihoo.msearch.fragment;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.MotionEventCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.qihoo.haosou.msearchpublic.util.LogUtils;
import com.qihoo.msearch.activity.AppGlobal;
import com.qihoo.msearch.activity.NavigationActivity;
import com.qihoo.msearch.base.adapter.PoiInfoBaseViewHolder;
import com.qihoo.msearch.base.adapter.SearchPoiListAdapter;
import com.qihoo.msearch.base.barlibrary.ImmersionBar;
import com.qihoo.msearch.base.bean.BackUpSearchInfo;
import com.qihoo.msearch.base.bean.FullImageRules;
import com.qihoo.msearch.base.bean.MapListIndexInfo;
import com.qihoo.msearch.base.bean.MapPoiWrapper;
import com.qihoo.msearch.base.bean.MarkerInfo;
import com.qihoo.msearch.base.bean.PageMore;
import com.qihoo.msearch.base.bean.PageType;
import com.qihoo.msearch.base.bean.SearchType;
import com.qihoo.msearch.base.control.LocationController;
import com.qihoo.msearch.base.control.MapMediator;
import com.qihoo.msearch.base.control.TrafficController;
import com.qihoo.msearch.base.control.ZoomController;
import com.qihoo.msearch.base.filter.FilterSearchResultController;
import com.qihoo.msearch.base.filter.FilterSearchResultController.onConfirmListener;
import com.qihoo.msearch.base.handler.PoiInfoHandler;
import com.qihoo.msearch.base.impl.SearchResultList;
import com.qihoo.msearch.base.shadowviewhelper.ShadowProperty;
import com.qihoo.msearch.base.shadowviewhelper.ShadowViewHelper;
import com.qihoo.msearch.base.utils.DeviceUtils;
import com.qihoo.msearch.base.utils.DisplayUtils;
import com.qihoo.msearch.base.utils.DotUtils;
import com.qihoo.msearch.base.utils.FileUtils;
import com.qihoo.msearch.base.utils.ListViewUtils;
import com.qihoo.msearch.base.utils.MapUtil;
import com.qihoo.msearch.base.utils.SettingManager;
import com.qihoo.msearch.base.utils.StringUtils;
import com.qihoo.msearch.base.utils.ToastUtils;
import com.qihoo.msearch.map.R;
import com.qihoo.msearch.usc.VoiceInputDialog;
import com.qihoo.msearch.view.TouchBridgeForMapView;
import com.qihoo.sdk.report.QHStatAgent;
import com.qihoo.shenbian.bean.SingleAndDetailInfo;
import com.qihoo.shenbian.view.SimpleHintTextView;
import com.norbelix.mobile.lbs.geocoder.Geocoder;
import com.norbelix.mobile.lbs.geocoder.QHAddress;
import com.norbelix.mobile.lbs.geocoder.RegeocodeResult;
import com.norbelix.mobile.lbs.map.MapCtrl;
import com.norbelix.mobile.lbs.map.MapPoi;
import com.norbelix.mobile.lbs.map.MapRectPoint;
import com.norbelix.mobile.lbs.map.Marker;
import com.norbelix.mobile.lbs.map.MyLocationConfiguration;
import com.norbelix.mobile.lbs.map.Overlay;
import com.norbelix.mobile.lbs.map.Polyline;
import com.norbelix.mobile.lbs.model.LatLng;
import com.norbelix.mobile.lbs.model.LatLngBounds;
import com.norbelix.mobile.lbs.search.Search;
import com.norbelix.mobile.lbs.search.Search.SearchListener;
import com.norbelix.mobile.lbs.search.SearchResult;
import com.norbelix.mobile.lbs.search.SearchResult.PoiInfo;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelSlideListener;
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Acts as the listener for map camera, clicks, scrolls, markers and overlays, list item clicks,
 * panel slides, touches on the map bridge, search callbacks and the filter bar. The map listeners
 * are registered at the end of onCreateView and unregistered in onDestroyView, so they are live
 * only while this fragment has a view.
 */
public class MapPoiListFragment extends BaseFragment implements OnClickListener, MapCtrl.OnCameraChangeListener,
		MapCtrl.OnMapClickListener, MapCtrl.OnMarkerClickListener, MapCtrl.OnMapScrollListener,
		AdapterView.OnItemClickListener, PanelSlideListener, OnTouchListener, SearchListener, onConfirmListener, MapCtrl.OnMapLongClickListener, MapCtrl.OnOverlayClickListener {

	/**
	 * Used as the tag for the zoom, location and traffic controllers and passed to
	 * setGo2FragmentTag when the view is built.
	 */
	public static final String Tag = "MapPoiListFragment";
	/**
	 * Sent by TimeCount.onFinish so mHandler removes the back-to-top toast on the main thread.
	 */
	private static final int MSG_CHANGE_STATE = 1;
	/**
	 * Carries a RegeocodeResult from the geocoding thread in getCityName to mHandler.
	 */
	private static final int MSG_CHANGE_GEOCODER = 2;
    /**
     * Last parameters confirmed in the filter bar. loadMore merges them into every later page
     * request, so extra pages keep the same filter.
     */
    private HashMap<String, String> filterPararms;
	private FilterSearchResultController filterSearchResultController;
	/**
	 * Snapshot handed to the detail page. When the view is rebuilt after returning from detail,
	 * onCreateView reuses its aroundCenter marker instead of creating a new one.
	 */
	private SingleAndDetailInfo buildSearchInfo;
	/**
	 * Selection state shared with the adapter and the detail info. -1 means no main POI or sub POI
	 * is selected.
	 */
	private MapListIndexInfo indexInfo;
	/**
	 * Set by onConfirm just before the filtered query is sent, so the next result goes to
	 * handleFilterResult. dispatchSearchResult clears it again.
	 */
	private boolean isWaitingFilter;
	private TouchBridgeForMapView touchBridgeForMapView;
	private SlidingUpPanelLayout mLayout;
	private ListView lv_poi_list;
	private SearchPoiListAdapter adapter;
	private SearchResult searchResult;
	private String hint;
	/**
	 * One MarkerInfo per marked result, in the order of poiList.getMarkData(). A marker's index
	 * here is the list position used when it is clicked.
	 */
	private ArrayList<MarkerInfo> markListForAction;
	private SearchResultList<SearchResult.PoiInfo> poiList;
	private ZoomController zoomController;
	/**
	 * Together with scrollFlag, tracks the first visible row so the list can detect an upward
	 * scroll and show the back-to-top toast at most once.
	 */
	private int lastVisibleItemPosition;
	private boolean scrollFlag = false;
	/**
	 * Starts as the user's own position from onCreateView and is moved to the centre of the
	 * searched area by the geocoder branch of mHandler.
	 */
	double mLatitude = 0.0;
	double mLongitude = 0.0;

	// 全城搜索使用
	private boolean hasRegionSearch;
	private String mRegionCityName;
	private MapRectPoint mRegionRect;

	public static final String KEY_AROUND_DATA = "shenbian_data";
	/**
	 * Guards against a second loadMore while one page is still loading. STATE_FAILURE shows a
	 * retry footer instead.
	 */
	private PageMore pageMoreState;

	/**
	 * 记录面板由收起变为半屏前的地图状态，面板再次收起时用来恢复地图的显示情况
	 */
	boolean hasRecordMapState;
	/**
	 * Camera rotation, centre and tilt saved by recordMapState when the panel goes from collapsed
	 * to anchored, and applied again by restoreToPreviousState on the way back.
	 */
	private float rotate;
	private LatLng cachedCenter;
	private float cachedOverlook;

	private float cacheZoomLevel;
	/**
	 * Starts as ANCHORED and is updated only to EXPANDED, COLLAPSED or ANCHORED. Because it is a
	 * field, it survives view recreation and restores the panel to its last resting state.
	 */
	private SlidingUpPanelLayout.PanelState lastPanelState;

	private LatLng myPos;
	/**
	 * Centre of the bounds last computed by boundAllPois. onSearch hands it to
	 * SearchResultFragment only while the panel is anchored.
	 */
	private LatLng anchorCenter;
	private Marker aroundCenterMarker;
	Search mSearch;
	Marker subPoiHighlight;
	private Polyline polyline;
	/**
	 * Park and entrance markers in the order they were added. The index into this list is
	 * indexInfo.indexCurrentSubPoi.
	 */
	private List<Marker> parkAndExits;
	private LatLng subLatLng;
	/**
	 * Pixel sizes computed in onCreate and used by the anchor-point and camera-padding
	 * calculations.
	 */
	private int mapviewHeight;
	private float anchorAreaHeight;
	private int highMarkerHeight;
	private int circleMarkerHeight;
	private int mapAreaDiff;
	private int filter_head_height;
	private float mapAreaHeight;

	private String shrink_hint;
	private String shrink_no_result_hint;
	private String strFetchData;
	private String strPoiOnMap;

	/**
	 * Set to "ClickAndDetailFragment" just before leaving for the detail page, and reset to null
	 * at the end of onCreateView. onDestroyView keeps the markers only while it holds that value.
	 */
	private String go2FragmentTag;
	/**
	 * The single footer currently attached to the list. Each show* method replaces it through
	 * removeFooter.
	 */
	private View addedFooter;
	View regionView;
	// 返回到首屏安钮回退粗来的toast，
	View backToHeadToast;
	// 控制toast消失的计时
	private TimeCount time;

	private String orginHint;
	private boolean isFold = false;
	// 是否显示按当前区域重新搜索的按钮，widely为0时不显示
	boolean isRegionSearch = true;
	// 点击区域搜索后，下一次搜索结果按区域结果处理
	boolean isRegionFilter = false;

	/**
	 * Heights in pixels of the collapsed panel bar, the top bar plus a 2dp margin, and the status
	 * bar.
	 */
	private int collapsedBarHeightInPixels;
	private int topBarHeightInPixels;
	private int statusBarHeightPixels;
	/**
	 * Default anchor height as a share of the map view height, so the unfolded panel covers about
	 * 61.8% of it.
	 */
	private final float configAnchorRatio = 0.618f;
	/**
	 * Number of results shown while the list is folded, copied from searchResult.fold by
	 * checkResultFold.
	 */
	int searchfold = 0;
	/**
	 * Bus line parameters stored by the adapter's bus line callback and serialized to JSON when
	 * opening bus line detail.
	 */
	private PoiInfoBaseViewHolder.BuslineParam mFirstBusline = null;
	private PoiInfoBaseViewHolder.BuslineParam mSecondBusline = null;
	// 回到顶部toast所在的父布局
	ViewGroup parent;

	public MapPoiListFragment() {

	}

	/**
	 * Builds the fragment like newInstance and also stores extra around-search data under
	 * KEY_AROUND_DATA.
	 */
	public static MapPoiListFragment newInstanceWithShenBianData(String from,
			String json, String data) {
		MapPoiListFragment f = new MapPoiListFragment();
		Bundle args = new Bundle();
		args.putString("fromTag", from);
		args.putString("arg_json", json);
		args.putString(KEY_AROUND_DATA, data);
		f.setArguments(args);
		return f;
	}

	/**
	 * Arguments: fromTag decides where back navigation goes, and arg_json is the serialized
	 * SearchResult parsed in onCreateView.
	 */
	public static MapPoiListFragment newInstance(String from, String json) {
		MapPoiListFragment f = new MapPoiListFragment();
		Bundle args = new Bundle();
		args.putString("fromTag", from);
		args.putString("arg_json", json);
		f.setArguments(args);
		return f;
	}

	/**
	 * The keyword argument is the fallback for the hint when the parsed result has no keyword.
	 */
	public static MapPoiListFragment newInstance(String from, String json, String keyword) {
		MapPoiListFragment f = new MapPoiListFragment();
		Bundle args = new Bundle();
		args.putString("fromTag", from);
		args.putString("arg_json", json);
		args.putString("keyword", keyword);
		f.setArguments(args);
		return f;
	}
	/**
	 * Adds a 50dp hint bar at the bottom of the root view, only when the root is a RelativeLayout.
	 * popupAndCountDown(3) then hides it again. Nothing is shown when the fragment is detached.
	 */
	protected void showBottomPopHint(String hint) {
		if (getActivity() != null && getActivity().getResources() != null) {
			SimpleHintTextView hintTextView = new SimpleHintTextView(getActivity());
			hintTextView.setText(hint);
			hintTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			View view = getView();
			if (view instanceof RelativeLayout) {
				RelativeLayout mainView = (RelativeLayout) view;
				if (mainView != null) {
					RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtils.toPixel(50));
					layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
					mainView.addView(hintTextView, layoutParams);
					hintTextView.popupAndCountDown(3);
				}
			}
		}
	}
	/**
	 * Creates mSearch once, with this fragment as its listener, so later calls return at once.
	 * When the user's own position is known, it is given to the search as its location.
	 */
	protected void initSearch(){
        if(mSearch == null){
	        mSearch = new Search(getActivity().getApplicationContext(),this);
	        SearchResult.PoiInfo myPoi = mapManager.getMapMediator().getMyPoi();
	        if(myPoi!=null){
		        myPos = MapUtil.getLatLng(myPoi);
		        mSearch.setLocation(myPos.latitude,myPos.longitude);
	        }
	        MapUtil.initSearchSignature(getActivity().getApplicationContext());
        }
    }
    /**
     * Shows progress and starts the reverse geocode. The region query itself is sent later from
     * mHandler using the hint field. Nothing happens while mSearch is null, which is the case when
     * the area search is disabled.
     */
    protected void searchKey(String keyword){

        if(mSearch!=null){
            if (mapManager != null) {
                mapManager.showProgress();
            }
            getCityName();
        }
    }
    /**
     * The geocoder call blocks, so it runs on a new thread that reads the camera target and posts
     * the result to mHandler as MSG_CHANGE_GEOCODER. The region search then continues on the main
     * thread.
     */
    protected void getCityName(){

    	Thread geoThread = new Thread(new Runnable(){
    		@Override
    		public void run(){
    			LatLng screenCoor = mapManager.getMapMediator().getMapCtrl().getCameraPosition().target();
    			Geocoder geocoder = new Geocoder(null);
    			MapUtil.initGeoSignature(getActivity().getApplicationContext());
    			RegeocodeResult result = geocoder.getResultFromLocation(screenCoor.latitude, screenCoor.longitude);
    			Message msg = Message.obtain();
    			msg.what = MSG_CHANGE_GEOCODER;
    			msg.obj = result;
    			mHandler.sendMessage(msg);
    			
    		}});  
    	geoThread.start();
    }

	/**
	 * After the camera settles for one of the listed reason codes, shows the "search this area"
	 * button only while the panel is neither anchored nor expanded. For other reasons the button
	 * stays as it was.
	 */
	@Override
	public void onCameraChangeFinish(int cameraChangeReason) {
		if(isRegionSearch){
			switch (cameraChangeReason) {
				case 105:
				case 108:
				case 109:
				case 120:
				case 122:
					SlidingUpPanelLayout.PanelState state = mLayout.getPanelState();
					if (state == SlidingUpPanelLayout.PanelState.ANCHORED || state == SlidingUpPanelLayout.PanelState.EXPANDED) {
						regionView.setVisibility(View.GONE);
					} else {
						regionView.setVisibility(View.VISIBLE);
					}
					break;
				default:
					break;
			}
		}

	}


	/**
	 * Enables folding only when the server fold count is below 3 and below the total. For example,
	 * fold 2 with total 10 folds to two rows, while fold 3, or fold 5 with total 4, shows
	 * everything. It is re-evaluated only while isFold is false, so handleFilterRegion resets
	 * isFold before calling it.
	 */
	protected void checkResultFold() {
		if (!isFold) {
			searchfold = searchResult.fold;
			if (searchResult.fold >= 3 || searchResult.fold >= searchResult.getTotalPoiCount()) {
				isFold = false;
			} else {
				isFold = true;
			}
		}
	}

	/**
	 * Works out the panel geometry once per fragment. For example, a 1920px map view gives
	 * anchorAreaHeight 1186.56, and mapAreaDiff is half of that height minus the collapsed bar,
	 * which is the distance the map is scrolled when the panel collapses. Any exception is printed
	 * and leaves the remaining values at zero.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			indexInfo = new MapListIndexInfo();
			indexInfo.indexCurrentMainPoi = -1;
			indexInfo.indexCurrentSubPoi = -1;
			lastPanelState = SlidingUpPanelLayout.PanelState.ANCHORED;
			topBarHeightInPixels = getResources().getDimensionPixelSize(R.dimen.top_bar_height) + DisplayUtils.dp2px(2);
			// Before API 19 the status bar height is fixed at 7dp.
			if (Build.VERSION.SDK_INT < 19) {
				statusBarHeightPixels = DisplayUtils.dp2px(7);
			} else {
				statusBarHeightPixels = DeviceUtils.getStatusBarHeight(AppGlobal.getBaseApplication());
			}

			collapsedBarHeightInPixels = getResources().getDimensionPixelSize(R.dimen.poi_list_collapsed_height);
			mapviewHeight = getMapViewHeight();
			anchorAreaHeight = mapviewHeight * configAnchorRatio;
			highMarkerHeight = DisplayUtils.toPixel(50);
			circleMarkerHeight = DisplayUtils.toPixel(20);
			mapAreaHeight = mapviewHeight - anchorAreaHeight - topBarHeightInPixels;
			mapAreaDiff = (int) ((anchorAreaHeight - collapsedBarHeightInPixels) / 2);
			filter_head_height = getResources().getDimensionPixelSize(R.dimen.filtration_detail_item_height);
			shrink_hint = getResources().getString(R.string.search_list_shrink_hint);
			shrink_no_result_hint = getResources().getString(R.string.search_list_shrink_no_result);
			strFetchData = getResources().getString(R.string.fetch_data);
			strPoiOnMap = getResources().getString(R.string.point_on_map);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Builds the controllers, parses the result once, creates the markers and the adapter, sizes
	 * the panel, then registers map listeners. The anchor point is computed after the adapter and
	 * filter bar are set, because it measures the list and subtracts the filter bar height.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		super.onCreateView(inflater, container, savedInstanceState);

		setGo2FragmentTag(Tag);

		// 两种状态切换
		final View rootView = inflater.inflate(
				R.layout.fragment_map_poi_list_scrollable, null);

		MapMediator mapMediator = mapManager.getMapMediator();
		View tint = rootView.findViewById(R.id.tint_view);

		ImmersionBar.with(this).statusBarColor(Build.VERSION.SDK_INT >= 23 ? R.color.transparent:R.color.status_bar_color).statusBarDarkFont(true).titleBarMarginTop(tint).init();

		LinearLayout zoom = (LinearLayout) rootView.findViewById(R.id.zoom_tool);
		zoomController = new ZoomController();
		zoomController.setTag(Tag);
		zoomController.setMediator(mapMediator);
		zoomController.setMainView(zoom);
		mapMediator.setZoom(zoomController);
		
		ImageView locationMode = (ImageView) rootView.findViewById(R.id.location);
		LocationController locationController = new LocationController();
		locationController.setTag(Tag);
		locationController.setMediator(mapMediator);
		locationController.setMainView(locationMode);
		mapMediator.setLocationController(locationController);
		
		ImageView traffic = (ImageView) rootView.findViewById(R.id.traffic);
		TrafficController trafficController = new TrafficController();
		trafficController.setTag(Tag);
		trafficController.setMediator(mapMediator);
		trafficController.setMainView(traffic);
		mapMediator.setTraffic(trafficController);	

		// Parses the JSON only on first creation. When the view is rebuilt, searchResult, poiList
		// and hint are still held in fields. A parse failure is only printed.
		if (searchResult == null) {
			String json = getArguments().getString("arg_json");
			try {
				searchResult = new Gson().fromJson(json,
						new TypeToken<SearchResult>() {
						}.getType());
				poiList = new SearchResultList<SearchResult.PoiInfo>();
				poiList.addAll(searchResult.getList());
				hint = searchResult.getKeyword();
				if (TextUtils.isEmpty(hint)) {
					String keyword = getArguments().getString("keyword");
					hint = keyword;
				}
				orginHint = hint;
			} catch (Exception e) {
				System.out.printf(e.getMessage());
			}
		}
		SearchResult.PoiInfo mypoi = mapManager.getMapMediator().getMyPoi();
		if(mypoi != null){
			mLatitude = mypoi.y;
			mLongitude = mypoi.x;
		}
		// widely为0时不提供按区域重新搜索
		if(searchResult.cond != null && searchResult.cond.widely == 0){
    		isRegionSearch = false;
    	} else {
    		isRegionSearch = true;
    	}
		if (isRegionSearch ) {
			initSearch();
			//全城搜索
			regionView = rootView.findViewById(R.id.region_search);

			regionView.setVisibility(View.VISIBLE);
			// Hides the button, marks the next result as an area result for handleFilterRegion,
			// resets the filter bar, and starts the geocode-then-search sequence.
			regionView.setOnClickListener((new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					regionView.setVisibility(View.GONE);
					isRegionFilter = true;
					if (filterSearchResultController != null) {
						filterSearchResultController.returnToZero();
					}
					searchKey(hint);;
				}
			}));
			ShadowViewHelper.bindShadowHelper(new ShadowProperty()
					.setShadowColor(0x33000000)
					.setShadowDx(DisplayUtils.toPixel(2f))
					.setShadowDy(DisplayUtils.toPixel(2f))
					.setCornerRadius(DisplayUtils.toPixel(5f))
					.setShadowRadius(DisplayUtils.toPixel(2f)), regionView);
		}
    	
    	// The fold state is worked out only when the isFirstComing flag from the base class is
    	// set.
    	if (isFirstComing) {
    		checkResultFold();
    	}
		// A non-null value means the results belong to an around search, and its centre gets a
		// marker and is passed to the adapter.
		SearchResult.PoiInfo testZhoubianSource = testZhoubianSource();
		// When returning from the detail page the old markers are still on the map, so they are
		// not rebuilt and the around-centre marker is taken from buildSearchInfo.
		if (!"ClickAndDetailFragment".equals(go2FragmentTag)) {
			initMarkers(poiList);
			if (testZhoubianSource!=null) {
				LatLng latLng = MapUtil.getLatLng(testZhoubianSource);
				aroundCenterMarker = MapUtil.getAroundCenterMarker(getActivity(), latLng);
				mapMediator.addOrUpdateOverlay(aroundCenterMarker);
			}
		} else {
			aroundCenterMarker = buildSearchInfo.aroundCenter;
		}
		// 根据配置判断列表项是否以图片样式展示
		String fullImageFile = FileUtils.getFromAssets(getContext(), "map/fullimage");
		FullImageRules fullImageRules = new Gson().fromJson(fullImageFile, FullImageRules.class);
		// Trims the result keyword, falling back to the hint. It must appear in the asset's query
		// list for rows to use the image layout. This flag is static and so affects every holder.
		String keyword = searchResult.getKeyword() != null ? searchResult.getKeyword().trim() : hint;
		if (keyword != null && fullImageRules != null && fullImageRules.query != null && fullImageRules.query.contains(keyword)) {
			PoiInfoBaseViewHolder.isImageItem = true;
		} else {
			PoiInfoBaseViewHolder.isImageItem = false;
		}
		// The adapter is created once and kept across view recreation, so its list, page index and
		// fold state survive a trip to the detail page.
		if (adapter == null) {
			adapter = new SearchPoiListAdapter();
			adapter.setFoldCount(searchfold);
			adapter.setFoldEnable(isFold);
			adapter.setPoiInfoList(poiList, searchResult.getTotalPoiCount());
			adapter.setIndexInfo(indexInfo);
			adapter.setMapManager(mapManager);
			adapter.setCenter(testZhoubianSource);
			adapter.setBuslineClickListenser(new PoiInfoBaseViewHolder.OnBuslineClickListener() {

				@Override
				public void onBuslineClick(String name, List<PoiInfoBaseViewHolder.BuslineParam> listInfo) {
					// Takes the first bus line, plus the second when there is one, and opens bus
					// line detail with both as JSON. A null second line is serialized as well.
					if (listInfo != null) {
						mFirstBusline = listInfo.get(0);
						if (listInfo.size() > 1) {
							mSecondBusline = listInfo.get(1);
						} else {
							mSecondBusline = null;
						}
						String firstline = new Gson().toJson(mFirstBusline);
						String secondline = new Gson().toJson(mSecondBusline);
						mapManager.go2BusLineDetail(firstline, secondline);
					}
				}

			});
		}

		lv_poi_list = (ListView) rootView.findViewById(R.id.result_list);
		lv_poi_list.setOnItemClickListener(this);
		// The footer is attached before setAdapter because older Android versions require footer
		// views to be added first. The list then wraps the adapter in a HeaderViewListAdapter,
		// which the scroll and click listeners cast to.
		initListFooter();
		lv_poi_list.setAdapter(adapter);
		if (indexInfo.indexCurrentMainPoi >= 0) {
			lv_poi_list.setSelection(indexInfo.indexCurrentMainPoi);
		}

		initFilterBar(rootView, mapMediator, traffic);

		anchorAreaHeight = mapviewHeight * configAnchorRatio;
		mLayout = (SlidingUpPanelLayout) rootView.findViewById(R.id.sliding_layout);
		// The anchor is first the share of the panel that the fully measured list needs. When not
		// folded it is capped at the golden-ratio anchor. For example, a 1400px panel, a 150px bar
		// and a 700px list give (700-150)/1400 ≈ 0.39, below a 0.74 base, so 0.39 is kept.
		float anchorPoint = reCalAnchorPoint();
		if (!isFold) {
			float baseAnchorPoint = caculateAnchorPoint();
			if (anchorPoint > baseAnchorPoint) {
				anchorPoint = baseAnchorPoint;
			}


		}
		// anchorAreaHeight now matches the chosen anchor, so boundAllPois pads the camera by the
		// real panel height.
		anchorAreaHeight = mapviewHeight * anchorPoint;
		mLayout.setAnchorPoint(anchorPoint);
		mLayout.addPanelSlideListener(this);
		// Inflates the title bar that fits the restored state. Passing lastPanelState as the new
		// state also matches the same-state branch, so a bar is always created here.
		changeTitleBar(mLayout, lastPanelState);
		// The transparent bridge forwards touches to the map view, and this fragment also listens
		// on it to collapse the panel on finger up.
		touchBridgeForMapView = (TouchBridgeForMapView) rootView.findViewById(R.id.touchBridgeForMapView1);
		touchBridgeForMapView.setMapView(mapMediator.getMapViewController().getMapView());
		touchBridgeForMapView.setMapCtrl(mapMediator.getMapViewController().getMapCtrl());
		touchBridgeForMapView.setOnTouchListener(this);

		// Restores the sub-POI highlight kept in subLatLng when the view is recreated.
		if (subLatLng != null) {
			subPoiHighlight = MapUtil.getSubPoiHightLight(getActivity(), subLatLng);
			mapMediator.getMapCtrl().addOrUpdateOverlay(subPoiHighlight);
		}

		mapMediator.setMyLocationMode(MyLocationConfiguration.LocationMode.NORMAL);
		mLayout.setPanelState(lastPanelState);
		mLayout.setPanelHeight(collapsedBarHeightInPixels);
		// Outside the expanded state the list is reset to the top and both selections are cleared.
		if (lastPanelState != SlidingUpPanelLayout.PanelState.EXPANDED) {
			lv_poi_list.setSelection(0);
			indexInfo.indexCurrentMainPoi = -1;
			indexInfo.indexCurrentSubPoi = -1;
		}
		// Places the compass 7px from the left and just below the top bar, adding the status bar
		// height from API 19 on.
		Point compassCoor = null;
		if (Build.VERSION.SDK_INT < 19) {
			compassCoor = new Point(DisplayUtils.toPixel(7), topBarHeightInPixels + DisplayUtils.toPixel(10));
		} else {
			compassCoor = new Point(DisplayUtils.toPixel(7), topBarHeightInPixels + DisplayUtils.toPixel(10) + DeviceUtils.getStatusBarHeight(AppGlobal.getBaseApplication()));
		}

		mapMediator.getMapViewController().getMapViewConfiguration().compassCoor = compassCoor;
		mapMediator.getMapViewController().getMapViewConfiguration().isUserEnableCompass = true;
		mapMediator.getMapViewController().initCompassWhenEnterNewPage();

		// Each registration here is undone in onDestroyView.
		mapMediator.registOnCameraChangeListener(this);
		mapMediator.registOnMapClickListener(this);
		mapMediator.registOnMapScrollListener(this);
		mapMediator.registOnMarkerListener(this);
		mapMediator.registOnMapLongClickListener(this);
		mapMediator.registOnOverlayClickListener(this);
		// Cleared so that a later destroy removes the markers unless a detail navigation sets it
		// again.
		go2FragmentTag = null;

		// 滚动到底部时加载更多，向回滚动时首次提示回到顶部
		lv_poi_list.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// The cast relies on the footer having wrapped the adapter in a
				// HeaderViewListAdapter.
				HeaderViewListAdapter headerViewListAdapter = (HeaderViewListAdapter) view.getAdapter();
				SearchPoiListAdapter searchPoiListAdapter = (SearchPoiListAdapter) headerViewListAdapter.getWrappedAdapter();
				searchPoiListAdapter.setScrollState(scrollState);
				// Refreshes the rows once scrolling stops, state 0 being SCROLL_STATE_IDLE, after
				// passing the state to the adapter.
				if (scrollState ==0 ) {
					searchPoiListAdapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				LogUtils.d("dc", "firstVisibleItem：：" + firstVisibleItem + ":visibleItemCount:" + visibleItemCount + ":totalItemCount:" + totalItemCount);
				// Requests the next page when the last row, the footer included, is visible, the
				// adapter still needs more, and no load is running.
				if (adapter.needMore() && firstVisibleItem + visibleItemCount == totalItemCount && pageMoreState != PageMore.STATE_LOADING) {
					pageMoreState = PageMore.STATE_LOADING;
					loadMore();
				}
				// The first upward scroll shows the back-to-top toast. A stored setting makes sure
				// it appears at most once across launches, and scrollFlag stops further checks in
				// this view.
				if (!scrollFlag) {
					if (firstVisibleItem > lastVisibleItemPosition) {
					}
					if (firstVisibleItem < lastVisibleItemPosition) {
						LogUtils.d("dc", "下滑");
						if (!SettingManager.getInstance().getBoolean("ListToastShowed", false)) {
							changeListToast(mLayout, lastPanelState);
							SettingManager.getInstance().putBoolean("ListToastShowed", true);
							scrollFlag = true;
						}
					}
					if (firstVisibleItem != lastVisibleItemPosition) {
						lastVisibleItemPosition = firstVisibleItem;
					}
				}
			}
		});
    	// A collapsed panel leaves the camera alone. Otherwise the camera is fitted to the markers
    	// above the panel.
    	if (lastPanelState != SlidingUpPanelLayout.PanelState.COLLAPSED) {
    		boundAllPois();
    	}
		QHStatAgent.onEvent(getActivity(), "sh_search_list");
		return rootView;
	}

	/**
	 * Returns "bank" when one of the comma-separated engine type items equals "8". Any missing
	 * part of the result chain raises an exception, which is printed and yields "".
	 */
	private String checkResultBank() {
		try {
			String rich = searchResult.content.query_parse.engine_type_path;

			if (!TextUtils.isEmpty(rich)) {
				String[] items = rich.split(",");
				for (String s : items) {
					if(TextUtils.equals(s, "8")) {
						return "bank";
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return "";
	}

	/**
	 * Returns "spot" when the default sort type matches that literal. A missing chain yields "".
	 */
	private String checkResultSpot() {
		try {
			if (TextUtils.equals(searchResult.content.query_parse.sortDefaultType, "景点")) {
				return "spot";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return "";
	}

	/**
	 * Builds the filter controller once, choosing its template from is_rich, then the bank check,
	 * then the spot check. Parameters go in only when the backup search has a positive radius. The
	 * traffic and region views are attached on every call because they are new views each time.
	 * When a template exists, the sliding content is pushed below the top bar and filter header,
	 * and the menu opens if the panel is expanded.
	 */
	private void initFilterBar(View view, MapMediator mapMediator, View trafficView) {
		try {
			if (filterSearchResultController == null) {
				BackUpSearchInfo backUpSearchInfo = mapMediator.getMapViewController().getBackUpSearchInfo();
				backUpSearchInfo.backupSearch.setListener(this);
				HashMap<String, String> params = null;
				if (backUpSearchInfo.radius > 0) {
					params = new HashMap<String, String>();
					params.putAll(backUpSearchInfo.extra);
				}
				String is_rich = searchResult.is_rich;
				if (TextUtils.isEmpty(is_rich)){
					is_rich = checkResultBank();
				}
				if (TextUtils.isEmpty(is_rich)){
					is_rich = checkResultSpot();
				}
				filterSearchResultController = new FilterSearchResultController();
				filterSearchResultController.setMediator(mapMediator);
				filterSearchResultController.setTemplate(is_rich, getActivity(),params);
				filterSearchResultController.setBusiness(searchResult.getBusiness());
				filterSearchResultController.setTopBarHeightInPixels(topBarHeightInPixels);
				filterSearchResultController.setStatusBarHeightPixels(statusBarHeightPixels);
			}
			filterSearchResultController.setmTrafficBtn(trafficView);
			filterSearchResultController.setmRegionView(regionView);
			if (filterSearchResultController.hasTemplate()) {
				filterSearchResultController.setMainView((RelativeLayout) view);
				SlidingUpPanelLayout.LayoutParams layoutParams = (SlidingUpPanelLayout.LayoutParams) view.findViewById(R.id.wholeslidelayout).getLayoutParams();
				layoutParams.topMargin = topBarHeightInPixels + filter_head_height;
				filterSearchResultController.setOnConfirmListener(MapPoiListFragment.this);
				if (lastPanelState == SlidingUpPanelLayout.PanelState.EXPANDED) {
					filterSearchResultController.displayFilterMenu();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Ratio of the list's full measured height, less the collapsed bar, to the panel's travel
	 * height. It can go above 1 for long lists.
	 */
	private float reCalAnchorPoint() {
		float totalHeight = ListViewUtils.measureListViewHeightIfFitAllItems(lv_poi_list);
		int slideViewFullHeight = getSlideViewFullHeight();
		float anchorRatio = (totalHeight - collapsedBarHeightInPixels) / slideViewFullHeight;
		return anchorRatio;
	}

	/**
	 * Same ratio as reCalAnchorPoint, but based on the current anchorAreaHeight instead of the
	 * list height.
	 */
	private float caculateAnchorPoint() {
		int slideViewFullHeight = getSlideViewFullHeight();
		float anchorRatio = (anchorAreaHeight - collapsedBarHeightInPixels) / slideViewFullHeight;
		return anchorRatio;
	}

	/**
	 * Travel height of the panel: map view height minus the top bar, collapsed bar, filter bar
	 * (when a template exists) and status bar. For example, 1920-160-150-0-60 gives 1550.
	 */
	private int getSlideViewFullHeight() {
		int filterBarHeight = 0;
		if (this.filterSearchResultController!=null&&this.filterSearchResultController.hasTemplate()) {
			filterBarHeight = this.filterSearchResultController.getTitleBarHeight();
		}
		int slideViewFullHeight = mapviewHeight - topBarHeightInPixels - collapsedBarHeightInPixels - filterBarHeight - statusBarHeightPixels;
		return slideViewFullHeight;
	}

	/**
	 * Markers and the around-centre marker are kept only when leaving for the detail page, which
	 * reuses them. Sub-POI overlays, the outline, listeners and pending handler messages are
	 * always removed.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();

		// 不是点击进入详情页面，则清空marker消息
		if (!"ClickAndDetailFragment".equals(go2FragmentTag)) {
			MapUtil.clearMarkList(markListForAction);
			markListForAction = null;
			if (aroundCenterMarker != null) {
				aroundCenterMarker.remove();
				aroundCenterMarker = null;
			}

		}
		if (subPoiHighlight != null) {
			subPoiHighlight.remove();
			subPoiHighlight = null;
		}
		removeParkAndExits();
		removePoiMask();
		if (touchBridgeForMapView != null) {
			touchBridgeForMapView.setOnTouchListener(null);
		}

		MapMediator mapMediator = mapManager.getMapMediator();
		mLayout.removePanelSlideListener(this);
		mapMediator.removeXiaoShuiDis(true);
        mapMediator.setVideoView(null);
        mapMediator.unregistOnCameraChangeListener(this);
        mapMediator.unregistOnMapClickListener(this);
        mapMediator.unregistOnMapScrollListener(this);
        mapMediator.unregistOnMarkerListener(this);
		mapMediator.unregistOnMapLongClickListener(this);
		mapMediator.unregistOnOverlayClickListener(this);
        if (mHandler != null) {
        	mHandler.removeCallbacksAndMessages(null);
        }
	}

	/**
	 * Clears the markers again when the fragment itself is destroyed, covering the case where the
	 * view was destroyed on the way to the detail page.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
        MapUtil.clearMarkList(markListForAction);
		if (aroundCenterMarker != null) {
			aroundCenterMarker.remove();
			aroundCenterMarker = null;
		}
	}

	/**
	 * Back closes the filter menu first, then drops an expanded panel to anchored with the list at
	 * the top, and only then navigates based on the fromTag argument.
	 */
	@Override
	public void onBackKey() {
		if (filterSearchResultController != null && filterSearchResultController.hasTemplate() && filterSearchResultController.isMenuDisplaying()) {
			filterSearchResultController.shrinkMenu();
		} else if (lastPanelState == SlidingUpPanelLayout.PanelState.EXPANDED && mLayout!=null) {
			backToFirstItem();
			mLayout.setPanelState(SlidingUpPanelLayout.PanelState.ANCHORED);
		} else {
			String from = null;
			Bundle arguments = getArguments();
			if (arguments != null) {
				from = arguments.getString("fromTag");
			}
			// Around-search and route origins return to their own tags. Search-result and detail
			// origins pop one step, and anything else returns to the main map.
			if (from != null && from.equals("ZhoubianFragment")) {
				mapManager.back2Tag("ZhoubianFragment");
			} else if (from != null && from.equals("RoutineFragment")) {
				mapManager.back2Tag("RoutineFragment");
			} else if ("SearchResultFragment".equals(from)) {
				mapManager.back();
			} else if ("ClickAndDetailFragment".equals(from)) {
				mapManager.back();
			} else if ("RoutineFragment".equals(from)) {
				mapManager.back();
			} else {
				mapManager.back2Tag("MapFragment");
			}
		}
	}

	/**
	 * Removes every park and entrance marker from the map and drops the list, so the next add
	 * starts a new one.
	 */
	private void removeParkAndExits() {
		if (parkAndExits != null) {
			for (Marker marker : parkAndExits) {
				marker.remove();
			}
			parkAndExits.clear();
			parkAndExits = null;
		}
	}

	/**
	 * Dispatches title bar clicks: close, back from either bar, open search, or title tap to
	 * scroll to the top.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.search_topbar_right) {

			onRightClicked();

		} else if (v.getId() == R.id.search_topbar_back
				|| v.getId() == R.id.search_topbar_back1) {
			DotUtils.onEvent("close_result_search");
			onBackKey();

		} else if (v.getId() == R.id.search_topbar_input
				|| v.getId() == R.id.search_icon) {
			DotUtils.onEvent("searchbox_search_result");
			onSearch();
		}else if (v.getId() == R.id.search_topbar_title) {
			// Tapping the expanded title scrolls to the top and removes the back-to-top toast and
			// its timer.
			backToFirstItem();
			// 移除回到顶部的toast
			if(parent != null && backToHeadToast != null){
				parent.removeView(backToHeadToast);
			}
			if(time != null){
				time.cancel();
			}
		}

	}

	private void backToFirstItem() {
		ListViewUtils.smoothScrollToPositionFromTop(lv_poi_list, 0);
		ToastUtils.show("已回到顶部");
	}

	/**
	 * Coming from SearchResultFragment, it passes the anchored camera centre back (null otherwise)
	 * and pops. Coming from an around search, it opens a search whose hint is formatted with the
	 * centre's name. Otherwise it opens a new search seeded with the current hint.
	 */
	private void onSearch() {
        if (mapManager != null) {

			String fromTag = null;
			if (getArguments() != null) {
				fromTag = getArguments().getString("fromTag");
			}
			if ("SearchResultFragment".equals(fromTag)) {
				SearchResultFragment fragment = (SearchResultFragment) getActivity().getSupportFragmentManager().findFragmentByTag("SearchResultFragment");
				if (fragment != null) {

					if (mLayout.getPanelState() == SlidingUpPanelLayout.PanelState.ANCHORED) {
						fragment.setAnchorCenter(anchorCenter);
					} else {
						fragment.setAnchorCenter(null);
					}
					mapManager.back();
				}
			} else if ("ZhoubianFragment".equals(fromTag)) {
				SearchResult.PoiInfo center = adapter.getCenter();
				if (center != null) {
					String around_search_pattern = getString(R.string.around_search_pattern);
					String hint = String.format(around_search_pattern, center.name);
					mapManager.go2SearchWithHint(hint, this.hint, "MapPoiListFragment", 2, MapUtil.getLatLng(center));
				}
			} else {
				mapManager.go2Search(this.hint, "MapPoiListFragment", 0);

			}
		}
	}

	public String getFrom() {
		String fromTag = null;
		if (getArguments() != null) {
			fromTag = getArguments().getString("fromTag");
		}
		return fromTag;
	}

	/**
	 * A route origin pops one step, and every other origin returns to the main map.
	 */
	private void onRightClicked() {
		if (TextUtils.equals("RoutineFragment", getArguments().getString("fromTag"))) {
			mapManager.back();
		} else {
			mapManager.back2Tag("MapFragment");
		}
	}

	/**
	 * Handles clicks only while visible. Main result markers are checked first, then park and
	 * entrance markers, and the return value comes from the sub-POI check.
	 */
	@Override
	public boolean onMarkerClick(Marker marker) {
		if (isVisible()) {
			if (tryMainInfoList(marker)) {
				return true;
			}
			return trySubPoi(marker);
		}
		return false;
	}

	/**
	 * Matches by exact coordinates. Picking a sub POI other than the current one moves the
	 * highlight, and any match is reported as handled.
	 */
	private boolean trySubPoi(Marker marker) {
		if (parkAndExits != null) {
			for (int i = 0; i < parkAndExits.size(); i++) {
				Marker subMarker = parkAndExits.get(i);
				if (subMarker.getPosLat() == marker.getPosLat()
						&& subMarker.getPosLng() == marker.getPosLng()) {
					if (i != indexInfo.indexCurrentSubPoi) {
						onSubPoiSelected(indexInfo.indexCurrentSubPoi, i);
						DotUtils.onEvent("poi_result_search");
					}
					return true;
				}

			}
		}
		return false;
	}

	/**
	 * Matches by overlay id. Choosing a different main marker opens its detail page. The method
	 * reports false even on a match, so the caller goes on to check sub POIs.
	 */
	private boolean tryMainInfoList(Marker marker) {
		if (markListForAction != null && marker != null) {
			for (int i = 0; i < markListForAction.size(); i++) {
				MarkerInfo markerInfo = markListForAction.get(i);
				if (markerInfo.overLayId == marker.getOverlayID()) {
					int selectedPosition = i;
					if (selectedPosition != indexInfo.indexCurrentMainPoi) {
						DotUtils.onEvent("poi_result_search");
						onMainPoiSelectChanged(indexInfo.indexCurrentMainPoi,
								selectedPosition);
					}
					return false;
				}
			}
		}
		return false;
	}

	@Override
	public void onMapClick(LatLng point) {

	}

	/**
	 * Wraps the tapped base-map POI with a placeholder address and opens the detail page. The
	 * search type is "around" when the adapter has a centre. Returning true consumes the tap even
	 * when the fragment is hidden.
	 */
	@Override
	public boolean onMapPoiClick(MapPoi mapPoi) {
		if (isVisible()) {
			MapPoiWrapper mapPoiWrapper = MapPoiWrapper.buildWithMapPoiAndAddress(mapPoi, strFetchData);
			SearchResultList<SearchResult.PoiInfo> searchResultList = (SearchResultList) adapter.getPoiInfoList();
			buildSearchInfo = SingleAndDetailInfo.buildWithMapPoiFromSearch(mapPoiWrapper, hint, markListForAction, indexInfo, searchResultList, isFold, searchfold);
			buildSearchInfo.aroundCenter = aroundCenterMarker;
			if (adapter.getCenter() == null) {
				buildSearchInfo.setSearchType(SearchType.TYPE_NORMAL);
			} else {
				buildSearchInfo.setSearchType(SearchType.TYPE_AROUND);
			}
			go2FragmentTag = "ClickAndDetailFragment";
			mapManager.go2SingleAndDetail("MapPoiListFragment", buildSearchInfo);
		}

		return true;
	}

	@Override
	public boolean onDtiPointClick(double dtiLat, double dtiLng, int dtiType,
			int dtiFlag, int dtiCode, int dtiIndex) {
		return false;
	}

	/**
	 * Draws the POI outline from its shape points and keeps it in the polyline field, so
	 * removePoiMask can take it off. POIs without shape points draw nothing.
	 */
	void addPoiMaskToMap(SearchResult.PoiInfo pInfo) {
		if (mapManager != null && mapManager.getMapMediator() != null && mapManager.getMapMediator().getMapCtrl() != null) {
			if (pInfo != null) {
				if (pInfo.shape != null && pInfo.shape.length > 0) {
					// 创建Polyline对象
					polyline = new Polyline();
					// 设置线条颜色
					polyline.setColor(0xFF197FFE);
					polyline.setWidth(2);
					polyline.setPoints(pInfo.shape);
					// 添加绘制图层
					mapManager.getMapMediator().getMapCtrl().addOrUpdateOverlay(polyline);
				}
			}
		}

	}

	/**
	 * Like addPoiMaskToMap, but in a lighter colour, and the new outline is returned to the caller
	 * instead of stored. It returns null when there is no shape or no map control.
	 */
	Polyline addDefaultPoiMaskToMap(SearchResult.PoiInfo pInfo) {
		Polyline polyline = null;
		if (mapManager != null && mapManager.getMapMediator() != null && mapManager.getMapMediator().getMapCtrl() != null) {
			if (pInfo != null) {
				if (pInfo.shape != null && pInfo.shape.length > 0) {
					// 创建Polyline对象
					polyline = new Polyline();
					// 设置线条颜色
					polyline.setColor(0xFF62A2FF);
					polyline.setWidth(2);
					polyline.setPoints(pInfo.shape);
					// 添加绘制图层
					mapManager.getMapMediator().getMapCtrl().addOrUpdateOverlay(polyline);
				}

			}
		}
		return polyline;
	}

	void removePoiMask() {
		if (polyline != null) {
			mapManager.getMapMediator().getMapCtrl().removeOverlay(polyline);
			polyline = null;
		}
	}

	/**
	 * The values are applied as pixels. Layout params without margins are wrapped in new
	 * MarginLayoutParams. A null view returns null and changes nothing.
	 */
	public static ViewGroup.LayoutParams setViewMargin(View view, final int left, final int right, final int top, final int bottom) {
		if (view == null) {
			return null;
		}
		final int leftPx = left;
		final int rightPx = right;
		final int topPx = top;
		final int bottomPx = bottom;

		ViewGroup.LayoutParams params = view.getLayoutParams();
		ViewGroup.MarginLayoutParams marginParams;
		if (params instanceof ViewGroup.MarginLayoutParams) {
			marginParams = (ViewGroup.MarginLayoutParams) params;
		} else {
			marginParams = new ViewGroup.MarginLayoutParams(params);
		}

		marginParams.setMargins(leftPx, topPx, rightPx, bottomPx);
		view.setLayoutParams(marginParams);
		return marginParams;
	}

	/**
	 * Adds park markers first, then entrance markers, to parkAndExits and the map, so sub-POI
	 * indices follow that order. With no map control nothing is recorded.
	 */
	public void addParkAndEntranceSubPois(List<SearchResult.SubPoi> parks,
			List<SearchResult.SubPoi> exits) {
		MapCtrl mMapCtrl = mapManager.getMapMediator().getMapCtrl();
		if (parks != null && parks.size() > 0) {
			for (SearchResult.SubPoi park : parks) {
				Marker marker = MapUtil.getSubPoiPark(getActivity(), MapUtil.getLatLng(park));
				if (mMapCtrl != null) {
					if (parkAndExits == null) {
						parkAndExits = new ArrayList<Marker>();
					}
					parkAndExits.add(marker);
					mMapCtrl.addOrUpdateOverlay(marker);
				}
			}
		}
		if (exits != null && exits.size() > 0) {
			for (SearchResult.SubPoi exit : exits) {
				Marker marker = MapUtil.getSubPoiEntrance(getActivity(), MapUtil.getLatLng(exit));
				if (mMapCtrl != null) {
					if (parkAndExits == null) {
						parkAndExits = new ArrayList<Marker>();
					}
					parkAndExits.add(marker);
					mMapCtrl.addOrUpdateOverlay(marker);
				}
			}
		}
	}

	// 周边的参数有可能已经有了
	private SearchResult.PoiInfo testZhoubianSource() {
		FragmentManager supportFragmentManager = mapManager.getMapMediator().getHostActivity().getSupportFragmentManager();
		List<Fragment> fragments = supportFragmentManager.getFragments();
		List<Fragment> noNullFragments = new ArrayList<Fragment>();
		for (Fragment fragment : fragments) {
			if (fragment != null) {
				noNullFragments.add(fragment);
			}
		}
		if (noNullFragments.size() > 2) {
			Fragment before = noNullFragments.get(noNullFragments.size() - 2);
			if (before != null) {
				if (TextUtils.equals(before.getTag(), "SearchResultFragment")) {
					SearchResultFragment searchResultFragment = (SearchResultFragment) before;
					int searchType = searchResultFragment.getSearchType();
					if (searchType == 2) {
						for (int i = noNullFragments.size() - 1; i > 0; i--) {
							Fragment fragment = noNullFragments.get(i);
							if (fragment.getTag().equals("ZhoubianFragment")) {
								ZhoubianFragment zhoubianFragment = (ZhoubianFragment) fragment;
								return zhoubianFragment.getCenter();
							}
						}

					}
				} else if (TextUtils.equals(before.getTag(), "ZhoubianFragment")) {
					ZhoubianFragment fragment = (ZhoubianFragment) before;
					return fragment.getCenter();
				}
			}
		}
		return null;
	}


	/**
	 * The row is read through the wrapped adapter so positions line up with the data. Any
	 * exception, such as a footer position that does not cast to PoiInfo, is printed and ignored.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		try {
			HeaderViewListAdapter headerViewListAdapter = (HeaderViewListAdapter) parent.getAdapter();
			SearchPoiListAdapter poiListAdapter = (SearchPoiListAdapter) headerViewListAdapter.getWrappedAdapter();
			SearchResult.PoiInfo poiInfo = (SearchResult.PoiInfo) poiListAdapter.getItem(position);
			SearchResultList<SearchResult.PoiInfo> searchResultList = (SearchResultList) adapter.getPoiInfoList();
			buildSearchInfo = SingleAndDetailInfo.buildSearchInfo(poiInfo, hint, PageType.TYPE_DETAIL, markListForAction, indexInfo, searchResultList, isFold, searchfold);
			buildSearchInfo.aroundCenter = aroundCenterMarker;
			if (adapter.getCenter() == null) {
				buildSearchInfo.setSearchType(SearchType.TYPE_NORMAL);
			} else {
				buildSearchInfo.setSearchType(SearchType.TYPE_AROUND);
			}
			go2FragmentTag = "ClickAndDetailFragment";
			mapManager.go2SingleAndDetail("MapPoiListFragment", buildSearchInfo);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The first ten results get full icon markers and the rest get small dot markers. When folded,
	 * only markers below searchfold are visible, and only those get labels and outlines. For
	 * example, with 15 results and a fold of 2, indices 0 and 1 are labelled and visible, and 2 to
	 * 14 are hidden.
	 */
	private void initMarkers(SearchResultList<SearchResult.PoiInfo> poiList) {
		ArrayList<SearchResult.PoiInfo> markDatas = poiList.getMarkData();
		markListForAction = new ArrayList<MarkerInfo>(markDatas.size());
		for (int i = 0; i < markDatas.size(); i++) {
			MarkerInfo markerInfo = new MarkerInfo();
			if (i < 10) {
				markerInfo.type = 1;
			} else {
				markerInfo.type = 0;
			}
			markListForAction.add(markerInfo);
		}
		for (int i = 0; i < markDatas.size(); i++) {
			MarkerInfo markerInfo = markListForAction.get(i);
			SearchResult.PoiInfo poiInfo = markDatas.get(i);
			Marker marker = null;
			if (markerInfo.type == 1) {
				marker = MapUtil.getMarker(getActivity(), MapUtil.getLatLng(poiInfo), poiInfo.merger_icon);
			} else if (markerInfo.type == 0) {
				marker = MapUtil.getMaDian(getActivity(), MapUtil.getLatLng(poiInfo));
			}
			if (isFold) {
				if (i >= searchfold) {
					marker.setVisible(false);
				} else {
					if (markerInfo.type == 1) {
						marker.setLabelMode(2);
						marker.setTitle(poiInfo.name);
						markerInfo.defaultAoi = addDefaultPoiMaskToMap(poiInfo);
						markerInfo.latLngBounds = new PoiInfoHandler().getAoiBound(poiInfo);
					}
				}
			} else {
				if (markerInfo.type == 1) {
					marker.setLabelMode(2);
					marker.setTitle(poiInfo.name);
					markerInfo.defaultAoi = addDefaultPoiMaskToMap(poiInfo);
					markerInfo.latLngBounds = new PoiInfoHandler().getAoiBound(poiInfo);
				}
			}

			// Each marker is added to the map and its overlay id is recorded, which
			// tryMainInfoList uses to match clicks.
			mapManager.getMapMediator().addOrUpdateOverlay(marker);
			markerInfo.marker = marker;
			markerInfo.pguid = poiInfo.pid;
			markerInfo.overLayId = marker.getOverlayID();
			markerInfo.name = poiInfo.name;
		}
	}

	/**
	 * On unfold, shows every marker and labels each full marker. Outlines are added only past the
	 * fold, because initMarkers already drew the ones below it. Markers are matched to poiList by
	 * index, so both must stay in the same order.
	 */
	private void showAllMarkers() {
		if (isFold) {
			for (int i = markListForAction.size() - 1; i >= 0; i--) {
				MarkerInfo markerInfo = markListForAction.get(i);
				if (markerInfo.type == 1) {
					markerInfo.marker.setTitle(markerInfo.name);
					markerInfo.marker.setLabelMode(2);
					if (i >= searchfold) {
						markerInfo.defaultAoi = addDefaultPoiMaskToMap(poiList.get(i));
					}
				}
				markerInfo.marker.setVisible(true);

				mapManager.getMapMediator().addOrUpdateOverlay(markerInfo.marker);
			}
		}
	}


	/**
	 * Clears the highlight and the remembered position, so a rebuilt view does not draw it again.
	 */
	private void removeSubPoiMarker() {
		if (subPoiHighlight != null) {
			subPoiHighlight.remove();
			subPoiHighlight = null;
			subLatLng = null;
		}
	}

	/**
	 * Records the new main index, clears the sub index, and opens the detail page with a snapshot
	 * of the list, markers and fold state.
	 */
	private void onMainPoiSelectChanged(int oldSelection, int newSelection) {
		indexInfo.indexCurrentMainPoi = newSelection;
		indexInfo.indexCurrentSubPoi = -1;
		SearchResult.PoiInfo poiInfo = (SearchResult.PoiInfo) adapter
				.getItem(newSelection);
		go2FragmentTag = "ClickAndDetailFragment";
		SearchResultList<SearchResult.PoiInfo> searchResultList = (SearchResultList) adapter.getPoiInfoList();
		buildSearchInfo = SingleAndDetailInfo.buildSearchInfo(poiInfo, hint, markListForAction, indexInfo, searchResultList, isFold, searchfold);
		buildSearchInfo.aroundCenter = aroundCenterMarker;
		if (adapter.getCenter() == null) {
			buildSearchInfo.setSearchType(SearchType.TYPE_NORMAL);
		} else {
			buildSearchInfo.setSearchType(SearchType.TYPE_AROUND);
		}
		mapManager.go2SingleAndDetail("MapPoiListFragment", buildSearchInfo);
	}

	/**
	 * Replaces any previous highlight with one at the chosen park or entrance marker.
	 */
	private void onSubPoiSelected(int oldSubPos, int newSubPos) {
		indexInfo.indexCurrentSubPoi = newSubPos;
		removeSubPoiMarker();
		Marker marker = parkAndExits.get(newSubPos);
		subPoiHighlight = MapUtil.getSubPoiHightLight(getActivity(),
				marker.getPosition());
		mapManager.getMapMediator().getMapCtrl()
				.addOrUpdateOverlay(subPoiHighlight);
	}

	@Override
	public void onCameraChange() {

	}

	@Override
	public void onMapScroll() {
	}

	/**
	 * Forces the list weight to 1 so it fills the panel while dragging. Layout is requested only
	 * when the weight actually changes, not on every frame.
	 */
	@Override
	public void onPanelSlide(View panel, float slideOffset) {
		LayoutParams lastListViewLayoutParams = (LayoutParams) lv_poi_list
				.getLayoutParams();
		if (lastListViewLayoutParams.weight != 1) {
			lastListViewLayoutParams.weight = 1;
			lv_poi_list.setLayoutParams(lastListViewLayoutParams);
		}

	}

	/**
	 * Compares newState with lastPanelState throughout and updates lastPanelState only at the end,
	 * so the steps in between see the previous resting state.
	 */
	@Override
	public void onPanelStateChanged(View panel, PanelState previousState,
			PanelState newState) {

		// The drag handle is shown only while collapsed.
		if (newState == PanelState.COLLAPSED) {
			panel.findViewById(R.id.dragView).setVisibility(View.VISIBLE);
		} else {
			panel.findViewById(R.id.dragView).setVisibility(View.GONE);
		}
		if (newState == PanelState.COLLAPSED || newState == PanelState.ANCHORED) {
            ImmersionBar.with(this).statusBarColor(Build.VERSION.SDK_INT >= 23 ? R.color.transparent:R.color.status_bar_color).init();
        } else if (newState == PanelState.EXPANDED) {
            ImmersionBar.with(this).statusBarColor(R.color.white).init();
        }
		// Going from anchored to collapsed restores the saved camera, or scrolls the map by
		// mapAreaDiff when nothing was saved. Going from collapsed to anchored saves the camera
		// first and then fits the markers above the panel.
		if (newState == PanelState.COLLAPSED
				&& lastPanelState == PanelState.ANCHORED) {
			if (hasRecordMapState) {
				restoreToPreviousState();
			} else {
				mapManager.getMapMediator().getMapCtrl().scrollBy(0, mapAreaDiff);
			}
		} else if (newState == PanelState.ANCHORED
				&& lastPanelState == PanelState.COLLAPSED) {
			recordMapState();
			boundAllPois();
		}

		if (newState != lastPanelState) {
			changeTitleBar(panel, newState);
		}

		if (newState == PanelState.EXPANDED) {
			if (filterSearchResultController != null && filterSearchResultController.hasTemplate()) {
				filterSearchResultController.displayFilterMenu();
			}
		} else {
			if (filterSearchResultController != null && filterSearchResultController.hasTemplate()) {
				filterSearchResultController.hideFilterMenu();
			}
		}

		// With no results, the empty footer is sized for the full list when expanded, or for the
		// anchor area when anchored.
		if (MapUtil.isListEmpty(poiList)) {
			if (newState == PanelState.EXPANDED) {
				showNoResult();
			} else if (newState == PanelState.ANCHORED) {
				showAnchorNoResult();
			}
		}

		// Dragging and hidden states are not recorded, so lastPanelState always holds the last
		// resting state.
		if (newState == PanelState.EXPANDED
				|| newState == PanelState.COLLAPSED
				|| newState == PanelState.ANCHORED) {
			lastPanelState = newState;
		}
	}

	/**
	 * Marks that a state exists, so the next collapse restores this camera instead of scrolling.
	 */
	private void recordMapState() {
		hasRecordMapState = true;
		rotate = mapManager.getMapMediator().getMapCtrl().getCameraPosition().rotate;
		double lat = mapManager.getMapMediator().getMapCtrl().getCameraPosition().targetLat;
		double lon = mapManager.getMapMediator().getMapCtrl().getCameraPosition().targetLng;
		cachedCenter = new LatLng(lat, lon);
		cachedOverlook = mapManager.getMapMediator().getMapCtrl().getCameraPosition().overlook;
	}

	/**
	 * Applies the saved rotation, centre and tilt with no animation. moveTo takes longitude before
	 * latitude.
	 */
	private void restoreToPreviousState() {
		mapManager.getMapMediator().getMapCtrl().rotateTo(rotate, 0);
		mapManager
				.getMapMediator()
				.getMapCtrl()
				.moveTo(cachedCenter.longitude, cachedCenter.latitude, 0);
		mapManager.getMapMediator().getMapCtrl().pitchTo(cachedOverlook, 0);
	}

	// 设置滑动层最上层默认的标题内容
	private void initExpandTitleBar(View titleBar) {
		View back = titleBar.findViewById(R.id.search_topbar_back1);
		if (back != null) {
			back.setOnClickListener(this);
		}
		TextView tv_title = (TextView) titleBar
				.findViewById(R.id.search_topbar_title);
		if (tv_title != null) {
			tv_title.setOnClickListener(this);
			tv_title.setText(hint);
		}

		View searchIcon = titleBar.findViewById(R.id.search_icon);
		if (searchIcon != null) {
			searchIcon.setOnClickListener(this);
		}

	}

	/**
	 * Wires close, the search box that shows the hint, and back for the collapsed or anchored bar.
	 */
	private void initNonExpandTitleBar(View titleBar) {
		View tv_top_right = titleBar.findViewById(R.id.search_topbar_right);
		if (tv_top_right != null) {
			tv_top_right.setOnClickListener(this);
		}

		TextView tv_title = (TextView) titleBar.findViewById(R.id.search_topbar_input);
		if (tv_title != null) {
			tv_title.setOnClickListener(this);
			tv_title.setHint(hint); // 设置hint
		}
		View back = titleBar.findViewById(R.id.search_topbar_back);
		if (back != null) {
			back.setOnClickListener(this);
		}

	}

	// 在panel的父布局中替换标题栏
	private void changeTitleBar(View panel, PanelState newState) {
		if (newState == SlidingUpPanelLayout.PanelState.EXPANDED) {// 展开时换成带标题的标题栏
			LayoutInflater inflater = LayoutInflater.from(panel.getContext());
			ViewGroup parent = (ViewGroup) panel.getParent();
			View oldtitleBar = parent.findViewById(R.id.search_topbar_container);
			parent.removeView(oldtitleBar);

			View newtitleBar = inflater.inflate(R.layout.search_topbar_simple_title_with_close, parent, false);
			int barheight = DeviceUtils.getStatusBarHeight(AppGlobal.getBaseApplication());
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, topBarHeightInPixels);
			// Before API 19 a fixed top margin replaces the status bar height.
			if (Build.VERSION.SDK_INT < 19) {
				params.topMargin = DisplayUtils.toPixel(10);
			} else {
				params.topMargin = DisplayUtils.toPixel(0) +  barheight;
			}
			params.rightMargin = DisplayUtils.toPixel(-2);
			params.leftMargin = DisplayUtils.toPixel(-2);
			newtitleBar.setLayoutParams(params);

			parent.addView(newtitleBar);

			initExpandTitleBar(newtitleBar);

		} else if ((newState == PanelState.COLLAPSED || newState == PanelState.ANCHORED)
				&& lastPanelState == SlidingUpPanelLayout.PanelState.EXPANDED || lastPanelState == newState) {
			// Leaving the expanded state removes the back-to-top toast and stops its timer.
			if(this.parent != null && backToHeadToast != null){
				this.parent.removeView(backToHeadToast);
			}
			if(time != null){
				time.cancel();
			}
			LayoutInflater inflater = LayoutInflater.from(panel.getContext());
			ViewGroup parent = (ViewGroup) panel.getParent();
			View oldtitleBar = parent.findViewById(R.id.search_topbar_container);
			parent.removeView(oldtitleBar);

			View newtitleBar = inflater.inflate(R.layout.search_topbar_simple_with_close, parent, false);

			newtitleBar.findViewById(R.id.iv_search_topbar_volume).setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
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
				}
			});
			
			int barheight = DeviceUtils.getStatusBarHeight(AppGlobal.getBaseApplication());
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, topBarHeightInPixels);
			if (Build.VERSION.SDK_INT < 19) {
				params.topMargin = DisplayUtils.toPixel(7);
			} else {
				params.topMargin = DisplayUtils.toPixel(2) + barheight;
			}
			params.rightMargin = DisplayUtils.toPixel(7);
			params.leftMargin = DisplayUtils.toPixel(7);
			newtitleBar.setLayoutParams(params);

			parent.addView(newtitleBar);

			initNonExpandTitleBar(newtitleBar);

		}

		// The filter bar is raised again because the new title bar was just added on top of it.
		if (filterSearchResultController != null&&filterSearchResultController.hasTemplate()) {
			filterSearchResultController.bringToFront();
		}
	}
	/**
	 * Adds the back-to-top toast to the panel's parent only when a title bar is present, then
	 * starts a 3-second timer. An existing timer is cancelled and reused. The parent is kept so
	 * the toast can be removed later.
	 */
	private void changeListToast(View panel, PanelState newState) {
		LayoutInflater inflater = LayoutInflater.from(panel.getContext());
		parent = (ViewGroup) panel.getParent();
		View titleBar = parent.findViewById(R.id.search_topbar_container);
		if (titleBar != null ) {
			backToHeadToast = inflater.inflate(R.layout.list_toast, parent, false);
			parent.addView(backToHeadToast);
			if(time != null){
				time.cancel();
			}else{
				time = new TimeCount(3000, 1000);
			}
			time.start();
		}
	}
	/**
	 * A finger lifted on the map collapses the panel. This is posted so it runs after the current
	 * touch dispatch, and returning false lets the map still receive the event.
	 */
	@Override
	public boolean onTouch(View v, final MotionEvent event) {
		int action = MotionEventCompat.getActionMasked(event);
		if (action == MotionEvent.ACTION_UP) {

			new Handler(Looper.getMainLooper()).post(new Runnable() {

				@Override
				public void run() {
					if (mLayout!=null) {
						mLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
					}
				}
			});
		}
		return false;
	}

	/**
	 * Builds bounds from visible full markers and their outline bounds. Each side is padded by 30%
	 * of the screen width, the top by the bar, marker and status bar heights, and the bottom by
	 * the panel height. For example, a width of 1080 gives 324px side padding. With no markers the
	 * camera is left alone.
	 */
	public void boundAllPois() {
		if (markListForAction == null || markListForAction.isEmpty()) {
			return;
		}
		MapMediator mapMediator = mapManager.getMapMediator();
		LatLngBounds.Builder builder = new LatLngBounds.Builder();

		for (MarkerInfo markerInfo : markListForAction) {
			if (markerInfo.type == 1) {
				if (markerInfo.marker == null || !markerInfo.marker.isVisible()) {
					continue;
				}
				com.norbelix.mobile.lbs.model.LatLng latlng = new com.norbelix.mobile.lbs.model.LatLng(markerInfo.marker.getPosLat(), markerInfo.marker.getPosLng());
				builder.include(latlng);
				if (markerInfo.latLngBounds != null) {
					LatLngBounds defaultAoiBound = markerInfo.latLngBounds;
					builder.include(defaultAoiBound.northeast());
					builder.include(defaultAoiBound.southwest());
				}
			}
		}
		LatLngBounds latLngBounds = builder.build();
		boolean maybeLine = false;
		// The bounds have zero width or height when all points share a longitude or latitude, as
		// with a single point.
		if (latLngBounds.minX == latLngBounds.maxX || latLngBounds.minY == latLngBounds.maxY) {
			maybeLine = true;
		}
		int leftPad = (int) (DisplayUtils.screenWidth() * 0.3f);
		int rightPad = leftPad;
		int topPad;
		int bottomPad;
		anchorCenter = latLngBounds.getCenter();
		// When folded, the bottom padding is the measured height of the folded list. A fold of
		// one, or degenerate bounds, centres at zoom 15 on the first result when it has no shape,
		// or otherwise uses that result's outline bounds.
		if (isFold) {
			float measureHeight = ListViewUtils.measureListViewHeightIfFitAllItems(lv_poi_list);
			mapAreaHeight = mapviewHeight - topBarHeightInPixels - measureHeight;
			topPad = topBarHeightInPixels + circleMarkerHeight + statusBarHeightPixels;
			bottomPad = (int) (circleMarkerHeight + measureHeight);
			if (searchfold == 1 || maybeLine) {
				SearchResult.PoiInfo first = poiList.get(0);
				if (first.shape == null || first.shape.length <= 0) {
					mapMediator.getMapCtrl().moveTo(latLngBounds.minX, latLngBounds.minY, 300);
					mapMediator.getMapCtrl().scaleTo(15, 300);
					if (mapMediator!=null) {
						mapMediator.onZoomChanged();
					}
					return;
				}

				PoiInfoHandler poiInfoHandler = new PoiInfoHandler();
				latLngBounds = poiInfoHandler.getAoiBound(first);
			}
		} else {
			// A single marker overall is simply centred at zoom 15.
			if (markListForAction.size() == 1) {
				mapMediator.getMapCtrl().moveTo(latLngBounds.minX,
						latLngBounds.minY, 300);
				mapMediator.getMapCtrl().scaleTo(15, 300);
				if (mapMediator!=null) {
					mapMediator.onZoomChanged();
				}
				return;
			}
			mapAreaHeight = mapviewHeight - topBarHeightInPixels
					- anchorAreaHeight;
			topPad = topBarHeightInPixels + circleMarkerHeight + statusBarHeightPixels;
			bottomPad = (int) (anchorAreaHeight + circleMarkerHeight);
		}
		// For degenerate bounds, the camera is first centred at zoom 15, then moveToBound is
		// applied with the padding.
		if (maybeLine) {
			mapMediator.getMapCtrl().moveTo(latLngBounds.minX, latLngBounds.minY, 300);
			mapMediator.getMapCtrl().scaleTo(15, 300);
		}
		mapMediator.getMapCtrl().moveToBound(latLngBounds, leftPad, rightPad, topPad, bottomPad);
		if (mapMediator!=null) {
			mapMediator.onZoomChanged();
		}
	}

	/**
	 * Maps the corners of the screen rectangle left after padding to map coordinates and returns
	 * the midpoint of its latitudes and longitudes.
	 */
	protected LatLng getLiteMapCenter(int leftPad, int rightPad, int topPad, int bottomPad) {
		MapMediator mapMediator = mapManager.getMapMediator();
		int Width = mapMediator.getMapViewController().getMapView().getWidth();
		int Height = mapMediator.getMapViewController().getMapView().getHeight();
		int left = leftPad;
		int right = Width - rightPad;
		int top = topPad;
		int bottom = Height - bottomPad;

		LatLng leftTop = mapMediator.getMapCtrl().getProjection().fromScreenLocation(new Point(left, top));
		LatLng leftBottom = mapMediator.getMapCtrl().getProjection().fromScreenLocation(new Point(left, bottom));
		LatLng rightTop = mapMediator.getMapCtrl().getProjection().fromScreenLocation(new Point(right, top));
		return new LatLng((leftTop.latitude + leftBottom.latitude) / 2, (leftTop.longitude + rightTop.longitude) / 2);

	}

	/**
	 * Resets the paging state, then picks a footer. A folded list gets "show all". Otherwise it is
	 * loading when fewer than the total are held, the empty footer when none are, and the end
	 * footer when all are.
	 */
	private void initListFooter() {
		this.pageMoreState = PageMore.STATE_FINISHED;
		if (isFold) {
			showListClick();
		} else {
			final int totalPoiCount = searchResult != null ? searchResult.getTotalPoiCount() : 0;
			final int nowPoiCount = poiList.size();
			if (nowPoiCount < totalPoiCount) {
				showListLoading();
			} else if (nowPoiCount == 0) {
				showNoResult();
			} else {
				showListEnd();
			}
		}

	}

	/**
	 * Removes the remembered footer only while the list has one.
	 */
	private void removeFooter() {
		if (lv_poi_list.getFooterViewsCount() > 0) {
			lv_poi_list.removeFooterView(addedFooter);
		}

	}

	/**
	 * Tapping "show all" reveals every marker, turns folding off, picks the next footer, and
	 * restores the golden-ratio anchor. It then sets the title bar for anchored, scrolls the map
	 * when the panel was collapsed, anchors the panel and fits the camera.
	 */
	private void showListClick() {
		removeFooter();
		View footer = getClickFooter();
		addedFooter = footer;
		lv_poi_list.addFooterView(footer);
		footer.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showAllMarkers();
				isFold = false;
				adapter.setFoldEnable(false);
				adapter.notifyDataSetChanged();
				pageMoreState = PageMore.STATE_FINISHED;
				if (adapter.needMore()) {
					showListLoading();
				} else {
					showListEnd();
				}

				anchorAreaHeight = mapviewHeight * configAnchorRatio;
				float anchorPoint = caculateAnchorPoint();
				mLayout.setAnchorPoint(anchorPoint);

				PanelState newState = SlidingUpPanelLayout.PanelState.ANCHORED;
				changeTitleBar(mLayout, newState);
				if (lastPanelState == SlidingUpPanelLayout.PanelState.COLLAPSED) {
					mapManager.getMapMediator().getMapCtrl().scrollBy(0, mapAreaDiff);

				}
				mLayout.setPanelState(newState);
				boundAllPois();
			}
		});
	}

	/**
	 * Also changes the collapsed bar's hint text. mLayout is still null during the first
	 * onCreateView, because the footer is attached before the panel layout is found.
	 */
	private void showListLoading() {
		removeFooter();
		View footer = getLoadingFooter();
		addedFooter = footer;
		lv_poi_list.addFooterView(footer);
		if (mLayout!=null) {
			TextView shrinkHint = (TextView) mLayout.findViewById(R.id.shrink_hint);
			shrinkHint.setText(shrink_hint);
		}
	}

	/**
	 * The end footer also offers the add-new-place entry, and its hint text matches the loading
	 * case.
	 */
	private void showListEnd() {
		removeFooter();
		View loading_end = getListEndFooter();
		addedFooter = loading_end;
		lv_poi_list.addFooterView(loading_end);
		if (mLayout!=null) {
			TextView shrinkHint = (TextView) mLayout.findViewById(R.id.shrink_hint);
			shrinkHint.setText(shrink_hint);
		}
		loading_end.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
	}

	/**
	 * Sized to fill the list area below the top bar and filter header.
	 */
	private void showNoResult() {
		removeFooter();
		View no_result = getNoResultFooter();
		addedFooter = no_result;
		lv_poi_list.addFooterView(no_result);
		if (mLayout!=null) {
			TextView shrinkHint = (TextView) mLayout.findViewById(R.id.shrink_hint);
			shrinkHint.setText(shrink_no_result_hint);
		}
		no_result.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
	}

	/**
	 * Sized to the anchor area, so it fills the anchored panel.
	 */
	private void showAnchorNoResult() {
		removeFooter();
		View no_result = getAnchorNoResultFooter();
		addedFooter = no_result;
		lv_poi_list.addFooterView(no_result);
		if (mLayout!=null) {
			TextView shrinkHint = (TextView) mLayout.findViewById(R.id.shrink_hint);
			shrinkHint.setText(shrink_no_result_hint);
		}
		no_result.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
	}

	private View getNoResultFooter() {
		LayoutInflater layoutInflater = LayoutInflater.from(lv_poi_list.getContext());
		View no_result = layoutInflater.inflate(R.layout.search_no_result, null);
		AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, mapviewHeight - topBarHeightInPixels - filter_head_height);
		no_result.setLayoutParams(layoutParams);
		return no_result;
	}

	private View getAnchorNoResultFooter() {
		LayoutInflater layoutInflater = LayoutInflater.from(lv_poi_list
				.getContext());
		View no_result = layoutInflater.inflate(R.layout.search_no_result, null);
		AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
				LayoutParams.MATCH_PARENT, (int) anchorAreaHeight);
		no_result.setLayoutParams(layoutParams);
		return no_result;
	}

	/**
	 * Tapping the failure footer switches back to loading and requests the same page again.
	 */
	private void showFailure() {
		removeFooter();
		View view = getListFailureFooter();
		addedFooter = view;
		lv_poi_list.addFooterView(view);
		view.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showListLoading();
				pageMoreState = PageMore.STATE_LOADING;
				loadMore();
			}
		});
	}

	/**
	 * A 50dp footer that unfolds the list when tapped.
	 */
	private View getClickFooter() {
		LayoutInflater layoutInflater = LayoutInflater.from(lv_poi_list
				.getContext());
		View foot_click = layoutInflater.inflate(R.layout.list_normal, null);
		TextView content = ((TextView) foot_click.findViewById(R.id.content));
		content.setText("点击查看全部结果");
		content.setTextColor(Color.parseColor("#666666"));
		AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
				LayoutParams.MATCH_PARENT, DisplayUtils.toPixel(50));
		foot_click.setBackgroundResource(R.drawable.item_bg_without_frame);
		foot_click.setLayoutParams(layoutParams);
		return foot_click;
	}

	/**
	 * A 50dp footer shown while more pages can be loaded.
	 */
	private View getLoadingFooter() {
		LayoutInflater layoutInflater = LayoutInflater.from(lv_poi_list
				.getContext());
		View foot_loading = layoutInflater.inflate(R.layout.list_loading, null);
		TextView loading_hint = ((TextView) foot_loading
				.findViewById(R.id.loading_hint));
		loading_hint.setText("正在加载更多结果...");
		AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
				LayoutParams.MATCH_PARENT, DisplayUtils.toPixel(50));
		foot_loading.setLayoutParams(layoutParams);
		return foot_loading;
	}

	/**
	 * A 90dp end-of-list footer holding the add-new-place entry.
	 */
	private View getListEndFooter() {
		LayoutInflater layoutInflater = LayoutInflater.from(lv_poi_list
				.getContext());
		View normal = layoutInflater.inflate(R.layout.list_add_new_poi, null);
		TextView content = ((TextView) normal.findViewById(R.id.content));
		content.setText("已经到底了");
		AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
				LayoutParams.MATCH_PARENT, DisplayUtils.toPixel(90));
		normal.setLayoutParams(layoutParams);
		
		normal.findViewById(R.id.newpoi).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// When MapUtil's device check is true, the page opens in an external browser
				// through an ACTION_VIEW intent. Otherwise it opens in the in-app web view.
				if (MapUtil.isSpecialCoolPad()) {
					String url = "https://m.mapsite.example/placeAndOpinion.html";
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(url));
					startActivity(intent);
				} else {
					mapManager.go2Webview("MapPoiListFragment","https://m.mapsite.example/placeAndOpinion.html");

				}
			}
		});
		return normal;
	}

	/**
	 * A 50dp network error footer. showFailure makes it a retry button.
	 */
	private View getListFailureFooter() {
		LayoutInflater layoutInflater = LayoutInflater.from(lv_poi_list
				.getContext());
		View normal = layoutInflater.inflate(R.layout.list_normal, null);
		TextView content = ((TextView) normal.findViewById(R.id.content));
		content.setText("网络不稳定，请检查网络后重试");
		AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
				LayoutParams.MATCH_PARENT, DisplayUtils.toPixel(50));
		normal.setLayoutParams(layoutParams);
		return normal;
	}

	// 搜索公交线路
    private void searchBusline(String pid, int cityCode) {
        initSearch();
        if(mSearch != null){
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
	 * A single bus line opens its detail using the stored line parameters. Several lines open the
	 * list view with the whole result as JSON.
	 */
	private void go2BusList(SearchResult poiSearchResult) {
		if (poiSearchResult.getBuslineList().size() == 1) {
			SearchResult.Busline busline = poiSearchResult.getBuslineList().get(0);
			String firstline = new Gson().toJson(mFirstBusline);
			String secondline = new Gson().toJson(mSecondBusline);
			if (mapManager != null) {
				mapManager.go2BusLineDetail(firstline, secondline);
			}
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
	 * Reports failure when the result is null or both the POI and bus line lists are empty, and
	 * goes to the bus views when any bus line came back.
	 */
	@Override
	public void onSearchBus(SearchResult poiSearchResult) {
		if(mapManager != null){
			mapManager.hideProgress();
		}
		if (poiSearchResult == null
				|| (poiSearchResult.getList() == null ||
				poiSearchResult.getList().size() == 0) && (poiSearchResult.getBuslineList() == null || poiSearchResult.getBuslineList().size() == 0)) {
			int resId = MapUtil.buildFailSearchHint(poiSearchResult);
			MapUtil.showToastWhenFailIfNeed(getActivity(), resId);
		} else {
			if (poiSearchResult.getBuslineList() != null
					&& poiSearchResult.getBuslineList().size() > 0) {
				go2BusList(poiSearchResult);
			} else {
				SearchResult.PoiInfo info = poiSearchResult.getList().get(0);
			}
		}
	}

	/**
	 * Only hides the progress dialog.
	 */
	@Override
	public void onSearchMapPoi(SearchResult result) {
        if (mapManager != null) {
            mapManager.hideProgress();
        }

	}

	@Override
	public void onSearchMapDti(SearchResult searchResult) {
		
	}

    /**
     * Only hides the progress dialog.
     */
    @Override
    public void onSearchPoi(SearchResult result) {
        if (mapManager != null) {
            mapManager.hideProgress();
        }
    }

    /**
     * Nearby and plain searches both feed dispatchSearchResult after hiding progress.
     */
    @Override
    public void onSearchNearby(SearchResult searchResult) {
        if (mapManager != null) {
            mapManager.hideProgress();
        }
        dispatchSearchResult(searchResult);
    }

    @Override
    public void onSearchResult(SearchResult searchResult) {
        if (mapManager != null) {
            mapManager.hideProgress();
        }
        dispatchSearchResult(searchResult);
    }

    @Override
    public void onSearchSuggestion(SearchResult result) {

    }

	/**
	 * Stores the result as current. A pending filter takes priority over a pending area search,
	 * and the chosen flag is cleared after its handler runs. Anything else is treated as a next
	 * page.
	 */
	private void dispatchSearchResult(SearchResult searchResult) {
		this.searchResult = searchResult;
		if (isWaitingFilter) {
			handleFilterResult(searchResult);
			isWaitingFilter = false;
		} else if (isRegionFilter) {
			handleFilterRegion(searchResult);
			isRegionFilter = false;
		} else {
			handleSearchResult(searchResult);
		}
	}

	/**
	 * A null or empty page becomes the retry footer. While the adapter still needs folding, the
	 * page is not appended and the "show all" footer is shown. Otherwise the page is appended and
	 * the page index goes up by one.
	 */
	private void handleSearchResult(SearchResult searchResult) {
		if (searchResult == null || MapUtil.isListEmpty(searchResult.getPoi())) {
			pageMoreState = PageMore.STATE_FAILURE;
			showFailure();
		} else {
			if (adapter.needFold()) {
				showListClick();
			} else {
				List<SearchResult.PoiInfo> poi = searchResult.getPoi();
				adapter.getPoiInfoList().addAll(poi);
				adapter.setPageIndex(adapter.getPageIndex() + 1);
				adapter.notifyDataSetChanged();
				pageMoreState = PageMore.STATE_FINISHED;
				if (adapter.needMore()) {
					showListLoading();
				} else {
					showListEnd();
				}
			}
		}
	}

	/**
	 * Replaces the whole list and its markers, fits the camera, and scrolls the map when collapsed
	 * so the points stay above the bar. Paging restarts at 0. The jump to the first row is posted
	 * 100ms later so it runs after the list has refreshed.
	 */
	private void handleFilterResult(SearchResult searchResult) {
		mapManager.hideProgress();
		poiList = new SearchResultList<SearchResult.PoiInfo>();
		if (searchResult != null && searchResult.getList() != null) {
			poiList.addAll(searchResult.getList());
		}

		MapUtil.clearMarkList(markListForAction);
		initMarkers(poiList);
		boundAllPois();
		if (lastPanelState == SlidingUpPanelLayout.PanelState.COLLAPSED) {
			mapManager.getMapMediator().getMapCtrl().scrollBy(0, mapAreaDiff);
		}
		adapter.setPoiInfoList(poiList, searchResult != null ? searchResult.getTotalPoiCount() : 0);
		adapter.setPageIndex(0);
		adapter.notifyDataSetChanged();
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {

			@Override
			public void run() {
				lv_poi_list.setSelection(0);
			}
		}, 100);
		if (adapter.needMore()) {
			showListLoading();
		} else if (MapUtil.isListEmpty(poiList)) {
			showNoResult();
		} else {
			showListEnd();
		}
	}

	/**
	 * An empty area result shows a bottom hint but still replaces the list with nothing. Folding
	 * is recomputed from the new result, hasRegionSearch locks paging and filters to this area,
	 * and the footer is chosen from scratch.
	 */
	private void handleFilterRegion(SearchResult searchResult) {
			if (searchResult == null || searchResult.getList() == null || searchResult.getList().size() == 0) {
				showBottomPopHint("此区域没有结果");
			}
			poiList = new SearchResultList<SearchResult.PoiInfo>();
			if (searchResult != null && searchResult.getList() != null) {
				poiList.addAll(searchResult.getList());
			}
			isFold = false;
			if (searchResult != null) {
				checkResultFold();
			}

			MapUtil.clearMarkList(markListForAction);
			initMarkers(poiList);
		   this.searchResult = searchResult;
		   hasRegionSearch = true;
		   adapter.setFoldCount(searchfold);
		   adapter.setFoldEnable(isFold);
		   adapter.setPoiInfoList(poiList, searchResult != null ? searchResult.getTotalPoiCount() : 0);
		   adapter.setPageIndex(0);
		   adapter.notifyDataSetChanged();
		   initListFooter();
	}

	/**
	 * Builds request parameters from the backup search extras, then the filter, so a filter value
	 * wins for the same key. After an area search, the next page is requested in the stored city
	 * and rectangle. Otherwise a positive radius asks nearby around the adapter centre, the backup
	 * centre, or the user's own position. Pages hold 30 results, and errors are only printed.
	 */
	private void loadMore() {
		try {
			MapMediator mapMediator = mapManager.getMapMediator();
			BackUpSearchInfo backUpSearchInfo = mapMediator.getMapViewController().getBackUpSearchInfo();
			if (backUpSearchInfo != null && backUpSearchInfo.backupSearch != null) {
				backUpSearchInfo.backupSearch.setListener(this);
				HashMap<String, String> params = new HashMap<String, String>();
				if (backUpSearchInfo.extra != null) {
					params.putAll(backUpSearchInfo.extra);
				}
				if (filterPararms != null) {
					params.putAll(filterPararms);
				}
				// 区域搜索之后，加载更多沿用区域搜索的城市和范围
				if (hasRegionSearch) {
					mSearch.setCityName(mRegionCityName);
					MapRectPoint rect = mRegionRect;
					double minLat = rect.minLat;
					double maxLat = rect.maxLat;
					double minLng = rect.minLon;
					double maxLng = rect.maxLon;

                    mSearch.searchRegin(hint,minLat,minLng,maxLat,maxLng,adapter.getPageIndex()+1,30,filterPararms);
                } else {

					if (searchResult != null) {
						if (backUpSearchInfo.radius > 0) {
							PoiInfo center = adapter.getCenter();
							if (center == null) {
								center = backUpSearchInfo.center;
							}
							// A missing centre, or one named with the literal for the user's own
							// position, is replaced by the current position.
							if((center == null) || center.name.equals("我的位置")){
                                center = mapManager.getMapMediator().getMyPoi();
                            }
							if (center != null) {
                                backUpSearchInfo.backupSearch.searchNearby(searchResult.getKeyword(), center.y, center.x, backUpSearchInfo.radius, adapter.getPageIndex() + 1, 30, params);

							}
						} else {
							backUpSearchInfo.backupSearch.search(searchResult.getKeyword(), adapter.getPageIndex() + 1, 30, params);
						}
					}

				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	// 筛选后按筛选参数中的keyword重新设置hint
	private void adjustHintAfterFilt(HashMap<String, String> params) {
		if (params == null) {
			hint = orginHint;
		}
		String keyword = params.get("keyword");
		if (TextUtils.isEmpty(keyword)) {
			hint = orginHint;
		} else {
			hint = keyword;
		}
		
	}
	/**
	 * Order matters: the hint is updated before the title bar is rebuilt so it shows the new text,
	 * and isWaitingFilter is set before the query so the answer goes to handleFilterResult. A
	 * radius parameter replaces the backup radius. The first page is requested with 30 results.
	 */
	@Override
	public void onConfirm(HashMap<String, String> params) {
		filterPararms = params;
		adjustHintAfterFilt(params);
		changeTitleBar(mLayout, lastPanelState);
		mapManager.showProgress();
		MapMediator mapMediator = mapManager.getMapMediator();
		BackUpSearchInfo backUpSearchInfo = mapMediator.getMapViewController().getBackUpSearchInfo();
		backUpSearchInfo.backupSearch.setListener(this);
		isWaitingFilter = true;
		HashMap<String, String> mergedParams = new HashMap<String, String>();
		if (backUpSearchInfo.extra != null) {
			mergedParams.putAll(backUpSearchInfo.extra);
		}
		mergedParams.putAll(params);
		if (hasRegionSearch) {
			// 区域搜索之后，筛选沿用区域搜索的城市和范围
			mSearch.setCityName(mRegionCityName);
			MapRectPoint rect = mRegionRect;
			double minLat = rect.minLat;
			double maxLat = rect.maxLat;
			double minLng = rect.minLon;
			double maxLng = rect.maxLon;
            mSearch.searchRegin(hint,minLat,minLng,maxLat,maxLng,0,30,filterPararms);
        } else {
            String keyword;
            if (mergedParams.containsKey("radius")) {
				String radius = mergedParams.get("radius");
				backUpSearchInfo.radius = StringUtils.toInt(radius);
			}
            keyword = searchResult.getKeyword();
            if (backUpSearchInfo.radius > 0) {
                PoiInfo center = adapter.getCenter();
                if (center == null) {
                    center = backUpSearchInfo.center;
                }
                if (center == null) {
                    center = mapManager.getMapMediator().getMyPoi();
                }
                if (center != null) {
                    backUpSearchInfo.backupSearch.searchNearby(keyword, center.y, center.x, backUpSearchInfo.radius, 0, 30, mergedParams);
                }
            } else {
                backUpSearchInfo.backupSearch.search(searchResult.getKeyword(), 0, 30, mergedParams);
            }
        }
	}

	// 长按地图标注位置
	@Override
	public void onMapLongClick(LatLng latLng) {
		SearchResult.PoiInfo poiInfo = MapUtil.getPoiInfo(latLng,strPoiOnMap);
		poiInfo.address = strFetchData;
		SearchResultList<SearchResult.PoiInfo> searchResultList = (SearchResultList) adapter.getPoiInfoList();
		buildSearchInfo = SingleAndDetailInfo.buildWithLongClickFromSearch(poiInfo, hint, markListForAction, indexInfo, searchResultList, isFold, searchfold);
		buildSearchInfo.aroundCenter = aroundCenterMarker;
		if (adapter.getCenter() == null) {
			buildSearchInfo.setSearchType(SearchType.TYPE_NORMAL);
		} else {
			buildSearchInfo.setSearchType(SearchType.TYPE_AROUND);
		}
		go2FragmentTag = "ClickAndDetailFragment";
		mapManager.go2SingleAndDetail("MapPoiListFragment", buildSearchInfo);
	}
	/**
	 * Shows a toast with the number of overlapping overlays and reports the click as not handled.
	 */
	@Override
	public boolean onOverlayClick(List<Overlay> paramList) {
			Toast.makeText(getActivity(), "重叠的点有" + paramList.size() + "个！", Toast.LENGTH_SHORT).show();
		return false;
	}

	/**
	 * Countdown that removes the back-to-top toast when it ends. onFinish sends MSG_CHANGE_STATE
	 * only when none is already queued.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			if (mHandler != null && !mHandler.hasMessages(MSG_CHANGE_STATE)) {
				mHandler.sendEmptyMessage(MSG_CHANGE_STATE);
			}
		}

		@Override
		public void onTick(long millisUntilFinished) {
		}
	}
	/**
	 * Created with the looper of the thread that builds the fragment, so messages run there.
	 * onDestroyView drops anything pending.
	 */
	@SuppressLint("HandlerLeak")
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case MSG_CHANGE_STATE:
					// 移除回到顶部的toast
					if(parent != null && backToHeadToast != null){
						parent.removeView(backToHeadToast);
					}
					if(time != null){
						time.cancel();
					}

					break;
				// With code 0 and a non-empty city name, the city and current camera rectangle are
				// stored for later pages and filters. The rectangle's centre becomes mLatitude and
				// mLongitude, and the area query starts at page 0 with 30 results. Any other
				// outcome hides progress, cancels the area flag and shows a toast.
				case MSG_CHANGE_GEOCODER:
					RegeocodeResult resultFromLocation = (RegeocodeResult) msg.obj;
					int code = resultFromLocation.code;
					if (code == 0) {
						QHAddress qhAddress = resultFromLocation.getAddressDetail();
						if (qhAddress != null) {
							String cityName = qhAddress.getCityName();
							mRegionCityName = cityName;
							if (!TextUtils.isEmpty(cityName)) {
								MapRectPoint rect = mapManager.getMapMediator().getMapCtrl().getCameraMapRect();
								mRegionRect = rect;
								double minLat = rect.minLat;
								double maxLat = rect.maxLat;
								double minLng = rect.minLon;
								double maxLng = rect.maxLon;
								mLatitude = (minLat + maxLat) / 2;
								mLongitude = (minLng + maxLng) / 2;
								// 按当前视图区域搜索
								mSearch.setCityName(cityName); //先设置cityname再search
								mSearch.searchRegin(hint, minLat, minLng, maxLat, maxLng, 0, 30, null);
								break;
							}
						}
					}
					if (mapManager != null) {
						mapManager.hideProgress();
					}
					isRegionFilter = false;
					ToastUtils.show("无搜素结果，请重新选定区域.");
					break;
				default:
					break;
			}
		}
	};

}
