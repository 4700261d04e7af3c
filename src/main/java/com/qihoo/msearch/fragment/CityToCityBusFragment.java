/*
 * Shows the intercity train or plane routes between two places as a list and lets the user re-run
 * the search under a different departure policy. The first result arrives through newInstance;
 * each policy change starts a new QHTransitRouteSearch whose callback, onTransitRouteResult,
 * replaces the stored result and redraws. The start and end points for a new search are read from
 * the fragment tagged "RoutineFragment", so that fragment must still be held by the activity. An
 * empty or missing result shows a failure view inflated from a ViewStub. The adapter splits each
 * route into up to three rows: city legs before the long-distance leg, the train or plane legs,
 * and city legs after.
 */
package com.qihoo.msearch.fragment;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;

import com.qihoo.msearch.base.barlibrary.ImmersionBar;
import com.qihoo.msearch.base.utils.LogUtils;
import com.qihoo.msearch.base.utils.MapUtil;
import com.qihoo.msearch.base.utils.ToastUtils;
import com.qihoo.msearch.debug.TestValue;
import com.qihoo.msearch.map.R;
import com.norbelix.mobile.lbs.model.LatLng;
import com.norbelix.mobile.lbs.search.SearchResult.PoiInfo;
import com.norbelix.mobile.lbs.transit.QHTransitRoute;
import com.norbelix.mobile.lbs.transit.QHTransitRouteResult;
import com.norbelix.mobile.lbs.transit.QHTransitRouteSearch;
import com.norbelix.mobile.lbs.transit.QHTransitRouteSearch.OnTransitRouteListener;
import com.norbelix.mobile.lbs.transit.QHTransitSegment;
import com.norbelix.mobile.lbs.transit.QHTransitSegment.QHTransitItem;

import java.util.Date;
import java.util.List;

/**
 * 铁路/飞机（全部公交模式）结果列表页
 */
public class CityToCityBusFragment extends BaseFragment implements OnCheckedChangeListener, OnClickListener,
        OnTransitRouteListener, OnItemClickListener {
    public static final String Tag = "CityToCityBusFragment";
    /**
     * A new instance is created for every search started by a policy change; this field keeps only
     * the latest one.
     */
    private QHTransitRouteSearch transitRouteSearch;
    private TextView tv_title;
    private RadioGroup rg_route_policy;
    private ListView result_list;

    // ViewStub中的异常view
    private ViewStub stub;
    /**
     * Null until the first failure is shown; it then holds the view the stub inflated, so later
     * failures reuse it.
     */
    private View routineFail;

    /**
     * Set from newInstance and then replaced by every search callback, including with null. It is
     * not put in the argument bundle, so a fragment rebuilt by the system starts with null here
     * and shows the failure view.
     */
    private QHTransitRouteResult transitRouteResult;

    /**
     * Holds a radio button id used only as a mode flag: rb_huoche means train and any other value
     * means plane.
     */
    private int checkRouteType = R.id.rb_huoche; // 铁路、飞机
    /**
     * Last applied policy as a radio button id; it survives view recreation, so the same button is
     * checked again when the view is rebuilt.
     */
    private int checkRoutePolicy = R.id.rb_citycross_lesstime;

    @Override
    public void onBackKey() {
        if (mapManager != null) {
            // Whichever screen is named in "fromTag" decides the target: the search result screens
            // lead back to "SearchResultFragment", "RoutineResultFragment" to itself, and any
            // other value or none to "RoutineFragment".
            String from = getArguments().getString("fromTag");
            if ("PoiListChooserFragment4SearchEnd".equals(from) || "SearchResultFragment".equals(from)
                    || "PoiListChooserFragment4SearchStart".equals(from)) {
                mapManager.back2Tag("SearchResultFragment");
            } else if ("RoutineResultFragment".equals(from)) {
                mapManager.back2Tag("RoutineResultFragment");
            } else {
                mapManager.back2Tag("RoutineFragment");
            }
        }
    }

    /**
     * cityTocityType 0 selects train mode and any other value plane mode; it travels in the
     * bundle, while the route result is set directly on the instance.
     */
    public static CityToCityBusFragment newInstance(String from, QHTransitRouteResult transitRouteResult,int cityTocityType) {
        CityToCityBusFragment f = new CityToCityBusFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("arg", cityTocityType);
        bundle.putString("fromTag", from);
        f.setArguments(bundle);
        f.setTransitRouteResult(transitRouteResult);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        int cityTocityType = bundle.getInt("arg");
        // Replaces the default mode with the one passed to newInstance, so onCreateView can pick
        // the title from it.
        checkRouteType = cityTocityType == 0 ? R.id.rb_huoche : R.id.rb_feiji;
    }

    private void setTransitRouteResult(QHTransitRouteResult transitRouteResult) {
        this.transitRouteResult = transitRouteResult;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Each new view gets a fresh ViewStub, so routineFail is reset below; a ViewStub can be
        // inflated only once, and the view from an earlier inflation belongs to the discarded view
        // tree.
        View view = inflater.inflate(R.layout.fragment_city_to_city_bus, null);
        tv_title = (TextView) view.findViewById(R.id.tv_title);
        if(checkRouteType == R.id.rb_huoche){
            tv_title.setText("全部高铁/动车/火车方案");
        }else if(checkRouteType == R.id.rb_feiji){
            tv_title.setText("全部飞机方案");
        }

        // 方案选择
        rg_route_policy = (RadioGroup) view.findViewById(R.id.rb_routine_policy);
        // The listener is attached before the saved policy button is checked. If checking it fires
        // the callback, checkedId equals checkRoutePolicy and onRoutePolicyChanged starts no
        // search.
        rg_route_policy.setOnCheckedChangeListener(this);

        // 结果列表
        RadioButton checkedRoutePolicy = (RadioButton) rg_route_policy.findViewById(checkRoutePolicy);
        checkedRoutePolicy.setChecked(true);
        result_list = (ListView) view.findViewById(R.id.result_list);
        result_list.setOnItemClickListener(this);
        stub = (ViewStub) view.findViewById(R.id.routine_fail);
        routineFail = null;
        // 返回
        View backBtn = view.findViewById(R.id.routine_back);
        backBtn.setOnClickListener(this);
        View titlebarLayout = view.findViewById(R.id.tint_view);
        // From API 23 the status bar is made transparent and given a dark font; older versions get
        // a fixed colour. titleBarMarginTop pushes the title bar below the status bar.
        ImmersionBar.with(this).statusBarColor(
                Build.VERSION.SDK_INT >= 23 ? R.color.transparent : R.color.status_bar_color_nomap)
                .statusBarDarkFont(true)
                .titleBarMarginTop(titlebarLayout)
                .init();

        return view;
    }

    /**
     * Runs after onCreateView each time a view is built, so the list is refilled from the stored
     * result, or the failure view is shown when the result is null or has no routes.
     */
    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (transitRouteResult != null) {
            List<QHTransitRoute> routeList = transitRouteResult.getRouteList();
            if (routeList == null || routeList.size() == 0) {
                displayRouteFail();
            } else {
                refreshTransitResult();
            }
        } else {
            displayRouteFail();
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (group.getId() == R.id.rb_routine_policy) {
            onRoutePolicyChanged(group, checkedId);
        }
    }

    /**
     * Clicking the already applied policy does nothing. A new policy records its id first and then
     * searches again in the current mode (0 train, 1 plane).
     */
    private void onRoutePolicyChanged(RadioGroup radioGroup, int checkedId) {
        if (checkRoutePolicy != checkedId) {
            checkRoutePolicy = checkedId;
            onCityCross(checkRouteType == R.id.rb_huoche ? 0 : 1,getCityCrossPolicy(checkedId));
        }
    }

    /**
     * Maps a policy button id to a search constant; any unknown id falls back to the less-time
     * policy, the same as the less-time button.
     */
    private int getCityCrossPolicy(int checkid) {
        int policy = QHTransitRouteSearch.kLongTransitLessTime;
        if (checkid == R.id.rb_citycross_arrive_early) {
            policy = QHTransitRouteSearch.kLongTransitArriveEarly;
        } else if (checkid == R.id.rb_citycross_departure_early) {
            policy = QHTransitRouteSearch.kLongTransitLeaveEarly;
        } else if (checkid == R.id.rb_citycross_lesstime) {
            policy = QHTransitRouteSearch.kLongTransitLessTime;
        } else {
            policy = QHTransitRouteSearch.kLongTransitLessTime;
        }
        return policy;
    }

    /**
     * The search runs asynchronously and reports to onTransitRouteResult; the current time is the
     * departure time. If no "RoutineFragment" is found, no request is made and no progress
     * indicator is shown.
     */
    private void onCityCross(int type,int policy) {
        transitRouteSearch = new QHTransitRouteSearch();
        // The test switch makes the search use its alternate service before the request is sent.
        if (TestValue.getInstance().isGongjiaoTest()) {
            transitRouteSearch.SwitchService(false);
            ToastUtils.show(getActivity(), "启用公交规划测试地址");
        }
        transitRouteSearch.setListener(this);

        RoutineFragment routineFragment = (RoutineFragment) getActivity().getSupportFragmentManager()
                .findFragmentByTag("RoutineFragment");
        if (routineFragment != null) {
            PoiInfo startPoi = routineFragment.getStartPoi();
            // LatLng is built from (y, x) of each point, exactly as the other screens store them.
            LatLng from = new LatLng(startPoi.y, startPoi.x);
            PoiInfo endPoi = routineFragment.getEndPoi();
            LatLng to = new LatLng(endPoi.y, endPoi.x);
            mapManager.showProgress();
            if(type == 0){
                transitRouteSearch.calculateTrainRoute(from, to, policy, new Date());
            }else{
                transitRouteSearch.calculatePlaneRoute(from, to, policy, new Date());
            }
        }

    }

    /**
     * A fresh adapter is set on every refresh rather than updating the old one, so the list always
     * mirrors transitRouteResult.
     */
    private void refreshTransitResult() {
        RoutineResultListAdapter busListAdapter = new RoutineResultListAdapter();
        busListAdapter.setRouteList(transitRouteResult.getRouteList());
        result_list.setAdapter(busListAdapter);
    }

    private void displayRouteFail() {
        if (routineFail == null) {
            // Inflation happens only once per view; after that the same failure view is just made
            // visible again.
            routineFail = stub.inflate();
        }
        routineFail.setVisibility(View.VISIBLE);
        routineFail.setClickable(true);
        // Clicking the failure view leaves this screen for "RoutineFragment".
        routineFail.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                onRoutineFailClicked();
            }
        });

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.routine_back) {
            onBackKey();
        }

    }

    private void onRoutineFailClicked() {
        mapManager.back2Tag("RoutineFragment");
    }

    @Override
    public void onTransitRouteResult(QHTransitRouteResult transitRouteResult, int resultCode) {
        mapManager.hideProgress();
        // The new result is stored before checking it, so a failed search clears the old result
        // and a rebuilt view will show the failure view.
        this.transitRouteResult = transitRouteResult;
        if (transitRouteResult == null) {
            displayRouteFail();
        } else {
            List<QHTransitRoute> routeList = transitRouteResult.getRouteList();
            if (routeList == null || routeList.size() == 0) {
                displayRouteFail();
            } else {
                // A single route whose total distance equals its walking distance has no vehicle
                // leg, for example 1200 and 1200, so it is shown as a failure.
                if (routeList.size() == 1) {
                    QHTransitRoute transitRoute = routeList.get(0);
                    if (transitRoute.getDistance() == transitRoute.getWalkDistance()) {
                        displayRouteFail();
                        return;
                    }
                }

                // A failure view left over from an earlier search is hidden before the new list is
                // shown.
                if (routineFail != null) {
                    routineFail.setVisibility(View.GONE);
                }
                refreshTransitResult();
            }
        }
    }

    /**
     * Navigation uses the route at the clicked position; the position check keeps getItem from
     * indexing past the route list.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        RoutineResultListAdapter busListAdapter = (RoutineResultListAdapter) parent.getAdapter();
        if (position < busListAdapter.getCount()) {
            QHTransitRoute transitRoute = (QHTransitRoute) busListAdapter.getItem(position);
            mapManager.go2cityCrossDetail(transitRoute);
        }
    }

    /**
     * Turns each route into a row view. Because it is a static class, the detail navigation in
     * getView goes through mapManager without any fragment instance.
     */
    public static class RoutineResultListAdapter extends BaseAdapter {
        private List<QHTransitRoute> routeList;

        public RoutineResultListAdapter() {
            super();
        }

        @Override
        public int getCount() {
            // Empty until setRouteList is called, so a null list gives zero rows.
            return routeList == null ? 0 : routeList.size();
        }

        @Override
        public Object getItem(int position) {
            return routeList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * setBackground needs API 16; the annotation silences the lint check for it.
         */
        @SuppressLint("NewApi")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled, so every call looks up the child views again and resets all three
            // rows' visibility; a hidden row may still hold old text.
            if (convertView == null) {
                LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
                convertView = layoutInflater.inflate(R.layout.city_to_city_item, null);
            }
            TextView tv_middle = (TextView) convertView.findViewById(R.id.tv_middle);
            TextView tv_middle2 = (TextView) convertView.findViewById(R.id.tv_middle2);
            TextView tv_middle3 = (TextView) convertView.findViewById(R.id.tv_middle3);

            TextView tv_travel_time = (TextView) convertView.findViewById(R.id.tv_travel_time);
            ImageView iv_middle2 = (ImageView) convertView.findViewById(R.id.iv_middle2);

            LinearLayout ll_routine = (LinearLayout) convertView.findViewById(R.id.ll_routine);
            LinearLayout ll_routine2 = (LinearLayout) convertView.findViewById(R.id.ll_routine2);
            LinearLayout ll_routine3 = (LinearLayout) convertView.findViewById(R.id.ll_routine3);
            LinearLayout ll_bus_plane_group = (LinearLayout) convertView.findViewById(R.id.ll_bus_plane_group);
            // Clicking the route group opens the same detail page as a list item click.
            final QHTransitRoute transitRoute = routeList.get(position);
            ll_bus_plane_group.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mapManager.go2cityCrossDetail(transitRoute);
                }
            });
            // The three loops below share the index i and use only the first transit item of each
            // segment.
            List<QHTransitSegment> segmentList = transitRoute.getSegmentList();

            // Only the total travel time is shown; the "%s" format just turns it into a string.
            String timeDesc = String.format("%s", MapUtil.getTimeStr2(transitRoute.getTravelTime()));
            tv_travel_time.setText(timeDesc);

            StringBuilder bus = new StringBuilder();
            StringBuilder train = new StringBuilder();
            StringBuilder busAfter = new StringBuilder();

            String busString = "";
            int i = 0;
            int longLegIndex = 0;
            for (; i < segmentList.size(); i++) {
                QHTransitSegment transitSegment = segmentList.get(i);
                List<QHTransitItem> transit = transitSegment.getTransit();
                if (transit != null && transit.size() > 0) {
                    QHTransitItem transitItem = transit.get(0);
                    String transitType = transitItem.getTransitType();
                    if ("火车".equals(transitType) || "飞机".equals(transitType)) {
                        // Remember where the first train or plane segment sits. The middle loop
                        // starts one segment earlier and the last loop starts here, so longLegIndex splits
                        // the route into the legs before and after the long-distance leg.
                        longLegIndex = i;
                        break;
                    } else if ("公交".equals(transitType) || "快速公交".equals(transitType) || "市内换乘".equals(transitType)
                            || "长途大巴".equals(transitType)) {
                        // Cuts the name at the first "(" so only the place before any bracketed
                        // suffix is shown.
                        bus.append(transitItem.getName().split("\\(")[0]);
                        bus.append("→");
                    } else if ("地铁".equals(transitType) || "磁悬浮".equals(transitType) || "索道".equals(transitType)) {
                        bus.append(transitItem.getName().split("\\(")[0]);
                        bus.append("→");
                    } else if ("轮渡".equals(transitType)) {
                        // A ferry name is added without a trailing arrow, so if a ferry is the
                        // last city leg the text no longer ends with "→" and the row below is
                        // hidden.
                        bus.append(transitItem.getName().split("\\(")[0]);
                    }
                }
            }
            // Example: bus "X", subway "Y", then a train gives "X→Y→"; the last arrow is cut to
            // "X→Y", and each arrow is drawn grey with spaces around it.
            if (!TextUtils.isEmpty(bus.toString()) && bus.toString().endsWith("→")) {
                busString = bus.toString().substring(0, bus.toString().length() - 1);
                tv_middle.setText(Html.fromHtml(busString.replaceAll("→", "<font color='#999999'> → </font>")));
                ll_routine.setVisibility(View.VISIBLE);
            } else {
                ll_routine.setVisibility(View.GONE);
            }
            // Starts one segment before the first train or plane segment found above. When longLegIndex is
            // 0 (the first segment is the train or plane, or none was found), it starts at the
            // first segment, so only train or plane segments fill the middle row.
            for (i = Math.max(longLegIndex - 1, 0); i < segmentList.size(); i++) {
                QHTransitSegment transitSegment = segmentList.get(i);
                List<QHTransitItem> transit = transitSegment.getTransit();
                if (transit != null && transit.size() > 0) {
                    QHTransitItem transitItem = transit.get(0);
                    String transitType = transitItem.getTransitType();
                    // String transitItem.getName() = 昌平东(地铁站)
                    LogUtils.d("fragment transitItem.getName() = " + transitItem.getName() + " transitType = "
                            + transitType);
                    // Every train or plane segment in the route is collected, even when city legs
                    // lie between them; the index just before the first long leg is never one of
                    // them, so starting there adds nothing.
                    if ("火车".equals(transitType) || "飞机".equals(transitType)) {
                        train.append(transitItem.getName());
                        train.append("→");
                        // This text is overwritten after the loop, once the trailing arrow is
                        // removed.
                        tv_middle2.setText(train.toString());
                        // The icon follows the last long leg seen, so train "G1" then plane "CA2"
                        // gives "G1→CA2" with the plane icon.
                        if ("火车".equals(transitType)) {
                            iv_middle2.setBackground(convertView.getContext().getResources()
                                    .getDrawable(R.drawable.iv_train_station));
                        } else if ("飞机".equals(transitType)) {
                            iv_middle2.setBackground(convertView.getContext().getResources()
                                    .getDrawable(R.drawable.iv_plane_station));
                        }
                    }
                }
            }
            if (!TextUtils.isEmpty(train.toString()) && train.toString().endsWith("→")) {
                busString = train.toString().substring(0, train.toString().length() - 1);
                tv_middle2.setText(Html.fromHtml(busString.replaceAll("→", "<font color='#999999'> → </font>")));
                ll_routine2.setVisibility(View.VISIBLE);
            } else {
                ll_routine2.setVisibility(View.GONE);
            }

            // Starts at the first long leg itself, which the type checks below skip, so only city
            // legs after it are collected, including any between two long legs. When no long leg
            // exists, longLegIndex is 0 and this row repeats the first row's legs.
            for (i = longLegIndex; i < segmentList.size(); i++) {
                QHTransitSegment transitSegment = segmentList.get(i);
                List<QHTransitItem> transit = transitSegment.getTransit();
                if (transit != null && transit.size() > 0) {
                    QHTransitItem transitItem = transit.get(0);
                    String transitType = transitItem.getTransitType();
                    // String transitItem.getName() = 昌平东(地铁站)
                    LogUtils.d("fragment transitItem.getName() = " + transitItem.getName() + " transitType = "
                            + transitType);
                    if ("公交".equals(transitType) || "快速公交".equals(transitType) || "市内换乘".equals(transitType)
                            || "长途大巴".equals(transitType)) {
                        busAfter.append(transitItem.getName().split("\\(")[0]);
                        busAfter.append("→");
                    } else if ("地铁".equals(transitType) || "磁悬浮".equals(transitType) || "索道".equals(transitType)) {
                        busAfter.append(transitItem.getName().split("\\(")[0]);
                        busAfter.append("→");
                    } else if ("轮渡".equals(transitType)) {
                        busAfter.append(transitItem.getName().split("\\(")[0]);
                    }
                }
            }
            // The same trimming and grey-arrow markup as the first row; the row is hidden when no
            // city leg comes after the long leg.
            if (!TextUtils.isEmpty(busAfter.toString()) && busAfter.toString().endsWith("→")) {
                busString = busAfter.toString().substring(0, busAfter.toString().length() - 1);
                tv_middle3.setText(Html.fromHtml(busString.replaceAll("→", "<font color='#999999'> → </font>")));
                ll_routine3.setVisibility(View.VISIBLE);
            } else {
                ll_routine3.setVisibility(View.GONE);
            }

            return convertView;
        }

        public List<QHTransitRoute> getRouteList() {
            return routeList;
        }

        /**
         * The adapter uses this list directly; getCount and getView read it on every call.
         */
        public void setRouteList(List<QHTransitRoute> routeList) {
            this.routeList = routeList;
        }

    }

}
