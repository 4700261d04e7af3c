/*
 * Runs the route-planning screen. The user picks a start, an end and, for driving, up to three
 * pass points, then chooses a mode and starts planning. POIs arrive from fragment arguments or
 * from setPoiInfo, and onChaxunClicked checks them before queuing a TYPE_LONG_CLICK message on
 * chaxunHandler. That handler starts walking or bike routing through the map mediator, or jumps
 * straight to the result screen for driving and bus; plan and transit results come back through
 * the listener methods this class implements. The screen also fills home/company quick-route
 * panels for car and bus, a nearby-stop list and a traffic-restriction badge. State is shared
 * through RoutineResultFragment's static pass-point lists, the static currentRouteTypeId and
 * addingPassPointsOpt, and the persisted "routetype" setting, which every resume and sync path
 * reads back.
 */
package com.qihoo.msearch.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.qihoo.msearch.activity.AppGlobal;
import com.qihoo.msearch.activity.NavigationActivity;
import com.qihoo.msearch.base.adapter.PoiInfoBaseViewHolder;
import com.qihoo.msearch.base.adapter.PoiInfoBaseViewHolder.BuslineParam;
import com.qihoo.msearch.base.adapter.SearchPoiListBusAndSubwayAdapter;
import com.qihoo.msearch.base.barlibrary.ImmersionBar;
import com.qihoo.msearch.base.bean.BackUpSearchInfo;
import com.qihoo.msearch.base.bean.MapListIndexInfo;
import com.qihoo.msearch.base.bean.RoutineHistoryItem;
import com.qihoo.msearch.base.bean.SearchHistoryItem;
import com.qihoo.msearch.base.bean.SearchType;
import com.qihoo.msearch.base.control.CarPolicyDisplayer;
import com.qihoo.msearch.base.control.MapMediator;
import com.qihoo.msearch.base.control.RoutineHistoryListController;
import com.qihoo.msearch.base.dialog.AddRoutinePassPointsDialog;
import com.qihoo.msearch.base.dialog.AddRoutinePassPointsDialog.OnBackListener;
import com.qihoo.msearch.base.impl.SearchResultList;
import com.qihoo.msearch.base.listener.RoutineResultListener;
import com.qihoo.msearch.base.manager.HistoryManager;
import com.qihoo.msearch.base.utils.DisplayUtils;
import com.qihoo.msearch.base.utils.DotUtils;
import com.qihoo.msearch.base.utils.LimitsNumberUtils;
import com.qihoo.msearch.base.utils.LimitsNumberUtils.LimitsNumberInfo;
import com.qihoo.msearch.base.utils.ListViewUtils;
import com.qihoo.msearch.base.utils.LogUtils;
import com.qihoo.msearch.base.utils.MapUtil;
import com.qihoo.msearch.base.utils.SettingManager;
import com.qihoo.msearch.base.utils.ToastUtils;
import com.qihoo.msearch.debug.TestValue;
import com.qihoo.msearch.map.R;
import com.qihoo.msearch.quc.LoginUtils;
import com.qihoo.msearch.usc.VoiceInputDialog;
import com.qihoo.msearch.view.CustomLimitsDialog;
import com.qihoo.msearch.view.CustomLineView;
import com.qihoo.msearch.view.ScrollViewInnerListView;
import com.qihoo.sdk.report.QHStatAgent;
import com.qihoo.haosou.common.eventbus.QEventBus;
import com.qihoo.haosou.msearchpublic.util.NetworkUtils;
import com.qihoo.shenbian.bean.SingleAndDetailInfo;
import com.qihoo.shenbian.eventdefs.ApplicationEvents;
import com.norbelix.mobile.lbs.geocoder.Geocoder;
import com.norbelix.mobile.lbs.geocoder.QHAddress;
import com.norbelix.mobile.lbs.geocoder.RegeocodeResult;
import com.norbelix.mobile.lbs.location.QHLocationManager;
import com.norbelix.mobile.lbs.map.CameraPosition;
import com.norbelix.mobile.lbs.map.MapCtrl;
import com.norbelix.mobile.lbs.model.LatLng;
import com.norbelix.mobile.lbs.navi.QHNavi;
import com.norbelix.mobile.lbs.navi.QHNaviTrafficStatus;
import com.norbelix.mobile.lbs.navi.QHRouteInfo;
import com.norbelix.mobile.lbs.search.Search;
import com.norbelix.mobile.lbs.search.SearchResult;
import com.norbelix.mobile.lbs.search.SearchResult.CitySuggestion;
import com.norbelix.mobile.lbs.search.SearchResult.PoiInfo;
import com.norbelix.mobile.lbs.transit.QHTransitRoute;
import com.norbelix.mobile.lbs.transit.QHTransitRouteResult;
import com.norbelix.mobile.lbs.transit.QHTransitRouteSearch;
import com.norbelix.mobile.lbs.transit.QHTransitRouteSearch.OnTransitRouteListener;
import com.norbelix.mobile.lbs.transit.QHTransitSegment;
import com.norbelix.mobile.lbs.transit.QHTransitSegment.QHTransitItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * The fragment is its own listener for clicks, radio changes, mediator plan results, POI searches,
 * transit searches and nearby-stop item clicks, so all callbacks act on the same start_poi,
 * end_poi and action fields.
 */
@SuppressLint("NewApi")
public class RoutineFragment extends BaseFragment implements OnClickListener, OnCheckedChangeListener, 
														RoutineResultListener, Search.SearchListener, OnTransitRouteListener, OnItemClickListener {
	
	/**
	 * Passed as the caller tag to mapManager navigation calls and to AddRoutinePassPointsDialog,
	 * which identifies this screen to the places it opens.
	 */
	public static final String Tag = "RoutineFragment";
	
    /**
     * Argument key for the second POI JSON; onCreateView reads it only for ACTION_BOTH, where it
     * becomes the end point.
     */
    public static final String	KEY_JSON_1 = "arg_json_1";
    
    /**
     * Message code for chaxunHandler's location refresh; it differs from TYPE_LONG_CLICK (0), so
     * planning and location refresh can share one handler.
     */
    private static final int REFRESH_MY_POI = 1;
    
	/**
	 * Used as the "start planning" message code on chaxunHandler, sent by onChaxunClicked and by
	 * the automatic mode switches in the failure callbacks.
	 */
	public static final int TYPE_LONG_CLICK = 0;
	public static final int TYPE_MAP_POI = 1;

	/**
	 * The ACTION_* codes below say which slot a chosen POI fills. They travel as "arg" in
	 * newInstance, as the action field, and through search screens back into setPoiInfo. The
	 * values must stay distinct because setPoiInfo, onCreateView and onTransitRouteResult branch
	 * on plain equality.
	 */
	public static final int SEARCH_POINT = 1;
	public static final int ACTION_NONE = -1;	//默认无效
	public static final int ACTION_START = 1;	//点击起点
	public static final int ACTION_END = 2;		//点击终点
	public static final int ACTION_BOTH = 3;    //起点、终点都有
	public static final int ACTION_HOME = 4;    //回家
	public static final int ACTION_COMPANY = 5; //去公司
	public static final int ACTION_JUMP_HOME = 6;    //回家
	public static final int ACTION_JUMP_COMPANY = 7;
	public static final int ACTION_S_HOME = 8;
	public static final int ACTION_S_COMPANY = 9;
	public static final int ACTION_O_HOME = 10;
	public static final int ACTION_O_COMPANY = 11;
	public static final int ACTION_FAVORITE = 12;
	public static final int ACTION_PASS_POINT = 15; //输入途经点
    /**
     * Bus quick-route codes: setPoiInfo saves the place as home or company like
     * ACTION_HOME/COMPANY, but keeps the bus code in action so the transit result only updates the
     * bus quick-route text.
     */
    public static final int ACTION_BUS_HOME = 16;
    public static final int ACTION_BUS_COMPANY = 17;
    public static final int ACTION_MODIFY_PARKING = 31;
    public static final int ACTION_PANEL_OFTEN = 41;
    public static final int ACTION_PANEL_HOME = 42;
    public static final int ACTION_PANEL_COMPANY = 43;

    public static final int ACTION_NLP_START = 101;
    public static final int ACTION_NLP_END = 102;

    /**
     * currentRouteTypeId holds a radio-button view id, not the stored travel-mode integer. It is
     * static, so every instance shares it, and it is re-synced from the "routetype" setting in
     * onResume, onViewStateRestored and the history sync event.
     */
    public static final int DEFAULT_ROUTE_TYPE_ID = R.id.rb_jiache;
    public static int currentRouteTypeId = DEFAULT_ROUTE_TYPE_ID;

    private final String KEY_BUS_SUBWAY = "公交地铁";

	/**
	 * The last action code passed to setPoiInfo. onSearch* results pass it on to the chooser
	 * screens, and onTransitRouteResult uses it to tell quick-route requests from normal planning.
	 */
	private int action;

	RadioButton jiache, buxing, gongjiao, qixing;
	private RadioGroup rg_routine_type;
	private LinearLayout car_policy_container;
	private ImageButton add_pass_point;
	private TextView tv_pass_points;
	
	private Dialog alertDialog;
	private RadioButton radioButton;
	
	private ScrollView scrollView;
	public PoiInfo start_poi;
	public PoiInfo end_poi;
	
	/**
	 * When true and the walking button becomes checked, onCheckedChanged reruns planning at once
	 * and clears the flag, so each set triggers at most one replan.
	 */
	private boolean busSwitch2Walk;

	private ScrollViewInnerListView historyList;
	private RoutineHistoryListController historyListController;
	private TextView tv_start, tv_end;
	private RelativeLayout rl_pass_points;
	private View v_margin;
	private AddRoutinePassPointsDialog addPassPointDialog;
	
	/**
	 * Rotation on the refresh icon, started by the refresh click and cleared when onSearchNearby
	 * reports back.
	 */
	private Animation iv_rotate;
	private ImageView iv_more_bus_refresh;
	/** 添加途径点操作标记 */
	public static boolean addingPassPointsOpt = false;
	
	/**
	 * Kept in a field so the click listener on left_limits_number opens the dialog with the most
	 * recent lookup, not the one from when the listener was attached.
	 */
	private LimitsNumberUtils.LimitsNumberInfo limitsInfo;
	private View left_limits_number;
	private TextView tv_limits_text0;
	private	  TextView tv_limits_text1;
	private TextView tv_limits_text2;
	private TextView tv_limits_text3;

	View volumeBtn;
	/**
	 * Maps "home" and "company" to saved shortcut items. It is reloaded from HistoryManager in
	 * initQuickRoute, initBusQuickRoute and the quicknavigate path, and replaced by an empty map
	 * when HistoryManager returns null.
	 */
	private HashMap<String, SearchHistoryItem> shortCutItems;
	int searchfold = 0;
	
	/**
	 * Dismisses the pass-point dialog and drops the reference, so the next pass-point action
	 * builds a new dialog with the then-current start and end. It is called after jumping to the
	 * result screen.
	 */
	private void releaseDialog() {
		if (addPassPointDialog != null) {
			addPassPointDialog.dismiss();
			addPassPointDialog = null;
		}
	}
	
	/**
	 * Shrinks the start and end labels while the pass-point row takes up space; setTextSize15
	 * restores them. TextView.setTextSize(float) takes scaled pixels.
	 */
	private void setTextSize12() {
		if (tv_start != null) {
			tv_start.setTextSize(13);
		}
		if (tv_end != null) {
			tv_end.setTextSize(13);
		}
	}

	private void setTextSize15() {
		if (tv_start != null) {
			tv_start.setTextSize(15);
		}
		if (tv_end != null) {
			tv_end.setTextSize(15);
		}
	}
	
	/**
	 * Redraws the pass-point row from RoutineResultFragment.passPointsNameList. An empty list
	 * hides the row and shows the spacer, and three points hide the add button. One point shows
	 * its name alone; more show a count prefix and the names joined by "、", so ["A","B"] gives
	 * "2地：A、B". The views are used without null checks, so call it only after onCreateView.
	 */
	public void setPassPointsContent() {
		
		if (RoutineResultFragment.passPointsNameList.size() ==0) {
			rl_pass_points.setVisibility(View.GONE);
			v_margin.setVisibility(View.VISIBLE);
			setTextSize15();
		} else {
			rl_pass_points.setVisibility(View.VISIBLE);
			v_margin.setVisibility(View.GONE);
			setTextSize12();
			// Three is the pass-point cap; setPoiInfo enforces the same count when appending.
			if (RoutineResultFragment.passPointsNameList.size() == 3) {
				add_pass_point.setVisibility(View.GONE);
			} else {
				add_pass_point.setVisibility(View.VISIBLE);
			}
			
            StringBuilder pointsName = new StringBuilder(128);
            if (RoutineResultFragment.passPointsNameList.size() == 1) {
            	rl_pass_points.setVisibility(View.VISIBLE);
            	pointsName.append(RoutineResultFragment.passPointsNameList.get(0));
            } else {
            	rl_pass_points.setVisibility(View.VISIBLE);
            	pointsName.append( RoutineResultFragment.passPointsNameList.size() + "地：");
                for (int i = 0; i < RoutineResultFragment.passPointsNameList.size(); i++) {
                    pointsName.append(RoutineResultFragment.passPointsNameList.get(i));
                    if (i < RoutineResultFragment.passPointsNameList.size() - 1) {
                        pointsName.append("、");
                    }
                }
            }
			tv_pass_points.setText(pointsName.toString());
		}
	}	
	
	/**
	 * Sets the start and refreshes its label; refreshStartPoiTv checks tv_start for null, so this
	 * is safe before the view exists.
	 */
	public void setStartPoi(PoiInfo poi) {
		start_poi = poi;
		refreshStartPoiTv();
	}
	
	public PoiInfo getStartPoi() {
		return start_poi;
	}
	
	public PoiInfo getEndPoi() {
		return end_poi;
	}	
	
	/**
	 * Mirror of setStartPoi for the end point.
	 */
	public void setEndPoi(PoiInfo poi) {
		end_poi = poi;
		refreshEndPoiTv();
	}
	
	/**
	 * Android re-creates fragments through a public no-argument constructor, so all inputs go
	 * through the Bundle built by the newInstance factories.
	 */
	public RoutineFragment() {
		super();
	}
	
	/**
	 * The factories only differ in which Bundle keys they set. "fromTag" picks the back-navigation
	 * target in mHandler and the result-screen caller tag. "arg" is read as the entry action in
	 * onCreateView; when it is missing getInt gives 0, which matches no action code.
	 */
	public static RoutineFragment newInstance(String fromTag) {
		RoutineFragment f = new RoutineFragment();
		Bundle args = new Bundle();
		args.putString("fromTag", fromTag);
		f.setArguments(args);
		return f;
	}	
	
	public static RoutineFragment newInstance(String fromTag, int arg) {
		RoutineFragment f = new RoutineFragment();
		Bundle args = new Bundle();
		args.putString("fromTag", fromTag);
		args.putInt("arg", arg);
		f.setArguments(args);
		return f;
	}
	
	/**
	 * With "arg_json" but no "arg", onCreateView parses the POI yet takes the default branch, so
	 * the POI only matters if the action later matches.
	 */
	public static RoutineFragment newInstance(String fromTag, String json) {
		RoutineFragment f = new RoutineFragment();
		Bundle args = new Bundle();
		args.putString("fromTag", fromTag);
        args.putString("arg_json", json);
		f.setArguments(args);
		return f;
	}
	
	public static RoutineFragment newInstance(String fromTag, String json, int arg) {
		RoutineFragment f = new RoutineFragment();
		Bundle args = new Bundle();
		args.putString("fromTag", fromTag);
		args.putString("arg_json", json);
        args.putInt("arg", arg);
		f.setArguments(args);
		return f;
	}

	public static RoutineFragment newInstance(String fromTag, String json, String json1, int arg) {
		RoutineFragment f = new RoutineFragment();
		Bundle args = new Bundle();
		args.putString("fromTag", fromTag);
		args.putString("arg_json", json);
		args.putString(KEY_JSON_1, json1);
        args.putInt("arg", arg);
		f.setArguments(args);
		return f;
	}
	
    /**
     * Pushes the current start and end into the pass-point dialog. It does not null-check
     * addPassPointDialog; every caller calls it right after showing a non-null dialog.
     */
    private void setStartEndPoi() {
        if (end_poi != null) {
            addPassPointDialog.setEndPoi(end_poi);
        }
        if (start_poi != null) {
            addPassPointDialog.setStartPoi(start_poi);
        }
    }
    
	/**
	 * Entry point for a POI chosen elsewhere; arg picks the slot. A POI with both coordinates
	 * non-zero is used directly: start, end and pass point go through duplicate checks, while home
	 * and company variants save a shortcut and start a transit search from the current location. A
	 * POI with a zero coordinate is resolved by text search after reverse-geocoding the map.
	 * poiInfo must not be null, since its name is logged first.
	 */
	public void setPoiInfo(PoiInfo poiInfo, int arg) {
		
		LogUtils.d("RoutineFragmentsetPoiInfo = " + poiInfo.name);
		
		// Stored before any branch runs, so even a rejected POI leaves action set for later search
		// callbacks.
		action = arg;
		
        if (poiInfo.x != 0 && poiInfo.y != 0) { // 说明PoiInfo来自于列表或者是地图搜索
            poiInfo.name.replaceAll("\n", "");
            if (arg == ACTION_START) {
            	
            	// Points count as equal when their coordinates agree after multiplying by 1000 and
            	// truncating to int. For example, x values 116.4891 and 116.4899 both become
            	// 116489 and clash. On a clash the hidden dialog is reopened, so the user lands
            	// back in pass-point editing.
            	for (int i = 0; i < RoutineResultFragment.passPointsPoiInfo.size(); i++) {
            		if ((int)(RoutineResultFragment.passPointsPoiInfo.get(i).x * 1000) == (int) (poiInfo.x * 1000) && (int)(RoutineResultFragment.passPointsPoiInfo.get(i).y * 1000) == (int) (poiInfo.y * 1000)) {
            			ToastUtils.show(getActivity(), "途经点与起终点不能相同");
            			if (addPassPointDialog != null && !addPassPointDialog.isShowing() ) {
            				addPassPointDialog.show();
                            setStartEndPoi();
            			}
            			return;
            		}
            	}
            	
            	// A start equal to the current end is rejected with a toast, and the old start is
            	// kept.
            	if (end_poi != null && (int)(end_poi.x * 1000) == (int)(poiInfo.x * 1000) && (int)(end_poi.y * 1000) == (int)(poiInfo.y * 1000)) {
        			ToastUtils.show(getActivity(), "起点与终点不能相同");
        			return;
        		}
            	
                start_poi = poiInfo;
                if (tv_start != null) {
                    refreshStartPoiTv();
                }
			    // A hidden dialog means a pass-point flow is under way, so it is reopened with the
			    // new start. Otherwise, if the fragment is paused, check is set so onResume calls
			    // preChaxunClicked once.
			    if (addPassPointDialog != null && !addPassPointDialog.isShowing()) {
			    	addPassPointDialog.show();
			    	setStartEndPoi();
				} else {
                    LogUtils.d("fragment isResume 1 = " + isResume + " check = " + check );
				   if (!isResume) {
				   	   check = true;
				   }
				}
			} else if (arg == ACTION_END) {
				// The end branch repeats the start branch's checks with the roles swapped: clashes
				// with a pass point or with the start are rejected before end_poi changes.
				for (int i = 0; i < RoutineResultFragment.passPointsPoiInfo.size(); i++) {
            		if ((int)(RoutineResultFragment.passPointsPoiInfo.get(i).x * 1000) == (int) (poiInfo.x * 1000) && (int)(RoutineResultFragment.passPointsPoiInfo.get(i).y * 1000) == (int) (poiInfo.y * 1000)) {
            			ToastUtils.show(getActivity(), "途经点与起终点不能相同");
            			if (addPassPointDialog != null && !addPassPointDialog.isShowing() ) {
            				addPassPointDialog.show();
                            setStartEndPoi();
            			}
            			return;
            		}
            	}
				if (start_poi != null && (int)(start_poi.x * 1000) == (int)(poiInfo.x * 1000) && (int)(start_poi.y * 1000) == (int)(poiInfo.y*1000)) {
        			ToastUtils.show(getActivity(), "起点与终点不能相同");
        			return;
        		}
				end_poi = poiInfo;
				if (tv_end != null) {
					refreshEndPoiTv();
				}
			    if (addPassPointDialog != null && !addPassPointDialog.isShowing()) {
			    	addPassPointDialog.show();
			    	setStartEndPoi();
				} else {
                    LogUtils.d("fragment isResume 1 = " + isResume + " check = " + check );
					   if (!isResume) {
					   	   check = true;
					   }
				}
			} else if (arg == ACTION_PASS_POINT) {
				// A new pass point must differ from every existing pass point and from the end and
				// the start. Each check uses the same truncated-coordinate comparison and reopens
				// the dialog on a clash.
				if (poiInfo != null) {
					
					for (int i = 0; i < RoutineResultFragment.passPointsPoiInfo.size(); i++) {
	            		if ((int)(RoutineResultFragment.passPointsPoiInfo.get(i).x * 1000) == (int) (poiInfo.x * 1000) && (int)(RoutineResultFragment.passPointsPoiInfo.get(i).y * 1000) == (int) (poiInfo.y * 1000)) {
	            			ToastUtils.show(getActivity(), "途经点不能相同");
	            			if (addPassPointDialog != null && !addPassPointDialog.isShowing() ) {
	            				addPassPointDialog.show();
	                            setStartEndPoi();
	            			}
	            			return;
	            		}
	            	}
	            	
	            	if (end_poi != null && (int)(end_poi.x * 1000) == (int)(poiInfo.x * 1000) && (int)(end_poi.y * 1000) == (int)(poiInfo.y * 1000)) {
	        			ToastUtils.show(getActivity(), "途经点与起终点不能相同");
	        			if (addPassPointDialog != null && !addPassPointDialog.isShowing() ) {
	        				addPassPointDialog.show();
                            setStartEndPoi();
	        			}
	        			return;
	        		}
	 
	            	if (start_poi != null && (int)(start_poi.x * 1000) == (int)(poiInfo.x * 1000) && (int)(start_poi.y * 1000) == (int)(poiInfo.y * 1000)) {
	        			ToastUtils.show(getActivity(), "途经点与起终点不能相同");
	        			if (addPassPointDialog != null && !addPassPointDialog.isShowing() ) {
	        				addPassPointDialog.show();
                            setStartEndPoi();
	        			}
	        			return;
	        		}
                    // First pass point of this fragment: the dialog is built with the current
                    // start and end, and the POI is appended to the static lists before
                    // resetPassPointViewItem so the new row shows up in the dialog.
                    if (addPassPointDialog == null) {
                    	addPassPointDialog = new AddRoutinePassPointsDialog(getActivity(), start_poi, end_poi, mapManager, Tag);
                    	RoutineResultFragment.addPassPointsPoiInfo(poiInfo);
                    	RoutineResultFragment.addPassPointNameList(poiInfo.name);
                    	addPassPointDialog.resetPassPointViewItem();
                    	addPassPointDialog.show();
                    	addPassPointDialog.setOnBackListener(new OnBackListener() {

							@Override
							public void onBack() {
								addPassPointDialog.dismiss();
							}
                    		
                    	});
						return;
					} else {
					    // show() is wrapped because it can throw IllegalStateException; the catch
					    // lets the start/end update and the list change below still run.
					    try {
						    if (addPassPointDialog != null && !addPassPointDialog.isShowing()) {
							    addPassPointDialog.show();
							}
					    } catch (IllegalStateException e) {
					    	e.printStackTrace();
					    }
					    if (addPassPointDialog != null && start_poi != null) {
							addPassPointDialog.setStartPoi(start_poi);	
					    }
	                    if (addPassPointDialog != null && end_poi != null) {
							addPassPointDialog.setEndPoi(end_poi);
	                    }
					    // A non-null static tempPoiInfo sends the POI to modifyPassPointItem,
					    // which replaces an item instead of appending. onClick clears tempPoiInfo
					    // before each add or edit flow.
					    if (addPassPointDialog != null && AddRoutinePassPointsDialog.tempPoiInfo != null) {
						    addPassPointDialog.modifyPassPointItem(poiInfo);
						    return;	
					    } else {
					    	// With three points already stored the POI is dropped, a toast
					    	// explains the limit, and the add button is hidden to match
					    	// setPassPointsContent.
					    	if (RoutineResultFragment.passPointsPoiInfo.size() == 3) {
					    		ToastUtils.show(getActivity().getApplicationContext(),
											"最多设置3个途经点");
					    		if (addPassPointDialog != null &&
					    				!addPassPointDialog.isShowing()) {
								    addPassPointDialog.show();
                                    setStartEndPoi();
								}
					    		add_pass_point.setVisibility(View.GONE);
							} else {
								if (addPassPointDialog != null) {
									RoutineResultFragment.addPassPointsPoiInfo(poiInfo);
				                	RoutineResultFragment.addPassPointNameList(poiInfo.name);
				                	addPassPointDialog.resetPassPointViewItem();
								}
							}
						}
					}
				}
			} else if (arg == ACTION_COMPANY || arg == ACTION_JUMP_COMPANY) {

                LogUtils.d("RoutineFragment arg == ACTION_COMPANY ");
				action = ACTION_COMPANY;
                SearchHistoryItem searchHistoryItem = new SearchHistoryItem();
                searchHistoryItem.poiInfo = poiInfo;
                HistoryManager.getHistoryManager().saveShortCutItem("company", searchHistoryItem);
				QHLocationManager manager = QHLocationManager.makeInstance(mContext);
				manager.addOftenLoc(searchHistoryItem.poiInfo.y, searchHistoryItem.poiInfo.x, searchHistoryItem.poiInfo.name, false);
				ToastUtils.show(getActivity().getApplicationContext(),
						"已成功设置公司的位置");
				
				PoiInfo myPoi = mapManager.getMapMediator().getMyPoi();
				// onBusPlanRoutine shows a toast and returns when the current location is still
				// null, so nothing is retried later.
				onBusPlanRoutine(myPoi, poiInfo);
            } else if (arg == ACTION_HOME || arg == ACTION_JUMP_HOME) {

                LogUtils.d("RoutineFragment arg == ACTION_HOME ");
				action = ACTION_HOME;
                SearchHistoryItem searchHistoryItem = new SearchHistoryItem();
                searchHistoryItem.poiInfo = poiInfo;
                HistoryManager.getHistoryManager().saveShortCutItem("home", searchHistoryItem);
				QHLocationManager manager = QHLocationManager.makeInstance(mContext);
				// The home variants pass true here; home and company share the same
				// save/register/plan sequence.
				manager.addOftenLoc(searchHistoryItem.poiInfo.y, searchHistoryItem.poiInfo.x, searchHistoryItem.poiInfo.name, true);
				ToastUtils.show(getActivity().getApplicationContext(),
						"已成功设置家的位置");
				
				PoiInfo myPoi = mapManager.getMapMediator().getMyPoi();
				onBusPlanRoutine(myPoi, poiInfo);

            } else if (arg == ACTION_BUS_HOME) {
                action = ACTION_BUS_HOME;
                SearchHistoryItem searchHistoryItem = new SearchHistoryItem();
                searchHistoryItem.poiInfo = poiInfo;
                HistoryManager.getHistoryManager().saveShortCutItem("home", searchHistoryItem);
                QHLocationManager manager = QHLocationManager.makeInstance(mContext);
                manager.addOftenLoc(searchHistoryItem.poiInfo.y, searchHistoryItem.poiInfo.x, searchHistoryItem.poiInfo.name, true);
                ToastUtils.show(getActivity().getApplicationContext(), "已成功设置家的位置");

                PoiInfo myPoi = mapManager.getMapMediator().getMyPoi();
                onBusPlanRoutine(myPoi, poiInfo);

            } else if (arg == ACTION_BUS_COMPANY) {
                action = ACTION_BUS_COMPANY;
                SearchHistoryItem searchHistoryItem = new SearchHistoryItem();
                searchHistoryItem.poiInfo = poiInfo;
                HistoryManager.getHistoryManager().saveShortCutItem("company", searchHistoryItem);
                QHLocationManager manager = QHLocationManager.makeInstance(mContext);
                manager.addOftenLoc(searchHistoryItem.poiInfo.y, searchHistoryItem.poiInfo.x, searchHistoryItem.poiInfo.name, false);
                ToastUtils.show(getActivity().getApplicationContext(), "已成功设置公司的位置");

                PoiInfo myPoi = mapManager.getMapMediator().getMyPoi();
                LogUtils.d("fragment action ACTION_BUS_COMPANY = " + action);
                onBusPlanRoutine(myPoi, poiInfo);
            }
        } else {      
        	// Unresolved point: the POI is kept in the poiInfo field for mHandler, and a progress
        	// dialog appears. The reverse geocode runs on a new worker thread, and its result
        	// comes back to the main thread as mHandler message 2, where views and mSearch are
        	// used.
        	mapManager.showProgress();
        	this.poiInfo = poiInfo;
        	Thread geoThread = new Thread(new Runnable() {
    			@Override
    			public void run() {
    				// A fixed screen point is sampled; mHandler samples the same point again and
    				// stores its coordinate as the search center.
    				Point center = new Point(DisplayUtils.screenWidth() / 2, DisplayUtils.screenWidth() / 2);
    				LatLng geopoi = mapManager.getMapMediator().getScreenCoor(center);
    				Geocoder geocoder = new Geocoder(null);
    				MapUtil.initGeoSignature(getActivity().getApplicationContext());
    				RegeocodeResult result = geocoder.getResultFromLocation(geopoi.latitude, geopoi.longitude);
    				Message msg = Message.obtain();
    				msg.what = 2;
    				msg.obj = result;
    				mHandler.sendMessage(msg);
    			}
    		});
			geoThread.start();
        }
	}
	
	/**
	 * Plans a driving route from the current location to endPoi, only to fill a quick-route time
	 * label and traffic bar. It returns false, doing nothing, when the location is unknown. The
	 * listener it installs clears itself on success or failure. With isSecond true and a company
	 * saved, the company request starts only inside this callback, so the two requests take turns
	 * on the mediator's single result listener.
	 */
	public boolean getRouteInfo(final boolean isSecond, final TextView tvTime, final CustomLineView routeline, final PoiInfo endPoi) {
		
		boolean result = false;
		PoiInfo startPoi = mapManager.getMapMediator().getMyPoi();
		if (startPoi != null) {
			mapManager.getMapMediator().setHasMarker(false);
			mapManager.getMapMediator().setResultListener(new RoutineResultListener(){

				@Override
				public void onRoutePlanSuccess(long sender, int type,
						QHRouteInfo[] routes) {
					mapManager.getMapMediator().setResultListener(null);
					mapManager.hideProgress();
					// Only the first route (index 0) is shown, and traffic status is read for the
					// same index.
					if (routes.length > 0) {
						int selectIndex = 0;
						QHRouteInfo routeInfo = routes[selectIndex];
						String timeStr = MapUtil.getTimeInstr(routeInfo.getTotalTime());
						
						//解析路况信息
						List<CustomLineView.LineInfo> list = new ArrayList<CustomLineView.LineInfo>();
						int lastType = -1;
						int lastLength = 0;
						QHNaviTrafficStatus[] trafficStatus = mapManager.getMapMediator()
								.getTrafficStatus(selectIndex);
						for (QHNaviTrafficStatus naviTrafficStatus : trafficStatus) {
							if (naviTrafficStatus != null) {
								// Traffic levels map to bar types: blocked 4, very slow 3, slow 2,
								// unblocked 1, anything else 0.
								int curType = 0;
								if (naviTrafficStatus.getTrafficStatus() == QHNaviTrafficStatus.kTrafficStatusBlocked) {
									curType = 4;
								} else if (naviTrafficStatus.getTrafficStatus() == QHNaviTrafficStatus.kTrafficStatusVerySlow) {
									curType = 3;
								} else if (naviTrafficStatus.getTrafficStatus() == QHNaviTrafficStatus.kTrafficStatusSlow) {
									curType = 2;
								} else if (naviTrafficStatus.getTrafficStatus() == QHNaviTrafficStatus.kTrafficStatusUnBlocked) {
									curType = 1;
								} else {
									curType = 0;
								}
								
								
								//合并相同类型的路况
								if (lastType != curType && lastType != -1) {
									CustomLineView.LineInfo info = new CustomLineView.LineInfo();
									info.type = lastType;
									info.length = lastLength;
									list.add(info);
									lastLength = 0;
								}
								
								lastType = curType;
								lastLength += naviTrafficStatus.getLength();
							}
						}
						
						CustomLineView.LineInfo info = new CustomLineView.LineInfo();
						info.type = lastType;
						info.length = lastLength;
						list.add(info);
						
						tvTime.setText(timeStr);
						routeline.setData(list);
						routeline.invalidate();
					}
					// Chains the company request after home; it runs on failure too, so one failed
					// home plan does not block the company time.
					if (isSecond && searchHistoryItem_gongsi != null) {
						getRouteInfo(false, tv_gongsi_time, lv_gongsi_routeline, searchHistoryItem_gongsi.poiInfo);
					}
				}

				@Override
				public void onRoutePlanFail(int errorCode, int detailCode) {
					mapManager.getMapMediator().setResultListener(null);
					mapManager.hideProgress();
					if (isSecond && searchHistoryItem_gongsi != null) {
						getRouteInfo(false, tv_gongsi_time, lv_gongsi_routeline, searchHistoryItem_gongsi.poiInfo);
					}
				}

				
				
			});
            // Driving policy comes from the "carpolicy114" setting and defaults to 0.
            int policyID = SettingManager.getInstance().getInt("carpolicy114", 0);
            mapManager.getMapMediator().startRoutine(MapUtil.getLatLng(startPoi), MapUtil.getLatLng(endPoi), QHNavi.kTravelByCar, policyID);	
			result = true;
		}
		return result;
	}
	
	/**
	 * 搜索附近的公交地铁
	 */
	private SearchResult mSearchResult = null;
	/**
	 * Searches a fixed keyword within 2000 m of the current location and stores matching backup
	 * search info on the map view controller first. Results arrive in onSearchNearby. Without a
	 * current location no search is sent, and any exception is only logged.
	 */
	private void searchNearByBus() {
		try {
			Search search = new Search(mContext, this);
			int radius = 2000;
			java.util.HashMap<String, String> extra = MapUtil.getGeneralSearchParams();
			BackUpSearchInfo backUpSearchInfo = BackUpSearchInfo.buildForAround(search, radius, extra);
			mapManager.getMapMediator().getMapViewController().setBackUpSearchInfo(backUpSearchInfo);
			PoiInfo myPoi = mapManager.getMapMediator().getMyPoi();
			if (myPoi != null) {
				// Search.setLocation takes latitude (y) first, then longitude (x), as in every
				// call in this class.
				search.setLocation(myPoi.y, myPoi.x);
				search.searchNearby("公交地铁", myPoi.y, myPoi.x, radius);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private SearchPoiListBusAndSubwayAdapter busAndSubwayAdapter;
	private TextView tv_gongsi;
	private TextView tv_gongsi_time;
	private TextView tv_gongsi_set;
	private View iv_gongsi_edit;
	private CustomLineView lv_gongsi_routeline;
	private RelativeLayout rl_history_item;

    private TextView tv_bus_home_name;
    private View tv_bus_home_root;
    private TextView tv_bus_home_set;
    private View iv_bus_home_edit;
    private TextView tv_bus_company_name;
    private View tv_bus_company_root;
    private TextView tv_bus_company_set;
    private View iv_bus_company_edit;

	/**
	 * 标题我家
	 */
	private TextView tv_home;
	private TextView tv_home_time;
	private TextView tv_home_set;
	private View iv_home_edit;
	private CustomLineView lv_home_routeline;

	private View tv_home_root;
	private View tv_gongsi_root;
	private SearchHistoryItem searchHistoryItem_home = null;
	private SearchHistoryItem searchHistoryItem_gongsi = null;
	/**
	 * For bus, walk and bike modes the history row is shown only if some saved entry has type 1, 3
	 * or 4, the codes saveRoutineHistory writes for bus, walk and bike. With none, it is hidden
	 * only when an account name is present; in driving mode it is always shown. The local
	 * currentRouteTypeId shadows the static field and comes from the stored setting.
	 */
	private void isHistoryVisible(RelativeLayout rl_history_item) {
		
		
		    List<RoutineHistoryItem> routineHistoryItem = HistoryManager.getHistoryManager().getRoutineHistoryItem();
		    
		    List<RoutineHistoryItem> busAndWalkRoutineHistoryItems = new ArrayList<RoutineHistoryItem>();
		    int traMode = SettingManager.getInstance().getInt("routetype", 1);
	    	int currentRouteTypeId = MapUtil.getRouteUIID(traMode);
            if (currentRouteTypeId == R.id.rb_gongjiao || currentRouteTypeId == R.id.rb_buxing || currentRouteTypeId == R.id.rb_qixing ) {
		        for (int i = 0; i < routineHistoryItem.size(); i++) {
			    
			        if (routineHistoryItem.get(i).type == 1 || 
					    	routineHistoryItem.get(i).type == 3 ||
					    	routineHistoryItem.get(i).type == 4) {
				    busAndWalkRoutineHistoryItems.add(routineHistoryItem.get(i));
			        }
			
		        }
		    if (busAndWalkRoutineHistoryItems.size() == 0) {
		    	if (!TextUtils.isEmpty(LoginUtils.Instance().lastAccountName)) {
				rl_history_item.setVisibility(View.GONE);
		    	}
		    } else {
			    rl_history_item.setVisibility(View.VISIBLE);
		    }
		    } else {
		    	rl_history_item.setVisibility(View.VISIBLE);
		    }
 

	}
	
	/**
	 * Registers on the default bus and on the "RoutineFragment" bus so the onEventMainThread
	 * methods receive events; onDestroy unregisters from both in the same way.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		QEventBus.getEventBus().register(this);
	    QEventBus.getEventBus("RoutineFragment").register(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    	// Builds the view, wires listeners, restores start, end and pass points, applies the entry
    	// arguments, starts the restriction lookup and the history list, binds the quick-route
    	// panels, and may start planning right away. Many later methods use these views without
    	// null checks, so they must run after this method.
    	super.onCreateView(inflater, container, savedInstanceState);
		setContentView(R.layout.fragment_routine);
		View view = getContentView();
		
		view.findViewById(R.id.routine_back).setOnClickListener(this);
        volumeBtn = view.findViewById(R.id.iv_search_topbar_volume);
        volumeBtn.setOnClickListener(this);
		
		View tintView = view.findViewById(R.id.tint_view);
		ImmersionBar.with(this).statusBarColor(R.color.default_map_margin_color).statusBarDarkFont(true).titleBarMarginTop(tintView).init();
	
		add_pass_point = (ImageButton) view.findViewById(R.id.ibtn_add_pass_point);
		add_pass_point.setOnClickListener(this);
		
		view.findViewById(R.id.iv_huhuan).setOnClickListener(this);
		rg_routine_type = (RadioGroup) view.findViewById(R.id.rg_routine_type);
		// fromTag is used further down to pick the html5 entry behavior.
		String fromTag = getArguments().getString("fromTag");
	
		rg_routine_type.setOnCheckedChangeListener(this);
		

		tv_start = (TextView) view.findViewById(R.id.tv_qidian);
		tv_start.setOnClickListener(this);
		tv_end = (TextView) view.findViewById(R.id.tv_zhongdian);
		tv_end.setOnClickListener(this);
		
		rl_pass_points =(RelativeLayout) view.findViewById(R.id.rl_pass_points);
		tv_pass_points = (TextView) view.findViewById(R.id.tv_pass_points);
		rl_pass_points.setOnClickListener(this);
		v_margin =  view.findViewById(R.id.v_margin);
		
        // The pass-point lists are static on RoutineResultFragment, so they survive this view and
        // are shown again here.
        if (RoutineResultFragment.passPointsNameList.size() > 0 ) {
        	setPassPointsContent();
        } else {
			rl_pass_points.setVisibility(View.GONE);
			v_margin.setVisibility(View.VISIBLE);
			setTextSize15();
        }
		
		// setMyPoi only queues REFRESH_MY_POI, so location filling runs after this method returns
		// and sees the flags set below, such as isWaitingMyPoi.
		setMyPoi();
		
        // One Search instance is created per fragment, with this as listener, and reused for all
        // POI and bus searches.
        if (mSearch == null) {
            mSearch = new Search(mContext, this);
            MapUtil.initSearchSignature(mContext);
        }
		
		if (start_poi != null && !TextUtils.isEmpty(start_poi.name)) {
			refreshStartPoiTv();
		}
		
		if (end_poi != null && !TextUtils.isEmpty(end_poi.name)) {
			refreshEndPoiTv();
		}

		jiache = (RadioButton) rg_routine_type.findViewById(R.id.rb_jiache);
		buxing = (RadioButton) rg_routine_type.findViewById(R.id.rb_buxing);
		gongjiao = (RadioButton) rg_routine_type.findViewById(R.id.rb_gongjiao);
		qixing = (RadioButton) rg_routine_type.findViewById(R.id.rb_qixing);

		
//		处理从poi搜索或者地图返回的点
		if (isFirstComing) {
			
			// Arguments are applied only while isFirstComing is true. Gson returns null for a
			// missing JSON string, and the resulting NullPointerException on poiInfo.name is
			// caught below, so a bad argument leaves the fields untouched.
			String json_poi = getArguments().getString("arg_json");
			PoiInfo poiInfo = new Gson().fromJson(json_poi, PoiInfo.class);
			int action = getArguments().getInt("arg");
			
		    try {
				if (action == ACTION_END) {
					end_poi = poiInfo;
					tv_end.setText(poiInfo.name);
				} else if (action == ACTION_START) {

					start_poi = poiInfo;
					tv_start.setText(poiInfo.name);
					// isPlanRoute lets initQuickRoute request quick-route travel times. The end,
					// pass-point and both-points entries leave it false on first entry.
					isPlanRoute = true;
				} else if (action == ACTION_PASS_POINT) {
					RoutineResultFragment.addPassPointsPoiInfo(poiInfo);
					RoutineResultFragment.addPassPointNameList(poiInfo.name);
					setPassPointsContent();
				} else if (action == ACTION_BOTH) {
				    start_poi = poiInfo;
				    tv_start.setText(poiInfo.name);
                    String json_end = getArguments().getString(KEY_JSON_1);
                    PoiInfo poiInfo_end = new Gson().fromJson(json_end, PoiInfo.class);
				    end_poi = poiInfo_end;
				    tv_end.setText(poiInfo_end.name);
				} else {
					// The jump variants go through setPoiInfo, which saves the shortcut, rewrites
					// action to HOME/COMPANY and starts a transit search.
					if (action == ACTION_JUMP_HOME || action == ACTION_JUMP_COMPANY) {
						// 自动规划
						setPoiInfo(poiInfo, action);
					}
					isPlanRoute = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			isPlanRoute = true;
		}
		
		left_limits_number = view.findViewById(R.id.left_limits_number);
		tv_limits_text0 = (TextView) view.findViewById(R.id.tv_limits_text0);
		tv_limits_text1 = (TextView) view.findViewById(R.id.tv_limits_text1);
		tv_limits_text2 = (TextView) view.findViewById(R.id.tv_limits_text2);
		tv_limits_text3 = (TextView) view.findViewById(R.id.tv_limits_text3);
		showLimitsDialog();
		
		scrollView = (ScrollView) view.findViewById(R.id.sv_result_container);
		historyList = (ScrollViewInnerListView) view.findViewById(R.id.history_list);
		historyList.setScrollView(scrollView);
        historyListController = new RoutineHistoryListController();
        historyListController.setMainView(historyList);
        historyListController.setMediator(mapManager.getMapMediator());
        historyListController.refreshData();

		rl_history_item =(RelativeLayout) view.findViewById(R.id.rl_history_item);
		isHistoryVisible(rl_history_item);
		
		quick_navi = (LinearLayout) view.findViewById(R.id.quick_navi);
		    lv_home_routeline = (CustomLineView) view.findViewById(R.id.lv_home_routeline);
		    tv_home_time = (TextView) view.findViewById(R.id.tv_home_time);
		    tv_home_root = view.findViewById(R.id.tv_home_root);
		    tv_home_root.setOnClickListener(this);
		    iv_home_edit = view.findViewById(R.id.iv_home_edit);
		    iv_home_edit.setOnClickListener(this);
		    tv_home_set = (TextView) view.findViewById(R.id.tv_home_set);
		    tv_home = (TextView) view.findViewById(R.id.tv_home);
		
		    lv_gongsi_routeline = (CustomLineView) view.findViewById(R.id.lv_company_routeline);
		    tv_gongsi_time = (TextView) view.findViewById(R.id.tv_company_time);
		    tv_gongsi_root = view.findViewById(R.id.tv_company_root);
		    tv_gongsi_root.setOnClickListener(this);
		    iv_gongsi_edit = view.findViewById(R.id.iv_company_edit);
		    iv_gongsi_edit.setOnClickListener(this);
		    tv_gongsi_set = (TextView) view.findViewById(R.id.tv_company_set);
		    tv_gongsi = (TextView) view.findViewById(R.id.tv_company);
        ll_bus_quick_navi = view.findViewById(R.id.ll_bus_quick_navi);
        tv_bus_home_name = (TextView) view.findViewById(R.id.tv_bus_home_name);
        tv_bus_home_root = view.findViewById(R.id.tv_bus_home_root);
        tv_bus_home_root.setOnClickListener(this);
        iv_bus_home_edit = view.findViewById(R.id.iv_bus_home_edit);
        iv_bus_home_edit.setOnClickListener(this);
        tv_bus_home_set = (TextView) view.findViewById(R.id.tv_bus_home_set);

        tv_bus_company_name = (TextView) view.findViewById(R.id.tv_bus_company_name);
        tv_bus_company_root = view.findViewById(R.id.tv_bus_company_root);
        tv_bus_company_root.setOnClickListener(this);
        iv_bus_company_edit = view.findViewById(R.id.iv_bus_company_edit);
        iv_bus_company_edit.setOnClickListener(this);
        tv_bus_company_set = (TextView) view.findViewById(R.id.tv_bus_company_set);

        ll_nearby_bus = (LinearLayout) view.findViewById(R.id.ll_nearby_bus);
        lv_bus_result = (ListView) view.findViewById(R.id.lv_bus_result);
        lv_bus_result.setOnItemClickListener(this);
        tv_bus_more = (TextView) view.findViewById(R.id.tv_bus_more);
        tv_bus_more.setVisibility(View.GONE);
        tv_bus_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
				goMapPoiList(mSearchResult, "公交地铁");
            }
        });
        iv_more_bus_refresh = (ImageView) view.findViewById(R.id.iv_more_bus_refresh);
        iv_more_bus_refresh.setOnClickListener(new View.OnClickListener() {
        	@Override
        	public void onClick(View v) {
                iv_rotate = AnimationUtils.loadAnimation(v.getContext(), R.anim.anim_rotate_loading);
                iv_more_bus_refresh.setAnimation(iv_rotate);
                iv_more_bus_refresh.startAnimation(iv_rotate);
                try {
                	searchNearByBus();
                } catch (Exception e) {
                	e.printStackTrace();
                }
				DotUtils.onEvent("cl_bus_refresh_nearbystation");
        	 }
        });
                 
		// For html5 entries the navi data action decides. "topoi" uses the current location as
		// start. The line-map actions plan at once and report errors. "quicknavigate" plans to the
		// saved home or company, or tells the user it is not set.
		if (isFirstComing) {
			if ("html5".equals(fromTag)) {
				if("topoi".equals(mapManager.getMapMediator().getNaviData().action)) {
					PoiInfo myPoi = mapManager.getMapMediator().getMyPoi();
					if (myPoi != null) {
						tv_start.setText(myPoi.name);
					} 
					start_poi = myPoi;
					// A failure here is retried, not reported: isWaitingMyPoi makes the queued
					// REFRESH_MY_POI handler plan once both points exist.
					int errorCode = onChaxunClicked(start_poi, end_poi);
					if (errorCode != 0) {
						isWaitingMyPoi = true;
					}

				} else if("walklinemap".equals(mapManager.getMapMediator().getNaviData().action)) {
					int errorCode = onChaxunClicked(start_poi, end_poi);
					if (errorCode != 0) {
						showError(errorCode);
					}
					
				} else if("buslinemap".equals(mapManager.getMapMediator().getNaviData().action)) {
					int errorCode = onChaxunClicked(start_poi, end_poi);
					if (errorCode != 0) {
						showError(errorCode);
					}
					

				} else if("carlinemap".equals(mapManager.getMapMediator().getNaviData().action)) {
					int errorCode = onChaxunClicked(start_poi, end_poi);
					if (errorCode != 0) {
						showError(errorCode);
					}
				} else if ("quicknavigate".equals(mapManager.getMapMediator().getNaviData().action)){ //车载快捷设置
					shortCutItems = HistoryManager.getHistoryManager().getShortCutItems();
					if (shortCutItems == null) {
						shortCutItems = new HashMap<String, SearchHistoryItem>();
					}
					if ("home".equals(mapManager.getMapMediator().getNaviData().quicktype)) {
						SearchHistoryItem searchHistoryItem = shortCutItems.get("home");
						if (searchHistoryItem == null) {
							ToastUtils.show(mContext, "您还没有设置回家的位置");
						} else {
							PoiInfo myPoi = mapManager.getMapMediator().getMyPoi();
							if (myPoi == null) {
								isWaitingMyPoi = true;
								// While waiting for the location, a cancelable progress dialog
								// lets the user abort; the company branch below waits without one.
								mapManager.showProgress(new OnCancelListener() {
									@Override
									public void onCancel(DialogInterface dialog) {
										mSearch.cancelSearch();
										mapManager.hideProgress();
									}
								});
							} else {
								onHomeShortCutClicked();
							}
						}
					} else if ("company".equals(mapManager.getMapMediator().getNaviData().quicktype)) {
						SearchHistoryItem searchHistoryItem = shortCutItems.get("company");
						if (searchHistoryItem == null) {
							ToastUtils.show(mContext, "您还没有设置公司的位置");
						} else {
							PoiInfo myPoi = mapManager.getMapMediator().getMyPoi();
							if (myPoi == null) {
								isWaitingMyPoi = true;
							} else {
								onCompanyShortCutClicked();
							}
						}
					}
				}
			} else {
				// Non-html5 first entry plans immediately when an end was supplied; a failure
				// marks planning as waiting for the location, which may fill the start.
				int action = getArguments().getInt("arg");
				if (action == ACTION_END || action == ACTION_BOTH) {
					int errorCode = onChaxunClicked(start_poi, end_poi);
					if (errorCode != 0) {
						isWaitingMyPoi = true;
					} 
				} 
			}
		}

        // Uses the action field, which setPoiInfo rewrote for the jump variants. The shortcut
        // items are only loaded by initQuickRoute (from onResume), so on a first creation they can
        // still be null and the end is then left unchanged.
        if (action == ACTION_HOME || action == ACTION_JUMP_HOME) {
        	if (searchHistoryItem_home != null) {
        		end_poi = searchHistoryItem_home.poiInfo;
        		tv_end.setText(searchHistoryItem_home.poiInfo.name);
            } 
        } else if (action == ACTION_COMPANY || action == ACTION_JUMP_COMPANY ) {
        	if (searchHistoryItem_gongsi != null) {
        		end_poi = searchHistoryItem_gongsi.poiInfo;
        		tv_end.setText(searchHistoryItem_gongsi.poiInfo.name);
        	} 
        }

        if (action == ACTION_BUS_HOME ) {
            if (searchHistoryItem_home != null) {
                end_poi = searchHistoryItem_home.poiInfo;
                tv_end.setText(searchHistoryItem_home.poiInfo.name);
            }
        } else if (action == ACTION_BUS_COMPANY) {
            if (searchHistoryItem_gongsi != null) {
                end_poi = searchHistoryItem_gongsi.poiInfo;
                tv_end.setText(searchHistoryItem_gongsi.poiInfo.name);
            }
        }
        
        // Clears the one-shot marker so the failure callbacks may switch modes automatically
        // again.
        isSwitchWithRules = false;
        // A re-created view that came from SearchOftenFragment navigates back to that tag right
        // away.
        if (!isFirstComing && getArguments() != null) {
        	String key_from = getArguments().getString("fromTag");
        	if ("SearchOftenFragment".equals(key_from)) {
        		mapManager.back2Tag("SearchOftenFragment");
        	} 
        }
        
        rl_bottom_routine = (RelativeLayout) view.findViewById(R.id.rl_bottom_routine);
        car_policy_container = (LinearLayout) view.findViewById(R.id.car_policy_container);
        // The displayer is wired to the mediator and container and not kept in a field.
        CarPolicyDisplayer carPolicyDisplayer = new CarPolicyDisplayer();
        carPolicyDisplayer.setMediator(mapManager.getMapMediator());
        carPolicyDisplayer.setMainView(car_policy_container);
        
        // Driving mode restores the pass-point row and add button from the static list. It reopens
        // the hidden dialog when a pass-point flow was in progress, which addingPassPointsOpt
        // records; other modes hide all pass-point UI.
        if (currentRouteTypeId == R.id.rb_jiache) {
			if (RoutineResultFragment.passPointsNameList.size() > 0) {
				rl_pass_points.setVisibility(View.VISIBLE);
				v_margin.setVisibility(View.GONE);
				setPassPointsContent();
			} else {
				rl_pass_points.setVisibility(View.GONE);
				v_margin.setVisibility(View.VISIBLE);
				setTextSize15();
				
			}
			if (RoutineResultFragment.passPointsNameList.size() == 3) {
				add_pass_point.setVisibility(View.GONE);
			} else {
				add_pass_point.setVisibility(View.VISIBLE);
			}
        	
			LogUtils.d("Fragment addPassPointsClickFlag = " + addingPassPointsOpt + " null != addPassPointDialog " + (null != addPassPointDialog));
            if (RoutineResultFragment.passPointsNameList.size() > 0 && addingPassPointsOpt && addPassPointDialog != null && !addPassPointDialog.isShowing()) {
            	addPassPointDialog.show();
            }
		} else {
			add_pass_point.setVisibility(View.GONE);
			rl_pass_points.setVisibility(View.GONE);
			v_margin.setVisibility(View.VISIBLE);
			setTextSize15();
		}
		
		refreshLoginAccount();
		return view;
	}
	
	/**
	 * Only a visible fragment refreshes the login prompt; a hidden one catches up in
	 * onCreateView's refreshLoginAccount.
	 */
	public void onEventMainThread(ApplicationEvents.SynLoginSuccessEvent event) {
		if (isVisible()) {
			refreshLoginAccount();
		} 
	}	
	
	/**
	 * currentRouteTypeId is set before setChecked, so the onCheckedChanged callback sees no mode
	 * change and skips its mode-switch block, while history is refreshed here instead.
	 */
	public void onEventMainThread(ApplicationEvents.SynQueryHistoryEvent event) {

		if (isVisible()) {
			int routeTypeID = SettingManager.getInstance().getInt("routetype", 1);
			int routeUIID = MapUtil.getRouteUIID(routeTypeID);
			currentRouteTypeId = routeUIID;
	        radioButton = (RadioButton) rg_routine_type.findViewById(routeUIID);
			radioButton.setChecked(true);
			if (historyListController != null) {
				historyListController.refreshData();
				
				isHistoryVisible(rl_history_item);
			}
		}
	}
	
	/**
	 * From 20:00 the second list entry (tomorrow) is shown, otherwise the first, so listParam
	 * needs at least two entries in the evening. val is split on commas: "1,6" shows 1 and 6 plus
	 * the restriction label. A single "不限" is shown alone. Any other single value shows in a
	 * smaller 9 dip font with the second slot hidden.
	 */
	LimitsNumberUtils.OnCallback mLimitsNumberCallBack= new LimitsNumberUtils.OnCallback() {
		@Override
		public void onSuccess(LimitsNumberInfo result) {
			if (result == null) {
				return;
			}
			limitsInfo = result;
			LimitsNumberUtils.LimitsNumberParam param = null;
			boolean isToday = true;
			int hour = MapUtil.getHour();
			if (hour >= 20 && hour < 24) {
				isToday = false;
			}
			if (isToday) {
				param = result.listParam.get(0);
				tv_limits_text0.setText("今日");
			} else {
				param = result.listParam.get(1);
				tv_limits_text0.setText("明日");
			}
			String[] arr = param.val.split(",");
			if (arr.length > 1) {
				tv_limits_text1.setText(arr[0]);
				tv_limits_text1.setVisibility(View.VISIBLE);
				tv_limits_text2.setText(arr[1]);
				tv_limits_text2.setVisibility(View.VISIBLE);
				tv_limits_text3.setText("限行");
			} else {
				if (arr[0].equals("不限")) {
					tv_limits_text3.setText(arr[0]);
				} else {
					tv_limits_text1.setText(arr[0]);
					tv_limits_text1.setVisibility(View.VISIBLE);
					tv_limits_text1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 9);
					tv_limits_text2.setVisibility(View.GONE);
					tv_limits_text3.setText("限行");
				}
			}
			left_limits_number.setVisibility(View.VISIBLE);
			left_limits_number.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					CustomLimitsDialog dlg = new CustomLimitsDialog(getActivity(), new CustomLimitsDialog.OnCallback() {
						@Override
						public void onClick() {
							// Uses limitsInfo at click time, so a newer lookup result is opened
							// even from an older listener.
							mapManager.go2Webview("RoutineFragment", limitsInfo.url);
						}
					});
					dlg.setData(limitsInfo.listParam);
					dlg.show();
				}
			});
		}

		@Override
		public void onFail(String error) {

		}
	};
	/**
	 * Runs the restriction lookup only in driving mode, read from the stored setting, not from
	 * currentRouteTypeId. The start point stands in when the current location is unknown; any
	 * exception is logged and leaves the badge as it was.
	 */
	protected void showLimitsDialog() {
		try {
			int routeTypeID = SettingManager.getInstance().getInt("routetype", 1);
			int routeUIID = MapUtil.getRouteUIID(routeTypeID);
			if (routeUIID == R.id.rb_jiache) {
				String city = mapManager.getMapMediator().getMyCity();
				PoiInfo poiInfo = mapManager.getMapMediator().getMyPoi();
				if (poiInfo == null) {
					poiInfo = start_poi;
				}
				LimitsNumberUtils.parseLimitsNumber(AppGlobal.getBaseApplication(), city, poiInfo, mLimitsNumberCallBack);
			} else {
				left_limits_number.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Reloads the shortcuts and fills the driving home and company panels. Near a saved place, the
	 * time and bar are hidden and a near text is shown; otherwise the bar is shown and a time is
	 * requested when isPlanRoute is set. Home is planned first, with the company chained unless
	 * near the company. The company is planned on its own only when near home. Example: far from
	 * both gives home then company; near home gives company only.
	 */
	private void initQuickRoute() {
		
		shortCutItems = HistoryManager.getHistoryManager().getShortCutItems();
		if (shortCutItems == null) {
			shortCutItems = new HashMap<String, SearchHistoryItem>();
		}

		searchHistoryItem_home = shortCutItems.get("home");
		searchHistoryItem_gongsi = shortCutItems.get("company");
		PoiInfo myPoi = mapManager.getMapMediator().getMyPoi();
		boolean isHome = MapUtil.isNearBy(myPoi, searchHistoryItem_home);
		boolean isCompany = MapUtil.isNearBy(myPoi, searchHistoryItem_gongsi);
		String dest = "回家";
		String content = "点击设置";
		if (searchHistoryItem_home != null) {
			if (isHome) {
				content = "在家附近";
				tv_home_time.setVisibility(View.GONE);
		        lv_home_routeline.setVisibility(View.GONE);
		        tv_home_set.setText(content);
			    tv_home_set.setVisibility(View.VISIBLE);
			} else {
				content = searchHistoryItem_home.poiInfo.name;
				tv_home_time.setVisibility(View.VISIBLE);
	    		lv_home_routeline.setVisibility(View.VISIBLE);
	    		tv_home_set.setText(content);
			    tv_home_set.setVisibility(View.INVISIBLE);
			}
            tv_home.setText(dest);
			iv_home_edit.setVisibility(View.VISIBLE);
			if (isPlanRoute && !isHome) {
	            getRouteInfo(isCompany ? false : true, tv_home_time, lv_home_routeline, searchHistoryItem_home.poiInfo);
			}
			
		} else {
            tv_home.setText(dest);
            tv_home_set.setText(content);
			iv_home_edit.setVisibility(View.GONE);
			lv_home_routeline.setVisibility(View.GONE);
		}
		dest = "去公司";
		content = "点击设置";
		if (searchHistoryItem_gongsi != null) {
			if (isCompany) {
				content = "在公司附近";
				tv_gongsi_time.setVisibility(View.GONE);
				lv_gongsi_routeline.setVisibility(View.GONE);
			    tv_gongsi_set.setText(content);
			    tv_gongsi_set.setVisibility(View.VISIBLE);
			}  else {
				content = searchHistoryItem_gongsi.poiInfo.name;
				tv_gongsi_time.setVisibility(View.VISIBLE);
	    		lv_gongsi_routeline.setVisibility(View.VISIBLE);
	    		tv_gongsi_set.setText(content);
			    tv_gongsi_set.setVisibility(View.INVISIBLE);
			} 
            tv_gongsi.setText(dest);
			iv_gongsi_edit.setVisibility(View.VISIBLE);
			
			if (isPlanRoute && isHome && !isCompany) {
	    		getRouteInfo(false, tv_gongsi_time, lv_gongsi_routeline, searchHistoryItem_gongsi.poiInfo);
			}
		} else {
            tv_gongsi.setText(dest);
            tv_gongsi_set.setText(content);
			iv_gongsi_edit.setVisibility(View.GONE);
			lv_gongsi_routeline.setVisibility(View.GONE);
		}
	}
	
	
	/**
	 * Both times are parsed from "HH:mm", so all three Dates fall on the same epoch day and only
	 * the time of day is compared. Bounds are exclusive: 05:00 gives false and 05:01 gives true.
	 */
	public boolean isMoring() {
		SimpleDateFormat df = new SimpleDateFormat("HH:mm");// 设置日期格式
		
		Date now = null;
		Date beginTime = null;
		Date endTime = null;
		try {
			
			now = df.parse(df.format(new Date()));
			beginTime = df.parse("05:00");
			endTime = df.parse("09:00");
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return belongCalendar(now, beginTime, endTime);
	}
	/**
	 * Same comparison for 20:00 to 23:59, exclusive, so a time of exactly 23:59 is not night.
	 */
	public boolean isNight() {
		SimpleDateFormat df = new SimpleDateFormat("HH:mm");// 设置日期格式
		
		Date now = null;
		Date beginTime = null;
		Date endTime = null;
		try {
			
			now = df.parse(df.format(new Date()));
			beginTime = df.parse("20:00");
			endTime = df.parse("23:59");
			
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return belongCalendar(now, beginTime, endTime);
	}
	/**
	 * Strict after and before, so a time equal to either bound is outside the range.
	 */
	private boolean belongCalendar(Date nowTime, Date beginTime, Date endTime) {
		// 设置当前时间
		Calendar date = Calendar.getInstance();
		date.setTime(nowTime);
		
		// 设置开始时间
		Calendar begin = Calendar.getInstance();
		begin.setTime(beginTime);
		
		// 设置结束时间
		Calendar end = Calendar.getInstance();
		end.setTime(endTime);
		
		// 处于开始时间之后，和结束时间之前的判断
		return date.after(begin) && date.before(end);
	}
	/**
	 * Fills the bus home and company panels. Near a saved place, the panel shows a time-of-day
	 * greeting or the near text. Away from it, the panel shows the bus-line summary that
	 * onTransitRouteResult saved in HistoryManager, in grey when it is the "more plans" fallback
	 * or empty. Without a saved place, a grey prompt to set it is shown. Callers wrap it in
	 * try/catch.
	 */
	private void initBusQuickRoute() {
		
        shortCutItems = HistoryManager.getHistoryManager().getShortCutItems();
        if (shortCutItems == null) {
            shortCutItems = new HashMap<String, SearchHistoryItem>();
        }
        
		searchHistoryItem_home = shortCutItems.get("home");
		searchHistoryItem_gongsi = shortCutItems.get("company");
		PoiInfo myPoi = mapManager.getMapMediator().getMyPoi();
		boolean isHome = MapUtil.isNearBy(myPoi, searchHistoryItem_home);
		boolean isCompany = MapUtil.isNearBy(myPoi, searchHistoryItem_gongsi);
		String contentHome = "设置家的位置，随时随地显示回家的公交";
        LogUtils.d("RoutineFragment searchHistoryItem_home != null "
                + (searchHistoryItem_home != null));
        if (searchHistoryItem_home != null) {
			String homeAddr = searchHistoryItem_home.poiInfo.name;
			if (isHome) {
				contentHome = "在家附近";
                tv_bus_home_name.setText(contentHome);
                // Near home: in the morning or at night the second line shows a greeting and the
                // first the near-home text. At other times the first line shows the address and
                // the second the near-home text.
                if (isMoring()) {
					tv_bus_home_set.setText("上午好，美好的一天开始了");
                } else if (isNight()) {
					tv_bus_home_set.setText("每天提醒自己，不要忘记梦想");
                } else {
				    tv_bus_home_set.setText(contentHome);
				    tv_bus_home_name.setText(homeAddr);
                }
				tv_bus_home_set.setTextColor(mContext.getResources().getColor(R.color.grey_text));
				tv_bus_home_name.setTextColor(mContext.getResources().getColor(R.color.grey_text));
			} else {
				tv_bus_home_name.setVisibility(View.VISIBLE);
				tv_bus_home_name.setText(homeAddr);
				String strBusLine1= HistoryManager.getHistoryManager().getBusHomeRoutine();
				if (!TextUtils.isEmpty(strBusLine1) && strBusLine1.contains("更多公交")) {
					tv_bus_home_set.setTextColor(mContext.getResources().getColor(R.color.grey_text));
			    } else {
				    tv_bus_home_set.setTextColor(mContext.getResources().getColor(R.color.default_map_color));
			    }
				tv_bus_home_set.setText(strBusLine1);
				if (TextUtils.isEmpty(strBusLine1)) {
					tv_bus_home_set.setText("查看更多公交方案");
					tv_bus_home_set.setTextColor(mContext.getResources().getColor(R.color.grey_text));
				}
            } 
        } else {
            tv_bus_home_name.setVisibility(View.GONE);
            tv_bus_home_set.setText(contentHome);
			tv_bus_home_set.setTextColor(mContext.getResources().getColor(R.color.grey_text));
        }
	    String contentCompany = "设置公司的位置，随时随地显示去公司的公交";
        if (searchHistoryItem_gongsi != null) {
			String companyAddr = searchHistoryItem_gongsi.poiInfo.name;
			if (isCompany) {
				contentCompany = "在公司附近";
                tv_bus_company_name.setText(contentCompany);
                if (isMoring()) {
					tv_bus_company_set.setText("早起的鸟儿有虫吃");
                } else if (isNight()) {
					tv_bus_company_set.setText("加班辛苦了");
                } else {
                    tv_bus_company_name.setText(companyAddr);
                	tv_bus_company_set.setText(contentCompany);
                }
				tv_bus_company_set.setTextColor(mContext.getResources().getColor(R.color.grey_text));
				tv_bus_company_name.setTextColor(mContext.getResources().getColor(R.color.grey_text));
			}  else {
				tv_bus_company_name.setText(companyAddr);
				String strBusLine= HistoryManager.getHistoryManager().getBusCompanyRoutine();
				if (strBusLine.contains("更多公交")) {
					tv_bus_company_set.setTextColor(mContext.getResources().getColor(R.color.grey_text));
			    } else {
				   tv_bus_company_set.setTextColor(mContext.getResources().getColor(R.color.default_map_color));
			    }
				tv_bus_company_set.setText(strBusLine);
				if (TextUtils.isEmpty(strBusLine)) {
					tv_bus_company_set.setText("查看更多公交方案");
					tv_bus_company_set.setTextColor(mContext.getResources().getColor(R.color.grey_text));
				}
			} 
		} else {
            tv_bus_company_name.setVisibility(View.GONE);
			tv_bus_company_set.setText(contentCompany);
			tv_bus_company_set.setTextColor(mContext.getResources().getColor(R.color.grey_text));
		}
	}

	/**
	 * Clears the label when no start is set. The white color is applied only with a name, so an
	 * empty label keeps whatever color it had.
	 */
	public void refreshStartPoiTv() {
		if (start_poi != null && tv_start != null) {
			tv_start.setText(start_poi.name);
			tv_start.setTextColor(Color.parseColor("#ffffff"));
		} else if (tv_start != null) {
			tv_start.setText("");
		}
	}

	public void refreshEndPoiTv() {
		if (end_poi != null && tv_end != null) {
			tv_end.setText(end_poi.name);
			tv_end.setTextColor(Color.parseColor("#ffffff"));
		} else if (tv_end != null) {
			tv_end.setText("");
		}
	}

	/**
	 * Reads the stored travel mode. 1 shows the car-only panels and 0 shows the bus quick route
	 * and nearby stops. Setting currentRouteTypeId before setChecked keeps onCheckedChanged from
	 * re-running its mode-switch block.
	 */
	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);
		
		int routeTypeID = SettingManager.getInstance().getInt("routetype", 1);
		int routeUIID = MapUtil.getRouteUIID(routeTypeID);
		currentRouteTypeId = routeUIID;
        radioButton = (RadioButton) rg_routine_type.findViewById(routeUIID);
		radioButton.setChecked(true);
        if (routeTypeID == 1) { //默认是车行的
			quick_navi.setVisibility(View.VISIBLE);
			car_policy_container.setVisibility(View.VISIBLE);
			rl_bottom_routine.setVisibility(View.VISIBLE);
        } else {
            quick_navi.setVisibility(View.GONE);
			car_policy_container.setVisibility(View.GONE);	
			rl_bottom_routine.setVisibility(View.GONE);
        }
        
        if (routeTypeID == 0) {
            ll_bus_quick_navi.setVisibility(View.VISIBLE);
			ll_nearby_bus.setVisibility(View.VISIBLE);
            
        } else {
            ll_bus_quick_navi.setVisibility(View.GONE);
			ll_nearby_bus.setVisibility(View.GONE);
        }
	}

	/**
	 * Clears the waiting and pass-point flags and the static tempPoiInfo, and drops queued handler
	 * messages. A delayed back press, a queued plan start or a location refresh therefore cannot
	 * touch the destroyed views.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		isWaitingMyPoi = false;
		addingPassPointsOpt = false;
		AddRoutinePassPointsDialog.tempPoiInfo = null;
		if (mHandler != null) {
			mHandler.removeCallbacksAndMessages(null);
		}
		if (chaxunHandler != null) {
			chaxunHandler.removeCallbacksAndMessages(null);
		}
	}
	
	/**
	 * Unregisters from both buses that onCreate registered on, and drops the restriction callback.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
	    QEventBus.getEventBus().unregister(this);
	    QEventBus.getEventBus("RoutineFragment").unregister(this);
        mLimitsNumberCallBack = null;
	    System.gc();
	}
	
	
	/**
	 * Shows the history list's no-login state when no account name is recorded.
	 */
	protected void refreshLoginAccount() {
		if (historyListController != null) {
			if (TextUtils.isEmpty(LoginUtils.Instance().lastAccountName)) {
				historyListController.showNoLogin(true);
				
			} else {
				historyListController.showNoLogin(false);
			}
		}
	}
	
	/**
	 * isWaitingMyPoi means planning waits for the current location and is consumed by the
	 * REFRESH_MY_POI handler. check means a POI arrived while paused and is consumed by onResume.
	 * isResume follows onResume and onPause.
	 */
	private boolean	isWaitingMyPoi;
	private boolean check;
	private boolean isResume;
	boolean isCityToCity = false;
    /** 是否直接执行路径规划操作 */
    private boolean isPlanRoute = false;
	/**
	 * Runs planning deferred through check, re-syncs the mode from the setting, resets the
	 * pass-point row, and reloads both quick-route panels; initQuickRoute may start time planning.
	 * A cached nearby-stop result is shown again.
	 */
	@Override
	public void onResume() {
		super.onResume();
        isResume = true;
		if (check) {
			preChaxunClicked();
			check = false;
		}
		int traMode = SettingManager.getInstance().getInt("routetype", 1);
    	currentRouteTypeId = MapUtil.getRouteUIID(traMode);

        if (currentRouteTypeId == R.id.rb_jiache) {
			if (RoutineResultFragment.passPointsNameList.size() != 0) {
				rl_pass_points.setVisibility(View.VISIBLE);
				v_margin.setVisibility(View.GONE);
				setTextSize12();
			} else {
				rl_pass_points.setVisibility(View.GONE);
				v_margin.setVisibility(View.VISIBLE);
				setTextSize15();
			}
		} else {
			rl_pass_points.setVisibility(View.GONE);
			add_pass_point.setVisibility(View.GONE);
			v_margin.setVisibility(View.VISIBLE);
			setTextSize15();
		}
		
		initQuickRoute();
		try {
			initBusQuickRoute();
		} catch (Exception e) {
			e.printStackTrace();
		}

        if (mSearchResult != null) {
            showBusLineList(mSearchResult);
        }
	}
	
	/**
	 * Planning is posted to a main-thread Handler, so it runs after the current lifecycle call
	 * returns. Nothing happens unless both points are set; showError ignores a 0 result.
	 */
	public void preChaxunClicked () {
		if (start_poi != null && end_poi != null) {
			new Handler().post(new Runnable() {
				@Override
				public void run() {
					int errorCode = onChaxunClicked(start_poi, end_poi);
					showError(errorCode);
				}
			});
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
        isResume = false;
	}

	
	/**
	 * Queues the refresh instead of running it, so it runs after the caller finishes setting up.
	 */
	public void setMyPoi() {
        chaxunHandler.sendEmptyMessage(REFRESH_MY_POI);
	}

	/**
	 * A hidden dialog is shown again with fresh start and end and rebuilt rows, and a missing one
	 * is created with the current points. A dialog that is already showing is left alone.
	 */
	private void dealAddPassPointsDlg() {
		    		
				if (addPassPointDialog != null && !addPassPointDialog.isShowing()) {
					
					addPassPointDialog.show();
					setStartEndPoi();
                    addPassPointDialog.resetPassPointViewItem();
				} 
        		if (addPassPointDialog == null) {
                	addPassPointDialog = new AddRoutinePassPointsDialog(getActivity(), start_poi, end_poi, mapManager, Tag);
                	addPassPointDialog.show();
                	addPassPointDialog.setOnBackListener(new OnBackListener() {
						@Override
						public void onBack() {
							addPassPointDialog.dismiss();
						}                	
                	});
        	}
	}
	
	/**
	 * Click dispatch. Pass-point flows set addingPassPointsOpt so onCreateView can reopen the
	 * dialog on return, and clear tempPoiInfo so the next chosen POI is appended. Other actions
	 * clear addingPassPointsOpt.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.routine_back) {
			onBackClicked();
			addingPassPointsOpt = false;
		} else if (v.getId() == R.id.iv_search_topbar_volume) {
            DotUtils.onEvent("cl_routeplan_mic");
            VoiceInputDialog.CreateDialog(getActivity(), mapManager, new VoiceInputDialog.OnCallback() {
                @Override
                public void onClick(String suggest) {
					if (mapManager != null) {
						mapManager.go2Search(suggest, "search", 0);
					}
                }
            });
        } else if (v.getId() == R.id.ibtn_add_pass_point) {
			onAddPassPointsClicked();
			addingPassPointsOpt = true;
			AddRoutinePassPointsDialog.tempPoiInfo = null;
		} else if (v.getId() == R.id.tv_qidian) {
			DotUtils.onEvent("pointstart_driving_route");
			if(rl_pass_points.getVisibility() == View.VISIBLE ) {
		    	dealAddPassPointsDlg();
		    	addingPassPointsOpt = true;
		    	AddRoutinePassPointsDialog.tempPoiInfo = null;
		    } else {
		    	onQidianClicked();
		    	addingPassPointsOpt = false;
		    }
		    
		} else if (v.getId() == R.id.tv_zhongdian) {
			DotUtils.onEvent("pointend_driving_route");
			if(rl_pass_points.getVisibility() == View.VISIBLE ) {
		    	dealAddPassPointsDlg();
		    	addingPassPointsOpt = true;
		    	AddRoutinePassPointsDialog.tempPoiInfo = null;
		    } else {
		    	onZhongdianClicked();
		    	addingPassPointsOpt = false;
		    }
		} else if (v.getId() == R.id.rl_pass_points) {
			DotUtils.onEvent("pointend_tv_pass_points");
	    	dealAddPassPointsDlg();
	    	addingPassPointsOpt = true;
	    	AddRoutinePassPointsDialog.tempPoiInfo = null;
			
		} else if (v.getId() == R.id.bt_right) {
			int errorCode = onChaxunClicked(start_poi, end_poi);
			addingPassPointsOpt = false;
			if (currentRouteTypeId == R.id.rb_buxing) {
				DotUtils.onEvent("walking_route");
			} else if (currentRouteTypeId == R.id.rb_jiache) {
				DotUtils.onEvent("driving_route");
			} else if (currentRouteTypeId == R.id.rb_gongjiao) {
				DotUtils.onEvent("busing_route");
			} else if (currentRouteTypeId == R.id.rb_qixing) {
				DotUtils.onEvent("biking_route");
			}
			showError(errorCode);
		} else if (v.getId() == R.id.iv_huhuan) {
			DotUtils.onEvent("pointchange_busing_route");
			onHuhuanClicked();
			if (currentRouteTypeId == R.id.rb_jiache) {
				setPassPointsContent();
			}
		} else if (v.getId() == R.id.iv_home_edit) {
			onRightDrawableClicked(v);
			addingPassPointsOpt = false;
		} else if (v.getId() == R.id.iv_company_edit) {
			onRightDrawableClicked(v);
			addingPassPointsOpt = false;
		} else if (v.getId() == R.id.tv_home_root) {
			DotUtils.onEvent("cl_drivrout_gohome");
			onHomeShortCutClicked();
			addingPassPointsOpt = false;
		} else if (v.getId() == R.id.tv_company_root) {
             DotUtils.onEvent("cl_drivrout_gocompany");
			onCompanyShortCutClicked();
			addingPassPointsOpt = false;
		} else if (v.getId() == R.id.iv_bus_home_edit) {
            onBusRightDrawableClicked(v);
			addingPassPointsOpt = false;
		} else if (v.getId() == R.id.iv_bus_company_edit) {
            onBusRightDrawableClicked(v);
			addingPassPointsOpt = false;
		} else if (v.getId() == R.id.tv_bus_home_root) {
			DotUtils.onEvent("cl_bus_home");
			onBusHomeShortCutClicked();
			addingPassPointsOpt = false;
		} else if (v.getId() == R.id.tv_bus_company_root) {
			DotUtils.onEvent("cl_bus_company");
            onBusCompanyShortCutClicked();
			addingPassPointsOpt = false;
		}
	}
	
	/**
	 * The edit icons open the search screen with ACTION_HOME or ACTION_COMPANY, so the chosen
	 * place goes through setPoiInfo's save-shortcut path.
	 */
	protected void onRightDrawableClicked(View v) {
		if (v.getId() == R.id.iv_home_edit) {
            if (mapManager != null) {
                DotUtils.onEvent("gohome_xg_route");
                mapManager.go2SearchOftenWithHint("输入住址", null, Tag, ACTION_HOME);
            }
		} else if (v.getId() == R.id.iv_company_edit) {
			if (mapManager != null) {
                DotUtils.onEvent("gocompany_xg_route");
                mapManager.go2SearchOftenWithHint("输入公司地址", null, Tag, ACTION_COMPANY);
            }
		}
	}

    /**
     * Bus panel edit icons use the bus action codes, so the transit result refreshes the bus
     * quick-route text.
     */
    protected void onBusRightDrawableClicked(View v) {
        if (v.getId() == R.id.iv_bus_home_edit) {
            if (mapManager != null) {
                DotUtils.onEvent("gohome_xg_route");
                mapManager.go2SearchOftenWithHint("输入住址", null, Tag, ACTION_BUS_HOME);
            }
        } else if (v.getId() == R.id.iv_bus_company_edit) {
            if (mapManager != null) {
                DotUtils.onEvent("gocompany_xg_route");
                mapManager.go2SearchOftenWithHint("输入公司地址", null, Tag, ACTION_BUS_COMPANY);
            }
        }
    }
	
	
	
	/**
	 * With no saved home the search screen opens to set it. Otherwise the distance from the
	 * current location is checked: under 50 m (Location.distanceBetween, metres in result[0])
	 * gives a toast only. Further away, the start becomes the current location through setPoiInfo,
	 * which can refuse it on a duplicate, and the end becomes home before planning. In driving
	 * mode the pass points are then cleared.
	 */
	private void onHomeShortCutClicked() {
		SearchHistoryItem searchHistoryItem = shortCutItems.get("home");
        if (searchHistoryItem == null) {
        	if (mapManager != null) {
        		mapManager.go2SearchOftenWithHint("输入住址", null, Tag, ACTION_HOME);
        		DotUtils.onEvent("gohome_set_route");
        	}
        } else {
            PoiInfo myPoi = mapManager.getMapMediator().getMyPoi();
            if (myPoi != null) {
                float[] result = new float[3];
                Location.distanceBetween(myPoi.y, myPoi.x, searchHistoryItem.poiInfo.y, searchHistoryItem.poiInfo.x, result);
                if (result[0] < 50) {
                    ToastUtils.show(getActivity().getApplicationContext(), "家就在您的附近");
                } else {
                    // setPoiInfo also sets action to ACTION_START, so a later transit result from
                    // this plan is not treated as a quick-route update.
                    setPoiInfo(myPoi, ACTION_START);
                    end_poi = searchHistoryItem.poiInfo;
					int errorCode = onChaxunClicked(start_poi, end_poi);
					if (currentRouteTypeId == R.id.rb_jiache) {
						RoutineResultFragment.clearPassPointsInfo();
						addingPassPointsOpt = false;
					}
					if (currentRouteTypeId == R.id.rb_buxing) {
						DotUtils.onEvent("walking_route");
					} else if (currentRouteTypeId == R.id.rb_jiache) {
						DotUtils.onEvent("driving_route");
					} else if (currentRouteTypeId == R.id.rb_gongjiao) {
						DotUtils.onEvent("busing_route");
					} else if (currentRouteTypeId == R.id.rb_qixing) {
						DotUtils.onEvent("biking_route");
					}
					showError(errorCode);
                }
            } else {
                ToastUtils.show(getActivity().getApplicationContext(), R.string.my_poi_fail);
            }
        }
	}

    /**
     * Same flow as onHomeShortCutClicked, but the set-home path uses ACTION_BUS_HOME.
     */
    private void onBusHomeShortCutClicked() {
        SearchHistoryItem searchHistoryItem = shortCutItems.get("home");
        if (searchHistoryItem == null) {
            if (mapManager != null) {
                mapManager.go2SearchOftenWithHint("输入住址", null, Tag, ACTION_BUS_HOME);
                DotUtils.onEvent("gohome_set_route");
            }
        } else {
            PoiInfo myPoi = mapManager.getMapMediator().getMyPoi();
            if (myPoi != null) {
                float[] result = new float[3];
                Location.distanceBetween(myPoi.y, myPoi.x, searchHistoryItem.poiInfo.y, searchHistoryItem.poiInfo.x, result);
                if (result[0] < 50) {
                    ToastUtils.show(getActivity().getApplicationContext(), "家就在您的附近");
                } else {
                    setPoiInfo(myPoi, ACTION_START);
                    end_poi = searchHistoryItem.poiInfo;
                    int errorCode = onChaxunClicked(start_poi, end_poi);
                    if (currentRouteTypeId == R.id.rb_jiache) {
                        RoutineResultFragment.clearPassPointsInfo();
                        addingPassPointsOpt = false;
                    }
                    if (currentRouteTypeId == R.id.rb_buxing) {
                        DotUtils.onEvent("walking_route");
                    } else if (currentRouteTypeId == R.id.rb_jiache) {
                        DotUtils.onEvent("driving_route");
                    } else if (currentRouteTypeId == R.id.rb_gongjiao) {
                        DotUtils.onEvent("busing_route");
                    } else if (currentRouteTypeId == R.id.rb_qixing) {
                        DotUtils.onEvent("biking_route");
                    }
                    showError(errorCode);
                }
            } else {
                ToastUtils.show(getActivity().getApplicationContext(), R.string.my_poi_fail);
            }
        }
    }

	/**
	 * Company counterpart of onHomeShortCutClicked with the same 50 m rule.
	 */
	private void onCompanyShortCutClicked() {
		SearchHistoryItem searchHistoryItem = shortCutItems.get("company");
        if (searchHistoryItem == null) {
        	if (mapManager != null) {
        		mapManager.go2SearchOftenWithHint("输入公司地址", null, Tag, ACTION_COMPANY);
        		DotUtils.onEvent("gocompany_set_route");
        	}
        } else {
            PoiInfo myPoi = mapManager.getMapMediator().getMyPoi();
            if (myPoi != null) {
                float[] result = new float[3];
                Location.distanceBetween(myPoi.y, myPoi.x, searchHistoryItem.poiInfo.y, searchHistoryItem.poiInfo.x, result);
                if (result[0] < 50) {
                    ToastUtils.show(getActivity().getApplicationContext(), "公司就在您的附近");
                } else {
                    setPoiInfo(myPoi, ACTION_START);
                    end_poi = searchHistoryItem.poiInfo;
					int errorCode = onChaxunClicked(start_poi, end_poi);
					
					if (currentRouteTypeId == R.id.rb_jiache) {
						RoutineResultFragment.clearPassPointsInfo();
						addingPassPointsOpt = false;
					}
					
					if (currentRouteTypeId == R.id.rb_buxing) {
						DotUtils.onEvent("walking_route");
					} else if (currentRouteTypeId == R.id.rb_jiache) {
						DotUtils.onEvent("driving_route");
					} else if (currentRouteTypeId == R.id.rb_gongjiao) {
						DotUtils.onEvent("busing_route");
					} else if (currentRouteTypeId == R.id.rb_qixing) {
						DotUtils.onEvent("biking_route");
					}
					showError(errorCode);
                }
            } else {
                ToastUtils.show(getActivity().getApplicationContext(), R.string.my_poi_fail);
            }
        }	
	}

    /**
     * Bus-panel company flow; when no company is saved it opens the search with ACTION_COMPANY.
     */
    private void onBusCompanyShortCutClicked() {
        SearchHistoryItem searchHistoryItem = shortCutItems.get("company");
        if (searchHistoryItem == null) {
            if (mapManager != null) {
                mapManager.go2SearchOftenWithHint("输入公司地址", null, Tag, ACTION_COMPANY);
                DotUtils.onEvent("gocompany_set_route");
            }
        } else {
            PoiInfo myPoi = mapManager.getMapMediator().getMyPoi();
            if (myPoi != null) {
                float[] result = new float[3];
                Location.distanceBetween(myPoi.y, myPoi.x, searchHistoryItem.poiInfo.y, searchHistoryItem.poiInfo.x, result);
                if (result[0] < 50) {
                    ToastUtils.show(getActivity().getApplicationContext(), "公司就在您的附近");
                } else {
                    setPoiInfo(myPoi, ACTION_START);
                    end_poi = searchHistoryItem.poiInfo;
                    int errorCode = onChaxunClicked(start_poi, end_poi);

                    if (currentRouteTypeId == R.id.rb_jiache) {
                        RoutineResultFragment.clearPassPointsInfo();
                        addingPassPointsOpt = false;
                    }

                    if (currentRouteTypeId == R.id.rb_buxing) {
                        DotUtils.onEvent("walking_route");
                    } else if (currentRouteTypeId == R.id.rb_jiache) {
                        DotUtils.onEvent("driving_route");
                    } else if (currentRouteTypeId == R.id.rb_gongjiao) {
                        DotUtils.onEvent("busing_route");
                    } else if (currentRouteTypeId == R.id.rb_qixing) {
                        DotUtils.onEvent("biking_route");
                    }
                    showError(errorCode);
                }
            } else {
                ToastUtils.show(getActivity().getApplicationContext(), R.string.my_poi_fail);
            }
        }
    }

	/**
	 * The swap is done through temporaries, and both labels refresh even when one side is null.
	 */
	private void onHuhuanClicked() {
		PoiInfo start_t = start_poi;
		PoiInfo end_t = end_poi;
		end_poi = start_t;
		start_poi = end_t;
		refreshStartPoiTv();
		refreshEndPoiTv();
        Collections.reverse(RoutineResultFragment.passPointsLatLng);
        Collections.reverse(RoutineResultFragment.passPointsNameList);
	}
	
    /**
     * Turns onChaxunClicked codes into messages: 1 no start, 2 no end, 3 same points, 4 invalid
     * start, 5 invalid end, 6 network dialog. 0 and -1 show nothing.
     */
    public void showError(int errorCode) {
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
	 * Checks in order: network, missing start, missing end, same points by name or exact
	 * coordinates, then a zero coordinate on either side. Only a 0 result queues the plan, and
	 * planning runs asynchronously. In any non-walking mode, points under 400 m apart check the
	 * walking button and show a toast; for example, 350 m by car becomes a walk. The parameters
	 * shadow the fields of the same name.
	 */
	public int onChaxunClicked(PoiInfo start_poi, PoiInfo end_poi) {
        int errorCode = 0;
		if (!NetworkUtils.isNetworkAvailable(getActivity())) {
			errorCode = 6;
        } else if (start_poi == null) {
            errorCode = 1;
        } else if (end_poi == null) {
            errorCode = 2;
        } else if (start_poi.name.equals("我的位置") && start_poi.name.equals(end_poi.name)) {
        	errorCode = 3;
		} else if (start_poi.name.equals("我的位置") && start_poi.name.equals(end_poi.name)) {
            errorCode = 3;
        } else if (start_poi.x == end_poi.x && start_poi.y == end_poi.y) {
            errorCode = 3;
        } else if (start_poi.x == 0 || start_poi.y == 0) {
            errorCode = 4;
        } else if (end_poi.x == 0 || end_poi.y == 0) {
            errorCode = 5;
        } else {
            if (mapManager != null) {
            	
            	if (currentRouteTypeId != R.id.rb_buxing) {
            		float[] result = new float[3];
                    Location.distanceBetween(start_poi.y, start_poi.x, end_poi.y, end_poi.x, result);
                    if (result[0] < 400) {
                        ((RadioButton) rg_routine_type.findViewById(R.id.rb_buxing)).setChecked(true);
			            ToastUtils.show(getActivity(), R.string.busswitch2walk);	
                    }
            	} else if (currentRouteTypeId == R.id.rb_buxing) {
                    ((RadioButton) rg_routine_type.findViewById(R.id.rb_buxing)).setChecked(true);
            	} else {
            		float[] result = new float[3];
                    Location.distanceBetween(start_poi.y, start_poi.x, end_poi.y, end_poi.x, result);
                    if (result[0] > 2000) {
                        ((RadioButton) rg_routine_type.findViewById(R.id.rb_jiache)).setChecked(true);
                    }
            	}
                // Queued rather than called directly, so the handler reads the mode as it stands
                // after any switch above.
                Message msg = Message.obtain();
                msg.what = TYPE_LONG_CLICK;
                chaxunHandler.sendMessage(msg);
            } else {
                errorCode = -1;
            }
        }
        return errorCode;
	}
	
    /**
     * Starts a transit search for the quick-route actions and shows a toast when either point is
     * missing. The bus policy comes from the "buspolicy" setting, departure is now, and the result
     * arrives in onTransitRouteResult, which reads the action field to treat it as a quick-route
     * request.
     */
    private void onBusPlanRoutine(PoiInfo start_poi, PoiInfo end_poi) {
    	if (start_poi == null || end_poi == null) {
    		ToastUtils.show(getActivity().getApplicationContext(), "没有获取到位置信息，请开启定位权限", Toast.LENGTH_SHORT);
    		return;
    	}
        LogUtils.d("RoutineFragment onBusPlanRoutine start  = " + start_poi.name + " end = " + end_poi.name);
		if (NavigationActivity.dotUtils != null) {
			NavigationActivity.dotUtils.markRouteBus();
		}
    	transitSearch = new QHTransitRouteSearch();
    	//公交测试服的切换
    	if (TestValue.getInstance().isGongjiaoTest()) {
    		// Debug switch: when the test flag is on, the transit search is switched to another
    		// service and a toast says so.
    		transitSearch.SwitchService(false);
    		ToastUtils.show(getActivity(), "启用公交规划测试地址");
    	}
    	transitSearch.setListener(this);
		LatLng startLatlng = new LatLng(start_poi.y, start_poi.x);
		LatLng endLatlng = new LatLng(end_poi.y, end_poi.x);
		int busPolicy = SettingManager.getInstance().getInt("buspolicy", 0);
		isCityToCity = false;
		transitSearch.calculateTransitRoute(startLatlng, endLatlng, busPolicy, new Date());
	}	
    
	/**
	 * The action code is sent along to the search screen, so the chosen place returns for the end
	 * slot.
	 */
	private void onZhongdianClicked() {
		if (mapManager != null) {
			mapManager.go2SearchOftenWithHint("请输入终点", null, Tag, ACTION_END, 0);
		}
	}

	private void onQidianClicked() {
		if (mapManager != null) {
			mapManager.go2SearchOftenWithHint("请输入起点", null, Tag, ACTION_START, 0);
		}
	}
	
	private void onAddPassPointsClicked() {
		if (mapManager != null) {
			mapManager.go2SearchOftenWithHint("请输入途经点", null, Tag, ACTION_PASS_POINT, 0);
		}
	}

	/**
	 * Back is delayed by 200 ms as message 1. onRoutePlanSuccess and onTransitRouteResult remove
	 * message 1, so a result arriving within that window cancels the back navigation.
	 */
	private void onBackClicked() {
		mHandler.sendEmptyMessageDelayed(1, 200);
	}	
	
	/**
	 * The first block adjusts pass-point UI on every check. The second block runs only on a real
	 * change: it stores the travel mode and toggles the car and bus panels. It also refreshes
	 * history, the bus quick route and the restriction badge. Exceptions are logged and swallowed.
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		try {

			if(group.getId() == R.id.rg_routine_type) {
				if(checkedId == R.id.rb_buxing) {
					add_pass_point.setVisibility(View.GONE);
					rl_pass_points.setVisibility(View.GONE);
					v_margin.setVisibility(View.VISIBLE);
					QHStatAgent.onEvent(mContext, "sh_walkplan");
					setTextSize15();
				} else if (checkedId == R.id.rb_qixing) {
					add_pass_point.setVisibility(View.GONE);
					rl_pass_points.setVisibility(View.GONE);
					v_margin.setVisibility(View.VISIBLE);
					QHStatAgent.onEvent(mContext, "sh_bikeplan");
					setTextSize15();
				} else if (checkedId == R.id.rb_gongjiao) {
					add_pass_point.setVisibility(View.GONE);
					rl_pass_points.setVisibility(View.GONE);
					v_margin.setVisibility(View.VISIBLE);
					QHStatAgent.onEvent(mContext, "sh_busplan");
					setTextSize15();
				} else if (checkedId == R.id.rb_jiache) {
					add_pass_point.setVisibility(View.VISIBLE);
					setPassPointsContent();
					QHStatAgent.onEvent(mContext, "sh_carplan");
				}
				
				if (currentRouteTypeId != checkedId) {
					currentRouteTypeId = checkedId;
					// gettravelMode maps the button id to the stored integer; 1 shows the car
					// panels and 0 the bus panels, the same values onViewStateRestored reads back.
					int travelModeID = MapUtil.gettravelMode(currentRouteTypeId);
					if (travelModeID == 1) {
						if (quick_navi != null) {
						    quick_navi.setVisibility(View.VISIBLE);
						}
						if (rl_bottom_routine != null) {

							rl_bottom_routine.setVisibility(View.VISIBLE);
						}
					    car_policy_container.setVisibility(View.VISIBLE);
					} else {
						if (quick_navi != null) {
							quick_navi.setVisibility(View.GONE);
						}
						if (rl_bottom_routine != null) {

							rl_bottom_routine.setVisibility(View.GONE);
						}
					}
					
					if (travelModeID == 0) {
						ll_bus_quick_navi.setVisibility(View.VISIBLE);
						ll_nearby_bus.setVisibility(View.VISIBLE);
                        try {
                            initBusQuickRoute();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
					} else {
					    ll_bus_quick_navi.setVisibility(View.GONE);
						ll_nearby_bus.setVisibility(View.GONE);
					}
					
					// Persisting makes onResume, onViewStateRestored and the sync event restore
					// this mode later.
					SettingManager.getInstance().putInt("routetype", travelModeID);

					if (checkedId == R.id.rb_buxing && busSwitch2Walk) {
						busSwitch2Walk = false;
						int errorCode = onChaxunClicked(start_poi, end_poi);
						showError(errorCode);
					}
					if (historyListController != null) {
						historyListController.refreshData();
					}
					try {
						initBusQuickRoute();
					} catch (Exception e) {
						e.printStackTrace();
					}
					isHistoryVisible(rl_history_item);
					showLimitsDialog();
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}	
	}
	
	
	/**
	 * Main-thread handler: what 1 does the delayed back navigation chosen by fromTag; what 2 takes
	 * the reverse-geocode result from setPoiInfo's worker thread and starts the POI search.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				if (getArguments() != null) {
					String fromTag = getArguments().getString("fromTag");
					// html5 callers and unknown tags go one step back; the listed search, chooser
					// and map tags return to MapFragment.
					if ("html5".equals(fromTag)) {
						mapManager.back();
					} else if ("SearchOftenFragment".equals(fromTag)) {
						mapManager.back2Tag("MapFragment");
					} else if ("PoiListChooserFragment4SearchStart".equals(fromTag)) {
						mapManager.back2Tag("MapFragment");
					} else if ("PoiListChooserFragment4SearchEnd".equals(fromTag)) {
						mapManager.back2Tag("MapFragment");
					} else if ("MapFragment".equals(fromTag)) {
						mapManager.back2Tag("MapFragment");
					} else {
						if (mapManager != null) {
							mapManager.back();
						}
					}	
					// Pass points are cleared only when arguments exist, after navigation has been
					// requested.
					RoutineResultFragment.clearPassPointsInfo();
				} 
			} else if (msg.what == 2) {
                Point center = new Point(DisplayUtils.screenWidth() / 2, DisplayUtils.screenWidth() / 2);
                LatLng screenCoor = mapManager.getMapMediator().getScreenCoor(center);
				boolean isvalid = false;
				String currentCity = null;
				RegeocodeResult result = (RegeocodeResult) msg.obj;
                // Only a successful code with a non-empty city updates geocoderResult, cityName
                // and screenCoor, which initSearchConditions later reads.
                if (result.code == 0) {
	                QHAddress address = result.getAddressDetail();
	                if (address != null) {
		               currentCity = address.getCityName();
		               if (!TextUtils.isEmpty(currentCity)) {
			               geocoderResult = result;
			               cityName = currentCity;
			               RoutineFragment.this.screenCoor = screenCoor;
			               isvalid = true;
		               }
		           }
                }
                mapManager.hideProgress();
                // Replaces the plain progress dialog with one whose cancel also cancels the
                // pending search.
                mapManager.showProgress(new OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						mSearch.cancelSearch();
					}	
                });
				// Search scope: the geocoded city and center if valid, else the user's city and
				// location, else a fixed city name and coordinate.
				if (isvalid) {
					mSearch.setCityName(currentCity);
					mSearch.setLocation(screenCoor.latitude, screenCoor.longitude);
				} else {
					PoiInfo myPoi = mapManager.getMapMediator().getMyPoi();
					if (myPoi != null) {
						mSearch.setCityName(String.valueOf(mapManager.getMapMediator().getMyCity()));
						mSearch.setLocation(myPoi.y, myPoi.x);
					} else {
						mSearch.setCityName("北京");
						mSearch.setLocation(39.982246, 116.489530);
					}
				}
                // A POI with a pid and no coordinates is searched as a bus line; the result comes
                // back in onSearchBus.
                if (!TextUtils.isEmpty(poiInfo.pid) && poiInfo.x == 0 && poiInfo.y == 0) {
                	mSearch.searchBus(poiInfo.pid, poiInfo.cityCode);
                } else {
                	// A plain name search is used when the map-center region matches the POI
                	// region by adcode / 100, for example 123456 and 123499 both give 1234, or
                	// when the center code is empty. Otherwise control falls through to a
                	// name-plus-district search.
                	if (geocoderResult != null) {
                        QHAddress address = geocoderResult.getAddressDetail();
					    String centerAdcode = address.getAdcode();
						if (!TextUtils.isEmpty(centerAdcode)) {
							int adcodeInt = Integer.valueOf(centerAdcode);
							if (adcodeInt/100 == poiInfo.adminCode/100) {
								initSearchConditions();
								mSearch.search(poiInfo.name);
								return;
							}
						} else {
							initSearchConditions();
							mSearch.search(poiInfo.name);
							return;
						}
					} else {
						// Without a geocode, the current location's adminCode is used; 0, unknown,
						// also allows a plain name search.
						PoiInfo myPoi = mapManager.getMapMediator().getMyPoi();
						int centerAdcode = myPoi == null ? 0 : myPoi.adminCode;
						if (centerAdcode != 0 && centerAdcode/100 == poiInfo.adminCode/100) {
							initSearchConditions();
							mSearch.search(poiInfo.name);
							return;
						} else if (centerAdcode == 0) {
							initSearchConditions();
							mSearch.search(poiInfo.name);
							return;
						}
					}
           	    	// The district is appended as "name district" to narrow a search outside the
           	    	// current region.
           	    	if (TextUtils.isEmpty(poiInfo.district)) {
           			    initSearchConditions();
           			    mSearch.search(poiInfo.name);
           		    } else {
                        initSearchConditions();
           		        mSearch.search(String.format("%s %s", poiInfo.name, poiInfo.district));
           		    }
                }
			}
		}		
	};	
	
	/* ***************************************************************************** *
	 * 以下逻辑与导航相关
	 * ***************************************************************************** */
	@Override
	public void onRoutePlanSuccess(long sender, int type, QHRouteInfo[] routes) {
        // Cancels a pending delayed back press first, so the result screen wins. History is saved
        // before drawing, and the listener is cleared before leaving for the results.
        mHandler.removeMessages(1);
		saveRoutineHistory();
		mapManager.getMapMediator().addRoutineLines(sender, type, routes);
		mapManager.getMapMediator().setResultListener(null);
		mapManager.getMapMediator().seeWholeRoutine();
		mapManager.hideProgress();
		mapManager.go2routineResult(getArguments().getString("fromTag"));
		isSwitchWithRules = false;
	}
	
	
	/**
	 * Saves start, end and a mode type: 2 car, 3 walk, 4 bike, 1 bus. isHistoryVisible filters on
	 * these numbers. The car entry holds the static pass-point list itself, not a copy, at this
	 * point.
	 */
	private void saveRoutineHistory() {
		RoutineHistoryItem routineHistoryItem = new RoutineHistoryItem();
	    routineHistoryItem.qidian = start_poi;
	    routineHistoryItem.zhongdian = end_poi;
        if (currentRouteTypeId == R.id.rb_jiache) {
     		routineHistoryItem.passPoiInfo = 
     		    RoutineResultFragment.passPointsPoiInfo;
     		routineHistoryItem.type = 2;
		} else if (currentRouteTypeId == R.id.rb_buxing) {
			routineHistoryItem.type = 3;
		} else if (currentRouteTypeId == R.id.rb_qixing) {
			routineHistoryItem.type = 4;
		} else if (currentRouteTypeId == R.id.rb_gongjiao) {
			routineHistoryItem.type = 1;
		}
		HistoryManager.getHistoryManager().saveRoutineHistory(routineHistoryItem); 	
	}
	
	public void go2routineResult() {
		mapManager.go2routineResult(getArguments().getString("fromTag"));
	}

	/**
	 * Set when a failure triggered an automatic mode switch, so a second failure shows the failed
	 * result screen instead of switching again.
	 */
	private boolean isSwitchWithRules = false;
	@Override
	public void onRoutePlanFail(int errorCode, int detailCode) {

        // Results with detail code 1005 are ignored: no progress change and no navigation.
        if (detailCode == 1005) {
            return;
        }

		// A failed walk over 400 m switches once to driving, for example 1.2 km, and replans
		// through chaxunHandler; onCheckedChanged has already changed the mode by the time the
		// message runs.
		if (!isSwitchWithRules && currentRouteTypeId == R.id.rb_buxing) {
			float[] result = new float[3];
            Location.distanceBetween(start_poi.y, start_poi.x, end_poi.y, end_poi.x, result);
            if (result[0] > 400) {
            	RadioButton jiache = (RadioButton) rg_routine_type.findViewById(R.id.rb_jiache);
                jiache.setChecked(true);
                Message msg = Message.obtain();
                msg.what = TYPE_LONG_CLICK;
                chaxunHandler.sendMessage(msg);
                isSwitchWithRules = true;
                return;
            }
		}	
		// Any other failure resets the marker and opens the result screen in its failed state.
		isSwitchWithRules = false;
		mapManager.getMapMediator().setResultListener(null);
		mapManager.hideProgress();
		mapManager.go2routineResult(getArgStr("fromTag"), false);
	}	
	
	/**
	 * TYPE_LONG_CLICK: bus and driving open the result screen directly and drop the pass-point
	 * dialog. Walking and bike start mediator routing with this fragment as listener, and walking
	 * shows a cancelable progress dialog. REFRESH_MY_POI: fills points from the current location
	 * and completes waits. Any exception is logged.
	 */
	@SuppressLint("HandlerLeak")
	private Handler chaxunHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
            try {
                if (msg.what == TYPE_LONG_CLICK) {
                    if(currentRouteTypeId == R.id.rb_gongjiao) {
                        if (mapManager != null) {
                        }
                        go2routineResult();
                        releaseDialog();
                    } else {

                        MapMediator mapMediator = mapManager.getMapMediator();
                        if (mapMediator != null) {
                            mapMediator.setResultListener(RoutineFragment.this);
                            SettingManager.getInstance().getInt("carpolicy114", QHNavi.kPolicyLessTime);
                            if (currentRouteTypeId == R.id.rb_buxing) {
                                if (mapManager != null) {
                                    mapManager.showProgress(new OnCancelListener() {
                                        @Override
                                        public void onCancel(DialogInterface dialog) {
                                            mapManager.getMapMediator().cancelPlan();
                                        }
                                    });
                                }
                                mapManager.getMapMediator().startRoutine(
                                        MapUtil.getLatLng(start_poi),
                                        MapUtil.getLatLng(end_poi),
                                        QHNavi.kTravelByWalking,
                                        0,
                                        3);
                            } else if (currentRouteTypeId == R.id.rb_qixing) {
                                mapManager.getMapMediator().startRoutine(
                                        MapUtil.getLatLng(start_poi),
                                        MapUtil.getLatLng(end_poi),
                                        QHNavi.kTravelByBike,
                                        0,
                                        3);
                            } else if (currentRouteTypeId == R.id.rb_jiache) {
                                go2routineResult();
                                releaseDialog();
                            }
                        }
                    }
                } else if (msg.what == REFRESH_MY_POI) {
                    // tv_start is null before the view exists, and then there is nothing to
                    // refresh.
                    if (tv_start == null) {
                        return;
                    }
                    MapMediator mediator = mapManager.getMapMediator();
                    // The current location replaces the start when nothing is set, when only an
                    // end other than "我的位置" is set, or when the start is labeled "我的位置". A labeled
                    // end is refreshed the same way below.
                    if ((start_poi == null && end_poi == null)
                            || (start_poi == null && end_poi != null && !"我的位置".equals(end_poi.name))
                            || (start_poi != null && start_poi.name.equals("我的位置"))) {
                        if (mediator != null && tv_start != null && mediator.getMyPoi() != null) {
                            start_poi = mediator.getMyPoi();
                            if (RoutineFragment.this.isVisible()) {
                                refreshStartPoiTv();
                            }
                        }
                    }

                    if (end_poi != null && end_poi.name.equals("我的位置")) {
                        if (mediator != null && mediator.getMyPoi() != null) {
                            end_poi = mediator.getMyPoi();
                        }
                    }

                    // The quicknavigate wait clears its flag before running the shortcut, so it
                    // fires once.
                    if (isWaitingMyPoi && mediator.getMyPoi() != null
                            && "quicknavigate"
                            .equals(mapManager.getMapMediator().getNaviData().action)) {

                        if ("home".equals(mapManager.getMapMediator().getNaviData().quicktype)) {
                            isWaitingMyPoi = false;
                            mapManager.hideProgress();
                            onHomeShortCutClicked();

                        } else if ("company".equals(mapManager.getMapMediator()
                                .getNaviData().quicktype)) {
                            isWaitingMyPoi = false;
                            mapManager.hideProgress();
                            onCompanyShortCutClicked();

                        }
                    }
                    // The generic wait plans once both points exist and then clears the flag.
                    if (isWaitingMyPoi && start_poi != null && end_poi != null) {
                        int errorCode = onChaxunClicked(start_poi, end_poi);
                        showError(errorCode);
                        isWaitingMyPoi = false;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

		}
	};	
	
	@Override
	public void onBackKey() {
		// The hardware back key uses the same delayed path as the back button.
		onBackClicked();
	}
	
	@Override
	public void onSearchBus(SearchResult poiSearchResult) {
		mapManager.hideProgress();
		// Fails only when both the POI list and the bus-line list are empty. Otherwise the result
		// is serialized with Gson and the chooser opens with the current action, which tells it
		// which slot is being filled.
		if (poiSearchResult == null || (poiSearchResult != null 
				  && (!(poiSearchResult.getList() != null && poiSearchResult.getList().size() != 0) 
			        && !(poiSearchResult.getBuslineList() != null && poiSearchResult.getBuslineList().size() != 0)))) {
			int resId = MapUtil.buildFailSearchHint(poiSearchResult);
			MapUtil.showToastWhenFailIfNeed(getActivity(), resId);			
			return;
		} else {
			String json = new Gson().toJson(poiSearchResult, new TypeToken<SearchResult>(){}.getType());
			mapManager.go2poiListChooser(Tag, json, action);
			return;
		}
	}
	
	
	
	@Override
	public void onSearchMapPoi(SearchResult poiSearchResult) {
		
		
	}
	
	@Override
	public void onSearchPoi(SearchResult poiSearchResult) {
		mapManager.hideProgress();
		// Same rule and hand-off as onSearchBus.
		if (poiSearchResult == null || (poiSearchResult != null 
				  && (!(poiSearchResult.getList() != null && poiSearchResult.getList().size() != 0) 
			        && !(poiSearchResult.getBuslineList() != null && poiSearchResult.getBuslineList().size() != 0)))) {
			int resId = MapUtil.buildFailSearchHint(poiSearchResult);
			MapUtil.showToastWhenFailIfNeed(getActivity(), resId);			
			return;
		} else {
			String json = new Gson().toJson(poiSearchResult, new TypeToken<SearchResult>(){}.getType());
			mapManager.go2poiListChooser(Tag, json, action);
			return;
		}		
	}
	
	@Override
	public void onSearchMapDti(SearchResult searchResult) {
	}
	
	/**
	 * Stops the refresh animation, then rejects an empty list or a first result with a zero
	 * coordinate. A good result is cached for onResume and shown.
	 */
	@Override
	public void onSearchNearby(SearchResult searchResult) {
		if (mapManager != null) {
			mapManager.hideProgress();
		}
        iv_more_bus_refresh.clearAnimation();
		if (searchResult == null) {
			int resId = MapUtil.buildFailSearchHint(searchResult);
			MapUtil.showToastWhenFailIfNeed(getActivity(), resId);
		} else {
			if (MapUtil.isListEmpty(searchResult.getList())) {
				int resId = MapUtil.buildFailSearchHint(searchResult);
				MapUtil.showToastWhenFailIfNeed(getActivity(), resId);
				return;
			}
			
			PoiInfo info = searchResult.getList().get(0);
			if (info.x == 0 || info.y == 0) {
				int resId = MapUtil.buildFailSearchHint(searchResult);
				MapUtil.showToastWhenFailIfNeed(getActivity(), resId);
			} else {
                mSearchResult = searchResult;
	            showBusLineList(searchResult);
			}
		}
	}
	/**
	 * poiInfo is the unresolved POI from setPoiInfo, read by mHandler message 2. The three fields
	 * after it keep the last valid geocode for initSearchConditions.
	 */
	private SearchResult.PoiInfo poiInfo;
	private RegeocodeResult geocoderResult;
	private String cityName;
	private LatLng screenCoor;
	/**
	 * No POIs and no bus lines: city suggestions open a city chooser, otherwise a hint toast.
	 * Results open the POI chooser, and the keyword alone is saved to search history.
	 */
	@Override
	public void onSearchResult(SearchResult poiSearchResult) {
	    mapManager.hideProgress();
		if (poiSearchResult == null || (poiSearchResult != null 
				  && (!(poiSearchResult.getList() != null && poiSearchResult.getList().size() != 0) 
			        && !(poiSearchResult.getBuslineList() != null && poiSearchResult.getBuslineList().size() != 0)))) {
			List<CitySuggestion> citySuggestion = poiSearchResult != null ? poiSearchResult.getCitySuggestion() : null;
			if (citySuggestion != null && citySuggestion.size() > 0) {
				if (mapManager != null) {
					String json = new Gson().toJson(poiSearchResult, new TypeToken<SearchResult>(){}.getType());
					mapManager.go2cityListChooser(Tag, json, action);
				}
			} else {
				int resId = MapUtil.buildFailSearchHint(poiSearchResult);
				MapUtil.showToastWhenFailIfNeed(getActivity(), resId);	
			}
			
			return;
		} else {
			String json = new Gson().toJson(poiSearchResult, new TypeToken<SearchResult>(){}.getType());
			mapManager.go2poiListChooser(Tag, json, action);
			SearchHistoryItem searchHistoryItem = new SearchHistoryItem();
			PoiInfo poiInfo = new PoiInfo();
			poiInfo.name = poiSearchResult.getKeyword();
			searchHistoryItem.poiInfo = poiInfo;
			HistoryManager.getHistoryManager().saveSearchHistory(searchHistoryItem);
		}
	}
	
	@Override
	public void onSearchSuggestion(SearchResult poiSearchResult) {
	}	
	
	private Search mSearch;	
	@Override
	public void onTransitRouteResult(QHTransitRouteResult transitRouteResult, int errorCode) {
		// Cancels a pending delayed back press first, as onRoutePlanSuccess does.
		mHandler.removeMessages(1);
        mapManager.hideProgress();
		List<QHTransitRoute> routeList = transitRouteResult.getRouteList();
        LogUtils.d("RoutineFragment onTransitRouteResult start ");
        LogUtils.d("RoutineFragment action = " + action);
        // Quick-route actions build and save a bus-line summary for the panels and then return.
        // All other actions use the result as normal planning.
        if (action == ACTION_BUS_HOME || action == ACTION_BUS_COMPANY
				|| action == ACTION_HOME || action == ACTION_COMPANY) {

	        try {

            // A transit error stores the fallback text and redraws the panel, then continues to
            // the route-list check below.
            if (errorCode != 0) {
            
         	   if (action == ACTION_BUS_HOME || action == ACTION_HOME) {
         		   HistoryManager.getHistoryManager().saveBusHomeRoutine("查看更多公交方案");
         		   LogUtils.d("RoutineFragment errorCode = " + errorCode);
         		   initBusQuickRoute();
         	   } else if (action == ACTION_BUS_COMPANY || action == ACTION_COMPANY) {
        		   HistoryManager.getHistoryManager().saveBusCompanyRoutine("查看更多公交方案");
        		   LogUtils.d("RoutineFragment errorCode = " + errorCode);
        		   initBusQuickRoute();
         	   }
         	
            }
            	
		
			// No routes, or a result type other than "bus", stores and shows the fallback text.
			if (routeList == null || routeList.size() == 0 || !TextUtils.equals(transitRouteResult.getType(), "bus")) {
                if (action == ACTION_BUS_HOME || action == ACTION_HOME) {
                    tv_bus_home_set.setText("查看更多公交方案");
					tv_bus_home_set.setTextColor(mContext.getResources().getColor(R.color.grey_text));

					HistoryManager.getHistoryManager().saveBusHomeRoutine("查看更多公交方案");
                } else if (action == ACTION_BUS_COMPANY || action == ACTION_COMPANY) {
                    tv_bus_company_set.setText("查看更多公交方案");
					tv_bus_company_set.setTextColor(mContext.getResources().getColor(R.color.grey_text));

					HistoryManager.getHistoryManager().saveBusCompanyRoutine("查看更多公交方案");
                }
               return;
			} 
			
			// Summary from the first route: each segment with transit items contributes up to
			// three names, each cut before the first "(", joined by "/", and segments are joined
			// by " → ". Items "1路(A-B)" and "5路(C-D)" then "2号线" give "1路/5路 → 2号线".
			if (TextUtils.equals(transitRouteResult.getType(), "bus")) {
                QHTransitRoute busTransitRoute = routeList.get(0);
				ArrayList<String> buses = new ArrayList<String>();
			    List<QHTransitSegment> segmentList = busTransitRoute.getSegmentList();
			    for (QHTransitSegment transitSegment : segmentList) {
					List<QHTransitItem> transit = transitSegment.getTransit();
					// A segment with no transit (a null or empty list) is skipped.
					if (transit == null || transit.size() == 0) {
						continue;
					}
                    List<String> split = new LinkedList<String>();
				    for (QHTransitItem transitItem : transit) {
                        if (split.size() < 3) {
                            split.add(transitItem.getName().split("\\(")[0]);
                        }

					}
                    buses.add(TextUtils.join("/", split));
			    }
				String strBusLine = TextUtils.join(" → ", buses);
                LogUtils.d("RoutineFragment strBusLine = " + strBusLine );
               
                if (action == ACTION_BUS_HOME || action == ACTION_HOME) {
					HistoryManager.getHistoryManager().saveBusHomeRoutine(strBusLine);
                    LogUtils.d("RoutineFragment strBusLine 2 = " + strBusLine );
                    initBusQuickRoute();
                } else if (action == ACTION_BUS_COMPANY || action == ACTION_COMPANY) {
					HistoryManager.getHistoryManager().saveBusCompanyRoutine(strBusLine);
                    LogUtils.d("RoutineFragment strBusLine 3 = " + strBusLine );
                    initBusQuickRoute();
                }
                
			    return;
			}
	        

            } catch (Exception e) {
                e.printStackTrace();
            }
			
			return;
        } else {
		
	    // On planning failure, the first time and when the points are under 2000 m apart, the
	    // screen switches to driving and replans. Otherwise the failed result screen opens.
	    if (errorCode != 0) {
			if (!isSwitchWithRules) {
		    	float[] result = new float[3];
                Location.distanceBetween(start_poi.y, start_poi.x, end_poi.y, end_poi.x, result);
                if (result[0] < 2000) {
            	    RadioButton jiache = (RadioButton) rg_routine_type.findViewById(R.id.rb_jiache);
                    jiache.setChecked(true);
                    Message msg = Message.obtain();
                    msg.what = TYPE_LONG_CLICK;
                    chaxunHandler.sendMessage(msg);
                    isSwitchWithRules = true;
                    return;
                }
			}
			mapManager.go2routineResult(getArguments().getString("fromTag"), false);
			isSwitchWithRules = false;
			return;
		}
		
        // A lone route whose distance equals its walk distance uses no transit. Within 2000 m it
        // switches to driving and replans; in every such case no result screen opens from here.
        if (routeList.size() == 1) {
            QHTransitRoute transitRoute = routeList.get(0);
		    if (transitRoute.getDistance() == transitRoute.getWalkDistance()) {
			    float[] result = new float[3];
                Location.distanceBetween(start_poi.y, start_poi.x, end_poi.y, end_poi.x, result);
                if (result[0] < 2000) {
            	    RadioButton jiache = (RadioButton) rg_routine_type.findViewById(R.id.rb_jiache);
                    jiache.setChecked(true);
                    Message msg = Message.obtain();
                    msg.what = TYPE_LONG_CLICK;
                    chaxunHandler.sendMessage(msg);
                    isSwitchWithRules = true;
                }
			    return;
		    }
        }
		saveRoutineHistory();
		// "train" and "plane" results are passed with "0" and "1" respectively; other types use
		// the plain overload.
		String type = transitRouteResult.getType();
		if ("train".equals(type)) {
			mapManager.go2routineResult(getArgStr("fromTag"), transitRouteResult, "0");
		} else if ("plane".equals(type)) {
			mapManager.go2routineResult(getArgStr("fromTag"), transitRouteResult, "1");
		} else {
		    mapManager.go2routineResult(getArgStr("fromTag"), transitRouteResult);
		}

        QHStatAgent.onEvent(getActivity(), "sh_busroute");

		isSwitchWithRules = false;
        }
	}
	
	/**
	 * Builds the dialog on each call but shows it only when none is showing. The button opens
	 * Wi-Fi settings and dismisses the dialog stored in alertDialog.
	 */
	private void showNetWorkError() {

		AlertDialog.Builder bulider = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_LIGHT);
		bulider.setTitle("网络设置");
		bulider.setMessage(R.string.network_unavailable);
		bulider.setNegativeButton("打开网络设置", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
				if (getActivity() != null) {
					getActivity().startActivity(intent);
				}
				alertDialog.dismiss();
			}

		});

		if (alertDialog == null || !alertDialog.isShowing()) {
			alertDialog = bulider.create();
			alertDialog.show();
		}
	}

    private View ll_bus_quick_navi;
    private LinearLayout ll_nearby_bus;
    private ListView lv_bus_result;
    private TextView tv_bus_more;
    private SingleAndDetailInfo buildSearchInfo;
    
    private MapListIndexInfo indexInfo;
    private SearchResultList<PoiInfo> poiList;
    /**
     * First nearby POI from the last shown list, or null before any list.
     */
    public PoiInfo getPoiInfo() {
        return poiList != null && poiList.size() > 0 ? poiList.get(0) : null;
    }

    public SearchResultList<PoiInfo> getPoiInfoList() {
        return poiList;
    }

    private boolean isFold = false;

    /**
     * Rebuilds the nearby-stop list. The selection indices start at -1, and the list is filled
     * only when the total count is positive. searchResult must not be null, since its fold and
     * count are read. The adapter is created once and reused; more than three POIs shows the first
     * three and the "more" link.
     */
    private void showBusLineList(SearchResult searchResult) {
        indexInfo = new MapListIndexInfo();
        indexInfo.indexCurrentMainPoi = -1;
        indexInfo.indexCurrentSubPoi = -1;

        poiList = new SearchResultList<PoiInfo>();
        if (searchResult != null && searchResult.getTotalPoiCount() > 0) {
            poiList.addAll(searchResult.getList());
        }

        if (busAndSubwayAdapter == null) {
            busAndSubwayAdapter = new SearchPoiListBusAndSubwayAdapter();
                // Fold settings are applied only when the adapter is first created.
                busAndSubwayAdapter.setFoldCount(searchResult.fold);
                busAndSubwayAdapter.setFoldEnable(isFold);
                if (poiList.size() > 3) {
                    busAndSubwayAdapter.setPoiInfoList(poiList.subList(0, 3), 3);
                    tv_bus_more.setVisibility(View.VISIBLE);
                } else {
                    busAndSubwayAdapter.setPoiInfoList(poiList, searchResult.getTotalPoiCount());
                    tv_bus_more.setVisibility(View.GONE);
                }
            busAndSubwayAdapter.setIndexInfo(indexInfo);
            busAndSubwayAdapter.setMapManager(mapManager);
            busAndSubwayAdapter.setCenter(null);

            // The first bus line is required and the second optional; Gson turns a null second
            // line into the string "null" before both go to the detail screen.
            busAndSubwayAdapter.setBuslineClickListenser(new PoiInfoBaseViewHolder.OnBuslineClickListener() {
                @Override
                public void onBuslineClick(String name, List<BuslineParam> listInfo) {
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
						DotUtils.onEvent("cl_bus_nearbystation");
                    }
                }
            });

        } else {
                if (poiList.size() > 3) {
                    busAndSubwayAdapter.setPoiInfoList(poiList.subList(0, 3), 3);
                    tv_bus_more.setVisibility(View.VISIBLE);
                } else {
                    busAndSubwayAdapter.setPoiInfoList(poiList, searchResult.getTotalPoiCount());
                    tv_bus_more.setVisibility(View.GONE);
                }
        }
        // The height is measured after the adapter is set, because it depends on how many rows
        // were given.
        lv_bus_result.setAdapter(busAndSubwayAdapter);
        lv_bus_result.setVisibility(View.VISIBLE);
        ListViewUtils.setMeasureListViewHeight(lv_bus_result);
    }

    private QHTransitRouteSearch	transitSearch;
    

    /**
     * The center is set to null when the adapter is created, so this takes the TYPE_NORMAL branch
     * unless something else sets it later.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        SearchPoiListBusAndSubwayAdapter poiListAdapter = (SearchPoiListBusAndSubwayAdapter) parent.getAdapter();
        buildSearchInfo = SingleAndDetailInfo.buildSearchInfoForChildren((PoiInfo) poiListAdapter.getItem(position), "");
        buildSearchInfo.aroundCenter = null;
        if (busAndSubwayAdapter.getCenter() == null) {
            buildSearchInfo.setSearchType(SearchType.TYPE_NORMAL);
        } else {
            buildSearchInfo.setSearchType(SearchType.TYPE_AROUND);
        }
        go2FragmentTag="ClickAndDetailFragment";
        mapManager.go2SingleAndDetail("RoutineFragment", buildSearchInfo);
    }
    /**
     * A filtered result with exactly one POI opens its detail as an around search; anything else
     * opens the map list with the full serialized result.
     */
    private void goMapPoiList(SearchResult poiSearchResult, String keyword) {
    	 
        String json = new Gson().toJson(poiSearchResult);
        if (mapManager != null) {
			if (NavigationActivity.dotUtils != null) {
				NavigationActivity.dotUtils.markSearch();
			}
            mapManager.hideProgress();
            List<PoiInfo> filterSearchList = MapUtil.filterSearchList(poiSearchResult);
            if (filterSearchList.size() == 1) {
                PoiInfo poiInfo = filterSearchList.get(0);
                SingleAndDetailInfo buildSearchInfo = SingleAndDetailInfo.buildSearchInfo(poiInfo, keyword);
                buildSearchInfo.setSearchType(SearchType.TYPE_AROUND);
                mapManager.go2SingleAndDetail("RoutineFragment", buildSearchInfo);
            } else {
                mapManager.go2mapPoiList("RoutineFragment", json, keyword);
            }
        }
    	 
    }

	/**
	 * When no map control exists the zoom stays 15, which passes the > 6 test, so scope then
	 * depends only on having a geocode result.
	 */
	private void initSearchConditions() {
		if (mSearch != null) {
			float zoom = 15;
			MapCtrl mapCtrl = mapManager.getMapMediator().getMapCtrl();
			if (mapCtrl != null) {
				CameraPosition camera = mapCtrl.getCameraPosition();
				zoom = camera.zoom;
			}
			// 有逆地理结果且缩放级别大于6时按屏幕中心城市搜索，否则不限城市
			if (geocoderResult != null && zoom > 6) {
				mSearch.setCityName(cityName);
				mSearch.setLocation(screenCoor.latitude, screenCoor.longitude);
			} else {
				mSearch.setCityName("");
				mSearch.setLocation(0, 0);
			}
		}
	}

    /**
     * Car-only panel shown when the stored travel mode is 1; onCheckedChanged null-checks it.
     */
    private LinearLayout	quick_navi;
    
    private RelativeLayout	rl_bottom_routine;
	
	/**
	 * The last tapped bus lines, kept after the click; the second is null when only one line was
	 * offered.
	 */
	private PoiInfoBaseViewHolder.BuslineParam mFirstBusline = null;
    private PoiInfoBaseViewHolder.BuslineParam mSecondBusline = null;
	
}
