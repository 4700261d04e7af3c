package com.qihoo.msearch.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.qihoo.msearch.base.bean.AddressInfo;
import com.qihoo.msearch.base.bean.FavoritesItem;
import com.qihoo.msearch.base.control.BusPolicySettingViewController;
import com.qihoo.msearch.base.control.CarReferPolicyController;
import com.qihoo.msearch.base.control.LocationController;
import com.qihoo.msearch.base.control.MapMediator;
import com.qihoo.msearch.base.control.RecommentParkingViewController;
import com.qihoo.msearch.base.control.RoutineResultController;
import com.qihoo.msearch.base.control.ShareController;
import com.qihoo.msearch.base.control.ZoomController;
import com.qihoo.msearch.base.dialog.AddRoutinePassPointsDialog;
import com.qihoo.msearch.base.dialog.RoutineLoadingDialog;
import com.qihoo.msearch.base.listener.BusPolicySettingChangeListener;
import com.qihoo.msearch.base.listener.RoutineResultListener;
import com.qihoo.msearch.base.utils.AnimUtils;
import com.qihoo.msearch.base.utils.LimitsNumberUtils;
import com.qihoo.msearch.base.utils.LogUtils;
import com.qihoo.msearch.base.utils.MapUtil;
import com.qihoo.msearch.base.utils.NavigateLogUtil;
import com.qihoo.msearch.base.utils.SettingManager;
import com.qihoo.msearch.base.utils.StringUtils;
import com.qihoo.msearch.base.utils.ToastUtils;
import com.qihoo.msearch.map.R;
import com.qihoo.msearch.view.CustomLimitsDialog;
import com.qihoo.sdk.report.QHStatAgent;
import com.norbelix.mobile.lbs.map.MapCtrl;
import com.norbelix.mobile.lbs.map.Marker;
import com.norbelix.mobile.lbs.model.LatLng;
import com.norbelix.mobile.lbs.navi.QHNavi;
import com.norbelix.mobile.lbs.search.Search;
import com.norbelix.mobile.lbs.search.SearchResult;
import com.norbelix.mobile.lbs.transit.QHTransitRouteResult;
import com.norbelix.mobile.lbs.transit.QHTransitRouteSearch;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;

@SuppressLint("NewApi")
public class RoutineResultFragment extends BaseFragment implements RadioGroup.OnCheckedChangeListener, View.OnClickListener, RoutineResultListener, QHTransitRouteSearch.OnTransitRouteListener, CarReferPolicyController.onCarReferPolicyOnConfirmLister,
        View.OnLayoutChangeListener, MapCtrl.OnMapClickListener, MapCtrl.OnMarkerClickListener, MapCtrl.OnMapLongClickListener, Search.SearchListener, AdapterView.OnItemClickListener, BusPolicySettingChangeListener,
        MapCtrl.OnCameraChangeListener {

    /**
     * 监控消息
     */
    @SuppressLint ( "HandlerLeak" )
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == SEE_WHOLE_ROUTINE) {
                seeWholeRoutine();
            } else if (msg.what == GO_TO_FLY_NAVI) {
                if (routineResultController != null) {
                    NavigateLogUtil.log("flyNavi", " parkingFlag = " + !mapManager.getMapMediator().parkingFlag);
                    FavoritesItem.QParkPlace qp = mapManager.getMapMediator().getDriveData();
                    NavigateLogUtil.log("flyNavi", " qp = " + (qp != null));
                    // Auto-discovery starts only when the parking flag is clear, drive data exists
                    // with confidence of at least 50, the "cb_radar" setting is on (default true),
                    // and fly navigation has not been entered yet.
                    if (!mapManager.getMapMediator().parkingFlag && qp != null && qp.confidence >= 50 && SettingManager.getInstance().getBoolean("cb_radar", true)
                            && !isEnterFlyNavi) {
                        NavigateLogUtil.log("flyNavi", " onFlyNaviClicked ");
                        routineResultController.updateRadarText("雷达(10s)");
                        mCountTimeHandler = new CountDownController();
                        // Only the first tick is scheduled here; each later tick is rescheduled by
                        // CountDownController itself while counter stays at zero or above.
                        Message message = mCountTimeHandler.obtainMessage(COUNT_TIMER);
                        mCountTimeHandler.sendMessageDelayed(message, DELAY_TIME);
                        // Entry into fly navigation is a separate delayed message, fired ten
                        // seconds later, independent of the countdown ticks. Both the label set
                        // above and this delay use ten seconds, so they must be changed together.
                        handler.sendEmptyMessageDelayed(ENTER_FLY_NAVI, 10 * 1000);
                        if (null != mContext) {
                            QHStatAgent.onEvent(mContext, "cl_routeresult_autodiscov");
                        }
                    } else {
                        // When any condition fails, the check repeats every four seconds for as
                        // long as routineResultController is non-null, so this message keeps
                        // recurring until the conditions hold.
                        handler.sendEmptyMessageDelayed(GO_TO_FLY_NAVI, 4 * 1000);
                    }
                }
            } else if (msg.what == ENTER_FLY_NAVI) {
                // Unlike the GO_TO_FLY_NAVI branch, this branch does not check
                // routineResultController for null.
                routineResultController.onFlyNaviClicked();
                // Setting this static flag stops later GO_TO_FLY_NAVI checks from starting another
                // countdown.
                isEnterFlyNavi = true;
            }
        }
    };

    private boolean isSelectPoi = true;
    private boolean isShowTips = false;
    public static final String Tag = "RoutineResultFragment";
    private static final String KEY_ROUTINE_RESULT = "routine_result";
    private QHTransitRouteSearch transitRouteSearch;
    private LocationController locationController;
    /** 地图放大缩小控件 */
    private ZoomController zoomController;
    private LinearLayout zoom_tool;
    public static final int ACTION_START = 21;
    public static final int ACTION_END = 22;
    public static final int ACTION_PASS_POINT = 23;
    /**
     * Has the same value as GO_TO_FLY_NAVI, but the two are only read by different handlers, so
     * they do not collide.
     */
    private final int COUNT_TIMER = 2;
    private static final int RADIUS = 500;
    /**
     * Starts at 9 because the first label, "雷达(10s)", is set before the countdown handler runs.
     */
    private int counter = 9;
    /**
     * Interval between countdown ticks, in milliseconds.
     */
    private static int DELAY_TIME = 1000;
    private boolean isRefreshingRoutine;
    private RoutineResultController routineResultController;
    private BusPolicySettingViewController busPolicySettingViewController;
    private static QHTransitRouteResult trainTransitRouteResult;
    private static QHTransitRouteResult planeTransitRouteResult;
    private static QHTransitRouteResult busTransitRouteResult;
    private CarReferPolicyController carReferPolicyController;
    private ShareController shareController;
    private RoutineLoadingDialog routineLoadingDialog;
    public static AddRoutinePassPointsDialog addPassPointDialog;
    private static Activity mContext;
    private Handler workHandler;

    private int mapViewHeight;

    private boolean check;

    /** 起点 */
    private LatLng from;
    /** 目的地 */
    private LatLng to;

    /** 是否正在添加途经点 */
    public static boolean addingPassPointsFlag = false;
    private int titlebarheight;

    private AddressInfo addressInfo;
    /**
     * A value of -1 means no policy has been chosen yet.
     */
    private int currentCheckPolicy = -1;
    private Search mSearch;
    private ArrayList<Marker> parkingMarkers;
    private LinkedList<RecommentParkingViewController.ParkingInfo> parkingInfos;

    @SuppressLint ( "HandlerLeak" )
    private Handler chaxunHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                // The bus/transit mode searches through transitRouteSearch, so cancelling the
                // progress dialog cancels that search. The other modes cancel through the map
                // mediator.
                if (currentRouteType == R.id.rb_gongjiao) {
                    if(mapManager !=null){
                        mapManager.showProgress(new DialogInterface.OnCancelListener() {
                            
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                transitRouteSearch.cancelRoutePlan();
                                
                            }
                        });
                    }
                    routineGongjao();
                } else {
                    if(mapManager !=null){
                        mapManager.showProgress(new DialogInterface.OnCancelListener() {
                            
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                mapManager.getMapMediator().cancelPlan();
                            }
                        });
                    }

                    MapMediator mapMediator = mapManager.getMapMediator();
                    if (mapMediator != null) {
                        LogUtils.d("fragment currentRouteType == R.id.rb_jiache ");
                        mapMediator.setResultListener(RoutineResultFragment.this);
                        // Read for every non-transit mode, but only the driving branch uses it.
                        int policyID = SettingManager.getInstance().getInt("carpolicy114", QHNavi.kPolicyLessTime);
                        if (currentRouteType == R.id.rb_buxing) {
                            // Walking and cycling pass a fixed policy of 0 plus an extra argument
                            // of 3. Only driving uses the stored "carpolicy114" policy, which
                            // defaults to least time.
                            mapManager.getMapMediator().startRoutine(MapUtil.getLatLng(start_poi), MapUtil.getLatLng(end_poi), QHNavi.kTravelByWalking, 0, 3);
                        } else if (currentRouteType == R.id.rb_jiache) {
                            mapManager.getMapMediator().startRoutine(MapUtil.getLatLng(start_poi), MapUtil.getLatLng(end_poi), QHNavi.kTravelByCar, policyID);
                        } else if (currentRouteType == R.id.rb_qixing) {
                            mapManager.getMapMediator().startRoutine(MapUtil.getLatLng(start_poi), MapUtil.getLatLng(end_poi), QHNavi.kTravelByBike, 0, 3);
                        }
                    }

                }
            }
        }
    };

    private boolean isReplanBus = true;

    LimitsNumberUtils.OnCallback mLimitsNumberCallBack = new LimitsNumberUtils.OnCallback() {

        @Override
        public void onSuccess(LimitsNumberUtils.LimitsNumberInfo result) {
            if (result != null) {
                limitsInfo = result;
                boolean flag = true;
                int hour = MapUtil.getHour();
                // From 20:00 onward, tomorrow's restriction is shown instead of today's. This
                // assumes listParam holds at least two entries, with today at index 0 and tomorrow
                // at index 1.
                if (hour >= 20 && hour < 24) {
                    flag = false;
                }
                LimitsNumberUtils.LimitsNumberParam param;
                if (flag) {
                    param = result.listParam.get(0);
                    tv_limits_text0.setText("今日");
                } else {
                    param = result.listParam.get(1);
                    tv_limits_text0.setText("明日");
                }

                // A comma-separated value fills both digit slots. A single "不限" value only changes
                // the trailing label. Any other single value uses slot one in a smaller 9dip font
                // and hides slot two.
                String[] arr = param.val.split(",");
                if (arr.length > 1) {
                    tv_limits_text1.setText(arr[0]);
                    tv_limits_text1.setVisibility(View.VISIBLE);
                    tv_limits_text2.setText(arr[1]);
                    tv_limits_text2.setVisibility(View.VISIBLE);
                    tv_limits_text3.setText("限行");
                } else if (arr[0].equals("不限")) {
                    tv_limits_text3.setText(arr[0]);
                } else {
                    tv_limits_text1.setText(arr[0]);
                    tv_limits_text1.setVisibility(View.VISIBLE);
                    tv_limits_text1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 9f);
                    tv_limits_text2.setVisibility(View.GONE);
                    tv_limits_text3.setText("限行");
                }

                left_limits_number.setVisibility(View.VISIBLE);
                left_limits_number.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        CustomLimitsDialog dlg = new CustomLimitsDialog(getActivity(), new CustomLimitsDialog.OnCallback() {
                            @Override
                            public void onClick() {
                                // The URL is read from limitsInfo when the click happens, so it
                                // reflects the most recent successful callback rather than the
                                // result captured here.
                                BaseFragment.mapManager.go2Webview(Tag, limitsInfo.url);
                            }
                        });
                        dlg.setData(limitsInfo.listParam);
                        dlg.show();
                    }
                });
            }
        }

        @Override
        public void onFail(String error) {

        }
    };
    private View taxiPriceFooter;
    protected boolean isVisible = false;

    @SuppressLint ( "HandlerLeak" )
    private Handler geoUiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            try {
                addressInfo = (AddressInfo) msg.obj;
                if (addressInfo != null) {
                    // Only one missing admin code is filled per message: the start's if it is 0,
                    // otherwise the end's if it is 0.
                    if (start_poi.adminCode == 0) {
                        start_poi.adminCode = StringUtils.toInt(addressInfo.adminCode);
                    } else if (end_poi.adminCode == 0) {
                        end_poi.adminCode = StringUtils.toInt(addressInfo.adminCode);
                    }
                    int policyNumber = SettingManager.getInstance().getInt("buspolicy", 0);
                    // The looked-up value is discarded.
                    BusRoutineResultFragment.policyMap.get(policyNumber);
                    LogUtils.d("RoutineResultFragment same 1 = " + MapUtil.isSameCity(start_poi, end_poi) + " scode = " + start_poi.adminCode + "ecode = "
                            + end_poi.adminCode);
                    // Train and plane searches are skipped when both points are in the same city
                    // or closer than DISTANCE, which is 25000 in the units of distance. The
                    // ordinary transit search runs in both cases.
                    if (MapUtil.isSameCity(start_poi, end_poi) || distance < DISTANCE) {
                        transitRouteSearch.calculateTransitRoute(from, to, policyNumber, new Date());
                        rl_train_routine.setVisibility(View.GONE);
                        rl_plain_routine.setVisibility(View.GONE);
                    } else {
                        transitRouteSearch.calculateTransitRoute(from, to, policyNumber, new Date());
                        transitRouteSearch.calculateTrainRoute(from, to, QHTransitRouteSearch.kLongTransitLessTime, new Date());
                        transitRouteSearch.calculatePlaneRoute(from, to, QHTransitRouteSearch.kLongTransitLessTime, new Date());
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };

    private double distance = 0;
    private final double DISTANCE = 25000;
    private boolean hasTransitResult = false;
    @SuppressLint ( "HandlerLeak" )
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {

            case 1001:
                try {
                    AddressInfo addressInfo = (AddressInfo) msg.obj;
                    if (addressInfo != null) {
                        // The label is chosen in priority order: POI location, then nearby POI
                        // name, then address. Each successful branch breaks out of the switch, so
                        // the toast below shows only when no usable text was found.
                        if (!TextUtils.isEmpty(addressInfo.poi_location)) {
                            showInfowindowWithPoi(addressInfo.latLng, addressInfo.poi_location);
                            break;
                        } else if (addressInfo.poi_neibour != null) {
                            if (!TextUtils.isEmpty(addressInfo.poi_neibour.name)) {
                                showInfowindowWithPoi(addressInfo.latLng, addressInfo.poi_neibour.name);
                                break;
                            }
                        } else if (!TextUtils.isEmpty(addressInfo.poi_address)) {
                            showInfowindowWithPoi(addressInfo.latLng, addressInfo.poi_address);
                            break;
                        }
                    }
                    ToastUtils.show(mContext, "此位置无法导航过去哦~");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
        }
    };

    /**
     * These are static, so the start and end points are shared across instances and persist beyond
     * the fragment's lifetime. The handlers above dereference them without a null check.
     */
    public static SearchResult.PoiInfo start_poi = null;
    public static SearchResult.PoiInfo end_poi = null;
    private RelativeLayout pass_points_header;

    private View v_padding;

    private RadioGroup rg_routine_type;
    private TextView shareView;
    public static final int TYPE_SEARCH_NORMAL = 0;
    public static final int TYPE_SEARCH_AROUND = 2;

    private final int SEE_WHOLE_ROUTINE = 1;
    private final int GO_TO_FLY_NAVI = 2;
    private final int ENTER_FLY_NAVI = 3;

    private RelativeLayout rl_bus_routine;
    private RelativeLayout rl_train_routine;
    private RelativeLayout rl_plain_routine;
    public static final int DEFAULT_ROUTE_TYPE_ID = R.id.rb_jiache;
    public static final int DEFAULT_POLICY_ID = R.id.rb_policy_lesstime;
    private RelativeLayout routineFail;
    private static TextView tv_start;
    private static TextView tv_end;
    private static View v_margin;
    private ImageView huhuan;
    private ImageView car_refer;
    private RadioGroup rg_routeType;
    /**
     * A value of -1 means no route type has been selected yet. When it is set, it holds a radio
     * button id such as R.id.rb_jiache.
     */
    public static int currentRouteType = -1;
    private TextView tv_travel_time;
    private TextView tv_plane_time;
    private TextView tv_middle;
    private ImageView iv_middle;
    private ImageView iv_more_arrow;
    private ImageView iv_more_bus_arrow;
    private ImageView iv_more_plain_arrow;
    private ImageView iv_no_car_or_walk_result;
    private TextView tv_more_bus;
    private TextView tv_more_line;
    private TextView tv_more_plain;
    private RelativeLayout ll_train_header;
    private LinearLayout ll_train_routine;
    private LinearLayout ll_train_routine2;
    private LinearLayout ll_train_routine3;
    private LinearLayout ll_plain_group;
    private LinearLayout ll_plain_routine;
    private LinearLayout ll_plain_routine2;
    private LinearLayout ll_plain_routine3;
    private LinearLayout ll_bus_group;
    private ListView lv_bus;
    private ImageView iv_plain_middle;
    private ImageView iv_middle2;
    private TextView tv_plain_middle;
    private TextView tv_plain_middle2;
    private TextView tv_plain_middle3;
    private TextView tv_middle2;
    private ImageView iv_middle3;
    private TextView tv_middle3;
    private static TextView tv_pass_points;
    private static ImageButton btnAddPassPoint;
    private static RelativeLayout rl_pass_points;
    /**
     * 是否进入飞度模式
     */
    public static boolean isEnterFlyNavi = false;

    /**
     * 左下角限行数字布局
     */
    private View left_limits_number;
    private View left_bottom_buttons;

    /** 淡出隐藏左下角限行数字布局 */
    private Runnable limitsRunnable = new Runnable() {
        @Override
        public void run() {
            AnimUtils.animateAlphaClose(left_limits_number);
        }
    };

    /**
     * 左下角第一个说明
     */
    private TextView tv_limits_text0;
    /**
     * 左下角数字
     */
    private TextView tv_limits_text1;
    private TextView tv_limits_text2;
    private TextView tv_limits_text3;
    /**
     * 车辆数字信息对象
     */
    private LimitsNumberUtils.LimitsNumberInfo limitsInfo;

    private ImageView traffic;
    private View fl_parking;

    private RelativeLayout ll_bus_header;

    private TextView tv_no_solution_hint;

    private LinearLayout ll_bus_routine_result;

    /**
     * These static marker and pass-point lists are shared by every instance.
     */
    public static ArrayList<Marker> walkMilestoneMarkers = new ArrayList<Marker>();

    private RelativeLayout routine_panel_container;
    private RelativeLayout routine_panel_failed_container;

    private LinearLayout rg_setting;

    /**
     * These are route-planning error codes compared against planner results. ERROR_PLAN_CANCELLED
     * and ERROR_SERVER_STREAM_READ_CANCEL come from different ranges than the 400x codes.
     */
    public static int ERROR_INVALID_PARAM = 4001;

    public static int ERROR_INVALID_START = 4002;
    public static int ERROR_INVALID_WAYPOINT = 4003;
    public static int ERROR_DIST_TOO_LONG = 4009;
    public static int ERROR_INVALID_END = 4004;
    public static int ERROR_PLAN_FAILED = 4005;
    public static int ERROR_PLAN_CANCELLED = 5;
    public static int ERROR_SERVER_STREAM_READ_CANCEL = 1005;

    /**
     *     经过的点的经纬度数据
     */
    public static ArrayList<LatLng> passPointsLatLng = new ArrayList<LatLng>();
    /**
     * 经过的点的信息的数据
     */
    public static ArrayList<SearchResult.PoiInfo> passPointsPoiInfo = new ArrayList<SearchResult.PoiInfo>();
    
    /**
     * 经过的点的名字的数据
     */
    public static ArrayList<String> passPointsNameList = new ArrayList<String>();
    /**
     *   经过的点的图片数组
     */
    private static int[] passPointsArray = {R.drawable.pass_point_1,R.drawable.pass_point_2,R.drawable.pass_point_3
    };
    /**
    *   经过的点的Marker
    */
    public static ArrayList<Marker> passPointMarkers = new ArrayList<Marker>();
    
    private boolean isShowParkingView = true;
    private int sideSpace;
    private int routineHeaderHeight;
    private int bottomPanelHeight;

    private class CountDownController extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case COUNT_TIMER:
                if (routineResultController != null) {
                    // The post-decrement shows the current value and then lowers it, so with
                    // counter starting at 9 the labels run from 9s down to 0s after the initial
                    // "雷达(10s)".
                    routineResultController.updateRadarText("雷达(" + counter-- + "s)");
                }
                // The tick that shows 0s leaves counter at -1, which ends the rescheduling.
                // Because counter is never reset here, a second countdown goes straight to -1
                // after its first tick.
                if (counter >= 0 && mCountTimeHandler != null) {
                    Message message = mCountTimeHandler.obtainMessage(COUNT_TIMER);
                    mCountTimeHandler.sendMessageDelayed(message, DELAY_TIME);
                }
                break;
            }
        }
    }

    private CountDownController mCountTimeHandler;

}
