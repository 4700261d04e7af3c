/*
 * Runs the offline map data screen. It reads every region's download status from the shared data
 * manager, sorts the regions into local, downloadable, hot-city and in-progress groups, and binds
 * those groups to three list views. initListData runs clearListCity, initDataManager and
 * initListCity, then updateListData, which builds the adapters and starts automatic downloads; the
 * load begins only after a DataMgrUtils callback. Taps, network changes and data-task callbacks
 * all end in selectRegionData calls on the data manager plus queue changes in customDlg, and the
 * adapters are edited in place so each row follows its region's state. Task results reach the
 * lists through mHandler.
 */
package com.qihoo.msearch.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.qihoo.msearch.base.barlibrary.ImmersionBar;
import com.qihoo.msearch.base.filter.adapter.BaseListAdapter;
import com.qihoo.msearch.base.utils.DataMgrUtils;
import com.qihoo.msearch.base.utils.FileUtils;
import com.qihoo.msearch.base.utils.GeocoderAddress;
import com.qihoo.msearch.base.utils.NetworkListener;
import com.qihoo.msearch.base.utils.PingYinUtil;
import com.qihoo.msearch.base.utils.SettingManager;
import com.qihoo.msearch.map.R;
import com.qihoo.msearch.view.CustomDialog;
import com.qihoo.msearch.view.CustomDownloadDialog;
import com.qihoo.msearch.view.SideBar;
import com.qihoo.msearch.base.utils.ToastUtils;
import com.qihoo.shenbian.bean.SingleAndDetailInfo;
import com.norbelix.mobile.lbs.datafactory.QHDataFactory;
import com.norbelix.mobile.lbs.datafactory.RegionData;
import com.norbelix.mobile.lbs.geocoder.QHAddress;
import com.norbelix.mobile.lbs.model.LatLng;
import com.norbelix.mobile.lbs.search.SearchResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map.Entry;
import java.util.Set;

/**
 * Listens for clicks on the header, tips and bottom-bar controls, and observes the network so the
 * download mode can be re-evaluated when connectivity changes.
 */
public class SettingDownloadFragment extends BaseFragment implements View.OnClickListener, NetworkListener.OnNetworkListener {

	/**
	 * What codes for mHandler: onFinishPlayData and onFinishEraseData post them with the
	 * RegionData as obj.
	 */
	public static final String Tag = "SettingDownloadFragment";
	public static final int kDataTask_Done = 0;
	public static final int kDataTask_Erased  = 1;

	private Context mContext;
	private QHDataFactory dataManager;

	/**
	 * Regions whose ID has fewer than six digits; setupDownloadSilence walks them when the network
	 * mode is 1.
	 */
	private LinkedList<RegionParam> baseMap = new LinkedList<RegionParam>();
	/**
	 * Cities whose task status is 1, 2, 4 or 5, which startAutoDownload hands back to the data
	 * manager and to the queue dialog.
	 */
	private LinkedList<RegionParam> partMap = new LinkedList<RegionParam>();
	/**
	 * Finished regions with overdue data, collected only while mUpdateMode is 0; startAutoDownload
	 * queues them in mode 1.
	 */
	private LinkedList<RegionParam> overMap = new LinkedList<RegionParam>();
	/**
	 * Finished overdue regions collected while mUpdateMode is 1. They stay in the local list until
	 * a network change to mode 1 makes setupDownloadAutoOverMap queue them, after which this list
	 * is cleared.
	 */
	private LinkedList<RegionParam> autoOverMap = new LinkedList<RegionParam>();
	/**
	 * All regions with IDs of six or more digits, grouped under the province key (first two digits
	 * plus "0000") in insertion order. The find* lookups search it. It outlives the view, so a
	 * non-empty map on onCreateView means only the adapters need reattaching.
	 */
	private HashMap<String, LinkedList<RegionParam>> cityMap = new LinkedHashMap<String, LinkedList<RegionParam>>();

	/**
	 * Per-province lists built by initTabsList: localMap for finished data and downloadMap for
	 * data not yet fetched. A list with more than one entry starts with a cloned province header
	 * whose mapDataSize is the sum of its cities.
	 */
	private HashMap<String, LinkedList<RegionParam>> localMap = new LinkedHashMap<String, LinkedList<RegionParam>>();
	private HashMap<String, LinkedList<RegionParam>> downloadMap = new LinkedHashMap<String, LinkedList<RegionParam>>();
	/**
	 * Downloadable hot cities, each in its own one-entry list. Multi-city provinces key it by the
	 * city's region ID and single-entry provinces by the province key.
	 */
	private HashMap<String, LinkedList<RegionParam>> hotMap = new LinkedHashMap<String, LinkedList<RegionParam>>();
	/**
	 * Exact region names checked by initTabsList, addHotItem and removeHotItem; initListCity must
	 * fill it before initTabsList runs.
	 */
	private List<String> hotCity = new ArrayList<String>();

	/**
	 * Set only when setLocationCity finds a matching region. While it is empty, checkLocationCity
	 * keeps trying to resolve the user's city.
	 */
	private String locationCity = "";
	private RegionData locationRegion;

	/**
	 * Last value from NetworkListener.getNetwork(). State 0 makes checkNetwork return 0, which
	 * leads to the network error dialog; showNetWorkText labels 1 as Wi-Fi and 2 as mobile.
	 */
	private int mNetworkState = 0;
	/**
	 * The stored "downloadtype" setting, read in initSettingMode and consulted only when the
	 * network state is 2.
	 */
	private int mDownloadMode = 0;
	/**
	 * Derived by checkUpdateMode. With 0, overdue regions go to overMap and are queued at start;
	 * with 1, they stay in the local list, show the "有新数据" label and an update button, and wait in
	 * autoOverMap.
	 */
	private int mUpdateMode = 0;

	/**
	 * The download queue dialog. initCustomDialog creates it once, and onDestroy dismisses and
	 * drops it. Most queue and progress actions go through it.
	 */
	private CustomDownloadDialog customDlg;

	/**
	 * Posts what=1 so checkLocationCity runs on the handler's looper rather than on the caller's
	 * thread.
	 */
	public void setMyPoi() {
		if (handler != null) {
			handler.sendEmptyMessage(1);
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				checkLocationCity();
			}
		};
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Dismisses the queue dialog as the fragment ends and clears the field, so a later
	 * initCustomDialog builds a new one.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (customDlg != null) {
			customDlg.dismiss();
			customDlg = null;
		}
	}

	/**
	 * Reverses what onCreateView registered. The network observer is removed, and the letter
	 * overlay is taken out of the window manager because initSideBar added it to the window
	 * directly, not to the view tree.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		NetworkListener.Instance().removeObserver(this);
		// Clearing the field makes the next initSideBar inflate and add a fresh overlay for the
		// new view.
		if (mDialogText != null) {
			if (mDialogText.getParent() != null) {
				WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
				wm.removeView(mDialogText);
			}
			mDialogText = null;
		}
	}

	/**
	 * Inflates the layout and wires the controls. It then either reattaches existing adapters,
	 * when cityMap is already filled, or shows progress and waits for the data manager before
	 * loading.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		NetworkListener.Instance().addObserver(this);

		ViewGroup view = (ViewGroup) inflater.inflate(R.layout.fragment_settting_download, null);
		mContext = getActivity();

		View tint_view = view.findViewById(R.id.tint_view);
		// From API 23 (M) onward the status bar is transparent with dark icons; older versions get
		// a fixed color.
		ImmersionBar.with(this).statusBarColor(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? R.color.transparent : R.color.status_bar_color_nomap).statusBarDarkFont(true).titleBarMarginTop(tint_view).init();

		view.findViewById(R.id.iv_back).setOnClickListener(this);
		view.findViewById(R.id.iv_setting).setOnClickListener(this);

		tv_title = (TextView) view.findViewById(R.id.tv_title);
		tv_subtitle = (TextView) view.findViewById(R.id.tv_subtitle);

		tips_layout = view.findViewById(R.id.tips_layout);
		tips_suggest = view.findViewById(R.id.tips_suggest);
		tips_sublayout = view.findViewById(R.id.tips_sublayout);
		locallist_layout = view.findViewById(R.id.locallist_layout);
		tips_maintitle = (TextView) view.findViewById(R.id.tips_maintitle);
		tips_subtitle = (TextView) view.findViewById(R.id.tips_subtitle);
		view.findViewById(R.id.tips_subicon).setOnClickListener(this);
		view.findViewById(R.id.tips_text2).setOnClickListener(this);

		rl_bottom_bar = view.findViewById(R.id.rl_bottom_bar);
		tv_bottom = (TextView) view.findViewById(R.id.tv_bottom);
		tv_toview = (TextView) view.findViewById(R.id.tv_toview);
		tv_toview.setOnClickListener(this);

		download_layout = view.findViewById(R.id.download_layout);
		download_tipstitle = (TextView) view.findViewById(R.id.download_tipstitle);

		detail_layout01 = view.findViewById(R.id.detail_layout01);
		detail_layout02 = view.findViewById(R.id.detail_layout02);
		hot_layout = view.findViewById(R.id.hot_layout);

		detail_listView01 = (ListView) view.findViewById(R.id.detail_listView01);
		detail_listView02 = (ListView) view.findViewById(R.id.detail_listView02);

		hot_listView = (ListView) view.findViewById(R.id.hot_listView);

		rg_datapacket = (RadioGroup) view.findViewById(R.id.rg_datapacket);
		// Switches between the local package panel and the download list panel. tips_text2 and
		// tips_subicon select the download tab through check(), which also triggers this listener.
		rg_datapacket.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.rb_localpacket) {
					detail_layout01.setVisibility(View.VISIBLE);
					detail_layout02.setVisibility(View.GONE);

				} else if (checkedId == R.id.rb_downloadlist) {
					detail_layout01.setVisibility(View.GONE);
					detail_layout02.setVisibility(View.VISIBLE);
				}
			}
		});

		scrollView = (ScrollView) view.findViewById(R.id.detail_scroll_view);

		// The side bar is bound to detail_listView02, the download list, so checkDownloadLayout
		// shows or hides it along with that list.
		initSideBar(view, detail_listView02, scrollView);

		// Must run before any list loading: initTabsList reads mUpdateMode, and the branch below
		// reads mNetworkState. The queue dialog must also exist before loading, because the setup
		// methods add items to it.
		initSettingMode();

		initCustomDialog();

		// cityMap survives view recreation within the same fragment instance. In that case the
		// data is already loaded, and only the kept adapters are set on the new list views.
		if (!cityMap.isEmpty()) {
			updateListData(false);

		} else {
			// With network state 0 the load waits for the main-loop notification. Otherwise it
			// waits for verification with a 5000 ms timeout, and both the verified and the timeout
			// callbacks load the lists and hide the progress indicator.
			if (mNetworkState == 0) {
				mapManager.showProgress();
				DataMgrUtils.Instance().setMainLooper(new DataMgrUtils.OnMainLoopListener() {

					@Override
					public void onMainLoopNotify() {
						initListData();
						mapManager.hideProgress();
					}
				});
			} else {
				mapManager.showProgress();
				DataMgrUtils.Instance().setVerified(new DataMgrUtils.OnVerifiedListener() {
					@Override
					public void onVerifiedNotify() {
						initListData();
						mapManager.hideProgress();
					}

					@Override
					public void onTimeoutNotify() {
						initListData();
						mapManager.hideProgress();
					}
				}, 5000);
			}
		}

		return view;
	}

	/**
	 * Empties every grouping and the hot names so a reload rebuilds from scratch; without this, a
	 * second initListData would duplicate entries.
	 */
	protected void clearListCity() {
		baseMap.clear();
		partMap.clear();
		overMap.clear();
		autoOverMap.clear();
		cityMap.clear();
		localMap.clear();
		downloadMap.clear();
		hotMap.clear();
		hotCity.clear();
	}

	/**
	 * The hot names are added before initTabsList, which checks them. The one-element state array
	 * is passed but not read afterwards. On a null result the maps stay empty, and updateListData
	 * binds empty adapters.
	 */
	protected void initListCity() {
		hotCity.add("北京市");
		hotCity.add("上海市");
		hotCity.add("广州市");
		hotCity.add("深圳市");
		hotCity.add("天津市");
		hotCity.add("重庆市");

		int[] state = new int[1];
		RegionData[] results = dataManager.getRegionDataStatus(state);
		if (results != null) {
			initResultData(results);
			initTabsList();
		}
	}

	/**
	 * Order matters: the data manager must be fetched and its listeners set before region status
	 * is read, and updateListData(true) then builds fresh adapters from the new maps.
	 */
	protected void initListData() {
		clearListCity();

		initDataManager();
		initListCity();

		updateListData(true);
	}

	RegionProvinceAdapter localAdapter, downloadAdapter, adapterHot;

	/**
	 * With bInit it builds three adapters: local (myLocalComparator, download button hidden),
	 * download (pinyin order, button shown) and hot (myLocalComparator, button shown), then starts
	 * automatic downloads. Without bInit it only reattaches the adapters kept from the earlier
	 * view. Either way, checkListLayout refreshes visibility and the storage line.
	 */
	protected void updateListData(boolean bInit) {
		if (bInit) {
			List<LinkedList<RegionParam>> localItems = new LinkedList<LinkedList<RegionParam>>(localMap.values());
			Collections.sort(localItems, myLocalComparator);
			localAdapter = new RegionProvinceAdapter();
			localAdapter.setItems(localItems);
			localAdapter.setFlag(false);
			localAdapter.setListView(detail_listView01);
			// setSort orders the cities inside each province by ID. The hot adapter skips it
			// because each of its groups holds a single entry.
			localAdapter.setSort();
			detail_listView01.setAdapter(localAdapter);

			List<LinkedList<RegionParam>> downloadItems = new LinkedList<LinkedList<RegionParam>>(downloadMap.values());
			Collections.sort(downloadItems, myPingYinComparator);
			downloadAdapter = new RegionProvinceAdapter();
			downloadAdapter.setItems(downloadItems);
			downloadAdapter.setListView(detail_listView02);
			downloadAdapter.setFlag(true);
			downloadAdapter.setSort();
			detail_listView02.setAdapter(downloadAdapter);

			List<LinkedList<RegionParam>> itemHots = new LinkedList<LinkedList<RegionParam>>(hotMap.values());
			Collections.sort(itemHots, myLocalComparator);
			adapterHot = new RegionProvinceAdapter();
			adapterHot.setItems(itemHots);
			adapterHot.setFlag(true);
			adapterHot.setListView(hot_listView);
			hot_listView.setAdapter(adapterHot);

			// Runs after all three adapters are assigned, because the setup methods remove rows
			// from the local, download and hot adapters.
			startAutoDownload();

		} else {
			if (localAdapter != null) {
				detail_listView01.setAdapter(localAdapter);
			}

			if (downloadAdapter != null) {
				detail_listView02.setAdapter(downloadAdapter);
			}

			if (adapterHot != null) {
				hot_listView.setAdapter(adapterHot);
			}
		}

		checkListLayout();
	}

	protected void checkListLayout() {
		checkBottomLayout();
		checkLocalLayout();
		checkDownloadLayout();
		checkHotLayout();

		updateSDCard();
	}

	/**
	 * While no city is resolved, a lookup is tried only when the local list is empty, since
	 * checkLocalLayout shows the location tip only in that state. Once resolved, the tip is
	 * refreshed with the region's name and formatted size.
	 */
	protected void checkLocationCity() {
		if (TextUtils.isEmpty(locationCity)) {
			if (localAdapter != null && localAdapter.getCount() == 0) {
				initLocaitonCity();
			}

		} else {
			if (locationRegion != null) {
				tips_maintitle.setText(locationRegion.regionName + "(定位城市)");
				tips_subtitle.setText(FileUtils.getDataSize(locationRegion.mapDataSize));
				tips_sublayout.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Matches cityName exactly against the region names in cityMap. On a miss the suggestion area
	 * is hidden and locationCity stays empty, so later calls try again.
	 */
	protected void setLocationCity(String cityName) {
		RegionData regionData = findCityRegion(cityName);
		if (regionData != null) {
			locationCity = cityName;
			locationRegion = regionData;

			tips_maintitle.setText(locationRegion.regionName + "(定位城市)");
			tips_subtitle.setText(FileUtils.getDataSize(locationRegion.mapDataSize));
			tips_sublayout.setVisibility(View.VISIBLE);
			tips_suggest.setVisibility(View.VISIBLE);

		} else {
			tips_suggest.setVisibility(View.GONE);
		}
	}

	/**
	 * Tries the mediator's city name first, then reverse-geocodes the last known POI, and with no
	 * POI it requests a new location fix. In that last branch the failure toast appears only once
	 * per fragment instance, guarded by bShowMsg.
	 */
	protected void initLocaitonCity() {
		if (mapManager != null) {
			String myCity = mapManager.getMapMediator().getMyCity();
			if (!TextUtils.isEmpty(myCity)) {
				setLocationCity(myCity);

			} else {
				SearchResult.PoiInfo poiInfo = mapManager.getMapMediator().getMyPoi();
				if (poiInfo != null) {
					// LatLng takes latitude first, so the POI's y is passed as latitude and x as
					// longitude, the same mapping go2CityRegion uses when it builds a POI.
					LatLng screenCoor = new LatLng(poiInfo.y, poiInfo.x);
					new GeocoderAddress(getActivity(), screenCoor, new GeocoderAddress.OnGeocoderListener() {

						@Override
						public void onSuccess(QHAddress qhAddress) {
							String cityName = qhAddress.getCityName();
							if (!TextUtils.isEmpty(cityName)) {
								setLocationCity(cityName);
							}
						}

						@Override
						public void onFailed(int errCode) {
							ToastUtils.show(mContext, "定位失败，请在系统设置检查定位权限后重试");
							tips_suggest.setVisibility(View.GONE);
						}
					});
				} else {
					if (bShowMsg) {
						ToastUtils.show(mContext, "定位失败，请在系统设置检查定位权限后重试");
						tips_suggest.setVisibility(View.GONE);
						bShowMsg = false;
					}
					mapManager.getMapMediator().requestLocation();
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.iv_back) {
			onBackClicked();

		} else if (v.getId() == R.id.iv_setting) {
			if (mapManager != null) {
				mapManager.go2settingDownloadCondition();
			}

		} else if (v.getId() == R.id.tips_text2) {
			rg_datapacket.check(R.id.rb_downloadlist);

		} else if (v.getId() == R.id.tips_subicon) {
			// Switches to the download tab and, when a location region has been resolved, starts
			// it as a new download (isUpdate false), so it leaves the download and hot lists.
			rg_datapacket.check(R.id.rb_downloadlist);

			if (locationRegion != null) {
				startDownloadCity(locationRegion, false);
			}

		} else if (v.getId() == R.id.tv_toview) {
			if (customDlg != null) {
				customDlg.show();
			}
		}
	}

	private void onBackClicked() {
		if (mapManager != null) {
			mapManager.back();
		}
	}

	@Override
	public void onBackKey() {
		onBackClicked();
	}

	/**
	 * Opens a dialog whose button launches the system Wi-Fi settings.
	 */
	@SuppressLint("NewApi")
	protected void showNetworkError() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), 3);
		builder.setTitle("网络设置");
		builder.setMessage(R.string.network_unavailable);
		builder.setNegativeButton("打开网络设置", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				Intent wifiSettingsIntent = new Intent(Settings.ACTION_WIFI_SETTINGS);
				getActivity().startActivity(wifiSettingsIntent);

				alertDialog.dismiss();
			}
		});

		// A new dialog is created and shown only when none is showing, so repeated taps do not
		// stack dialogs.
		if (alertDialog == null || !alertDialog.isShowing()) {
			alertDialog = builder.create();
			alertDialog.show();
		}
	}

	Dialog alertDialog;

	/**
	 * Shown after a queue action in mode 2. Confirming opens the download-condition settings; the
	 * other button only closes the dialog.
	 */
	protected void showNetworkTips() {
		String contentStr = "根据当前设置，运营商网络下为您暂停，恢复WIFI网络时将自动进行下载。如仍需下载请在设置中更改";
		String cancelStr = "仅连接WIFI后下载";
		String confirmStr = "更改设置";
		CustomDialog dlg = new CustomDialog(mContext, contentStr, confirmStr, cancelStr, new CustomDialog.OnCallback() {
			@Override
			public void onClick(boolean confirm) {
				if (confirm) {
					if (mapManager != null) {
						mapManager.go2settingDownloadCondition();
					}
				}
			}
		});
		dlg.show();
	}

	protected void initSettingMode() {
		mNetworkState = NetworkListener.Instance().getNetwork();
		mDownloadMode = SettingManager.getInstance().getInt("downloadtype", 0);

		checkUpdateMode();
	}

	/**
	 * Maps the network state to mUpdateMode: 0 gives 1, 1 gives 0, and 2 gives 1 when downloadtype
	 * is 0, otherwise 0. Any other state keeps the previous value. Example: network 2 with
	 * downloadtype 1 gives 0, so overdue regions are handled as on network 1.
	 */
	protected void checkUpdateMode() {
		switch (mNetworkState) {
		case 0:
			mUpdateMode = 1;
			break;

		case 1:
			mUpdateMode = 0;
			break;

		case 2:
			if (mDownloadMode == 0) {
				mUpdateMode = 1;

			} else {
				mUpdateMode = 0;
			}
			break;
		}
	}

	/**
	 * Refreshes mNetworkState and returns the action mode that the start methods switch on. Mode 0
	 * shows the network error, 1 queues with flag true, and 2 queues with flag false and shows the
	 * tips dialog. Network 2 yields 2 only when downloadtype is 0, and unknown states yield 0.
	 */
	protected int checkNetwork() {
		int mode = 0;

		mNetworkState = NetworkListener.Instance().getNetwork();
		switch (mNetworkState) {
		case 0:
			mode = 0;
			break;

		case 1:
			mode = 1;
			break;

		case 2:
			if (mDownloadMode == 0) {
				mode = 2;

			} else {
				mode = 1;
			}
			break;
		}

		return mode;
	}

	/**
	 * Gets the shared data manager and installs two listeners. The data-task listener is the only
	 * path by which progress, completion and erasure reach this screen; its state codes match the
	 * names in its log strings.
	 */
	protected void initDataManager() {
		dataManager = DataMgrUtils.Instance().GetDataMgr();

		dataManager.setOnEngineVerifiedListener(new QHDataFactory.OnEngineVerifiedListener() {
			@Override
			public void onVerified(int engineState) {
				if (engineState == 0) {
					Log.d("MapDemo", "*** good lucky ***:" + engineState);
				} else if (engineState == 1) {
					Log.d("MapDemo", "*** NEED UPGRADE software***:" + engineState);
				} else if (engineState == 1) {
					Log.d("MapDemo", "*** MUST UPGRADE software***:" + engineState);
				}
			}
		});

		// For Erased (6) and Done (8), the region is looked up in cityMap by ID and posted to
		// mHandler, so the list edits run on the handler's looper. A region missing from cityMap
		// only logs.
		dataManager.setOnDataTaskListener(new QHDataFactory.OnDataTaskListener() {
			@Override
			public void onProcessed(int countryID, int regionID, String regionName, int dataType, int taskState, int dataSizeTotal, int dataSizeProcess, int hint) {
				String strDataType = "null";
				if (dataType == 1) {
					strDataType = "map";
				} else if (dataType == 2) {
					strDataType = "search";
				} else if (dataType == 4) {
					strDataType = "navi";
				}

				String strDataState = "unknown";
				if (taskState == 1) {
					strDataState = "Waiting";

				} else if (taskState == 4) {
					strDataState = "Paused";
					ToastUtils.show(mContext, "已暂停" + regionName);

				} else if (taskState == 6) {
					strDataState = "Erased";

					RegionData regionData = findRegionData(regionID);
					if (regionData != null) {
						onFinishEraseData(regionData);
						ToastUtils.show(mContext, "已删除" + regionName);

						// These fields are reset on the shared RegionData, the same object held in
						// cityMap and in the adapter rows, so later status checks treat the region
						// as never downloaded.
						regionData.mapTaskStatus = 0;
						regionData.mapDataRange = 0;
					}

				} else if (taskState == 8) {
					strDataState = "Done";

					RegionData regionData = findRegionData(regionID);
					if (regionData != null) {
						onFinishPlayData(regionData);
						ToastUtils.show(mContext, "已下载" + regionName);
					}

				} else if (taskState == 2) {
					strDataState = "Downloading";

					// While downloading, the dialog is told space is available before progress is
					// updated; a discard with hint 2001 tells it the opposite.
					onUpdateFreeCapacity(true);
					onUpdateProcessed(countryID, regionID, dataSizeTotal, dataSizeProcess);

				} else if (taskState == 3) {
					strDataState = "Unpacking";

					onUpdateProcessed(countryID, regionID, dataSizeTotal, dataSizeProcess);

				} else if (taskState == 7) {
					strDataState = "Discard";

					// 2001: not enough free storage
					if (hint == 2001) {
						onUpdateFreeCapacity(false);
					}
				}

				if (taskState == 2) {
					Log.d("MapDemo", "*** data task:" + strDataType + "-" + strDataState + "[" + dataSizeTotal + "," + dataSizeProcess + "]");
				} else {
					Log.d("MapDemo", "*** data task:" + strDataType + "-" + strDataState);
				}
			}
		});
	}

	protected void onUpdateFreeCapacity(boolean flag) {
		if (customDlg != null) {
			customDlg.onFreeCapacity(flag);
		}
	}

	protected void onUpdateFreeCapacity(int countryID, int regionID) {
		if (customDlg != null) {
			customDlg.onFreeCapacity(regionID, false);
		}
	}

	/**
	 * Progress is ignored while mNetworkState is 0. Otherwise the fraction (for example 30 of 120
	 * units gives 0.25) goes to the dialog, whose callback refreshes the status text with the
	 * overall percent.
	 */
	protected void onUpdateProcessed(int countryID, int regionID, int dataSizeTotal, int dataSizeProcess) {
		int mode = mNetworkState;
		if (mode != 0) {
			float percent = calPercent(dataSizeTotal, dataSizeProcess);
			if (customDlg != null) {
				customDlg.onProcessed(regionID, percent, new CustomDownloadDialog.OnPercentListener() {

					@Override
					public void onPercent(String totalPercent) {
						showNetWorkText(mNetworkState);
					}
				});
			}
		}
	}

	/**
	 * Builds the status line for tv_bottom and the dialog. The mode is either the network state or
	 * the -1 and 0 that onBarNetText passes. An unknown mode leaves the text empty unless the task
	 * override below applies.
	 */
	protected void showNetWorkText(int mode) {
		if (customDlg != null) {
			String totalPercent = customDlg.getTotalPercent();

			String netTips = "";
			switch (mode) {
			case 0:
				netTips = "已停止下载 - " + totalPercent;
				break;

			case 1: // Wifi
				netTips = "正在通过WiFi下载 - " + totalPercent;
				break;

			case 2: // MOBILE
				netTips = "正在通过移动网络下载 - " + totalPercent;
				break;

			case -1:
				netTips = "已暂停下载 - " + totalPercent;
				break;

			default:
				break;
			}

			// For a positive mode the dialog's task state wins: task 2 gives the paused text and
			// task 3 the stopped text, so a paused queue on Wi-Fi is still reported as paused.
			if (mode > 0) {
				int taskMode = customDlg.getTask();
				switch (taskMode) {
				case 2:
					netTips = "已暂停下载 - " + totalPercent;
					break;

				case 3:
					netTips = "已停止下载 - " + totalPercent;
					break;
				}
			}

			if (tv_bottom != null) {
				tv_bottom.setText(netTips);
			}

			if (customDlg != null) {
				customDlg.setNetText(netTips);
			}
		}
	}

	/**
	 * Returns 1 when the size is 0, counting an empty region as complete; otherwise range over
	 * size, for example 50 of 200 gives 0.25.
	 */
	protected float calPercent(RegionData regionData) {
		float percent = 1;
		if (regionData.mapDataSize != 0) {
			percent = (float) regionData.mapDataRange / regionData.mapDataSize;
		}
		return percent;
	}

	/**
	 * Returns 0 when the total is 0, so a task with no known size yet shows no progress.
	 */
	protected float calPercent(int dataSizeTotal, int dataSizeProcess) {
		float percent = 0;
		if (dataSizeTotal != 0) {
			percent = (float) dataSizeProcess / dataSizeTotal;
		}
		return percent;
	}

	/**
	 * Adds up the first entry of each local group. For a multi-city group that is the header
	 * holding the summed city sizes, which addItem and removeItem keep current; for a single group
	 * it is the city itself. Every group must be non-empty, or getFirst throws.
	 */
	protected void updateSDCard() {
		long dataSize = 0;
		if (localAdapter != null) {
			List<LinkedList<RegionParam>> localItems = localAdapter.getItems();

			for (int i = 0; i < localItems.size(); i++) {
				LinkedList<RegionParam> itemList = localItems.get(i);
				dataSize += itemList.getFirst().region.mapDataSize;
			}
		}

		String strSDFile = FileUtils.getDataSize(dataSize);

		String strSDFree = FileUtils.getSDFreeSize();
		if (tv_subtitle != null) {
			tv_subtitle.setText(String.format("已占用%s，可用空间%s", strSDFile, strSDFree));
		}
	}

	/**
	 * Only the local path re-checks its layout here; for the download path, mHandler calls
	 * checkDownloadLayout itself.
	 */
	protected void updateTabsList(RegionData regionData, boolean toLocal) {
		if (toLocal) {
			if (localAdapter != null) {
				localAdapter.addItem(regionData);
				checkLocalLayout();
			}
		} else {
			if (downloadAdapter != null) {
				downloadAdapter.addItem(regionData);
			}
		}
	}

	protected void onFinishPlayData(RegionData regionData) {
		Message m = Message.obtain();
		m.what = kDataTask_Done;
		m.obj = regionData;
		mHandler.sendMessage(m);
	}

	protected void onFinishEraseData(RegionData regionData) {
		Message m = Message.obtain();
		m.what = kDataTask_Erased;
		m.obj = regionData;
		mHandler.sendMessage(m);
	}

	/**
	 * Done: removes the region from the dialog queue, clears its overdue mark so the row no longer
	 * shows the update label, and adds it to the local list. Erased: returns a hot city to the hot
	 * list and puts the region back in the download list. Both refresh the storage line.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			RegionData regionData = (RegionData) msg.obj;

			switch (msg.what) {
			case kDataTask_Done:
				if (customDlg != null) {
					customDlg.removeItem(regionData.regionID);
				}
				if (regionData.mapDataOverdue > 0) {
					regionData.mapDataOverdue = 0;
				}
				updateTabsList(regionData, true);
				updateSDCard();
				break;

			case kDataTask_Erased:
				addHotItem(regionData);
				updateTabsList(regionData, false);
				updateSDCard();
				checkDownloadLayout();
				break;
			}
		}
	};

	/**
	 * Creates the queue dialog once and routes its callbacks to the data manager. For play and
	 * play-all, dialog modes 1 and 4 become select mode 1, while 2 and 3 pass through unchanged.
	 * Removal uses select mode 4, the same mode the erase paths use.
	 */
	public void initCustomDialog() {
		if (customDlg == null) {
			customDlg = new CustomDownloadDialog((Activity) mContext, new CustomDownloadDialog.OnTaskListener() {
				@Override
				public void onPlay(RegionData regionData, int mode) {
					switch (mode) {
					case 1:
					case 4:
						selectRegionData(regionData, 1);
						break;

					case 2:
						selectRegionData(regionData, 2);
						break;

					case 3:
						selectRegionData(regionData, 3);
						break;
					}
				}

				@Override
				public void onPlayAll(int mode) {
					switch (mode) {
					case 1:
					case 4:
						selectRegionData(1);
						break;

					case 2:
						selectRegionData(2);
						break;

					case 3:
						selectRegionData(3);
						break;
					}
				}

				@Override
				public void onRemove(RegionData regionData) {
					if (regionData != null) {
						int regionID = regionData.regionID;
						if (customDlg != null) {
							customDlg.removeItem(regionID);
						}
						selectRegionData(regionData, 4);
					}
				}

				@Override
				public void onBarNetText(int mode) {
					// Modes 1 and 4 show text for the current network, 2 passes -1 for the paused
					// text, and 3 passes 0 for the stopped text.
					switch (mode) {
					case 1:
					case 4:
						showNetWorkText(mNetworkState);
						break;

					case 2:
						showNetWorkText(-1);
						break;

					case 3:
						showNetWorkText(0);
						break;
					}
				}

				@Override
				public void onBarEnabled(boolean flag) {
					checkBarLayout(flag);
				}
			});

			// Showing the dialog once makes Android run its creation step, so its content exists
			// before items are added; it is hidden again right away.
			customDlg.show();
			customDlg.dismiss();
		}
	}

	protected void checkBottomLayout() {
		if (customDlg != null) {
			customDlg.checkBottonText();
		}
	}

	/**
	 * Used only in mode 1. Gives select mode 1 to every base region that is not finished, and to
	 * finished ones with overdue data. Status 3 and unlisted statuses are left alone. The loop
	 * stops at the first region that fails checkSDCard, so the regions after it are skipped.
	 */
	protected void setupDownloadSilence() {
		for (int i = 0; i < baseMap.size(); i++) {
			RegionData regionData = baseMap.get(i).region;
			if (!DataMgrUtils.Instance().checkSDCard(regionData)) {
				break;
			}

			switch (regionData.mapTaskStatus) {
			case 0: // 未下载过
			case 1: // 等待下载
			case 2: // 正在下载
			case 4: // 暂停下载
			case 5:
			case 6: // 数据删除
			case 7: // 数据放弃
				selectRegionData(regionData, 1);
				break;

			case 8:
				if (regionData.mapDataOverdue > 0) {
					selectRegionData(regionData, 1);
				}
				break;
			}
		}
	}

	/**
	 * Called when the network changes to mode 1. Regions already in the dialog are skipped. Each
	 * remaining one gets a select call by status (4 gives 2, the listed statuses give 1, others
	 * give 3), leaves the local list and joins the dialog with flag true. customDlg must exist,
	 * since hasItem is called on it directly.
	 */
	protected void setupDownloadAutoOverMap() {
		if (autoOverMap.isEmpty())
			return;

		for (int i = 0; i < autoOverMap.size(); i++) {
			RegionData regionData = autoOverMap.get(i).region;
			if (!customDlg.hasItem(regionData.regionID)) {
				switch (regionData.mapTaskStatus) {
				case 4: // 暂停下载
					selectRegionData(regionData, 2);
					break;

				case 0: // 未下载过
				case 1: // 等待下载
				case 2: // 正在下载
				case 5:
				case 6: // 数据删除
				case 7: // 数据放弃
				case 8:
					selectRegionData(regionData, 1);
					break;

				default:
					selectRegionData(regionData, 3);
					break;
				}

				if (localAdapter != null) {
					localAdapter.removeItem(regionData);
				}

				if (customDlg != null) {
					customDlg.addItem(regionData, true);
				}
			}
		}

		checkLocalLayout();
		// Clearing the list means a later network change does not queue the same regions again.
		autoOverMap.clear();
	}

	/**
	 * With flag true, select modes follow the same status table as setupDownloadCity; with flag
	 * false, paused regions get mode 2 and all others mode 3. Each region leaves the download and
	 * hot lists, and the whole list then goes to the dialog in one addItems call whose third
	 * argument is false.
	 */
	protected void setupDownloadPart(LinkedList<RegionParam> partList, boolean flag) {
		if (partList.isEmpty())
			return;

		for (int i = 0; i < partList.size(); i++) {
			RegionData regionData = partList.get(i).region;

			if (flag) {
				switch (regionData.mapTaskStatus) {
				case 4: // 暂停下载
					selectRegionData(regionData, 2);
					break;

				case 0: // 未下载过
				case 1: // 等待下载
				case 2: // 正在下载
				case 5:
				case 6: // 数据删除
				case 7: // 数据放弃
				case 8:
					selectRegionData(regionData, 1);
					break;

				default:
					selectRegionData(regionData, 3);
					break;
				}

			} else {
				switch (regionData.mapTaskStatus) {
				case 4: // 暂停下载
					selectRegionData(regionData, 2);
					break;

				default:
					selectRegionData(regionData, 3);
					break;
				}
			}

			if (downloadAdapter != null) {
				downloadAdapter.removeItem(regionData);
			}

			removeHotItem(regionData);
		}

		if (customDlg != null) {
			customDlg.addItems(partList, flag, false);
		}

		checkDownloadLayout();
	}

	/**
	 * Modes 0 and 2 both register the in-progress cities with flag false. Mode 1 first queues base
	 * regions and overMap, then partMap with flag true.
	 */
	protected void startAutoDownload() {
		int mode = checkNetwork();
		switch (mode) {
		case 0:
			setupDownloadPart(partMap, false);
			break;

		case 1: // 自动、移动网络下设为自动
			setupDownloadSilence();
			setupDownloadPart(overMap, true);
			setupDownloadPart(partMap, true);
			break;

		case 2: // 移动网络下设为手动
			setupDownloadPart(partMap, false);
			break;
		}
	}

	/**
	 * Entry point for tap-to-download and tap-to-update. isUpdate decides whether the region
	 * leaves the local list (update) or the download and hot lists (new download).
	 */
	protected void startDownloadCity(RegionData regionData, boolean isUpdate) {
		int mode = checkNetwork();
		switch (mode) {
		case 0:
			showNetworkError();
			break;

		case 1:
			setupDownloadCity(regionData, true, isUpdate);
			break;

		case 2:
			setupDownloadCity(regionData, false, isUpdate);
			showNetworkTips();
			break;
		}
	}

	protected void startDownloadProvince(LinkedList<RegionParam> itemList, boolean isUpdate) {
		int mode = checkNetwork();
		switch (mode) {
		case 0:
			showNetworkError();
			break;

		case 1:
			setupDownloadProvince(itemList, true, isUpdate);
			break;

		case 2:
			setupDownloadProvince(itemList, false, isUpdate);
			showNetworkTips();
			break;
		}
	}

	/**
	 * Stops with a toast when checkSDCard fails or when the region is already in the queue. flag
	 * is true for network mode 1 and false for mode 2.
	 */
	protected void setupDownloadCity(RegionData regionData, boolean flag, boolean update) {
		if (!DataMgrUtils.Instance().checkSDCard(regionData)) {
			ToastUtils.show(mContext, getResources().getString(R.string.map_download_no_capacity));
			return;
		}

		if (customDlg.hasItem(regionData.regionID)) {
			ToastUtils.show(mContext, "已存在下载队列中");
			return;
		}

		if (flag) {
			switch (regionData.mapTaskStatus) {
			case 4: // 暂停下载
				selectRegionData(regionData, 2);
				break;

			case 0: // 未下载过
			case 1: // 等待下载
			case 2: // 正在下载
			case 5:
			case 6: // 数据删除
			case 7: // 数据放弃
			case 8:
				selectRegionData(regionData, 1);
				break;

			default:
				selectRegionData(regionData, 3);
				break;
			}

		} else {
			switch (regionData.mapTaskStatus) {
			case 4: // 暂停下载
				selectRegionData(regionData, 2);
				break;

			default:
				selectRegionData(regionData, 3);
				break;
			}
		}

		if (customDlg != null) {
			customDlg.addItem(regionData, flag);
		}

		// An update removes the row from the local list. A new download removes it from the
		// download list and, for hot names, from the hot list.
		if (update) {
			if (localAdapter != null) {
				localAdapter.removeItem(regionData);
			}
			checkLocalLayout();

		} else {
			if (downloadAdapter != null) {
				downloadAdapter.removeItem(regionData);
			}

			removeHotItem(regionData);
			checkDownloadLayout();
		}
	}

	/**
	 * Checks storage once, against the first entry only. Every entry after index 0 gets a select
	 * call; the first entry, which in adapter groups is the province header, is never passed to
	 * the data manager.
	 */
	protected void setupDownloadProvince(LinkedList<RegionParam> itemList, boolean flag, boolean update) {
		if (itemList.isEmpty())
			return;

		if (!DataMgrUtils.Instance().checkSDCard(itemList.getFirst().region)) {
			ToastUtils.show(mContext, getResources().getString(R.string.map_download_no_capacity));
			return;
		}

		// the first entry is the province summary, the cities follow
		for (int i = 1; i < itemList.size(); i++) {
			RegionData regionData = itemList.get(i).region;

			if (flag) {
				switch (regionData.mapTaskStatus) {
				case 4: // 暂停下载
					selectRegionData(regionData, 2);
					break;

				case 0: // 未下载过
				case 1: // 等待下载
				case 2: // 正在下载
				case 5:
				case 6: // 数据删除
				case 7: // 数据放弃
				case 8:
					selectRegionData(regionData, 1);
					break;

				default:
					selectRegionData(regionData, 3);
					break;
				}

			} else {
				switch (regionData.mapTaskStatus) {
				case 4: // 暂停下载
					selectRegionData(regionData, 2);
					break;

				default:
					selectRegionData(regionData, 3);
					break;
				}
			}

			if (!update) {
				removeHotItem(regionData);
			}
		}

		if (customDlg != null) {
			customDlg.addItems(itemList, flag, true);
		}

		// Removes the whole group by matching the first entry's province key, not city by city.
		if (update) {
			if (localAdapter != null) {
				localAdapter.removeBase(itemList.getFirst().region);
			}
			checkLocalLayout();

		} else {
			if (downloadAdapter != null) {
				downloadAdapter.removeBase(itemList.getFirst().region);
			}
			checkDownloadLayout();
		}
	}

	/**
	 * The row is removed at once; the region comes back in the download list only after the data
	 * manager reports Erased and mHandler runs.
	 */
	protected void startEraseCity(RegionData regionData) {
		selectRegionData(regionData, 4);

		if (localAdapter != null) {
			localAdapter.removeItem(regionData);
			checkLocalLayout();
		}
	}

	/**
	 * Skips the first entry, the group header, when selecting, and drops the whole local group by
	 * its province key.
	 */
	protected void startEraseProvince(LinkedList<RegionParam> itemList) {
		if (itemList.isEmpty())
			return;

		RegionData mapData = itemList.get(0).region;
		for (int i = 1; i < itemList.size(); i++) {
			RegionData regionData = itemList.get(i).region;
			selectRegionData(regionData, 4);
		}

		if (localAdapter != null) {
			localAdapter.removeBase(mapData);
			checkLocalLayout();
		}
	}

	RadioGroup rg_datapacket;

	View detail_layout01, detail_layout02;

	ListView detail_listView01, detail_listView02, hot_listView;

	protected void checkBarLayout(boolean enabled) {
		if (rl_bottom_bar != null) {
			if (enabled) {
				rl_bottom_bar.setVisibility(View.VISIBLE);
			} else {
				rl_bottom_bar.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * An empty local list swaps in the tips panel and tries to resolve the location city so the
	 * tip can suggest it.
	 */
	protected void checkLocalLayout() {
		if (localAdapter != null) {
			if (localAdapter.getCount() == 0) {
				checkLocationCity();
				tips_layout.setVisibility(View.VISIBLE);
				locallist_layout.setVisibility(View.GONE);

			} else {
				tips_layout.setVisibility(View.GONE);
				locallist_layout.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * When nothing is left to download, the tip text depends on the local list: if both lists are
	 * empty it uses download_tips_update, otherwise download_tips_finish. Any exception is printed
	 * and leaves the tip unchanged.
	 */
	protected void checkDownloadTips() {
		try {
			if (downloadAdapter != null && downloadAdapter.getCount() == 0) {
				if (localAdapter != null && localAdapter.getCount() == 0) {
					download_tipstitle.setText(getResources().getString(R.string.download_tips_update));
				} else {
					download_tipstitle.setText(getResources().getString(R.string.download_tips_finish));
				}
				download_tipstitle.setVisibility(View.VISIBLE);

			} else {
				download_tipstitle.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The side bar follows the download list's visibility because it indexes that list.
	 */
	protected void checkDownloadLayout() {
		if (downloadAdapter != null) {
			if (downloadAdapter.getCount() == 0) {
				download_layout.setVisibility(View.GONE);

				if (sideBar != null) {
					sideBar.setVisibility(View.GONE);
				}

			} else {
				download_layout.setVisibility(View.VISIBLE);

				if (sideBar != null) {
					sideBar.setVisibility(View.VISIBLE);
				}
			}

			checkDownloadTips();
		}
	}

	View tips_layout, tips_suggest, tips_sublayout, locallist_layout, download_layout;
	View rl_bottom_bar, hot_layout;
	TextView tips_maintitle, tips_subtitle, download_tipstitle;
	TextView tv_title, tv_subtitle, tv_bottom, tv_toview;

	protected void checkHotLayout() {
		if (adapterHot != null) {
			if (adapterHot.getCount() == 0) {
				hot_layout.setVisibility(View.GONE);
			} else {
				hot_layout.setVisibility(View.VISIBLE);
			}
		}
	}

	ScrollView scrollView;
	SideBar sideBar;
	TextView mDialogText;

	/**
	 * The name check comes first, so only hot names trigger an adapter scan, and hasHotItem stops
	 * a second removal.
	 */
	protected void removeHotItem(RegionData regionData) {
		if (hotCity.contains(regionData.regionName)) {
			if (adapterHot != null && adapterHot.hasHotItem(regionData)) {
				adapterHot.removeHotItem(regionData);
				checkHotLayout();
			}
		}
	}

	/**
	 * hasHotItem stops the same city from being added twice when it is erased again.
	 */
	protected void addHotItem(RegionData regionData) {
		if (hotCity.contains(regionData.regionName)) {
			if (adapterHot != null && !adapterHot.hasHotItem(regionData)) {
				adapterHot.addHotItem(regionData);
				checkHotLayout();
			}
		}
	}

	/**
	 * Passes the region's country and region IDs with the select mode and a last argument of 1.
	 * Does nothing until initDataManager has set dataManager.
	 */
	protected void selectRegionData(RegionData regionData, int selectMode) {
		if (dataManager != null)
			dataManager.selectRegionData(regionData.countryID, regionData.regionID, selectMode, 1);
	}

	/**
	 * Used by the dialog's play-all callback; passes -1 for both IDs instead of naming a region.
	 */
	protected void selectRegionData(int selectMode) {
		if (dataManager != null)
			dataManager.selectRegionData(-1, -1, selectMode, 1);
	}

	@SuppressWarnings("static-access")
	protected void initSideBar(View view, ListView lv, ScrollView sv) {
		try {
			// The letter overlay is added to the window once per view creation. Any
			// failure, including a missing side bar, is only logged.
			if (mDialogText == null) {
				mDialogText = (TextView) LayoutInflater.from(mContext).inflate(R.layout.view_sidebar, null);
				mDialogText.setVisibility(View.INVISIBLE);
				WindowManager.LayoutParams lp = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION,
						WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
				WindowManager mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
				mWindowManager.addView(mDialogText, lp);
			}

			// findViewById may return null here; the NullPointerException is caught below and only
			// logged, leaving sideBar null, which the layout checks allow for.
			sideBar = (SideBar) view.findViewById(R.id.sideBar);
			sideBar.setListSelectionListerner(new SideBar.OnListSelectionListener() {
				@Override
				public void onListSelection() {

				}
			});
			sideBar.setTextView(mDialogText);
			sideBar.setScrollView(sv);
			sideBar.setListView(lv);
			sideBar.setVisibility(View.VISIBLE);

		} catch (Exception e) {
			Log.d("MapDemo", "******* initSideBar ******" + e.getMessage());
		}
	}

	/**
	 * Returns the first entry of the group whose key equals baseID, or null. addItem clones the
	 * result directly, so the province must be present in cityMap.
	 */
	protected RegionData findBaseRegion(String baseID) {
		Set<Entry<String, LinkedList<RegionParam>>> entryValues = cityMap.entrySet();
		for (Iterator<Entry<String, LinkedList<RegionParam>>> itr = entryValues.iterator(); itr.hasNext();) {
			Entry<String, LinkedList<RegionParam>> entry = (Entry<String, LinkedList<RegionParam>>) itr.next();
			String key = entry.getKey();
			if (key.equals(baseID)) {
				LinkedList<RegionParam> itemList = entry.getValue();
				return itemList.getFirst().region;
			}
		}

		return null;
	}

	/**
	 * Scans every group and entry. The first exact name match wins, so a repeated name resolves to
	 * the earliest group in insertion order.
	 */
	protected RegionData findCityRegion(String cityName) {
		Set<Entry<String, LinkedList<RegionParam>>> entryValues = cityMap.entrySet();
		for (Iterator<Entry<String, LinkedList<RegionParam>>> itr = entryValues.iterator(); itr.hasNext();) {
			Entry<String, LinkedList<RegionParam>> entry = (Entry<String, LinkedList<RegionParam>>) itr.next();
			LinkedList<RegionParam> itemList = entry.getValue();
			for (int i = 0; i < itemList.size(); i++) {
				RegionData regionData = itemList.get(i).region;
				if (regionData.regionName.equals(cityName)) {
					return regionData;
				}
			}
		}

		return null;
	}

	/**
	 * Same scan by numeric region ID; returns null when the data manager reports a region that is
	 * not in cityMap.
	 */
	protected RegionData findRegionData(int regionID) {
		Set<Entry<String, LinkedList<RegionParam>>> entryValues = cityMap.entrySet();
		for (Iterator<Entry<String, LinkedList<RegionParam>>> itr = entryValues.iterator(); itr.hasNext();) {
			Entry<String, LinkedList<RegionParam>> entry = (Entry<String, LinkedList<RegionParam>>) itr.next();
			LinkedList<RegionParam> itemList = entry.getValue();
			for (int i = 0; i < itemList.size(); i++) {
				RegionData regionData = itemList.get(i).region;
				if (regionData.regionID == regionID) {
					return regionData;
				}
			}
		}

		return null;
	}

	/**
	 * Province key for an ID string: shorter than six characters it is returned unchanged,
	 * otherwise the first two characters plus "0000". Example: "440305" gives "440000", and
	 * "440000" maps to itself, which is how a province's own record finds its group.
	 */
	protected String getBaseID(String regionID) {
		String baseID = "";
		if (regionID.length() < 6) {
			baseID = regionID;

		} else {
			baseID = regionID.substring(0, 2) + "0000";
		}

		return baseID;
	}

	/**
	 * Pairs a RegionData with flag, which the province adapter uses as the row's expanded state.
	 */
	public class RegionParam implements Cloneable {
		public RegionData region;
		public boolean flag;

		RegionParam() {
			flag = false;
		}

		RegionParam(RegionData _region, boolean _flag) {
			region = _region;
			flag = _flag;
		}

		/**
		 * Clones the region, so setting a header's mapDataSize leaves the original record alone;
		 * flag starts as false.
		 */
		@Override
		public RegionParam clone() {
			RegionParam param = new RegionParam();
			param.region = this.region.clone();
			return param;
		}
	}

	/**
	 * IDs shorter than six digits go to baseMap. Longer IDs are grouped under their province key.
	 */
	protected void initResultData(RegionData[] results) {
		for (int i = 0; i < results.length; i++) {
			RegionData regionData = results[i];
			String regionID = String.valueOf(regionData.regionID);
			RegionParam param = new RegionParam(regionData, false);

			if (regionID.length() < 6) {
				baseMap.add(param);

			} else {
				String baseID = regionID.substring(0, 2) + "0000";
				if (cityMap.containsKey(baseID)) {
					LinkedList<RegionParam> itemList = cityMap.get(baseID);
					// A record whose ID equals its key is moved to the front of an existing group.
					// Example: if 110101 arrives before 110000, the group ends up as [110000,
					// 110101]. A group with no such record has a city in first place.
					if (baseID.equals(regionID)) {
						itemList.addFirst(param);

					} else {
						itemList.add(param);
					}

				} else {
					LinkedList<RegionParam> itemList = new LinkedList<RegionParam>();
					itemList.add(param);
					cityMap.put(baseID, itemList);
				}
			}
		}
	}

	/**
	 * For each province group, sorts the entries into the local list, download list, partMap,
	 * overMap or autoOverMap by task status, summing the local and download sizes for the headers.
	 * Status 3 and unlisted statuses fall into no group.
	 */
	protected void initTabsList() {
		Set<Entry<String, LinkedList<RegionParam>>> entryValues = cityMap.entrySet();
		for (Iterator<Entry<String, LinkedList<RegionParam>>> itr = entryValues.iterator(); itr.hasNext();) {
			Entry<String, LinkedList<RegionParam>> entry = (Entry<String, LinkedList<RegionParam>>) itr.next();
			String key = entry.getKey();
			LinkedList<RegionParam> itemList = entry.getValue();
			RegionParam param0 = itemList.get(0);

			boolean hasOver = false;
			int localDataSize = 0;
			int downloadDataSize = 0;

			LinkedList<RegionParam> localMapList = new LinkedList<RegionParam>();
			LinkedList<RegionParam> downloadMapList = new LinkedList<RegionParam>();

			// With more than one entry, the first is treated as the province header and only later
			// entries are classified; a single entry is classified by itself and gets no header.
			if (itemList.size() > 1) { // 多个县级城市
				for (int i = 1; i < itemList.size(); i++) {
					RegionParam param = itemList.get(i);
					RegionData regionData = param.region;

					switch (regionData.mapTaskStatus) {
					case 0: // 未下载过
					case 6: // 数据删除
					case 7: // 数据放弃
						downloadDataSize += regionData.mapDataSize;
						downloadMapList.add(param);

						if (hotCity.contains(regionData.regionName)) {
							LinkedList<RegionParam> hotMapList = new LinkedList<RegionParam>();
							hotMapList.add(param);
							hotMap.put(String.valueOf(regionData.regionID), hotMapList);
						}
						break;

					case 1: // 等待下载
					case 2: // 正在下载
					case 4: // 暂停下载
					case 5:
						partMap.add(param);
						break;

					// For overdue finished cities, mapDataRange is reset to 0 so progress
					// restarts. With mUpdateMode 0 they leave the local list for overMap; with 1
					// they stay local and are also kept in autoOverMap.
					case 8:
						if (regionData.mapDataOverdue > 0) {
							hasOver = true;
							regionData.mapDataRange = 0;

							if (mUpdateMode == 0) {
								overMap.add(param);

							} else {
								localDataSize += regionData.mapDataSize;
								localMapList.add(param);

								autoOverMap.add(param);
							}

						} else {
							localDataSize += regionData.mapDataSize;
							localMapList.add(param);
						}
						break;
					}
				}

				// The header is a clone of the first entry carrying the summed size: for example,
				// local cities of 30 and 50 give a header of 80.
				if (!localMapList.isEmpty()) {
					RegionParam param = param0.clone();
					param.region.mapDataSize = localDataSize;

					localMapList.addFirst(param);
				}

				if (!downloadMapList.isEmpty()) {
					RegionParam param = param0.clone();
					param.region.mapDataSize = downloadDataSize;

					downloadMapList.addFirst(param);
				}

			} else { // 一个地级市
				switch (param0.region.mapTaskStatus) {
				case 0: // 未下载过
				case 6: // 数据删除
				case 7: // 数据放弃
					downloadDataSize += param0.region.mapDataSize;

					downloadMapList.add(param0);

					if (hotCity.contains(param0.region.regionName)) {
						LinkedList<RegionParam> hotMapList = new LinkedList<RegionParam>();
						hotMapList.add(param0);
						hotMap.put(key, hotMapList);
					}
					break;

				case 1: // 等待下载
				case 2: // 正在下载
				case 4: // 暂停下载
				case 5:
					partMap.add(param0);
					break;

				case 8:
					if (param0.region.mapDataOverdue > 0) {
						hasOver = true;
						param0.region.mapDataRange = 0;

						if (mUpdateMode == 0) {
							overMap.add(param0);

						} else {
							localMapList.add(param0);

							autoOverMap.add(param0);
						}

					} else {
						localMapList.add(param0);
					}
					break;
				}
			}

			// With no overdue city the first entry's overdue mark is cleared, so the province row
			// shows no update label. For multi-city groups that entry is the clone, so the
			// province record in cityMap is unchanged.
			if (!localMapList.isEmpty()) {
				if (!hasOver) {
					localMapList.getFirst().region.mapDataOverdue = 0;
				}
				localMap.put(key, localMapList);
			}

			if (!downloadMapList.isEmpty()) {
				downloadMap.put(key, downloadMapList);
			}
		}
	}

	/**
	 * Single-entry groups sort before multi-city groups. Two single groups compare by region ID
	 * and two multi-city groups by the pinyin of their first name. "重" is replaced with "c" first,
	 * so names beginning with it sort under C.
	 */
	Comparator myLocalComparator = new Comparator<LinkedList<RegionParam>>() {
		public int compare(LinkedList<RegionParam> o1, LinkedList<RegionParam> o2) {
			int nResult = -1;
			if (o1.size() == 1 && o2.size() > 1) {
				return -1;
			} else if (o2.size() == 1 && o1.size() > 1) {
				return 1;
			} else if (o1.size() == 1 && o2.size() == 1) {
				long value1 = o1.getFirst().region.regionID;
				long value2 = o2.getFirst().region.regionID;
				nResult = (value1 < value2 ? -1 : 1);
			} else {
				String key1 = o1.getFirst().region.regionName;
				String key2 = o2.getFirst().region.regionName;
				key1 = key1.replace("重", "c");
				key2 = key2.replace("重", "c");

				String str1 = PingYinUtil.getPingYin(key1);
				String str2 = PingYinUtil.getPingYin(key2);
				nResult = str1.compareTo(str2);
			}
			return nResult;
		}
	};

	/**
	 * Orders groups by the pinyin of their first entry's name, with the same "重" to "c"
	 * replacement.
	 */
	Comparator myPingYinComparator = new Comparator<LinkedList<RegionParam>>() {
		public int compare(LinkedList<RegionParam> o1, LinkedList<RegionParam> o2) {
			String key1 = o1.getFirst().region.regionName;
			String key2 = o2.getFirst().region.regionName;
			key1 = key1.replace("重", "c");
			key2 = key2.replace("重", "c");

			String str1 = PingYinUtil.getPingYin(key1);
			String str2 = PingYinUtil.getPingYin(key2);
			return str1.compareTo(str2);
		}
	};

	/**
	 * Ascending region ID. Because a header's ID is the province key, such as 110000, it sorts
	 * ahead of its cities such as 110101, so re-sorting a group keeps the header first.
	 */
	Comparator myCityComparator = new Comparator<RegionParam>() {
		public int compare(RegionParam o1, RegionParam o2) {
			long value1 = o1.region.regionID;
			long value2 = o2.region.regionID;
			int nResult = (value1 < value2 ? -1 : 1);
			return nResult;
		}
	};

	/**
	 * Coordinates of (0,0) are treated as missing and only produce a toast. Otherwise a POI is
	 * built at the region center and the detail page opens with the region's grade.
	 */
	@SuppressLint("DefaultLocale")
	public void go2CityRegion(RegionData regionData) {
		if (regionData.centerLat == 0 && regionData.centerLon == 0) {
			ToastUtils.show(mContext, regionData.regionName + "城市坐标为(0,0)");

		} else {
			SearchResult.PoiInfo mPoint = new SearchResult.PoiInfo();
			mPoint.x = regionData.centerLon;
			mPoint.y = regionData.centerLat;
			mPoint.name = regionData.regionName;
			SingleAndDetailInfo _info = SingleAndDetailInfo.buildSearchInfo(mPoint, regionData.grade);
			mapManager.go2SingleAndDetail("SettingDownloadFragment", _info);
		}
	}

	/**
	 * checkNetwork must run before checkUpdateMode, because it refreshes the mNetworkState that
	 * checkUpdateMode reads. Modes 0 and 2 pass 3 to updateItems; mode 1 first queues the waiting
	 * overdue regions, then passes 4.
	 */
	@Override
	public void onNetworkNofity(int netState) {
		checkLocationCity();

		int mode = checkNetwork();
		checkUpdateMode();

		switch (mode) {
		case 0:
		case 2: // 移动网络下设为手动
			if (customDlg != null) {
				customDlg.updateItems(3, true);
			}
			break;

		case 1: // 自动、移动网络下设为自动
			setupDownloadAutoOverMap();

			if (customDlg != null) {
				customDlg.updateItems(4, true);
			}
			break;
		}
	}

	/**
	 * Each item is one province group: entry 0 is the row header and later entries are cities
	 * shown in a nested list. showFlag true gives download rows with a download button; false
	 * gives local rows with update, delete and open-on-map actions.
	 */
	public class RegionProvinceAdapter extends BaseListAdapter<LinkedList<RegionParam>> implements SectionIndexer {
		private boolean showFlag = true;
		private ListView listView = null;

		public RegionProvinceAdapter() {

		}

		public void setFlag(boolean flag) {
			showFlag = flag;
		}

		public void setListView(ListView listView) {
			this.listView = listView;
		}

		/**
		 * Orders the cities inside each group by ID; the header stays first because its ID is the
		 * province key.
		 */
		public void setSort() {
			for (int i = 0; i < items.size(); i++) {
				LinkedList<RegionParam> itemList = items.get(i);
				Collections.sort(itemList, myCityComparator);
			}
		}

		/**
		 * Skips the refresh while the list is GONE. setListView must have been called first, or
		 * listView is null.
		 */
		public void notifyDataSetUpdate() {
			if (listView.getVisibility() != View.GONE) {
				notifyDataSetChanged();
			}
		}

		/**
		 * Searches every entry of every group, not only the headers.
		 */
		public boolean hasHotItem(RegionData regionData) {
			for (int i = 0; i < items.size(); i++) {
				LinkedList<RegionParam> itemList = items.get(i);
				for (int k = 0; k < itemList.size(); k++) {
					RegionData regionData2 = itemList.get(k).region;
					if (regionData2.regionID == regionData.regionID) {
						return true;
					}
				}
			}

			return false;
		}

		/**
		 * Compares group headers only, which in the hot adapter are the cities themselves, since
		 * each group holds one entry.
		 */
		public void removeHotItem(RegionData region) {
			for (int i = 0; i < items.size(); i++) {
				RegionData mapData = items.get(i).get(0).region;
				if (mapData.regionID == region.regionID) {
					items.remove(i);
					break;
				}
			}

			notifyDataSetUpdate();
		}

		/**
		 * Adds the city as a one-entry group and re-sorts with myLocalComparator, which orders
		 * single groups by ID.
		 */
		public void addHotItem(RegionData region) {
			LinkedList<RegionParam> arrlist = new LinkedList<RegionParam>();
			RegionParam param = new RegionParam(region, false);
			arrlist.add(param);

			((LinkedList) items).addFirst(arrlist);

			Collections.sort(items, myLocalComparator);

			notifyDataSetUpdate();
		}

		public int findItem(LinkedList<RegionParam> itemList, RegionData region) {
			for (int i = 0; i < itemList.size(); i++) {
				RegionParam param = itemList.get(i);
				if (param.region.regionID == region.regionID) {
					return i;
				}
			}
			return -1;
		}

		/**
		 * Removes the group whose header ID equals the region's province key; a region from
		 * another province leaves the list unchanged.
		 */
		public void removeBase(RegionData region) {
			String regionID = String.valueOf(region.regionID);

			String baseID = getBaseID(regionID);

			for (int i = 0; i < items.size(); i++) {
				RegionData mapData = items.get(i).get(0).region;
				String _regionID = String.valueOf(mapData.regionID);
				if (_regionID.equals(baseID)) {
					items.remove(i);
					break;
				}
			}

			notifyDataSetUpdate();
		}

		/**
		 * Works only on the group of the region's province. If that group has more than two
		 * entries, only the city is removed and its size subtracted from the header. Example:
		 * header 80 with cities 30 and 50 becomes header 50 with one city. Otherwise the whole
		 * group is dropped.
		 */
		public void removeItem(RegionData region) {
			String regionID = String.valueOf(region.regionID);
			String baseID = getBaseID(regionID);

			for (int i = 0; i < items.size(); i++) {
				LinkedList<RegionParam> itemList = items.get(i);
				RegionData mapData = itemList.get(0).region;
				String _regionID = String.valueOf(mapData.regionID);
				if (!_regionID.equals(baseID)) {
					continue;
				}

				if (itemList.size() > 2) {
					int k = findItem(itemList, region);
					if (k != -1) {
						itemList.remove(k);
						mapData.mapDataSize -= region.mapDataSize;
					}

				} else {
					items.remove(i);
				}

				break;
			}

			notifyDataSetUpdate();
		}

		/**
		 * If the province group exists, the city is appended, the group re-sorted by ID, and its
		 * size added to the header.
		 */
		public void addItem(RegionData region) {
			String regionID = String.valueOf(region.regionID);
			String baseID = getBaseID(regionID);

			boolean bFind = false;
			for (int i = 0; i < items.size(); i++) {
				LinkedList<RegionParam> itemList = items.get(i);
				RegionData mapData = itemList.get(0).region;
				String _regionID = String.valueOf(mapData.regionID);
				if (!_regionID.equals(baseID)) {
					continue;
				}

				RegionParam param = new RegionParam(region, false);
				itemList.add(param);

				Collections.sort(itemList, myCityComparator);

				mapData.mapDataSize += region.mapDataSize;
				bFind = true;
				break;
			}

			// With no group, a region that is its own key becomes a one-entry group. Any other
			// city gets a new group headed by a clone of its province record from cityMap, sized
			// to that city. New groups are re-sorted: by pinyin when showFlag is true, by
			// myLocalComparator otherwise.
			if (!bFind) {
				if (regionID.equals(baseID)) {
					LinkedList<RegionParam> arrlist = new LinkedList<RegionParam>();
					RegionParam param = new RegionParam(region, false);
					arrlist.add(param);

					((LinkedList) items).addFirst(arrlist);

				} else {
					LinkedList<RegionParam> arrlist = new LinkedList<RegionParam>();

					RegionData baseData = findBaseRegion(baseID);
					RegionData baseData2 = baseData.clone();
					baseData2.mapDataSize = region.mapDataSize;

					RegionParam param = new RegionParam(baseData2, false);
					arrlist.add(param);

					param = new RegionParam(region, false);
					arrlist.add(param);

					((LinkedList) items).addFirst(arrlist);
				}

				if (showFlag) {
					Collections.sort(items, myPingYinComparator);

				} else {
					Collections.sort(items, myLocalComparator);
				}
			}

			notifyDataSetUpdate();
		}

		/**
		 * Listeners are set on every call because recycled rows move between groups and must act
		 * on the group now shown.
		 */
		@SuppressLint("DefaultLocale")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.region_detail_item, null);

				holder = new ViewHolder();
				holder.rl_main = (ViewGroup) convertView.findViewById(R.id.rl_main);
				holder.iv_icon1 = (ImageView) convertView.findViewById(R.id.iv_icon1);
				holder.iv_icon2 = (ImageView) convertView.findViewById(R.id.iv_icon2);

				holder.main_title = (TextView) convertView.findViewById(R.id.main_title);
				holder.due_title = (TextView) convertView.findViewById(R.id.due_title);
				holder.due_update = (TextView) convertView.findViewById(R.id.due_update);

				holder.sub_title = (TextView) convertView.findViewById(R.id.sub_title);
				holder.ll_expand = (ViewGroup) convertView.findViewById(R.id.ll_expand);
				holder.detail_listView01 = (ListView) convertView.findViewById(R.id.detail_listView01);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final LinkedList<RegionParam> itemList = (LinkedList<RegionParam>) getItem(position);
			final RegionParam param0 = itemList.get(0);
			final RegionData mapData = param0.region;
			String strSize = FileUtils.getDataSize(mapData.mapDataSize);

			holder.main_title.setText(mapData.regionName);
			holder.sub_title.setText(strSize);

			holder.iv_icon2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// A group with more than one entry downloads as a province, a single entry as
					// a city.
					if (itemList.size() > 1) {
						startDownloadProvince(itemList, false);
					} else {
						startDownloadCity(mapData, false);
					}
				}
			});

			if (showFlag) {
				holder.iv_icon2.setVisibility(View.VISIBLE);
			} else {
				holder.iv_icon2.setVisibility(View.GONE);

				// The update label shows only when mUpdateMode is 1, the same mode in which
				// initTabsList keeps overdue regions in the local list.
				if (mUpdateMode == 1 && mapData.mapDataOverdue > 0) {
					holder.due_title.setText("有新数据");
					holder.due_title.setVisibility(View.VISIBLE);
					holder.due_update.setVisibility(View.VISIBLE);

					holder.sub_title.setVisibility(View.GONE);

				} else {
					holder.due_title.setVisibility(View.GONE);
					holder.due_update.setVisibility(View.GONE);

					holder.sub_title.setVisibility(View.VISIBLE);
				}

				holder.due_update.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						if (itemList.size() > 1) {
							startDownloadProvince(itemList, true);
						} else {
							startDownloadCity(mapData, true);
						}
					}
				});
			}

			// The nested list gets a copy without the header, so removing it there leaves the
			// adapter's group unchanged.
			if (itemList.size() > 1) {
				LinkedList<RegionParam> itemCities = new LinkedList<RegionParam>();
				itemCities.addAll(itemList);

				itemCities.removeFirst();

				RegionCityAdapter adapterCity = new RegionCityAdapter();
				adapterCity.setItems(itemCities);
				adapterCity.setFlag(showFlag);

				holder.detail_listView01.setAdapter(adapterCity);

				adapterCity.setOnItemClickListener(new OnItemClickListener() {

					@Override
					public void onItemClickListener(int position, RegionData regionData) {
						if (!showFlag) {
							go2CityRegion(regionData);
						}
					}
				});

				adapterCity.setOnItemLongClickListener(new OnItemLongClickListener() {

					@Override
					public void OnLongClickListener(int position, final RegionData regionData) {
						if (!showFlag) {
							CustomDialog dlg = new CustomDialog(mContext, "确定要删除数据吗？", new CustomDialog.OnCallback() {

								@Override
								public void onClick(boolean confirm) {
									if (confirm) {
										startEraseCity(regionData);
									}
								}
							});
							dlg.show();
						}
					}
				});

				holder.iv_icon1.setVisibility(View.VISIBLE);
			} else {
				holder.iv_icon1.setVisibility(View.GONE);
			}

			holder.rl_main.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View arg0) {
					if (!showFlag) {
						CustomDialog dlg = new CustomDialog(mContext, "确定要删除数据吗？", new CustomDialog.OnCallback() {

							@Override
							public void onClick(boolean confirm) {
								if (confirm) {
									if (itemList.size() == 1) {
										startEraseCity(mapData);

									} else {
										startEraseProvince(itemList);
									}
								}
							}
						});
						dlg.show();
					}

					return false;
				}
			});

			// Tapping a multi-city row toggles flag on the header param, so the expanded state
			// survives row recycling. Single local rows open the region on the map instead.
			holder.rl_main.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if (itemList.size() > 1) {
						param0.flag = !param0.flag;
						if (param0.flag) {
							holder.ll_expand.setVisibility(View.VISIBLE);
							holder.iv_icon1.setBackgroundResource(R.drawable.ic_close2);
						} else {
							holder.ll_expand.setVisibility(View.GONE);
							holder.iv_icon1.setBackgroundResource(R.drawable.ic_open2);
						}

					} else {
						if (!showFlag) {
							go2CityRegion(mapData);
						}
					}
				}
			});

			// Reapplies the stored expanded state, since the reused row may still show another
			// group's state.
			if (param0.flag) {
				holder.ll_expand.setVisibility(View.VISIBLE);
				holder.iv_icon1.setBackgroundResource(R.drawable.ic_close2);
			} else {
				holder.ll_expand.setVisibility(View.GONE);
				holder.iv_icon1.setBackgroundResource(R.drawable.ic_open2);
			}

			return convertView;
		}

		public class ViewHolder {
			ImageView iv_icon1, iv_icon2;
			TextView main_title, due_title, due_update, sub_title;
			ViewGroup rl_main, ll_expand;
			ListView detail_listView01;
		}

		/**
		 * Treats section as a character and returns the first group whose first name, converted
		 * with the same "重" to "c" replacement as the sorts, begins with that uppercase letter;
		 * returns -1 when none does.
		 */
		@SuppressWarnings("rawtypes")
		@Override
		@SuppressLint("DefaultLocale")
		public int getPositionForSection(int section) {
			for (int i = 0; i < items.size(); i++) {
				LinkedList<RegionParam> param = (LinkedList<RegionParam>) RegionProvinceAdapter.this.getItem(i);
				String l = PingYinUtil.converterToFirstSpell(param.get(0).region.regionName.replace("重", "c")).substring(0, 1);
				char firstChar = l.toUpperCase().charAt(0);
				if (firstChar == section) {
					return i;
				}
			}

			return -1;
		}

		@Override
		public int getSectionForPosition(int position) {
			return 0;
		}

		@Override
		public Object[] getSections() {
			return null;
		}
	}

	/**
	 * Rows for individual cities inside an expanded province, with the same meaning of showFlag.
	 * Clicks and long presses go to listeners set by the province adapter, which act only for
	 * local rows.
	 */
	public class RegionCityAdapter extends BaseListAdapter<RegionParam> {
		private boolean showFlag = true;
		private OnItemClickListener onItemListener = null;
		private OnItemLongClickListener onItemLongListener = null;

		public void setFlag(boolean flag) {
			showFlag = flag;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.region_detail_item_group, null);

				holder = new ViewHolder();
				holder.tv_maintitle = (TextView) convertView.findViewById(R.id.tv_maintitle);
				holder.tv_duetitle = (TextView) convertView.findViewById(R.id.tv_duetitle);
				holder.tv_dueupdate = (TextView) convertView.findViewById(R.id.tv_dueupdate);
				holder.tv_subtitle = (TextView) convertView.findViewById(R.id.tv_subtitle);
				holder.iv_subicon2 = (ImageView) convertView.findViewById(R.id.iv_subicon2);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final RegionParam subParam = (RegionParam) getItem(position);
			final RegionData subData = subParam.region;
			String strSize = FileUtils.getDataSize(subData.mapDataSize);

			holder.tv_maintitle.setText(subData.regionName);
			holder.tv_subtitle.setText(strSize);

			holder.iv_subicon2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					startDownloadCity(subData, false);
				}
			});

			if (showFlag) {
				holder.iv_subicon2.setVisibility(View.VISIBLE);

			} else {
				holder.iv_subicon2.setVisibility(View.GONE);

				if (mUpdateMode == 1 && subData.mapDataOverdue > 0) {
					holder.tv_duetitle.setText("有新数据");
					holder.tv_duetitle.setVisibility(View.VISIBLE);
					holder.tv_dueupdate.setVisibility(View.VISIBLE);

					holder.tv_subtitle.setVisibility(View.GONE);

				} else {
					holder.tv_duetitle.setVisibility(View.GONE);
					holder.tv_dueupdate.setVisibility(View.GONE);

					holder.tv_subtitle.setVisibility(View.VISIBLE);
				}

				holder.tv_dueupdate.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						startDownloadCity(subData, true);
					}
				});
			}

			// Row clicks do nothing until the province adapter has set a listener.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (onItemListener != null)
						onItemListener.onItemClickListener(position, subData);
				}
			});

			convertView.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					if (onItemLongListener != null)
						onItemLongListener.OnLongClickListener(position, subData);
					// A long press counts as handled only when a listener is set.
					return onItemLongListener != null;
				}
			});

			return convertView;
		}

		public class ViewHolder {
			TextView tv_maintitle, tv_duetitle, tv_dueupdate, tv_subtitle;
			ImageView iv_subicon2;
		}

		public void setOnItemClickListener(OnItemClickListener listener) {
			this.onItemListener = listener;
		}

		public void setOnItemLongClickListener(OnItemLongClickListener listener) {
			this.onItemLongListener = listener;
		}
	}

	/**
	 * Set by the province adapter on each nested city list to open a tapped local city on the map.
	 */
	public interface OnItemClickListener {
		void onItemClickListener(int position, RegionData regionData);
	}

	public interface OnItemLongClickListener {
		void OnLongClickListener(int position, RegionData regionData);
	}
	/**
	 * Limits the location-failure toast in initLocaitonCity's no-POI branch to one showing per
	 * fragment instance.
	 */
	boolean bShowMsg=true;
}
