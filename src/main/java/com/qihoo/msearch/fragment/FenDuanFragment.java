/*
 * Shows a route one segment at a time: a Gallery of segment cards sits over the map, and selecting
 * a card moves or redraws the map for that segment. onCreateView builds zoom, location and traffic
 * controllers and registers each with the shared MapMediator. It wires the back, arrow and
 * navigation buttons, and switches the map to flat 2D with normal location mode and no compass.
 * onItemSelected expects the gallery's adapter to be a FenduanInfoAdapter holding FenduanInfo
 * items. Leaving the view removes the segment highlight from the map.
 */
package com.qihoo.msearch.fragment;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.msearch.base.adapter.FenduanInfoAdapter;
import com.qihoo.msearch.base.barlibrary.ImmersionBar;
import com.qihoo.msearch.base.bean.FenduanInfo;
import com.qihoo.msearch.base.control.LocationController;
import com.qihoo.msearch.base.control.MapMediator;
import com.qihoo.msearch.base.control.TrafficController;
import com.qihoo.msearch.base.control.ZoomController;
import com.qihoo.msearch.base.utils.SettingManager;
import com.qihoo.msearch.map.R;
import com.norbelix.mobile.lbs.map.MyLocationConfiguration;
import com.norbelix.mobile.lbs.model.LatLng;

import java.util.LinkedList;
import java.util.List;

/**
 * 点击分段后的fragment
 */
public class FenDuanFragment extends BaseFragment implements View.OnClickListener,
        AdapterView.OnItemSelectedListener {

    public static final String Tag = "FenDuanFragment";
    protected Gallery gallery;
    protected TextView tv_title;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        final MapMediator mapMediator = mapManager.getMapMediator();
        View view = inflater.inflate(R.layout.fragment_fenduan, null);

        // On API 23 and above the status bar is transparent, otherwise status_bar_color is used;
        // the font is dark and tint_view gets a top margin for the status bar.
        if(Build.VERSION.SDK_INT >= 23){
            View tintView =view.findViewById(R.id.tint_view);
            ImmersionBar.with(this)
                    .statusBarColor(Build.VERSION.SDK_INT >= 23? R.color.transparent:R.color.status_bar_color)
                    .statusBarDarkFont(true)
                    .titleBarMarginTop(tintView)
                    .init();
        }else {
            View tintView =view.findViewById(R.id.tint_view);
            ImmersionBar.with(this)
                    .statusBarColor(Build.VERSION.SDK_INT >= 23? R.color.transparent:R.color.status_bar_color)
                    .statusBarDarkFont(true)
                    .titleBarMarginTop(tintView)
                    .init();
        }

        LinearLayout zoom = (LinearLayout) view.findViewById(R.id.zoom_tool);
        // Each map control is built the same way: it gets the mediator and its button view, then
        // is registered with the mediator so map changes can reach it.
        ZoomController controller = new ZoomController();
        controller.setMediator(mapMediator);
        controller.setMainView(zoom);
        mapMediator.setZoom(controller);

        ImageView locationMode = (ImageView) view.findViewById(R.id.location);
        LocationController locationController = new LocationController();
        locationController.setMediator(mapMediator);
        locationController.setMainView(locationMode);
        mapMediator.setLocationController(locationController);

        ImageView traffic = (ImageView) view.findViewById(R.id.traffic);
        TrafficController trafficController = new TrafficController();
        trafficController.setMediator(mapMediator);
        trafficController.setMainView(traffic);
        mapMediator.setTraffic(trafficController);

        View v_geo = view.findViewById(R.id.back);
        v_geo.setOnClickListener(this);
        gallery = (Gallery) view.findViewById(R.id.gallery_segment);
        // Unselected cards stay fully opaque and sit with no gap between them.
        gallery.setUnselectedAlpha(1.0f);
        gallery.setSpacing(0);
        gallery.setOnItemSelectedListener(this);
        tv_title = (TextView) view.findViewById(R.id.tv_title);

        // Stored route type, defaulting to 1 when none is saved. The simulated and real navigation
        // buttons are made visible and clickable only for types 1 and 2, so with no saved value
        // they are shown.
        int traModeID = SettingManager.getInstance().getInt("routetype", 1);

        //是否显示模拟导航和导航按钮
        if (traModeID == 1 || traModeID == 2) {
            View tv_simu_navi = view.findViewById(R.id.tv_simu_navi);
            View tv_start_navi = view.findViewById(R.id.tv_start_navi);
            tv_simu_navi.setOnClickListener(this);
            tv_start_navi.setOnClickListener(this);
            tv_simu_navi.setVisibility(View.VISIBLE);
            tv_start_navi.setVisibility(View.VISIBLE);
        }

        View iv_left = view.findViewById(R.id.iv_left);
        View iv_right = view.findViewById(R.id.iv_right);
        iv_left.setOnClickListener(this);
        iv_right.setOnClickListener(this);
        // The map is set to a flat 2D view with the normal location mode, and the compass is
        // turned off both in the view configuration and through updateCompass.
        mapMediator.enable3D(false);
        mapMediator.setMyLocationMode(MyLocationConfiguration.LocationMode.NORMAL);
        mapMediator.getMapViewController().getMapViewConfiguration().isUserEnableCompass = false;
        mapMediator.updateCompass(false, 0, 0);

        return view;
    }

    @Override
    public void onBackKey() {
        mapManager.back();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back) {
            onBackKey();
        } else if (v.getId() == R.id.iv_left) {
            // The arrow buttons move the gallery selection one card back or forward, animated.
            gallery.setSelection(gallery.getSelectedItemPosition() - 1, true);
        } else if (v.getId() == R.id.iv_right) {
            gallery.setSelection(gallery.getSelectedItemPosition() + 1, true);
        } else if (v.getId() == R.id.tv_simu_navi) {
            onEmulateNavigate();
        } else if (v.getId() == R.id.tv_start_navi) {
            onNavigatedClicked();
        }
    }

    private void onEmulateNavigate() {
        // Both navigation actions pass a fixed tag string to mapManager and leave the rest to it.
        mapManager.go2EmulateNavi("CarDetailInfoViewController");
    }

    private void onNavigatedClicked() {
        mapManager.go2navigate("DetailFragment4Car");
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        FenduanInfoAdapter adapter = (FenduanInfoAdapter) parent.getAdapter();
        FenduanInfo fenduanInfo = (FenduanInfo) adapter.getItem(position);
        MapMediator mapMediator = mapManager.getMapMediator();

        // Types 1 and 2 centre the map on the segment's first point and jump straight to zoom 15,
        // so their latLngs must hold at least one point. Type 0 draws the segment's own points.
        if (fenduanInfo.type == 1 || fenduanInfo.type == 2) {
            mapMediator.mapLocateTo(fenduanInfo.latLngs.get(0));
            mapMediator.zoomImmediately(15.0f, 0);
        } else if (fenduanInfo.type == 0) {
            mapMediator.displayRoutineSegment(fenduanInfo.latLngs);
        } else if (fenduanInfo.type == 3) {
            LinkedList<LatLng> latLngs = new LinkedList<>();
            List<FenduanInfo> items = (List<FenduanInfo>)adapter.getFenduanInfos();
            for (int i = 0; i < items.size(); i++) {
                FenduanInfo info = items.get(i);
                if (info.latLngs != null) {
                    latLngs.addAll(info.latLngs);
                }
            }
            mapMediator.displayRoutineSegment(latLngs, false);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removes the segment highlight drawn while browsing, so the map does not keep it after
        // this page closes.
        MapMediator mapMediator = mapManager.getMapMediator();
        mapMediator.removeFenduanHighlight();
    }


}
