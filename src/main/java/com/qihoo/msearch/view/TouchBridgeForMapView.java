package com.qihoo.msearch.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.norbelix.mobile.lbs.map.MapCtrl;
import com.norbelix.mobile.lbs.map.MapView;

/**
 * The see-through part of a sliding panel over the map: its touches go on to the map view below,
 * so the map can be moved and tapped there.
 */
public class TouchBridgeForMapView extends View {
    private MapView mapView;
    private MapCtrl mapCtrl;

    public TouchBridgeForMapView(Context context) {
        super(context);
    }

    public TouchBridgeForMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMapView(MapView mapView) {
        this.mapView = mapView;
    }

    public void setMapCtrl(MapCtrl mapCtrl) {
        this.mapCtrl = mapCtrl;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mapView == null || mapCtrl == null) {
            return super.onTouchEvent(event);
        }
        int[] mine = new int[2];
        int[] map = new int[2];
        getLocationOnScreen(mine);
        mapView.getLocationOnScreen(map);
        MotionEvent forwarded = MotionEvent.obtain(event);
        forwarded.offsetLocation(mine[0] - map[0], mine[1] - map[1]);
        boolean handled = mapView.dispatchTouchEvent(forwarded);
        forwarded.recycle();
        return handled;
    }
}
