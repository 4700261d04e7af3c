/*
 * Drives the guide panel shown during traffic quick-broadcast: it binds the panel's child views,
 * shows the cross-distance text, the GPS satellite indicator and the voice-off icon, and switches
 * the panel between day and night styling. View fields stay null until initAfterSetMainView or
 * reinitMainView binds them, so every other method relies on one of those running first. mHandler,
 * created with the no-arg Handler constructor, runs on the Looper of the thread that builds the
 * controller. It handles the LOADING_GPS and ON_LIGHT_CHANGED messages and runs the text updates
 * posted by setGuideInfoText and playGuideInfo. The isDark flag set by ON_LIGHT_CHANGED picks the
 * drawables used by the voice-hint methods and by satellite updates. The cached satellite fields
 * let reinitMainView repaint a freshly inflated layout without waiting for the next update.
 */
package com.qihoo.msearch.base.control;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.msearch.base.utils.DisplayUtils;
import com.qihoo.msearch.base.utils.LogUtils;
import com.qihoo.msearch.base.utils.MapUtil;
import com.qihoo.msearch.map.R;
import com.norbelix.mobile.lbs.map.MapView;
import com.norbelix.mobile.lbs.map.MyLocationData;
import com.norbelix.mobile.lbs.navi.QHRouteInfo;

/**
 * 操作栏的导航视图管理
 */
@SuppressLint("NewApi")
public class TrafficQuickGuideInfoViewController extends ViewController<RelativeLayout> implements ShijingConstant, View.OnClickListener {
    /**
     * These widgets are filled by findViewById, so any of them is null when the current layout
     * lacks its id; that is why many uses are null-guarded.
     */
    private TextView textViewRoadName, textViewCrossDist, tv_navi_time, loading_GPS,
            tv_battery_per, tv_satelite, tv_enter;
    private RelativeLayout rl_my_titlebar, rl_guide;
    private ImageView iv_battery_charging, iv_satelite, iv_voice_hint;
    private View guidePanelContainer;
    /**
     * Static, so the spoken intro in playGuideInfo plays once across every instance until
     * something sets this back to true.
     */
    public static boolean isTrafficFistplay = true;
    /**
     * isGPSLoadingVisible remembers the loading label's state so reinitMainView can restore it on
     * a new layout; isGPSavailable is set to true by initVars.
     */
    private boolean isDark, isGPSLoadingVisible, isGPSavailable;
    /**
     * ARGB text colors for the satellite label: green when the last satellite count is 3 or more,
     * red otherwise.
     */
    private int satehint_green = 0xFF3ED488;
    private int satehint_red = 0xFFDD0000;
    private static final int CHANGE_TRUN = 6;
    private static final int LOADING_GPS = 5;// GPS
    private static final int ON_LIGHT_CHANGED = 7;// 切换日夜

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // When GPS is marked available the loading label is hidden; otherwise it shows the
            // loading text, and the flag records which case applied.
            if (msg.what == LOADING_GPS) {
                if (isGPSavailable) {
                    loading_GPS.setVisibility(View.GONE);
                    isGPSLoadingVisible = false;
                } else {
                    loading_GPS.setText(R.string.gps_isloading);
                    isGPSLoadingVisible = true;
                }
            }
            if (msg.what == ON_LIGHT_CHANGED) {
                // msg.obj must carry a Boolean, where true asks for night styling; the value is
                // kept for later icon choices.
                isDark = (Boolean) msg.obj;
                // Any Throwable from a missing view or resource is caught and printed, so a
                // styling failure does not escape the handler.
                try {
                    // Night styling applies only when it is dark and fly-navigation is off; in
                    // fly-navigation the day branch is used even at night.
                    if (isDark && !mapMediator.getFlyNaviState()) {
                        guidePanelContainer.setBackgroundColor(mainView.getResources().getColor(R.color.transparent));
                        loading_GPS.setBackgroundColor(mainView.getResources().getColor(R.color.text_color_FF1B2026));
                        loading_GPS.setTextColor(mainView.getResources().getColor(R.color.white));
                        if (tv_battery_per != null)
                            tv_battery_per.setTextColor(mainView.getResources().getColor(R.color.white));
                        if (iv_battery_charging != null)
                            iv_battery_charging.setBackground(mainView.getResources().getDrawable(R.drawable.status_bar_battery_charging_night));
                        if (tv_navi_time != null)
                            tv_navi_time.setTextColor(mainView.getResources().getColor(R.color.white));
                        loading_GPS.setTextColor(mainView.getResources().getColor(R.color.white));
                        tv_enter.setTextColor(mainView.getResources().getColor(R.color.tv_enter_night));
                        textViewCrossDist.setTextColor(mainView.getResources().getColor(R.color.white));
                        if (rl_guide != null) {
                            rl_guide.setBackground(mainView.getResources().getDrawable(R.drawable.navi_guide_info_btn_dark_style));
                        }
                        if (rl_my_titlebar != null)
                            rl_my_titlebar.setBackground(mainView.getResources().getDrawable(R.drawable.navi_titlebar_dark_bg));

                        if (null != iv_voice_hint)
                            iv_voice_hint.setBackgroundDrawable(mainView.getContext().getResources().getDrawable(R.drawable.status_bar_volume_night));
                    } else {
                        guidePanelContainer.setBackgroundColor(mainView.getResources().getColor(R.color.transparent));
                        if (tv_battery_per != null)
                            tv_battery_per.setTextColor(mainView.getResources().getColor(R.color.card_text_333));
                        if (iv_battery_charging != null)
                            iv_battery_charging.setBackground(mainView.getResources().getDrawable(R.drawable.status_bar_battery_charging_day));
                        if (tv_navi_time != null)
                            tv_navi_time.setTextColor(mainView.getResources().getColor(R.color.card_text_333));
                        loading_GPS.setBackgroundColor(mainView.getResources().getColor(R.color.text_color_FF1B2026));
                        loading_GPS.setTextColor(mainView.getResources().getColor(R.color.white));
                        tv_enter.setTextColor(mainView.getResources().getColor(R.color.lightfontblackcolor));
                        textViewCrossDist.setTextColor(mainView.getResources().getColor(R.color.white));
                        rl_guide.setBackground(mainView.getResources().getDrawable(R.drawable.navi_guide_info_btn_style));
                        if (rl_my_titlebar != null)
                            rl_my_titlebar.setBackground(mainView.getResources().getDrawable(R.drawable.navi_titlebar_bg));

                        if (null != iv_voice_hint)
                            iv_voice_hint.setBackgroundDrawable(mainView.getContext().getResources().getDrawable(R.drawable.status_bar_volume_day));
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }
    };
    private MapMediator.onGpsSatelliteStatusListener gpsListener = null;
    private int satelliteNum;
    private int sateliteIcon;
    private String sateliteNum;

    /**
     * Binds all panel views from the freshly set layout and starts with the GPS loading label
     * marked visible before initVars marks GPS available.
     */
    @Override
    protected void initAfterSetMainView(RelativeLayout view) {
        textViewCrossDist = (TextView) view.findViewById(R.id.tv_guide_crossdist);
        textViewRoadName = (TextView) view.findViewById(R.id.tv_road_name);
        tv_enter = (TextView) view.findViewById(R.id.enter_tv);
        rl_guide = (RelativeLayout) view.findViewById(R.id.rl_guide);
        rl_my_titlebar = (RelativeLayout) view.findViewById(R.id.rl_my_titlebar);
        iv_battery_charging = (ImageView) view.findViewById(R.id.iv_battery_charging);
        loading_GPS = (TextView) view.findViewById(R.id.tv_loading_gps);
        tv_battery_per = (TextView) view.findViewById(R.id.tv_battery_per);
        tv_navi_time = (TextView) view.findViewById(R.id.tv_navi_time);
        iv_satelite = (ImageView) view.findViewById(R.id.satelite_icon);
        tv_satelite = (TextView) view.findViewById(R.id.satelite_num);
        iv_voice_hint = (ImageView) view.findViewById(R.id.iv_voice_hint);
        guidePanelContainer = view.findViewById(R.id.relative_guideinfoview);
        isGPSLoadingVisible = true;
        initVars();
    }

    /**
     * Shows the voice-hint icon, choosing the night or day drawable by the same
     * dark-and-not-flying rule as ON_LIGHT_CHANGED.
     */
    public void showVoiceHintOff() {
        if (null != iv_voice_hint) {
            if (isDark && !mapMediator.getFlyNaviState())
                iv_voice_hint.setBackgroundDrawable(mainView.getContext().getResources().getDrawable(R.drawable.status_bar_volume_night));
            else
                iv_voice_hint.setBackgroundDrawable(mainView.getContext().getResources().getDrawable(R.drawable.status_bar_volume_day));
            iv_voice_hint.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides the voice-hint icon; the drawable is still refreshed so it is correct when shown
     * again.
     */
    public void showVoiceHintOn() {
        if (null != iv_voice_hint) {
            if (isDark && !mapMediator.getFlyNaviState())
                iv_voice_hint.setBackgroundDrawable(mainView.getContext().getResources().getDrawable(R.drawable.status_bar_volume_night));
            else
                iv_voice_hint.setBackgroundDrawable(mainView.getContext().getResources().getDrawable(R.drawable.status_bar_volume_day));
            iv_voice_hint.setVisibility(View.GONE);

        }
    }

    /**
     * Rebinds to a replacement layout, reapplies the cached satellite icon and label, and restores
     * the GPS loading label's visibility. After 300 ms it moves the map to the current location
     * when location data exists.
     */
    public void reinitMainView(RelativeLayout view) {
        mainView = view;
        textViewCrossDist = (TextView) view.findViewById(R.id.tv_guide_crossdist);
        textViewRoadName = (TextView) view.findViewById(R.id.tv_road_name);
        tv_enter = (TextView) view.findViewById(R.id.enter_tv);
        rl_my_titlebar = (RelativeLayout) view.findViewById(R.id.rl_my_titlebar);
        iv_satelite = (ImageView) view.findViewById(R.id.satelite_icon);
        if (iv_satelite != null) {
            iv_satelite.setImageResource(sateliteIcon);
        }
        iv_battery_charging = (ImageView) view.findViewById(R.id.iv_battery_charging);
        iv_voice_hint = (ImageView) view.findViewById(R.id.iv_voice_hint);
        tv_satelite = (TextView) view.findViewById(R.id.satelite_num);
        // isShown is true only when the label and all its ancestors are visible, so hidden labels
        // keep their old text.
        if (tv_satelite != null && tv_satelite.isShown()) {
            tv_satelite.setText(sateliteNum);
            // With satelliteNum 2 the label is red, and with 3 it is green; this threshold is
            // separate from MapUtil.isGpsWeak.
            tv_satelite.setTextColor(satelliteNum >= 3 ? satehint_green : satehint_red);
        }
        tv_navi_time = (TextView) view.findViewById(R.id.tv_navi_time);
        tv_battery_per = (TextView) view.findViewById(R.id.tv_battery_per);
        guidePanelContainer = view.findViewById(R.id.relative_guideinfoview);
        MapView mapView = mapMediator.getMapViewController().getMapView();
        mapView.postDelayed(new Runnable() {

            @Override
            public void run() {
                MyLocationData ml = mapMediator.getMapCtrl().getLocationData();
                if (ml != null) {
                    mapMediator.getMapCtrl().moveTo(ml.longitude, ml.latitude, 0);
                }
            }
        }, 300);
        loading_GPS = (TextView) view.findViewById(R.id.tv_loading_gps);
        loading_GPS.setVisibility(isGPSLoadingVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * Resets GPS availability; it runs at view setup and again after each successful route plan.
     */
    private void initVars() {
        isGPSavailable = true;
    }

    /**
     * The text is captured as final and set through mHandler, so the TextView is touched on the
     * handler's thread.
     */
    public void setGuideInfoText(final String text) {
        if (textViewCrossDist != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    textViewCrossDist.setText(text);
                }
            });
        }
    }

    /**
     * Speaks one of two prompts, one for automatic entry and one for manual entry, using the
     * mediator's speak role. Two seconds later it replaces the cross-distance text with a
     * "broadcasting ahead" message. The static flag is cleared before the mapMediator check, so a
     * null mediator still uses up the single play.
     */
    public void playGuideInfo(boolean isAutoEnter) {
        if (isTrafficFistplay) {
            isTrafficFistplay = false;
            if (mapMediator != null) {
                int speakRole = mapMediator.getSpeakRole();
                if (isAutoEnter) {
                    mapMediator.playText("路况屏保运行中", speakRole);
                } else {
                    mapMediator.playText("路况快播，为您播报前方路况", speakRole);
                }
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (textViewCrossDist != null) {
                            textViewCrossDist.setText("前方路况播报中...");
                        }
                    }
                }, 2000);
            }
        }
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Only logs the plan type and error code; the panel is not changed.
     */
    public void onRoutePlanFail(int type, int errorcode) {
        LogUtils.d("onRoutePlanFail:QHRouteInfo.kPlanTypeUser:" + QHRouteInfo.kPlanTypeUser + "errorcode:" + errorcode);
        LogUtils.d("onRoutePlanFail:type:" + type + "errorcode:" + errorcode);
    }

    /**
     * The listener receives every satellite count that reaches the posted update, after the icon
     * choice is made.
     */
    public void setOnGpsSatelliteStatusListener(
            MapMediator.onGpsSatelliteStatusListener l) {
        this.gpsListener = l;
    }

    /**
     * Work is posted to mainView so widgets change on its UI thread, and nothing happens while
     * mainView is null. The method caches the count, picks a strong or weak icon from
     * MapUtil.isGpsWeak and isDark, and notifies the listener. When the satellite label is
     * visible, the colored icon and the label "强" or "弱" replace the day or night icon.
     */
    public void onGpsSatelliteStatusChanged(final int num) {
        if (mainView != null) {
            mainView.post(new Runnable() {
                @Override
                public void run() {
                    if (iv_satelite != null && tv_satelite != null) {
                        satelliteNum = num;
                        boolean isGpsWeak = MapUtil.isGpsWeak(num);
                        if (isDark) {
                            sateliteIcon = !isGpsWeak ? R.drawable.status_bar_gps_strong_night : R.drawable.status_bar_gps_weak_night;
                        } else {
                            sateliteIcon = !isGpsWeak ? R.drawable.status_bar_gps_strong_day : R.drawable.status_bar_gps_weak_day;
                        }
                        // The listener is called only when both satellite widgets are bound,
                        // because the call sits inside that null check.
                        if (gpsListener != null) {
                            gpsListener.onGpsSatelliteStatusChanged(num);
                        }
                        if (tv_satelite != null && tv_satelite.isShown()) {
                            sateliteIcon = !isGpsWeak ? R.drawable.satelite_green : R.drawable.satelite_red;
                            sateliteNum = !isGpsWeak ? "强" : "弱";
                            iv_satelite.setImageResource(sateliteIcon);
                            tv_satelite.setText(sateliteNum);
                            tv_satelite.setTextColor(satelliteNum >= 3 ? satehint_green : satehint_red);
                        } else {
                            iv_satelite.setImageResource(sateliteIcon);
                        }
                    }
                }
            });
        }
    }

    /**
     * A successful route plan marks GPS available again; the route list itself is not used here.
     */
    public void onRoutePlanSuccess(long systime, int type, QHRouteInfo[] routelist) {
        initVars();
    }

    /**
     * Converts px and py from pixels to dp and uses them as two of the map logo's margins, with
     * the other two fixed at 10. It also sets the logo position and enables the scale control.
     */
    public void updateRuler(int px, int py) {
        mapMediator.getMapCtrl().getUiSettings().setLogoMargin(DisplayUtils.px2dp(px), 10, 10, DisplayUtils.px2dp(py));
        mapMediator.getMapCtrl().getUiSettings().setLogoPosition(0);
        mapMediator.getMapCtrl().getUiSettings().setScaleControlsEnabled(true);
    }

}
