/*
 * Connects a Java map API to a native map engine held by nativeHandle. Camera moves, layer
 * switches, overlays, info windows, snapshots and location display are checked against that handle
 * and sent through MapJNI. Events coming back from the engine (clicks, camera changes, resource
 * requests, snapshot pixels) are passed to the registered listeners, and are posted through a
 * Handler when they arrive off the main thread. Overlays are kept in a map keyed by their native
 * id, so callbacks that carry only ids can be turned back into Java objects. The location marker
 * is a special overlay whose mode (NORMAL, FOLLOWING or COMPASS) decides whether new location and
 * compass data also move and rotate the camera.
 */
package com.norbelix.mobile.lbs.map;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.norbelix.mobile.lbs.appfactory.QHAppFactory;
import com.norbelix.mobile.lbs.map.MyLocationConfiguration.LocationMode;
import com.norbelix.mobile.lbs.map.RoadSign.RoadSignSegment;
import com.norbelix.mobile.lbs.map.RouteLine.HighLightLineStyle;
import com.norbelix.mobile.lbs.map.location.LightSensorManager;
import com.norbelix.mobile.lbs.mapres.MapResLoader;
import com.norbelix.mobile.lbs.model.LatLng;
import com.norbelix.mobile.lbs.model.LatLngBounds;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import javax.microedition.khronos.opengles.GL10;

/**
 * MapCtrl对象的主要功能
 * <ul>
 * <li>覆盖物管理：添加、删除、更新
 * <li>接收定位信息(由用户发起),使用{@link #onReceiveLocation(Location)}接口将更新位置传递给MapCtrl对象，MapCtrl对象根据{@link MyLocationConfiguration}
 * 选择不同模式为用户提供定位数据或两者同时提供。
 * </ul>
 */
public class MapCtrl {
    /**
     * Pitch angles used only by the location-mode switch: entering COMPASS pitches to Pitch3D, and
     * going from COMPASS to FOLLOWING pitches back to Pitch2D.
     */
    public static final int Pitch2D = 90;
    public static final int Pitch3D = 0;
    public static final int MaxScaleLevel = 18;
    public static final int MinScaleLevel = 3;

    /**
     * 是否暂停
     */
    boolean paused = false;
    /**
     * Parent layout for the info window view; showInfoWindow adds the window's view to it and
     * hideInfoWindow removes it.
     */
    MapView mapView;
    /**
     * Each constructor sets one of these two views. Every method that needs the view checks
     * textureView first and otherwise uses surfaceView.
     */
    private MapTextureView textureView = null;
    private MapSurfaceView surfaceView = null;

    /**
     * The single info window on screen, or null; showInfoWindow replaces any earlier one and
     * camera changes move it to follow its position.
     */
    private InfoWindow infoWindow;
    /**
     * Viewport shift as a fraction of the texture surface size. getViewportOffsetX/Y turn it into
     * pixels, and screen-placed overlays such as the compass and scale ruler subtract those
     * pixels. It takes effect only when rendering to a texture view.
     */
    private float viewportOffsetXRatio = 0.0f;
    private float viewportOffsetYRatio = 0.0f;
    /**
     * Created with the looper of the thread that constructs MapCtrl; engine callbacks that arrive
     * on a thread other than the main thread are posted through it.
     */
    private Handler handler = new Handler();
    @SuppressLint("UseSparseArrays")
    private Map<Integer, Overlay> overlays = new HashMap<Integer, Overlay>();

    /**
     * Projection and UiSettings are handed to callers only while nativeHandle is non-zero.
     */
    private Projection projection = new Projection(this);
    private UiSettings uiSettings = new UiSettings(this);
    /**
     * Latest position, accuracy and direction. init seeds it from the camera target, and
     * onReceiveLocation, setMyLocationData and compass updates overwrite it. Every camera follow
     * move reads its target and heading from here.
     */
    private MyLocationData myLocationData = new MyLocationData(0, 0, 0.0, 0.0);
    /**
     * When true, compass readings set myLocationData.direction and can rotate the map in COMPASS
     * mode, subject to rate and size limits. When false, they only turn the marker's compass
     * needle.
     */
    private boolean mapFollowCompassDirection = false;
    /**
     * Time of the last GPS bearing taken as direction. While mapFollowCompassDirection is on,
     * compass readings within 10 seconds of this time are dropped.
     */
    private long lastCompassTime = 0;
    /**
     * Gates adding the marker in setMyLocationConfiguration and pushing data to it in
     * setMyLocationData and setMyLocationDirection.
     */
    private boolean myLocationEnabled = true;
    private MyLocationMarker myLocationMarker = new MyLocationMarker(this);
    /**
     * When true, gestures, locateTo and bounds moves drop a FOLLOWING or COMPASS mode back to
     * NORMAL.
     */
    private boolean unfollowOnGesture=true;
    /**
     * Ordinal of the last FOLLOWING or COMPASS mode entered through updateViewportForCompassMode,
     * which never writes any other mode here; it starts at 0. refollowMyLocationMode restores this
     * mode.
     */
    private int lastLocationMode=0;
    /**
     * -1 means no preferred level. Any other value is zoomed to when FOLLOWING is entered from a
     * mode other than COMPASS, or COMPASS from a mode other than FOLLOWING.
     */
    private float favoriteScaleLevel=-1;
    private boolean trafficStateEnabled = false;
    private boolean trafficEventEnabled = false;
    private boolean buildingsEnabled = true;
    /**
     * Overlays that survive clear(): clear does not remove them from the engine and puts them back
     * into overlays afterwards.
     */
    Map<Integer, Overlay> retainedOverlays = new HashMap<Integer, Overlay>();
    /**
     * Set by setNavigateState. While true, compass-follow readings are dropped, and
     * onReceiveLocation(Location) always takes the GPS bearing as the direction.
     */
    private boolean navigateState = false;
    /**
     * Handle of the native map; 0 means there is no native map. Methods that check it then return
     * null, false or "none", or do nothing.
     */
    long nativeHandle = 0;
    /**
     * Fallback source for toLoadResource when the setup callback is absent, returns null or
     * throws.
     */
    private MapResLoader mapResLoader = new MapResLoader();

    private OnMarkerClickListener onMarkerClickListener = null;

    private OnOverlayClickListener onOverlayClickListener = null;

    private OnMapLongClickListener onMapLongClickListener = null;

    private OnMapDoubleClickListener onMapDoubleClickListener = null;

    private OnMapTwoFingleClickListener onMapTwoFingleClickListener = null;

    private OnMapClickListener onMapClickListener = null;

    private OnCameraChangeListener onCameraChangeListener = null;

    private OnMapScrollListener onMapScrollListener = null;

    private OnMyLocationListener onMyLocationListener = null;

    private OnMyLocationClickListener onMyLocationClickListener = null;

    private OnMapMultiTouchListener onMapMultiTouchListener = null;

    private OnMapSnapshotListener onMapSnapshotListener = null;

    private OnMapRectSnapshotListener onMapRectSnapshotListener = null;

    private OnMapResourceSetupCallback onMapResourceSetupCallback = null;

    private OnMapIdleListener onMapIdleListener = null;



    /**
     * Keeps the surface view for rendering, then copies gesture switches and the start position
     * from options.
     */
    MapCtrl(MapSurfaceView surfaceView, MapOptions options) {
        this.surfaceView = surfaceView;
        init(options);
    }

    /**
     * Same as the surface constructor, but for texture rendering; only the texture path supports
     * viewport offsets.
     */
    MapCtrl(MapTextureView textureView, MapOptions options) {
        this.textureView = textureView;
        init(options);
    }

    /**
     * 地图状态发生变化时回调该接口
     */
    public final void setOnMapStatusChangeListener(OnCameraChangeListener listener) {
        onCameraChangeListener = listener;
    }

    /**
     * 设置地图加载完成监听器
     */
    public void setOnMapLoadedListener(OnMapLoadedListener listener) {
        // The loaded listener is stored on the rendering view itself, not in MapCtrl.
        if (textureView != null) {
            textureView.mapLoadedListener = listener;
        } else {
            surfaceView.mapLoadedListener = listener;
        }
    }

    /**
     * 设置地图单击事件监听器
     */
    public final void setOnMapClickListener(OnMapClickListener listener) {

        onMapClickListener = listener;
    }

    /**
     * 设置地图双击事件监听者
     */
    public final void setOnMapDoubleClickListener(OnMapDoubleClickListener listener) {
        onMapDoubleClickListener = listener;
    }

    /**
     * 设置地图双指事件监听者
     */
    public final void setOnMapTwoFingleClickListener(OnMapTwoFingleClickListener listener) {
        onMapTwoFingleClickListener = listener;
    }

    /**
     * 设置地图长按事件监听器
     */
    public final void setOnMapLongClickListener(OnMapLongClickListener listener) {
        onMapLongClickListener = listener;
    }

    /**
     * 设置地图移动事件监听器
     */
    public final void setOnMapScrollListener(OnMapScrollListener mapScrollListener) {
        onMapScrollListener = mapScrollListener;
    }

    /**
     * Raw touch events also go to a listener stored on the view, like the loaded listener.
     */
    public final void setOnMapTouchListener(OnMapTouchListener listener) {
        if (textureView != null) {
            textureView.touchListener = listener;
        } else {
            surfaceView.touchListener = listener;
        }
    }

    /**
     * 设置我的位置监听器
     */
    public final void setOnMyLocationListener(OnMyLocationListener myLocationListener) {
        onMyLocationListener = myLocationListener;
    }

    /**
     * 设置我的位置点击事件监听器
     */
    public final void setOnMyLocationClickListener(OnMyLocationClickListener myLocationListener) {
        onMyLocationClickListener = myLocationListener;
    }

    /**
     * 设置marker图标点击事件监听器
     */
    public final void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    /**
     * @hide
     */
    public final void setOnOverlayClickListener(OnOverlayClickListener overlayClickListener) {
        onOverlayClickListener = overlayClickListener;
    }

    /**
     * 设置资源获取回调
     */
    public final void setOnMapResourceSetupCallback(OnMapResourceSetupCallback setupCallback) {
        onMapResourceSetupCallback = setupCallback;
    }

    /**
     * 设置多点触控监听器。
     */
    public final void setOnMapMultiTouchListener(OnMapMultiTouchListener multiTouchListerner) {
        onMapMultiTouchListener = multiTouchListerner;
    }

    /**
     * 接收多点触控事件触发的回调。
     */
    void onMapMultiTouch(int sx, int sy, float zoom, float rotate, float overlook) {
        // Any multi-touch gesture first drops FOLLOWING or COMPASS to NORMAL when
        // unfollowOnGesture is on, then notifies the listener. A redraw is requested only when a
        // listener exists. Listener exceptions are printed and swallowed, so they never reach the
        // engine callback.
        try {
            unfollowMyLocationMode();
            if (onMapMultiTouchListener != null) {
                onMapMultiTouchListener.onMapMultiTouch(sx, sy, zoom, rotate, overlook);
                if (textureView != null) {
                    textureView.requestRender();
                } else {
                    surfaceView.requestRender();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public final void setOnMapDrawFrameCallback(OnMapDrawFrameCallback callback) {
        if (QHAppFactory.debug) {
            Log.d("MapCtrl", "setOnMapDrawFrameCallback:" + callback);
        }
        // A null callback clears the view's frame callback. Otherwise the callback is wrapped in a
        // holder tied to this controller before being handed to the view, so each call replaces
        // the earlier holder.
        if (callback == null) {
            if (textureView != null) {
                textureView.setFrameCallback(null);
            } else {
                surfaceView.setFrameCallback(null);
            }
        } else {
            VideoListRequest.FrameCallbackHolder frameCallbackHolder = new VideoListRequest.FrameCallbackHolder(this);
            frameCallbackHolder.callback = callback;
            if (textureView != null) {
                textureView.setFrameCallback(frameCallbackHolder);
            } else {
                surfaceView.setFrameCallback(frameCallbackHolder);
            }
        }
    }

    void init(MapOptions options) {
        // The location data starts at the camera target, so a mode switch made before the first
        // fix centres the map on that target.
        myLocationData.longitude = options.camera.targetLng;
        myLocationData.latitude = options.camera.targetLat;
        uiSettings.scrollGesturesEnabled = options.scrollGesturesEnabled;
        // MapOptions.zoomGesturesEnabled(...) writes the overlooking switch, so both read it.
        uiSettings.zoomGesturesEnabled = options.overlookingGesturesEnabled;
        uiSettings.rotateGesturesEnabled = options.rotateGesturesEnabled;
        uiSettings.overlookingGesturesEnabled = options.overlookingGesturesEnabled;
        uiSettings.compassEnabled = options.compassEnabled;
        uiSettings.scaleControlsEnabled = options.scaleControlEnabled;
    }

    /**
     * Single place that redraws whichever view is in use; the layer, overlay and clear methods all
     * go through it.
     */
    void requestRender() {
        if (textureView != null) {
            textureView.requestRender();
        } else {
            surfaceView.requestRender();
        }
    }

    /**
     * 获取 UiSettings 实例。
     *
     * @return 返回 UiSettings 实例。
     */
    public UiSettings getUiSettings() {
        // Returns null until the native map exists, even though the object is built at
        // construction time.
        return nativeHandle == 0 ? null : uiSettings;
    }

    /**
     * 获取定位图标配置信息
     */
    public MyLocationConfiguration getLocationConfigeration() {
        // Returns the marker's live configuration object, so changes made to it are seen by the
        // next marker update.
        return myLocationMarker == null ? null : myLocationMarker.configuration;
    }

    /**
     * 获取定位数据
     */
    public MyLocationData getLocationData() {
        return myLocationData;
    }

    /**
     * 获取定位图标
     */
    @Deprecated
    public MyLocationMarker getMyLocationMarker() {
        return myLocationMarker;
    }

    /**
     * 设置"我的位置"显示状态。"我的位置"默认启用
     */
    public void setMyLocationEnabled(boolean enabled) {

        if (QHAppFactory.debug) {
            Log.d("MapCtrl", "setMyLocationEnabled:" + enabled);
        }
        myLocationEnabled = enabled;
        // Disabling removes the marker only when its id is positive. Enabling does not add it
        // back; setMyLocationConfiguration adds it on its next call.
        if (!enabled && myLocationMarker.overlayID > 0) {
            removeOverlay(myLocationMarker);
        }
    }

    /**
     * 开启图标定位功能后，调用此方法来设置定位图标的配置信息
     *
     * @param configuration 配置信息，包括小蓝点模式、自定义定位图标
     */
    public void setMyLocationConfiguration(MyLocationConfiguration configuration, int animationTime) {
        // Does nothing while my-location is disabled. The old mode is read before the new
        // configuration replaces it, so the viewport can animate from the old mode to the new one.
        if (myLocationMarker != null && myLocationEnabled) {
            int last = myLocationMarker.configuration.locationMode.ordinal();
            myLocationMarker.setConfiguration(configuration);
            // An id of 0 means the marker is not on the map yet, so it gets the current location
            // and is added; otherwise its native state is refreshed in place.
            if (myLocationMarker.overlayID == 0) {
                myLocationMarker.updateLocation(myLocationData);
                addOverlay(myLocationMarker);
            } else {
                updateOverlay(myLocationMarker);
            }
            // Camera and listener react only if the mode changed. For example, NORMAL to FOLLOWING
            // recentres the map; FOLLOWING to FOLLOWING with a new icon only redraws the marker.
            updateViewportForCompassMode(last, configuration.locationMode.ordinal(), animationTime);

        }
    }

    /**
     * 开启图标定位功能后，调用此方法来设置定位模式
     *
     * @param locationMode 定位模式
     * @return 是否设置成功
     */
    @Deprecated

    public boolean setMyLocationMode(final LocationMode locationMode, final int animationTime) {
        // Returns false when the marker is missing or the mode is unchanged, so repeated calls
        // cause no camera move and no mode-changed callback.
        if (myLocationMarker == null) {
            Log.d("MapCtrl", " myLocationMarker is null");
            return false;
        }

        // Both modes are compared by ordinal, the form updateViewportForCompassMode and
        // lastLocationMode use.
        int last = myLocationMarker.configuration.locationMode.ordinal();
        int current = locationMode.ordinal();
        if (last == current)
            return false;
        if (QHAppFactory.debug) {
            Log.d("MapCtrl","setMyLocationMode,last:"+LocationMode.values()[last]+"=>will:"+LocationMode.values()[current]+",animationTime:"+animationTime);
        }
        // 如果设置了新的模式，需要调用 updateOverlay,重置myLocationMarker位置
        myLocationMarker.configuration.locationMode = locationMode;
        // The marker is pushed before the camera moves, so the engine already knows the new mode
        // when the follow animation starts.
        updateOverlay(myLocationMarker);
        updateViewportForCompassMode(last, current, animationTime);
        return true;
    }

    public LocationMode getMyLocationMode() {
        if (myLocationMarker == null) {
            // With no marker, NORMAL is reported, so callers never get null.
            return LocationMode.NORMAL;
        }
        return myLocationMarker.configuration.locationMode;
    }

    public boolean isTrafficStateEnabled() {
        return trafficStateEnabled;
    }

    public boolean isTrafficEventEnabled() {
        return trafficEventEnabled;
    }

    public boolean isBuildingsEnabled() {
        return this.buildingsEnabled;
    }

    /**
     * 启用/禁用建筑图层
     */
    public void setBuildingsEnabled(boolean enabled) {
        // Keeps the Java flag and the native layer in step, then redraws so the change shows
        // without waiting for the next camera move.
        buildingsEnabled = enabled;
        MapJNI.setBuildingsEnabled(nativeHandle, enabled);
        requestRender();
    }

    /**
     * 启用/禁用路况图层
     */
    public void setTrafficStateEnabled(boolean enabled) {
        // Same pattern as the building layer: flag, native switch, then redraw.
        trafficStateEnabled = enabled;
        MapJNI.setTrafficStateEnabled(nativeHandle, enabled);
        requestRender();
    }

    /**
     * 设置路况图层的频率。
     */
    public void setTrafficStateFreq(int contribuEmin) {
        // The frequency goes to the native layer only; no Java state is kept and no redraw is
        // requested.
        MapJNI.setTrafficStateFreq(nativeHandle, contribuEmin);
    }

    /**
     * 启用/禁用交通事件图层
     */
    public void setTrafficEventEnabled(boolean enabled) {
        // Flag, native switch and redraw, like the traffic-state layer.
        trafficEventEnabled = enabled;
        MapJNI.setTrafficEventEnabled(nativeHandle, enabled);
        requestRender();
    }

    /**
     * 设置交通事件图层的频率。
     */
    public void setTrafficEventFreq(int contribuEmin) {
        MapJNI.setTrafficEventFreq(nativeHandle, contribuEmin);
    }
    /**
     * 设置偏好的地图等级，切换到跟随或罗盘模式时会缩放到该等级。-1表示不设置，默认值为-1
     *
     * @param scaleLevel
     */
    public void setFavoriteScaleLevel(float scaleLevel) {
        // Only stored here; it is used when a following or compass mode is entered later.
        if (QHAppFactory.debug) {
            Log.d("MapCtrl", "setFavoriteScaleLevel:"+scaleLevel);
        }
        this.favoriteScaleLevel=scaleLevel;
    }

    public float getFavoriteScaleLevel() {
        return this.favoriteScaleLevel;
    }

    /**
     * Acts only on a real change. The native compass mode is set first, then the camera is moved.
     * Entering FOLLOWING recentres with rotation 0; coming from COMPASS it also pitches back to
     * Pitch2D, and otherwise it zooms to favoriteScaleLevel when one is set. Entering COMPASS
     * recentres rotated by minus the heading and pitches to Pitch3D. Switching to NORMAL leaves
     * the camera alone but still fires onMyLocationModeChanged.
     */
    private void updateViewportForCompassMode(int last, int current, int animationTime) {

        if (last != current) {
            setCompassMode(current);
            if (current != MyLocationConfiguration.LocationMode.NORMAL.ordinal()) {
                if (current == MyLocationConfiguration.LocationMode.FOLLOWING.ordinal()) {
                    if (last == MyLocationConfiguration.LocationMode.COMPASS.ordinal()) {
                        moveAndRotateTo(myLocationData.longitude, myLocationData.latitude, 0, animationTime);
                        pitchTo(Pitch2D, animationTime);
                    } else {
                        moveAndRotateTo(myLocationData.longitude, myLocationData.latitude, 0, animationTime);
                        if (favoriteScaleLevel != -1) {
                            // Arguments are (level, time, delay). With animationTime 1000, the
                            // zoom runs for 500 ms after a 1000 ms delay, so it starts once the
                            // move and rotation have ended.
                            scaleTo(favoriteScaleLevel, animationTime / 2, animationTime);
                        }
                    }
                    // Only FOLLOWING and COMPASS are remembered, so refollowMyLocationMode can
                    // bring back the last active mode after a gesture drops to NORMAL.
                    lastLocationMode=current;
                } else if (current == MyLocationConfiguration.LocationMode.COMPASS.ordinal()) {
                    if (last == MyLocationConfiguration.LocationMode.FOLLOWING.ordinal()) {
                        // The camera turns by the negative heading. For example, a heading of 90
                        // rotates the camera to -90, which keeps the direction of travel pointing
                        // up the screen.
                        moveAndRotateTo(myLocationData.longitude, myLocationData.latitude, -myLocationData.direction,animationTime);
                    } else {
                        moveAndRotateTo(myLocationData.longitude, myLocationData.latitude, -myLocationData.direction,animationTime);
                        if (favoriteScaleLevel != -1) {
                            scaleTo(favoriteScaleLevel, animationTime / 2, animationTime);
                        }
                    }
                    // Pitch3D is applied whichever mode COMPASS was entered from.
                    pitchTo(Pitch3D, animationTime);
                    lastLocationMode=current;
                }
            }
            if (onMyLocationListener != null) {
                onMyLocationListener.onMyLocationModeChanged(LocationMode.values()[current]);
            }
        }
    }

    /**
     * Skipped while the native map is missing; the camera moves that follow check nativeHandle on
     * their own.
     */
    private void setCompassMode(int current) {
        if (nativeHandle != 0)
            MapJNI.setCompassMode(nativeHandle, current);
    }

    /**
     * 判断指定 经纬度 坐标在地图屏幕中的可见性
     *
     * @param lon 经度
     * @param lat 纬度
     * @return 指定经纬度在屏幕中则返回 true，否则返回 false
     */
    @Deprecated
    public boolean isPtInScreen(double lon, double lat) {
        // Returns false without calling native while the map is not ready, so a missing map reads
        // as "not visible".
        return nativeHandle == 0 ? false : MapJNI.isPtInScreen(nativeHandle, lon, lat);
    }

    /**
     * 判断指定 经纬度 坐标在地图屏幕中的可见性
     *
     * @param pt 点坐标
     * @return 指定经纬度在屏幕中则返回 true，否则返回 false
     */
    public boolean isPtInScreen(LatLng pt) {
        // Same check as the deprecated overload, taking the coordinates from a LatLng.
        return nativeHandle == 0 ? false : MapJNI.isPtInScreen(nativeHandle, pt.longitude, pt.latitude);
    }

    /**
     * 判断指定 经纬度 坐标在地图视锥中的可见性
     *
     * @param lon 横坐标
     * @param lat 纵坐标
     * @return 指定坐标在视锥中则返回 true，否则返回 false
     */
    @Deprecated
    public boolean isPtInFrustum(double lon, double lat) {
        // Frustum test with the same "not ready means false" rule as the screen test.
        return nativeHandle == 0 ? false : MapJNI.isPtInFrustum(nativeHandle, lon, lat);
    }

    /**
     * 判断指定 经纬度 坐标在地图视锥中的可见性
     *
     * @param pt 点坐标
     * @return 指定坐标在视锥中则返回 true，否则返回 false
     */
    public boolean isPtInFrustum(LatLng pt) {
        return nativeHandle == 0 ? false : MapJNI.isPtInFrustum(nativeHandle, pt.longitude, pt.latitude);
    }


    /**
     * 获得当前屏幕四边经纬度坐标值
     *
     * @return 返回MapRectPoint实例
     */
    public final MapRectPoint getCameraMapRect() {
        if (nativeHandle == 0)
            return null;
        // Fills and returns MapRectPoint.instance, one object read from a class field. Each call
        // overwrites the values returned by earlier calls, so copy any value needed later.
        MapRectPoint pt = MapRectPoint.instance;
        MapJNI.getCameraMapRect(nativeHandle, pt);
        return pt;
    }

    /**
     * 获取地图当前状态
     *
     * @return 返回地图的地理位置状态
     */
    public final CameraPosition getCameraPosition() {
        if (nativeHandle == 0)
            return null;
        // Returns the same CameraPosition.instance object each time, refreshed from native;
        // callers that keep it will see later values.
        CameraPosition pos = CameraPosition.instance;
        MapJNI.getCameraPosition(nativeHandle, pos);
        return pos;
    }

    /**
     * 设置地图状态，无动画
     *
     * @param update 地图状态信息
     */
    public final void setCameraPosition(CameraUpdate update) {

        // Applies each part of the update that is set, with no animation, in this order: centre,
        // pixel offset, zoom, pitch, rotation, then bounds. -1 marks an unset zoom, pitch or
        // rotation. Zoom, pitch and rotation are cut to int before they reach the engine, so a
        // zoom of 12.7 becomes 12.
        if (this.nativeHandle != 0) {
            if (update.latLng != null) {
                MapJNI.moveTo(nativeHandle, update.latLng.longitude, update.latLng.latitude, 0, -1, -1, -1);
            }
            if (update.scrollX != null && update.scrollY != null) {
                MapJNI.offset(nativeHandle, update.scrollX, update.scrollY);
            }
            if (update.zoomDelta != 0) {
                // The computed zoom is written back into update. For example, a current zoom of 12
                // with zoomDelta 2 sets update.zoom to 14, and the zoom step below then applies
                // it.
                update.zoom = getCameraPosition().zoom + update.zoomDelta;
            }
            if (update.zoom != -1) {
                MapJNI.scaleTo(nativeHandle, (int) update.zoom, 0, 0);
            }
            if (update.overlookAngle != -1) {
                MapJNI.pitchTo(nativeHandle, (int) update.overlookAngle, 0);
            }
            if (update.rotateAngle != -1) {
                MapJNI.rotateToCamera(nativeHandle, (int) update.rotateAngle, 0, false);
            }
            // The bounds move runs last, so it wins over the centre and zoom set above. Through
            // moveToBound it also drops a following or compass mode.
            if (update.latLngBounds != null) {
                moveToBound(update.latLngBounds, 0);
            }
        }
    }

    /**
     * 以动画形式更改地图状态
     *
     * @param update   地图状态信息
     * @param duration 毫秒
     */
    public void animateCamera(CameraUpdate update, long duration) {
        // Same order and -1 rule as setCameraPosition, but passes duration to each native
        // animation; the pixel offset is applied without a duration.
        if (this.nativeHandle != 0) {
            if (QHAppFactory.debug) {
                Log.d("MapCtrl", "animateCamera:" + update + "-" + duration);
            }
            if (update.latLng != null) {
                MapJNI.moveTo(nativeHandle, update.latLng.longitude, update.latLng.latitude, (int) duration, -1, -1, -1);
            }
            if (update.scrollX != null && update.scrollY != null) {
                MapJNI.offset(nativeHandle, update.scrollX, update.scrollY);
            }
            if (update.zoomDelta != 0) {
                update.zoom = getCameraPosition().zoom + update.zoomDelta;
            }
            if (update.zoom != -1) {
                MapJNI.scaleTo(nativeHandle, (int) update.zoom, (int) duration, 0);
            }
            if (update.overlookAngle != -1) {
                MapJNI.pitchTo(nativeHandle, (int) update.overlookAngle, (int) duration);

            }
            if (update.rotateAngle != -1) {
                MapJNI.rotateToCamera(nativeHandle, (int) update.rotateAngle, (int) duration, false);
            }
            if (update.latLngBounds != null) {
                moveToBound(update.latLngBounds, (int) duration);
            }
        }
    }

    /**
     * 以动画形式更改地图状态
     *
     * @param update 地图状态信息
     */
    public void animateCamera(CameraUpdate update) {
        // Uses a 300 ms animation.
        this.animateCamera(update, 300);
    }

    /**
     * 恢复地图到上次所处的连续定位模式
     * 如果当前不处于连续定位模式（普通模式），设置为上次的模式，如果上次也是普通模式，则设置为跟随
     * 如果当前处于连续定位模式，则直接返回当前模式
     *
     * @return 返回结束后的模式
     */
    public LocationMode refollowMyLocationMode(int animTime) {
        // If the mode is already FOLLOWING or COMPASS, it is returned unchanged. From NORMAL, the
        // remembered mode is restored. For example, if lastLocationMode holds COMPASS's ordinal,
        // COMPASS comes back; if it holds NORMAL's ordinal, FOLLOWING is used.
        if (QHAppFactory.debug) {
            Log.d("MapCtrl", "refollowMyLocationMode:"+animTime);
        }
        LocationMode m= getMyLocationMode();
        if (m == LocationMode.NORMAL) {
            if (lastLocationMode == LocationMode.NORMAL.ordinal()) {
                m = LocationMode.FOLLOWING;
            } else {
                m = LocationMode.values()[lastLocationMode];
            }
            setMyLocationMode(m, animTime);
        }

        return m;
    }
    public LocationMode getLastMyLocationMode() {
        // Turns the stored ordinal back into the enum; values() is in ordinal order.
        return LocationMode.values()[lastLocationMode];
    }
    /**
     * 如果配置为地图手势操作默认不跟随定位图标，则在地图手势发生后，将原先跟随模式取消为普通模式。手势操作时只调用
     */
    private void unfollowMyLocationMode() {
        // Goes through setMyLocationMode with zero animation. That call returns early when the
        // mode is already NORMAL, so a stream of gesture events fires the mode-changed callback
        // only once.
        if (unfollowOnGesture) {
            setMyLocationMode(LocationMode.NORMAL, 0);
        }
    }

    /**
     * 设置定位数据. 仅在开发者定义定位SDK时使用
     *
     * @param data 定位数据( {@link MyLocationData}) 想定位图层发送
     */
    public void setMyLocationData(MyLocationData data) {
        // A null argument is ignored. The given object replaces the stored one by reference and
        // becomes the source for later camera follows and compass updates.
        if (data == null)
            return;
        myLocationData = data;
        if (QHAppFactory.debug) {
            Log.d("MapCtrl", "setMyLocationData:" + data);

        }

        // The marker and camera are updated only when my-location is enabled and the marker is on
        // the map; otherwise the data is just stored. Follow moves here always use 1000 ms.
        if (myLocationEnabled && myLocationMarker.overlayID != 0) {
            myLocationMarker.updateLocation(data);
            updateMyLocationPosition(data);
            if (myLocationMarker.configuration.locationMode == LocationMode.FOLLOWING) {
                moveAndRotateTo(myLocationData.longitude, myLocationData.latitude, 0, 1000);
            } else if (myLocationMarker.configuration.locationMode == LocationMode.COMPASS) {
                moveAndRotateTo(myLocationData.longitude, myLocationData.latitude, -myLocationData.direction, 1000);
            }
        }
    }

    /**
     * 设置方向数据. 仅在开发者定义定位SDK时使用
     */
    public void setMyLocationDirection(float direction, int animTime) {
        // Ignored entirely while paused, so neither the marker nor the stored direction changes.
        if (paused)
            return;
        if (QHAppFactory.debug) {
            Log.d("MapCtrl", "setMyLocationDirection:" + direction);
        }
        // Without map-follow-compass, a reading only turns the marker's compass needle and leaves
        // myLocationData.direction as it was.
        if (!mapFollowCompassDirection) {
            if (myLocationEnabled && myLocationMarker.overlayID != 0) {
                myLocationMarker.setCompassDirection(direction);
                updateMyLocationCompass(direction);
            }
        } else {
            // With map-follow-compass, readings are dropped in navigation state and for 10 seconds
            // after onReceiveLocation took a GPS bearing, so the GPS heading is not overwritten by
            // the compass during that time.
            if (navigateState || Math.abs(System.currentTimeMillis() - lastCompassTime) < 10 * 1000L) {
                return;
            }
            // Changes under 2 degrees are dropped. For example, with 100 stored, a reading of
            // 101.5 is ignored and 102 is applied. The plain difference is used, so 359 to 1
            // counts as a change of 358.
            if (Math.abs(direction - myLocationData.direction) < 2) {
                return;
            }
            myLocationData.direction = direction;
            if (myLocationMarker != null) {
                myLocationMarker.setDirection(myLocationData.direction);

                myLocationMarker.setCompassDirection(myLocationData.direction);
                updateMyLocationCompass(myLocationData.direction);
                // Only COMPASS mode turns the camera; in FOLLOWING and NORMAL only the marker's
                // heading and needle change.
                if (myLocationMarker.configuration.locationMode == LocationMode.COMPASS) {
                    moveAndRotateTo(myLocationData.longitude, myLocationData.latitude, -myLocationData.direction,animTime);
                }
            }
        }

    }

    public void onReceiveCompass(float azumith) {
        // Uses a 200 ms rotation animation.
        setMyLocationDirection(azumith, 200);
    }
    public void onReceiveCompass(float azumith,int animationTime) {
        setMyLocationDirection(azumith, animationTime);
    }

    /**
     * 设置我的位置到目的地的引导线.
     */

    public int setMyLocationGuideLine(boolean GuidLineOn, double lat, double lon) {
        // The switch and target are stored in the marker's configuration, so a later full refresh
        // in updateMyLocation draws the same line. They are then sent with the configured colour
        // split into channels; note that native takes longitude before latitude. Returns 0 when
        // there is no marker, otherwise the native result.
        if (QHAppFactory.debug) {
            Log.d("MapCtrl", "setMyLocationGuideLine:"+GuidLineOn+",lat:"+lat+",lng"+lon);
        }
        if (myLocationMarker == null) {
            return 0;
        }
        myLocationMarker.configuration.setGuideLine(GuidLineOn);
        myLocationMarker.configuration.setGuideLineTarget(lat, lon);
        int red = Color.red(myLocationMarker.configuration.guideLineColor);
        int green = Color.green(myLocationMarker.configuration.guideLineColor);
        int blue = Color.blue(myLocationMarker.configuration.guideLineColor);
        int alpha = Color.alpha(myLocationMarker.configuration.guideLineColor);
        return MapJNI.updateMylocationGuideLine(nativeHandle, myLocationMarker.overlayID, GuidLineOn, lon, lat, red, green, blue, alpha);
    }

    public void setMapScaleLimit(int minScaleLevel, int maxScaleLevel) {
        if (QHAppFactory.debug) {
            Log.d("MapCtrl", "setMapScaleLimit:"+minScaleLevel+"-"+maxScaleLevel);
        }
        // Limits go straight to native and are not kept in Java.
        MapJNI.setMapScaleLimit(nativeHandle, minScaleLevel, maxScaleLevel);
    }

    public void zoomIn() {
        if (this.nativeHandle != 0) {
            // The zoom step size is decided by the native engine.
            MapJNI.nativeZoomIn(nativeHandle);
            if (QHAppFactory.debug) {
                Log.d("MapCtrl", "zoomIn");
            }
        }
    }

    public void zoomOut() {
        if (this.nativeHandle != 0) {
            MapJNI.nativeZoomOut(nativeHandle);
            if (QHAppFactory.debug) {
                Log.d("MapCtrl", "zoomOut");
            }
        }
    }
    public void scaleTo(float scaleLevel, int time) {
        // Starts with no delay.
        this.scaleTo(scaleLevel,time,0);
    }

    /**
     * 以动画形式将地图的比例尺更改到指定比例尺。
     *
     * @param scaleLevel 新的比例尺
     */
    public void scaleTo(float scaleLevel, int time,int delay) {
        if (this.nativeHandle != 0) {
            // The level is passed as a float here, unlike setCameraPosition, which cuts the zoom
            // to int.
            MapJNI.scaleTo(nativeHandle, scaleLevel, time, delay);
            if (QHAppFactory.debug) {
                Log.d("MapCtrl", "scaleTo,"+" scaleLevel:"+scaleLevel+",time:"+time);
            }
        }
    }

    public void scrollBy(int x, int y) {
        if (this.nativeHandle != 0) {
            // The offset is in screen pixels and is applied without animation.
            MapJNI.offset(nativeHandle, x, y);
            if (QHAppFactory.debug) {
                Log.d("MapCtrl", "scrollBy,"+" offsetX:"+x+",offsetY:"+y);
            }
        }
    }

    public void rotateTo(int px, int py, float rotate, int animtime) {
        if (this.nativeHandle != 0) {
            // Passes the screen point along with angle and time; the overload below rotates the
            // camera without a point.
            MapJNI.rotateTo(nativeHandle, px, py, rotate, animtime);
            if (QHAppFactory.debug) {
                Log.d("MapCtrl", "rotateTo,"+" angle:"+rotate+",time:"+animtime);
            }
        }
    }

    public void rotateTo(float rotate, int animtime) {
        if (this.nativeHandle != 0) {
            // Rotates the camera to an absolute angle; the false flag differs from the true that
            // moveAndRotateTo passes.
            MapJNI.rotateToCamera(nativeHandle, rotate, animtime, false);
            if (QHAppFactory.debug) {
                Log.d("MapCtrl", "rotateToCamera,"+" angle:"+rotate+",time:"+animtime);
            }
        }
    }

    /**
     * 使用动画将传入的经纬度移动到屏幕中的指定位置上。
     *
     * @param longitude 待移动点经度坐标
     * @param latitude  待移动点纬度坐标
     * @param x         待移动点屏幕x坐标
     * @param y         待移动点屏幕y坐标
     * @param time      动画耗时，毫秒数
     */
    @Deprecated
    public void anchorTo(double longitude, double latitude, int x, int y, int time) {
        if (this.nativeHandle != 0) {
            // Same native move as moveTo, but the last two arguments carry the target pixel
            // instead of -1, so the point lands at (x, y) rather than at the centre.
            MapJNI.moveTo(nativeHandle, longitude, latitude, time, -1, x, y);
            if (QHAppFactory.debug) {
                Log.d("MapCtrl", "anchorTo,"+" lon:"+longitude+",lat:"+latitude);
            }
        }
    }

    public void anchorTo(LatLng latLng, int x, int y, int time) {
        if (this.nativeHandle != 0) {
            // LatLng form of anchorTo with the same arguments.
            MapJNI.moveTo(nativeHandle, latLng.longitude, latLng.latitude, time, -1, x, y);
            if (QHAppFactory.debug) {
                Log.d("MapCtrl", "anchorTo,"+" lon:"+latLng.longitude+",lat:"+latLng.latitude);
            }
        }
    }

    @Deprecated
    private void moveAndRotateTo(double lon, double lat, float azimuth,int time) {
        if (this.nativeHandle != 0) {
            // Starts rotation and movement with the same duration so they animate together. Both
            // overloads are private and are how mode switches and location updates drive the
            // camera.
            MapJNI.rotateToCamera(nativeHandle, azimuth, time, true);
            MapJNI.moveTo(nativeHandle, lon, lat, time, -1, -1, -1);
            if (QHAppFactory.debug) {
                Log.d("MapCtrl", "locateTo,"+" lon:"+lon+",lat:"+lat+",azimuth:"+azimuth+",time:"+time);
            }
        }
    }

    private void moveAndRotateTo(LatLng pos, float azimuth, int time) {
        if (this.nativeHandle != 0) {
            // Same as the coordinate overload; the coordinate version is the one the follow logic
            // uses.
            MapJNI.rotateToCamera(nativeHandle, azimuth, time, true);
            MapJNI.moveTo(nativeHandle, pos.longitude, pos.latitude, time, -1, -1, -1);
            if (QHAppFactory.debug) {
                Log.d("MapCtrl", "locateTo,"+" lon:"+pos.longitude+",lat:"+pos.latitude+",azimuth:"+azimuth+",time:"+time);
            }
        }
    }
    /**
     * 使用动画将传入的经纬度移动到屏幕中心点上
     *
     * @param longitude 待移动点经度坐标
     * @param latitude  待移动点纬度坐标
     * @param time      动画耗时，毫秒数
     */
    @Deprecated
    public void moveTo(double longitude, double latitude, int time) {
        if (this.nativeHandle != 0) {
            // The -1 arguments select the screen centre, as opposed to anchorTo's pixel target.
            MapJNI.moveTo(nativeHandle, longitude, latitude, time, -1, -1, -1);
            if (QHAppFactory.debug) {
                Log.d("MapCtrl", "moveTo,"+" lon:"+longitude+",lat:"+latitude+",time:"+time);
            }
        }
    }

    public void moveTo(LatLng pos, int time) {
        if (this.nativeHandle != 0) {
            // Does not touch the location mode, so in FOLLOWING or COMPASS the next location fix
            // moves the camera back.
            MapJNI.moveTo(nativeHandle, pos.longitude, pos.latitude, time, -1, -1, -1);
            if (QHAppFactory.debug) {
                Log.d("MapCtrl", "moveTo,"+" lon:"+pos.longitude+",lat:"+pos.latitude+",time:"+time);
            }
        }
    }

    /**
     * 使用动画将传入的经纬度移动到屏幕中心点上，并将定位模式切换到普通模式
     *
     * @param longitude 待移动点经度坐标
     * @param latitude  待移动点纬度坐标
     * @param time      动画耗时，毫秒数
     */
    @Deprecated
    public void locateTo(double longitude, double latitude, int time) {
        // Drops a following or compass mode first when unfollowOnGesture is on, so the next fix
        // does not pull the camera back. It then centres with rotation 0.
        unfollowMyLocationMode();
        moveAndRotateTo(longitude, latitude, 0, time);
    }

    /**
     * 使用动画将传入的经纬度移动到屏幕中心点上，并将定位模式切换到普通模式
     *
     * @param pos  待移动点
     * @param time 动画耗时，毫秒数
     */
    public void locateTo(LatLng pos, int time) {
        unfollowMyLocationMode();
        // LatLng form of locateTo with the same unfollow step.
        moveAndRotateTo(pos.longitude, pos.latitude, 0, time);
    }

    /**
     * 计算两点之间的距离
     */

    public double getDistance(double lat, double lng, double lat2, double lng2) {
        // Uses a static native call and works without nativeHandle. Note the order: latitude comes
        // before longitude for each point.
        return MapJNI.getDistance(lat, lng, lat2, lng2);
    }

    public void setCameraOffset(float ox, float oy,int animTime) {
        if (this.nativeHandle != 0) {
            if (QHAppFactory.debug) {
                Log.d("MapCtrl", "setCameraOffset, x:" + ox + ",y:" + oy+",time:"+animTime);
            }
            if (textureView != null) {
                // 当使用texture时，通过平移视口实现水平偏移，地图中心保持在视口中间
                setViewport(1.0f - (1.0f - ox) * 2, 0);
                ox = 0.5f;
            }
            // On a surface view, the ratios go to the engine unchanged.
            MapJNI.setCameraOffset(nativeHandle, ox, oy,animTime);
        }
    }

    public MapRectPoint.MapCameraOffset getCameraOffset() {

        // A new object is made on each call; it keeps its default values when the map is not
        // ready.
        MapRectPoint.MapCameraOffset mapCameraOffset = new MapRectPoint.MapCameraOffset();
        if (this.nativeHandle != 0) {
            MapJNI.getCameraOffset(nativeHandle, mapCameraOffset);

        }
        return mapCameraOffset;
    }

    int getViewportOffsetX() {
        // Always 0 on a surface view. For example, a 1080 px wide texture with ratio 0.4 gives
        // 432.
        return textureView == null ? 0 : (int) (textureView.getSurfaceWidth() * viewportOffsetXRatio);
    }

    int getViewportOffsetY() {
        return textureView == null ? 0 : (int) (textureView.getSurfaceHeight() * viewportOffsetYRatio);
    }

    /**
     * 设置地图的事件偏移。
     */
    @Deprecated
    public void setEventOffset(int offset) {
        // Shifts touch events on the surface view by the given vertical offset.
        surfaceView.setOffset(0, offset);
    }

    /**
     * @hide
     */
    @Deprecated
    public void setStatusBarHeight(int offset) {
        surfaceView.setOffset(0, offset);
    }

    public View getSurfaceView() {
        // Returns whichever view was given to the constructor.
        return textureView != null ? textureView : surfaceView;
    }

    void updateViewport() {
        // Reapplies the stored ratios against the current surface size.
        setViewport(viewportOffsetXRatio, viewportOffsetYRatio);
    }

    /**
     * Stores the ratios on both view kinds, but moves the view and resizes the native viewport
     * only on a texture view. The view shifts by the offset and the viewport shrinks by it: width
     * 1080 with x 432 gives a 648 px viewport. A zero width or height skips the native call and
     * the widget repositioning.
     */
    private void setViewport(float offsetXRatio, float offsetYRatio) {
        viewportOffsetXRatio = offsetXRatio;
        viewportOffsetYRatio = offsetYRatio;
        if (textureView != null) {
            int x = getViewportOffsetX();
            int y = getViewportOffsetY();
            View view = getSurfaceView();
            view.setX(x);
            view.setY(y);
            int w = textureView.getSurfaceWidth() - x;
            int h = textureView.getSurfaceHeight() - y;
            if (w != 0 && h != 0) {
                if (QHAppFactory.debug) {
                    Log.d("GLTextureView", "doSetViewport,x=" + x + ",y=" + y + ",w=" + w + ",h=" + h);
                }
                MapJNI.nativeSetViewport(nativeHandle, 0, 0, w, h);
                // Widgets are repositioned after the viewport changes, so controls stay in the
                // right place within the new area.
                getUiSettings().updateWidgetPosition();
            }
        }
    }

    /**
     * 通过此控制器，您可以进行屏幕坐标系和地理坐标系之间的变换。
     *
     * @return Projection 返回Projection对象。
     */
    public final Projection getProjection() {
        // Returns null until the native map exists; info window placement calls toScreenLocation
        // on this result.
        return nativeHandle == 0 ? null : projection;
    }

    /**
     * 以动画形式将地图俯仰角更改到指定角度。
     *
     * @param angle 新的地图俯仰角
     * @param time  动画耗时，单位毫秒
     */
    public void pitchTo(float angle, int time) {
        // The angle is sent as given. The location-mode switch uses Pitch2D and Pitch3D here.
        MapJNI.pitchTo(nativeHandle, angle, time);
        if (QHAppFactory.debug) {
            Log.d("MapCtrl", "pitchTo,"+" pitch:"+angle+",time:"+time);
        }
    }

    /**
     * 通过此接口，您可以把经纬度构成的矩形区域缩放到屏幕中显示，地图层级会根据矩形经纬度框大小自动缩减
     *
     * @param boundLatLng 地图范围
     * @param animationTime    动画耗时，单位毫秒
     */
    public void moveToBound(LatLngBounds boundLatLng, int animationTime) {
        // A null bounds is ignored. The southwest corner gives left and bottom, the northeast
        // corner gives right and top.
        if (boundLatLng != null) {
            moveToBound(boundLatLng.southwestLng(), boundLatLng.southwestLat(), boundLatLng.northeastLng(),
                    boundLatLng.northeastLat(), animationTime);
        }
    }

    public void moveToBound(double left, double bottom, double right, double top, int animationTime) {
        if (this.nativeHandle != 0) {
            unfollowMyLocationMode();
            // Native takes top before bottom here, while the padded variant below takes bottom
            // before top.
            MapJNI.moveToBound(nativeHandle, left, top, right, bottom, animationTime);
            if (QHAppFactory.debug) {
                Log.d("MapCtrl", "moveToBound, "+left+","+top+","+right+","+bottom+",time:"+animationTime);
            }
        }
    }

    public void moveToBound(LatLngBounds boundLatLng, int paddingLeft, int paddingRight, int paddingTop,
                            int paddingBottom) {
        // Padded variant with no animation.
        moveToBound(boundLatLng.southwestLng(), boundLatLng.southwestLat(), boundLatLng.northeastLng(),
                boundLatLng.northeastLat(), paddingLeft, paddingRight, paddingTop, paddingBottom, 0);
    }

    public void moveToBound(LatLngBounds boundLatLng, int paddingLeft, int paddingRight, int paddingTop,int paddingBottom,int animationTime) {
        // Padded variant with an animation time.
        moveToBound(boundLatLng.southwestLng(), boundLatLng.southwestLat(), boundLatLng.northeastLng(),
                boundLatLng.northeastLat(), paddingLeft, paddingRight, paddingTop, paddingBottom, animationTime);
    }

    private void moveToBound(double left, double bottom, double right, double top, int paddingLeft, int paddingRight,
                             int paddingTop, int paddingBottom) {
        // Fills in an animation time of 0.
        moveToBound(left,  bottom,  right,  top,  paddingLeft, paddingRight,
                paddingTop,  paddingBottom, 0);
    }
    /**
     * 设置经纬度构成的矩形区域缩放到屏幕中的某个区域，地图层级会根据矩形经纬度框与屏幕区域大小自动缩减
     *
     * @param left          经度坐标最左边的点
     * @param bottom             纬度坐标最低的点
     * @param right         经度坐标最右边的点
     * @param top               纬度坐标最高的点
     * @param paddingLeft   指定区域的左边界,单位是像素
     * @param paddingRight  指定区域的右边界,,单位是像素
     * @param paddingTop    指定区域的上边界,单位是像素
     * @param paddingBottom 指定区域的下边界,单位是像素
     */
    private void moveToBound(double left, double bottom, double right, double top, int paddingLeft, int paddingRight,
                             int paddingTop, int paddingBottom, int animationTime) {
        // Like the unpadded bounds move, it drops a following or compass mode before framing, so
        // location updates do not undo the framing.
        if (this.nativeHandle != 0) {
            unfollowMyLocationMode();
            MapJNI.moveToBoundWithPadding(nativeHandle, left, bottom, right, top, paddingLeft, paddingRight,
                    paddingTop, paddingBottom,animationTime);
            if (QHAppFactory.debug) {
                Log.d("MapCtrl", "moveToBound padding screen:"+left+","+bottom+","+right+","+top+";to:"+ paddingLeft
                        + "," + paddingRight + "," + paddingTop + "," + paddingBottom+",time:"+animationTime);
            }
        }
    }

    private int updateAirLine(AirLine polyline) {

        // The ARGB int is split into 0–255 channels with android.graphics.Color before crossing
        // JNI. The native return value becomes the overlay id in addOverlay.
        int color = polyline.getColor();
        int colorR = Color.red(color);
        int colorG = Color.green(color);
        int colorB = Color.blue(color);
        int colorA = Color.alpha(color);
        return MapJNI.updateAirLine(nativeHandle, polyline.overlayID, polyline.isVisible(), polyline.getzIndex(),
                polyline.getPosLng(), polyline.getPosLat(), colorR, colorG, colorB, colorA, polyline.getWidth());
    }

    private int updatePolyline(Polyline polyline) {

        // Same channel split as the other shapes. Dash, arrow and auto-width settings are sent on
        // every update, not only when they change.
        int color = polyline.getColor();
        int colorR = Color.red(color);
        int colorG = Color.green(color);
        int colorB = Color.blue(color);
        int colorA = Color.alpha(color);
        return MapJNI.updatePolyline(nativeHandle, polyline.overlayID, polyline.isVisible(), polyline.getzIndex(),
                polyline.getPoints(), colorR, colorG, colorB, colorA, polyline.getWidth(), polyline.isAutoWidth(), polyline.isShowArrow(),polyline.isDashLine(),polyline.getDashLen(),polyline.getGapLen());
    }

    private int updatePolygon(Polygon polyline) {

        // Fill and stroke colours are split separately, giving eight channel values.
        int fillColor = polyline.getFillColor();
        int fillColorR = Color.red(fillColor);
        int fillColorG = Color.green(fillColor);
        int fillColorB = Color.blue(fillColor);
        int fillColorA = Color.alpha(fillColor);
        int strokeColor = polyline.getStrokeColor();
        int strokeColorR = Color.red(strokeColor);
        int strokeColorG = Color.green(strokeColor);
        int strokeColorB = Color.blue(strokeColor);
        int strokeColorA = Color.alpha(strokeColor);
        return MapJNI.updatePolygon(nativeHandle, polyline.overlayID, polyline.isVisible(), polyline.getzIndex(),
                polyline.getPoints(), fillColorR, fillColorG, fillColorB, fillColorA, strokeColorR, strokeColorG,
                strokeColorB, strokeColorA, polyline.getStrokeWidth());
    }

    private int updateCircle(Circle polyline) {

        // Circle update with the same fill and stroke split as polygons, plus the centre and
        // radius.
        int fillColor = polyline.getFillColor();
        int fillColorR = Color.red(fillColor);
        int fillColorG = Color.green(fillColor);
        int fillColorB = Color.blue(fillColor);
        int fillColorA = Color.alpha(fillColor);
        int strokeColor = polyline.getStrokeColor();
        int strokeColorR = Color.red(strokeColor);
        int strokeColorG = Color.green(strokeColor);
        int strokeColorB = Color.blue(strokeColor);
        int strokeColorA = Color.alpha(strokeColor);
        return MapJNI.updateCircle(nativeHandle, polyline.overlayID, polyline.isVisible(), polyline.getzIndex(),
                polyline.getCenterLng(), polyline.getCenterLat(), polyline.getRadius(), fillColorR, fillColorG,
                fillColorB, fillColorA, strokeColorR, strokeColorG, strokeColorB, strokeColorA, polyline.getStrokeWidth());
    }

    /**
     * Returns no id, so addOverlay leaves its result at -1 and the ruler is never put into
     * overlays. The position is made relative to the viewport by subtracting the offset.
     */
    private void updateScaleRuler(ScaleRuler scaleRuler) {
        MapJNI.updateScaleRuler(nativeHandle, scaleRuler.getX() - getViewportOffsetX(),
                scaleRuler.getY() - getViewportOffsetY(), scaleRuler.getWidth(), scaleRuler.getHeight(), 0f, true);
    }

    private int updateCompass(Compass compass) {
        // Without an image, nothing is sent and 0 is returned, which addOverlay then stores as the
        // id.
        if (compass.getImage() != null) {

            String imagePath = compass.getImage().getImagePath();
            Bitmap bitmap = compass.getImage().getBitmap();

            boolean yDirNeed = compass.getImage().getAutoDpi();

            // The position is made relative to the viewport like the scale ruler's.
            return MapJNI.updateCompass(nativeHandle, compass.overlayID, compass.isVisible(), compass.getzIndex(),
                    compass.getX() - getViewportOffsetX(), compass.getY() - getViewportOffsetY(), 0, 0, 0, 255, 12, imagePath, bitmap, yDirNeed);
        }
        return 0;
    }

    private int updateRoadSign(RoadSign roadSign) {
        // The text and position are sent on every update.
        return MapJNI.updateRoadSign(nativeHandle, roadSign.overlayID, roadSign.isVisible(), roadSign.getzIndex(), roadSign.getX(), roadSign.getY(), roadSign.getText());
    }

    private int updateRticLine(RticLine rticline) {

        // The shapes-changed flag is sent first, then cleared, so points and colours are marked
        // changed only on the first update after they change.
        int result = MapJNI.updateRticLine(nativeHandle, rticline.overlayID, rticline.isVisible(), rticline.getMinShowlevel(), rticline.getzIndex(), rticline.getPoints(), rticline.getColors(),
                rticline.getWidth(), rticline.isAutoWidth(), rticline.isShapesChanged());
        rticline.setShapesChanged(false);
        return result;
    }

    /**
     * Full refresh of the location marker in a fixed order: base state, accuracy style, compass
     * bitmap, location bitmap, guide arc, then guide line. Several steps may return a new id, and
     * each later step uses the latest one. The id returned by the guide-arc step is the result.
     */
    private int updateMyLocation(MyLocationMarker myLocation) {
        int overlayID = myLocation.overlayID;
        // The marker's fields are refreshed from myLocationData first, so the native update
        // carries the newest fix.
        myLocation.updateLocation(myLocationData);
        MyLocationConfiguration config = myLocation.configuration;
        overlayID = MapJNI.updateMylocation(nativeHandle, overlayID, myLocation.isVisible(), myLocation.getLongitude(),
                myLocation.getLatitude(), myLocation.getAccuracy(), myLocation.getDirection(),
                config.locationMode.ordinal(), config.enableDirection, config.showCompass, config.showAccuracy);
        // The accuracy circle's colours are sent only when it is shown.
        if (config.showAccuracy) {
            int colorR = Color.red(config.accuracyFillColor);
            int colorG = Color.green(config.accuracyFillColor);
            int colorB = Color.blue(config.accuracyFillColor);
            int colorA = Color.alpha(config.accuracyFillColor);
            int strokeColorR = Color.red(config.accuracyStrokeColor);
            int strokeColorG = Color.green(config.accuracyStrokeColor);
            int strokeColorB = Color.blue(config.accuracyStrokeColor);
            int strokeColorA = Color.alpha(config.accuracyStrokeColor);
            MapJNI.updateMylocationAccuracyStyle(nativeHandle, overlayID, colorR, colorG, colorB, colorA,
                    config.accuracyStrokeWidth, strokeColorR, strokeColorG, strokeColorB, strokeColorA);
        }
        // The compass bitmap is sent only when showCompass is on and an image is set.
        if (config.showCompass && config.compassImage != null) {
            boolean yDirNeed = config.compassImage.getAutoDpi();
            overlayID = MapJNI.updateMycompassBitmap(nativeHandle, overlayID, config.compassImage.getBitmap(),
                    yDirNeed);
        }
        // The custom location bitmap is sent only while the marker is visible.
        if (myLocation.isVisible() && config.locationImage != null) {
            boolean yDirNeed = config.locationImage.getAutoDpi();
            overlayID = MapJNI.updateMylocationBitmap(nativeHandle, overlayID, config.locationImage.getBitmap(),
                    yDirNeed);
        }

        int colorStrokeR = Color.red(config.guideArcStrokeColor);
        int colorStrokeG = Color.green(config.guideArcStrokeColor);
        int colorStrokeB = Color.blue(config.guideArcStrokeColor);
        int colorStrokeA = Color.alpha(config.guideArcStrokeColor);
        int colorFillR = Color.red(config.guideArcFillColor);
        int colorFillG = Color.green(config.guideArcFillColor);
        int colorFillB = Color.blue(config.guideArcFillColor);
        int colorFillA = Color.alpha(config.guideArcFillColor);
        // The guide-arc style is sent on every refresh; the on/off switch travels with it.
        overlayID = MapJNI.updateMylocationGuideArcStyle(nativeHandle, overlayID, config.showGuideArc,
                config.guideArcStrokeWidth, colorStrokeR, colorStrokeG, colorStrokeB, colorStrokeA, colorFillR, colorFillG,
                colorFillB, colorFillA);

        int colorR = Color.red(myLocationMarker.configuration.guideLineColor);
        int colorG = Color.green(myLocationMarker.configuration.guideLineColor);
        int colorB = Color.blue(myLocationMarker.configuration.guideLineColor);
        int colorA = Color.alpha(myLocationMarker.configuration.guideLineColor);
        MapJNI.updateMylocationGuideLine(nativeHandle, overlayID, config.guideLine, config.guideTargetLng,
                config.guideTargetLat, colorR, colorG, colorB, colorA);
        return overlayID;
    }

    /**
     * Light path used for location fixes. It sends only position, accuracy and direction, with
     * direction passed twice, instead of a full updateMyLocation. Returns false without a native
     * call when the marker is not on the map.
     */
    private boolean updateMyLocationPosition(MyLocationData locationData) {
        int overlayID = myLocationMarker.overlayID;
        if (overlayID == 0)
            return false;
        return MapJNI.updateMylocationPosition(nativeHandle, overlayID, locationData.longitude, locationData.latitude,
                locationData.accuracy, locationData.direction, locationData.direction) != 0;
    }

    /**
     * Turns only the compass needle. Returns false when the marker has no id, and otherwise true
     * when native returns a non-zero value.
     */
    private boolean updateMyLocationCompass(float direction) {
        int overlayID = myLocationMarker.overlayID;
        if (overlayID == 0)
            return false;
        return MapJNI.updateMylocationCompass(nativeHandle, overlayID, direction) != 0;
    }

    /**
     * Picks the native call by icon: a bitmap wins over an image path, and with neither no call is
     * made and 0 is returned. The dirty flags tell the engine what changed, and they are cleared
     * after sending so the next update carries only new changes.
     */
    private int updateMarker(Marker options) {
        int overlayid = 0;
        if (options.getIcon().getBitmap() != null) {
            overlayid = MapJNI.updateMarkerBitmap(nativeHandle, options.overlayID, options.isVisible(),
                    options.getMinShowlevel(), options.getMaxShowlevel(), options.getzIndex(), options.dirty,
                    options.getPosLng(), options.getPosLat(), options.getIcon().getImagePath(),
                    options.getIcon().getBitmap(), options.iconDirty, options.getIcon().getAutoDpi(),
                    options.getAnchorX(), options.getAnchorY(), options.getLevelScale(), options.getTitle(),
                    options.isCollisionEnable(), options.getTouchSize(), options.getWeight(),
                    options.isShowImage(), options.getAlpha(), options.getRotate());
            // iconDirty is cleared only on the bitmap path, because only that call sends the
            // bitmap.
            options.iconDirty = false;
        } else if (options.getIcon().getImagePath() != null) {
            overlayid = MapJNI.updateMarker(nativeHandle, options.overlayID, options.isVisible(),
                    options.getMinShowlevel(), options.getMaxShowlevel(), options.getzIndex(), options.dirty,
                    options.getPosLng(), options.getPosLat(), options.getIcon().getImagePath(), options.getAnchorX(),
                    options.getAnchorY(), options.getLevelScale(),options.getTitle(),
                    options.isCollisionEnable(), options.getTouchSize(), options.getWeight(),options.isShowImage(),
                    options.getAlpha(), options.getRotate());
        }

        // The text style is sent only when textDirty is set, using the id just returned.
        if (options.textDirty) {
            int textFontColor = options.getTextColor();
            int textFontColorR = Color.red(textFontColor);
            int textFontColorG = Color.green(textFontColor);
            int textFontColorB = Color.blue(textFontColor);
            int textFontColorA = Color.alpha(textFontColor);
            int textStrokeColor = options.getTextOutlineColor();
            int textStrokeColorR = Color.red(textStrokeColor);
            int textStrokeColorG = Color.green(textStrokeColor);
            int textStrokeColorB = Color.blue(textStrokeColor);
            int textStrokeColorA = Color.alpha(textStrokeColor);
            MapJNI.updateMarkerText(nativeHandle, overlayid, options.getTextAnchorX(), options.getTextAnchorY(), textFontColorR,
                    textFontColorG, textFontColorB, textFontColorA, options.getFontSize(), textStrokeColorR,
                    textStrokeColorG, textStrokeColorB, textStrokeColorA, options.getLabelMode(), options.getLabelWeight());
            options.textDirty = false;
        }

        // dirty is cleared even when no native call was made.
        options.dirty = false;
        return overlayid;
    }

    /**
     * Only bitmap images are handled. Without a bitmap, nothing is sent and 0 is returned, but
     * dirty is still cleared.
     */
    private int updateGround(GroundOverlay options) {
        int overlayid = 0;
        if (options.getImage().getBitmap() != null) {
            LatLngBounds bounds = options.getBounds();
            // When bounds are given and no size is set, the size comes from the bounds. Both
            // corners are converted with wgs84ToMap, and the differences of elements 2 and 3
            // become the width and height, cut to int.
            if (bounds != null && options.getWidth() == 0 && options.getHeight() == 0) {
                double[] pos = new double[]{bounds.minX, bounds.minY, bounds.minX, bounds.minY};
                double[] pos1 = new double[]{bounds.maxX, bounds.maxY, bounds.maxX, bounds.maxY};
                MapJNI.wgs84ToMap(nativeHandle, pos);
                MapJNI.wgs84ToMap(nativeHandle, pos1);
                options.setDimensions((int) (pos1[2] - pos[2]), (int) (pos1[3] - pos[3]));
            }
            overlayid = MapJNI.updateGround(nativeHandle, options.overlayID, options.isVisible(),
                    options.isCollisionEnable(), options.getzIndex(), options.dirty, options.getPosition().longitude,
                    options.getPosition().latitude, options.getWidth(), options.getHeight(),
                    options.getImage().getBitmap(), options.imageChanged, options.getTransparency(), options.getAnchorX(),
                    options.getAnchorY());
            // Cleared after sending so the bitmap is uploaded again only after a new image is set.
            options.imageChanged = false;
        }
        options.dirty = false;
        return overlayid;
    }

    /**
     * A null style is skipped, leaving that style slot unset. A HighLightLineStyle with both left
     * and right edges uses the three-part native style; if either edge is missing, the plain style
     * is used with only width and colour.
     */
    private void setRouteLineStyle(Polyline.LineStyle style, int routeID, int styleid) {
        if (style == null)
            return;
        HighLightLineStyle highLightLineStyle = null;
        if (style instanceof HighLightLineStyle) {
            highLightLineStyle = (HighLightLineStyle) style;
            if (highLightLineStyle.left == null || highLightLineStyle.right == null)
                highLightLineStyle = null;
        }
        int width = style.width;
        int colorR = Color.red(style.color);
        int colorG = Color.green(style.color);
        int colorB = Color.blue(style.color);
        int colorA = Color.alpha(style.color);
        if (highLightLineStyle != null) {
            int leftwidth = highLightLineStyle.left.width;
            int leftcolorR = Color.red(highLightLineStyle.left.color);
            int leftcolorG = Color.green(highLightLineStyle.left.color);
            int leftcolorB = Color.blue(highLightLineStyle.left.color);
            int leftcolorA = Color.alpha(highLightLineStyle.left.color);

            int rightwidth = highLightLineStyle.right.width;
            int rightcolorR = Color.red(highLightLineStyle.right.color);
            int rightcolorG = Color.green(highLightLineStyle.right.color);
            int rightcolorB = Color.blue(highLightLineStyle.right.color);
            int rightcolorA = Color.alpha(highLightLineStyle.right.color);
            MapJNI.setHighLightLineStyle(nativeHandle, routeID, styleid, width, colorR, colorG, colorB, colorA,
                    leftwidth, leftcolorR, leftcolorG, leftcolorB, leftcolorA, rightwidth, rightcolorR, rightcolorG,
                    rightcolorB, rightcolorA);
        } else {
            MapJNI.setLineStyle(nativeHandle, routeID, styleid, width, colorR, colorG, colorB, colorA);
        }

    }

    private int updateRouteLine(RouteLine options) {
        int overlayid = options.overlayID;
        // On first add (id 0), the route is created natively from sender and route id, and the
        // optional guide line is set. If creation gave a non-zero id, the state is pushed. Later
        // calls only push the state.
        if (overlayid == 0) {
            overlayid = MapJNI.nativeAddOverlayRoute(nativeHandle, options.getSender(), options.getRouteID());
            if (options.getGuideLineStyle() != null) {
                MapJNI.nativeUpdateOverlayRouteGuideLine(nativeHandle, overlayid,
                        options.getGuideLineStyle().isShowGuideline, options.getGuideLineStyle().lon1,
                        options.getGuideLineStyle().lat1, options.getGuideLineStyle().lon2,
                        options.getGuideLineStyle().lat2);
            }
            if (overlayid != 0) {
                MapJNI.nativeUpdateOverlayRoute(nativeHandle, overlayid, options.isVisible(), options.isActive(),
                        options.getCurSegPos(), options.getCurLocation().longitude, options.getCurLocation().latitude,
                        options.getShowGuideArrow(), options.isShowLabel());
            }
        } else {
            MapJNI.nativeUpdateOverlayRoute(nativeHandle, overlayid, options.isVisible(), options.isActive(),
                    options.getCurSegPos(), options.getCurLocation().longitude, options.getCurLocation().latitude,
                    options.getShowGuideArrow(), options.isShowLabel());
        }
        // A 0 id stops before the styles; addOverlay still registers the route under 0.
        if (overlayid == 0) {
            return 0;
        }
        RouteLine.RouteLineStyle style = options.getStyle();
        if (style != null) {

            // Style ids 0 to 3 stand for the unknown, unblocked, slow and blocked styles. All four
            // are sent on every update.
            setRouteLineStyle(style.getUnknownStyle(), overlayid, 0);
            setRouteLineStyle(style.getUnblockedStyle(), overlayid, 1);
            setRouteLineStyle(style.getSlowStyle(), overlayid, 2);
            setRouteLineStyle(style.getBlockedStyle(), overlayid, 3);
        }

        return overlayid;
    }

    /**
     * 从地图上移除全部Overlay，用于清空地图
     */
    public void clear() {
        // Every overlay except the location marker and the retained ones is removed natively. Each
        // removed object is detached (id 0, no controller), so it can be added again later without
        // addOverlay throwing.
        for (Entry<Integer, Overlay> entry : overlays.entrySet()) {
            int key = entry.getKey();
            if (myLocationMarker != null && myLocationMarker.overlayID == key)
                continue;
            if (retainedOverlays.containsKey(key))
                continue;
            Overlay options = entry.getValue();
            options.overlayID = 0;
            options.mapCtrl = null;
            MapJNI.removeOverlay(nativeHandle, key);
        }
        // The whole map is emptied and then rebuilt from the survivors.
        overlays.clear();
        if (myLocationMarker != null && myLocationMarker.overlayID != 0) {
            // The location marker and retained overlays survive clear(). The map is rebuilt after
            // clearing, so their ids still resolve in later click and action callbacks. If the
            // marker is not on the map, its id is 0, and it is not put back.
            overlays.put(myLocationMarker.overlayID, myLocationMarker);
        }
        // Retained overlays are put back under their own keys.
        for (Entry entry : retainedOverlays.entrySet()) {
            overlays.put((Integer) entry.getKey(), (Overlay) entry.getValue());
        }
        // Any info window is hidden too, since its anchor may have belonged to a removed overlay.
        hideInfoWindow();

        requestRender();
        if (QHAppFactory.debug) {
            Log.d("MapCtrl", "clear Overlay" );
        }
    }

    /**
     * 从地图上移除指定的Overlay
     *
     * @return
     */
    public boolean removeOverlay(Overlay options) {

        // The Java object is detached before the native remove, so it can be added again even when
        // native returns false. The return value is only the native result.
        int overlayid = options.overlayID;
        overlays.remove(overlayid);
        options.overlayID = 0;
        options.mapCtrl = null;
        boolean succeed = MapJNI.removeOverlay(nativeHandle, overlayid);
        requestRender();
        if (QHAppFactory.debug) {
            Log.d("MapCtrl", "removeOverlay, options:" + options);
        }
        return succeed;
    }

    public void addOrUpdateOverlay(Overlay options) {
        // Does nothing while the map is not ready. Membership is decided by whether the current
        // overlayID is a key in overlays.
        if (this.nativeHandle != 0) {
            if (overlays.containsKey(options.overlayID)) {
                options.update();
            } else {
                addOverlay(options);
            }
        }
    }

    /**
     * 向地图添加Overlay，需传入Overlay的子类，如添加一个Marker，则
     * addOverlay(new Marker(...))
     *
     * @param options
     */
    public Overlay addOverlay(Overlay options) {
        // Returns null when the map is not ready, and throws when the object already has a
        // non-zero id. The controller is attached before the type-specific update runs.
        if (this.nativeHandle == 0) {
            return null;
        }
        if (options.overlayID != 0) {
            throw new RuntimeException("overlay is already added, please using addOrUpdateOverlay method");
        }
        if (QHAppFactory.debug) {
            Log.d("MapCtrl", "addOverlay, options:"+options);
        }
        options.mapCtrl = this;
        // -1 stays only for ScaleRuler or a type not listed, and those are not registered. Any id
        // from 0 up is stored, 0 included.
        int overlayID = -1;
        // Branches are tried in order and the first instanceof match wins, which matters for any
        // listed type that extends another listed type.
        if (options instanceof Marker) {
            overlayID = updateMarker((Marker) options);
        } else if (options instanceof GroundOverlay) {
            overlayID = updateGround((GroundOverlay) options);
        } else if (options instanceof MyLocationMarker) {
            overlayID = updateMyLocation((MyLocationMarker) options);
        } else if (options instanceof RouteLine) {
            overlayID = updateRouteLine((RouteLine) options);
        } else if (options instanceof Polyline) {
            overlayID = updatePolyline((Polyline) options);
        } else if (options instanceof Polygon) {
            overlayID = updatePolygon((Polygon) options);
        } else if (options instanceof Circle) {
            overlayID = updateCircle((Circle) options);
        } else if (options instanceof ScaleRuler) {
            updateScaleRuler((ScaleRuler) options);

        } else if (options instanceof Compass) {
            overlayID = updateCompass((Compass) options);

        } else if (options instanceof RticLine) {
            overlayID = updateRticLine((RticLine) options);

        } else if (options instanceof RoadSign) {
            overlayID = updateRoadSign((RoadSign) options);

        } else if (options instanceof AirLine) {
            overlayID = updateAirLine((AirLine) options);

        }
        if (overlayID >= 0) {
            options.overlayID = overlayID;
            overlays.put(overlayID, options);
        }

        // One redraw covers the whole add, whatever the type.
        requestRender();
        return options;
    }

    /**
     * Same type order as addOverlay, but the ids returned by the update methods are not stored and
     * overlays is not changed. Does nothing while the map is not ready.
     */
    void updateOverlay(Overlay options) {

        if (this.nativeHandle == 0) {
            return;
        }
        if (options instanceof Marker) {
            updateMarker((Marker) options);
            if (QHAppFactory.debug) {
                Log.d("MapCtrl", "updateOverlay, Marker options:" + options+"-"+options.overlayID);
            }
        } else if (options instanceof GroundOverlay) {
            updateGround((GroundOverlay) options);
            if (QHAppFactory.debug) {
                Log.d("MapCtrl", "updateOverlay, GroundOverlay options:" + options+"-"+options.overlayID);
            }
        } else if (options instanceof MyLocationMarker) {
            // For the location marker this runs the full refresh, bitmaps and guide styles
            // included.
            updateMyLocation((MyLocationMarker) options);
            if (QHAppFactory.debug) {
                Log.d("MapCtrl", "updateOverlay, MyLocationMarker options:** discard**" + options+"-"+options.overlayID);
            }
        } else if (options instanceof RouteLine) {
            updateRouteLine((RouteLine) options);
            if (QHAppFactory.debug) {
                Log.d("MapCtrl", "updateOverlay, RouteLine options:" + options+"-"+options.overlayID);
            }
        } else if (options instanceof Polyline) {
            updatePolyline((Polyline) options);
            if (QHAppFactory.debug) {
                Log.d("MapCtrl", "updateOverlay, Polyline options:" + options+"-"+options.overlayID);
            }
        } else if (options instanceof Polygon) {
            updatePolygon((Polygon) options);
            if (QHAppFactory.debug) {
                Log.d("MapCtrl", "updateOverlay, Polygon options:" + options+"-"+options.overlayID);
            }
        } else if (options instanceof Circle) {
            updateCircle((Circle) options);
            if (QHAppFactory.debug) {
                Log.d("MapCtrl", "updateOverlay, Circle options:" + options+"-"+options.overlayID);
            }
        } else if (options instanceof ScaleRuler) {
            updateScaleRuler((ScaleRuler) options);
            if (QHAppFactory.debug) {
                Log.d("MapCtrl", "updateOverlay, ScaleRuler options:" + options+"-"+options.overlayID);
            }
        } else if (options instanceof Compass) {
            updateCompass((Compass) options);
            if (QHAppFactory.debug) {
                Log.d("MapCtrl", "updateOverlay, Compass options:"
                        + options.toString()+"-"+options.overlayID);
            }
        } else if (options instanceof RticLine) {
            updateRticLine((RticLine) options);
            if (QHAppFactory.debug) {
                Log.d("MapCtrl", "updateOverlay, RticLine options:" + options+"-"+options.overlayID);
            }
        } else if (options instanceof RoadSign) {
            updateRoadSign((RoadSign) options);
            if (QHAppFactory.debug) {
                Log.d("MapCtrl", "updateOverlay, RoadSign options:" + options+"-"+options.overlayID);
            }
        } else if (options instanceof AirLine) {
            updateAirLine((AirLine) options);
            if (QHAppFactory.debug) {
                Log.d("MapCtrl", "updateOverlay, AirLine options:" + options+"-"+options.overlayID);
            }
        }
        requestRender();
    }


    public void getRoadSignSegment(int overlayID, RoadSignSegment seg) {

        // Fills seg from the engine for the given road-sign id.
        MapJNI.getRoadSignSegment(nativeHandle, overlayID, seg);
    }


    /**
     * 使指定的覆盖物适应地图显示
     *
     * @param overlay 需要调整显示的覆盖物
     */
    public void viewOverlayInScreen(Overlay overlay) {
        // Acts only on overlays in overlays, and only RouteLine supplies bounds, so other types do
        // nothing.
        if (nativeHandle == 0 || !overlays.containsKey(overlay.overlayID))
            return;
        if (QHAppFactory.debug) {
            Log.d("MapCtrl", "viewOverlayInScreen:" + overlay);
        }
        LatLngBounds bound = null;
        if (overlay instanceof RouteLine) {
            bound = ((RouteLine) overlay).getBound();
        }
        if (bound != null) {
            bound.clone().scale(1.2, 1.2);
            // Framing uses a 500 ms animation and, through moveToBound, also drops the follow
            // mode.
            moveToBound(bound, 500);
        }
    }

    /**
     * 重定位信息窗口的位置，更新其经纬度。
     */

    public void updateInfoWindow(LatLng pt) {
        // Needs a shown window with a view and a position; otherwise pt is ignored. The margins
        // are the projected point plus the window offsets: point (300, 500) with offsets (-50,
        // -120) gives margins 250 and 380.
        if (infoWindow == null || infoWindow.view == null || infoWindow.position == null) {
            return;
        }
        if (QHAppFactory.debug) {
            Log.d("MapCtrl", "resetInfoWindow:"  );
        }
        infoWindow.position = pt;
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) infoWindow.view.getLayoutParams();
        Point pos = getProjection().toScreenLocation(infoWindow.position);
        params.leftMargin = pos.x + infoWindow.xOffset;
        params.topMargin = pos.y + infoWindow.yOffset;
        infoWindow.view.requestLayout();
    }

    /**
     * 显示InfoWindow
     */

    public void showInfoWindow(InfoWindow view) {
        // A null window is ignored. Any earlier window is hidden first, so only one shows at a
        // time.
        if (view == null)
            return;
        if (infoWindow != null) {
            hideInfoWindow();
        }
        infoWindow = view;
        // A view that already has a parent is taken out of mapView, then added again with fresh
        // layout params.
        if (view.view.getParent() != null) {
            mapView.removeView(view.view);
        }
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Places the window from the same projected point plus offsets used when it is
        // repositioned later.
        Point pos = getProjection().toScreenLocation(infoWindow.position);
        params.leftMargin = pos.x + infoWindow.xOffset;
        params.topMargin = pos.y + infoWindow.yOffset;
        mapView.addView(infoWindow.view, params);

        mapView.invalidate();
        if (QHAppFactory.debug) {
            Log.d("MapCtrl", "showInfoWindow" );
        }
    }

    /**
     * Safe to call with no window; clear and showInfoWindow both rely on that.
     */
    public void hideInfoWindow() {
        if (infoWindow != null) {
            mapView.removeView(infoWindow.view);
            mapView.invalidate();
            infoWindow = null;
            if (QHAppFactory.debug) {
                Log.d("MapCtrl", "hideInfoWindow" );
            }
        }
    }

    /**
     * Engine callback for map scrolling. It runs the scroll listener and then the unfollow step,
     * directly on the main thread or posted through handler from other threads. Listener
     * exceptions are printed and swallowed.
     */
    void onMapMove() {
        if (isUiThread()) {
            try {
                if (onMapScrollListener != null) {
                    onMapScrollListener.onMapScroll();
                }
                unfollowMyLocationMode();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (onMapScrollListener != null) {
                            onMapScrollListener.onMapScroll();
                        }
                        unfollowMyLocationMode();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
        }
    }

    void onMapDirty() {
        requestRender();
    }

    void onMapIdle() {
    }

    /**
     * Compares the current thread with the main looper's thread.
     */
    private boolean isUiThread() {
        return Thread.currentThread().equals(Looper.getMainLooper().getThread());
    }

    /**
     * The screen coordinates are not used; only lng and lat make the LatLng, which LatLng.make
     * takes latitude first.
     */
    void onMapClick(int ptx, int pty, final double lng, final double lat) {
        if (this.onMapClickListener != null) {
            if (QHAppFactory.debug) {
                Log.d("MapCtrl", "onMapClick");
            }
            if (isUiThread()) {

                try {
                    LatLng latlng = LatLng.make(lat, lng);
                    this.onMapClickListener.onMapClick(latlng);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            LatLng latlng = LatLng.make(lat, lng);
                            onMapClickListener.onMapClick(latlng);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });
            }
        }
    }

    /**
     * Same thread switching as onMapClick, for long presses.
     */
    void onMapLongPressed(int ptx, int pty, final double lng, final double lat) {
        if (this.onMapLongClickListener != null) {
            if (QHAppFactory.debug) {
                Log.d("MapCtrl", "onMapLongPressed");
            }
            if (isUiThread()) {
                try {
                    LatLng latlng = LatLng.make(lat, lng);
                    this.onMapLongClickListener.onMapLongClick(latlng);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            LatLng latlng = LatLng.make(lat, lng);
                            onMapLongClickListener.onMapLongClick(latlng);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });
            }
        }
    }

    /**
     * Same pattern as onMapClick for double taps; no unfollow step happens here.
     */
    void onMapDoubleClick(int ptx, int pty, final double lng, final double lat) {
        if (this.onMapDoubleClickListener != null) {
            if (QHAppFactory.debug) {
                Log.d("MapCtrl", "onMapDoubleClick");
            }
            if (isUiThread()) {
                try {
                    LatLng latlng = LatLng.make(lat, lng);
                    this.onMapDoubleClickListener.onMapDoubleClick(latlng);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            LatLng latlng = LatLng.make(lat, lng);
                            onMapDoubleClickListener.onMapDoubleClick(latlng);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });
            }
        }
    }

    /**
     * Same pattern for two-finger taps.
     */
    void onMapTwoFingleClick(int ptx, int pty, final double lng, final double lat) {
        if (this.onMapTwoFingleClickListener != null) {
            if (QHAppFactory.debug) {
                Log.d("MapCtrl", "onMapTwoFingleClick");
            }
            if (isUiThread()) {
                try {
                    LatLng latlng = LatLng.make(lat, lng);
                    this.onMapTwoFingleClickListener.onMapTwoFingleClick(latlng);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            LatLng latlng = LatLng.make(lat, lng);
                            onMapTwoFingleClickListener.onMapTwoFingleClick(latlng);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });
            }
        }
    }

    /**
     * Runs the marker notification on the main thread, posting it when called from another thread.
     */
    void onOverlayActionFinished(final int id) {
        if (isUiThread()) {
            fireOverlayActionFinished(id);
        } else {
            handler.post(new Runnable() {

                @Override
                public void run() {
                    fireOverlayActionFinished(id);
                }
            });
        }
    }

    /**
     * Only markers get the finished notification; unknown ids and other overlay types are ignored.
     */
    private void fireOverlayActionFinished(int id) {
        try {
            if (QHAppFactory.debug) {
                Log.d("MapCtrl", "fireOverlayActionFinished,overlay:"+id);
            }
            Overlay overlay = overlays.get(id);
            if (overlay != null && overlay instanceof Marker) {
                ((Marker) overlay).onOverlayActionFinished();
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The id array is captured as it is and read later on the posted thread.
     */
    void onOverlayClick(final int ids[]) {
        if (isUiThread()) {
            fireOverlayClick(ids);
        } else {
            handler.post(new Runnable() {

                @Override
                public void run() {
                    fireOverlayClick(ids);
                }
            });
        }
    }

    /**
     * Keeps the engine's order and drops unknown ids; if none remain, nothing happens. Only the
     * first known overlay gets type-specific listeners and onClick, while the overlay listener
     * sees the whole list. For example, ids [7, 3] with only 3 registered make 3 the clicked
     * overlay.
     */
    private void fireOverlayClick(int ids[]) {
        try {
            List<Overlay> overlaysList = new ArrayList<Overlay>(ids.length);
            for (int i = 0; i < ids.length; ++i) {
                Overlay overlay = overlays.get(ids[i]);

                if (overlay != null)
                    overlaysList.add(overlay);
            }
            if (overlaysList.isEmpty())
                return;

            if (QHAppFactory.debug) {
                Log.d("MapCtrl", "onOverlayClick,overlay:"+overlaysList.get(0));
            }
            Overlay overlay = overlaysList.get(0);
            // The return values of onMarkerClick and onMyLocationClick are not used; only the
            // overlay listener's result decides whether onClick runs.
            if (overlay instanceof Marker) {
                if (onMarkerClickListener != null) {
                    onMarkerClickListener.onMarkerClick((Marker) overlay);
                }
            } else if (overlay instanceof MyLocationMarker) {
                if (onMyLocationClickListener != null) {
                    onMyLocationClickListener.onMyLocationClick();
                }
            }

            // 监听器未处理点击时，交由覆盖物自身处理
            boolean dispatched = onOverlayClickListener != null ? !onOverlayClickListener.onOverlayClick(overlaysList)
                    : true;

            // With no overlay listener, onClick always runs.
            if (dispatched) {
                overlay.onClick();
            }
            requestRender();


        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Nothing is built without a click listener. The MapPoi is filled before any thread switch, so
     * the posted task carries finished data. The listener's boolean result is ignored.
     */
    void onPoiClick(final double lng, final double lat, final String name, final int styleid, final int specVer,
                    final int dataVer, final int dataSrc, final int tileID, final int entityNO) {
        if (this.onMapClickListener != null) {
            if (QHAppFactory.debug) {
                Log.d("MapCtrl", "onPoiClick,name:"+name+",specVer:"+specVer+",dataVer:"+dataVer+",dataSrc:"+dataSrc+",tile:"+tileID+",entity:"+entityNO);
            }

            final MapPoi mapPoi = new MapPoi();
            mapPoi.position = LatLng.make(lat, lng);
            mapPoi.name = name;
            mapPoi.styleId = styleid;
            mapPoi.specVer = specVer;
            mapPoi.dataVer = dataVer;
            mapPoi.dataSrc = dataSrc;
            mapPoi.tileId = tileID;
            mapPoi.entityNo = entityNO;
            if (isUiThread()) {
                try {

                    this.onMapClickListener.onMapPoiClick(mapPoi);

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {

                            onMapClickListener.onMapPoiClick(mapPoi);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });
            }
        }
    }

    /**
     * Event fields pass through unchanged on the main thread; the listener's result is ignored.
     */
    void onDtiPointClick(final double lng, final double lat, final int styleid, final int event_id,
                         final int type1, final int type2) {
        if (this.onMapClickListener != null) {

            if (QHAppFactory.debug) {
                Log.d("MapCtrl", "onDtiPointClick, id:"+event_id+",type1:"+type1+",type2:"+type2);
            }
            if (isUiThread()) {
                try {

                    this.onMapClickListener.onDtiPointClick(lng, lat, styleid, event_id, type1, type2);

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            onMapClickListener.onDtiPointClick(lng, lat, styleid, event_id, type1, type2);

                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });
            }
        }
    }

    public void setMapResLoader(MapResLoader rl) {
        // The new loader is used only as the fallback in toLoadResource.
        this.mapResLoader = rl;
    }

    /**
     * 通过JNI回调，发送地图资源加载请求
     *
     */
    protected byte[] toLoadResource(String scene, String mode, String resName) {
        // The setup callback is asked first. A null result or an exception falls back to
        // mapResLoader, and its result, possibly null, is returned.
        Log.d("MapCtrl", "========== toLoadResource:"+scene+","+mode+","+resName);
        byte[] res = null;
        try {
            if (onMapResourceSetupCallback != null) {
                res = onMapResourceSetupCallback.toLoadImage(scene, mode, resName);
                if (res != null) {
                    return res;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        res = mapResLoader.load(scene, mode, resName);
        if (QHAppFactory.debug) {
            if (res != null) {
                Log.d("MapCtrl", "load mapres from package:" + resName+",resource size:"+res.length);
            } else {
                Log.w("MapCtrl", "load mapres from package FAIL:" + resName );
            }
        }
        return res;
    }

    /**
     * 通过JNI回调，设置自定义样式
     */
    protected HashMap<String, String> toSetupCustomStyle(int type, String name, HashMap<String, String> attr) {
        // Returns the callback's map, or null when there is no callback or the callback throws.
        try {
            Log.d("MapCtrl", "========== toSetupCustomStyle: "+type+","+name);
            if (onMapResourceSetupCallback != null) {
                return onMapResourceSetupCallback.toSetupCustomStyle(type, name, attr);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * 通过JNI回调，发送本地图片请求
     *
     */

    protected byte[] toLoadImage(String name) {
        // Unlike toLoadResource, there is no fallback here: without a callback, or on an
        // exception, null is returned.
        try {
            Log.d("MapCtrl", "========== toLoadImage:"+name);
            if (onMapResourceSetupCallback != null) {
                return onMapResourceSetupCallback.toLoadImage(name);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return null;
    }

    /**
     * Moves the current window back over its stored position after a camera change, using the same
     * margin rule as updateInfoWindow.
     */
    private void resetInfoWindow() {
        if (infoWindow == null || infoWindow.view == null || infoWindow.position == null) {
            return;
        }
        if (QHAppFactory.debug) {
            Log.d("MapCtrl", "resetInfoWindow:"  );
        }
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) infoWindow.view.getLayoutParams();
        Point pos = getProjection().toScreenLocation(infoWindow.position);
        params.leftMargin = pos.x + infoWindow.xOffset;
        params.topMargin = pos.y + infoWindow.yOffset;
        infoWindow.view.requestLayout();
    }

    /**
     * 删除地图系统缓存信息.
     */
    public void clearMapCache() {
        // Goes straight to native; the overlay and location state in Java are untouched.
        MapJNI.clearMapCache(nativeHandle);
    }

    /**
     * 设置自定义样式文件.
     */
    @Deprecated
    public void setCustomMap(String fileName) {
        if (QHAppFactory.debug) {
            Log.d("MapCtrl", "setCustomMap:"+fileName);
        }
        // Passes the file name to native and keeps no Java copy.
        MapJNI.setCustomMap(nativeHandle, fileName);

    }

    public final void setOnMapSnapshotListener(OnMapSnapshotListener sapshotListerner) {
        onMapSnapshotListener = sapshotListerner;
    }

    /**
     * Wraps the raw bytes and copies them into a new ARGB_8888 bitmap of the given size, so data
     * must hold width*height*4 bytes; 100x50 needs 20000. A short buffer throws inside the try and
     * is printed. pixelType is not read, and the redraw happens only when a listener exists.
     */
    void onMapSnapshot(int width, int height, int pixelType, byte[] data) {
        try {
            if (QHAppFactory.debug) {
                Log.d("MapCtrl", "onMapSnapshot:" );
            }
            if (this.onMapSnapshotListener != null) {
                ByteBuffer buffer = ByteBuffer.wrap(data);
                Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                bitmap.copyPixelsFromBuffer(buffer);
                this.onMapSnapshotListener.onMapSnapshot(bitmap);
                if (textureView != null) {
                    textureView.requestRender();
                } else {
                    surfaceView.requestRender();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void takeSnapshot() {
        if (QHAppFactory.debug) {
            Log.d("MapCtrl", "takeSnapshot:" );
        }
        // Starts a native snapshot of the whole map.
        MapJNI.takeSnapshot(nativeHandle);
    }

    public void takeRectSnapshot(int left, int top, int width, int height) {

        // Takes a snapshot of a screen rectangle given as left, top, width and height in pixels.
        MapJNI.takeRectSnapshot(nativeHandle, left, top, width, height);
    }

    // 按地理范围截图
    public void takeRectSnapshot(double minX, double minY, double maxX, double maxY, int level) {
        // The geographic bounds and a scale level go to native.
        MapJNI.takeBundSnapshot(nativeHandle, minX, minY, maxX, maxY, level);
    }

    public void cancelRectSnapshot() {
        // Cancels a rectangle snapshot through native.
        MapJNI.cancelRectSnapshot(nativeHandle);
    }

    public final void setOnMapRectSnapshotListener(OnMapRectSnapshotListener sapshotListerner) {
        onMapRectSnapshotListener = sapshotListerner;
    }

    /**
     * Same byte-to-bitmap conversion and size rule as onMapSnapshot, for rectangle snapshots.
     */
    void onMapRectSnapshot(int width, int height, int pixelType, byte[] data) {
        try {
            if (QHAppFactory.debug) {
                Log.d("MapCtrl", "onMapRectSnapshot:"  );
            }
            if (this.onMapRectSnapshotListener != null) {
                ByteBuffer buffer = ByteBuffer.wrap(data);
                Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                bitmap.copyPixelsFromBuffer(buffer);
                this.onMapRectSnapshotListener.onMapRectSnapshot(bitmap);

                if (textureView != null) {
                    textureView.requestRender();
                } else {
                    surfaceView.requestRender();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Passes the engine's action id on unchanged, on the main thread or posted to handler.
     */
    void onCameraChangeFinish(final int actionid) {

        if (this.onCameraChangeListener != null) {
            if (QHAppFactory.debug) {
                Log.d("MapCtrl", "onCameraChangeFinish,animationType:"+actionid);
            }
            if (isUiThread()) {
                try {
                    this.onCameraChangeListener.onCameraChangeFinish(actionid);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            onCameraChangeListener.onCameraChangeFinish(actionid);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });
            }
        }
    }

    /**
     * Moves the info window before the listener runs, so the listener sees it already in its new
     * place.
     */
    void onCameraChanged() {
        if (isUiThread()) {
            try {
                if (infoWindow != null) {
                    resetInfoWindow();
                }
                if (this.onCameraChangeListener != null) {
                    this.onCameraChangeListener.onCameraChange();
                }
            } catch (Exception ex) {
                ex.printStackTrace();

            }
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (infoWindow != null) {
                            resetInfoWindow();
                        }
                        if (onCameraChangeListener != null) {
                            onCameraChangeListener.onCameraChange();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();

                    }
                }
            });

        }

    }

    /**
     * 此方法让地图定位图标跟随用户定位更新。
     * 定位模式：NORMAL:普通模式，仅更新定位图标；FOLLOWING：跟随模式，地图中心跟随定位点移动；COMPASS：罗盘模式，地图中心跟随定位点移动并按方向角旋转。
     */
    public void onReceiveLocation(Location location) {
        // Direction comes from the GPS bearing in navigation state, or when the provider is gps
        // and the speed exceeds 5 km/h. getSpeed is in m/s, so the limit is 5 * 1000 / 3600 ≈
        // 1.39. In other cases the previous direction is kept.
        onReceiveLocation(location, navigateState || ("gps".equalsIgnoreCase(location.getProvider())
                && location.getSpeed() > 5 * 1000.0 / 3600));
    }

    /**
     * Position and accuracy are stored even when the marker is missing or the map is paused;
     * pausing only skips the camera follow at the end.
     */
    public void onReceiveLocation(Location location, boolean forceDirection) {
        if (location == null)
            return;
        myLocationData.longitude = location.getLongitude();
        myLocationData.latitude = location.getLatitude();
        myLocationData.accuracy = location.getAccuracy();
        if (myLocationMarker == null) {
            if (QHAppFactory.debug) {
                Log.d("MapCtrl", "WARN: myLocationMarker is null");
            }

            return;
        }
        if (QHAppFactory.debug) {
            Log.d("MapCtrl", "onReceiveLocation,loc"+location+",usingDirection:"+forceDirection);
        }
        // Shares the latest fix with the light-sensor manager through its static fields.
        LightSensorManager.lastLat = location.getLatitude();
        LightSensorManager.lastLng = location.getLongitude();
        if (forceDirection) {
            myLocationData.direction = location.getBearing();
            // Recording the time starts the 10-second window in which setMyLocationDirection
            // ignores compass readings while following the compass direction.
            lastCompassTime = System.currentTimeMillis();
        }
        myLocationMarker.setLocation(location.getLatitude(), location.getLongitude());
        myLocationMarker.setDirection(myLocationData.direction);
        // With map-follow-compass on, the needle is left to setMyLocationDirection.
        if (!mapFollowCompassDirection) {
            myLocationMarker.setCompassDirection(myLocationData.direction);
        }
        // The native marker moves even while paused; only the camera follow below is skipped.
        updateMyLocationPosition(myLocationData);
        if (paused) {
            if (QHAppFactory.debug) {
                Log.d("MapCtrl", "isPaused, ignore onReceiveLocation" );
            }

            return;
        }
        // Follow moves use a fixed 1000 ms, like setMyLocationData.
        if (myLocationMarker.configuration.locationMode == LocationMode.FOLLOWING) {
            moveAndRotateTo(myLocationData.longitude, myLocationData.latitude, 0, 1000);
        } else if (myLocationMarker.configuration.locationMode == LocationMode.COMPASS) {
            moveAndRotateTo(myLocationData.longitude, myLocationData.latitude, -myLocationData.direction, 1000);
        }

    }

    public boolean isNavigateState() {
        return navigateState;
    }

    public void setNavigateState(boolean isNavigateState) {
        // Also changes compass handling: while set, setMyLocationDirection drops readings in
        // map-follow-compass mode.
        navigateState = isNavigateState;
        MapJNI.setNaviMode(nativeHandle, isNavigateState);
        if (QHAppFactory.debug) {
            Log.d("MapCtrl", "setNavigateState:"+isNavigateState );
        }
    }

    /**
     * 实时切换地图场景
     *
     * @param scene 场景
     * @param colorMode   日夜模式
     */
    public void changeStyle(String scene, String colorMode) {
        if (this.nativeHandle != 0) {
            // Scene and colour-mode strings go to native unchanged.
            MapJNI.changeStyle(nativeHandle, scene, colorMode);
            if (QHAppFactory.debug) {
                Log.d("MapCtrl", "changeStyle:"+scene+",colorMode:"+colorMode  );
            }
        }
    }

    public String getMapStyle() {
        // "none" is returned when the map is not ready.
        String mapStyle = "none";
        if (this.nativeHandle != 0) {
            mapStyle = MapJNI.getMapStyle(nativeHandle);
            if (QHAppFactory.debug) {
                Log.d("MapCtrl", "mapStyle:"+mapStyle  );
            }
        }
        return mapStyle;
    }
    /**
     * 获得符合指定参数的风格的地图背景
     *
     * @param grade   图片等级
     * @param mapStyleID 风格编号
     */
    public byte[] getStyleImage(int grade, int mapStyleID) {
        // Returns null while the map is not ready.
        return this.nativeHandle != 0 ? MapJNI.getStyleImage(this.nativeHandle, grade, mapStyleID) : null;
    }
    public void bind(long mapHandle) {
        // Ignores the call when either handle is 0.
        if (this.nativeHandle == 0 || mapHandle == 0) {
            return;
        }
        MapJNI.nativeBind(nativeHandle, mapHandle);
    }

    public void unbind(long mapHandle) {
        // Same zero-handle rule as bind.
        if (this.nativeHandle == 0 || mapHandle == 0) {
            return;
        }
        MapJNI.nativeUnbind(nativeHandle, mapHandle);
    }
    public boolean isMapFollowCompassDirection() {
        return this.mapFollowCompassDirection;
    }

    public void setMapFollowCompassDirection(boolean mapFollowCompassDirection) {
        // Only stored; it takes effect on the next compass or location update.
        this.mapFollowCompassDirection = mapFollowCompassDirection;
    }

    /**
     * 设置Camera改变事件监听事件。
     */
    public interface OnCameraChangeListener {

        /**
         * 地图状态改变结束时发起的回调
         *
         * @param actionType 地图状态结束前定义的动画类型
         */
        void onCameraChangeFinish(int actionType);

        /**
         * 地图状态改变时发起的回调
         */
        void onCameraChange();

        /**
         * 导航定位动画类型
         */
        public final static int QACTION_MAP_NAVI_LOCATETO = 100;

        /**
         * 普通定位动画类型
         */
        public final static int QACTION_MAP_NORM_LOCATETO = 101;

        /**
         * 任意点定位动画类型
         */
        public final static int QACTION_MAP_ANY_LOCATETO = 102;

        /**
         * 固定方向角定位动画类型
         */
        public final static int QACTION_MAP_FIXED_ROTATETO = 103;

        /**
         * 固定俯仰角定位动画类型
         */
        public final static int QACTION_MAP_FIXED_PITCHTO = 104;

        /**
         * 比例尺动画类型
         */
        public final static int QACTION_MAP_GRADETO = 105;

        /**
         * 方向角动画类型
         */
        public final static int QACTION_MAP_ROTATETO = 106;

        /**
         * 俯仰角动画类型
         */
        public final static int QACTION_MAP_PITCHTO = 107;

        /**
         * 范围动画类型
         */
        public final static int QACTION_MAP_BOUNDTO = 108;

        /**
         * 双击手势动画类型
         */
        public final static int QACTION_MAP_GESTURE_DOUBLE = 109;

        /**
         * 快速滑动手势动画类型
         */
        public final static int QACTION_MAP_GESTURE_FLING = 120;

        /**
         * 队列动画类型
         */
        public final static int QACTION_MAP_QUEUE_ACTION = 121;

        /**
         * 上拉拖动动画类型
         */
        public final static int QACTION_MAP_DRAG_UP = 122;

    }

    /**
     * 设置 地图单击 事件监听器。
     */
    public interface OnMapClickListener {

        /**
         * 地图单击事件回调
         *
         * @param latLng 可视地图坐标对象。
         */
        public void onMapClick(LatLng latLng);


        /**
         * 地图内 poi 点击事件回调
         *
         * @param mapPoi 地图poi描述
         */

        public boolean onMapPoiClick(MapPoi mapPoi);

        /**
         * Receives the event's coordinates, style and type ids as the engine sent them, longitude
         * first.
         */
        public boolean onDtiPointClick(double lon, double lat, int styleid, int event_id, int type1, int type2);
    }

    /**
     * 设置 地图双击 事件监听器。
     */
    public interface OnMapDoubleClickListener {

        /**
         * 地图双击事件回调
         *
         * @param latLng 被双击点的屏幕坐标转换来的可视地图坐标。
         */
        public void onMapDoubleClick(LatLng latLng);
    }

    /**
     * 设置 地图双指 事件监听器。
     */
    public interface OnMapTwoFingleClickListener {

        /**
         * 地图双指事件回调
         *
         * @param latLng 被双指点击点的屏幕坐标转换来的可视地图坐标。
         */
        public void onMapTwoFingleClick(LatLng latLng);
    }

    /**
     * 设置 地图加载 事件监听器。
     */
    public interface OnMapLoadedListener {

        /**
         * 地图加载完成事件回调。
         */
        public void onMapLoaded();
    }

    /**
     * 设置 地图长按 事件监听器。
     */
    public interface OnMapLongClickListener {

        /**
         * 地图长按事件回调
         *
         * @param latLng 被长按点的屏幕坐标转换来的可视地图坐标。
         */
        public void onMapLongClick(LatLng latLng);
    }

    /**
     * 设置 地图滚动 事件监听器。
     */
    public interface OnMapScrollListener {

        /**
         * 地图滚动事件回调
         */
        public void onMapScroll();
    }

    /**
     * 设置 我的位置 监听器。用户可通过传入 OnMyLocationListener 监听您所关心的触发事件。
     */
    public interface OnMyLocationListener {

        /**
         * 定位模式改变回调
         *
         * @param mode    新的定位模式
         */
        public void onMyLocationModeChanged(MyLocationConfiguration.LocationMode mode);
    }

    /**
     * Receives the gesture values after follow mode has been dropped.
     */
    public interface OnMapMultiTouchListener {
        void onMapMultiTouch(int sx, int sy, float zoom, float rotate, float overlook);
    }

    /**
     * 设置 地图触摸 事件监听器。
     */
    public interface OnMapTouchListener {

        /**
         * Receives raw touch events from the rendering view.
         */
        void onTouch(MotionEvent event);
    }

    /**
     * 设置 我的位置 点击监听器。用户可通过传入 OnMyLocationClickListener 监听您所关心的触发事件。
     */
    public interface OnMyLocationClickListener {

        /**
         * 我的位置 点击事件回调。
         */
        public boolean onMyLocationClick();
    }

    /**
     * Gets every registered overlay under the click, in the engine's order. Returning true stops
     * the first overlay's onClick.
     */
    public interface OnOverlayClickListener {

        boolean onOverlayClick(List<Overlay> clickedOverlays);

    }

    /**
     * 设置 地图覆盖物 事件监听器。用户可通过传入 OnMarkerClickListener 监听您所关心的触发事件。
     * <p>
     * 目前已有事件：点击
     */
    public interface OnMarkerClickListener {

        /**
         * 覆盖物单击事件回调。点击覆盖物后回调此方法，入参为用户点击的覆盖物对象。
         *
         * @param marker 用户点击的覆盖物对象。
         */
        public boolean onMarkerClick(Marker marker);

    }

    /**
     * Receives a new ARGB_8888 bitmap built from the engine's pixel bytes.
     */
    public interface OnMapSnapshotListener {
        void onMapSnapshot(Bitmap map);
    }

    public interface OnMapRectSnapshotListener {
        void onMapRectSnapshot(Bitmap map);
    }

    /**
     * Used by the native resource callbacks. toLoadImage(scene, mode, resName) may return null to
     * fall back to the bundled loader, while the one-argument form and toSetupCustomStyle have no
     * fallback.
     */
    public interface OnMapResourceSetupCallback {
        byte[] toLoadImage(String id);

        byte[] toLoadImage(String scene, String mode, String resName);

        HashMap<String, String> toSetupCustomStyle(int type, String name, HashMap<String, String> attr);

    }

    public interface OnMapIdleListener {
        void onMapIdle();
    }

    /**
     * setOnMapDrawFrameCallback wraps this in a frame-callback holder before handing it to the
     * view.
     */
    public interface OnMapDrawFrameCallback {
        void onMapDrawFrame(GL10 gl, CameraPosition cameraPos);
    }

}
