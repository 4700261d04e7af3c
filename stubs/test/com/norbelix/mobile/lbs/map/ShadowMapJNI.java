/*
 * Stand-in for the map renderer library qhappmap behind MapJNI (not in the tree), for Robolectric:
 * each map handle keeps a camera (centre, zoom, rotation, offset) and a viewport (the map view's own
 * size), projects with Web Mercator, and numbers the overlays it is given, keeping where its markers and
 * my location sit. A touch becomes the engine's callbacks to MapCtrl: a tap on a marker's image (or my
 * location's) onOverlayClick, another tap onMapClick, a press of half a second or more onMapLongPressed
 * (with the map point under the finger), a drag a camera move (onMapMove, onCameraChanged, then, as the finger
 * lifts, onCameraChangeFinish with 122, QACTION_MAP_DRAG_UP). A zoom step, and a scale, fit or moveTo given a time
 * (MapCtrl's animated moves), end as the engine's animations do: onCameraChangeFinish with the kind of move (105 scale,
 * 108 bound, 102 locate), posted to the main looper; a move with no time is a jump and reports nothing. It draws
 * nothing. The other natives of MapJNI run as Robolectric's plain stand-in (their type's default), since the package
 * is instrumented.
 */
package com.norbelix.mobile.lbs.map;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;

import com.norbelix.mobile.lbs.model.LatLng;
import com.norbelix.mobile.lbs.model.LatLngBounds;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

@Implements(className = "com.norbelix.mobile.lbs.map.MapJNI", isInAndroidSdk = false)
public class ShadowMapJNI {
    private static final Map<Long, State> MAPS = new HashMap<Long, State>();
    private static long nextHandle = 1;

    static final class State {
        double lat;
        double lng;
        float zoom;
        float rotate = 0;
        float overlook = 90;
        float offsetX;
        float offsetY;
        int width = 1080;
        int height = 1920;
        int nextOverlay = 1;
        final Set<Integer> overlays = new HashSet<Integer>();
        /** markers and my location by overlay id: lat, lng, image width and height, anchor x and y, z-index, levels shown */
        final Map<Integer, double[]> marks = new HashMap<Integer, double[]>();
        int myLocation;
        MapCtrl mapCtrl;
        /** the touch in progress: where and when the finger went down, where it was last, whether it dragged */
        float downX;
        float downY;
        long downTime;
        float lastX;
        float lastY;
        boolean dragging;

        private double pixelsPerUnit() {
            return 256 * Math.pow(2, zoom);
        }

        /** screen pixel -> latitude/longitude, the centre of the viewport being the camera target */
        LatLng toWorld(double sx, double sy) {
            double scale = pixelsPerUnit();
            double cx = (lng + 180) / 360;
            double cy = mercatorY(lat);
            double x = cx + (sx - width / 2.0) / scale;
            double y = cy + (sy - height / 2.0) / scale;
            double lon = x * 360 - 180;
            double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y))));
            return new LatLng(latitude, lon);
        }

        /** the top marker (or my location) shown at this zoom whose image covers the screen pixel, else 0 */
        int markAt(double sx, double sy) {
            int found = 0;
            double z = 0;
            for (Map.Entry<Integer, double[]> e : marks.entrySet()) {
                double[] m = e.getValue();
                double[] at = toScreen(m[0], m[1]);
                double left = at[0] - m[4] * m[2];
                double top = at[1] - m[5] * m[3];
                if (sx >= left && sx <= left + m[2] && sy >= top && sy <= top + m[3] && zoom >= m[7] && zoom <= m[8]
                        && (found == 0 || m[6] > z || (m[6] == z && e.getKey() > found))) {
                    found = e.getKey();
                    z = m[6];
                }
            }
            return found;
        }

        double[] toScreen(double latitude, double longitude) {
            double scale = pixelsPerUnit();
            double x = ((longitude + 180) / 360 - (lng + 180) / 360) * scale + width / 2.0;
            double y = (mercatorY(latitude) - mercatorY(lat)) * scale + height / 2.0;
            return new double[] { x, y };
        }

        private static double mercatorY(double latitude) {
            double s = Math.sin(Math.toRadians(latitude));
            return 0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI);
        }
    }

    static synchronized State state(long handle) {
        State s = MAPS.get(handle);
        android.view.View view = s == null || s.mapCtrl == null ? null : s.mapCtrl.getSurfaceView();
        if (view != null && view.getWidth() > 0 && view.getHeight() > 0) { // the viewport is the map view's size
            s.width = view.getWidth();
            s.height = view.getHeight();
        }
        return s;
    }

    private static synchronized long create(MapCtrl mapCtrl, double lat, double lng, float zoom) {
        State s = new State();
        s.lat = lat;
        s.lng = lng;
        s.zoom = zoom;
        s.mapCtrl = mapCtrl;
        long handle = nextHandle++;
        MAPS.put(handle, s);
        return handle;
    }

    private static synchronized int overlay(long handle, int id) {
        State s = state(handle);
        if (s == null) {
            return 0;
        }
        int result = id > 0 ? id : s.nextOverlay++;
        s.overlays.add(result);
        return result;
    }

    /** Keeps where a shown marker (or my location) sits and how large its image is; a hidden one is no target. */
    private static synchronized int mark(long handle, int id, boolean shown, double lat, double lng, Bitmap image, float anchorX, float anchorY, int z, int minLevel, int maxLevel) {
        State s = state(handle);
        if (s != null && !shown) {
            s.marks.remove(id);
        } else if (s != null) {
            double[] old = s.marks.get(id);
            double width = image != null ? image.getWidth() : old != null ? old[2] : 48;
            double height = image != null ? image.getHeight() : old != null ? old[3] : 48;
            s.marks.put(id, new double[] { lat, lng, width, height, anchorX, anchorY, z, minLevel, maxLevel });
        }
        return id;
    }

    /**
     * Fits the box, east-west and north-south as Web Mercator draws it, into the viewport less the padding (pixels),
     * its centre in the middle of what the padding leaves.
     */
    private static void fit(State s, double minX, double minY, double maxX, double maxY, int left, int right, int top, int bottom) {
        if (s == null) {
            return;
        }
        s.lng = (minX + maxX) / 2;
        s.lat = (minY + maxY) / 2;
        double spanX = Math.max(Math.abs(maxX - minX) / 360, 1e-9);
        double spanY = Math.max(Math.abs(State.mercatorY(minY) - State.mercatorY(maxY)), 1e-9);
        double scale = Math.min(Math.max(s.width - left - right, 1) / spanX, Math.max(s.height - top - bottom, 1) / spanY);
        s.zoom = (float) Math.max(3, Math.min(20, Math.log(scale / 256) / Math.log(2)));
        LatLng centre = s.toWorld(s.width / 2.0 - (left - right) / 2.0, s.height / 2.0 - (top - bottom) / 2.0);
        s.lat = centre.latitude;
        s.lng = centre.longitude;
    }

    /** The end of a zoom or fit animation: the kind of move goes to MapCtrl from the main looper, once the call is done. */
    private static void finish(State s, final int kind) {
        final MapCtrl mapCtrl = s == null ? null : s.mapCtrl;
        if (mapCtrl != null) new Handler(Looper.getMainLooper()).post(new Runnable() { public void run() { mapCtrl.onCameraChangeFinish(kind); } });
    }

    private static double haversine(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** Finger moves of less than this many pixels are no drag. */
    private static final float TOUCH_SLOP = 16;
    private static final long LONG_PRESS_MS = 500;

    @Implementation
    protected static void nativeOnTouch(long mapApp, int action, int[] pointerIds, float[] pointerXs, float[] pointerYs, int touchCount) {
        State s = state(mapApp);
        if (s == null || touchCount < 1) {
            return;
        }
        float x = pointerXs[0];
        float y = pointerYs[0];
        long now = android.os.SystemClock.uptimeMillis();
        switch (action) {
            case 0: // ACTION_DOWN
                s.downX = s.lastX = x;
                s.downY = s.lastY = y;
                s.downTime = now;
                s.dragging = false;
                break;
            case 2: // ACTION_MOVE
                if (!s.dragging && Math.hypot(x - s.downX, y - s.downY) < TOUCH_SLOP) {
                    break;
                }
                s.dragging = true;
                // the map point under the finger stays under it
                LatLng centre = s.toWorld(s.width / 2.0 - (x - s.lastX), s.height / 2.0 - (y - s.lastY));
                s.lat = centre.latitude;
                s.lng = centre.longitude;
                s.lastX = x;
                s.lastY = y;
                if (s.mapCtrl != null) {
                    s.mapCtrl.onMapMove();
                    s.mapCtrl.onCameraChanged();
                }
                break;
            case 1: // ACTION_UP
                if (s.mapCtrl == null) {
                    break;
                }
                if (s.dragging) {
                    s.mapCtrl.onCameraChangeFinish(MapCtrl.OnCameraChangeListener.QACTION_MAP_DRAG_UP);
                } else {
                    LatLng point = s.toWorld(x, y);
                    int mark = s.markAt(x, y);
                    if (now - s.downTime < LONG_PRESS_MS && mark != 0) {
                        s.mapCtrl.onOverlayClick(new int[] { mark });
                    } else if (now - s.downTime >= LONG_PRESS_MS) {
                        s.mapCtrl.onMapLongPressed((int) x, (int) y, point.longitude, point.latitude);
                    } else {
                        s.mapCtrl.onMapClick((int) x, (int) y, point.longitude, point.latitude);
                    }
                }
                s.dragging = false;
                break;
            default:
                break;
        }
    }

    @Implementation
    protected static long nativeCreateInstance(long appHandle, MapCtrl mapCtrl, float density, int dpi, double centerLat, double centerLng, float zoom, String scene, String mode) {
        return create(mapCtrl, centerLat, centerLng, zoom);
    }

    @Implementation
    protected static void nativeReleaseInstance(long mapApp, long mapInstance) {
        MAPS.remove(mapApp);
    }

    @Implementation
    protected static void nativeSetViewport(long mapApp, int width, int height, int left, int top) {
        State s = state(mapApp); if (s != null) { s.width = left; s.height = top; }
    }

    @Implementation
    protected static void nativeZoomIn(long mapApp) {
        State s = state(mapApp); if (s != null) s.zoom = Math.min(20f, s.zoom + 1); finish(s, MapCtrl.OnCameraChangeListener.QACTION_MAP_GRADETO);
    }

    @Implementation
    protected static void nativeZoomOut(long mapApp) {
        State s = state(mapApp); if (s != null) s.zoom = Math.max(3f, s.zoom - 1); finish(s, MapCtrl.OnCameraChangeListener.QACTION_MAP_GRADETO);
    }

    /** MapCtrl passes the animation's time as the fourth argument (zoom in the declaration). */
    @Implementation
    protected static void moveTo(long mapApp, double x, double y, int zoom, int rotate, int pitch, int duration) {
        State s = state(mapApp); if (s != null) { s.lng = x; s.lat = y; if (zoom > 0) finish(s, MapCtrl.OnCameraChangeListener.QACTION_MAP_ANY_LOCATETO); }
    }

    @Implementation
    protected static void scaleTo(long mapApp, float scale, int time, int delay) {
        State s = state(mapApp); if (s != null && scale > 0) { s.zoom = scale; if (time > 0) finish(s, MapCtrl.OnCameraChangeListener.QACTION_MAP_GRADETO); }
    }

    @Implementation
    protected static void moveToBound(long mapApp, double minX, double minY, double maxX, double maxY, int time) {
        State s = state(mapApp); fit(s, minX, minY, maxX, maxY, 0, 0, 0, 0); if (time > 0) finish(s, MapCtrl.OnCameraChangeListener.QACTION_MAP_BOUNDTO);
    }

    /** The padding comes in the order MapCtrl passes it: left, right, top, bottom; then the animation's time. */
    @Implementation
    protected static void moveToBoundWithPadding(long mapApp, double minX, double minY, double maxX, double maxY, int left, int right, int top, int bottom, int time) {
        State s = state(mapApp); fit(s, minX, minY, maxX, maxY, left, right, top, bottom); if (time > 0) finish(s, MapCtrl.OnCameraChangeListener.QACTION_MAP_BOUNDTO);
    }

    @Implementation
    protected static void getCameraPosition(long mapApp, CameraPosition position) {
        State s = state(mapApp); if (s != null) { position.targetLat = s.lat; position.targetLng = s.lng; position.zoom = s.zoom; position.targetZoom = s.zoom; position.rotate = s.rotate; position.targetRotate = s.rotate; position.overlook = s.overlook; }
    }

    @Implementation
    protected static void setCameraOffset(long mapApp, float fOffsetX, float fOffsetY, int duration) {
        State s = state(mapApp); if (s != null) { s.offsetX = fOffsetX; s.offsetY = fOffsetY; }
    }

    @Implementation
    protected static void getCameraOffset(long mapApp, MapRectPoint.MapCameraOffset offset) {
        State s = state(mapApp); if (s != null) { offset.offsetX = s.offsetX; offset.offsetY = s.offsetY; }
    }

    @Implementation
    protected static void getCameraMapRect(long mapApp, MapRectPoint mapRect) {
        State s = state(mapApp); if (s != null) { LatLng a = s.toWorld(0, s.height); LatLng b = s.toWorld(s.width, 0); mapRect.minLat = a.latitude; mapRect.minLon = a.longitude; mapRect.maxLat = b.latitude; mapRect.maxLon = b.longitude; }
    }

    @Implementation
    protected static LatLng screenToWorld(long mapApp, int screenX, int screenY) {
        State s = state(mapApp); return s == null ? null : s.toWorld(screenX, screenY);
    }

    @Implementation
    protected static void worldToScreen(long mapApp, double wx, double wy, Point p) {
        State s = state(mapApp); if (s != null) { double[] xy = s.toScreen(wy, wx); p.x = (int) Math.round(xy[0]); p.y = (int) Math.round(xy[1]); }
    }

    @Implementation
    protected static boolean isPtInScreen(long mapApp,double lat,double lng) {
        State s = state(mapApp); if (s == null) return false; double[] p = s.toScreen(lat, lng); return p[0] >= 0 && p[1] >= 0 && p[0] <= s.width && p[1] <= s.height;
    }

    @Implementation
    protected static boolean isPtInFrustum(long mapApp,double lat,double lng) {
        State s = state(mapApp); if (s == null) return false; double[] p = s.toScreen(lat, lng); return p[0] >= 0 && p[1] >= 0 && p[0] <= s.width && p[1] <= s.height;
    }

    @Implementation
    protected static double getDistance(double lat1,double lng1,double lat2,double lng2) {
        return haversine(lat1, lng1, lat2, lng2);
    }

    @Implementation
    protected static boolean removeOverlay(long mapApp, int overlayid) {
        State s = state(mapApp); if (s != null) s.marks.remove(overlayid); return s != null && s.overlays.remove(overlayid);
    }

    @Implementation
    protected static int updateAirLine(long mapApp, int iActorId, boolean bShow,int depthOrder, double dHeight, double dRadius, int iColor, int iLineWidth, int iRotSpeed, int iOrbitWidth, int iSpeed) {
        return overlay(mapApp, iActorId);
    }

    @Implementation
    protected static int updateRticLine(long mapApp, int iActorId, boolean bShow,int depthOrder, int iPointCount, float[]pPointList, int[]pColorList, float fWidth, boolean bShowGrid, boolean bShowArrow) {
        return overlay(mapApp, iActorId);
    }

    @Implementation
    protected static int updateCircle(long mapApp, int iActorId, boolean bShow,int depthOrder, double dCenterLat, double dCenterLon, float fRadius, int uLineColor, int uLineWidth, int isLineGradient,int uLineGradientStartAlpha, int uLineGradientEndAlpha, int uLineRotateTimeCount, int uFillColor, int uFillColorGradientStartAlpha, int uFillColorGradientEndAlpha) {
        return overlay(mapApp, iActorId);
    }

    @Implementation
    protected static int updateCompass(long mapApp, int iActorId, boolean bShow,int depthOrder, int iWidth, int iHeight, int iTopOffset,int iBottomOffset,int iTopAngleOffset,int iBottomAngleOffset,int fCompassRotAngle, String strCompassUrl, Bitmap bitmap,boolean bFullAngle) {
        return overlay(mapApp, iActorId);
    }

    @Implementation
    protected static int updateGround(long mapApp, int iActorId, boolean bShow,boolean bClickable,int depthOrder, boolean bAutoAnchor, double dCenterLat, double dCenterLon, int iWidth, int iHeight,Bitmap image,boolean imageChanged, float transparency, float anchorX, float anchorY) {
        return overlay(mapApp, iActorId);
    }

    @Implementation
    protected static int updateMarker(long mapApp, int iActorId,boolean iVisible, int minLevel,int maxLevel,int zIndex, boolean dirty, double lng, double lat, String icon, float anchorX,float anchorY, MarkerLevelScale levelScale,String title, boolean collision, int touchSize, double weight,boolean showImage, float alpha,float rotate) {
        return mark(mapApp, overlay(mapApp, iActorId), iVisible, lat, lng, null, anchorX, anchorY, zIndex, minLevel, maxLevel);
    }

    @Implementation
    protected static int updateMarkerBitmap(long mapApp, int iActorId,boolean iVisible, int minLevel,int maxLevel,int zIndex, boolean dirty, double lng, double lat, String icon, Bitmap bitmap, boolean imageChanged, boolean autoDpi, float anchorX,float anchorY, MarkerLevelScale levelScale,String title, boolean collision, int touchSize, double weight,boolean showImage, float alpha,float rotate) {
        return mark(mapApp, overlay(mapApp, iActorId), iVisible, lat, lng, bitmap, anchorX, anchorY, zIndex, minLevel, maxLevel);
    }

    @Implementation
    protected static int updatePolygon(long mapApp, int iActorId, boolean bShow,int depthOrder, float[] arrPoint, int uZIndex, int arrColorPoint, int uAttribute,int uFrameColor, int uFrameColorReserve, int uFrameColorGradientStartAlph, int uFrameColorGradientEndAlpha, int uGlowFlowDense,int uGlowFlowColor) {
        return overlay(mapApp, iActorId);
    }

    @Implementation
    protected static int updatePolyline(long mapApp, int iActorId, boolean bShow,int depthOrder, float[] arrPoint, int uZIndex, int uLineType, int uAttribute,int uLineColor, int uLineWidth, boolean bLineMod, boolean isDraw, boolean bLineGradient, float fLineGradientStartAlpha, float fLineGradientEndAlpha) {
        return overlay(mapApp, iActorId);
    }

    @Implementation
    protected static int updateMylocation(long mapApp, int iActorId,boolean bShow, double lng, double lat, float fAccuracy, float fAccuracyAngle, int iAlpha,boolean bUseOverlayLoc, boolean bShowMarker,boolean bShowGuideLine) {
        State s = state(mapApp);
        int id = overlay(mapApp, iActorId != 0 || s == null ? iActorId : s.myLocation); // a map has one my location
        if (s != null) s.myLocation = id;
        return mark(mapApp, id, bShow, lat, lng, null, 0.5f, 0.5f, Integer.MIN_VALUE, 0, Integer.MAX_VALUE);
    }

    /** My location's image, position and styles go to the overlay of that id, which the engine answers. */
    @Implementation
    protected static int updateMylocationBitmap(long mapApp, int iActorId, Bitmap bitmap,  boolean bUseOverlayIndoor) {
        State s = state(mapApp); double[] m = s == null ? null : s.marks.get(iActorId);
        return m == null ? iActorId : mark(mapApp, iActorId, true, m[0], m[1], bitmap, 0.5f, 0.5f, Integer.MIN_VALUE, 0, Integer.MAX_VALUE);
    }

    @Implementation
    protected static int updateMylocationPosition(long mapApp, int iActorId,double lng, double lat, float fAccuracyDegree, float fAccuracyScale, float fAccuracyFade) {
        State s = state(mapApp); double[] m = s == null ? null : s.marks.get(iActorId);
        if (m != null) { m[0] = lat; m[1] = lng; }
        return iActorId;
    }

    @Implementation
    protected static int updateMycompassBitmap(long mapApp, int iActorId, Bitmap bitmap,  boolean bUseOverlayCompass) {
        return iActorId;
    }

    @Implementation
    protected static int updateMylocationGuideArcStyle(long mapApp, int iActorId,boolean guidearc_isshow,int m_uMyLocArrowFillColor,int m_uMyLocArrowBorderColor,int m_uMyLocArrowBorderWidth,int m_uMyLocArrowTransparency,
            int tStartAngle,int tEndAngle,int tAnimationEndpointsDuration,int tAnimationEndpointsLength,int uMyLocArrowZIndex) {
        return iActorId;
    }

    @Implementation
    protected static int updateRoadSign(long mapApp,int iActorId,boolean bShow,int depthOrder,double dLat, double dLon,String name) {
        return overlay(mapApp, iActorId);
    }

    @Implementation
    protected static int nativeAddOverlayRoute(long mapApp, long naviHandle, String naviDir) {
        return overlay(mapApp, 0);
    }
}
