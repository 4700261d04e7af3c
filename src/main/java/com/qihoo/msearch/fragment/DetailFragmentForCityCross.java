/*
 * Shows the detail page for one cross-city transit route. onCreateView reads the route given
 * through setQHTransitRoute and builds a one-line summary of vehicle names joined by grey arrows.
 * It adds a line with total time and distance, then hands the route to
 * BusDetailInfoViewController1 to fill the step list. The route must be set before the view is
 * created, or onCreateView returns null. The right-hand title button opens the per-segment page
 * for the same route, and the back button and back key return through mapManager.
 */
package com.qihoo.msearch.fragment;

import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.qihoo.msearch.base.barlibrary.ImmersionBar;
import com.qihoo.msearch.base.control.BusDetailInfoViewController1;
import com.qihoo.msearch.base.control.MapMediator;
import com.qihoo.msearch.base.utils.LogUtils;
import com.qihoo.msearch.base.utils.MapUtil;
import com.qihoo.msearch.map.R;
import com.norbelix.mobile.lbs.transit.QHTransitRoute;
import com.norbelix.mobile.lbs.transit.QHTransitSegment;

import java.util.List;

/**
 * 跨城路线详情的Fragment
 */
public class DetailFragmentForCityCross extends BaseFragment implements View.OnClickListener {

    public static final String Tag = "DetailFragmentForCityCross";
    private QHTransitRoute transitRoute;

    /**
     * Stores fromTag in the arguments but leaves transitRoute null, so setQHTransitRoute must be
     * called before the view is created or onCreateView returns null.
     */
    public static DetailFragmentForCityCross newInstance(String fromTag) {
        DetailFragmentForCityCross f_detail = new DetailFragmentForCityCross();
        Bundle bundle = new Bundle();
        bundle.putString("fromTag", fromTag);
        f_detail.setArguments(bundle);
        return f_detail;
    }

    public static DetailFragmentForCityCross newInstance(QHTransitRoute transitRoute) {
        DetailFragmentForCityCross f_detail = new DetailFragmentForCityCross();
        f_detail.setQHTransitRoute(transitRoute);
        return f_detail;
    }

    public void setQHTransitRoute(QHTransitRoute transitRoute){
        this.transitRoute = transitRoute;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        final MapMediator mapMediator = mapManager.getMapMediator();
        View view = inflater.inflate(R.layout.fragment_detail_city_to_city, null);
        view.findViewById(R.id.tv_right).setOnClickListener(this);
        view.findViewById(R.id.back).setOnClickListener(this);
        ListView detail_container = (ListView) view.findViewById(R.id.sv_detail);
        TextView bus_line_info = (TextView) view.findViewById(R.id.bus_line_info);
        TextView tv_extra_info = (TextView) view.findViewById(R.id.tv_extra_info);

        // Checked after the views are looked up but before any route data is read; with no route
        // no view is returned.
        if (transitRoute == null) return null;

        List<QHTransitSegment> segmentList = transitRoute.getSegmentList();
        StringBuilder routine = new StringBuilder();
        for (int i = 0; i < segmentList.size(); i++) {
            QHTransitSegment tranSeg = segmentList.get(i);
            List<QHTransitSegment.QHTransitItem> list = tranSeg.getTransit();
            if (list != null && list.size() > 0) {
                QHTransitSegment.QHTransitItem transitItem = list.get(0);
                String transitType = transitItem.getTransitType();
                LogUtils.d(Tag + " transitItem.getName() = " + transitItem.getName() + " transitType = " + transitType);
                if ("火车".equals(transitType)) {//火车
                    routine.append(transitItem.getName().split("\\(")[0]);
                    routine.append("→");
                } else if ("公交".equals(transitType)
                        || "快速公交".equals(transitType)
                        || "市内换乘".equals(transitType)
                        || "长途大巴".equals(transitType)) {//公交
                    routine.append(transitItem.getName().split("\\(")[0]);
                    routine.append("→");
                } else if ("地铁".equals(transitType)
                        || "磁悬浮".equals(transitType)
                        || "索道".equals(transitType)) {//地铁、磁悬浮、索道
                    routine.append(transitItem.getName().split("\\(")[0]);
                    routine.append("→");
                } else if ("轮渡".equals(transitType)) {//轮渡
                    routine.append(transitItem.getName().split("\\(")[0]);
                    routine.append("→");
                } else if ("飞机".equals(transitType)) {//飞机
                    routine.append(transitItem.getName().split("\\(")[0]);
                    routine.append("→");
                }
            }
        }
        if (!TextUtils.isEmpty(routine.toString())) {

            if(routine.toString().endsWith("→")){
                String busString = routine.toString().substring(0, routine.toString().length() - 1);
                bus_line_info.setText(Html.fromHtml(busString.replaceAll("→", "<font color='#999999'> → </font>")));
            }
        }

        String timeDesc = "全程约%s";
        timeDesc = String.format(timeDesc, MapUtil.getTimeStr2(transitRoute.getTravelTime()));
        // The distance is cast to int before formatting, dropping any fraction; the time and
        // distance texts are then joined with a bullet.
        String distDesc = String.format(MapUtil.getDistInstr((int) transitRoute.getDistance()));
        String generalDesc = String.format("%s  •  %s", timeDesc, distDesc);
        tv_extra_info.setText(generalDesc);

        //detail
        BusDetailInfoViewController1 controller = new BusDetailInfoViewController1();
        // The controller gets its mediator, list view and route before setAdapter, the step that
        // fills the list.
        controller.setMediator(mapMediator);
        controller.setMainView(detail_container);
        controller.setQHTransitRoute(transitRoute);
        controller.setAdapter();

        // On API 23 and above the status bar is made transparent, otherwise status_bar_color_nomap
        // is used. Either way the font is dark and tint_view is given a top margin for the status
        // bar.
        if(Build.VERSION.SDK_INT >= 23){
            View tintView =view.findViewById(R.id.tint_view);
            ImmersionBar.with(this)
                    .statusBarColor(Build.VERSION.SDK_INT >= 23? R.color.transparent:R.color.status_bar_color_nomap)
                    .statusBarDarkFont(true)
                    .titleBarMarginTop(tintView)
                    .init();
        }else {
            View tintView =view.findViewById(R.id.tint_view);
            ImmersionBar.with(this)
                    .statusBarColor(Build.VERSION.SDK_INT >= 23? R.color.transparent:R.color.status_bar_color_nomap)
                    .statusBarDarkFont(true)
                    .titleBarMarginTop(tintView)
                    .init();
        }
        return view;
    }

    @Override
    public void onBackKey() {
        mapManager.back();
    }


    @Override
    public void onClick(View v) {
        // tv_right opens the segment-by-segment page with the same route this page shows.
        if (v.getId() == R.id.tv_right) {
            // 进入分段页面
            mapManager.go2BusFenduan(transitRoute);
        } else if (v.getId() == R.id.back) {
            mapManager.back();
        }
    }
}
