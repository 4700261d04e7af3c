/*
 * Declares the Java side of the native map engine and loads its library when the class is first
 * initialized. Every method is static and native, and all but nativeCreateInstance and getDistance
 * take a long map handle as their first argument. Overlays are addressed by int ids. Several
 * getters return void and take a caller object, so their results can only come back through that
 * object. The class is package-private, so only code in this package can call it.
 */
package com.norbelix.mobile.lbs.map;

import android.graphics.Bitmap;
import android.graphics.Point;

import com.norbelix.mobile.lbs.appfactory.QHAppFactory;
import com.norbelix.mobile.lbs.model.LatLng;
import com.norbelix.mobile.lbs.model.LatLngBounds;

class MapJNI {
    static {
        // If loading fails with an Exception, the exception is only printed, so class
        // initialization still completes.
        try {
            QHAppFactory.loadLibrary("qhappmap");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This method takes the app-wide handle rather than a map handle. It also receives the MapCtrl
     * object itself, display density and dpi, the starting center and zoom, and the scene and mode
     * strings.
     */
    static native long nativeCreateInstance(long appHandle, MapCtrl mapCtrl, float density, int dpi, double centerLat, double centerLng, float zoom, String scene, String mode);
    /**
     * Takes both a map handle and a separate instance handle, as do nativeBind and nativeUnbind
     * below.
     */
    static native void nativeReleaseInstance(long mapApp, long mapInstance);
    static native void nativeBind(long mapApp, long mapInstance);
    static native void nativeUnbind(long mapApp, long mapInstance);
    static native void nativeSetViewport(long mapApp, int width, int height, int left, int top);
    /**
     * Pointer ids and coordinates arrive as three separate arrays, with the pointer count passed
     * as its own argument instead of being taken from an array length.
     */
    static native void nativeOnTouch(long mapApp, int action, int[] pointerIds, float[] pointerXs, float[] pointerYs, int touchCount);
    static native void nativeRenderFrame(long mapApp);
    static native void nativeZoomIn(long mapApp);
    static native void nativeZoomOut(long mapApp);
    static native void initContext(long mapApp);
    static native void releaseContext(long mapApp);
    /**
     * MapView passes 0 here when resuming and 1 when pausing.
     */
    static native void changeMode(long mapApp, int mode);
    static native void changeStyle(long mapApp, String sceneName, String mode);
    /**
     * Returns void, so converted values can only come back by being written into the passed coords
     * array.
     */
    static native void wgs84ToMap(long mapApp, double coords[]);
    /**
     * Returns a new LatLng, while worldToScreen below returns void and takes a caller-supplied
     * Point for its answer.
     */
    static native LatLng screenToWorld(long mapApp, int screenX, int screenY);
    static native void worldToScreen(long mapApp, double wx, double wy, Point p);
    static native void moveTo(long mapApp, double x, double y, int zoom, int rotate, int pitch, int duration);
    static native void moveToBound(long mapApp, double minX, double minY, double maxX, double maxY, int screenWidth);
    static native void moveToBoundWithPadding(long mapApp, double minX, double minY, double maxX, double maxY, int left, int top, int right, int bottom, int screenWidth);
    static native void rotateTo(long mapApp, int touchPosX, int touchPosY, float disX, int duration);
    static native void pitchTo(long mapApp, float offsetY, int duration);
    static native void scaleTo(long mapApp, float scale, int x, int y);
    static native void offset(long mapApp, int screenWidth, int screenHeight);
    static native void rotateToCamera(long mapApp, float fOffsetX, int duration, boolean bNormal);
    /**
     * getCameraPosition, getCameraOffset and getCameraMapRect all return void and take an object
     * whose fields are the only route for their results. MapRectPoint has min and max latitude and
     * longitude, and MapCameraOffset has x and y offsets.
     */
    static native void getCameraPosition(long mapApp, CameraPosition position);
    static native void setCameraOffset(long mapApp, float fOffsetX, float fOffsetY, int duration);
    static native void getCameraOffset(long mapApp, MapRectPoint.MapCameraOffset offset);
    static native void setSkyHeight(long mapApp, int skyHeight);
    static native void setLogoMargin(long mapApp, int left, int top, int right, int bottom);
    static native void setLogoPosition(long mapApp, boolean isH, int logoPos);
    static native void getCameraMapRect(long mapApp, MapRectPoint mapRect);
    static native void setCopyRight(long mapApp, boolean showLogo, int position_x, int position_y, int maxdisplay_width, String logo_path);
    static native void clearMapCache(long mapApp);
    /**
     * Returns the image as a raw byte array, leaving any decoding to the caller.
     */
    static native byte[] getStyleImage(long mapApp,int offsetx,int offsety);
    /**
     * Returns an int, and the route update, guide line and line style calls that follow take an
     * int actor id as their second argument.
     */
    static native int nativeAddOverlayRoute(long mapApp, long naviHandle, String naviDir);
    static native boolean nativeUpdateOverlayRoute(long mapApp, int iActorId,
            boolean bShow,
            boolean bUseTex,
            int iStartArrowIndex,
            double dTimeDis,
            double dLightPara,
            boolean bTasBar,
            boolean bUseOverlayStyle);
    static native boolean nativeUpdateOverlayRouteGuideLine(long mapApp, int iActorId,
            boolean bShow,
            double lat,
            double lng,
            double endlat,
            double endlng);
    static native boolean setLineStyle(long mapApp, int iActorId, int lineColor, int lineWidth, int borderColor,
            int borderWidth, int arrowColor, int arrowWidth);
    /**
     * Adds a start and end index range, highlight colors and widths, a z-index and a duration on
     * top of the plain line style values.
     */
    static native boolean setHighLightLineStyle(long mapApp, int iActorId, int startIndex, int endIndex,
            int lineColor, int lineWidth, int borderColor, int borderWidth, int arrowColor, int arrowWidth,
            int highLightColor, int highLightWidth, int highLightBorderColor, int highLightBorderWidth,
            int highLightArrowColor, int highLightArrowWidth, int zIndex, int duration);
    static native boolean removeOverlay(long mapApp, int overlayid);
    static native boolean isPtInFrustum(long mapApp,double lat,double lng);
    static native boolean isPtInScreen(long mapApp,double lat,double lng);
    /**
     * Each of these switches takes a map handle and one flag and returns nothing, so it gives no
     * feedback to the caller.
     */
    static native void setZoomGesturesEnabled(long mapApp,boolean enable);
    static native void setZoomCenterEnabled(long mapApp,boolean enable);
    static native void setScrollGesturesEnabled(long mapApp,boolean enable);
    static native void setBuildingsEnabled(long mapApp,boolean enable);
    static native void setOverlookingGesturesEnabled(long mapApp,boolean enable);
    static native void setRotateGesturesEnabled(long mapApp,boolean enable);
    /**
     * The only method with no handle at all, so it can be called without any map instance.
     */
    static native double getDistance(double lat1,double lng1,double lat2,double lng2);
    static native void setCompassMode(long mapApp,int imode);
    static native void setScaleRuler(long mapApp,boolean enable);
    static native void setMarkerAnimatTo(long mapApp,int markerID, double lat, double lng, long duration, boolean loop);
    /**
     * Returns an int; stopMarkerAnimate takes an int animate handle together with the marker id.
     */
    static native int startMarkerAnimate(long mapApp,int markerID, boolean epslion, int duration,int iAnimateType);
    static native void stopMarkerAnimate(long mapApp,int markerID,int iAnimateHandle);
    static native void setTrafficEventEnabled(long mapApp,boolean enable);
    static native void setTrafficStateEnabled(long mapApp,boolean enable);
    static native void setTrafficEventFreq(long mapApp,int freq);
    static native void setTrafficStateFreq(long mapApp,int freq);
    static native String getMapStyle(long mapApp);
    static native void setNaviMode(long mapApp,boolean navi);
    /**
     * The snapshot calls return void, so any image they produce is not handed back through these
     * calls.
     */
    static native void takeSnapshot(long mapApp);
    static native void takeRectSnapshot(long mapApp, int startx, int starty, int endx, int endy);
    static native void cancelRectSnapshot(long mapApp);
    static native void takeBundSnapshot(long mapApp, double north, double west,
                                             double south, double east, int level);
    static native void setCustomMap(long mapApp, String dir);
    /**
     * Returns a new LatLngBounds for one overlay id, in contrast to the getters that take a passed
     * object.
     */
    static native LatLngBounds getOverlayBound(long mapApp, int uOverlayId);
    /**
     * Takes a RoadSign.RoadSignSegment object and also returns an int.
     */
    static native int getRoadSignSegment(long mapApp,int uOverlayId,RoadSign.RoadSignSegment roadSignSegment);
    static native void setMapScaleLimit(long mapApp,int uMinLimit,int uMaxLimit);
    static native void fade(long mapApp,int markerID,boolean bShow,int duration);
    /**
     * Every method named update... returns an int. Most of them take an int actor id and a
     * visibility flag right after the handle, and pass each style value as its own argument.
     */
    static native int updateAirLine(long mapApp, int iActorId,
            boolean bShow,int depthOrder, double dHeight, double dRadius, int iColor, int iLineWidth,
            int iRotSpeed, int iOrbitWidth, int iSpeed);

    /**
     * Points travel as a flat float array with the count passed separately, and colors travel as a
     * separate int array.
     */
    static native int updateRticLine(long mapApp, int iActorId,
            boolean bShow,int depthOrder, int iPointCount, float[]pPointList, int[]pColorList,
            float fWidth, boolean bShowGrid, boolean bShowArrow);

    static native int updateCircle(long mapApp, int iActorId,
            boolean bShow,int depthOrder, double dCenterLat, double dCenterLon, float fRadius,
            int uLineColor, int uLineWidth, int isLineGradient,int uLineGradientStartAlpha, int uLineGradientEndAlpha,
            int uLineRotateTimeCount, int uFillColor, int uFillColorGradientStartAlpha, int uFillColorGradientEndAlpha);

    static native int updateCompass(long mapApp, int iActorId,
            boolean bShow,int depthOrder, int iWidth, int iHeight, int iTopOffset,int iBottomOffset,int iTopAngleOffset,int iBottomAngleOffset,int fCompassRotAngle,
            String strCompassUrl, Bitmap bitmap,boolean bFullAngle);

    /**
     * The parameters line up with GroundOverlay's fields: center latitude and longitude, width,
     * height, imageChanged, transparency and the two anchor fractions. The image is passed as a
     * Bitmap rather than as the BitmapDescriptor that GroundOverlay keeps.
     */
    static native int updateGround(long mapApp, int iActorId, boolean bShow,boolean bClickable,int depthOrder, boolean bAutoAnchor,
            double dCenterLat, double dCenterLon, int iWidth, int iHeight,Bitmap image,boolean imageChanged, float transparency, float anchorX, float anchorY);

    /**
     * updateMarker takes the icon as a string; updateMarkerBitmap below also takes a Bitmap, an
     * imageChanged flag and a clickable flag.
     */
    static native int updateMarker(long mapApp, int iActorId,boolean iVisible, int ZIndex,int width,int height, boolean draggable,
            double nPosX, double nPosY, String icon, float verticalHeight,float alpha, MarkerLevelScale levelScale,String title, boolean showTitle,
            int titleColor, double rotation,boolean flat, float opacity,float anchorX);

    static native int updateMarkerBitmap(long mapApp, int iActorId,boolean iVisible, int ZIndex,int width,int height, boolean draggable,
            double nPosX, double nPosY, String icon, Bitmap bitmap, boolean imageChanged, boolean clickable,
            float verticalHeight,float alpha, MarkerLevelScale levelScale,String title, boolean showTitle,
            int titleColor, double rotation,boolean flat, float opacity,float anchorX);

    static native int updateMarkerText(long mapApp, int iMarkerId, float drawOffsetX,
            float drawOffsetY, int nTextColor, int nBackColor,int rotateDegree, int nOutLineColor,
            int nMaxWidth, int nFontSize, int nHAlign,int nVAlign, int iUpdateType,int nLevel, int fromScreen);

    /**
     * Polygon and polyline points arrive as flat float arrays with no point count argument, unlike
     * updateRticLine.
     */
    static native int updatePolygon(long mapApp, int iActorId,
            boolean bShow,int depthOrder, float[] arrPoint,
            int uZIndex, int arrColorPoint, int uAttribute,int uFrameColor, int uFrameColorReserve, int uFrameColorGradientStartAlph,
            int uFrameColorGradientEndAlpha, int uGlowFlowDense,int uGlowFlowColor);

    static native int updatePolyline(long mapApp, int iActorId,
            boolean bShow,int depthOrder, float[] arrPoint,
            int uZIndex, int uLineType, int uAttribute,int uLineColor, int uLineWidth,
            boolean bLineMod, boolean isDraw, boolean bLineGradient, float fLineGradientStartAlpha, float fLineGradientEndAlpha);

    /**
     * These updateMyloc... calls address the same int actor id. Position, bitmaps, compass angle,
     * guide arc, accuracy style and guide line are each set through a separate call.
     */
    static native int updateMylocation(long mapApp, int iActorId,boolean bShow, double dNodeAltitude, double dNodePitch,
            float fAccuracy, float fAccuracyAngle, int iAlpha,boolean bUseOverlayLoc, boolean bShowMarker,boolean bShowGuideLine);

    static native int updateMycompassBitmap(long mapApp, int iActorId, Bitmap bitmap,  boolean bUseOverlayCompass);
    static native int updateMylocationBitmap(long mapApp, int iActorId, Bitmap bitmap,  boolean bUseOverlayIndoor);
    static native int updateMylocationPosition(long mapApp, int iActorId,double node_pitch, double node_altitude, float fAccuracyDegree, float fAccuracyScale, float fAccuracyFade);
    static native int updateMylocationGuideArcStyle(long mapApp, int iActorId,boolean guidearc_isshow,int m_uMyLocArrowFillColor,int m_uMyLocArrowBorderColor,int m_uMyLocArrowBorderWidth,int m_uMyLocArrowTransparency,
            int tStartAngle,int tEndAngle,int tAnimationEndpointsDuration,int tAnimationEndpointsLength,int uMyLocArrowZIndex);
    static native int updateMylocationCompass(long mapApp, int iActorId, float rotAngle);
    static native int updateMylocationAccuracyStyle(long mapApp, int iActorId,
            int m_uMyLocAccuracyFillColor,int m_uMyLocAccuracyBorderColor,int m_uMyLocAccuracyBorderWidth,
            int m_uMyLocAccuracyTransparency,float m_uMyLocAccuracyMinRadius,int m_uMyLocAccuracyAnimationBorderDuration,int m_uMyLocAccuracyAnimationFillDuration,int m_uMyLocAccuracyZIndex,int m_uMyLocAccuracyFillMaskColor);
    static native int updateMylocationGuideLine(long mapApp, int iActorId,boolean guieline_isshow,double dStart,double dEnd,int m_uMyLocGuideLineColor,   int m_uMyLocGuideLineWidth,
            int m_uMyLocGuideLineAnimationEndpointsDuration,   int m_uMyLocGuideLineAnimationEndpointsLength);
    /**
     * Takes a screen rectangle as x, y, width and height, plus an offset and a metric flag, and no
     * actor id.
     */
    static native int updateScaleRuler(long mapApp,int x,int y,int w,int h,float offset, boolean isMetricScale);
    static native int updateRoadSign(long mapApp,int iActorId,boolean bShow,int depthOrder,double dLat, double dLon,String name);
}
