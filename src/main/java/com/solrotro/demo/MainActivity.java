package com.solrotro.demo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalbemex.common.model.POI;
import com.jalbemex.frm.nmap.MapView;
import com.jalbemex.frm.nmap.entry.RouteNode;
import com.solrotro.demo.view.RouteBook;

import java.util.List;

/**
 * 室内地图：显示建筑（buildingId）的楼层（curfloor），以 (x, y) 为中心；可搜索楼内 POI，
 * 查看其信息，或给出到它的路线。
 */
public class MainActivity extends Activity {
    static final int REQUEST_SEARCH = 1;

    private MapView mapView;
    private ViewGroup routeLayout;
    private String buildId;
    private String floor;
    private float x;
    private float y;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_main_lay);
        Bundle extras = getIntent().getExtras() == null ? new Bundle() : getIntent().getExtras();
        buildId = extras.getString("buildingId");
        floor = extras.getString("curfloor");
        x = extras.getFloat("x");
        y = extras.getFloat("y");
        mapView = (MapView) findViewById(R.id.mapView);
        mapView.setBuilding(buildId, floor);
        mapView.setCenter(x, y);
        ((TextView) findViewById(R.id.tcurFloor)).setText(floor);
        routeLayout = (ViewGroup) findViewById(R.id.rtools);
        findViewById(R.id.isearch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, ASearchActivity.class);
                intent.putExtra("buildId", buildId);
                intent.putExtra("floor", floor);
                startActivityForResult(intent, REQUEST_SEARCH);
            }
        });
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_SEARCH || resultCode != RESULT_OK || data == null) {
            return;
        }
        PoiArray array = (PoiArray) data.getSerializableExtra("pois");
        if (array != null) {
            mapView.setPois(array.getPois());
            return;
        }
        POI poi = (POI) data.getSerializableExtra("poi");
        if (poi == null) {
            return;
        }
        if ("navi".equals(data.getStringExtra("type"))) {
            mapView.showAirView(null);
            showRoute(poi);
        } else {
            showPoi(poi);
        }
    }

    /** 在地图上显示 POI 的信息框 */
    void showPoi(final POI poi) {
        VPoiInfoView view = new VPoiInfoView(this, poi);
        view.setOnToHereClickListener(new VPoiInfoView.OnToHereClickListener() {
            @Override
            public void onToHereClick() {
                showRoute(poi);
            }
        });
        routeLayout.setVisibility(View.GONE);
        mapView.showAirView(view);
    }

    /** 显示从当前位置到 POI 的路线的第一步 */
    void showRoute(POI poi) {
        List<RouteNode> nodes = mapView.planRoute(x, y, poi);
        routeLayout.removeAllViews();
        if (!nodes.isEmpty()) {
            routeLayout.addView(new RouteBook(this, mapView, nodes.get(0)));
        }
        routeLayout.setVisibility(View.VISIBLE);
    }
}
