/*
 * Shows one place on the map with a sliding panel that moves between a collapsed card with action
 * buttons, an anchored view with a header photo and an expanded detail list. Marker, map,
 * long-press, my-location and search callbacks each replace singlePoiInfo and curPoiType, redraw
 * the card, swap map overlays and pass detail JSON through parseDetailJson to mHandler, which
 * rebuilds the DetailAdapter on the main thread. Detail JSON is cached per place in detailDatas.
 * Late network or geocoder results that no longer match the current place are not shown.
 * onCreateView registers listeners and a geocoder thread, and onDestroyView removes them.
 */
package com.qihoo.msearch.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.galmerel.module.share.view.ShareViewDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.qihoo.msearch.activity.AppGlobal;
import com.qihoo.msearch.activity.NavigationActivity;
import com.qihoo.msearch.base.adapter.ListItemTypeInfo;
import com.qihoo.msearch.base.adapter.PoiInfoBaseViewHolder;
import com.qihoo.msearch.base.barlibrary.ImmersionBar;
import com.qihoo.msearch.base.bean.AddressInfo;
import com.qihoo.msearch.base.bean.AoiClickEvent;
import com.qihoo.msearch.base.bean.DetailResult;
import com.qihoo.msearch.base.bean.FavoritesItem;
import com.qihoo.msearch.base.bean.MapListIndexInfo;
import com.qihoo.msearch.base.bean.MapPoiWrapper;
import com.qihoo.msearch.base.bean.MarkerInfo;
import com.qihoo.msearch.base.bean.MyFavorite;
import com.qihoo.msearch.base.bean.PageType;
import com.qihoo.msearch.base.bean.PoiDetailState;
import com.qihoo.msearch.base.bean.QdasConfig;
import com.qihoo.msearch.base.bean.SearchHistoryItem;
import com.qihoo.msearch.base.bean.SearchType;
import com.qihoo.msearch.base.bean.SingleDetailData;
import com.qihoo.msearch.base.bean.SinglePoi;
import com.qihoo.msearch.base.bean.VoiceHelperNaviInfo;
import com.qihoo.msearch.base.control.LocationController;
import com.qihoo.msearch.base.control.MapMediator;
import com.qihoo.msearch.base.control.RoundRoutineButtonViewController;
import com.qihoo.msearch.base.control.TrafficController;
import com.qihoo.msearch.base.control.ZoomController;
import com.qihoo.msearch.base.handler.PoiInfoHandler;
import com.qihoo.msearch.base.handler.SlideUpViewHandler;
import com.qihoo.msearch.base.impl.SearchResultList;
import com.qihoo.msearch.base.listener.OnMyLocationMarkerClickListener;
import com.qihoo.msearch.base.listener.SimpleSearchResultListener;
import com.qihoo.msearch.base.manager.HistoryManager;
import com.qihoo.msearch.base.permission.PermissionsManager;
import com.qihoo.msearch.base.utils.BitmapUtils;
import com.qihoo.msearch.base.utils.DataMgrUtils;
import com.qihoo.msearch.base.utils.DisplayUtils;
import com.qihoo.msearch.base.utils.DotUtils;
import com.qihoo.msearch.base.utils.FavoriteSyn;
import com.qihoo.msearch.base.utils.GeocoderThread;
import com.qihoo.msearch.base.utils.HttpXUtils3;
import com.qihoo.msearch.base.utils.ImageUtils;
import com.qihoo.msearch.base.utils.LogUtils;
import com.qihoo.msearch.base.utils.MapConstants;
import com.qihoo.msearch.base.utils.MapSizeListener;
import com.qihoo.msearch.base.utils.MapUtil;
import com.qihoo.msearch.base.utils.NavigateLogUtil;
import com.qihoo.msearch.base.utils.SettingManager;
import com.qihoo.msearch.base.utils.StringUtils;
import com.qihoo.msearch.base.utils.ToastLogs;
import com.qihoo.msearch.base.utils.ToastUtils;
import com.qihoo.msearch.debug.TestValue;
import com.qihoo.msearch.map.R;
import com.qihoo.msearch.quc.LoginUtils;
import com.qihoo.msearch.view.CustomAccountDialog;
import com.qihoo.msearch.view.TouchBridgeForMapView;
import com.qihoo.sdk.report.QHStatAgent;
import com.qihoo.shenbian.QihooApplication;
import com.qihoo.haosou.common.eventbus.QEventBus;
import com.qihoo.shenbian._public.eventdefs.BrowserEvents;
import com.qihoo.shenbian._public.funcount.UrlCount;
import com.qihoo.shenbian._public.http.CookieMgr;
import com.qihoo.msearch.base.utils.HttpManager;
import com.qihoo.shenbian._public.util.DeviceUtils;
import com.qihoo.haosou.msearchpublic.util.NetworkUtils;
import com.qihoo.shenbian.adapter.DetailAdapter;
import com.qihoo.shenbian.adapter.nativedetail.source.AbstractDetailSource;
import com.qihoo.shenbian.adapter.nativedetail.source.CateringDetailSource;
import com.qihoo.shenbian.adapter.nativedetail.source.CinemaDetailSource;
import com.qihoo.shenbian.adapter.nativedetail.source.HouseDetailSource;
import com.qihoo.shenbian.adapter.nativedetail.source.SceneDetailSource;
import com.qihoo.shenbian.bean.DefaultListBean;
import com.qihoo.shenbian.bean.FavoriteSimpleBean;
import com.qihoo.shenbian.bean.SingleAndDetailInfo;
import com.qihoo.shenbian.eventdefs.ApplicationEvents;
import com.qihoo.shenbian.manager.ShareWebManager;
import com.qihoo.shenbian.properties.UrlConfig;
import com.qihoo.shenbian.view.WaitingPageForList;
import com.norbelix.mobile.lbs.location.QHLocation;
import com.norbelix.mobile.lbs.location.indoor.IndoorLocInfo;
import com.norbelix.mobile.lbs.location.indoor.IndoorPoiInfo;
import com.norbelix.mobile.lbs.map.CameraPosition;
import com.norbelix.mobile.lbs.map.MapCtrl;
import com.norbelix.mobile.lbs.map.MapPoi;
import com.norbelix.mobile.lbs.map.Marker;
import com.norbelix.mobile.lbs.map.MyLocationConfiguration;
import com.norbelix.mobile.lbs.map.Polyline;
import com.norbelix.mobile.lbs.model.LatLng;
import com.norbelix.mobile.lbs.model.LatLngBounds;
import com.norbelix.mobile.lbs.search.Search;
import com.norbelix.mobile.lbs.search.SearchResult;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import xyz.hanks.library.SmallBang;

@SuppressLint("NewApi")
public class ClickAndDetailFragment extends BaseFragment implements View.OnClickListener, AbsListView.OnScrollListener,
																	SlidingUpPanelLayout.PanelSlideListener, MapCtrl.OnMarkerClickListener,
																	Search.SearchListener, MapCtrl.OnMapClickListener,
																	MapConstants, MapCtrl.OnMapLongClickListener,
																	OnMyLocationMarkerClickListener, SlideUpViewHandler,
																	RoundRoutineButtonViewController.OnRoutineButtonClickListener {

	public final static String Tag = "ClickAndDetailFragment";

	public final static String APP_URL = "qatlas://home/from=examplemap";
	public final static String KEY_URI = "url";

	public static String NAME_FIELD = "name";
	public static String PARAM_MOVIE_NM = "nm";
	public static String PARAM_MAP_POI_ID = "map_id";
	public static String PARAM_MAP_POI_DATA_SRC = "map_data_src";
	public static String PARAM_DEFAULT_JSON = "default_json";

	public static final int REQUEST_CODE_FOR_DETAIL = 24;

	/**
	 * What-code for mHandler that reapplies a cached list scroll position through
	 * onDetailStateRestore.
	 */
	public static final int ID_RESTORE_DETAIL_STATE = 0x01;

	/**
	 * What-code for mHandler whose obj is a DefaultListBean.Poi to render. parseDetailJson and
	 * parseDetailData drop any pending one before posting, so only the newest place is drawn.
	 */
	public static final int ID_REFRESH_LIST = 0x02;

	/**
	 * The place being shown and its context: alias, page type, search list and markers. The
	 * handlers and most listeners read and change it in place, so it must be set through
	 * setSingleAndDetailInfo or newInstance before onCreate runs checkData.
	 */
	private SingleAndDetailInfo singleAndDetailInfo;

	/**
	 * Last address delivered by the geocoder. Before favoriting, it replaces the my-position name
	 * with its poi_location.
	 */
	private AddressInfo mAddressInfo;

	private ListView listView;

	private RelativeLayout singleItemContainer;
	/**
	 * Measured height of the collapsed card. It is the panel height and also feeds
	 * getSlideViewFullHeight, photoY and boundAllPois.
	 */
	private int singleItemTotalHeight;
	private int detailLoadingInfoHeight;
	private int detailLoadingInfoTextSize;
	private int detailLoadingInfoTextColor;
	private int detailLoadingInfoBgColor;

	private DetailAdapter adapter;

	private TextView detailLoadingView;
	private View addedFooter;
	/**
	 * Footer text shown by showFailure. onCreate sets it to an empty string, so a failed load
	 * leaves the footer blank.
	 */
	private String detailFailureHint;
	private String detailLoadingHint;
	private String defaultTitleHint;

	private String url;

	private String poiTitle;

	/**
	 * Camera settings saved in onDestroyView and put back in onCreateView when the view is
	 * recreated, so returning here keeps the previous 3D mode, rotation and zoom.
	 */
	private boolean cache3DMode;
	private float cacheRotate;
	private float cacheZoomLevel;

	/**
	 * Selected indexes. indexCurrentMainPoi points into markListForAction and poiListInfos, and
	 * indexCurrentSubPoi points into parkAndExits; -1 means nothing from that list is selected.
	 */
	private MapListIndexInfo indexInfo;

	/**
	 * Markers of the surrounding result list, in the same order as poiListInfos. Marker clicks are
	 * matched to it by overlay id, and places are matched by pguid.
	 */
	private ArrayList<MarkerInfo> markListForAction;

	public ArrayList<SearchResult.PoiInfo> poiListInfos;

	private SearchResult.PoiInfo singlePoiInfo;

	/**
	 * Place this fragment was opened with. onMapClick returns to it after the user has moved to
	 * another place.
	 */
	private SearchResult.PoiInfo originPoiInfo;

	/**
	 * Parent place whose parking and entrance points are drawn. onSubPoiSelected builds the sub
	 * place card from it.
	 */
	private SearchResult.PoiInfo mainPoi;

	/**
	 * Parking markers followed by entrance markers. A marker's index here equals the index of its
	 * SubPoi in parksAndExitList.
	 */
	private List<Marker> parkAndExits;

	/**
	 * Raw parking and entrance points, in the order addParkAndEntranceSubPois added their markers.
	 */
	private ArrayList parksAndExitList;

	/**
	 * Position of the selected parking or entrance point. When it is set, the camera centres on it
	 * instead of on highLightPoint.
	 */
	private LatLng subLatLng;

	private Marker mainPoiMaker;

	private Marker subPoiHighlight;

	/**
	 * Status bar height in pixels. onCreate sets it to 0 below API 19, so every sum that adds it
	 * ignores the status bar there.
	 */
	private int statusBarHeightPixels;

	private int topBarHeightInPixels;

	private SearchHistoryItem searchHistoryItem_home;

	private SearchHistoryItem searchHistoryItem_gongsi;

	/**
	 * Height of the header photo area. It fixes the anchor point, and half of it sets the camera
	 * offset while the panel is open.
	 */
	private int detailHeaderHeight;

	private CameraPosition cameraPosition;

	/**
	 * Zoom restored on each collapse after the first. It is 15 only until onCreate reads the map's
	 * current zoom.
	 */
	private float cameraZoom = 15;

	/**
	 * Background thread that reverse-geocodes. workHandler runs its messages there, and the
	 * results come back through geoUiHandler.
	 */
	private GeocoderThread handlerThread;

	private Handler workHandler;

	private Polyline polyline;

	private int mapviewHeight;

	private int buttonHeight;

	private int zoomButtonHeight;

	/**
	 * Set when an expanded panel is restored, so the cached list position is reapplied once. It is
	 * cleared after that attempt.
	 */
	private boolean isWaitingRestoreListViewPos;
	protected int cachedFirstVisibleItem;
	protected int cachedScrollY;

	/**
	 * Position of the current main place, set by addMainPoiMarker. changeHighPointerPos uses it
	 * when no sub point is selected.
	 */
	private LatLng highLightPoint;

	/**
	 * Marker for the centre of an around search. It may be handed back through
	 * singleAndDetailInfo.aroundCenter so a list page keeps it.
	 */
	private Marker aroundCenterMarker;

	private ZoomController zoomController;
	private RoundRoutineButtonViewController roundRoutineButtonViewController;

	/**
	 * Static tag checked by onBackClicked. When it equals MapPoiListFragment, back may jump
	 * straight to MapFragment.
	 */
	public static String hasGo2Fragment;

	private PoiDetailState poiDetailState;

	/**
	 * Last settled panel state: COLLAPSED, ANCHORED or EXPANDED. DRAGGING and other passing states
	 * never overwrite it, and checkSlideLayout reapplies it after layout changes.
	 */
	private SlidingUpPanelLayout.PanelState lastPanelState;

	/**
	 * originPoiType is how the place was opened and stays as checkData set it. curPoiType follows
	 * the place shown now, for example after a map tap or a long press.
	 */
	private SinglePoi originPoiType;
	private SinglePoi curPoiType;
	private MapPoi map_poi;
	/**
	 * Per-place detail cache keyed by MapUtil.getCachedKey. defaultData is JSON built locally;
	 * cachedNetData is JSON from the network or the geocoder and is used first when present.
	 */
	private HashMap<String, SingleDetailData> detailDatas;
	/**
	 * Placeholder address shown while data is fetched, and the placeholder name for long-pressed
	 * points on the next line. onCreate loads both from resources.
	 */
	private String strFetchData;
	private String strPoiOnMap;

	/**
	 * Extra URL parameters collected by putUrlParam.
	 */
	private HashMap<Object, Object> paramMap = new HashMap<Object, Object>();

	/**
	 * True until the first collapsed camera move, which may zoom to the search grade. Later
	 * collapses restore cameraZoom instead.
	 */
	private boolean showSingleAndDetailInfo = true;

	private SlidingUpPanelLayout mSlideLayout;
	private RelativeLayout mContainer;
	private View titleLayout;
	private ImageView mMaskImageView;
	private ImageView mAlphaImageView;

	private ShareViewDialog mShareView;

	private WaitingPageForList waitingPage;

	/**
	 * Search client for poi and map poi lookups. searchPoi or searchMapPoi creates it on first
	 * use, and onDestroyView cancels it.
	 */
	private Search search;

	/**
	 * Main-thread handler. ID_RESTORE_DETAIL_STATE restores the list scroll position, and
	 * ID_REFRESH_LIST renders a parsed place into the adapter, the title and the header photo. Any
	 * exception is printed and the message is dropped.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				if (msg.what == ID_RESTORE_DETAIL_STATE) {
					onDetailStateRestore();
				} else if (msg.what == ID_REFRESH_LIST) {
					DefaultListBean.Poi poi = (DefaultListBean.Poi) msg.obj;

					// An empty name falls back to the alias shown on the card, such as the home or
					// company label.
					if (TextUtils.isEmpty(poi.name)) {
						poi.name = singleAndDetailInfo.poiAlias;
					}

					// Search and frequent places without a pid are never fetched, so the rendered
					// JSON is kept as their cachedNetData the first time. Later panel openings
					// then parse it instead of falling back to defaultData.
					if ((curPoiType == SinglePoi.TYPE_SEARCH
							|| curPoiType == SinglePoi.TYPE_FREQUENCY_ADDRESS)
							&& TextUtils.isEmpty(singlePoiInfo.pid)) {
						SingleDetailData singleDetailData = getAndCachedDetailDataIfNeed(singlePoiInfo);
						if (TextUtils.isEmpty(singleDetailData.cachedNetData)) {
							Gson gson = new Gson();
							String newNetData = gson.toJson(poi);
							singleDetailData.cachedNetData = newNetData;
						}
					}

					// The source chosen by category builds the modules. The empty filter pass then
					// makes the adapter rebuild its rows from that source.
					AbstractDetailSource detailSource = getDetailSource(poi);
					detailSource.addModules(poi, mapManager.getMapMediator());
					adapter.getFilter().setDetailSource(detailSource);
					adapter.getFilter().filter("");

					mTitle.setText(poi.name);
					DefaultListBean.Poi.Detail detail = poi.getDetail();
					if (detail != null) {
						String photo_url = detail.getPhoto_url();
						// The big image parsed from photo_url is preferred, and the plain
						// photo_url is the fallback. With neither, the header image stays as it
						// was.
						String bigPhoto = MapUtil.parseBigImg(photo_url);
						String finalUrl = null;
						if (!TextUtils.isEmpty(bigPhoto)) {
							finalUrl = bigPhoto;
						} else {
							if (!TextUtils.isEmpty(photo_url)) {
								finalUrl = photo_url;
							}
						}
						if (!TextUtils.isEmpty(finalUrl)) {
							// A header image view with height detailHeaderHeight is created and
							// added only when the container has none under that id.
							if (mMaskImageView == null) {
								ImageView maskView = (ImageView) mContainer
										.findViewById(R.id.detail_header_img);
								if (maskView == null) {
									ImageView maskImageView = new ImageView(
											getActivity());
									RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
											ViewGroup.LayoutParams.MATCH_PARENT,
											detailHeaderHeight);
									maskImageView.setId(R.id.detail_header_img);
									mContainer.addView(maskImageView, params);
									mMaskImageView = maskImageView;
								}

							}
							ImageUtils.loadImageNoDefault(finalUrl,
									mMaskImageView);
						}
					}

				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		};
	};

	/**
	 * Receives reverse-geocoding results from GeocoderThread on the main thread. An arg1 of 2
	 * matches the requests posted by searchReverseGeo.
	 */
	@SuppressLint("HandlerLeak")
	private Handler geoUiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			AddressInfo addressInfo = (AddressInfo) msg.obj;
			if (addressInfo != null) {
				mAddressInfo = addressInfo;
				// A result is applied only while the fragment is entered, and only to long-press
				// or my-position places.
				if (msg.arg1 == 2
						&& isEnterFragment) {
					if (curPoiType == SinglePoi.TYPE_LONG_CLICK
							|| curPoiType == SinglePoi.TYPE_MY_POSITION) {
						LatLng curPoint = MapUtil.getLatLng(singlePoiInfo);
						LatLng requestPoint = addressInfo.latLng;
						// Exact coordinate equality drops results for a point the user has already
						// left, such as an earlier long press.
						if (requestPoint.latitude == curPoint.latitude
								&& requestPoint.longitude == curPoint.longitude) {
							SearchResult.PoiInfo oldPoiInfo = singlePoiInfo;
							if (curPoiType == SinglePoi.TYPE_LONG_CLICK) {
								String pLatLng = MapUtil.getPoiName4LongClick(
										addressInfo, strPoiOnMap);
								String detailInfo = displayShortName(
										addressInfo, msg.arg1);
								// A bad address keeps the existing name. For the parking alias, an
								// address already saved is not overwritten, so a saved parking
								// spot keeps its text.
								if (MapUtil.isBadAddress(mContext, detailInfo)) {
									if (TextUtils
											.equals(
													singleAndDetailInfo.poiAlias,
													"停车地点")) {
										if (TextUtils
												.isEmpty(oldPoiInfo.address)) {
											oldPoiInfo.address = detailInfo;
										}
									} else {
										oldPoiInfo.address = detailInfo;
									}
								} else {
									// A good result becomes the name, and getPoiName4LongClick
									// composes the address from the result and the placeholder.
									oldPoiInfo.name = displayShortName(
											addressInfo, msg.arg1);
									oldPoiInfo.address = pLatLng;

									if (TextUtils.equals(
											singleAndDetailInfo.poiAlias, "停车地点")) {
										// For a parking spot, the mediator's recent parking item
										// is refreshed only when its hash_id matches this spot's
										// timestamp. The stored history item is then renamed and
										// synced.
										FavoritesItem parkingItem = mapManager
												.getMapMediator().parkingItem;
										if (parkingItem != null
												&& TextUtils.equals(
														parkingItem.hash_id,
														singleAndDetailInfo.timestamp)) {
											mapManager
													.getMapMediator()
													.updateRecentParking(
															oldPoiInfo);
										}
										FavoritesItem parkingItemRecent = HistoryManager
												.getHistoryManager()
												.getParkingItem(
														singleAndDetailInfo.timestamp);
										if (parkingItemRecent != null) {
											parkingItemRecent.poiInfo.name = oldPoiInfo.name;
											parkingItemRecent.poiInfo.address = oldPoiInfo.address;
											HistoryManager
													.getHistoryManager()
													.updateParkingItemOnly(
															parkingItemRecent);
											MapMediator
													.updateQSRAddress(parkingItemRecent);
											MapMediator
													.updateSyncParking(parkingItemRecent);
										}
									}

								}

							} else if (curPoiType == SinglePoi.TYPE_MY_POSITION) {

								// For my position, code 0 uses the composed address; any other
								// code uses displayneibour's pattern text.
								if (addressInfo.code == 0) {
									String poiAddress = MapUtil
											.getPoiName4LongClick(addressInfo,
													strPoiOnMap);
									oldPoiInfo.address = poiAddress;
								} else {
									oldPoiInfo.address = displayneibour(
											addressInfo, msg.arg1);
								}
							}
							// The updated place is written back to both singlePoiInfo and
							// singleAndDetailInfo before the card is rebuilt.
							singlePoiInfo = oldPoiInfo;
							singleAndDetailInfo.poiInfo = oldPoiInfo;
							if (TextUtils.equals(singleAndDetailInfo.poiAlias,
									"停车地点")) {
								changeSingleParkCard(singleItemContainer,
										singleAndDetailInfo);
							} else {
								changeSinglePoiCard(singleItemContainer,
										parsePoiInfo(oldPoiInfo,
												singleAndDetailInfo.poiAlias));
							}
							// The rebuilt default poi is stored as cachedNetData, so later panel
							// openings parse it instead of defaultData.
							DefaultListBean.Poi defaultPoi = MapUtil
									.buildDefaultPoi(singleAndDetailInfo);
							Gson gson = new Gson();
							String newNetData = gson.toJson(defaultPoi);
							String key = MapUtil.getCachedKey(oldPoiInfo);
							SingleDetailData singleDetailData = detailDatas
									.get(key);
							if (singleDetailData == null) {
								singleDetailData = new SingleDetailData();
								detailDatas.put(key, singleDetailData);
							}
							singleDetailData.cachedNetData = newNetData;

							// showFinish removes the loading footer before the JSON is rendered.
							showFinish();
							parseDetailJson(newNetData);
						}
					}
				}
			}
		};
	};
	private Search mSearch = null;
	private RelativeLayout mBackLayout;
	private ImageView mShare;
	private ImageView mCollect;
	private TextView mTitle;
	private SmallBang mSmallBang;
	private ShareWebManager mShareWebMgr;
	private StringRequest request;
	private Toast favorToast;
	private PoiInfoBaseViewHolder.BuslineParam mFirstBusline = null;
	private PoiInfoBaseViewHolder.BuslineParam mSecondBusline = null;

	public ClickAndDetailFragment() {
	}

	/**
	 * Creates the fragment with no URL, so checkData leaves the place fields at their defaults.
	 */
	public static ClickAndDetailFragment newInstance(String fromTag) {
		ClickAndDetailFragment zhoubianDetailFragment = newInstance(fromTag,
				null);
		return zhoubianDetailFragment;
	}

	/**
	 * The URL stored under KEY_URI is what makes checkData load the place. The place info itself
	 * must be supplied separately through setSingleAndDetailInfo.
	 */
	public static ClickAndDetailFragment newInstance(String fromTag, String url) {
		ClickAndDetailFragment zhoubianDetailFragment = new ClickAndDetailFragment();

		Bundle args = new Bundle();
		args.putString("fromTag", fromTag);
		args.putString(KEY_URI, url);
		zhoubianDetailFragment.setArguments(args);

		return zhoubianDetailFragment;
	}

	/**
	 * Sets the place info before the arguments. A fromTag of geo: is also stored in
	 * BaseFragment.FROM_GEO, which resetFromGeo clears on destroy, on long press and on some map
	 * taps.
	 */
	public static ClickAndDetailFragment newInstance(String fromTag,
			SingleAndDetailInfo detailInfo, String url) {
		ClickAndDetailFragment zhoubianDetailFragment = new ClickAndDetailFragment();
		zhoubianDetailFragment.setSingleAndDetailInfo(detailInfo);
		Bundle args = new Bundle();
		args.putString("fromTag", fromTag);
		args.putString(KEY_URI, url);
		zhoubianDetailFragment.setArguments(args);

		if (TextUtils.equals("geo:", fromTag)) {
			BaseFragment.FROM_GEO = fromTag;
		}
		return zhoubianDetailFragment;
	}

	/**
	 * Copies the place, its source and the result list from singleAndDetailInfo, but only when a
	 * URL argument is present. Page type picks the starting panel: detail pages open anchored and
	 * single-place pages collapsed. Without an index, indexCurrentSubPoi is -1, so no sub point is
	 * selected.
	 */
	public void checkData() {
		url = getArguments().getString(KEY_URI);
		if (!TextUtils.isEmpty(url)) {

			singlePoiInfo = getSingleAndDetailInfo().poiInfo;
			originPoiInfo = singlePoiInfo;
			originPoiType = getSingleAndDetailInfo().source;
			curPoiType = originPoiType;
			map_poi = getSingleAndDetailInfo().mapPoi;

			if (singleAndDetailInfo.pageType == PageType.TYPE_DETAIL) {
				lastPanelState = SlidingUpPanelLayout.PanelState.ANCHORED;
			} else if (singleAndDetailInfo.pageType == PageType.TYPE_SINGLE_POI) {
				lastPanelState = SlidingUpPanelLayout.PanelState.COLLAPSED;
			}

			if (singleAndDetailInfo.indexInfo != null) {
				indexInfo = singleAndDetailInfo.indexInfo;
			} else {
				indexInfo = new MapListIndexInfo();
				indexInfo.indexCurrentSubPoi = -1;
			}

			markListForAction = singleAndDetailInfo.markerInfos;
			poiListInfos = singleAndDetailInfo.markPoiList;
			aroundCenterMarker = singleAndDetailInfo.aroundCenter;
			mainPoi = singlePoiInfo;
		}
	}

	/**
	 * Reads sizes and strings, then captures the map zoom and calls checkData. singlePoiInfo gets
	 * an empty PoiInfo first, so later code has an object when no URL was given. Exceptions in the
	 * map part are printed and onCreate carries on.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		detailLoadingInfoHeight = mContext.getResources().getDimensionPixelSize(
				R.dimen.detail_loading_info_height);
		detailLoadingInfoTextSize = mContext.getResources()
				.getDimensionPixelSize(R.dimen.detail_loading_info_textsize);
		detailLoadingInfoTextColor = mContext.getResources().getColor(
				R.color.detail_loading_info_textcolor);
		detailLoadingInfoBgColor = mContext.getResources().getColor(
				R.color.detail_loading_info_backgroundcolor);
		detailFailureHint = "";
		detailLoadingHint = mContext.getResources().getString(
				R.string.detail_loading);
		defaultTitleHint = mContext.getResources().getString(
				R.string.search_hint);
		detailHeaderHeight = mContext.getResources().getDimensionPixelSize(
				R.dimen.detail_scene_header_height);
		poiDetailState = PoiDetailState.STATE_INIT;
		lastPanelState = SlidingUpPanelLayout.PanelState.COLLAPSED;
		topBarHeightInPixels = DisplayUtils.toPixel(50);
		statusBarHeightPixels = DeviceUtils.getStatusBarHeight(AppGlobal
				.getBaseApplication());
		if (android.os.Build.VERSION.SDK_INT < 19) {
			statusBarHeightPixels = 0;
		}

		buttonHeight = mContext.getResources().getDimensionPixelSize(
				R.dimen.control_side);
		zoomButtonHeight = DisplayUtils.toPixel(113);
		detailDatas = new HashMap<String, SingleDetailData>();

		try {
			mapviewHeight = getMapViewHeight();
			cameraPosition = mapManager.getMapMediator().getMapCtrl()
					.getCameraPosition();
			cameraZoom = cameraPosition.zoom;
			strPoiOnMap = mContext.getResources().getString(
					R.string.point_on_map);
			strFetchData = mContext.getResources().getString(
					R.string.fetch_data);
			singlePoiInfo = new SearchResult.PoiInfo();
			checkData();

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Builds the panel and wires it to the shared map. The order matters: the footer and adapter
	 * are set before detail JSON is parsed, the card is measured before the anchor is computed,
	 * and overlays are added before setPanelState moves the camera. A recreated view
	 * (isFirstComing false) restores the camera, detail state, scroll position and result markers.
	 * On first entry the place may be fetched according to originPoiType.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.fragment_click_and_detail, null);

		mContainer = (RelativeLayout) view.findViewById(R.id.container);
		View tint_view = view.findViewById(R.id.tint_view);

		// From API 23 the status bar is transparent, and before that it gets a solid colour. Dark
		// icons are requested in both cases.
		ImmersionBar.with(this)
				.statusBarColor(android.os.Build.VERSION.SDK_INT >= 23 ? R.color.transparent : R.color.status_bar_color)
				.statusBarDarkFont(true)
				.titleBarMarginTop(tint_view)
				.init();

		mSlideLayout = (SlidingUpPanelLayout) view
				.findViewById(R.id.sliding_layout);

		titleLayout = view.findViewById(R.id.titleLayout);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				(int) mContext.getResources().getDimension(R.dimen.top_bar_height));
		// Below API 19 the title has no top margin. Otherwise it sits under the status bar, pulled
		// up by DisplayUtils.toPixel(3).
		if (android.os.Build.VERSION.SDK_INT < 19)
		{
			params.topMargin = DisplayUtils.toPixel(0);
		} else
			{
			params.topMargin = statusBarHeightPixels - DisplayUtils.toPixel(3);
		}
		titleLayout.setLayoutParams(params);
		titleLayout.setClickable(true);
		// For every channel except the one compared here, the title bar stays hidden unless the
		// panel starts expanded. onPanelSlide shows it near full expansion.
		if (!"360_voice_helper".equals(QdasConfig.getInstance().channel_en))
		{
			if (lastPanelState != SlidingUpPanelLayout.PanelState.EXPANDED)
			{
				titleLayout.setVisibility(View.GONE);
			}
		}
		TextView daozhequ = (TextView) titleLayout.findViewById(R.id.title_daozhequ);

		if ("360_voice_helper".equals(QdasConfig.getInstance().channel_en))
		{
			daozhequ.setVisibility(View.GONE);
		}

		listView = (ListView) view.findViewById(R.id.detail_list);

		mTitle = (TextView) view.findViewById(R.id.title);

		if (null != singlePoiInfo){
			mTitle.setText(singlePoiInfo.name);
		}

		mMaskImageView = (ImageView) mContainer
				.findViewById(R.id.detail_header_img);

		// A collapsed start moves the header image off screen, and onPanelSlide brings it back as
		// the panel rises.
		if (lastPanelState == SlidingUpPanelLayout.PanelState.COLLAPSED) {
			mMaskImageView.setTranslationY(DisplayUtils.screenHeight());
		}

		if (mAlphaImageView == null) {
			mAlphaImageView = (ImageView) mContainer
					.findViewById(R.id.detail_photo_alpha);
			mAlphaImageView.setImageResource(R.drawable.detail_photo_default);
			if (lastPanelState == SlidingUpPanelLayout.PanelState.COLLAPSED) {
				mAlphaImageView.setAlpha(0.0f);
			}
		}
		// The round routine button controller needs all these sizes to place itself relative to
		// the panel. The mediator keeps it until onDestroyView removes it.
		TextView mRoundRoutine = (TextView) view.findViewById(R.id.round_routine);
		roundRoutineButtonViewController = new RoundRoutineButtonViewController();
		roundRoutineButtonViewController.setMapViewHeight(mapviewHeight);
		roundRoutineButtonViewController.setMediator(mapManager.getMapMediator());
		roundRoutineButtonViewController.setDetailHeaderHeight(detailHeaderHeight);
		roundRoutineButtonViewController.setStatusBarHeightPixels(statusBarHeightPixels);
		roundRoutineButtonViewController.setTopBarHeightInPixels(topBarHeightInPixels);
		roundRoutineButtonViewController.setSlideUpViewHandler(this);
		roundRoutineButtonViewController.setOnRoutineButtonClickListener(this);
		roundRoutineButtonViewController.setMainView(mRoundRoutine);
		roundRoutineButtonViewController.setTitle_daozhequ(daozhequ);
		mapManager.getMapMediator().putViewController(roundRoutineButtonViewController);

		initDetailLoadingView();

		mBackLayout = (RelativeLayout) view.findViewById(R.id.backlayout);
		mBackLayout.setOnClickListener(this);

		if (adapter == null) {
			adapter = new DetailAdapter(getActivity());
		}

		// The geocoder thread must be started before getLooper is called. If this fails,
		// workHandler stays null and searchReverseGeo does nothing.
		try {
			handlerThread = new GeocoderThread("example-longclick-dealer",
					geoUiHandler, getActivity().getApplicationContext());
			handlerThread.start();
			workHandler = new Handler(handlerThread.getLooper(), handlerThread);
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		// A recreated view restores the camera saved in onDestroyView, without animation.
		if (!isFirstComing) {
			mapManager.getMapMediator().zoomImmediately(cacheZoomLevel, 0);
			mapManager.getMapMediator().getMapViewController()
					.enable3D(cache3DMode, 0);
			mapManager.getMapMediator().getMapCtrl()
					.rotateTo(cacheRotate, 0);
		}

		// The footer is rebuilt from poiDetailState. showLoading followed by showFinish adds the
		// footer and adapter and then removes the footer, which leaves the adapter attached. First
		// entry does the same, and a search place goes back to STATE_INIT so that opening the
		// panel can fetch its detail.
		if (!isFirstComing) {
			if (poiDetailState == PoiDetailState.STATE_LOADING) {
				showLoading();
			} else if (poiDetailState == PoiDetailState.STATE_FAILURE) {
				showFailure();
			} else if (poiDetailState == PoiDetailState.STATE_FINISH) {
				showLoading();
				showFinish();
			}
		} else {
			showLoading();
			showFinish();
			if (originPoiType == SinglePoi.TYPE_SEARCH) {
				poiDetailState = PoiDetailState.STATE_INIT;
			}
		}

		// Renders whatever is cached for the place right away: network JSON if there is any, else
		// the locally built default.
		try {
			SingleDetailData singleDetailData = getAndCachedDetailDataIfNeed(singlePoiInfo);
			if (!TextUtils.isEmpty(singleDetailData.cachedNetData)) {
				parseDetailJson(singleDetailData.cachedNetData);
			} else {
				parseDetailJson(singleDetailData.defaultData);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		listView.setOnScrollListener(this);

		// The message is handled after onCreateView returns, and it acts only if
		// isWaitingRestoreListViewPos is still set at that time.
		if (mHandler != null) {
			mHandler.sendEmptyMessage(ID_RESTORE_DETAIL_STATE);
		}

		singleItemContainer = (RelativeLayout) view
				.findViewById(R.id.single_item_container);

		String from = getArgStr("fromTag");
		try {
			if (TextUtils.equals(singleAndDetailInfo.poiAlias, "停车地点")) {
				changeSingleParkCard(singleItemContainer, singleAndDetailInfo);
			} else {
				changeSinglePoiCard(singleItemContainer,
						parsePoiInfo(singlePoiInfo,
								singleAndDetailInfo.poiAlias));
			}

			// First entry starts the fetch that suits how the place was opened. Map pois are
			// looked up, with the state preset to failure so an opened panel retries. Long-press
			// and my-position places with a bad address are reverse-geocoded. Search places with a
			// pid are searched by pguid. Search places, and frequent places on single-place pages,
			// with a bad name or address are geocoded as long-press points.
			if (isFirstComing) {
				if (originPoiType == SinglePoi.TYPE_MAP_POI) {
					poiDetailState = PoiDetailState.STATE_FAILURE;
					searchMapPoi();
				} else if (originPoiType == SinglePoi.TYPE_LONG_CLICK
						|| originPoiType == SinglePoi.TYPE_MY_POSITION) {
					if (MapUtil.isBadAddress(mContext, singlePoiInfo.address)) {
						showLoading();
						searchReverseGeo();
					}
				} else if (originPoiType == SinglePoi.TYPE_SEARCH) {
					if (!TextUtils.isEmpty(singlePoiInfo.pid)) {
						searchPoi();
					} else {
						if (MapUtil.isBadAddress(mContext, singlePoiInfo.name)
								|| MapUtil.isBadAddress(mContext,
										singlePoiInfo.address)) {
							curPoiType = SinglePoi.TYPE_LONG_CLICK;
							searchReverseGeo();
						}
					}
				} else if (originPoiType == SinglePoi.TYPE_FREQUENCY_ADDRESS) {
					if (MapUtil.isBadAddress(mContext, singlePoiInfo.name)
							|| MapUtil.isBadAddress(mContext,
									singlePoiInfo.address)) {
						if (singleAndDetailInfo.pageType == PageType.TYPE_SINGLE_POI) {
							curPoiType = SinglePoi.TYPE_LONG_CLICK;
							searchReverseGeo();
						}
					}
				}
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		// Passing lastPanelState as the old, new and last state lets the controller place itself
		// for the starting state without a real transition.
		if (roundRoutineButtonViewController != null) {
			roundRoutineButtonViewController.onPanelStateChanged(
					mSlideLayout,
					lastPanelState, lastPanelState,
					lastPanelState);
		}

		mSlideLayout.addPanelSlideListener(this);

		// slide view layout
		changeTitleBar(mSlideLayout, lastPanelState);
		changeButtons(mSlideLayout, lastPanelState);
		MapMediator mapMediator = mapManager.getMapMediator();
		initTrafficButton(view, mapMediator);
		initLocationButton(view, mapMediator);
		initZoomButton(view, mapMediator);
		initMapTouchDelegate(view, mapMediator);

		if (!isFirstComing) {
			if (lastPanelState == SlidingUpPanelLayout.PanelState.EXPANDED) {
				isWaitingRestoreListViewPos = true;
				restoreScrollState();
			}
		}
		initAroundCenter();

		if (!isFirstComing) {
			initMarkers((SearchResultList) singleAndDetailInfo.markPoiList);
		}

		// With a selected sub point, the main marker and list selection are restored first.
		// subLatLng is copied because tryMainInfoList resets it to null through
		// onMainPoiSelectChanged; trySubPoi then reselects the sub point by position.
		try {
			if (subLatLng != null) {
				addMainPoiMarker(mapMediator, mainPoi);
				LatLng subLatLngTemp = subLatLng;
				if (markListForAction != null) {
					tryMainInfoList(mainPoi);
					trySubPoi(subLatLngTemp);
				} else {
					addPoiMaskToMap(mainPoi);
					addParkAndEntranceSubPois(mainPoi.parking, mainPoi.exiting);
					onSubPoiSelected(indexInfo.indexCurrentSubPoi,
							indexInfo.indexCurrentSubPoi);
				}
			} else {
				// Otherwise the place is matched into the result list by pid. When it is not in
				// the list, its outline and sub points are drawn directly.
				addMainPoiMarker(mapMediator, singlePoiInfo);
				if (indexInfo != null) {
					setLabelWeight(indexInfo.indexCurrentMainPoi, 100);
				}
				if (markListForAction != null) {
					if (!tryMainInfoList(singlePoiInfo)) {
						addPoiMaskToMap(singlePoiInfo);
						addParkAndEntranceSubPois(singlePoiInfo.parking,
								singlePoiInfo.exiting);
					}
				} else {
					addPoiMaskToMap(singlePoiInfo);
					addParkAndEntranceSubPois(singlePoiInfo.parking,
							singlePoiInfo.exiting);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		mSlideLayout.setPanelState(lastPanelState);

		// On first entry from MapPoiListFragment, the camera is left where the list page put it.
		if (!isFirstComing || !"MapPoiListFragment".equals(from)) {
			changeHighPointerPos(mSlideLayout, lastPanelState);
		}

		mapMediator.registOnMarkerListener(this);
		// The compass sits below the top bar, and from API 19 lower still by the status bar
		// height.
		Point compassCoor = null;
		if (android.os.Build.VERSION.SDK_INT < 19) {
			compassCoor = new Point(DisplayUtils.toPixel(7), topBarHeightInPixels
					+ DisplayUtils.toPixel(10));
		} else {
			compassCoor = new Point(DisplayUtils.toPixel(7), topBarHeightInPixels
					+ DisplayUtils.toPixel(10)
					+ DeviceUtils.getStatusBarHeight(AppGlobal
							.getBaseApplication()));
		}
		mapMediator.getMapViewController().getMapViewConfiguration().compassCoor = compassCoor;
		mapMediator.getMapViewController().getMapViewConfiguration().isUserEnableCompass = true;
		mapMediator.getMapViewController().initCompassWhenEnterNewPage();

		QEventBus.getEventBus().register(this);
		mapMediator.registOnMapClickListener(this);
		mapMediator.registOnMapLongClickListener(this);
		mapMediator.getMapViewController()
				.registerOnMyLocationMarkerClickListener(this);
		showHomeAndCompany();

		// Coming from the list, favorites are matched against the listed places. Otherwise
		// favorite markers are drawn when the cb_fav_addr setting is on, which defaults to true.
		if ("MapPoiListFragment".equals(from)) {
			mapManager.getMapMediator().matchFavoriteMarkers(poiListInfos);
		} else {
			if (SettingManager.getInstance().getBoolean("cb_fav_addr", true)) {
				mapManager.getMapMediator().initFavoriteMarkers();
			}
		}
		// From these pages only the validity of recent parking is checked. Elsewhere the parking
		// marker is drawn when cb_parking_position is on.
		if ("ParkingHistoryFragment".equals(from) || "MapPoiListFragment".equals(from) || "ClickAndDetailFragment".equals(from)) {
			mapManager.getMapMediator().checkValidRecentParking();
		} else {
			if (SettingManager.getInstance().getBoolean("cb_parking_position", true)) {
				mapManager.getMapMediator().initRecentParkingMarker();
			} else {
				mapManager.getMapMediator().checkValidRecentParking();
			}
		}
		mapManager.getMapMediator().getMapCtrl()
				.changeStyle("normal", "day");

		// After the map size changes, checkSlideLayout recomputes the anchor. 100L is passed to
		// MapSizeListener together with the callback.
		MapSizeListener.Instance().setMapSizeListener(mapManager,
				new MapSizeListener.OnMapSizeListener() {
					@Override
					public void onMapSizeNofity() {
						checkSlideLayout();
					}
				}, 100L);
		return view;
	}

	/**
	 * Replaces the parking place with an edited item. Only the stored place and the result used by
	 * the indoor buttons change; the card is not redrawn here.
	 */
	public void modifyParkingItem(FavoritesItem parkingItem) {
		if (singleAndDetailInfo != null) {
			singleAndDetailInfo.result = parkingItem.result;
			singleAndDetailInfo.poiInfo = parkingItem.poiInfo;
			singlePoiInfo = parkingItem.poiInfo;
			ToastUtils.show("停车地点修改成功！");
		}

	}

	// autoAdjustMapView
	private void checkSlideLayout() {
		// Re-measures the map height and recomputes the anchor so the anchored panel still fits.
		// The controller and the off-screen header image are moved to match the new height.
		try {
			mapviewHeight = getMapViewHeight();
			if (mSlideLayout != null) {
				float newAnchorPercent = calculateAnchorPoint();
				mSlideLayout.setAnchorPoint(newAnchorPercent);
				mSlideLayout.setPanelState(lastPanelState);

				if (roundRoutineButtonViewController != null) {
					roundRoutineButtonViewController
							.setMapViewHeight(mapviewHeight);
					roundRoutineButtonViewController.onPanelStateChanged(
							mSlideLayout, lastPanelState, lastPanelState,
							lastPanelState);
				}

				if (lastPanelState == SlidingUpPanelLayout.PanelState.COLLAPSED) {
					if (mMaskImageView != null) {
						mMaskImageView.setTranslationY(mapviewHeight);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Queues a reverse-geocode of singlePoiInfo's position on the worker thread. geoUiHandler
	 * checks the arg1 of 2 when the answer returns. Pending requests are removed first, so only
	 * the newest point is resolved.
	 */
	private void searchReverseGeo() {
		if (workHandler != null) {
			Message msg = Message.obtain();
			msg.what = 1;
			msg.arg1 = 2;
			LatLng locLatLng = MapUtil.getLatLng(singlePoiInfo);
			msg.obj = locLatLng;
			workHandler.removeCallbacksAndMessages(null);
			workHandler.sendMessage(msg);
		}
	}

	/**
	 * Restores the saved first item and its top offset once. A saved position of 0 and 0 is the
	 * unscrolled list and needs no call.
	 */
	private void onDetailStateRestore() {
		if (isWaitingRestoreListViewPos) {
			if (cachedFirstVisibleItem == 0 && cachedScrollY == 0) {
				// not scrolled state
				isWaitingRestoreListViewPos = false;
			} else {
				listView.setSelectionFromTop(cachedFirstVisibleItem,
						cachedScrollY);
				isWaitingRestoreListViewPos = false;
			}
		}
	}

	/**
	 * Removes the previous footer so only one exists, then sizes the loading view to
	 * detailLoadingInfoHeight. The adapter is attached after the footer, which ListView before API
	 * 19 requires.
	 */
	public void setFooter() {
		if (listView.getFooterViewsCount() > 0) {
			listView.removeFooterView(addedFooter);
		}
		AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				detailLoadingInfoHeight);
		detailLoadingView.setLayoutParams(layoutParams);
		addedFooter = detailLoadingView;
		listView.addFooterView(addedFooter);
		if (listView.getAdapter() == null) {
			listView.setAdapter(adapter);
		}
	}

	public void showLoading() {
		poiDetailState = PoiDetailState.STATE_LOADING;
		setFooter();
	}

	public void dismissWaitingPage() {
		if (listView != null) {
			if (listView.getFooterViewsCount() > 0) {
				listView.removeFooterView(addedFooter);
			}
		}
	}

	/**
	 * Finishing removes the footer; the adapter stays set.
	 */
	public void showFinish() {
		poiDetailState = PoiDetailState.STATE_FINISH;
		dismissWaitingPage();
	}

	/**
	 * Failure keeps any footer and only changes its text. Setting STATE_FAILURE lets
	 * onPanelStateChanged try the load again.
	 */
	public void showFailure() {
		poiDetailState = PoiDetailState.STATE_FAILURE;
		detailLoadingView.setText(detailFailureHint);
	}

	/**
	 * Ignores null or empty keys and values.
	 */
	public void putUrlParam(String key, String value) {
		if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
			return;
		}
		paramMap.put(key, value);
	}

	/**
	 * Fetches extra detail for a poi by id and merges its poi_spider_children list into the given
	 * poi before caching and rendering it. A failed request or bad JSON leaves the state
	 * unchanged.
	 */
	@Deprecated
	private void requestDetail(String id, DefaultListBean.Poi poi) {
		String url = "https://map.example/onebox/?type=detail&id=" + id
				+ "&d=mobile&src=map_wap&fields=movies_all&showkw=1";
		HttpXUtils3.get(url, null, new HttpXUtils3.OnCallback() {

			@Override
			public void onSuccess(String result) {
				try {
					JSONObject jobj = new JSONObject(result);
					JSONObject jData = jobj.optJSONObject("data");
					JSONObject jPoi = jData.optJSONObject("poi");
					JSONArray jClassifyDetails = jPoi
							.optJSONArray("poi_spider_children");
					// Gson converts each child JSON object separately and adds it to the list.
					if (jClassifyDetails != null) {
						List<DefaultListBean.Poi.ClassifyDetail> poi_spider_children = new ArrayList<DefaultListBean.Poi.ClassifyDetail>();
						for (int i = 0; i < jClassifyDetails.length(); i++) {
							JSONObject jClassifyDetail = jClassifyDetails
									.optJSONObject(i);
							Gson gson = new Gson();
							DefaultListBean.Poi.ClassifyDetail classifyDetail = gson.fromJson(
									jClassifyDetail.toString(),
									new TypeToken<DefaultListBean.Poi.ClassifyDetail>() {
									}.getType());
							poi_spider_children.add(classifyDetail);
						}
						poi.setPoi_spider_children(poi_spider_children);
					}
					SingleDetailData singleDetailData = getAndCachedDetailDataIfNeed(poi);
					Gson gson = new Gson();
					String newNetData = gson.toJson(poi);
					singleDetailData.cachedNetData = newNetData;

					// The result is always cached, but it is rendered only while the fragment is
					// visible and only if it belongs to the place shown. When hidden, the state is
					// marked finished so the restored view does not fetch again.
					if (isVisible() && poi.pguid != null
							&& poi.pguid.equals(singlePoiInfo.pid)) {
						poi.x = String.valueOf(singlePoiInfo.x);
						poi.y = String.valueOf(singlePoiInfo.y);
						showFinish();
						parseDetailData(poi);
					} else {
						if (!isVisible()) {
							poiDetailState = PoiDetailState.STATE_FINISH;
						}
					}

				} catch (Exception e) {
					e.getMessage();
				}
			}

			@Override
			public void onFailure(String error) {
			}
		});
	}

	/**
	 * Requests the detail JSON for a pguid on HttpManager's Volley queue and logs the URL. An
	 * empty response or a Volley error shows failure. JSON that Gson cannot parse ends in
	 * showFinish instead. A result without a poi shows failure.
	 */
	private void requestDetail(final String pguid) {
		String url = UrlConfig.getDetailUrl(pguid);
		url = UrlCount.getUserInfoURLCount(getActivity()
				.getApplicationContext(), url, "poi_detail", "");
		NavigateLogUtil.log("urllog", url);
		if (TestValue.getInstance().isPrintLog()) {
			System.out.println(url);
		}
		request = new StringRequest(Request.Method.GET, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						if (TextUtils.isEmpty(response)) {
							showFailure();
							return;
						}
						DetailResult detailResult = null;
						try {
							Gson gson = new Gson();
							detailResult = gson.fromJson(response,
									new TypeToken<DetailResult>() {
									}.getType());

						} catch (Exception e) {
							e.printStackTrace();
							showFinish();
							NavigateLogUtil.log("maplog", StringUtils.getException(e));
							return;
						}
						if (detailResult != null && detailResult.poi != null) {
							DefaultListBean.Poi poi = detailResult.poi;
							SingleDetailData singleDetailData = getAndCachedDetailDataIfNeed(poi);
							Gson gson = new Gson();
							String newNetData = gson.toJson(poi);
							singleDetailData.cachedNetData = newNetData;

							// Same rule as the deprecated request: always cache, and render only
							// for the current visible place. The shown place's coordinates replace
							// those in the response.
							if (isVisible() && poi.pguid != null
									&& poi.pguid.equals(singlePoiInfo.pid)) {
								poi.x = String.valueOf(singlePoiInfo.x);
								poi.y = String.valueOf(singlePoiInfo.y);
								showFinish();
								parseDetailData(poi);
							} else {
								if (!isVisible()) {
									poiDetailState = PoiDetailState.STATE_FINISH;
								}
							}
						} else {
							showFailure();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						showFailure();
					}
				});
		HttpManager.getInstance().addToRequestQueue(request);

	}

	/**
	 * Parses the JSON into a poi and hands it to mHandler. Null, empty or invalid JSON yields no
	 * poi, so showFailure runs. A null category becomes empty, which getDetailSource treats as
	 * catering. Pending refresh messages are removed, so two quick calls render only the later
	 * poi.
	 */
	public void parseDetailJson(String response) {
		Gson gson = new Gson();
		DefaultListBean.Poi poi = null;
		try {
			poi = gson.fromJson(response,
					new TypeToken<DefaultListBean.Poi>() {
					}.getType());
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (poi == null) {
			showFailure();
			return;
		}

		String category = poi.getCategory();
		if (category == null) {
			poi.setCategory("");
		}
		if (mHandler != null) {
			Message msg = Message.obtain();
			msg.what = ID_REFRESH_LIST;
			msg.obj = poi;
			mHandler.removeMessages(ID_REFRESH_LIST);
			mHandler.sendMessageDelayed(msg, 0);
		}

	}

	/**
	 * Same as parseDetailJson, for a poi that is already parsed.
	 */
	public void parseDetailData(DefaultListBean.Poi poi) {
		String category = poi.getCategory();
		if (category == null) {
			poi.setCategory("");
		}
		if (mHandler != null) {
			Message msg = Message.obtain();
			msg.what = ID_REFRESH_LIST;
			msg.obj = poi;
			mHandler.removeMessages(ID_REFRESH_LIST);
			mHandler.sendMessageDelayed(msg, 0);
		}
	}

	/**
	 * Chooses the module set. The residential cat_new_name gives the house source. Otherwise
	 * category spot gives the scene source, cinema the cinema source, and an empty or any other
	 * category the catering source. For example, category cinema with any other cat_new_name gives
	 * CinemaDetailSource.
	 */
	public AbstractDetailSource getDetailSource(DefaultListBean.Poi poi) {
		String type = poi.cat_new_name;
		AbstractDetailSource detailSource = null;
		if ("小区/楼盘/住宅区".equals(type)) {
			detailSource = new HouseDetailSource();
		} else {
			String category = poi.getCategory();
			if (TextUtils.isEmpty(category)) {
				detailSource = new CateringDetailSource();
			} else {
				if (category.equals("spot")) {
					detailSource = new SceneDetailSource();
				} else if (category.equals("cinema")) {
					detailSource = new CinemaDetailSource();
				} else {
					detailSource = new CateringDetailSource();
				}
			}
		}
		return detailSource;
	}

	private void onSettingClicked() {
		if (NavigationActivity.dotUtils != null)
			NavigationActivity.dotUtils.markSetting();
		if (mapManager != null)
		{
			mapManager.go2setting();
		}

	}

	/**
	 * Handles every button wired to this listener. It works on a clone of singlePoiInfo, so
	 * changes such as the name swap before favoriting do not alter the shown place. Exceptions,
	 * including a failed clone, are printed and ignored.
	 */
	@Override
	public void onClick(View v) {
		try {
			SearchResult.PoiInfo poiInfo = (SearchResult.PoiInfo) singlePoiInfo
					.clone();
			int id = v.getId();
			if (id == R.id.feedback) {
				PermissionsManager.getInstance()
						.requestPermission(9);
				// On devices matched by the MapUtil device check, the feedback page opens
				// externally through ACTION_VIEW. Elsewhere it opens in the in-app web view with a
				// title.
				if (MapUtil.isSpecialCoolPad()) {
					String url = "https://map.example/placeAndOpinion.html";
					Intent intent = new Intent();
					intent.setAction("android.intent.action.VIEW");
					Uri content_url = Uri.parse(url);
					intent.setData(content_url);
					startActivity(intent);
				} else {
					mapManager
							.go2Webview("ClickAndDetailFragment",
									"https://map.example/placeAndOpinion.html",
									true, "上报新地点", true);
				}

			} else if (id == R.id.backlayout) {
				onBackClicked();
			} else if (id == R.id.cancellayout) {
				onBackClicked();
			} else if (v.getId() == R.id.daozhequ
					|| v.getId() == R.id.title_daozhequ) {
				mapManager.go2routine("ClickAndDetailFragment",
						new Gson().toJson(poiInfo));
				DotUtils.onEvent("goto_result_search");
			} else if (v.getId() == R.id.indoor) {
				try {
					DotUtils.onEvent("cl_breviary_rt");
					// Opens the indoor map only when the parking result has a building id. The
					// indoormap button below only needs a result.
					FavoritesItem.QParkPlace result = singleAndDetailInfo.result;
					if (result != null && result.buildingId != null) {
						MapUtil.startRTMapActivity(getActivity(), result);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (v.getId() == R.id.indoormap) {
				try {
					DotUtils.onEvent("cl_home_rt");
					FavoritesItem.QParkPlace result = singleAndDetailInfo.result;
					if (result != null) {
						MapUtil.startRTMapActivity(getActivity(), result);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (v.getId() == R.id.modify_parking) {
				DotUtils.onEvent("cl_parkbreviary_change");
				// The parking place goes to the on-map picker as JSON, and its timestamp as text.
				String poi_str = new Gson()
						.toJson(singleAndDetailInfo.poiInfo);
				String timestamp_str = singleAndDetailInfo.timestamp + "";
				mapManager.go2PoiOnMap("ClickAndDetailFragment",
						31, poi_str,
						timestamp_str);
			} else if (v.getId() == R.id.chazhoubian) {
				mapManager.go2zhoubian("ClickAndDetailFragment", poiInfo);
			} else if (v.getId() == R.id.dianhua) {
				DotUtils.onEvent("call_result_search");
				MapUtil.callPhone(v.getContext(), poiInfo.telephone);
			} else if (v.getId() == R.id.congzhechufa) {
				// no action for this button
			} else if (v.getId() == R.id.quick_navigate) {
				DotUtils.onEvent("nav_result_search");
				SearchResult.PoiInfo mypoi = mapManager.getMapMediator()
						.getMyPoi();
				MapUtil.quickNavigate(mapManager, "ClickAndDetailFragment", mypoi, poiInfo,
						v.getContext());
			} else if (v.getId() == R.id.iv_search_topbar_left) {
				onSettingClicked();
			} else if (v.getId() == R.id.search_topbar_right) {
				onRightClicked();
			} else if (v.getId() == R.id.search_topbar_input) {
				onSearch();
			} else if (v.getId() == R.id.luxian) {
				mapManager.go2routine("ClickAndDetailFragment", new Gson().toJson(poiInfo),
						1);
			} else if (v.getId() == R.id.detail_back) {
				onBackClicked();
			} else if (v.getId() == R.id.detail_collect) {
				// With no logged-in account, a login dialog appears and nothing is saved. With
				// one, the my-position name is replaced by the geocoded location before the
				// toggle.
				if (TextUtils.isEmpty(LoginUtils.Instance().lastAccountName)) {
					CustomAccountDialog dialog = new CustomAccountDialog(
							getActivity(),0,new CustomAccountDialog.OnCallback() {
								@Override
								public void onClick(int type) {
								}
							});
					dialog.show();
				} else {
					if (TextUtils.equals(poiInfo.name, "我的位置")) {
						if (mAddressInfo != null) {
							poiInfo.name = mAddressInfo.poi_location;
						}
					}
					judgeFavorite(poiInfo);
				}
			} else if (v.getId() == R.id.detail_share) {
				// Parking shares use the timestamp string, or the result's timestamp when the
				// string is empty, and 0 if neither exists.
				if (TextUtils.equals(singleAndDetailInfo.poiAlias, "停车地点")) {
					long timestamp_long = 0;
					if (!TextUtils.isEmpty(singleAndDetailInfo.timestamp)) {
						timestamp_long = StringUtils
								.toLong(singleAndDetailInfo.timestamp);
					} else {
						if (singleAndDetailInfo.result != null) {
							timestamp_long = singleAndDetailInfo.result.timestamp;
						}
					}
					mShareView = MapUtil.showShareParking(getActivity(),
							poiInfo, timestamp_long);
				} else {
					String title = "我在Example地图找到一个地点分享给你";
					mShareView = MapUtil.showSharePoi(getActivity(), poiInfo,
							title);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Loads a fixed image off the main thread, then opens the image share dialog with it on the
	 * main looper.
	 */
	private void testShareImage() {
		DataMgrUtils.setThreadLooper(new Runnable() {

			@Override
			public void run() {
				final String imgUrl = "http://img.example/t01609561139ab32d9e.jpg";

				final Bitmap bitmap = BitmapUtils.getBitmapFromUri(imgUrl);
				DataMgrUtils.setMainLooper(new Runnable() {
					@Override
					public void run() {
						mShareView = MapUtil.showShareImage(getActivity(),
								bitmap);
					}
				});
			}
		});

	}

	/**
	 * Toggles whether a place is a favorite. With no network or a bad address it only shows a
	 * toast. A place with a pguid is looked up by it; otherwise HistoryManager builds a hash key
	 * from the place. A found item is removed, otherwise the place is added. The burst animation
	 * plays before the server answers.
	 */
	private void judgeFavorite(final SearchResult.PoiInfo poiInfo) {
		if (!NetworkUtils.isNetworkAvailable(mContext)) {
			ToastUtils.show(mContext,
					getString(R.string.search_network_fail));
			return;
		}

		if (MapUtil.isBadAddress(mContext, poiInfo.address)) {
			ToastUtils.show(mContext,
					getString(R.string.data_missing));
			return;
		}

		mSmallBang.bang(mCollect);

		// 获取当前选中点的hash_id
		String pguid = poiInfo.pguid();
		if (!TextUtils.isEmpty(pguid)) {
			FavoritesItem item = HistoryManager.getHistoryManager()
					.getFavoritesItem(pguid);
			if (item != null) {
				removeFavorite(item.id, poiInfo);
			} else {
				addFavorite(poiInfo);
			}
		} else {
			String hash_id = HistoryManager.getHistoryManager()
					.getFavoritesHashKey(poiInfo);
			FavoritesItem item = (FavoritesItem) HistoryManager
					.getHistoryManager().getFavoritesHashItem(hash_id);
			if (item != null) {
				removeFavorite(item.id, poiInfo);
			} else {
				addFavorite(poiInfo);
			}
		}
	}

	/**
	 * Sends the add request. Only errno 0 saves the returned item locally, fills the collect icon
	 * and, when cb_fav_addr is on, adds a map marker. Other errno values show errmsg, and network
	 * failures show the error text.
	 */
	private void addFavorite(final SearchResult.PoiInfo poiInfo) {
		// 发送收藏请求
		FavoriteSyn.Instance().addFavoriteItem(poiInfo,
				new HttpXUtils3.OnCallback() {

					@Override
					public void onSuccess(String result) {
						try {
							MyFavorite.FavoriteMsg ret = new Gson().fromJson(
									result, MyFavorite.FavoriteMsg.class);
							if (ret != null) {
								if (TextUtils.equals(ret.errno, "0")) {
									FavoritesItem item = MyFavorite
											.PoiInfo_2_FavoriteItem(ret.data,
													poiInfo);
									HistoryManager.getHistoryManager()
											.saveFavoritesItem(item);
									mCollect.setImageResource(R.drawable.ic_collect);
									if (SettingManager.getInstance().getBoolean(
											"cb_fav_addr", true)) {
										mapManager.getMapMediator()
												.addFavoriteMarker(item);
									}
									ToastUtils.show(
											mContext,
											"已收藏成功，您可以在收藏夹查看和修改备注");
								} else {
									ToastUtils.show(mContext, ret.errmsg);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(String error) {
						ToastLogs.show(mContext, error);
					}
				});
	}

	/**
	 * Sends the delete request for far_id. On errno 0 the local item and the map marker are
	 * removed and the icon is cleared. The item built here carries the id and place the mediator
	 * uses to find the marker.
	 */
	private void removeFavorite(final String far_id,
			final SearchResult.PoiInfo poiInfo) {
		// 发送取消收藏请求
		FavoriteSyn.Instance().delFavoriteItem(far_id,
				new HttpXUtils3.OnCallback() {
					@Override
					public void onSuccess(String result) {
						try {
							MyFavorite.FavoriteMsg ret = new Gson().fromJson(
									result, MyFavorite.FavoriteMsg.class);
							if (ret != null) {
								if (TextUtils.equals(ret.errno, "0")) {
									FavoritesItem item = new FavoritesItem();
									item.id = far_id;
									item.poiInfo = poiInfo;
									item.poiDate = StringUtils
											.getDataTime("yyyy-MM-dd HH:mm:ss");
									HistoryManager.getHistoryManager()
											.removeFavoritesItem(item.id);
									mCollect.setImageResource(R.drawable.ic_uncollect);
									mapManager.getMapMediator()
											.removeFavoriteMarker(item);
									ToastUtils.show(mContext, "已取消收藏");
								} else {
									ToastUtils.show(mContext, ret.errmsg);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(String error) {
						ToastLogs.show(mContext, error);
					}
				});
	}

	/**
	 * Returns to the search results page if that page opened this one. Around searches reopen
	 * search with a hint naming the around centre; other searches reopen plain search with the old
	 * hint.
	 */
	private void onSearch() {
		String from = getArguments().getString("fromTag");
		if ("SearchResultFragment".equals(from)) {
			mapManager.back2Tag("SearchResultFragment");
		} else {
			SearchType searchType = singleAndDetailInfo.searchType;
			if (searchType == SearchType.TYPE_AROUND) {
				ZhoubianFragment zhoubianFragment = (ZhoubianFragment) mapManager
						.getMapMediator().getHostActivity()
						.getSupportFragmentManager()
						.findFragmentByTag("ZhoubianFragment");
				SearchResult.PoiInfo center = zhoubianFragment.getCenter();
				if (center != null) {
					String around_search_pattern = getString(R.string.around_search_pattern);
					String hint = String.format(around_search_pattern,
							center.name);
					mapManager.go2SearchWithHint(hint,
							getSingleAndDetailInfo().hint, "ClickAndDetailFragment",
							2, MapUtil.getLatLng(center));
				}
			} else {
				mapManager.go2Search(getSingleAndDetailInfo().hint, "ClickAndDetailFragment",
						0);
			}
		}
	}

	/**
	 * Created on first use with the application instance, then reused.
	 */
	public ShareWebManager getShareWebMgr() {
		if (mShareWebMgr == null) {
			mShareWebMgr = new ShareWebManager(
					QihooApplication.getInstance());
		}
		return mShareWebMgr;
	}

	/**
	 * Checks run in order: parse failure, too frequent, over the limit, then success or already
	 * added. Both of the last two mark the adapter as favored.
	 */
	public Response.Listener<String> getAddFavorResponseLister() {
		return new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {

				Gson gson = new Gson();
				FavoriteSimpleBean favoriteBean = null;
				try {
					favoriteBean = gson.fromJson(response,
							new TypeToken<FavoriteSimpleBean>() {
							}.getType());
				} catch (Exception e) {

				}

				if (favoriteBean == null) {
					showFavorToast(getString(R.string.operate_favorite_fail));
				} else if (favoriteBean.operateFrequently()) {
					showFavorToast(favoriteBean.getErrmsg());
				} else if (favoriteBean.exceedLimit()) {
					showFavorToast(getString(R.string.poi_favorites_too_more));
				} else if (favoriteBean.success()
						|| favoriteBean.isFavorEverAdded()) {
					adapter.setFavored(true);
					showFavorToast(getString(R.string.add_favorite_success));
				} else {
					showFavorToast(getString(R.string.operate_favorite_fail));
				}

			}
		};
	}

	/**
	 * Only a success clears the favored mark. A parsed response that is neither too frequent nor a
	 * success shows no toast.
	 */
	public Response.Listener<String> getCancelFavorResponseListener() {
		return new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				Gson gson = new Gson();
				FavoriteSimpleBean favoriteBean = null;
				try {
					favoriteBean = gson.fromJson(response,
							new TypeToken<FavoriteSimpleBean>() {
							}.getType());
				} catch (Exception e) {

				}

				if (favoriteBean == null) {
					showFavorToast(getString(R.string.cancel_favorite_fail));
				} else if (favoriteBean.operateFrequently()) {
					showFavorToast(favoriteBean.getErrmsg());
				} else if (favoriteBean.success()) {
					adapter.setFavored(false);
					showFavorToast(getString(R.string.cancel_favorite_success));
				}
			}
		};
	}

	/**
	 * Marks the adapter as favored only on a parsed success; every other outcome is silent.
	 */
	public Response.Listener<String> getCheckFavorResponseListener() {
		return new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {

				Gson gson = new Gson();
				FavoriteSimpleBean favoriteBean = null;
				try {
					favoriteBean = gson.fromJson(response,
							new TypeToken<FavoriteSimpleBean>() {
							}.getType());
				} catch (Exception e) {

				}
				if (favoriteBean != null && favoriteBean.success()) {
					adapter.setFavored(true);
				}
			}
		};
	}

	public Response.ErrorListener getErrorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				showFavorToast(getString(R.string.operate_favorite_fail));
			}
		};
	}

	/**
	 * Volley asks getPostParam for the POST parameters when it sends the request, so the cookies
	 * read are the ones present at send time.
	 */
	public void sendRequest(int method, String url,
			Response.Listener<String> listener,
			Response.ErrorListener errorListener) {
		StringRequest sr = new StringRequest(method, url, listener,
				errorListener) {
			@Override
			protected Map<String, String> getParams()
					throws AuthFailureError {
				return getPostParam();
			}
		};
		HttpManager.getInstance().addToRequestQueue(sr);
	}

	/**
	 * 获取Post请求时的参数
	 */
	public Map<String, String> getPostParam() {
		// q and t are added before the guid cookies and wid, so a guid cookie with the same key
		// would overwrite them.
		HashMap<String, String> params = new HashMap<String, String>();
		getQTParam(params);
		getWidGuidParam(params);
		return params;
	}

	/**
	 * Adds every guid cookie plus the device verify id under the key wid.
	 */
	public void getWidGuidParam(Map<String, String> params) {
		params.putAll(CookieMgr.getGuidCookie(QihooApplication.getInstance()));
		params.put("wid", DeviceUtils.getVerifyId(QihooApplication
				.getInstance()));
	}

	/**
	 * 获取 'q' 和 't' 参数来源
	 *
	 * @param params
	 */
	public void getQTParam(Map<String, String> params) {
		// The Q and T cookies are URL-decoded as UTF-8 and stored under lower-case keys. A missing
		// or empty cookie adds nothing. For example, a Q cookie of a%3Db becomes q=a=b.
		HashMap<String, String> qtMap = new HashMap<String, String>();
		qtMap.putAll(CookieMgr.getQTCookie(QihooApplication.getInstance()));
		String deQ = qtMap.get("Q");
		String deT = qtMap.get("T");
		try {
			if (!TextUtils.isEmpty(deQ)) {
				deQ = URLDecoder.decode(deQ, "UTF-8");
				params.put("q", deQ);
			}
			if (!TextUtils.isEmpty(deT)) {
				deT = URLDecoder.decode(deT, "UTF-8");
				params.put("t", deT);
			}

		} catch (UnsupportedEncodingException e) {
			LogUtils.e(e.getMessage());
		}
	}

	/**
	 * Cancels the last toast so repeated taps replace messages instead of queueing them. Then it
	 * shows white text on the toast background shape.
	 */
	public void showFavorToast(String text)
	{
		TextView txt = new TextView(getActivity().getApplicationContext());
		txt.setText(text);
		txt.setGravity(Gravity.CENTER_HORIZONTAL);
		txt.setBackgroundResource(R.drawable.toast_background_shape);
		txt.setTextColor(Color.WHITE);
		if (favorToast != null)
		{
			favorToast.cancel();
		}
		favorToast = new Toast(getActivity().getApplicationContext());
		favorToast.setView(txt);
		favorToast.setDuration(Toast.LENGTH_SHORT);
		favorToast.show();
	}

	/**
	 * Clears BaseFragment.FROM_GEO when the fragment itself is destroyed.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		resetFromGeo();
	}

	/**
	 * Undoes what onCreateView attached to the shared map: listeners, the geocoder thread, pending
	 * messages and the running search. It also removes overlays, home, company, favorite and
	 * parking markers, and resets the camera offset. The camera's 3D mode, rotation and zoom are
	 * saved first for the next view.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		QEventBus.getEventBus().unregister(this);
		MapSizeListener.Instance().removeMapSizeListener();
		if (mSlideLayout != null) {
			mSlideLayout.removePanelSlideListener(this);
		}
		if (indexInfo != null) {
			setLabelWeight(indexInfo.indexCurrentMainPoi, 0);
		}
		if (handlerThread != null) {
			handlerThread.quit();
			handlerThread = null;
		}

		if (workHandler != null) {
			workHandler.removeCallbacksAndMessages(null);
			workHandler.getLooper().quit();
			workHandler = null;
		}

		if (mHandler != null) {
			mHandler.removeCallbacksAndMessages(null);
		}

		if (geoUiHandler != null) {
			geoUiHandler.removeCallbacksAndMessages(null);
		}
		if (search != null) {
			search.cancelSearchMapPoi();
			search = null;
		}

		cache3DMode = mapManager.getMapMediator().getMapViewController()
				.is3D();
		cacheRotate = mapManager.getMapMediator().getMapCtrl()
				.getCameraPosition().rotate;
		cacheZoomLevel = mapManager.getMapMediator().getMapCtrl()
				.getCameraPosition().zoom;

		mapManager.getMapMediator().getHostActivity()
				.getSupportFragmentManager().getBackStackEntryCount();

		removeMainPoiMarker();
		removeParkAndExits();
		removePoiMask();
		removeSubPoiMarker();
		MapMediator mapMediator = mapManager.getMapMediator();
		mapMediator.unregistOnMapClickListener(this);
		mapMediator.unregistOnMapLongClickListener(this);

		// When navigating back, the result markers are left for the previous page; otherwise they
		// are cleared.
		if (!mapManager.isBacking()) {
			MapUtil.clearMarkList(markListForAction);
		}
		mapMediator.getMapViewController().unregistOnMapClickListener(this);

		removeAroundCenter();

		mAlphaImageView = null;
		mMaskImageView = null;
		mapMediator.getMapViewController().unregisterMyLocationMarkerClickListeners(this);
		mapMediator.removeViewController(roundRoutineButtonViewController);

		hideHomeAndCompany();

		// Returns the camera to a centred offset for the next page.
		mapManager.getMapMediator().getMapCtrl()
				.setCameraOffset(0.5f, 0.5f, 0);
		mapManager.getMapMediator().clearFavoriteMarkers();
		mapManager.getMapMediator().clearRecentParkingMarker();

		if (roundRoutineButtonViewController != null) {
			roundRoutineButtonViewController.setSlideUpViewHandler(null);
			roundRoutineButtonViewController = null;
		}

	}

	/**
	 * Opens a child place tapped inside an area outline as a new detail page, keeping the search
	 * hint and search type.
	 */
	public void onEvent(AoiClickEvent aoiClickEvent) {
		SearchResult.PoiInfo poiInfo = aoiClickEvent.poiInfo;
		mapManager.getMapMediator()
				.getMapViewController().getBackUpSearchInfo();
		SingleAndDetailInfo childrenInfo = SingleAndDetailInfo
				.buildSearchInfoForChildren(poiInfo,
						getSingleAndDetailInfo().hint);
		childrenInfo.setSearchType(getSingleAndDetailInfo().searchType);
		mapManager.go2SingleAndDetail("ClickAndDetailFragment", childrenInfo);
	}

	public static class LoginEvent {

	}

	public void onEventMainThread(LoginEvent event) {
	}

	/**
	 * Clears pass points left over from the route page.
	 */
	@Override
	public void onResume() {
		super.onResume();
		RoutineResultFragment.clearPassPointsInfo();
	}

	/**
	 * Passes activity results to the open share dialog.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (mShareView != null) {
			mShareView.setOnActivityResult(requestCode, resultCode, data);
		}
		getActivity();
	}

	@Override
	public void onBackKey() {
		onBackClicked();
	}

	/**
	 * From a detail action, back is immediate. On a single-place page whose panel is open, back
	 * first collapses the panel. Otherwise, if MapPoiListFragment was visited and the back stack
	 * entry at count - 3 is this fragment, back jumps to MapFragment. For example, with 5 entries
	 * and entry 2 named ClickAndDetailFragment, back2Tag runs.
	 */
	private void onBackClicked() {
		String from = getArgStr("fromTag");

		if ("detail_action".equals(from)) {
			if (mapManager != null) {
				mapManager.back();
			}
		} else {
			if (lastPanelState != SlidingUpPanelLayout.PanelState.COLLAPSED
					&& singleAndDetailInfo.pageType == PageType.TYPE_SINGLE_POI) {
				mSlideLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
			} else {
				if ("MapPoiListFragment".equals(hasGo2Fragment)) {
					int count = getFragmentManager().getBackStackEntryCount();
					if ((count) > 3) {
						if ("ClickAndDetailFragment".equals(getFragmentManager()
								.getBackStackEntryAt(count - 3).getName())) {
							mapManager.back2Tag("MapFragment");
							return;
						}
					}
				}

				if (mapManager != null) {
					mapManager.back();
				}
			}
		}
	}

	/**
	 * Top of the first visible row, or -1 when the list has no children.
	 */
	private int getScrollY() {
		View c = listView.getChildAt(0);
		if (c == null) {
			return -1;
		}

		return c.getTop();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		if (totalItemCount == 0) {
			return;
		}

		if (isWaitingRestoreListViewPos) {
		}

	}

	/**
	 * Follows the drag. The title shows only at 0.99 or more, the header image follows photoY, and
	 * the default photo fades in by photoAlpha. Views cleared in onDestroyView are found again in
	 * mContainer.
	 */
	@Override
	public void onPanelSlide(View panel, float slideOffset) {
		if (slideOffset >= 0.99) {
			titleLayout.setVisibility(View.VISIBLE);
		} else {
			titleLayout.setVisibility(View.GONE);
		}

		if (mMaskImageView == null) {
			mMaskImageView = (ImageView) mContainer
					.findViewById(R.id.detail_header_img);
		}
		if (mMaskImageView != null) {
			float translationY = photoY(slideOffset);
			mMaskImageView.setTranslationY(translationY);
		}
		if (mAlphaImageView == null) {
			mAlphaImageView = (ImageView) mContainer
					.findViewById(R.id.detail_photo_alpha);
			mAlphaImageView.setImageResource(R.drawable.detail_photo_default);
		}
		if (mAlphaImageView != null) {
			float phoneAlpha = photoAlpha(slideOffset);
			mAlphaImageView.setAlpha(phoneAlpha);
		}
		if (roundRoutineButtonViewController != null) {
			roundRoutineButtonViewController.onPanelSlide(panel, slideOffset);
		}
	}

	/**
	 * Reacts to each state change. Leaving collapsed with no detail loaded yet, or after a failed
	 * load, starts the detail load for the place type. Compass, status bar, bars, buttons and
	 * camera are then updated. lastPanelState is stored last, so helpers that compare it with
	 * newState see the previous settled state.
	 */
	@Override
	public void onPanelStateChanged(View panel, PanelState previousState,
			PanelState newState) {
		try {
			View singleItemContainer = panel
					.findViewById(R.id.single_item_container);
			singleItemContainer
					.setVisibility((newState == PanelState.COLLAPSED) ? View.VISIBLE
							: View.GONE);
			// Search and frequent places without a pid, or with network JSON already cached, parse
			// that JSON; parsing an empty string ends in showFailure. A place with a pid and
			// nothing cached is requested.
			if (newState != PanelState.COLLAPSED
					&& (poiDetailState == PoiDetailState.STATE_INIT || poiDetailState == PoiDetailState.STATE_FAILURE)) {
				if (curPoiType == SinglePoi.TYPE_SEARCH
						|| curPoiType == SinglePoi.TYPE_FREQUENCY_ADDRESS) {
					String key = MapUtil.getCachedKey(singlePoiInfo);
					SingleDetailData singleDetailData = detailDatas.get(key);
					// detailDatas.get can return null here. That is the case when the place was
					// never passed through getAndCachedDetailDataIfNeed.
					// An empty stand-in is not cached, so the entry later built by
					// getAndCachedDetailDataIfNeed still gets its default data.
					if (singleDetailData == null) {
						singleDetailData = new SingleDetailData();
					}
					if (!TextUtils.isEmpty(singleDetailData.cachedNetData)
							|| singlePoiInfo == null
							|| TextUtils.isEmpty(singlePoiInfo.pid)) {
						poiDetailState = PoiDetailState.STATE_FINISH;
						parseDetailJson(singleDetailData.cachedNetData);
					} else {
						showLoading();
						requestDetail(singlePoiInfo.pid);
					}
				} else if (curPoiType == SinglePoi.TYPE_MAP_POI) {
					if (!TextUtils.isEmpty(singlePoiInfo.pid)) {
						String key = MapUtil.getCachedKey(singlePoiInfo);
						SingleDetailData singleDetailData = detailDatas
								.get(key);
						if (singleDetailData != null
								&& !TextUtils
										.isEmpty(singleDetailData.cachedNetData)) {
							showLoading();
							showFinish();
							poiDetailState = PoiDetailState.STATE_FINISH;
							parseDetailJson(singleDetailData.cachedNetData);
						} else {
							showLoading();
							requestDetail(singlePoiInfo.pid);
						}
					}
				}
			}

			// Collapsed re-enables the compass unless the map is north-up and 2D; the open states
			// switch it off.
			if (newState == PanelState.COLLAPSED) {
				if (!mapManager.getMapMediator().getMapViewController()
						.isNorthAnd2D()) {
					mapManager.getMapMediator().getMapViewController()
							.reEanbleCompass();
				}
			} else {
				mapManager.getMapMediator().updateCompass(false, 0, 0);
			}

			// StatusBar setting
			if (newState == PanelState.COLLAPSED) {
				ImmersionBar.with(this)
						.statusBarColor(android.os.Build.VERSION.SDK_INT >= 23 ? R.color.transparent : R.color.status_bar_color)
						.init();
			} else {
				// Both open states use a white status bar; other states leave it unchanged.
				if (newState == PanelState.EXPANDED || newState == PanelState.ANCHORED) {
					ImmersionBar.with(this)
							.statusBarColor(R.color.white)
							.init();
				}
			}

			changePhotoBackBar(panel, newState);
			changeTitleBar(panel, newState);
			changeButtons(panel, newState);
			changeHighPointerPos(panel, newState);

			// Only the anchored header photo is clickable.
			if (newState == PanelState.ANCHORED) {
				if (mAlphaImageView != null) {
					mAlphaImageView.setOnClickListener(this);
				}
			} else {
				if (mAlphaImageView != null) {
					mAlphaImageView.setOnClickListener(null);
					mAlphaImageView.setClickable(false);
				}
			}
			if (newState == PanelState.ANCHORED
					|| newState == PanelState.EXPANDED) {
				if (mAlphaImageView != null) {
					mAlphaImageView.setAlpha(1.0f);
				}
				// Below API 19 the header image is also hidden when collapsed, not only moved.
				if (Build.VERSION.SDK_INT < 19) {
					if (mMaskImageView != null) {
						mMaskImageView.setVisibility(View.VISIBLE);
					}
				}
			} else if (newState == PanelState.COLLAPSED) {
				if (mAlphaImageView != null) {
					mAlphaImageView.setAlpha(0.0f);
				}
				if (Build.VERSION.SDK_INT < 19) {
					if (mMaskImageView != null) {
						mMaskImageView.setVisibility(View.GONE);
					}
				}
			}

			// Opening the panel sets the location mode to NORMAL.
			if (newState != PanelState.COLLAPSED) {
				mapManager.getMapMediator().setMyLocationMode(
						MyLocationConfiguration.LocationMode.NORMAL);
			}

			if (roundRoutineButtonViewController != null) {
				roundRoutineButtonViewController.onPanelStateChanged(panel,
						previousState, newState, lastPanelState);
			}

			// The parking detail event counts only direct collapse-to-anchor moves, because
			// lastPanelState still holds the old state here.
			if (lastPanelState == PanelState.COLLAPSED
					&& newState == PanelState.ANCHORED
					&& TextUtils.equals(singleAndDetailInfo.poiAlias, "停车地点")) {
				DotUtils.onEvent("sh_parkdetail");
			}

			if (newState == PanelState.EXPANDED
					|| newState == PanelState.COLLAPSED
					|| newState == PanelState.ANCHORED) {
				lastPanelState = newState;
			}
			if(newState == SlidingUpPanelLayout.PanelState.COLLAPSED) {
				DotUtils.onEvent("sh_poi_breviary");
			}else if(newState == SlidingUpPanelLayout.PanelState.ANCHORED) {
				DotUtils.onEvent("sh_poi_detail");
			}
			// The scroll reset is posted to the main looper so it runs after the state change
			// finishes.
			if (newState == PanelState.COLLAPSED) {
				DataMgrUtils.setMainLooper(new Runnable() {
					@Override
					public void run() {
						listView.setSelection(0);
					}
				});
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Tapping the address row in the detail list collapses the panel.
	 */
	public void onEventMainThread(ApplicationEvents.PoiDetailAddressOnClick event) {
		if (mSlideLayout != null) {
			mSlideLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
		}
	}

	/**
	 * Handles action URLs from the detail content: around search, indoor map and parking history.
	 */
	public void onEventMainThread(BrowserEvents.LoadUrl event) {
		if ((MapConstants.URL_ACTION_SCHEME + MapConstants.URL_ACTION_ZHOUBIAN).equals(event.url)) {
			mapManager.go2zhoubian("ClickAndDetailFragment", (SearchResult.PoiInfo) singlePoiInfo.clone());
		} else if ((MapConstants.URL_ACTION_SCHEME + MapConstants.URL_ACTION_INDOOR).equals(event.url)) {
			MapUtil.startRTMapActivity(getActivity(), singleAndDetailInfo.result);
		} else if ((MapConstants.URL_ACTION_SCHEME + MapConstants.URL_ACTION_PARKING).equals(event.url)) {
			mapManager.go2ParkingHistory();
		}
	}

	private void initDetailLoadingView() {
		detailLoadingView = new TextView(getActivity());
		detailLoadingView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				detailLoadingInfoTextSize);
		detailLoadingView.setTextColor(detailLoadingInfoTextColor);
		detailLoadingView.setBackgroundColor(detailLoadingInfoBgColor);
		detailLoadingView.setGravity(Gravity.CENTER);
		detailLoadingView.setText(detailLoadingHint);
	}

	/**
	 * For the special channel, the fixed title shows when collapsed and hides when anchored.
	 * Otherwise a floating bar is shown when collapsed; it is inflated when no view with the
	 * container id is found in the panel's parent. Pages opened from favorites, parking history or
	 * frequent places get a plain bar with a back button. Dragging or a repeated state hides the
	 * bar.
	 */
	private void changeTitleBar(View panel, PanelState newState) {
		if ("360_voice_helper".equals(QdasConfig.getInstance().channel_en)) {
			if (newState == PanelState.COLLAPSED) {
				titleLayout.setVisibility(View.VISIBLE);
			} else {
				if (newState == PanelState.ANCHORED) {
					titleLayout.setVisibility(View.GONE);
				}
			}
		} else {
			if (newState == PanelState.COLLAPSED) {
				LayoutInflater inflater = LayoutInflater.from(panel
						.getContext());
				ViewGroup parentView = (ViewGroup) panel.getParent();
				View titleBar = parentView
						.findViewById(R.id.search_topbar_container);
				if (titleBar == null) {
					String fromTag = getArgStr("fromTag");
					boolean search_topbar = true;

					if (TextUtils.equals(fromTag, "FavoritesFragment")
							|| TextUtils.equals(fromTag,
									"ParkingHistoryFragment")
							|| TextUtils.equals(fromTag, "OftenPlaceFragment")) {
						search_topbar = false;
					}
					// Bars sit below the status bar from API 19, and the search bar also gets
					// small side and top margins.
					int barheight = DeviceUtils
							.getStatusBarHeight(AppGlobal.getBaseApplication());
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT,
							(int) mContext
									.getResources()
									.getDimension(
											R.dimen.top_bar_height_with_shadow));
					View newTitleBar;
					if (search_topbar) {
						if (Build.VERSION.SDK_INT < 19) {
							params.topMargin = DisplayUtils.toPixel(2);
						} else {
							params.topMargin = DisplayUtils.toPixel(2)
									+ barheight;
						}
						params.rightMargin = DisplayUtils.toPixel(7);
						params.leftMargin = DisplayUtils.toPixel(7);
						newTitleBar = inflater.inflate(
								R.layout.search_topbar_simple_with_cut,
								parentView, false);
					} else {
						if (Build.VERSION.SDK_INT >= 19) {
							params.topMargin = barheight;
						}
						newTitleBar = inflater.inflate(
								R.layout.plain_top_bar_common, parentView,
								false);
					}
					newTitleBar.setClickable(true);
					newTitleBar.setLayoutParams(params);
					parentView.addView(newTitleBar);
					if (search_topbar) {
						initCollapseTitleBar(newTitleBar);
					} else {
						initCollapseCommonBar(newTitleBar);
					}
				} else {
					titleBar.setVisibility(View.VISIBLE);
				}
			} else if (newState == PanelState.DRAGGING
					|| lastPanelState == newState) {
				ViewGroup parentView = (ViewGroup) panel.getParent();
				View titleBar = parentView
						.findViewById(R.id.search_topbar_container);
				if (titleBar != null) {
					titleBar.setVisibility(View.GONE);
				}
			}

		}

	}

	/**
	 * Map buttons show on collapse and hide on drag or a repeated state. A direct change between
	 * other settled states leaves them as they are.
	 */
	private void changeButtons(View panel, PanelState newState) {
		if (newState == PanelState.COLLAPSED) {
			mapManager.getMapMediator().showIconImmediately();
		} else if (newState == PanelState.DRAGGING
				|| lastPanelState == newState) {
			mapManager.getMapMediator().hideIconImmediatelu();
		}
	}

	/**
	 * Fits the camera to the place's area outline, except for map pois and frequent places. For
	 * example, a 1080-pixel wide screen gives 216 pixels of side padding; with a top bar of 150, a
	 * status bar of 60 and a card of 300, top padding is 210 and bottom padding 360. Returns true
	 * only when an area bound existed and the camera moved.
	 */
	public boolean boundAllPois() {
		boolean needZoomAll = false;
		if (curPoiType != SinglePoi.TYPE_MAP_POI
				&& curPoiType != SinglePoi.TYPE_FREQUENCY_ADDRESS) {
			PoiInfoHandler poiInfoHandler = new PoiInfoHandler();
			LatLngBounds aoiBound = poiInfoHandler.getAoiBound(singlePoiInfo);
			if (aoiBound != null) {
				int offset = (int) (DisplayUtils.screenWidth() * 0.2f);
				int paddingLeft = offset;
				int paddingRight = offset;
				int paddingTop = topBarHeightInPixels
						+ statusBarHeightPixels;
				int paddingBottom = singleItemTotalHeight
						+ statusBarHeightPixels;
				mapManager.getMapMediator().getMapCtrl()
						.moveToBound(aoiBound, paddingLeft, paddingRight, paddingTop, paddingBottom);
				if (mapManager.getMapMediator() != null) {
					mapManager.getMapMediator().onZoomChanged();
				}
				needZoomAll = true;
			}
		}
		return needZoomAll;
	}

	/**
	 * Moves the camera to the selected sub point or the main place. When collapsed it centres the
	 * point or fits the area. The first collapse of a search page not opened from the list scales
	 * to singleAndDetailInfo.grade (15 when it is -1); later collapses return to cameraZoom. Open
	 * states push the point up the screen.
	 */
	private void changeHighPointerPos(View panel, PanelState newState) {
		LatLng latLng = subLatLng != null ? subLatLng : highLightPoint;
		if (latLng != null) {
			String from = getArgStr("fromTag");
			if (newState == PanelState.COLLAPSED) {
				mapManager.getMapMediator().getMapCtrl()
						.setCameraOffset(0.5f, 0.5f, 0);
				boolean needZoomAll = boundAllPois();

				if (!needZoomAll) {
					mapManager.getMapMediator().getMapCtrl()
							.moveTo(latLng.longitude, latLng.latitude, 300);
					if (showSingleAndDetailInfo) {

						showSingleAndDetailInfo = false;
						if (!"MapPoiListFragment".equals(from)
								&& originPoiType == SinglePoi.TYPE_SEARCH) {
							int grade = 15;
							if (singleAndDetailInfo != null
									&& singleAndDetailInfo.grade != -1) {
								grade = singleAndDetailInfo.grade;
							}
							mapManager.getMapMediator().getMapCtrl()
									.scaleTo(grade, 300);
							mapManager.getMapMediator().onZoomChanged();
						}

					} else {
						mapManager.getMapMediator().getMapCtrl()
								.scaleTo(cameraZoom, 0);
						mapManager.getMapMediator().onZoomChanged();
					}

				} else {
					showSingleAndDetailInfo = false;
				}
			} else if (newState == PanelState.DRAGGING
					|| lastPanelState == newState) {
				// detailHeaderHeight / 2 is an integer division. For example, a header of 600, a
				// status bar of 60 and a map of 1800 give (300 + 60) / 1800 = 0.2.
				float offset = (detailHeaderHeight / 2 + statusBarHeightPixels)
						/ (float) mapviewHeight;
				mapManager.getMapMediator().getMapCtrl()
						.setCameraOffset(0.5f, offset, 0);
				mapManager.getMapMediator().getMapCtrl()
						.moveTo(latLng.longitude, latLng.latitude, 300);
				mapManager.getMapMediator().getMapCtrl()
						.scaleTo(15, 300);
			}
		}
	}

	/**
	 * Wires the floating search bar. The right button returns to the map, and the text opens
	 * search with the place's hint or the default hint. The left icon is a search button, except
	 * on pages opened from MapFragment, where it becomes the settings avatar.
	 */
	private void initCollapseTitleBar(View titleBar) {
		try {
			if (getSingleAndDetailInfo() == null) {
				LogUtils.d("singleAndDetailInfo is null");
				return;
			}

			View tv_top_right = titleBar.findViewById(R.id.search_topbar_right);
			if (null != tv_top_right) {
				tv_top_right.setOnClickListener(this);
			}

			TextView tv_title = (TextView) titleBar
					.findViewById(R.id.search_topbar_input);
			if (tv_title != null) {
				tv_title.setOnClickListener(this);
				if (TextUtils.isEmpty(getSingleAndDetailInfo().hint)) {
					tv_title.setHint(defaultTitleHint);
				} else {
					tv_title.setHint(getSingleAndDetailInfo().hint);
				}
			}

			ImageView searchv = (ImageView) titleBar
					.findViewById(R.id.iv_search_topbar_left);
			if (null != searchv) {
				String fromTag = getArgStr("fromTag");
				if (!"MapFragment".equals(fromTag)) {
					searchv.setBackground(getResources().getDrawable(
							R.drawable.icon_search_topbar));
					searchv.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							onSearch();
						}
					});
				} else {
					searchv.setBackground(getResources().getDrawable(
							R.drawable.ic_people_setting));
					searchv.setOnClickListener(this);
					setAvatarParams(searchv);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The back button calls mapManager.back directly. The title text depends on fromTag, and any
	 * other tag leaves the layout's own text.
	 */
	private void initCollapseCommonBar(View titleBar) {
		try {
			if (getSingleAndDetailInfo() == null) {
				LogUtils.d("singleAndDetailInfo is null");
				return;
			}
			View tv_top_left = titleBar.findViewById(R.id.back);
			tv_top_left.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mapManager.back();
				}
			});
			TextView tv_title = (TextView) titleBar.findViewById(R.id.tv_title);
			String fromTag = getArgStr("fromTag");
			switch (fromTag) {
			case "FavoritesFragment":
				tv_title.setText("我的收藏");
				break;
			case "ParkingHistoryFragment":
				tv_title.setText("我的停车地点");
				break;
			case "OftenPlaceFragment":
				tv_title.setText("我的足迹");
				break;
			default:
				break;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Resizes the avatar icon to 33 by 33 dp, with small top and left margins.
	 */
	private void setAvatarParams(ImageView searchv) {
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				DisplayUtils.dp2px(33), DisplayUtils.dp2px(33));
		layoutParams.topMargin = DisplayUtils.dp2px(7);
		layoutParams.leftMargin = DisplayUtils.dp2px(2);
		searchv.setLayoutParams(layoutParams);
	}

	/**
	 * Wires back, share and collect on the anchored bar and attaches the burst animation to the
	 * window. The collect icon comes from the same pguid or hash-key lookup judgeFavorite uses, so
	 * the icon matches what a tap would toggle.
	 */
	private void initPhotoBackBar(View titleBar) {
		View tv_top_left = titleBar.findViewById(R.id.detail_back);
		if (tv_top_left != null) {
			tv_top_left.setOnClickListener(this);
		}
		mShare = (ImageView) titleBar.findViewById(R.id.detail_share);
		if (mShare != null) {
			mShare.setOnClickListener(this);
		}
		mSmallBang = SmallBang.attach2Window(getActivity());
		mCollect = (ImageView) titleBar.findViewById(R.id.detail_collect);
		if (mCollect != null) {
			mCollect.setOnClickListener(this);
			// 获取当前选中点的hash_id
			String pguid = singlePoiInfo.pguid();
			if (!TextUtils.isEmpty(pguid)) {
				FavoritesItem item = HistoryManager.getHistoryManager()
						.getFavoritesItem(pguid);
				if (item != null) {
					mCollect.setImageResource(R.drawable.ic_collect);
				} else {
					mCollect.setImageResource(R.drawable.ic_uncollect);
				}
			} else {
				SearchResult.PoiInfo poiInfo = (SearchResult.PoiInfo) singlePoiInfo
						.clone();
				if (TextUtils.equals(poiInfo.name, "我的位置")) {
					if (mAddressInfo != null) {
						poiInfo.name = mAddressInfo.poi_location;
					}
				}
				String hash_id = HistoryManager.getHistoryManager()
						.getFavoritesHashKey(poiInfo);
				FavoritesItem item = (FavoritesItem) HistoryManager
						.getHistoryManager().getFavoritesHashItem(hash_id);
				if (item != null) {
					mCollect.setImageResource(R.drawable.ic_collect);
				} else {
					mCollect.setImageResource(R.drawable.ic_uncollect);
				}
			}

		}
	}

	/**
	 * Removes the around-centre marker before returning to the map page.
	 */
	private void onRightClicked() {
		if (aroundCenterMarker != null) {
			aroundCenterMarker.remove();
			aroundCenterMarker = null;
		}
		mapManager.back2Tag("MapFragment");
	}

	public SingleAndDetailInfo getSingleAndDetailInfo() {
		return singleAndDetailInfo;
	}

	public void setSingleAndDetailInfo(SingleAndDetailInfo singleAndDetailInfo) {
		this.singleAndDetailInfo = singleAndDetailInfo;
	}

	/**
	 * Each map button gets a controller tagged with this fragment and registered on the mediator.
	 */
	private void initTrafficButton(View view, MapMediator mapMediator) {
		ImageView trafficMode = (ImageView) view.findViewById(R.id.traffic);
		TrafficController trafficController = new TrafficController();
		trafficController.setTag("ClickAndDetailFragment");
		trafficController.setMediator(mapMediator);
		trafficController.setMainView(trafficMode);
		mapMediator.setTraffic(trafficController);
	}

	private void initLocationButton(View view, MapMediator mapMediator) {
		ImageView locationMode = (ImageView) view.findViewById(R.id.location);
		LocationController locationController = new LocationController();
		locationController.setTag("ClickAndDetailFragment");
		locationController.setMediator(mapMediator);
		locationController.setMainView(locationMode);
		mapMediator.setLocationController(locationController);
	}

	private void initZoomButton(View view, MapMediator mapMediator) {
		LinearLayout zoom = (LinearLayout) view.findViewById(R.id.zoom_tool);
		zoomController = new ZoomController();
		zoomController.setTag("ClickAndDetailFragment");
		zoomController.setMediator(mapMediator);
		zoomController.setMainView(zoom);
		mapMediator.setZoom(zoomController);
	}

	/**
	 * Lets touches on this overlay view reach the map view and its controller.
	 */
	private void initMapTouchDelegate(View view, MapMediator mapMediator) {
		TouchBridgeForMapView touchBridgeForMapView = (TouchBridgeForMapView) view.findViewById(R.id.touchBridgeForMapView1);
		touchBridgeForMapView.setMapView(mapMediator.getMapViewController().getMapView());
		touchBridgeForMapView.setMapCtrl(mapMediator.getMapViewController().getMapCtrl());
	}

	private void initSearch() {
		if (mSearch == null) {
			mSearch = new Search(getActivity().getApplicationContext(), this);

			// 添加后端请求的安全签名
			MapUtil.initSearchSignature(getActivity()
					.getApplicationContext());

			mSearch.setCityName(""); // 搜索周边，城市传空字符串；
			mSearch.setLocation(0, 0);// 这里用（0，0）
		}
	}

	@Override
	public void onSearchBus(SearchResult poiSearchResult) {
	}

	@Override
	public void onSearchMapPoi(SearchResult searchResult) {

	}

	@Override
	public void onSearchMapDti(SearchResult searchResult) {
	}

	@Override
	public void onSearchNearby(SearchResult searchResult) {
	}

	@Override
	public void onSearchPoi(SearchResult searchResult) {
	}

	@Override
	public void onSearchResult(SearchResult searchResult) {
	}

	@Override
	public void onSearchSuggestion(SearchResult searchResult) {
	}

	/**
	 * Builds the collapsed card for a parking spot from singleAndDetailInfo. The button row is the
	 * self layout for the my-position name, a layout with the indoor button when the result has a
	 * building id, or the plain parking layout. The card replaces whatever the container held. Its
	 * measured height becomes the panel height and the input for a new anchor point.
	 */
	private void changeSingleParkCard(RelativeLayout singleItemContainer,
			SingleAndDetailInfo singleAndDetailInfo) {
		SearchResult.PoiInfo poiInfo = singleAndDetailInfo.poiInfo;
		if (poiInfo != null) {
			LayoutInflater layoutInflater = LayoutInflater
					.from(getActivity());

			ListItemTypeInfo listItemTypeInfo = ListItemTypeInfo
					.getTypeInfo(singleAndDetailInfo);
			View singleItemContent = layoutInflater.inflate(
					listItemTypeInfo.getLayoutId(), null);
			PoiInfoBaseViewHolder viewHolder = listItemTypeInfo
					.getViewHolder();
			viewHolder.isSingleItem = true;
			viewHolder.bindView(singleItemContent);
			// Distance on the card is measured from the around-search centre when there is one,
			// else from the user's position.
			LatLng refPoint = null;
			if (aroundCenterMarker != null) {
				refPoint = aroundCenterMarker.getPosition();
			} else {
				refPoint = MapUtil
						.getLatLng(mapManager.getMapMediator().getMyPoi());
			}
			// listInfo must hold at least one entry. The second line is optional, and Gson
			// serialises its absence as the text null.
			viewHolder.bindData(singleAndDetailInfo, refPoint, -1, null, null,
					new PoiInfoBaseViewHolder.OnBuslineClickListener() {
						@Override
						public void onBuslineClick(String buslineData, List<PoiInfoBaseViewHolder.BuslineParam> listInfo) {
							if (listInfo != null){
								mFirstBusline = listInfo.get(0);
								if (listInfo.size() > 1){
									mSecondBusline = listInfo.get(1);
								} else {
									mSecondBusline = null;
								}
								String first = new Gson().toJson(mFirstBusline);
								String second = new Gson().toJson(mSecondBusline);
								mapManager.go2BusLineDetail(first,second);
							}
						}
					});
			viewHolder.bindOnClicks(this);
			singleItemContent.setTag(viewHolder);
			singleItemContent.setId(R.id.single_item_content);
			RelativeLayout singleItemContentLayout = (RelativeLayout) singleItemContent;
			// The special channel shows no buttons, only a white spacer of
			// DisplayUtils.toPixel(15) under the card body.
			if ("360_voice_helper".equals(QdasConfig.getInstance().channel_en)) {
				View divider = new View(singleItemContent.getContext());
				divider.setBackgroundColor(0xffffffff);
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						DisplayUtils.toPixel(15));
				lp.addRule(RelativeLayout.BELOW, R.id.ll_bottom_view);
				singleItemContentLayout.addView(divider, lp);
			} else {
				// add action block
				View buttons = null;
				if ("我的位置".equals(poiInfo.name)) {
					buttons = LayoutInflater.from(
							singleItemContent.getContext()).inflate(
							R.layout.list_self_item_buttons,
							singleItemContentLayout, false);
				} else {
					FavoritesItem.QParkPlace result = singleAndDetailInfo.result;
					if (result != null && !TextUtils.isEmpty(result.buildingId)) {
						buttons = LayoutInflater.from(
								singleItemContent.getContext()).inflate(
								R.layout.list_single_item_buttons4,
								singleItemContentLayout, false);
						DotUtils.onEvent("sh_breviary_rt");
					} else {
						buttons = LayoutInflater.from(
								singleItemContent.getContext()).inflate(
								R.layout.list_single_item_buttons3,
								singleItemContentLayout, false);
					}
					DotUtils.onEvent("sh_parkbreviary");
				}
				singleItemContentLayout.addView(buttons);
				// add a divider line
				View divider = new View(singleItemContent.getContext());
				divider.setBackgroundColor(0xffe5e5e5);
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, 1);
				lp.addRule(RelativeLayout.BELOW, R.id.ll_bottom_view);
				lp.leftMargin = DisplayUtils.toPixel(10);
				lp.rightMargin = DisplayUtils.toPixel(10);
				singleItemContentLayout.addView(divider, lp);
				// set action listener
				View action_daozhequ = buttons.findViewById(R.id.daozhequ);
				// Only buttons present in the chosen layout get the click listener.
				if (action_daozhequ != null) {
					action_daozhequ.setOnClickListener(this);
				}
				View action_chazhoubian = buttons.findViewById(R.id.chazhoubian);
				if (action_chazhoubian != null) {
					action_chazhoubian.setOnClickListener(this);
				}
				View action_quick_navigate = buttons.findViewById(R.id.quick_navigate);
				if (action_quick_navigate != null) {
					action_quick_navigate.setOnClickListener(this);
				}

				View action_modify_parking = buttons.findViewById(R.id.modify_parking);
				if (action_modify_parking != null) {
					action_modify_parking.setOnClickListener(this);
				}

				View action_linexian = buttons.findViewById(R.id.luxian);
				if (action_linexian != null) {
					action_linexian.setOnClickListener(this);
				}
				View action_indoor = buttons.findViewById(R.id.indoor);
				if (action_indoor != null) {
					action_indoor.setOnClickListener(this);
				}
				View action_dianhua = buttons.findViewById(R.id.dianhua);
				if (action_dianhua != null) {
					action_dianhua.setOnClickListener(this);
				}

				View action_feedback = buttons.findViewById(R.id.feedback);
				if (action_feedback != null) {
					action_feedback.setOnClickListener(this);
				}

			}
			singleItemContainer.removeAllViews();
			singleItemContainer.addView(singleItemContent);

			// Measured after the buttons and divider are added, so the panel height fits the whole
			// card.
			PoiInfoHandler poiInfoHandler = new PoiInfoHandler();
			singleItemTotalHeight = poiInfoHandler
					.getSingleItemMeasureHeight(singleItemContent);

			mSlideLayout.setPanelHeight(singleItemTotalHeight);
			float newAnchorPercent = calculateAnchorPoint();
			mSlideLayout.setAnchorPoint(newAnchorPercent);

			// In the collapsed state the round button refreshes for the new place, and a card view
			// event is logged.
			if (roundRoutineButtonViewController != null) {
				roundRoutineButtonViewController
						.setSinglePoiItemHeight(singleItemTotalHeight);
				if (mSlideLayout.getPanelState() == PanelState.COLLAPSED) {
					roundRoutineButtonViewController
							.refreshOnNewPoi(poiInfo);
					QHStatAgent.onEvent(getActivity(), "sh_poi_breviary");
				}
			}
		}
	}

	/**
	 * Same steps as changeSingleParkCard, for a plain place. My position with an indoor result
	 * gets the indoor layout, and my position otherwise gets the self layout. Other places get a
	 * layout with or without a phone button, depending on telephone.
	 */
	private void changeSinglePoiCard(RelativeLayout singleItemContainer,
			SearchResult.PoiInfo poiInfo) {
		if (poiInfo != null) {
			LayoutInflater layoutInflater = LayoutInflater
					.from(getActivity());

			ListItemTypeInfo listItemTypeInfo = ListItemTypeInfo
					.getTypeInfo(poiInfo);
			View singleItemContent = layoutInflater.inflate(
					listItemTypeInfo.getLayoutId(), null);
			PoiInfoBaseViewHolder viewHolder = listItemTypeInfo
					.getViewHolder();
			viewHolder.isSingleItem = true;
			viewHolder.bindView(singleItemContent);
			LatLng refPoint = null;
			if (aroundCenterMarker != null) {
				refPoint = aroundCenterMarker.getPosition();
			} else {
				refPoint = MapUtil
						.getLatLng(mapManager.getMapMediator().getMyPoi());
			}
			viewHolder.bindData(poiInfo, refPoint, -1, null, null,
					new PoiInfoBaseViewHolder.OnBuslineClickListener() {
						@Override
						public void onBuslineClick(String buslineData, List<PoiInfoBaseViewHolder.BuslineParam> listInfo) {
							if (listInfo != null){
								mFirstBusline = listInfo.get(0);
								if (listInfo.size() > 1){
									mSecondBusline = listInfo.get(1);
								} else {
									mSecondBusline = null;
								}
								String first = new Gson().toJson(mFirstBusline);
								String second = new Gson().toJson(mSecondBusline);
								mapManager.go2BusLineDetail(first,second);
							}
						}
					});
			viewHolder.bindOnClicks(this);
			singleItemContent.setTag(viewHolder);
			singleItemContent.setId(R.id.single_item_content);
			RelativeLayout singleItemContentLayout = (RelativeLayout) singleItemContent;
			if ("360_voice_helper".equals(QdasConfig.getInstance().channel_en)) {
				View divider = new View(singleItemContent.getContext());
				divider.setBackgroundColor(0xffffffff);
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						DisplayUtils.toPixel(15));
				lp.addRule(RelativeLayout.BELOW, R.id.ll_bottom_view);
				singleItemContentLayout.addView(divider, lp);
			} else {
				// add action block
				View buttons = null;
				if ("我的位置".equals(poiInfo.name)) {
					if (singleAndDetailInfo.result != null) {
						buttons = LayoutInflater.from(
								singleItemContent.getContext()).inflate(
								R.layout.list_self_item_buttons1,
								singleItemContentLayout, false);
						DotUtils.onEvent("sh_home_rt");
					} else {
						buttons = LayoutInflater.from(
								singleItemContent.getContext()).inflate(
								R.layout.list_self_item_buttons,
								singleItemContentLayout, false);
					}
				} else {
					if (TextUtils.isEmpty(poiInfo.telephone)) {
						buttons = LayoutInflater.from(
								singleItemContent.getContext()).inflate(
								R.layout.list_single_item_buttons,
								singleItemContentLayout, false);
					} else {
						buttons = LayoutInflater.from(
								singleItemContent.getContext()).inflate(
								R.layout.list_single_item_buttons1,
								singleItemContentLayout, false);
					}
				}
				singleItemContentLayout.addView(buttons);
				// add a divider line
				View divider = new View(singleItemContent.getContext());
				divider.setBackgroundColor(0xffe5e5e5);
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, 1);
				lp.addRule(RelativeLayout.BELOW, R.id.ll_bottom_view);
				lp.leftMargin = DisplayUtils.toPixel(10);
				lp.rightMargin = DisplayUtils.toPixel(10);
				singleItemContentLayout.addView(divider, lp);
				// set action listener
				View action_daozhequ = buttons.findViewById(R.id.daozhequ);
				if (action_daozhequ != null) {
					action_daozhequ.setOnClickListener(this);
				}
				View action_indoormap = buttons.findViewById(R.id.indoormap);
				if (action_indoormap != null) {
					action_indoormap.setOnClickListener(this);
				}
				View action_chazhoubian = buttons.findViewById(R.id.chazhoubian);
				if (action_chazhoubian != null) {
					action_chazhoubian.setOnClickListener(this);
				}
				View action_quick_navigate = buttons.findViewById(R.id.quick_navigate);
				if (action_quick_navigate != null) {
					action_quick_navigate.setOnClickListener(this);
				}

				View action_linexian = buttons.findViewById(R.id.luxian);
				if (action_linexian != null) {
					action_linexian.setOnClickListener(this);
				}
				View action_dianhua = buttons.findViewById(R.id.dianhua);
				if (action_dianhua != null) {
					action_dianhua.setOnClickListener(this);
				}

				View action_feedback = buttons.findViewById(R.id.feedback);
				if (action_feedback != null) {
					action_feedback.setOnClickListener(this);
				}

			}
			singleItemContainer.removeAllViews();
			singleItemContainer.addView(singleItemContent);

			PoiInfoHandler poiInfoHandler = new PoiInfoHandler();
			singleItemTotalHeight = poiInfoHandler
					.getSingleItemMeasureHeight(singleItemContent);

			mSlideLayout.setPanelHeight(singleItemTotalHeight);
			float newAnchorPercent = calculateAnchorPoint();
			mSlideLayout.setAnchorPoint(newAnchorPercent);

			if (roundRoutineButtonViewController != null) {
				roundRoutineButtonViewController
						.setSinglePoiItemHeight(singleItemTotalHeight);
				if (mSlideLayout.getPanelState() == PanelState.COLLAPSED) {
					roundRoutineButtonViewController.refreshOnNewPoi(poiInfo);
					QHStatAgent.onEvent(getActivity(), "sh_poi_breviary");
				}
			}
		}
	}

	/**
	 * Same one-time restore as onDetailStateRestore, run directly from onCreateView.
	 */
	private void restoreScrollState() {
		if (isWaitingRestoreListViewPos) {
			if (cachedFirstVisibleItem == 0 && cachedScrollY == 0) {// not
																	// scrolled
																	// state
				isWaitingRestoreListViewPos = false;
			} else {
				listView.setSelectionFromTop(cachedFirstVisibleItem,
						cachedScrollY);
				isWaitingRestoreListViewPos = false;
			}
		}
	}

	/**
	 * Tries the handlers in order: home or company, parking, favorites, the result list, then
	 * parking and entrance points. Returning true consumes the click. Tapping the result marker
	 * that is already selected makes the list handler return false, so the sub point check runs
	 * next.
	 */
	@Override
	public boolean onMarkerClick(Marker marker) {
		boolean retVal = false;
		if (isVisible()) {
			if (tryHomeOrCompany(marker)) {
				retVal = true;
			} else if (tryParkingPosition(marker)) {
				retVal = true;
			} else if (tryFavorites(marker)) {
				retVal = true;
			} else if (tryMainInfoList(marker)) {
				retVal = true;
			} else if (trySubPoi(marker)) {
				retVal = true;
			}
		}

		return retVal;
	}

	/**
	 * Home and company markers are handled only on pages opened from MapFragment, where
	 * showHomeAndCompany drew them.
	 */
	private boolean tryHomeOrCompany(Marker marker) {
		String fromTag = getArgStr("fromTag");
		boolean retVal = false;
		if ("MapFragment".equals(fromTag)) {
			if (isVisible()) {
				if (marker == mapManager.getMapMediator().mHomeMarker) {
					SearchResult.PoiInfo poiInfo = MapUtil
							.getSimplePoiInfo(searchHistoryItem_home.poiInfo);
					onFrequencyClick(poiInfo, "家");
					retVal = true;
				} else if (marker == mapManager.getMapMediator().mCompanyMarker) {
					SearchResult.PoiInfo poiInfo = MapUtil
							.getSimplePoiInfo(searchHistoryItem_gongsi.poiInfo);
					onFrequencyClick(poiInfo, "公司");
					retVal = true;
				}
			}
		}
		return retVal;
	}

	/**
	 * favoriteMakerArr and favoriteItemArr are parallel lists: the index of the clicked marker
	 * picks its item.
	 */
	private boolean tryFavorites(Marker marker) {
		if (isVisible()) {
			List<Marker> favoriteMakerArr = mapManager.getMapMediator().favoriteMakerArr;
			for (int i = 0; i < favoriteMakerArr.size(); i++) {
				Marker _marker = favoriteMakerArr.get(i);
				if (_marker == marker) {
					FavoritesItem item = mapManager.getMapMediator().favoriteItemArr
							.get(i);
					onFavoriteClick(item, item.poiAlias);
					return true;
				}
			}
		}
		return false;
	}

	private boolean tryParkingPosition(Marker marker) {
		if (isVisible()
				&& mapManager.getMapMediator().parkingMarker == marker) {
			FavoritesItem item = mapManager.getMapMediator().parkingItem;
			onFavoriteClick(item, "停车地点");
			return true;
		}

		return false;
	}

	/**
	 * Returns the place with the alias put in front of its name. With an alias the place is cloned
	 * first, so the stored place keeps its own name. For example, alias Home and name Park Road
	 * give Home(Park Road), and an empty name gives just Home. Without an alias the same object is
	 * returned.
	 */
	SearchResult.PoiInfo parsePoiInfo(SearchResult.PoiInfo poiInfo,
			String poiAlias) {
		SearchResult.PoiInfo poiInfoTemp = poiInfo;
		if (!TextUtils.isEmpty(poiAlias)) {
			poiInfo = (SearchResult.PoiInfo) poiInfo.clone();
			if (TextUtils.isEmpty(poiInfoTemp.name)) {
				poiInfo.name = poiAlias;
			} else {
				poiInfo.name = String.format("%s(%s)", poiAlias,
						poiInfoTemp.name);
			}
		}

		return poiInfo;
	}

	/**
	 * Shows a home or company place. Calling showLoading then showFailure leaves the state at
	 * FAILURE, so opening the panel loads detail again. Meanwhile the place itself is serialised
	 * and rendered now.
	 */
	void onFrequencyClick(SearchResult.PoiInfo poiInfo, String poiAlias) {
		curPoiType = SinglePoi.TYPE_FREQUENCY_ADDRESS;
		singlePoiInfo = poiInfo;
		singleAndDetailInfo.poiAlias = poiAlias;
		singleAndDetailInfo.poiInfo = poiInfo;
		changeSinglePoiCard(singleItemContainer, parsePoiInfo(poiInfo, poiAlias));
		onMainPoiSelectChanged(MapUtil.getLatLng(poiInfo));
		addPoiMaskToMap(poiInfo);
		addParkAndEntranceSubPois(poiInfo.parking, poiInfo.exiting);
		changeHighPointerPos(mSlideLayout, lastPanelState);

		showLoading();
		showFailure();
		Gson gson = new Gson();
		String newJson = gson.toJson(poiInfo);
		parseDetailJson(newJson);

	}

	/**
	 * Like onFrequencyClick, for a saved favorite or parking spot, and it also copies the item's
	 * date and indoor result. The parking alias gets the parking card. Detail comes from the
	 * cache, with network JSON first.
	 */
	void onFavoriteClick(FavoritesItem temp, String poiAlias) {
		SearchResult.PoiInfo poiInfo = temp.poiInfo;
		curPoiType = SinglePoi.TYPE_FREQUENCY_ADDRESS;
		singlePoiInfo = poiInfo;
		singleAndDetailInfo.poiAlias = poiAlias;
		singleAndDetailInfo.poiInfo = poiInfo;
		singleAndDetailInfo.poiDate = temp.poiDate;
		singleAndDetailInfo.result = temp.result;
		if (TextUtils.equals(singleAndDetailInfo.poiAlias, "停车地点")) {
			changeSingleParkCard(singleItemContainer, singleAndDetailInfo);
		} else {
			changeSinglePoiCard(singleItemContainer,
					parsePoiInfo(singlePoiInfo, singleAndDetailInfo.poiAlias));
		}
		onMainPoiSelectChanged(MapUtil.getLatLng(poiInfo));
		addPoiMaskToMap(poiInfo);
		addParkAndEntranceSubPois(poiInfo.parking, poiInfo.exiting);
		changeHighPointerPos(mSlideLayout, lastPanelState);

		showLoading();
		showFailure();
		try {
			SingleDetailData singleDetailData = getAndCachedDetailDataIfNeed(poiInfo);
			if (!TextUtils.isEmpty(singleDetailData.cachedNetData)) {
				parseDetailJson(singleDetailData.cachedNetData);
			} else {
				parseDetailJson(singleDetailData.defaultData);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Finds the clicked marker in markListForAction by overlay id and selects that result. Returns
	 * false when the result is already selected or is not in the list.
	 */
	private boolean tryMainInfoList(Marker marker) {
		if (markListForAction != null && marker != null) {
			for (int i = 0; i < markListForAction.size(); i++) {
				MarkerInfo _markerInfo = markListForAction.get(i);
				if (marker.getOverlayID() == _markerInfo.overLayId) {
					int _selectPosition = i;
					if (_selectPosition != indexInfo.indexCurrentMainPoi) {
						DotUtils.onEvent("poi_result_search");
						onMainPoiSelectChanged(indexInfo.indexCurrentMainPoi,
								_selectPosition);
						return true;
					} else {
						return false;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Selects the result whose marker pguid equals the place's pid. Returns false when no result
	 * matches.
	 */
	private boolean tryMainInfoList(SearchResult.PoiInfo poiInfo) {
		if (markListForAction != null && poiInfo != null) {
			for (int i = 0; i < markListForAction.size(); i++) {
				MarkerInfo _markerInfo = markListForAction.get(i);
				if (_markerInfo.pguid != null
						&& _markerInfo.pguid.equals(poiInfo.pid)) {
					int _selectPosition = i;
					onMainPoiSelectChanged(indexInfo.indexCurrentMainPoi,
							_selectPosition);
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Matches by exact latitude and longitude. A match selects the point if it is a new one and
	 * returns true either way.
	 */
	private boolean trySubPoi(Marker marker) {
		if (parkAndExits != null) {
			for (int i = 0; i < parkAndExits.size(); i++) {
				Marker _marker = parkAndExits.get(i);
				if (_marker.getPosLat() == marker.getPosLat()
						&& _marker.getPosLng() == marker.getPosLng()) {
					int _selectPosition = i;
					if (_selectPosition != indexInfo.indexCurrentSubPoi) {
						onSubPoiSelected(indexInfo.indexCurrentSubPoi,
								_selectPosition);
						DotUtils.onEvent("poi_result_search");
						return true;
					} else {
						return true;
					}
				}
			}
		}
		return false;
	}

	private boolean trySubPoi(LatLng latLng) {
		if (parkAndExits != null) {
			for (int i = 0; i < parkAndExits.size(); i++) {
				Marker _marker = parkAndExits.get(i);
				if (_marker.getPosLat() == latLng.latitude
						&& _marker.getPosLng() == latLng.longitude) {
					int _selectPosition = i;
					if (_selectPosition != indexInfo.indexCurrentSubPoi) {
						onSubPoiSelected(indexInfo.indexCurrentSubPoi,
								_selectPosition);
						DotUtils.onEvent("poi_result_search");
						return true;
					} else {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Sets a result marker's label weight and redraws it. Only indexes greater than 0 and below
	 * the list size are changed.
	 */
	private void setLabelWeight(int poiIndex, int weight) {
		if (getSingleAndDetailInfo().markerInfos != null
				&& poiIndex < getSingleAndDetailInfo().markerInfos.size()
				&& poiIndex > 0) {
			MarkerInfo markerInfo = getSingleAndDetailInfo().markerInfos
					.get(poiIndex);
			markerInfo.marker.setLabelWeight(weight);
			mapManager.getMapMediator().addOrUpdateOverlay(markerInfo.marker);
		}
	}

	/**
	 * Switches to another result in the list. It clears the old overlays, sets the old label
	 * weight to 0 and the new one to 100, and resets the sub point. It then draws the outline, sub
	 * points, card and marker for the new result and renders its cached detail. With only default
	 * detail the state becomes INIT, so opening the panel fetches. A change of selection also
	 * clears the header photo.
	 */
	private void onMainPoiSelectChanged(int oldSelection, int newSelection) {
		removeMainPoiMarker();
		removeParkAndExits();
		removePoiMask();
		removeSubPoiMarker();

		setLabelWeight(oldSelection, 0);
		setLabelWeight(newSelection, 100);

		indexInfo.indexCurrentMainPoi = newSelection;
		indexInfo.indexCurrentSubPoi = -1;
		subLatLng = null;

		SearchResult.PoiInfo newPoiInfo = poiListInfos.get(newSelection);
		singlePoiInfo = newPoiInfo;
		addPoiMaskToMap(newPoiInfo);
		addParkAndEntranceSubPois(newPoiInfo.parking, newPoiInfo.exiting);
		changeSinglePoiCard(singleItemContainer, newPoiInfo);

		MapMediator mapMediator = mapManager.getMapMediator();
		addMainPoiMarker(mapMediator, newPoiInfo);
		try {
			SingleDetailData singleDetailData = getAndCachedDetailDataIfNeed(newPoiInfo);
			if (!TextUtils.isEmpty(singleDetailData.cachedNetData)) {
				parseDetailJson(singleDetailData.cachedNetData);
			} else {
				parseDetailJson(singleDetailData.defaultData);
				poiDetailState = PoiDetailState.STATE_INIT;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (oldSelection != newSelection) {
			if (mMaskImageView != null) {
				mMaskImageView.setImageDrawable(new ColorDrawable(
						0));
			}
		}
		if (mAlphaImageView == null) {
			mAlphaImageView = (ImageView) mContainer
					.findViewById(R.id.detail_photo_alpha);
			mAlphaImageView.setImageResource(R.drawable.detail_photo_default);
		}
		if (mAlphaImageView != null) {
			mAlphaImageView.setAlpha(0.0f);
		}

		mainPoi = newPoiInfo;
	}

	/**
	 * Switches to a place outside the result list, so both indexes become -1. The new place is
	 * whatever singlePoiInfo holds, so callers set it first.
	 */
	private void onMainPoiSelectChanged(LatLng latLng) {
		removeMainPoiMarker();
		removeParkAndExits();
		removePoiMask();
		removeSubPoiMarker();
		if (indexInfo != null) {
			setLabelWeight(indexInfo.indexCurrentMainPoi, 0);
		}

		indexInfo.indexCurrentMainPoi = -1;
		indexInfo.indexCurrentSubPoi = -1;
		subLatLng = null;

		SearchResult.PoiInfo newPoiInfo = singlePoiInfo;

		MapMediator mapMediator = mapManager.getMapMediator();
		addMainPoiMarker(mapMediator, newPoiInfo);
		if (mMaskImageView != null) {
			mMaskImageView.setImageDrawable(new ColorDrawable(
					0));
		}
		if (mAlphaImageView == null) {
			mAlphaImageView = (ImageView) mContainer
					.findViewById(R.id.detail_photo_alpha);
		}
		if (mAlphaImageView != null) {
			mAlphaImageView.setImageResource(R.drawable.detail_photo_default);
			mAlphaImageView.setAlpha(0.0f);
		}

		mainPoi = newPoiInfo;
	}

	private void removeMainPoiMarker() {
		if (mainPoiMaker != null) {
			mainPoiMaker.remove();
			mainPoiMaker = null;
		}
	}

	/**
	 * Draws the highlighted marker at the place. My-position places get none. Long-press points
	 * get an unlabeled marker, the parking alias gets a parking marker, and other places get a
	 * labeled marker. highLightPoint is updated even when no marker is drawn.
	 */
	private void addMainPoiMarker(MapMediator mapMediator,
			SearchResult.PoiInfo poiInfo) {
		try {
			highLightPoint = MapUtil.getLatLng(poiInfo);
			if (highLightPoint != null
					&& curPoiType != SinglePoi.TYPE_MY_POSITION) {
				if (curPoiType == SinglePoi.TYPE_LONG_CLICK) {
					mainPoiMaker = MapUtil.getHighLightMarker(getContext(),
							highLightPoint, poiInfo.merger_icon_hover, "");
				} else {
					if (TextUtils.equals(singleAndDetailInfo.poiAlias, "停车地点")) {
						mainPoiMaker = MapUtil.getParkingMarker(getContext(),
								highLightPoint, "");
					} else {
						mainPoiMaker = MapUtil.getHighLightMarker(getContext(),
								highLightPoint, poiInfo.merger_icon_hover,
								poiInfo.name);
					}
				}
				mapMediator
						.setMyLocationMode(MyLocationConfiguration.LocationMode.NORMAL);
				mapMediator.addOrUpdateOverlay(mainPoiMaker);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the cache entry for the place, creating it with default JSON built from
	 * singleAndDetailInfo. Creating it also sets singleAndDetailInfo.poiInfo to the place. On any
	 * exception it returns null, so callers use it inside try blocks.
	 */
	private SingleDetailData getAndCachedDetailDataIfNeed(
			SearchResult.PoiInfo poiInfo) {
		SingleDetailData singleDetailData = null;
		try {
			String key = MapUtil.getCachedKey(poiInfo);
			singleDetailData = detailDatas.get(key);
			if (singleDetailData == null) {
				singleDetailData = new SingleDetailData();
				Gson gson = new Gson();
				singleAndDetailInfo.poiInfo = poiInfo;
				DefaultListBean.Poi defaultPoi = MapUtil
						.buildDefaultPoi(singleAndDetailInfo);
				if (curPoiType != SinglePoi.TYPE_SEARCH
						&& curPoiType != SinglePoi.TYPE_FREQUENCY_ADDRESS) {

				}
				String defaultJson = gson.toJson(defaultPoi);
				singleDetailData.defaultData = defaultJson;
				detailDatas.put(key, singleDetailData);
			}
		} catch (Exception e) {
			e.printStackTrace();
			singleDetailData = null;
		}
		return singleDetailData;
	}

	/**
	 * Cache entry for a network poi. When the entry is new, the poi itself becomes the default
	 * JSON.
	 */
	private SingleDetailData getAndCachedDetailDataIfNeed(
			DefaultListBean.Poi poi) {
		String key = MapUtil.getCachedKey(poi);
		SingleDetailData singleDetailData = detailDatas.get(key);
		if (singleDetailData == null) {
			singleDetailData = new SingleDetailData();
			Gson gson = new Gson();
			DefaultListBean.Poi defaultPoi = poi;
			String defaultJson = gson.toJson(defaultPoi);
			singleDetailData.defaultData = defaultJson;
			detailDatas.put(key, singleDetailData);
		}
		return singleDetailData;
	}

	/**
	 * Redraws the result markers after the view is recreated. Labeled markers also get area
	 * outlines and bounds, while dots get neither. With isFold, results from searchfold onward are
	 * hidden: with 15 results and searchfold 5, indexes 0 to 4 show and 5 to 14 are hidden.
	 * Entries are appended to markListForAction, so it lines up with the results only when it
	 * starts empty.
	 */
	private void initMarkers(SearchResultList<SearchResult.PoiInfo> poiList) {
		if (poiList == null || poiList.size() == 0) {
			return;
		}
		ArrayList<SearchResult.PoiInfo> markDatas = poiList.getMarkData();
		if (markListForAction == null) {
			markListForAction = new ArrayList<MarkerInfo>(markDatas.size());
		}

		// the first ten markers carry a text label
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
				marker = MapUtil.getMarker(getActivity(),
						MapUtil.getLatLng(poiInfo));
			} else if (markerInfo.type == 0) {
				marker = MapUtil.getMaDian(getActivity(),
						MapUtil.getLatLng(poiInfo));
			}
			if (markerInfo.type == 1) {
				marker.setLabelMode(2);
				marker.setTitle(poiInfo.name);
			}

			if (singleAndDetailInfo.isFold) {

				if (i >= singleAndDetailInfo.searchfold) {
					marker.setVisible(false);
				} else {
					if (markerInfo.type == 1) {
						marker.setLabelMode(2);
						marker.setTitle(poiInfo.name);
						markerInfo.defaultAoi = addDefaultPoiMaskToMap(poiInfo);
						PoiInfoHandler poiInfoHandler = new PoiInfoHandler();
						markerInfo.latLngBounds = poiInfoHandler
								.getAoiBound(poiInfo);
					}
				}
			} else {
				if (markerInfo.type == 1) {
					marker.setLabelMode(2);
					marker.setTitle(poiInfo.name);
					markerInfo.defaultAoi = addDefaultPoiMaskToMap(poiInfo);
					PoiInfoHandler poiInfoHandler = new PoiInfoHandler();
					markerInfo.latLngBounds = poiInfoHandler.getAoiBound(poiInfo);
				}
			}
			mapManager.getMapMediator().addOrUpdateOverlay(marker);
			markerInfo.marker = marker;
			markerInfo.pguid = poiInfo.pid;
			markerInfo.overLayId = marker.getOverlayID();
		}
	}

	/**
	 * Draws parking markers, then entrance markers. parksAndExitList is recreated here, but
	 * parkAndExits is appended to, so callers remove old markers first to keep both lists at the
	 * same indexes.
	 */
	public void addParkAndEntranceSubPois(List<SearchResult.SubPoi> parking, List<SearchResult.SubPoi> exiting) {
		MapCtrl mMapCtrl = mapManager.getMapMediator().getMapCtrl();
		parksAndExitList = new ArrayList();
		if (parking != null && parking.size() > 0) {
			List<SearchResult.SubPoi> parks = parking;
			for (SearchResult.SubPoi park : parks) {
				Marker marker = MapUtil.getSubPoiPark(getActivity(),
						MapUtil.getLatLng(park));
				if (mMapCtrl != null) {
					if (parkAndExits == null) {
						parkAndExits = new ArrayList<Marker>();
					}
					parkAndExits.add(marker);
					mMapCtrl.addOrUpdateOverlay(marker);
				}
			}
			parksAndExitList.addAll(parks);
		}
		if (exiting != null && exiting.size() > 0) {
			List<SearchResult.SubPoi> entrances = exiting;
			for (SearchResult.SubPoi entrance : entrances) {
				Marker marker = MapUtil.getSubPoiEntrance(getActivity(),
						MapUtil.getLatLng(entrance));
				if (mMapCtrl != null) {
					if (parkAndExits == null) {
						parkAndExits = new ArrayList<Marker>();
					}
					parkAndExits.add(marker);
					mMapCtrl.addOrUpdateOverlay(marker);
				}
			}
			parksAndExitList.addAll(entrances);
		}
	}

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
	 * Highlights the sub point at newSubPos and builds its place from mainPoi and the sub point.
	 * It then shows that place's card and cached detail; with only default detail the state
	 * becomes INIT.
	 */
	private void onSubPoiSelected(int oldSubPos, int newSubPos) {
		indexInfo.indexCurrentSubPoi = newSubPos;
		removeSubPoiMarker();
		Marker marker = parkAndExits.get(newSubPos);
		subLatLng = marker.getPosition();
		subPoiHighlight = MapUtil.getSubPoiHightLight(getActivity(), subLatLng);
		mapManager.getMapMediator().getMapCtrl().addOrUpdateOverlay(subPoiHighlight);
		SearchResult.SubPoi subPoiInfo = (SearchResult.SubPoi) parksAndExitList.get(newSubPos);
		SearchResult.PoiInfo newPoiInfo = MapUtil.getSubPoiInfo(mainPoi,
				subPoiInfo);
		singlePoiInfo = newPoiInfo;
		changeSinglePoiCard(singleItemContainer, newPoiInfo);
		try {
			SingleDetailData singleDetailData = getAndCachedDetailDataIfNeed(newPoiInfo);
			if (!TextUtils.isEmpty(singleDetailData.cachedNetData)) {
				parseDetailJson(singleDetailData.cachedNetData);
			} else {
				parseDetailJson(singleDetailData.defaultData);
				poiDetailState = PoiDetailState.STATE_INIT;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (mMaskImageView != null) {
			mMaskImageView.setImageDrawable(new ColorDrawable(
					0));
		}
	}

	/**
	 * subLatLng is cleared only together with an existing highlight.
	 */
	private void removeSubPoiMarker() {
		if (subPoiHighlight != null) {
			subPoiHighlight.remove();
			subPoiHighlight = null;
			subLatLng = null;
		}
	}

	/**
	 * Draws the area outline of the place when it has shape points. Only the last outline is kept
	 * in polyline for removal.
	 */
	void addPoiMaskToMap(SearchResult.PoiInfo pInfo) {
		if (mapManager != null
				&& mapManager.getMapMediator() != null
				&& mapManager.getMapMediator().getMapCtrl() != null && pInfo != null
				&& pInfo.shape != null && pInfo.shape.length > 0) {
			polyline = new Polyline();
			polyline.setColor(0xff197ffe);// 轮廓
			polyline.setWidth(2);
			polyline.setPoints(pInfo.shape);
			mapManager.getMapMediator().getMapCtrl().addOrUpdateOverlay(polyline);
		}
	}

	void removePoiMask() {
		if (polyline != null) {
			mapManager.getMapMediator().getMapCtrl().removeOverlay(polyline);
			polyline = null;
		}
	}

	/**
	 * For around searches, draws the centre marker taken from the around page. On first entry it
	 * is skipped when coming from the list page.
	 */
	private void initAroundCenter() {
		if (singleAndDetailInfo != null) {
			try {
				SearchType searchType = singleAndDetailInfo.searchType;
				if (isFirstComing) {
					if (searchType == SearchType.TYPE_AROUND) {
						ZhoubianFragment zhoubianFragment = (ZhoubianFragment) mapManager
								.getMapMediator().getHostActivity()
								.getSupportFragmentManager()
								.findFragmentByTag("ZhoubianFragment");
						if (zhoubianFragment != null) {
							SearchResult.PoiInfo center = zhoubianFragment.getCenter();
							if (center != null) {
								String from = getArguments().getString(
										"fromTag");
								if (!"MapPoiListFragment".equals(from)) {
									LatLng centerPt = MapUtil.getLatLng(center);
									aroundCenterMarker = MapUtil
											.getAroundCenterMarker(getActivity(),
													centerPt);
									mapManager.getMapMediator().addOrUpdateOverlay(
											aroundCenterMarker);
								}
							}
						}
					}
				} else {
					if (searchType == SearchType.TYPE_AROUND) {
						ZhoubianFragment zhoubianFragment = (ZhoubianFragment) mapManager
								.getMapMediator().getHostActivity()
								.getSupportFragmentManager()
								.findFragmentByTag("ZhoubianFragment");
						SearchResult.PoiInfo center = zhoubianFragment.getCenter();
						if (center != null) {
							LatLng centerPt = MapUtil.getLatLng(center);
							aroundCenterMarker = MapUtil.getAroundCenterMarker(
									getActivity(), centerPt);
							mapManager.getMapMediator().addOrUpdateOverlay(
									aroundCenterMarker);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * When backing to a list page that opened this one, the marker is handed to
	 * singleAndDetailInfo so the list keeps it; otherwise it is removed.
	 */
	private void removeAroundCenter() {
		if (mapManager.isBacking()) {
			String from = getArguments().getString("fromTag");
			if ("MapPoiListFragment".equals(from)) {
				singleAndDetailInfo.aroundCenter = aroundCenterMarker;
			} else {
				if (aroundCenterMarker != null) {
					aroundCenterMarker.remove();
					aroundCenterMarker = null;
				}
			}
		} else {
			if (aroundCenterMarker != null) {
				aroundCenterMarker.remove();
				aroundCenterMarker = null;
			}
		}
	}

	/**
	 * With no results, status 1005 changes nothing. Statuses 1 and 3 fill an empty address with
	 * displayneibour text and finish. Other statuses drop the fetching placeholder address and
	 * finish. With results, the first one becomes the shown place, is redrawn and is saved to
	 * search history with type 2.
	 */
	public void onSearchPoiResult(SearchResult result) {
		boolean needForward = false;
		if (MapUtil.isListEmpty(result.getList())) {
			switch (result.getStatus()) {
			case 1005:
				needForward = false;
				break;
			case 1:
			case 3:
				AddressInfo addressInfo = new AddressInfo();
				addressInfo.code = 2;
				if (TextUtils.isEmpty(singlePoiInfo.address)) {
					String detailInfo = displayneibour(addressInfo, 3);
					singlePoiInfo.address = detailInfo;
				}
				needForward = false;
				poiDetailState = PoiDetailState.STATE_FINISH;
				showLoading();
				showFinish();
				changeSinglePoiCard(singleItemContainer, singlePoiInfo);
				changeHighPointerPos(mSlideLayout, lastPanelState);
				break;
			default:
				if (TextUtils.equals(strFetchData, singlePoiInfo.address)) {
					singlePoiInfo.address = null;
				}
				needForward = false;
				poiDetailState = PoiDetailState.STATE_FINISH;
				showLoading();
				showFinish();
				changeSinglePoiCard(singleItemContainer, singlePoiInfo);
				changeHighPointerPos(mSlideLayout, lastPanelState);
				break;
			}
		} else {
			needForward = true;
		}

		if (needForward) {
			SearchResult.PoiInfo poiInfo = (SearchResult.PoiInfo) result.getList().get(0);
			// Only when the old coordinates are empty does the result's own position get a marker.
			// Otherwise the result is moved to the old position.
			if (MapUtil.isNullLatLon(new LatLng(singlePoiInfo.y, singlePoiInfo.x))) {
				MapMediator mapMediator = mapManager.getMapMediator();
				addMainPoiMarker(mapMediator, poiInfo);
			} else {
				poiInfo.x = singlePoiInfo.x;
				poiInfo.y = singlePoiInfo.y;
			}
			singlePoiInfo = poiInfo;
			mainPoi = poiInfo;
			onMainPoiSelectChanged(MapUtil.getLatLng(singlePoiInfo));
			changeSinglePoiCard(singleItemContainer, poiInfo);
			addPoiMaskToMap(poiInfo);
			addParkAndEntranceSubPois(poiInfo.parking, poiInfo.exiting);
			changeHighPointerPos(mSlideLayout, lastPanelState);
			SearchHistoryItem item = new SearchHistoryItem();
			item.poiInfo = poiInfo;
			item.type = 2;
			HistoryManager.getHistoryManager().saveSearchHistory(item);

		}
	}

	/**
	 * Map poi answers are used only while the shown place is still a map poi.
	 */
	public void onSearchMapPoiResult(SearchResult result) {
		if (curPoiType == SinglePoi.TYPE_MAP_POI) {
			onSearchPoiResult(result);
		}
	}

	/**
	 * Searches by pguid. The method is synchronized, so concurrent callers share one Search. The
	 * previous request is cancelled and a new listener is set; it ignores answers once the
	 * fragment is no longer entered.
	 */
	private void searchPoi() {
		synchronized (this) {

			if (search == null) {
				MapUtil.initSearchSignature(getActivity()
						.getApplicationContext());
				search = new Search(getActivity().getApplicationContext(),
						this);
			}

			search.cancelSearchPoi();
			search.setListener(new SimpleSearchResultListener() {
				@Override
				public void onSearchPoi(SearchResult result) {
					if (isEnterFragment) {
						onSearchPoiResult(result);
					}
				}
			});

			if (singlePoiInfo != null) {
				search.searchPoi(singlePoiInfo.pguid());
			}
		}
	}

	/**
	 * Looks up the clicked map poi by its version, source, tile and entity values, following the
	 * same pattern as searchPoi.
	 */
	private void searchMapPoi() {
		synchronized (this) {

			if (search == null) {
				MapUtil.initSearchSignature(getActivity()
						.getApplicationContext());
				search = new Search(getActivity().getApplicationContext(),
						this);
			}
			search.cancelSearchMapPoi();
			search.setListener(new SimpleSearchResultListener() {

				@Override
				public void onSearchMapPoi(SearchResult result) {
					if (isEnterFragment) {
						onSearchMapPoiResult(result);
					}
				}

			});

			if (map_poi != null) {
				search.searchMapPoi(map_poi.getSpecVer(),
						map_poi.getDataVer(), map_poi.getDataSrc(),
						map_poi.getTileId(), map_poi.getEntityNO());
			}
		}

	}

	/**
	 * Short name text from the geocoder result, using the bare %s pattern. Returns null when the
	 * fragment is detached.
	 */
	private String displayShortName(AddressInfo addressInfo, int clickType) {
		if (getActivity() == null) {
			return null;
		}

		return MapUtil.getPoiDetail(addressInfo, clickType,
				getString(R.string.network_failure),
				getString(R.string.data_missing), "%s");
	}

	/**
	 * Address text using the pattern_poi_detail format. Returns null when the fragment is
	 * detached.
	 */
	private String displayneibour(AddressInfo addressInfo, int clickType) {
		if (getActivity() == null) {
			return null;
		}

		return MapUtil.getPoiDetail(addressInfo, clickType,
				getString(R.string.network_failure),
				getString(R.string.data_missing),
				getString(R.string.pattern_poi_detail));
	}

	private String displayAddressName(AddressInfo addressInfo, int clickType,
			String poiName) {
		if (getActivity() == null) {
			return null;
		}

		return MapUtil.getPoiAddressDetail(addressInfo, clickType,
				getString(R.string.network_failure),
				getString(R.string.data_missing),
				getString(R.string.pattern_poi_detail), poiName);
	}

	/**
	 * Wraps the map poi with the fetching placeholder address. Always returns true, even when the
	 * fragment is hidden.
	 */
	@Override
	public boolean onMapPoiClick(MapPoi mapPoi) {
		if (isVisible()) {
			MapPoiWrapper wrapper = MapPoiWrapper
					.buildWithMapPoiAndAddress(mapPoi, strFetchData);
			onMapPoiClick(wrapper);
		}
		return true;
	}

	@Override
	public boolean onDtiPointClick(double lon, double lat, int styleid, int event_id, int type1, int type2) {
		return false;
	}

	/**
	 * A tap on the map poi already shown is ignored and returns false. Otherwise the place is
	 * replaced, the card and marker are redrawn, default detail is rendered and the map poi is
	 * searched. State FAILURE lets opening the panel load detail once a pid is known.
	 */
	public boolean onMapPoiClick(MapPoiWrapper mapPoi) {
		if (isVisible()) {
			if (curPoiType == SinglePoi.TYPE_MAP_POI) {
				LatLng newPt = mapPoi.getMapPoi().getPosition();
				LatLng oldPt = MapUtil.getLatLng(singlePoiInfo);
				if (MapUtil.isLocEqual(newPt, oldPt)) {
					return false;
				}
			}
			DotUtils.onEvent("poi_cl_home");
			singleAndDetailInfo = SingleAndDetailInfo
					.buildWithMapPoiWrapper(mapPoi);
			SearchResult.PoiInfo poiInfo = singleAndDetailInfo.poiInfo;
			singlePoiInfo = poiInfo;
			map_poi = singleAndDetailInfo.mapPoi;
			curPoiType = SinglePoi.TYPE_MAP_POI;
			onMainPoiSelectChanged(MapUtil.getLatLng(poiInfo));
			changeSinglePoiCard(singleItemContainer, poiInfo);

			showLoading();
			showFailure();

			poiDetailState = PoiDetailState.STATE_FAILURE;
			try {
				SingleDetailData singleDetailData = getAndCachedDetailDataIfNeed(poiInfo);
				parseDetailJson(singleDetailData.defaultData);
				searchMapPoi();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		return true;
	}

	/**
	 * Except in the special channel: if the page came from a search with no result list and the
	 * user had moved to another place, a map tap returns to the original place, restoring its
	 * overlays, card and detail. Otherwise the geo flag is cleared, and pages opened from
	 * MapFragment close.
	 */
	@Override
	public void onMapClick(LatLng latLng) {

        if(!"360_voice_helper".equals(QdasConfig.getInstance().channel_en)) {
            if (originPoiType == SinglePoi.TYPE_SEARCH
                    && MapUtil.isListEmpty(poiListInfos)) {
                if (curPoiType != SinglePoi.TYPE_SEARCH) {
                    subLatLng = null;
                    removeMainPoiMarker();
                    removeParkAndExits();
                    removePoiMask();
                    SearchResult.PoiInfo newPoiInfo = originPoiInfo;
                    addPoiMaskToMap(newPoiInfo);
                    addParkAndEntranceSubPois(newPoiInfo.parking,
                            newPoiInfo.exiting);
                    changeSinglePoiCard(singleItemContainer, newPoiInfo);

                    MapMediator mapMediator = mapManager.getMapMediator();
                    addMainPoiMarker(mapMediator, newPoiInfo);
                    try {
                        SingleDetailData singleDetailData = getAndCachedDetailDataIfNeed(newPoiInfo);
                        singlePoiInfo = newPoiInfo;
                        if (!TextUtils
                                .isEmpty(singleDetailData.cachedNetData)) {
                            parseDetailJson(singleDetailData.cachedNetData);
                        } else {
                            parseDetailJson(singleDetailData.defaultData);
                            poiDetailState = PoiDetailState.STATE_INIT;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (mMaskImageView != null) {
                        mMaskImageView
                                .setImageDrawable(new ColorDrawable(
                                        0));
                    }

                    if (mAlphaImageView == null) {
                        mAlphaImageView = (ImageView) mContainer
                                .findViewById(R.id.detail_photo_alpha);
                        mAlphaImageView
                                .setImageResource(R.drawable.detail_photo_default);
                    }
                    if (mAlphaImageView != null) {
                        mAlphaImageView.setAlpha(0.0f);
                    }

                    mainPoi = newPoiInfo;
                    curPoiType = SinglePoi.TYPE_SEARCH;
                }
            } else {
                resetFromGeo();
                String fromTag = getArgStr("fromTag");
                if ("MapFragment".equals(fromTag)) {
                    onBackKey();
                }
            }
        }
	}

	/**
	 * Shows the pressed point as a new place with the fetching placeholder. The detail list is
	 * rendered from a copy whose address is null while reverse geocoding runs; the card keeps the
	 * placeholder.
	 */
	@Override
	public void onMapLongClick(LatLng latLng) {
		SearchResult.PoiInfo poiInfo = MapUtil.getPoiInfo(latLng, strPoiOnMap);
		poiInfo.address = strFetchData;
		singleAndDetailInfo.poiAlias = "";
		singleAndDetailInfo.poiDate = "";
		curPoiType = SinglePoi.TYPE_LONG_CLICK;
		singlePoiInfo = poiInfo;
		changeSinglePoiCard(singleItemContainer, poiInfo);
		onMainPoiSelectChanged(latLng);
		Gson gson = new Gson();
		String oldJson = gson.toJson(poiInfo);
		SearchResult.PoiInfo loadingPoiInfo = gson.fromJson(oldJson,
				SearchResult.PoiInfo.class);
		loadingPoiInfo.address = null;
		showLoading();
		String strLoadingJson = gson.toJson(loadingPoiInfo);
		parseDetailJson(strLoadingJson);
		searchReverseGeo();
		resetFromGeo();
	}

	private void resetFromGeo() {
		BaseFragment.FROM_GEO = "";
	}

	/**
	 * On pages opened from MapFragment, shows the user's position as the place. An indoor location
	 * adds an indoor parking result, and when the address is good it replaces it with indoor
	 * description text. Detail is rendered from the cache, and a bad address starts reverse
	 * geocoding.
	 */
	@Override
	public void onMyLocationMarkerClick() {
		if (!"360_voice_helper".equals(QdasConfig.getInstance().channel_en)) {
			String fromTag = getArgStr("fromTag");
			if ("MapFragment".equals(fromTag)) {

				SearchResult.PoiInfo poiInfo = mapManager.getMapMediator()
						.getMyPoi();
				if (poiInfo != null && mContext != null) {
					LatLng point = MapUtil.getLatLng(poiInfo);
					if (TextUtils.isEmpty(poiInfo.address)) {
						poiInfo = MapUtil.getPoiInfo(point, poiInfo.name,
								strFetchData);
					} else {
						poiInfo = MapUtil.getPoiInfo(point, poiInfo.name,
								poiInfo.address);
					}
					singleAndDetailInfo = SingleAndDetailInfo
							.buildWithMyPoi(poiInfo);
					QHLocation qhLocation = mapManager.getMapMediator().getMyLocation();
					if (qhLocation != null && qhLocation.getIndoorLocInfo() != null) {
						IndoorLocInfo indoorLocInfo = qhLocation
								.getIndoorLocInfo();
						List<IndoorPoiInfo> indoorPoiInfoList = qhLocation
								.getIndoorPoiInfoList();
						float x = StringUtils.toFloat(indoorLocInfo.getX());
						float y = StringUtils.toFloat(indoorLocInfo.getY());
						FavoritesItem.QParkPlace result = MapMediator
								.User2Park(x, y,
										indoorLocInfo.getBuildId(),
										indoorLocInfo.getFloor());

						singleAndDetailInfo.result = result;
						if (!MapUtil.isBadAddress(mContext,
								singleAndDetailInfo.poiInfo.address)) {
							singleAndDetailInfo.poiInfo.address = MapMediator.joinDescText(indoorLocInfo, indoorPoiInfoList);
						}
					}

					singlePoiInfo = singleAndDetailInfo.poiInfo;
					curPoiType = singleAndDetailInfo.source;
					changeSinglePoiCard(singleItemContainer, singlePoiInfo);
					onMainPoiSelectChanged(point);
					try {
						SingleDetailData singleDetailData = getAndCachedDetailDataIfNeed(singlePoiInfo);
						if (!TextUtils.isEmpty(singleDetailData.cachedNetData)) {
							parseDetailJson(singleDetailData.cachedNetData);
						} else {
							parseDetailJson(singleDetailData.defaultData);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (MapUtil.isBadAddress(mContext, poiInfo.address)) {
						searchReverseGeo();
					}
				}
			}
		}
	}

	/**
	 * On pages opened from MapFragment, shows home and company markers from the shortcut items
	 * when cb_often_addr is on, and hides markers whose item is missing.
	 */
	public void showHomeAndCompany() {
		String fromTag = getArgStr("fromTag");
		if ("MapFragment".equals(fromTag)) {
			HashMap<String, SearchHistoryItem> items = HistoryManager
					.getHistoryManager().getShortCutItems();
			if (items == null) {
				items = new HashMap<String, SearchHistoryItem>();
			}
			searchHistoryItem_home = items
					.get("home");
			searchHistoryItem_gongsi = items
					.get("company");

			if (searchHistoryItem_home != null) {
				if (SettingManager.getInstance().getBoolean("cb_often_addr",
						true)) {
					mapManager.getMapMediator().showHomeMarker(
							searchHistoryItem_home.poiInfo);
				}
			} else {
				mapManager.getMapMediator().hideHomeMarker();
			}
			if (searchHistoryItem_gongsi != null) {
				if (SettingManager.getInstance().getBoolean("cb_often_addr",
						true)) {
					mapManager.getMapMediator().showCompanyMarker(
							searchHistoryItem_gongsi.poiInfo);
				}
			} else {
				mapManager.getMapMediator().hideCompanyMarker();
			}
		}
	}

	public void hideHomeAndCompany() {
		mapManager.getMapMediator().hideHomeMarker();
		mapManager.getMapMediator().hideCompanyMarker();
	}

	/**
	 * Fraction of the slide range at which the anchored panel leaves the header photo visible. For
	 * example, a map of 1800, top bar 150, card 300 and status bar 60 give a full length of 1290.
	 * Then 1290 - 600 + 150 + 60 = 900, so the anchor is 900/1290, about 0.70.
	 */
	@Override
	public float calculateAnchorPoint() {
		int wholeLength = getSlideViewFullHeight();
		int halfLength = wholeLength - detailHeaderHeight
				+ topBarHeightInPixels + statusBarHeightPixels;
		return (1.0f * halfLength) / wholeLength;
	}

	/**
	 * Slide range above the card: map height minus top bar, card and status bar. With the numbers
	 * above, 1800 - 150 - 300 - 60 = 1290.
	 */
	@Override
	public int getSlideViewFullHeight() {
		int fullLength = mapviewHeight - topBarHeightInPixels
				- singleItemTotalHeight - statusBarHeightPixels;
		return fullLength;
	}

	/**
	 * Header image offset for a slide fraction s. It falls linearly from the bottom at s 0 to 0 at
	 * the anchor, clamped between 0 and mapviewHeight minus the card. With the anchor example,
	 * 1500 * (0.70 - s) / 0.70 gives 1500 at s 0, about 750 at s 0.35, and 0 at the anchor.
	 */
	public float photoY(float mSlide) {
		float mSlideFullLength = getSlideViewFullHeight();
		float anchorPoint = calculateAnchorPoint();
		float reverse_anchorPoint = 1 - anchorPoint;
		float diff = 1 - mSlide - reverse_anchorPoint;
		float result = ((topBarHeightInPixels + mSlideFullLength + statusBarHeightPixels)
				* diff / anchorPoint);
		float upLimit = DisplayUtils.toPixel(0);
		float bottomLimit = mapviewHeight - singleItemTotalHeight;

		if (result < upLimit) {
			result = upLimit;
		}

		if (result > bottomLimit) {
			result = bottomLimit;
		}

		return result;
	}

	/**
	 * Opacity grows with the slide until the anchor. For example, 0.35 / 0.70 gives 0.5, and
	 * values past the anchor stay at 1.
	 */
	public float photoAlpha(float mSlide) {
		float result;
		float anchorPoint = calculateAnchorPoint();
		result = mSlide / anchorPoint;
		if (result < 0)
		{
			result = 0;
		}

		if (result > 1)
		{
			result = 1;
		}
		return result;
	}

	/**
	 * When anchored, shows the back, share and collect bar, inflating it once and rewiring it each
	 * time so the collect icon is current. Dragging or a repeated state hides it.
	 */
	private void changePhotoBackBar(View panel, PanelState newState)
	{

		if (newState == PanelState.ANCHORED)
		{
			LayoutInflater inflater = LayoutInflater.from(panel.getContext());
			ViewGroup parentView = (ViewGroup) panel.getParent();
			View titleBar = parentView.findViewById(R.id.detail_back_layout);
			if (titleBar == null)
			{
				View newTitleBar;
				newTitleBar = inflater.inflate(R.layout.detail_layout_back, parentView, false);

				newTitleBar.setClickable(true);
				int barheight = DeviceUtils.getStatusBarHeight(AppGlobal.getBaseApplication());
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						(int) mContext.getResources().getDimension(R.dimen.top_bar_height));
				if (android.os.Build.VERSION.SDK_INT < 19)
				{
					params.topMargin = DisplayUtils.toPixel(0);
				} else
					{
					params.topMargin = DisplayUtils.toPixel(2) + barheight;
				}
				params.rightMargin = DisplayUtils.toPixel(7);
				params.leftMargin = DisplayUtils.toPixel(7);
				newTitleBar.setLayoutParams(params);
				parentView.addView(newTitleBar);
				initPhotoBackBar(newTitleBar);
			}
			else
				{
				titleBar.setVisibility(View.VISIBLE);
				initPhotoBackBar(titleBar);
			}
		} else if (newState == PanelState.DRAGGING
				|| lastPanelState == newState)
		{
			ViewGroup parentView = (ViewGroup) panel.getParent();
			View titleBar = parentView.findViewById(R.id.detail_back_layout);
			if (titleBar != null)
			{
				titleBar.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Like addPoiMaskToMap, with a lighter outline. The polyline is returned for the caller to
	 * keep, as initMarkers does in MarkerInfo.defaultAoi.
	 */
	Polyline addDefaultPoiMaskToMap(SearchResult.PoiInfo pInfo) {
		Polyline polyline = null;
		if (mapManager != null
				&& mapManager.getMapMediator() != null
				&& mapManager.getMapMediator().getMapCtrl() != null && pInfo != null
				&& pInfo.shape != null && pInfo.shape.length > 0) {
			polyline = new Polyline();
			polyline.setColor(0xff62a2ff);// 轮廓
			polyline.setWidth(2);
			polyline.setPoints(pInfo.shape);
			mapManager.getMapMediator().getMapCtrl().addOrUpdateOverlay(polyline);
		}
		return polyline;
	}

	/**
	 * Picks the action from the button text: route options, a route to the place, or navigation.
	 * For navigation, MapUtil.isDefaultMe decides between quick navigation and a map chooser that
	 * also finishes the activity.
	 */
	@Override
	public void onRoutineButtonClick(View buttonView) {
		try {
			TextView rmButton = (TextView) buttonView;
			String buttonText = rmButton.getText().toString();
			if ("路线".equals(buttonText)) {
				mapManager.go2routine("ClickAndDetailFragment", new Gson().toJson(singlePoiInfo),
						1);
			} else if ("到这去".equals(buttonText)) {
				mapManager.go2routine("ClickAndDetailFragment", new Gson().toJson(singlePoiInfo));
			} else if ("导航".equals(buttonText)) {
				SearchResult.PoiInfo poiInfo = singlePoiInfo;
				SearchResult.PoiInfo mypoi = mapManager.getMapMediator()
						.getMyPoi();
				if (MapUtil.isDefaultMe()) {
					MapUtil.quickNavigate(mapManager, "ClickAndDetailFragment", mypoi, poiInfo,
							buttonView.getContext());
				} else {
					VoiceHelperNaviInfo voicHelpInfo = VoiceHelperNaviInfo
							.buildWithPoiInfo(poiInfo);
					MapUtil.popMapChooser(getActivity(), voicHelpInfo);
					getActivity().finish();
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
}
