package com.qihoo.msearch.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.qihoo.msearch.activity.AppGlobal;
import com.qihoo.msearch.activity.NavigationActivity;
import com.qihoo.msearch.base.control.BusPolicySettingViewController;
import com.qihoo.msearch.base.control.CarReferPolicyController;
import com.qihoo.msearch.base.control.RoutineResultController;
import com.qihoo.msearch.base.listener.BusPolicySettingChangeListener;
import com.qihoo.msearch.base.listener.RoutineResultListener;
import com.qihoo.msearch.base.utils.DisplayUtils;
import com.qihoo.msearch.base.utils.NavigateLogUtil;
import com.qihoo.msearch.base.utils.ToastUtils;
import com.qihoo.msearch.debug.TestValue;
import com.qihoo.msearch.map.R;
import com.norbelix.mobile.lbs.map.MapCtrl;
import com.norbelix.mobile.lbs.map.MapView;
import com.norbelix.mobile.lbs.model.LatLng;
import com.norbelix.mobile.lbs.search.Search;
import com.norbelix.mobile.lbs.search.SearchResult;
import com.norbelix.mobile.lbs.transit.QHTransitRoute;
import com.norbelix.mobile.lbs.transit.QHTransitRouteResult;
import com.norbelix.mobile.lbs.transit.QHTransitRouteSearch;
import java.util.Date;

@SuppressLint("NewApi")
public class RoutineResultFragment extends BaseFragment implements RadioGroup.OnCheckedChangeListener, View.OnClickListener, RoutineResultListener,
        QHTransitRouteSearch.OnTransitRouteListener, CarReferPolicyController.onCarReferPolicyOnConfirmLister, View.OnLayoutChangeListener,
        MapCtrl.OnMapClickListener, MapCtrl.OnMarkerClickListener, MapCtrl.OnMapLongClickListener,
        Search.SearchListener, AdapterView.OnItemClickListener, BusPolicySettingChangeListener, MapCtrl.OnCameraChangeListener {
    private static final int MSG_HIDE_CAR_SETTING = 3;
    private static final int MSG_SHOW_IFLY_NAVIGATION = 2;
    private static final long TIME_IN_FLY_NAVI = 4000L;
    private static Activity mContext;
    public static int currentRouteType = -1;
    public static boolean isEnterFlyNavi = false;

    private RoutineResultController routineResultController;
    private LatLng from;
    private LatLng to;
    private QHTransitRouteSearch transitRouteSearch;
    private RelativeLayout routineFail;
    private RelativeLayout ll_bus_header;
    public static SearchResult.PoiInfo start_poi;
    public static SearchResult.PoiInfo end_poi;
    private ListView lv_bus;
    /**
     * 标题栏_高度
     */
    private int titlebarheight;
    private CountDownController mCountTimeHandler;
    private int sideSpace;
    private int routineHeaderHeight;
    private int mapViewHeight;
    protected boolean isVisible;
    private int counter;
    @SuppressLint("HandlerLeak")
    private Handler handler;

    private BusPolicySettingViewController busPolicySettingViewController;

    public static RoutineResultFragment newInstance(String fromTag) {
        final RoutineResultFragment f = new RoutineResultFragment();

        final Bundle args = new Bundle();
        args.putString("fromTag", fromTag);
        f.setArguments(args);
        return f;
    }

    public static RoutineResultFragment newInstance(String fromTag, String json, int arg) {
        final RoutineResultFragment f = new RoutineResultFragment();

        final Bundle args = new Bundle();
        args.putInt("arg", arg);
        args.putString("arg_json", json);
        args.putString("fromTag", fromTag);
        args.putBoolean("routine_result", true);
        f.setArguments(args);
        return f;
    }

    /**
     * The transit result and city-to-city type are not all stored; only the type string is kept,
     * under "arg".
     */
    public static RoutineResultFragment newInstance(String fromTag, QHTransitRouteResult busTransitRouteResult, String cityTocityType) {
        final RoutineResultFragment f = new RoutineResultFragment();

        final Bundle args = new Bundle();
        args.putString("fromTag", fromTag);
        args.putBoolean("routine_result", true);
        args.putString("arg", cityTocityType);
        f.setArguments(args);
        return f;
    }

    public static RoutineResultFragment newInstance(String fromTag, boolean routineResult) {
        final RoutineResultFragment f = new RoutineResultFragment();

        final Bundle args = new Bundle();
        args.putString("fromTag", fromTag);
        args.putBoolean("routine_result", routineResult);
        f.setArguments(args);
        return f;
    }

    /**
     * The transit result argument is not stored in the arguments; the fragment is only marked as a
     * routine result.
     */
    public static RoutineResultFragment newInstance(String fromTag, QHTransitRouteResult busTransitRouteResult) {
        final RoutineResultFragment f = new RoutineResultFragment();

        final Bundle args = new Bundle();
        args.putString("fromTag", fromTag);
        args.putBoolean("routine_result", true);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title bar height is read from the routine header dimension resource.
        titlebarheight = getResources().getDimensionPixelSize(R.dimen.routine_header_height);
        // Side space is 60 dp and the routine header is 130 dp, both converted to pixels for the
        // current screen.
        sideSpace = DisplayUtils.toPixel(60.0f);
        routineHeaderHeight = DisplayUtils.toPixel(130.0f);
        // The map view height is read on a best-effort basis; if the view is not laid out yet it
        // reads 0, and any error leaves the field at 0.
        try {
            if (mapManager != null) {
                MapView mapView = mapManager.getMapMediator().getMapViewController().getMapView();
                if (mapView != null) {
                    mapViewHeight = mapView.getHeight();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Any failure while opening the detail, such as a cast error from an unexpected adapter
        // type, is printed and the click is dropped.
        try {
            Adapter adapter = parent.getAdapter();
            BusListAdapter busListAdapter;
            // The list may carry header or footer views, in which case the ListView wraps the
            // adapter; the route adapter must be unwrapped before its items are read.
            if (adapter instanceof HeaderViewListAdapter) {
                HeaderViewListAdapter headerViewListAdapter = (HeaderViewListAdapter) parent.getAdapter();
                busListAdapter = (BusListAdapter) headerViewListAdapter.getWrappedAdapter();
            } else {
                busListAdapter = (BusListAdapter) adapter;
            }
            // Positions at or past the wrapped adapter's count are ignored, so a click on a footer
            // row opens no route.
            if (position < busListAdapter.getCount()) {
                QHTransitRoute transitRoute = (QHTransitRoute) busListAdapter.getItem(position);
                mapManager.go2BusRoutineDetail(transitRoute);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // isVisible mirrors the user-visible hint and gates the fly-navi auto-start in
        // onCameraChangeFinish.
        if (getUserVisibleHint()) {
            isVisible = true;
        } else {
            isVisible = false;
        }
    }

    @Override
    public void onCameraChange() {
        // Camera motion while the drive tab is shown and fly-navi has not started cancels any
        // pending auto-start of fly-navi and resets the countdown to 9, so the prompt only fires
        // after the map has been still for a while.
        if (currentRouteType == R.id.rb_jiache && !isEnterFlyNavi) {
            handler.removeMessages(MSG_SHOW_IFLY_NAVIGATION);
            if (mCountTimeHandler != null) {
                mCountTimeHandler.removeMessages(MSG_SHOW_IFLY_NAVIGATION);
                // The countdown restarts from 9 whenever it is interrupted; the value is only
                // reset when a countdown handler exists.
                counter = 9;
            }
            if (routineResultController != null) {
                // Camera movement also drops a pending hide of the car settings and restores the
                // radar text to its default.
                handler.removeMessages(MSG_HIDE_CAR_SETTING);
                routineResultController.resetRadarText();
            }
            NavigateLogUtil.log("flyNavi", " removeMessages ");
        }
    }

    @Override
    public void onCameraChangeFinish(int i) {
        // Once the camera settles, fly-navi is re-armed to start TIME_IN_FLY_NAVI (4000 ms) later,
        // but only while the fragment is visible to the user; an earlier pending message is
        // removed first so at most one is queued.
        if (currentRouteType == R.id.rb_jiache && !isEnterFlyNavi) {
            NavigateLogUtil.log("flyNavi", " isVisible = " + isVisible);
            if (isVisible) {
                if (mCountTimeHandler != null) {
                    mCountTimeHandler.removeMessages(MSG_SHOW_IFLY_NAVIGATION);
                    counter = 9;
                }
                handler.removeMessages(MSG_SHOW_IFLY_NAVIGATION);
                handler.sendEmptyMessageDelayed(MSG_SHOW_IFLY_NAVIGATION, TIME_IN_FLY_NAVI);
            }
        }
    }

    @Override
    public void onBusPolicySettingChanged(Date date, int policy) {
        // The listener passes date before policy, while onPolicyChanged takes policy first.
        onPolicyChanged(policy, date);
    }

    /**
     * 公交路线策略改变后重新规划
     */
    private void onPolicyChanged(int policy, Date date) {
        if (NavigationActivity.dotUtils != null) {
            NavigationActivity.dotUtils.markRouteBus();
        }
        // A new search object is built on every policy change, so results from a previous search
        // arrive on an object no longer held here.
        transitRouteSearch = new QHTransitRouteSearch();
        if (TestValue.getInstance().isGongjiaoTest()) {
            // 测试模式下切换公交规划服务
            transitRouteSearch.SwitchService(false);
            ToastUtils.show(mContext, "启用公交规划测试地址");
        }
        transitRouteSearch.setListener(RoutineResultFragment.this);
        // The search only runs while attached to an activity that holds a fragment tagged
        // "RoutineFragment"; otherwise the change is ignored and no progress is shown.
        if (getActivity() != null) {
            RoutineFragment routineFragment = (RoutineFragment) getActivity().getSupportFragmentManager().findFragmentByTag("RoutineFragment");
            if (null != routineFragment) {
                SearchResult.PoiInfo start_poi = routineFragment.getStartPoi();
                // LatLng takes latitude first, so the POI's y goes before its x. The start and end
                // POIs of the routine fragment must be non-null here.
                from = new LatLng(start_poi.y, start_poi.x);
                SearchResult.PoiInfo end_poi = routineFragment.getEndPoi();
                to = new LatLng(end_poi.y, end_poi.x);
                // Progress is shown just before the request; the result comes back through this
                // fragment's transit route listener.
                showProgress();
                transitRouteSearch.calculateTransitRoute(from, to, policy, date);
            }
        }
    }

    public BusPolicySettingViewController getBusPolicySettingViewController() {
        return busPolicySettingViewController;
    }

    public void setBusPolicySettingViewController(BusPolicySettingViewController busPolicySettingViewController) {
        this.busPolicySettingViewController = busPolicySettingViewController;
    }

    private void displayRouteFail() {
        if (lv_bus != null) {
            lv_bus.setVisibility(View.GONE);
        }
        if (ll_bus_header != null) {
            ll_bus_header.setVisibility(View.GONE);
        }
        // The fail view replaces the bus list and its header and is filled with the no-route image
        // and hint texts each time it is shown.
        if (routineFail != null) {
            routineFail.setVisibility(View.VISIBLE);
            routineFail.setClickable(true);
            ImageView iv_no_gongjiao_result = (ImageView) routineFail.findViewById(R.id.iv_no_routine_result);
            TextView tv_no_gongjiao_hint = (TextView) routineFail.findViewById(R.id.tv_no_solution);
            TextView tv_choose_other = (TextView) routineFail.findViewById(R.id.tv_choose_other);
            iv_no_gongjiao_result.setBackground(AppGlobal.getBaseApplication().getResources().getDrawable(R.drawable.no_routine_result_icon));
            tv_no_gongjiao_hint.setText("抱歉，没有找到合适路线");
            tv_choose_other.setText("请试试其他出行方式");
            // 拦截点击，避免穿透到下层视图
            routineFail.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                }
            });
        }
    }
}
