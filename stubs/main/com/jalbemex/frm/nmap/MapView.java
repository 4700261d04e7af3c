/*
 * Stand-in for the indoor-map SDK's map view (the SDK's renderer is not served by any registry):
 * a plain view that draws the current floor, its POIs and the centre, hosts the bubbles (AirView)
 * and gives a route as one straight step, so that the indoor screens run without the renderer.
 */
package com.jalbemex.frm.nmap;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.jalbemex.common.model.POI;
import com.jalbemex.core.utils.RMathUtils;
import com.jalbemex.core.view.AirView;
import com.jalbemex.frm.nmap.entry.RouteNode;

import java.util.ArrayList;
import java.util.List;

public class MapView extends FrameLayout {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<POI> pois = new ArrayList<POI>();
    private String buildId;
    private String floor;
    private float centerX;
    private float centerY;
    private AirView airView;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        setBackgroundColor(Color.rgb(0xEE, 0xEE, 0xE8));
    }

    public void setBuilding(String buildId, String floor) {
        this.buildId = buildId;
        this.floor = floor;
        pois.clear();
        invalidate();
    }

    public String getBuildId() {
        return buildId;
    }

    public String getFloor() {
        return floor;
    }

    /** Takes a point as the SDK's POI keeps its coordinates (their absolute values). */
    public void setCenter(float x, float y) {
        centerX = Math.abs(x);
        centerY = Math.abs(y);
        invalidate();
    }

    public void setPois(List<POI> list) {
        pois.clear();
        if (list != null) {
            pois.addAll(list);
        }
        invalidate();
    }

    public List<POI> getPois() {
        return pois;
    }

    /** Shows the bubble of a POI, replacing the one shown before. */
    public void showAirView(AirView view) {
        if (airView != null) {
            removeView(airView);
        }
        airView = view;
        if (view != null) {
            addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }
    }

    /** A route from (fromX, fromY), taken as setCenter takes a point, to the POI: straight on, then the end. */
    public List<RouteNode> planRoute(float fromX, float fromY, POI to) {
        List<RouteNode> nodes = new ArrayList<RouteNode>();
        int distance = (int) Math.round(RMathUtils.distance(Math.abs(fromX), Math.abs(fromY), to.getX(), to.getY()));
        nodes.add(new RouteNode(distance, 1, to.getName()));
        nodes.add(new RouteNode(0, 8, to.getName()));
        return nodes;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setColor(Color.DKGRAY);
        paint.setTextSize(32);
        canvas.drawText((buildId == null ? "" : buildId) + " " + (floor == null ? "" : floor), 16, 48, paint);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        paint.setColor(Color.rgb(0xE0, 0x40, 0x30));
        for (POI poi : pois) {
            canvas.drawCircle(cx + poi.getX() - centerX, cy + poi.getY() - centerY, 10, paint);
        }
        paint.setColor(Color.rgb(0x20, 0x70, 0xE0));
        canvas.drawCircle(cx, cy, 14, paint);
    }
}
