/*
 * Runs a pair of zoom buttons. A click is passed to the map mediator, and then each button is
 * enabled or disabled from the camera zoom. The top limit is 18. The bottom limit is 3, or 5 while
 * navigating. A toast appears when a limit is first reached. The controller can store the current
 * zoom and scale back to it later. Visibility and dark mode are kept in fields so reinitMainView
 * can apply them to a new layout.
 */
package com.qihoo.msearch.base.control;

import android.view.View;
import android.widget.LinearLayout;

import com.qihoo.msearch.activity.NavigationActivity;
import com.qihoo.msearch.base.utils.LogUtils;
import com.qihoo.msearch.base.utils.ToastUtils;
import com.qihoo.msearch.map.R;
import com.norbelix.mobile.lbs.map.CameraPosition;
import com.norbelix.mobile.lbs.map.MapCtrl;

public class ZoomController extends ViewController<LinearLayout> implements View.OnClickListener {
    public static final int DEFAULT_ZOOM_LEVEL = 16;
    private View zoomOut, zoomIn;
    private boolean isDark;
    private boolean isNavigate;
    /**
     * Set only by markZoomLevel(). It stays 0 until that runs. restoreZoomLevel scales to it, and
     * getZoomLevel falls back to it.
     */
    private float markZoomLevel;
    private String tag;

    /**
     * Tracks the last visibility set by setIconShow or setIconHide, so reinitMainView can apply it
     * again.
     */
    private boolean isVisible;
    private boolean showHint = true;

    @Override
    protected void initAfterSetMainView(LinearLayout mainView) {
        zoomOut = mainView.findViewById(R.id.zoom_out);
        zoomOut.setOnClickListener(this);
        zoomOut.setEnabled(true);

        zoomIn = mainView.findViewById(R.id.zoom_in);
        zoomIn.setOnClickListener(this);
        zoomIn.setEnabled(true);
        // Sets the initial enabled state from the camera without a toast.
        onGetToMaxMin(false, "init");

        isVisible = true;
    }

    /**
     * Unlike init, this does not recompute the enabled state from the camera, so both buttons stay
     * enabled until the next limit check.
     */
    public void reinitMainView(LinearLayout mainView) {
        this.mainView = mainView;
        zoomOut = mainView.findViewById(R.id.zoom_out);
        zoomOut.setOnClickListener(this);
        zoomOut.setEnabled(true);

        zoomIn = mainView.findViewById(R.id.zoom_in);
        zoomIn.setOnClickListener(this);
        zoomIn.setEnabled(true);
        this.mainView.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
        onLightChanged(isDark);
    }

    public void restoreZoomLevel() {
        LogUtils.d("mmapplugin restoreZoomLevel");
        mapMediator.getMapCtrl().scaleTo(markZoomLevel, 0);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        // The zoom_out button calls onZoomOut, which calls mapMediator.zoomIn. Its limit is zoom
        // 18, and its background is the plus drawable.
        if (id == R.id.zoom_out) {
            onZoomOut();
            if (NavigationActivity.dotUtils != null) NavigationActivity.dotUtils.onZoomClick(tag);
        } else if (id == R.id.zoom_in) {
            onZoomIn();
            if (NavigationActivity.dotUtils != null) NavigationActivity.dotUtils.onZoomClick(tag);
        }

        // After a zoom click during navigation, the mediator is told to hide icons.
        if (mapMediator != null && isNavigate) {
            mapMediator.sendHideIconOrder();
        }
    }

    private void onZoomIn() {
        if (mapMediator != null) {
            mapMediator.zoomOut();
            onGetToMaxMin(true, "onZoomIn");
        }
    }

    private void onZoomOut() {
        if (mapMediator != null) {
            mapMediator.zoomIn();
            onGetToMaxMin(true, "onZoomOut");
        }
    }

    public int getZoomLevel() {
        MapCtrl mapCtrl = mapMediator.getMapCtrl();
        int curZoom;
        if (mapCtrl != null) {
            CameraPosition camera = mapCtrl.getCameraPosition();
            // The float zoom is cut down to an int, so 15.7 becomes 15. With no camera or map
            // control, the marked level is used instead.
            curZoom = camera == null ? (int) markZoomLevel : (int) camera.zoom;
        } else {
            curZoom = (int) markZoomLevel;
        }
        return curZoom;
    }

    private void onGetToMaxMin(boolean showToast, String from) {
        if (mapMediator != null) {
            MapCtrl mapCtrl = mapMediator.getMapCtrl();
            if (mapCtrl != null) {
                CameraPosition camera = mapCtrl.getCameraPosition();
                if (camera != null) {
                    LogUtils.d("mmapplugin onGetToMaxMin:camera.zoom:" + camera.zoom + " from:" + from);
                    // The toasts are checked before the enabled flags are updated, so a toast
                    // shows only while the button is still enabled. For example, going from zoom
                    // 17 to 18 shows the toast once and then disables the zoom_out button. A later
                    // check at 18 stays silent.
                    if (camera.zoom == 18 && zoomOut.isEnabled() && showToast) {
                        ToastUtils.show(mapMediator.getHostActivity(), "已放大至最高级别");
                    } else if (!isNavigate && camera.zoom == 3 && zoomIn.isEnabled() && showToast) {
                        ToastUtils.show(mapMediator.getHostActivity(), "已缩小至最低级别");
                    } else if (isNavigate && (camera.zoom == 5 || camera.zoom == 3) && zoomIn.isEnabled() && showToast) {
                        ToastUtils.show(mapMediator.getHostActivity(), "已缩小至最低级别");
                    }

                    // The comparisons use exact float equality, so a zoom such as 17.5 leaves both
                    // buttons enabled.
                    zoomOut.setEnabled(camera.zoom != 18);
                    if (!isNavigate) {
                        zoomIn.setEnabled(camera.zoom != 3);
                    } else {
                        zoomIn.setEnabled(camera.zoom != 5);
                    }
                }
            }
        }
    }

    public void setIconHide() {
        if (mainView != null) {
            // INVISIBLE keeps the layout space of the buttons, unlike GONE.
            mainView.setVisibility(View.INVISIBLE);
            isVisible = false;
        }
    }

    public void setIconShow() {
        if (mainView != null) {
            mainView.setVisibility(View.VISIBLE);
            isVisible = true;
        }
    }

    public void onMapClick() {
        setIconShow();
    }

    public void onActionPoint2Up(int kindOfAnimation) {
        boolean showToast = true;
        // A kindOfAnimation of 108 runs the limit check without a toast.
        if (kindOfAnimation == 108) {
            showToast = false;
        }
        onGetToMaxMin(showToast, "onActionPoint2Up");
    }

    public void onZoomChanged() {
        if (mainView != null) {
            // The check is posted to the view's thread, so it runs after the work queued before
            // it.
            mainView.post(new Runnable() {
                @Override
                public void run() {
                    onGetToMaxMin(true, "onZoomChanged");
                }
            });
        }
    }

    public boolean isNavigate() {
        return isNavigate;
    }

    public void setNavigate(boolean isNavigate) {
        this.isNavigate = isNavigate;
    }

    public void markZoomLevel() {
        MapCtrl mapCtrl = mapMediator.getMapCtrl();
        if (mapCtrl != null) {
            CameraPosition camera = mapCtrl.getCameraPosition();
            if (camera != null) {
                // If no camera is available, the previously marked level is kept.
                markZoomLevel = camera.zoom;
            }
        }
    }

    public void onLightChanged(final boolean isDark) {
        this.isDark = isDark;
        if (mainView != null) {
            mainView.post(new Runnable() {

                @Override
                public void run() {
                    // The night backgrounds are used only when it is dark and the mediator's
                    // fly-navigation state is false. Otherwise the day backgrounds are used.
                    if (isDark && !mapMediator.getFlyNaviState()) {
                        zoomOut.setBackgroundDrawable(mainView.getResources().getDrawable(R.drawable.zoom_plus_bg_night_xml));
                        zoomIn.setBackgroundDrawable(mainView.getResources().getDrawable(R.drawable.zoom_minus_bg_night_xml));
                    } else {
                        zoomOut.setBackgroundDrawable(mainView.getResources().getDrawable(R.drawable.zoom_plus_bg_xml));
                        zoomIn.setBackgroundDrawable(mainView.getResources().getDrawable(R.drawable.zoom_minus_bg_xml));
                    }
                }
            });

        }
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public boolean isShowHint() {
        return showHint;
    }

    public void setShowHint(boolean showHint) {
        this.showHint = showHint;
    }

}
