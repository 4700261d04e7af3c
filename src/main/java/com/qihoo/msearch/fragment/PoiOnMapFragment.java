/*
 * Lets the user pick a location on the shared map and then commits it according to an integer
 * action argument: as a home or company shortcut, a route start, via or end point, an
 * often-visited place, a favorite, or an edited parking spot. A point comes from a passed-in POI
 * JSON, the anchor view's screen position after the camera stops, a long press, or a tapped map
 * POI. mHandler on the main thread places a marker and placeholder texts, then asks a worker
 * geocoder thread, through workHandler, for an address whose reply is handled by uiHandler. The
 * field poiOnMap holds the current choice, and setConfirmEnable keeps confirm disabled while a
 * lookup is pending. onCreateView changes map rotation, location mode and 3D state, and
 * onDestroyView restores them.
 */
package com.qihoo.msearch.fragment;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.Point;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.qihoo.activityrecog.QDetectedResult;
import com.qihoo.activityrecog.QUserPlace;
import com.qihoo.msearch.activity.AppGlobal;
import com.qihoo.msearch.base.adapter.TrafficListAdapter;
import com.qihoo.msearch.base.barlibrary.ImmersionBar;
import com.qihoo.msearch.base.bean.AddressInfo;
import com.qihoo.msearch.base.bean.FavoritesItem;
import com.qihoo.msearch.base.bean.MapPoiWrapper;
import com.qihoo.msearch.base.bean.MyFavorite;
import com.qihoo.msearch.base.bean.MyFavorite.FavoriteMsg;
import com.qihoo.msearch.base.bean.RoutineHistoryItem;
import com.qihoo.msearch.base.bean.SearchHistoryItem;
import com.qihoo.msearch.base.control.LocationController;
import com.qihoo.msearch.base.control.MapMediator;
import com.qihoo.msearch.base.control.ZoomController;
import com.qihoo.msearch.base.listener.RoutineResultListener;
import com.qihoo.msearch.base.manager.HistoryManager;
import com.qihoo.msearch.base.utils.AnimUtils;
import com.qihoo.msearch.base.utils.FavoriteSyn;
import com.qihoo.msearch.base.utils.GeocoderThread;
import com.qihoo.msearch.base.utils.HttpXUtils3.OnCallback;
import com.qihoo.msearch.base.utils.MapUtil;
import com.qihoo.msearch.base.utils.QSRSelfHistory;
import com.qihoo.msearch.base.utils.SettingManager;
import com.qihoo.msearch.base.utils.StringUtils;
import com.qihoo.msearch.base.utils.ToastLogs;
import com.qihoo.msearch.map.R;
import com.qihoo.msearch.quc.LoginUtils;
import com.qihoo.msearch.view.CustomAccountDialog;
import com.qihoo.haosou.common.eventbus.QEventBus;
import com.qihoo.haosou.msearchpublic.util.NetworkUtils;
import com.qihoo.msearch.base.utils.ToastUtils;
import com.norbelix.mobile.lbs.location.LocAddress;
import com.norbelix.mobile.lbs.map.CameraPosition;
import com.norbelix.mobile.lbs.map.MapCtrl;
import com.norbelix.mobile.lbs.map.MapPoi;
import com.norbelix.mobile.lbs.map.Marker;
import com.norbelix.mobile.lbs.map.MyLocationConfiguration.LocationMode;
import com.norbelix.mobile.lbs.model.LatLng;
import com.norbelix.mobile.lbs.navi.QHRouteInfo;
import com.norbelix.mobile.lbs.search.Search;
import com.norbelix.mobile.lbs.search.SearchResult;
import com.norbelix.mobile.lbs.search.SearchResult.PoiInfo;

import java.util.HashMap;

/**
 * Implements the map camera, click and long-click callbacks plus search and route-plan listeners;
 * the camera and click callbacks are registered with the MapMediator in onCreateView and
 * unregistered in onDestroyView, while the search listener is handed to a lazily built Search.
 */
public class PoiOnMapFragment extends BaseFragment implements View.OnClickListener,
		MapCtrl.OnCameraChangeListener, RoutineResultListener, Search.SearchListener,
		MapCtrl.OnMapClickListener, MapCtrl.OnMapLongClickListener {
	public static final String Tag = "PoiOnMapFragment";
	/**
	 * Home and company shortcut entries last read by showHomeAndCompany; either is null when no
	 * shortcut of that key exists.
	 */
	SearchHistoryItem searchHistoryItem_home, searchHistoryItem_gongsi;

	/**
	 * Message codes for mHandler's what field; TYPE_LONG_CLICK and TYPE_MAP_POI also serve as arg1
	 * tags on geocode requests, so uiHandler knows how to merge the reply.
	 */
	public static final int TYPE_SCREEN_LATLNG = 0, TYPE_LONG_CLICK = 1,
			TYPE_MAP_POI = 2, TYPE_POI_DEFAULT = 3, TYPE_POI_PARKING = 4;

	/**
	 * Every overload stores fromTag and action; action drives the title, the confirm label and the
	 * commit branch in confirmClicked.
	 */
	public static PoiOnMapFragment newInstance(String fromTag, int action) {
		PoiOnMapFragment fragment = new PoiOnMapFragment();
		Bundle bundle = new Bundle();
		bundle.putString("fromTag", fromTag);
		bundle.putInt("action", action);
		fragment.setArguments(bundle);
		return fragment;
	}

	/**
	 * arg_json is a Gson-serialized PoiInfo; when present and the action is one of those listed in
	 * onCreateView, the fragment starts in transfer mode showing that POI.
	 */
	public static PoiOnMapFragment newInstance(String fromTag, int action,
			String arg_json) {
		PoiOnMapFragment fragment = new PoiOnMapFragment();
		Bundle bundle = new Bundle();
		bundle.putString("fromTag", fromTag);
		bundle.putInt("action", action);
		bundle.putString("arg_json", arg_json);
		fragment.setArguments(bundle);
		return fragment;
	}

	/**
	 * arg_save is read in confirmClicked with a default of true; false keeps the chosen POI out of
	 * search history.
	 */
	public static PoiOnMapFragment newInstance(String fromTag, int action,
			String arg_json, boolean arg_save) {
		PoiOnMapFragment fragment = new PoiOnMapFragment();
		Bundle bundle = new Bundle();
		bundle.putString("fromTag", fromTag);
		bundle.putInt("action", action);
		bundle.putString("arg_json", arg_json);
		bundle.putBoolean("arg_save", arg_save);
		fragment.setArguments(bundle);
		return fragment;
	}

	/**
	 * arg_id is read only by the action 31 branch of confirmClicked to look up the parking item
	 * being edited; without it that branch just navigates back.
	 */
	public static PoiOnMapFragment newInstance(String fromTag, int action,
			String arg_json, String arg_id) {
		PoiOnMapFragment fragment = new PoiOnMapFragment();
		Bundle bundle = new Bundle();
		bundle.putString("fromTag", fromTag);
		bundle.putInt("action", action);
		bundle.putString("arg_json", arg_json);
		bundle.putString("arg_id", arg_id);
		fragment.setArguments(bundle);
		return fragment;
	}

	/**
	 * Posts reverse-geocode requests to handlerThread's looper; every sender clears the queue
	 * first, so only the newest request waits.
	 */
	private Handler workHandler;
	private GeocoderThread handlerThread;
	private Search search;
	/**
	 * Current selection, written by mHandler and uiHandler and committed by confirm; while it is
	 * null, onConfirmClicked returns without doing anything.
	 */
	private PoiInfo poiOnMap;
	/**
	 * True while confirm is disabled; setConfirmEnable is its only writer, and camera-finish and
	 * click events are ignored while it is set.
	 */
	private boolean isWaitingGeocode = false;
	/**
	 * The tapped POI, kept so onSearchMapPoi can take its name and position.
	 */
	private MapPoiWrapper mapPoi;
	private Marker point;
	private PoiInfo defaultPoi;
	/**
	 * Map state captured in onCreateView and restored in onDestroyView.
	 */
	private LocationMode oldLocationMode;
	private float lastRotate;
	private boolean is3d;

	private View anchor;
	private ImageView iv_pin;
	private View fl_tips;
	private TextView tv_title, tv_confirm;

	/**
	 * Reads the home and company shortcuts and shows or hides their markers; the home marker also
	 * depends on the cb_often_addr setting (default true), while the company marker does not.
	 */
	public void showHomeAndCompany() {
		HashMap<String, SearchHistoryItem> shortCuts = HistoryManager
				.getHistoryManager().getShortCutItems();
		// A null shortcut map is treated as empty, so both markers get hidden.
		if (shortCuts == null) {
			shortCuts = new HashMap<String, SearchHistoryItem>();
		}
		searchHistoryItem_home = shortCuts.get("home");
		searchHistoryItem_gongsi = shortCuts.get("company");

		if (searchHistoryItem_home != null) {
			if (SettingManager.getInstance().getBoolean("cb_often_addr", true)) {
				mapManager.getMapMediator().showHomeMarker(
						searchHistoryItem_home.poiInfo);
			}
		} else {
			mapManager.getMapMediator().hideHomeMarker();
		}
		if (searchHistoryItem_gongsi != null) {
			mapManager.getMapMediator().showCompanyMarker(
					searchHistoryItem_gongsi.poiInfo);
		} else {
			mapManager.getMapMediator().hideCompanyMarker();
		}
	}

	/**
	 * Hides both markers; onDestroyView calls it during teardown.
	 */
	public void hideHomeAndCompany() {
		mapManager.getMapMediator().hideHomeMarker();
		mapManager.getMapMediator().hideCompanyMarker();
	}

	/**
	 * Enabling attaches the click listener and dark text; disabling detaches it, greys the button
	 * and marks a lookup as pending through isWaitingGeocode. While tv_confirm is still null
	 * nothing changes, the flag included.
	 */
	protected void setConfirmEnable(boolean enable) {
		if (tv_confirm != null) {
			if (enable) {
				tv_confirm.setOnClickListener(this);
				tv_confirm
						.setBackgroundResource(R.drawable.selector_routine_history);
				tv_confirm.setTextColor(Color.parseColor("#333333"));
				isWaitingGeocode = false;
			} else {
				tv_confirm.setOnClickListener(null);
				tv_confirm
						.setBackgroundResource(R.drawable.selector_history_unpressed);
				tv_confirm.setTextColor(Color.parseColor("#999999"));
				isWaitingGeocode = true;
			}
		}
	}

	/**
	 * The confirm button only reaches here while enabled, since setConfirmEnable removes its
	 * listener otherwise.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.back) {
			onBackKey();
		} else if (v.getId() == R.id.tv_confirm) {
			onConfirmClicked();
		}
	}

	/**
	 * Registers on the default bus and on the bus named by Tag; onDestroy undoes both.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		QEventBus.getEventBus().register(this);
		QEventBus.getEventBus(Tag).register(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View root = inflater.inflate(R.layout.fragment_poi_on_map, null);
		MapMediator mediator = mapManager.getMapMediator();

		View view_tintview = root.findViewById(R.id.tint_view);
		ImmersionBar.with(this)
				.statusBarColor(
						Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? R.color.transparent
								: R.color.status_bar_color).statusBarDarkFont(
						true).titleBarMarginTop(view_tintview).init();

		showHomeAndCompany();
		LinearLayout ll_zoom = (LinearLayout) root.findViewById(R.id.zoom_tool);
		ZoomController zoom = new ZoomController();
		zoom.setMediator(mediator);
		zoom.setMainView(ll_zoom);
		mediator.setZoom(zoom);

		ImageView iv_location = (ImageView) root.findViewById(R.id.location);
		LocationController lc = new LocationController();
		lc.setMediator(mediator);
		lc.setMainView(iv_location);
		mediator.setLocationController(lc);

		anchor = root.findViewById(R.id.anchor);
		iv_pin = (ImageView) root.findViewById(R.id.iv_pin);

		// Gson returns null for a null arg_json, so defaultPoi is null when no POI was passed.
		int action = getArguments().getInt("action");
		String arg_json = getArguments().getString("arg_json");
		Gson gson = new Gson();
		defaultPoi = gson
				.fromJson(
						arg_json,
						new TypeToken<PoiInfo>() {
						}.getType());
		mediator.registOnMapClickListener(this);
		mediator.registOnMapLongClickListener(this);

		tv_title = (TextView) root.findViewById(R.id.tv_title);
		tv_confirm = (TextView) root.findViewById(R.id.tv_confirm);
		// Actions 10 and 11 pick home or company. With a passed POI the title shows its name, the
		// pin is hidden and isTransferPoi turns on, which switches input from camera moves to map
		// taps; otherwise the anchor position is geocoded after each camera stop.
		if (action == 10 || action == 11) {
			if (defaultPoi != null) {
				tv_title.setText(defaultPoi.name);
				iv_pin.setVisibility(View.GONE);
				isTransferPoi = true;
			} else {
				tv_title.setText("在地图上选择一个地点");
				iv_pin.setImageResource(R.drawable.pinpoint);
			}
			if (action == 10) {
				tv_confirm.setText("设为家");
			} else {
				tv_confirm.setText("设为公司");
			}

			showTips(root);
		} else if (action == 8 || action == 9 || action == 16 || action == 17
				|| action == 4 || action == 5 || action == 15 || action == 1
				|| action == 2 || action == 23 || action == 21 || action == 22
				|| action == 42 || action == 43
				|| action == 41 || action == 12) {
			// Same setup for the other listed actions; the label then follows the action, e.g. 42,
			// 8, 4 and 16 all get the home label, 1 and 21 the start-point label.
			if (defaultPoi != null) {
				tv_title.setText(defaultPoi.name);
				iv_pin.setVisibility(View.GONE);
				isTransferPoi = true;
			} else {
				tv_title.setText("在地图上选择一个地点");
				iv_pin.setImageResource(R.drawable.pinpoint);
			}
			if (action == 42 || action == 8 || action == 4 || action == 16) {
				tv_confirm.setText("设为家");
			} else if (action == 43 || action == 9 || action == 5 || action == 17) {
				tv_confirm.setText("设为公司");
			} else if (action == 1 || action == 21) {
				tv_confirm.setText("设为起点");
			} else if (action == 15 || action == 23) {
				tv_confirm.setText("设为途经点");
			} else if (action == 2 || action == 22) {
				tv_confirm.setText("设为终点");
			} else if (action == 41) {
				tv_confirm.setText("加入常去地点");
			} else if (action == 12) {
				tv_confirm.setText("加入收藏");
			}
			showTips(root);
		} else if (action == 31) {
			// Parking edit: no tips and no transfer mode, so the first message below is
			// TYPE_POI_PARKING.
			tv_title.setText("修改停车地点");
			iv_pin.setImageResource(R.drawable.pinpoint);
		}
		// Confirm starts disabled, so isWaitingGeocode is true and camera-finish events are
		// ignored until the first reply arrives or a POI that already has an address is shown.
		setConfirmEnable(false);
		root.findViewById(R.id.back).setOnClickListener(this);

		// The worker Handler runs on the thread's looper with the thread itself as its callback,
		// so requests sent to workHandler are handled off the main thread; onDestroyView quits it.
		handlerThread = new GeocoderThread("360-longclick-dealer", uiHandler,
				getActivity().getApplicationContext());
		handlerThread.start();
		workHandler = new Handler(handlerThread.getLooper(), handlerThread);

		poi_address = (TextView) root.findViewById(R.id.poi_address);
		poi_neibour = (TextView) root.findViewById(R.id.poi_neibour);
		// Picks the first selection: the passed POI in transfer mode, the parking POI for action
		// 31, otherwise the anchor's screen position.
		if (mHandler != null) {
			if (isTransferPoi) {
				Message msg = Message.obtain();
				msg.what = TYPE_MAP_POI;
				msg.obj = defaultPoi;
				mHandler.sendMessage(msg);
			} else if (action == 31) {
				Message msg = Message.obtain();
				msg.what = TYPE_POI_PARKING;
				msg.obj = defaultPoi;
				mHandler.sendMessage(msg);
			} else {
				mHandler.sendEmptyMessage(TYPE_SCREEN_LATLNG);
			}
		}

		// lastRotate is saved before the rotation so onDestroyView can turn the map back.
		mapManager.getMapMediator().registOnCameraChangeListener(this);
		lastRotate = mapManager.getMapMediator().getMapCtrl()
				.getCameraPosition().rotate;
		mapManager.getMapMediator().getMapCtrl().rotateTo(0f, 0);// 正北

		// Location mode and the 3D flag are saved the same way; an overlook other than 90 counts
		// as 3D.
		oldLocationMode = mapManager.getMapMediator().getLocationMode();
		mapManager.getMapMediator().setMyLocationMode(LocationMode.NORMAL);
		CameraPosition cp = mediator.getMapCtrl().getCameraPosition();
		is3d = cp.overlook != 90f;
		mediator.enable3D(false);

		// Jumps straight to the passed POI; the TYPE_MAP_POI message then moves the map again,
		// slowly.
		if (defaultPoi != null) {
			mediator.mapLocateTo(MapUtil.getLatLng(defaultPoi));
		}
		RoutineResultFragment.hideMilestoneMarker();
		mapManager.getMapMediator().getMapCtrl().changeStyle("normal", "day");
		return root;
	}

	// moves the map slowly to the marker by default
	private void addPointMarker(LatLng latLng, boolean isMoved,
			boolean isPark) {
		addPointMarker(latLng, isMoved, true, isPark);
	}

	/**
	 * Replaces the single marker held in point, choosing a parking or a highlight marker, and
	 * forces NORMAL location mode. The map moves only when isMoved is set, and is_slow picks
	 * mapCenterMoveTo over an immediate mapLocateTo. With no mediator the marker is kept in point
	 * but not added to the map.
	 */
	private void addPointMarker(LatLng latLng, boolean isMoved,
			boolean is_slow, boolean isPark) {
		if (point != null) {
			point.remove();
		}
		Marker m = null;
		if (isPark) {
			m = MapUtil.getParkingMarker(getActivity(), latLng, "");
		} else {
			m = MapUtil.getHighLightMarker(getActivity(), latLng);
		}
		point = m;

		if (mapManager.getMapMediator() != null) {
			mapManager.getMapMediator().setMyLocationMode(
					LocationMode.NORMAL);
			mapManager.getMapMediator().setMarker(m);
			if (isMoved) {
				if (is_slow) {
					mapManager.getMapMediator().mapCenterMoveTo(latLng);
				} else {
					mapManager.getMapMediator().mapLocateTo(latLng);
				}
			}
		}

	}

	/**
	 * Fades in the tips view; action 31 never calls it.
	 */
	private void showTips(View view) {
		fl_tips = view.findViewById(R.id.fl_tips);
		AnimUtils.animateAlphaOpen(fl_tips);
	}

	private void setDistance(LatLng latLng) {
		if (mapManager == null || mapManager.getMapMediator() == null
				|| mapManager.getMapMediator().getMapCtrl() == null)
			return;
	}

	/**
	 * Main-thread state machine keyed on msg.what. Each branch sets poiOnMap, updates poi_address
	 * and poi_neibour, and either enables confirm or sends a reverse-geocode request. isGeocode
	 * records whether the choice came from a bare coordinate (true) or a known POI (false), which
	 * later decides whether it is saved to search history.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == TYPE_SCREEN_LATLNG) {
				if (!isDetached()) {
					isGeocode = true;
					// The anchor view's position is converted to a map coordinate; the point gets
					// a placeholder name until the address arrives.
					Point point = new Point((int) anchor.getX(),
							(int) anchor.getY());
					LatLng latLng = mapManager.getMapMediator()
							.getScreenCoor(point);
					setDistance(latLng);

					if (poi_address != null && isVisible()) {
						String address = getString(R.string.point_on_map);
						poi_address.setText(address);
						PoiInfo info = new PoiInfo();
						info.name = address;
						info.x = latLng.longitude;
						info.y = latLng.latitude;
						poiOnMap = info;
					}

					if (poi_neibour != null && isVisible()) {
						String neibour = getString(R.string.fetch_data);
						poi_neibour.setText(neibour);
					}

					// Request for the worker: what is 1 and arg1 is TYPE_LONG_CLICK, so uiHandler
					// rebuilds poiOnMap from the reply.
					Message msg_screenCoor = Message.obtain();
					msg_screenCoor.arg1 = TYPE_LONG_CLICK;
					msg_screenCoor.what = 1;
					msg_screenCoor.obj = latLng;
					if (workHandler != null) {
						// Dropping queued requests first means a run of camera moves geocodes only
						// the latest position; a request already running is not stopped.
						workHandler.removeCallbacksAndMessages(null);
						workHandler.sendMessage(msg_screenCoor);
					}
				}
			} else if (msg.what == TYPE_LONG_CLICK) {
				// Long press: like the screen case, but a highlight marker is placed and the map
				// moves slowly to it.
				if (!isDetached()) {
					isGeocode = true;
					LatLng latLng = (LatLng) msg.obj;

					setDistance(latLng);
					if (poi_address != null && isVisible()) {
						String address = getString(R.string.point_on_map);
						poi_address.setText(address);
						PoiInfo info = new PoiInfo();
						info.name = address;
						info.x = latLng.longitude;
						info.y = latLng.latitude;
						poiOnMap = info;
					}

					if (poi_neibour != null && isVisible()) {
						String neibour = getString(R.string.fetch_data);
						poi_neibour.setText(neibour);
					}
					addPointMarker(new LatLng(poiOnMap.y, poiOnMap.x), true,
							false);

					Message msg_screenCoor = Message.obtain();
					msg_screenCoor.arg1 = TYPE_LONG_CLICK;
					msg_screenCoor.what = 1;
					msg_screenCoor.obj = latLng;
					if (workHandler != null) {
						workHandler.removeCallbacksAndMessages(null);
						workHandler.sendMessage(msg_screenCoor);
					}
				}
			} else if (msg.what == TYPE_MAP_POI) {
				// Known POI: marker with a slow move. A non-empty address means no lookup is
				// needed and confirm is enabled at once; otherwise a request tagged TYPE_MAP_POI
				// only fills in adminCode and poi_neibour.
				if (!isDetached()) {
					isGeocode = false;
					PoiInfo poi = (PoiInfo) msg.obj;
					poiOnMap = poi;
					addPointMarker(new LatLng(poiOnMap.y, poiOnMap.x), true,
							false);
					if (poi_address != null && isVisible()) {
						poi_address.setText(poi.name);
					}
					String address = poi.address;
					if (!TextUtils.isEmpty(address)) {
						if (poi_neibour != null && isVisible()) {
							poi_neibour.setText(address);
						}
						setConfirmEnable(true);
					} else {
						Message msg_screenCoor = Message.obtain();
						msg_screenCoor.arg1 = TYPE_MAP_POI;
						msg_screenCoor.what = 1;
						msg_screenCoor.obj = new LatLng(poi.y, poi.x);
						if (workHandler != null) {
							workHandler.removeCallbacksAndMessages(null);
							workHandler.sendMessage(msg_screenCoor);
						}
					}
				}
			} else if (msg.what == TYPE_POI_DEFAULT) {
				// Same as TYPE_MAP_POI, but the marker is placed without moving the map;
				// onMapClick sends this to restore the passed POI.
				if (!isDetached()) {
					isGeocode = false;
					PoiInfo poi = (PoiInfo) msg.obj;
					poiOnMap = poi;
					addPointMarker(new LatLng(poiOnMap.y, poiOnMap.x), false,
							false);
					if (poi_address != null && isVisible()) {
						poi_address.setText(poi.name);
					}
					String address = poi.address;
					if (!TextUtils.isEmpty(address)) {
						if (poi_neibour != null && isVisible()) {
							poi_neibour.setText(address);
						}
						setConfirmEnable(true);
					} else {
						Message msg_screenCoor = Message.obtain();
						msg_screenCoor.arg1 = TYPE_MAP_POI;
						msg_screenCoor.what = 1;
						msg_screenCoor.obj = new LatLng(poi.y, poi.x);
						if (workHandler != null) {
							workHandler.removeCallbacksAndMessages(null);
							workHandler.sendMessage(msg_screenCoor);
						}
					}
				}
			} else if (msg.what == TYPE_POI_PARKING) {
				// Parking POI: parking marker with no move; its geocode reply is tagged
				// TYPE_MAP_POI and merged the same way.
				if (!isDetached()) {
					isGeocode = false;
					PoiInfo poi = (PoiInfo) msg.obj;
					poiOnMap = poi;
					addPointMarker(new LatLng(poiOnMap.y, poiOnMap.x), false,
							true);
					if (poi_address != null && isVisible()) {
						poi_address.setText(poi.name);
					}
					String address = poi.address;
					if (!TextUtils.isEmpty(address)) {
						if (poi_neibour != null && isVisible()) {
							poi_neibour.setText(address);
						}
						setConfirmEnable(true);
					} else {
						Message msg_screenCoor = Message.obtain();
						msg_screenCoor.arg1 = TYPE_MAP_POI;
						msg_screenCoor.what = 1;
						msg_screenCoor.obj = new LatLng(poi.y, poi.x);
						if (workHandler != null) {
							workHandler.removeCallbacksAndMessages(null);
							workHandler.sendMessage(msg_screenCoor);
						}
					}
				}
			}
		};
	};
	private TextView poi_address;
	private TextView poi_neibour;

	/**
	 * Handles replies carrying an AddressInfo; the arg1 checks match the tags put on requests sent
	 * to workHandler. A null AddressInfo changes nothing, so confirm stays disabled.
	 */
	@SuppressLint("HandlerLeak")
	private Handler uiHandler = new Handler() {
		public void handleMessage(Message msg) {
			AddressInfo poi = (AddressInfo) msg.obj;
			if (poi != null) {
				// Coordinate reply: a new PoiInfo replaces poiOnMap, named from the reply with
				// point_on_map as fallback; the name is set only while attached to an activity.
				if (msg.arg1 == TYPE_LONG_CLICK) {
					PoiInfo info = new PoiInfo();
					info.x = poi.latLng.longitude;
					info.y = poi.latLng.latitude;
					if (getActivity() != null) {
						String noName = getString(R.string.point_on_map);
						String name = MapUtil.getPoiName4LongClick(poi, noName);
						info.name = name;
					}

					// A non-numeric adminCode throws and is swallowed, leaving adminCode as the
					// new PoiInfo holds it.
					try {
						info.adminCode = Integer.valueOf(poi.adminCode);
					} catch (Exception e) {
					}
					poiOnMap = info;

					if (poi_neibour != null && isVisible()) {
						poi_neibour.setText(info.name);
					}

					// poi_address shows the formatted detail, then poiOnMap.name is overwritten
					// with that detail and its address taken from the reply; this happens only
					// while the view is visible.
					if (poi_address != null && isVisible()) {
						String address = MapUtil.getPoiDetail(poi, 2,
								getString(R.string.network_failure),
								getString(R.string.data_missing), "%s");
						poi_address.setText(address);
						poiOnMap.name = address;
						poiOnMap.address = poi.poi_address;
					}
				} else if (msg.arg1 == TYPE_MAP_POI) {
					// POI reply: poiOnMap keeps its name and position and only gains adminCode and
					// the poi_neibour text.
					try {
						poiOnMap.adminCode = Integer.valueOf(poi.adminCode);
					} catch (Exception e) {
					}
					if (poi_neibour != null && isVisible()) {
						String neibour = poi.poi_address;
						poi_neibour.setText(neibour);
					}
				}
				// Any non-null reply, even one built with failure text, re-enables confirm and
				// clears isWaitingGeocode.
				setConfirmEnable(true);
			}
		};
	};
	/**
	 * Set in onCreateView when a POI was passed; then map taps drive the selection instead of
	 * camera moves.
	 */
	private boolean isTransferPoi = false;
	/**
	 * True for coordinate selections; confirmClicked skips search history for them.
	 */
	private boolean isGeocode = false;

	/**
	 * Gatekeeper for confirm: it needs a selection, a network, and poi_address text that is not
	 * one of the placeholder strings.
	 */
	private void onConfirmClicked() {// 完成录入节点
		if (poiOnMap == null)
			return;
		if (!NetworkUtils.isNetworkAvailable(getActivity())) {
			ToastUtils.show(getActivity(),
					getString(R.string.search_network_fail));
		} else {
			String data_missing = getString(R.string.data_missing);
			String point_on_map = getString(R.string.point_on_map);
			String network_failure = getString(R.string.network_failure);
			String fetch_data = getString(R.string.fetch_data);
			// Example: after a camera move poi_address reads point_on_map until the reply arrives,
			// so confirming then only shows the data_missing toast.
			if (poi_address.getText().equals(data_missing)
					|| poi_address.getText().equals(point_on_map)
					|| poi_address.getText().equals(network_failure)
					|| poi_address.getText().equals(fetch_data)) {
				ToastUtils.show(data_missing);
			} else {
				// Home and company actions (4 to 11) with no last account name first show the
				// account dialog; only a callback value of 0 goes on to commit.
				if (checkClicked() && TextUtils.isEmpty(LoginUtils.Instance().lastAccountName))// 没有登录账号
				{
					new CustomAccountDialog(getActivity(), 2,
							new CustomAccountDialog.OnCallback() {
								@Override
								public void onClick(int t) {
									switch (t) {
									case 0: {
										confirmClicked();
									}
										break;
									}
								}
							}).show();

				} else {
					confirmClicked();
				}
			}
		}
	}

	/**
	 * True for actions 4 through 11, the home and company variants.
	 */
	private boolean checkClicked() {
		int action = getArguments().getInt("action");
		return action == 10 || action == 11 || action == 8 || action == 9
				|| action == 6 || action == 7 || action == 4 || action == 5;
	}

	/**
	 * Commits poiOnMap for the current action; an exception thrown here is printed and ends the
	 * commit before any navigation.
	 */
	private void confirmClicked() {
		try {
			// History is written only when arg_save is true and the choice is a known POI
			// (isGeocode false).
			boolean is_save=getArguments().getBoolean("arg_save", true);
			int action = getArgInt("action");
			
			// 10 and 11 save the shortcut (action 10 gives the key home), push it to the server
			// with synOftenHomeCompany, then return to OftenAddressFragment.
			if (action == 10 || action == 11) {
				SearchHistoryItem searchHistoryItem = new SearchHistoryItem();
				searchHistoryItem.poiInfo = poiOnMap;
				String key = action == 10 ? "home" : "company";
				HistoryManager.getHistoryManager().saveShortCutItem(key,
						searchHistoryItem);
				
				synOftenHomeCompany(searchHistoryItem, key);
				
				if(!isGeocode&&is_save)
				{					
					HistoryManager.getHistoryManager().saveSearchHistory(
							searchHistoryItem);
				}
				mapManager.back2Tag("OftenAddressFragment");				
			} else if (action == 8
					|| action == 9) {
				// 8 and 9 do the same but return to SearchResultFragment.
				SearchHistoryItem item = new SearchHistoryItem();
				item.poiInfo = poiOnMap;
				String key = action == 8 ? "home" : "company";

				HistoryManager.getHistoryManager().saveShortCutItem(key,
						item);
				
				synOftenHomeCompany(item, key);
				
				if(!isGeocode&&is_save)
				HistoryManager.getHistoryManager().saveSearchHistory(item);

				mapManager.back2Tag("SearchResultFragment");
			} else if (action == 6 || action == 7) {
				// 6 and 7 save, then leave this screen and open the route screen with the POI as
				// JSON.
				SearchHistoryItem item = new SearchHistoryItem();
				item.poiInfo = poiOnMap;
				String key = action == 6 ? "home" : "company";
				
				HistoryManager.getHistoryManager().saveShortCutItem(key,
						item);
				
				synOftenHomeCompany(item, key);	
				
				if(!isGeocode&&is_save)
				{					
					HistoryManager.getHistoryManager().saveSearchHistory(
							item);
				}
				
				mapManager.back();
				mapManager.go2routine("PoiOnMapFragment",
						new Gson().toJson(poiOnMap));
			} else if (action == 4 || action == 5) {
				// 4 and 5 hand the POI and action to an existing RoutineFragment; nothing
				// navigates when that fragment is absent.
				SearchHistoryItem item = new SearchHistoryItem();
				item.poiInfo = poiOnMap;
				String key = action == 4 ? "home" : "company";
				
				HistoryManager.getHistoryManager().saveShortCutItem(key,
						item);
				
				synOftenHomeCompany(item, key);	
				
				if(!isGeocode&&is_save)
				{					
					HistoryManager.getHistoryManager().saveSearchHistory(
							item);
				}
				
				if (getActivity() != null) {
					RoutineFragment fragment = (RoutineFragment) getActivity()
							.getSupportFragmentManager().findFragmentByTag(
									"RoutineFragment");
					if (fragment != null) {
						fragment.setPoiInfo(poiOnMap, action);
						mapManager.back2Tag("RoutineFragment");
					}
				}
			} else if (action == 23 || action == 21 || action == 22) {
			    // 21 to 23 pass the point to RoutineResultFragment.setPoiInfo.
			    if(!isGeocode&&is_save)
                {
                    SearchHistoryItem item = new SearchHistoryItem();
                    item.poiInfo = poiOnMap;
                    HistoryManager.getHistoryManager().saveSearchHistory(item);
                }
				RoutineResultFragment fragment = (RoutineResultFragment) getActivity()
						.getSupportFragmentManager().findFragmentByTag(
								"RoutineResultFragment");
				if (fragment != null) {
					fragment.setPoiInfo(poiOnMap, action);
					mapManager.back2Tag("RoutineResultFragment");
				}
			} else if (action == 41 || action == 42 || action == 43) {
				// 41 to 43 return to the main map panel without the server sync used above.
				back2HomePanel(poiOnMap);
			} else if (action == 12) {// 收藏
				if(!isGeocode&&is_save)
				{
					SearchHistoryItem item = new SearchHistoryItem();
					item.poiInfo = poiOnMap;
					HistoryManager.getHistoryManager().saveSearchHistory(item);
				}
				
				// The server add is asynchronous; only on success is the local favorite saved and
				// the screen left, and a failure toasts the message.
				FavoriteSyn.Instance().addFavoriteItem(poiOnMap,
						new OnCallback() {
							@Override
							public void onSuccess(String t) {
								try {
									FavoriteMsg msg = new Gson()
											.fromJson(
													t,
													FavoriteMsg.class);
									// The local FavoritesItem is built from the returned data plus
									// poiOnMap; with no data, only navigation happens.
									if (msg != null && msg.data != null) {
										
										FavoritesItem item = MyFavorite.PoiInfo_2_FavoriteItem(msg.data, poiOnMap);
										HistoryManager
												.getHistoryManager()
												.saveFavoritesItem(item);
									}

									mapManager
											.back2Tag("FavoritesFragment");
								} catch (Exception e) {
									e.printStackTrace();
								}
							}

							@Override
							public void onFailure(String ex) {
								ToastUtils.show(mContext, ex);
							}
						});
			} else if (action == 31) {
				// 31 edits a stored parking record identified by arg_id.
				if(!isGeocode&&is_save)
				{
					SearchHistoryItem item = new SearchHistoryItem();
					item.poiInfo = poiOnMap;
					HistoryManager.getHistoryManager().saveSearchHistory(item);
				}
				
				String id = getArgStr("arg_id");
				if (!TextUtils.isEmpty(id)) {
					final FavoritesItem item = HistoryManager
							.getHistoryManager().getParkingItem(id);
					if (item != null) {
						// The stored result is cleared and the location replaced before the item
						// is converted and uploaded as JSON.
						item.result = null;
						item.poiInfo = poiOnMap;
						MyFavorite.UploadParkingInfo info = MyFavorite
								.FavoriteItem_2_ParkingInfo(item);
						String upload = new Gson().toJson(info);
						FavoriteSyn.Instance().editParkingItem(upload,
								new OnCallback() {
									@Override
									public void onSuccess(String t) {
										// Local state changes only after the server accepts the
										// edit; the failure callback does nothing.
										HistoryManager
												.getHistoryManager()
												.updateParkingItemOnly(item);

										// sync the address of the matching place record
										long hash_id = StringUtils
												.toLong(item.hash_id);
										QSRSelfHistory mShbHistoryDb = QSRSelfHistory
												.getInstance(AppGlobal
														.getBaseApplication());
										QDetectedResult dest = mShbHistoryDb
												.queryRecords(hash_id);
										if (dest != null
												&& dest instanceof QUserPlace) {
											Location location = new Location(
													"");
											location.setLongitude(item.poiInfo.x);
											location.setLatitude(item.poiInfo.y);
											QUserPlace place = (QUserPlace) dest;
											LocAddress address_dest = dest
													.getAddress();
											if (address_dest != null) {
												address_dest
														.setAoi(item.poiInfo.name);
												address_dest
														.setAddrDesc(item.poiInfo.address);// 地址描述
												String new_address = new Gson()
														.toJson(address_dest);
												place.setAddress(new_address);
											}
											place.setLocation(location);
											place.setIndoorPOI("");// clear
											place.setIndoorLocation("");
											mShbHistoryDb.updateRecord(place);
										}
										ClickAndDetailFragment clickAndDetailFragment = (ClickAndDetailFragment) getActivity()
												.getSupportFragmentManager()
												.findFragmentByTag(
														"ClickAndDetailFragment");
										// The detail screen receives the edited item before it is
										// shown again.
										if (clickAndDetailFragment != null) {
											clickAndDetailFragment
													.modifyParkingItem(item);
											mapManager
													.back2Tag("ClickAndDetailFragment");
										}
									}

									@Override
									public void onFailure(String ex) {

									}
								});
					}
				} else {
					// Without an id nothing is saved; the screen just returns to
					// ClickAndDetailFragment if it exists.
					ClickAndDetailFragment clickAndDetailFragment = (ClickAndDetailFragment) getActivity()
							.getSupportFragmentManager().findFragmentByTag(
									"ClickAndDetailFragment");
					if (clickAndDetailFragment != null) {
						mapManager.back2Tag("ClickAndDetailFragment");
					}
				}
			} else {
				// Any other action, e.g. 1, 2 or 15, sets the point on RoutineFragment.
				if(!isGeocode&&is_save)
				{
					SearchHistoryItem item = new SearchHistoryItem();
					item.poiInfo = poiOnMap;
					HistoryManager.getHistoryManager().saveSearchHistory(item);
				}
				RoutineFragment fragment = (RoutineFragment) getActivity()
						.getSupportFragmentManager().findFragmentByTag(
								"RoutineFragment");
				if (fragment != null) {
					fragment.setPoiInfo(poiOnMap, action);
					mapManager.back2Tag("RoutineFragment");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends a modify request for the home or company key with the item as JSON; the outcome is
	 * only shown through ToastLogs.
	 */
	private void synOftenHomeCompany(SearchHistoryItem item,String key) {
		String oftenInfo = MyFavorite.toJson_OftenInfo(item);
		String action = "modify";
	
		FavoriteSyn.Instance().setOftenHomeCompany(action, key, oftenInfo, new OnCallback() {						
			@Override
			public void onSuccess(String t) {
				ToastLogs.show("已修改！");
			}
			
			@Override
			public void onFailure(String ex) {				
				ToastLogs.show(ex);
			}
		});
	}

	/**
	 * 41 adds the POI to MapFragment's often-visited panel; 42 and 43 store it locally as the home
	 * or company shortcut. For 41, a missing MapFragment throws, is printed, and stops before
	 * navigation.
	 */
	public void back2HomePanel(PoiInfo poiInfo) {
		try {
			int action = getArgInt("action");
			MapFragment fragment = (MapFragment) getActivity()
					.getSupportFragmentManager().findFragmentByTag(
							"MapFragment");
			new TrafficListAdapter.TrafficInfo();
			if (action == 41) {
				fragment.addPanelOftenItem(poiInfo);
			} else if (action == 42 || action == 43) {
				SearchHistoryItem item = new SearchHistoryItem();
				item.poiInfo = poiInfo;
				HistoryManager.getHistoryManager().saveShortCutItem(
						action == 43 ? "company" : "home", item);
			}			
			mapManager.back2Tag("MapFragment");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Pops one step through mapManager; onDestroyView then restores the map.
	 */
	@Override
	public void onBackKey() {
		mapManager.back();
	}

	@Override
	public void onCameraChange() {
	}

	/**
	 * Camera stop in non-transfer mode: re-geocodes the anchor point unless a lookup is pending or
	 * the state is 105 or 109.
	 */
	@Override
	public void onCameraChangeFinish(int state) {
		if (state != 105 && state != 109
				&& mHandler != null && !isWaitingGeocode && !isTransferPoi) {
			setConfirmEnable(false);
			mHandler.sendEmptyMessage(TYPE_SCREEN_LATLNG);
		}

	}

	/**
	 * In transfer mode a plain tap resets the selection to the passed POI.
	 */
	@Override
	public void onMapClick(LatLng latLng) {
		if (isTransferPoi && mHandler != null && !isWaitingGeocode) {
			setConfirmEnable(false);
			Message msg = Message.obtain();
			msg.what = TYPE_POI_DEFAULT;
			msg.obj = defaultPoi;
			mHandler.sendMessage(msg);
		}
	}

	/**
	 * In transfer mode a long press selects that coordinate and geocodes it.
	 */
	@Override
	public void onMapLongClick(LatLng latLng) {
		if (isTransferPoi && mHandler != null && !isWaitingGeocode) {
			setConfirmEnable(false);
			Message msg = Message.obtain();
			msg.what = TYPE_LONG_CLICK;
			msg.obj = latLng;
			mHandler.sendMessage(msg);
		}
	}

	/**
	 * In transfer mode a tapped map POI is looked up through Search; returning true consumes the
	 * event either way.
	 */
	@Override
	public boolean onMapPoiClick(MapPoi poi) {
		if (isTransferPoi && mHandler != null && !isWaitingGeocode) {
			setConfirmEnable(false);
			MapPoiWrapper mapPoiWrapper = MapPoiWrapper.buildWithMapPoi(poi);
			this.mapPoi = mapPoiWrapper;
			searchMapPoi(mapPoiWrapper);
		}
		return true;
	}

	@Override
	public boolean onDtiPointClick(double lon, double lat, int styleid,
			int eventId, int type1, int type2) {
		return false;
	}

	/**
	 * Lazily creates one Search with this as listener and initialises its signature once;
	 * synchronized so two callers cannot both create it. A wrapper without a MapPoi sends nothing,
	 * leaving confirm disabled.
	 */
	public void searchMapPoi(MapPoiWrapper mapPoiWrapper) {
		synchronized (this) {
			if (search == null) {
				search = new Search(getActivity().getApplicationContext(), this);
				MapUtil.initSearchSignature(getActivity()
						.getApplicationContext());
			}
			MapPoi mapPoi = mapPoiWrapper.getMapPoi();
			if (mapPoi != null) {
				search.searchMapPoi(mapPoi.getSpecVer(), mapPoi.getDataVer(),
						mapPoi.getDataSrc(), mapPoi.getTileId(),
						mapPoi.getEntityNO());
			}
		}
	}

	/**
	 * Clears the result listener and opens the route result screen with false.
	 */
	@Override
	public void onRoutePlanFail(int errorCode, int errorDetail) {
		mapManager.getMapMediator().setResultListener(null);
		mapManager.hideProgress();
		mapManager.go2routineResult("PoiOnMapFragment", false);
	}

	/**
	 * Records a route from the user's position to poiOnMap, draws the routes, fits the view, then
	 * opens the result screen with poiOnMap as JSON and the action.
	 */
	@Override
	public void onRoutePlanSuccess(long mRequestId, int pathIndex,
			QHRouteInfo[] routes) {
		PoiInfo qidian = mapManager.getMapMediator().getMyPoi();
		RoutineHistoryItem item = new RoutineHistoryItem();
		item.qidian = qidian;
		item.zhongdian = poiOnMap;
		HistoryManager.getHistoryManager().saveRoutineHistory(item);
		mapManager.getMapMediator().addRoutineLines(mRequestId, pathIndex,
				routes);
		mapManager.getMapMediator().setResultListener(null);
		mapManager.getMapMediator().seeWholeRoutine();
		mapManager.hideProgress();

		int action = getArguments().getInt("action");
		String dest_json = new Gson().toJson(poiOnMap,
				new TypeToken<PoiInfo>() {
				}.getType());
		mapManager.go2routineResult("PoiOnMapFragment", dest_json,action);
	}

	@Override
	public void onSearchBus(SearchResult poiResult) {
	}

	/**
	 * Reply to searchMapPoi; a null mHandler means onDestroy ran, so the result is dropped.
	 */
	@Override
	public void onSearchMapPoi(SearchResult result) {
		if (mHandler == null) {
			return;
		}
		// Name and position always come from the tapped MapPoi; the first result contributes the
		// rest.
		if (result != null && result.getList() != null
				&& !result.getList().isEmpty()) {
			PoiInfo poiInfo = result.getList().get(0);
			// An unnamed result gets data_missing as its address, which is non-empty, so
			// TYPE_MAP_POI enables confirm without geocoding.
			if (TextUtils.isEmpty(poiInfo.name)) {
				poiInfo.name = mapPoi.getMapPoi().getName();
				poiInfo.x = mapPoi.getMapPoi().getPosition().longitude;
				poiInfo.y = mapPoi.getMapPoi().getPosition().latitude;
				poiInfo.address = getString(R.string.data_missing);
				Message msg = Message.obtain();
				msg.what = TYPE_MAP_POI;
				msg.obj = poiInfo;
				mHandler.sendMessage(msg);
			} else {
				// A named result keeps its own address; if that is empty, TYPE_MAP_POI triggers a
				// geocode.
				poiInfo.name = mapPoi.getMapPoi().getName();
				poiInfo.x = mapPoi.getMapPoi().getPosition().longitude;
				poiInfo.y = mapPoi.getMapPoi().getPosition().latitude;
				Message msg = Message.obtain();
				msg.what = TYPE_MAP_POI;
				msg.obj = poiInfo;
				mHandler.sendMessage(msg);
			}
		} else {
			// No results: a new PoiInfo with network_failure as its address, so confirm is enabled
			// without a lookup.
			PoiInfo poiInfo = new PoiInfo();
			poiInfo.name = mapPoi.getMapPoi().getName();
			poiInfo.x = mapPoi.getMapPoi().getPosition().longitude;
			poiInfo.y = mapPoi.getMapPoi().getPosition().latitude;
			poiInfo.address = getString(R.string.network_failure);
			Message msg = Message.obtain();
			msg.what = TYPE_MAP_POI;
			msg.obj = poiInfo;
			mHandler.sendMessage(msg);
		}
	}

	@Override
	public void onSearchMapDti(SearchResult poiResult) {
	}

	@Override
	public void onSearchNearby(SearchResult poiResult) {
	}

	@Override
	public void onSearchPoi(SearchResult poiResult) {
	}

	@Override
	public void onSearchResult(SearchResult poiResult) {

	}

	@Override
	public void onSearchSuggestion(SearchResult poiResult) {

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		QEventBus.getEventBus().unregister(this);
		QEventBus.getEventBus(Tag).unregister(this);
		// Clearing and nulling mHandler makes later callbacks that check it do nothing.
		if (mHandler != null) {
			mHandler.removeCallbacksAndMessages(null);
			mHandler = null;
		}
	}

	@Override
	public void onDestroyView() {
		// Tears down in turn the marker, the worker thread, the shortcut markers and the
		// listeners, then restores rotation, location mode and 3D from the saved fields.
		if (point != null) {
			point.remove();
			point = null;
		}

		if (handlerThread != null) {
			handlerThread.quit();
			handlerThread = null;
		}
		// Pending requests are dropped before the looper quits.
		if (workHandler != null) {
			workHandler.removeCallbacksAndMessages(null);
			workHandler.getLooper().quit();
			workHandler = null;
		}

		hideHomeAndCompany();
		mapManager.getMapMediator().setZoom(null);
		mapManager.getMapMediator().unregistOnMapClickListener(this);
		mapManager.getMapMediator().unregistOnMapLongClickListener(this);
		mapManager.getMapMediator().unregistOnCameraChangeListener(this);

		mapManager.getMapMediator().getMapCtrl().rotateTo(lastRotate, 0);

		mapManager.getMapMediator().setMyLocationMode(oldLocationMode);
		mapManager.getMapMediator().enable3D(is3d);
		super.onDestroyView();
	}
}
