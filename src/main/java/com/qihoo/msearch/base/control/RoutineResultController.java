/*
 * Builds the route-choice panel inside mainView and sends the user's choices to mapMediator.
 * displayRoutineInfos inflates one of two layouts: a row of clickable items when there are several
 * routes, or a single-route layout. It fills in time and distance, then adds extra lines such as
 * traffic lights or crossings, congestion, calories and taxi fee. Clicks go through onClick to
 * select a route, open route detail, start navigation or start fly navigation. selectIndex and
 * travelMode are shared state: displayRoutineInfos sets travelMode, and every handler reads
 * selectIndex. displayRoutineInfos must run before updateItem or the layout-listener helpers can
 * use the panel.
 */
package com.qihoo.msearch.base.control;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.msearch.activity.NavigationActivity;
import com.qihoo.msearch.base.utils.DisplayUtils;
import com.qihoo.msearch.base.utils.LogUtils;
import com.qihoo.msearch.base.utils.MapUtil;
import com.qihoo.msearch.fragment.RoutineResultFragment;
import com.qihoo.msearch.map.R;
import com.qihoo.sdk.report.QHStatAgent;
import com.norbelix.mobile.lbs.navi.QHNavi;
import com.norbelix.mobile.lbs.navi.QHNaviTrafficStatus;
import com.norbelix.mobile.lbs.navi.QHRouteInfo;
import com.norbelix.mobile.lbs.navi.QHRouteSegment;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RoutineResultController extends ViewController<RelativeLayout> implements View.OnClickListener {

    /**
     * Position of the chosen route in the routes array. It is kept across redraws and reset to 0
     * only by initStates.
     */
    private int selectIndex;
    /**
     * Copied from the argument of displayRoutineInfos and compared with QHNavi.kTravelByCar,
     * kTravelByWalking and kTravelByBike to decide which extra lines appear.
     */
    private int travelMode;
    /**
     * Time in milliseconds of the last accepted detail click. onXiangqingClicked uses it to ignore
     * repeat clicks within 1000 ms.
     */
    private long lastXiangClicked;

    /**
     * Matches one ASCII digit at a time, so getFormatBuilder styles "12" as two separate
     * one-character spans.
     */
    private static Pattern sPattern = Pattern.compile("[0-9]");

    /**
     * 语音雷达 -- 按钮文本
     */
    private TextView tv_fly_navigate;

    public void updateRadarText(String text) {
        // Does nothing until displayRoutineInfos has looked up the button.
        if (tv_fly_navigate != null)
            tv_fly_navigate.setText(text);
    }

    public void resetRadarText() {
        // Restores the plain label only when the text has the "雷达(" form that updateRadarText can
        // set. Any other text is left unchanged.
        if (tv_fly_navigate != null && tv_fly_navigate.getText().toString().contains("雷达(")) {
            tv_fly_navigate.setText("雷达");
        }
    }

    /**
     * Drops the item container and panel references, sets mainView's height to 0, and removes the
     * child with id routine_info_panel. displayRoutineInfos later restores the height from the
     * newly inflated panel.
     */
    public void releaseUI() {
        routine_item_container = null;
        routinePanel = null;

        if (mainView != null) {
            View view = mainView.findViewById(R.id.routine_info_panel);
            ((RelativeLayout.LayoutParams) mainView.getLayoutParams()).height = 0;
            if (view != null) {
                mainView.removeView(view);
            }
        }
    }

    @Override
    protected void initAfterSetMainView(RelativeLayout mainView) {
    }

    /**
     * displayRoutineInfos does not call this, so a redraw keeps the previous selection unless the
     * caller resets it first.
     */
    public void initStates() {
        selectIndex = 0;
    }

    public int getSelectIndex() {
        return selectIndex;
    }

    private LinearLayout routine_item_container;
    private View routinePanel;

    /**
     * Returns the panel height in pixels, read from dimension resources rather than measured, or 0
     * when mapMediator is null. It expects getRoutes to return at least one route, because the
     * single-route branch reads element 0.
     */
    public int displayRoutineInfos(int travelMode) {
        int res = 0;
        // Clears any earlier panel first so repeated calls do not stack panels in mainView.
        releaseUI();
        this.travelMode = travelMode;
        if (mapMediator != null) {
            QHRouteInfo[] routeInfos = mapMediator.getMapViewController().getRoutes();
            int layoutId = R.layout.routine_info_container;
            // The single-route layout is used only when there is exactly one route. Every other
            // count takes the multi-item path.
            if (routeInfos.length == 1) {
                layoutId = R.layout.routine_info_container_single;
            }
            LayoutInflater inflater = LayoutInflater.from(mainView.getContext());
            routinePanel = inflater.inflate(layoutId, mainView, false);
            if (routeInfos.length > 1) {

                routine_item_container = (LinearLayout) routinePanel.findViewById(R.id.routine_item_container);
                for (int i = 0; i < routeInfos.length; i++) {
                    QHRouteInfo routeItemInfo = routeInfos[i];
                    View view = inflater.inflate(R.layout.routine_info, routine_item_container, false);
                    displayTimeAndDistance(view, routeItemInfo);
                    LinearLayout.LayoutParams lps = (LinearLayout.LayoutParams) view.getLayoutParams();
                    // Zero width with weight 1 splits the container equally, so three routes each
                    // take a third of the width.
                    lps.width = 0;
                    lps.weight = 1.0f;
                    if (i != 0) {
                        lps.leftMargin = DisplayUtils.toPixel(0.0f);
                    }
                    // All items share the id routine_item so onClick can recognise them. The tag
                    // holds each item's position, which onClick reads back as the route index.
                    view.setId(R.id.routine_item);
                    view.setTag(Integer.valueOf(i));
                    view.setOnClickListener(this);
                    routine_item_container.addView(view, lps);
                    // The first highlight follows the kept selectIndex, not always the first
                    // route.
                    view.setSelected(i == selectIndex);
                }
                // Sends the current selection to mapMediator and fills the shared extra-info area
                // for that route. Extra info appears once in the panel, not once per item.
                updateItem(selectIndex);
            } else {// 只有一个方案
                QHRouteInfo routeInfo = routeInfos[0];
                displayTimeAndDistance(routinePanel, routeInfo);
                displayExtraRouteInfo(routinePanel, routeInfo);
                routinePanel.findViewById(R.id.single_item).setOnClickListener(this);

            }

            RelativeLayout.LayoutParams routineLp = (RelativeLayout.LayoutParams) routinePanel.getLayoutParams();
            RelativeLayout.LayoutParams mainViewLp = (RelativeLayout.LayoutParams) mainView.getLayoutParams();
            // Undoes the zero height set by releaseUI by copying the inflated panel's declared
            // height onto mainView.
            mainViewLp.height = routineLp.height;

            tv_fly_navigate = (TextView) routinePanel.findViewById(R.id.tv_fly_navigate);
            tv_fly_navigate.setOnClickListener(this);
            // 语音雷达
            if (travelMode != QHNavi.kTravelByCar) {
                tv_fly_navigate.setVisibility(View.GONE);
            }

            View view = routinePanel.findViewById(R.id.tv_navigate);
            view.setOnClickListener(this);

            // The panel is added only after its listeners and height are set up.
            mainView.addView(routinePanel);

            if (routeInfos.length > 1) {
                res = mainView.getResources().getDimensionPixelSize(R.dimen.routine_info_container_total_height);
            } else {
                res = mainView.getResources().getDimensionPixelSize(R.dimen.routine_info_single_container_total_height);
            }
        }

        return res;
    }

    /**
     * Listeners attach only to the current panel, and the call is a no-op when there is none. Each
     * redraw inflates a new panel, so callers must add listeners again.
     */
    public void addOnLayoutChangeListener(View.OnLayoutChangeListener listener) {
        if (routinePanel != null)
            routinePanel.addOnLayoutChangeListener(listener);
    }

    public void removeOnLayoutChangeListener(View.OnLayoutChangeListener listener) {
        if (routinePanel != null)
            routinePanel.removeOnLayoutChangeListener(listener);
    }

    /**
     * Needs a multi-route panel, because it walks routine_item_container. A negative index keeps
     * selectIndex unchanged, but is still used for highlighting, so -1 clears every highlight and
     * -1 is also passed to mapMediator.
     */
    public void updateItem(int index) {
        if (index >= 0) {
            selectIndex = index;
        }
        for (int i = 0; i < routine_item_container.getChildCount(); i++) {
            View view = routine_item_container.getChildAt(i);
            view.setSelected(i == index);
        }

        mapMediator.onRoutineSeleted(index);
        QHRouteInfo routeInfo = mapMediator.getRouteInfo(index);
        // findViewById can also match routinePanel itself if the panel root carries this id.
        View view = routinePanel.findViewById(R.id.routine_info_panel);
        displayExtraRouteInfo(view, routeInfo);

        // 更新里程碑
        if (travelMode == QHNavi.kTravelByWalking && getRoutineResultFragment() != null) {
            getRoutineResultFragment().setWalkMilestone(routeInfo);
        }
    }

    private RoutineResultFragment getRoutineResultFragment() {
        // Returns null when no fragment is registered under the "RoutineResultFragment" tag, the
        // same tag passed to go2navigate.
        RoutineResultFragment routineResultFragment = (RoutineResultFragment) mapMediator.getHostActivity()
                .getSupportFragmentManager().findFragmentByTag("RoutineResultFragment");
        return routineResultFragment;
    }

    /**
     * Fills trafficlights, trafficstatus and taxifee according to travelMode. Time-based values
     * and the fee come from routeInfo, while light, crossing and traffic counts are fetched by
     * selectIndex.
     */
    private void displayExtraRouteInfo(View view, QHRouteInfo routeInfo) {
        LinearLayout ll_item_info_detail = (LinearLayout) view.findViewById(R.id.ll_item_info_detail);
        // Each call installs a new listener, replacing the previous one on this view.
        ll_item_info_detail.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onXiangqingClicked();
            }
        });

        TextView trafficlights = (TextView) view.findViewById(R.id.trafficlights);
        TextView trafficstatus = (TextView) view.findViewById(R.id.trafficstatus);
        TextView taxifee = (TextView) view.findViewById(R.id.taxifee);

        if (travelMode == QHNavi.kTravelByCar) {
            int lightNum = mapMediator.getTrafficLightNum(selectIndex);
            // A count of zero or less hides the line.
            if (lightNum <= 0) {
                trafficlights.setVisibility(View.GONE);
            } else {
                String strLightNum = String.valueOf(lightNum);
                String strRedLight = String.format("红绿灯%s个", strLightNum);
                SpannableStringBuilder stringBuilder = getFormatBuilder(strRedLight, strLightNum);
                // null means the digits were not found in the formatted text, so the line is
                // hidden rather than shown unstyled.
                if (stringBuilder == null) {
                    trafficlights.setVisibility(View.GONE);
                } else {
                    trafficlights.setText(stringBuilder);
                    trafficlights.setVisibility(View.VISIBLE);
                }
            }

            QHNaviTrafficStatus[] naviTrafficStatuses = mapMediator.getTrafficStatus(selectIndex);
            if (naviTrafficStatuses == null) {
                // Returning here skips the taxi-fee block below, so taxifee keeps whatever
                // visibility it already had.
                return;
            }
            // Adds up the lengths of blocked and very slow segments, skipping null entries. For
            // segments of blocked 300, very slow 200 and slow 500, landuDistance is 500 and
            // slowDistance is 500.
            int landuDistance = 0;
            for (QHNaviTrafficStatus trafficStatus : naviTrafficStatuses){
                if (trafficStatus == null){
                    continue;
                }
                if (trafficStatus.getTrafficStatus() == QHNaviTrafficStatus.kTrafficStatusBlocked
                || trafficStatus.getTrafficStatus() == QHNaviTrafficStatus.kTrafficStatusVerySlow){
                    landuDistance += trafficStatus.getLength();
                }
            }
            int slowDistance = 0;
            for (QHNaviTrafficStatus trafficStatus : naviTrafficStatuses){
                if (trafficStatus == null){
                    continue;
                }
                if (trafficStatus.getTrafficStatus() == QHNaviTrafficStatus.kTrafficStatusSlow){
                    slowDistance += trafficStatus.getLength();
                }
            }
            // Congestion takes priority, so slow traffic is shown only when there are no blocked
            // or very slow segments. In the example above, "拥堵" with 500 is shown.
            if (landuDistance > 0){
                String distInstr1 = MapUtil.getDistInstr3(landuDistance);
                String strLandu = String.format("拥堵%s", distInstr1);
                // The number-only string is the part highlighted inside the full distance text.
                String distInstr2 = MapUtil.getDistInstrNumOnly(landuDistance);
                trafficstatus.setText(getFormatBuilder(strLandu, distInstr2));
                trafficstatus.setVisibility(View.VISIBLE);
            } else if(slowDistance > 0){
                String distInstr1 = MapUtil.getDistInstr3(slowDistance);
                String strLandu = String.format("缓慢%s", distInstr1);
                String distInstr2 = MapUtil.getDistInstrNumOnly(slowDistance);
                trafficstatus.setText(getFormatBuilder(strLandu, distInstr2));
                trafficstatus.setVisibility(View.VISIBLE);
            }else{
                trafficstatus.setVisibility(View.GONE);
            }

        } else if (travelMode == QHNavi.kTravelByWalking) {

            // Integer maths divides before multiplying. A distance of 1000 gives 1000/60=16, then
            // 16*3=48. Any distance under 60 gives 0, which the next line raises to 1.
            int cal = routeInfo.getTotalDistance() / 60 * 3;
            cal = Math.max(cal, 1);

            // Walking and biking count crossings from the map view controller instead of traffic
            // lights from mapMediator.
            int num = mapMediator.getMapViewController().getTrafficCross(selectIndex);
            if (num <= 0) {
                trafficlights.setVisibility(View.GONE);
            } else {
                String strLightNum = String.valueOf(num);
                String strRedLight = String.format("路口%s个", strLightNum);
                SpannableStringBuilder stringBuilder = getFormatBuilder(strRedLight, strLightNum);
                trafficlights.setText(stringBuilder);
                trafficlights.setVisibility(View.VISIBLE);
            }

            String strCal = String.valueOf(cal);
            String strCal1 = String.format("燃烧%sKcal热量", strCal);
            // Walking never shows the congestion line. The calorie text goes into the taxifee view
            // instead.
            trafficstatus.setVisibility(View.GONE);
            taxifee.setText(getFormatBuilder(strCal1, strCal));
            taxifee.setVisibility(View.VISIBLE);
        } else if (travelMode == QHNavi.kTravelByBike) {
            // Multiplies before dividing, so a total time of 600 gives 600*270=162000, then
            // 162000/60=2700. A result of 0 is raised to 1.
            int cal = routeInfo.getTotalTime() * 270 / 60;
            cal = Math.max(cal, 1);

            int num = mapMediator.getMapViewController().getTrafficCross(selectIndex);
            if (num <= 0) {
                trafficlights.setVisibility(View.GONE);
            } else {
                String strLightNum = String.valueOf(num);
                String strRedLight = String.format("路口%s个", strLightNum);
                SpannableStringBuilder stringBuilder = getFormatBuilder(strRedLight, strLightNum);
                trafficlights.setText(stringBuilder);
                trafficlights.setVisibility(View.VISIBLE);
                trafficstatus.setVisibility(View.GONE);
            }

            String strCal = String.valueOf(cal);
            String strCal1 = String.format("燃烧%sKcal热量", strCal);
            taxifee.setText(getFormatBuilder(strCal1, strCal));
            taxifee.setVisibility(View.VISIBLE);
        }

        // Only fees from 1 to 999 are shown. In walking and bike modes such a fee overwrites the
        // calorie text just set. A fee of 35 shows "打车35元" with "35" styled.
        if (routeInfo.getTaxiFee() > 0 && routeInfo.getTaxiFee() < 1000) {
            String strTaxiFee = String.valueOf(routeInfo.getTaxiFee());
            strTaxiFee = String.format("打车%s元", String.valueOf(routeInfo.getTaxiFee()));
            SpannableStringBuilder stringBuilder = getFormatBuilder(strTaxiFee, String.valueOf(routeInfo.getTaxiFee()));
            taxifee.setText(stringBuilder);
            taxifee.setVisibility(View.VISIBLE);
        } else if (travelMode == QHNavi.kTravelByWalking || travelMode == QHNavi.kTravelByBike) {// 步行，骑车
            taxifee.setVisibility(View.VISIBLE);
        } else {
            taxifee.setVisibility(View.GONE);
        }
    }

    private void displayTimeAndDistance(View view, QHRouteInfo routeInfo) {
        TextView time = (TextView) view.findViewById(R.id.time);
        TextView distance = (TextView) view.findViewById(R.id.distance);
        String strTime = MapUtil.getTimeInstr(routeInfo.getTotalTime());
        String strDistance = MapUtil.getDistInstr3(routeInfo.getTotalDistance());
        time.setText(strTime);
        distance.setText(strDistance);
    }

    /**
     * Colours the first occurrence of keywords dark grey, then restyles every digit anywhere in
     * str, not only inside keywords. For "红绿灯12个" with "12", the colour covers 3..5 and the digits
     * at 3 and 4 each get a size span. Returns null when keywords does not occur in str.
     */
    private SpannableStringBuilder getFormatBuilder(String str, String keywords) {
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder(str);
        ForegroundColorSpan span = new ForegroundColorSpan(0xff333333);
        int indexOf = str.indexOf(keywords);
        if (indexOf == -1) {
            return null;
        } else {
            // With EXCLUSIVE_INCLUSIVE, text inserted at the end of the coloured range would take
            // on the colour.
            stringBuilder.setSpan(span, indexOf, keywords.length() + indexOf, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        }

        Matcher matcher = sPattern.matcher(stringBuilder);
        while (matcher.find()) {
            int start = matcher.start();
            int end = matcher.end();
            LogUtils.d("routine start = " + start + " end = " + end);
            TextAppearanceSpan appearanceSpan = new TextAppearanceSpan(mainView.getContext(),
                    R.style.style_routine_result_size);
            stringBuilder.setSpan(appearanceSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return stringBuilder;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.routine_item) {
            // Tapping the already-selected route opens its detail. Tapping another route switches
            // the selection.
            int index = (Integer) view.getTag();
            if (selectIndex != index) {
                selectIndex = index;
                updateItem(index);
            } else {
                onXiangqingClicked();
            }
        } else if (view.getId() == R.id.tv_fly_navigate) {// 飞行导航
            onFlyNaviClicked();
            // The statistics event is sent after the fly-navigation call returns, which does not
            // rethrow.
            QHStatAgent.onEvent(mainView.getContext(), "cl_route_manualdiscov");
        } else if (view.getId() == R.id.tv_navigate) {// 导航
            onNavigateClicked();
        } else if (view.getId() == R.id.single_item) {
            onXiangqingClicked();
        }
    }

    /**
     * Clicks within 1000 ms of the last accepted one are ignored. The timestamp is updated only
     * when a click is accepted.
     */
    private void onXiangqingClicked() {
        long cur = System.currentTimeMillis();
        if (cur - lastXiangClicked < 1000) {
            return;
        }
        lastXiangClicked = cur;
        if (NavigationActivity.dotUtils != null) {
            NavigationActivity.dotUtils.onRouteDetail();
        }
        // switchRoutine and startRoutineVisible run before the route lines are read for the detail
        // screen.
        mapMediator.switchRoutine(selectIndex);
        mapMediator.startRoutineVisible();
        ArrayList<QHRouteSegment> arrSegments = mapMediator.getRouteLines();
        if (arrSegments != null) {
            // Branches on mapMediator's navi data rather than this controller's travelMode.
            // Walking and biking both open the walk detail.
            if (mapMediator.getNaviData().travelMode == QHNavi.kTravelByCar) {
                mapMediator.getMapManager().go2CarRoutineDetail(arrSegments, selectIndex);
            } else {
                mapMediator.getMapManager().go2WalkRoutineDetail(arrSegments, selectIndex);
            }
        }
    }

    /**
     * Unlike the detail click, this handler has no debounce.
     */
    private void onNavigateClicked() {
        if (NavigationActivity.dotUtils != null) {
            NavigationActivity.dotUtils.onRouteNavi();
        }
        mapMediator.switchRoutine(selectIndex);
        mapMediator.getMapManager().go2navigate("RoutineResultFragment");
    }

    /**
     * Any exception from these steps is caught and printed. If an earlier call throws,
     * hideMilestoneMarkers does not run.
     */
    public void onFlyNaviClicked() {
        try {
            if (NavigationActivity.dotUtils != null) {
                NavigationActivity.dotUtils.onRouteNavi();
            }
            mapMediator.switchRoutine(selectIndex);
            mapMediator.getMapManager().go2flynavigate("RoutineResultFragment");
            RoutineResultFragment.hideMilestoneMarkers();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void release() {
        // The superclass release runs first, then the panel is detached and mainView is collapsed.
        super.release();
        releaseUI();
    }

}
