/*
 * Shows the full-screen summary after a navigation ends. The constructor first takes the map out
 * of navigation mode, then fills the panel with distance, time, speed or calories, start and end
 * names and the current time, and draws the travelled track. A start point named "我的位置" is
 * resolved by posting its coordinates to a geocoder thread, and the AddressInfo reply comes back
 * through geoUiHandler. Back buttons and cancel report to the OnBackListener, and the back buttons
 * may also send a shortcut broadcast based on a checkbox kept in shared preferences.
 * removeHistoryLine and reShowRoutine let the host clear the track or refit the camera afterwards.
 */
package com.qihoo.msearch.base.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.msearch.base.bean.AddressInfo;
import com.qihoo.msearch.base.bean.ContinueNaviBean;
import com.qihoo.msearch.base.bean.NaviData;
import com.qihoo.msearch.base.bean.QdasConfig;
import com.qihoo.msearch.base.control.MapViewController;
import com.qihoo.msearch.base.control.bean.MyCarMarkerStyle;
import com.qihoo.msearch.base.manager.MapManager;
import com.qihoo.msearch.base.utils.DisplayUtils;
import com.qihoo.msearch.base.utils.GeocoderThread;
import com.qihoo.msearch.base.utils.MapUtil;
import com.qihoo.msearch.base.utils.ShortcutUtils;
import com.qihoo.msearch.base.utils.SpUtils;
import com.qihoo.msearch.map.R;
import com.qihoo.sdk.report.QHStatAgent;
import com.norbelix.mobile.lbs.map.MyLocationConfiguration;
import com.norbelix.mobile.lbs.map.Polyline;
import com.norbelix.mobile.lbs.model.LatLng;
import com.norbelix.mobile.lbs.model.LatLngBounds;
import com.norbelix.mobile.lbs.navi.QHNavi;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public class NaviEndDialog extends FullScreenDialog {
    public static boolean isDialogShowing = false;
    /**
     * Set to true once the feedback button has run without throwing, so the host can tell whether
     * the user went to the feedback page.
     */
    public boolean isReportClick = false;

    @SuppressLint("HandlerLeak")
    private Handler geoUiHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            try {
                addressInfo = (AddressInfo) msg.obj;
                String pre = "起：";
                // A null result falls back to the plain "起：我的位置" label, the same text as an
                // address with an empty poi_address, except that the latter is also greyed.
                if (addressInfo == null) {
                    tv_start.setText(pre + "我的位置");
                } else if (addressInfo != null
                        && !TextUtils.isEmpty(addressInfo.poi_address)) {
                    // The prefix and the address get different colours at 13 and 13 size, as built
                    // by MapUtil.buildSpanable.
                    SpannableString startStr = MapUtil.buildSpanable(pre,
                            addressInfo.poi_address, mContext.getResources().getColor(R.color.default_map_color), mContext.getResources().getColor(R.color.card_text_999), 13, 13);
                    tv_start.setText(startStr);
                } else {
                    tv_start.setText(pre + "我的位置");
                    tv_start.setTextColor(mContext.getResources().getColor(R.color.card_text_999));
                }

            } catch (Throwable e) {
                e.printStackTrace();
            }

        }

        ;
    };

    private LinearLayout shortcutAgree;
    private ImageView cbxConfirm;
    private boolean mConfirm = true;

    private OnBackListener onBackListener;
    private MapManager mapManager;
    private Polyline highFenDuan;
    private LatLngBounds build;
    private AddressInfo addressInfo;
    private TextView tv_start;
    private Handler workHandler;
    private Activity mContext;

    /**
     * The map-state calls come before setContentView, so they run even if filling the panel later
     * fails and the dialog is dismissed.
     */
    public NaviEndDialog(final Activity context, final QHNavi.QHistoryRoute historyRoute,
                         ContinueNaviBean continueNaviBean, MapManager mapManager) {
        super(context);

        mContext = context;
        this.mapManager = mapManager;
        int travelMode = mapManager.getMapMediator().getNaviData().travelMode;
        int MAIN_COLOR = mContext.getResources().getColor(R.color.fontblackcolor);
        int second_color = mContext.getResources().getColor(R.color.grey_text);

        mapManager.getMapMediator().setMyLocationMode(
                MyLocationConfiguration.LocationMode.NORMAL);
        mapManager.getMapMediator().getMapViewController().switchMyLocationCarMarker(MyCarMarkerStyle.DOT_ARROW);
        mapManager.getMapMediator().getMapViewController().setFullView(true);
        // The navigation data's action is changed to "Nomal" and written back to the mediator so
        // other readers see that navigation is no longer active.
        NaviData naviData = mapManager.getMapMediator().getNaviData();
        naviData.action = "Nomal";
        mapManager.getMapMediator().setNaviData(naviData);
        setContentView(R.layout.dialog_navi_end);

        // Both back buttons act the same: with no listener set, nothing happens, including no
        // shortcut broadcast.
        findViewById(R.id.navi_end_back).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onBackListener != null) {
                            onBackListener.onBack();
                            setCreateShortCutBroadCast();
                        }
                    }
                });
        findViewById(R.id.navi_end_back2).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onBackListener != null) {
                            onBackListener.onBack();
                            setCreateShortCutBroadCast();
                        }
                    }
                });

        findViewById(R.id.navi_end_feed_back).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // On devices matching MapUtil.isSpecialCoolPad the page opens in an
                            // external viewer and the dialog stays up; otherwise the dialog is
                            // dismissed first and the page opens in the app's web view.
                            if (MapUtil.isSpecialCoolPad()) {
                                String url = "http://m.map.so.com/placeAndOpinion.html#opinion";
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse(url));
                                mContext.startActivity(intent);
                            } else {
                                dismiss();
                                if (mContext != null) {
                                    NaviEndDialog.this.mapManager.go2Webview("NavigateFragment", "http://m.map.so.com/placeAndOpinion.html#opinion");
                                }
                            }

                            isReportClick = true;
                        } catch (Exception e) {
                            dismiss();
                            e.printStackTrace();
                        }
                    }
                });

        // Cancelling, for example with the system back key, reports back to the listener but never
        // sends the shortcut broadcast.
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (onBackListener != null) {
                    onBackListener.onBack();
                }
            }
        });


        // Any exception while filling the panel dismisses the whole dialog in the catch at the
        // end.
        try {

            TextView tv_total_dist = (TextView) findViewById(R.id.tv_total_dist);
            // totalDist below 1000 selects "m", otherwise "km"; for example 850 gives "m" and
            // 12300 gives "km", with the number itself formatted by MapUtil.getDistInstrNumOnly.
            String pre = MapUtil.getDistInstrNumOnly(historyRoute.totalDist);
            String append = historyRoute.totalDist < 1000 ? "m" : "km";
            append = String.format(" 里程(%s)", append);
            SpannableString startStr = MapUtil.buildSpanable(pre + "\n", append, MAIN_COLOR, second_color, 35, 13);
            tv_total_dist.setText(startStr);

            TextView navi_end_info1 = (TextView) findViewById(R.id.navi_end_info1);
            // Integer division truncates, so a 45-second trip yields 0 and is raised to 1.
            int minute = historyRoute.totalTime / 60;
            // 至少显示1分钟
            minute = Math.max(minute, 1);
            String time = String.valueOf(minute);
            startStr = MapUtil.buildSpanable(time + "\n", "用时(min)", MAIN_COLOR, second_color, 25, 12);
            navi_end_info1.setText(startStr);

            TextView navi_end_info2 = (TextView) findViewById(R.id.navi_end_info2);
            // The cast truncates toward zero, so an average of 37.8 shows as "37".
            String avg = String.valueOf((int) historyRoute.avgSpeed);
            startStr = MapUtil.buildSpanable(avg + "\n", "平均(km/h)", MAIN_COLOR, second_color, 25, 12);
            navi_end_info2.setText(startStr);

            TextView navi_end_info3 = (TextView) findViewById(R.id.navi_end_info3);
            ImageView navi_end_icon = (ImageView) findViewById(R.id.navi_end_icon);
            if (travelMode == QHNavi.kTravelByCar) {
                String max = String.valueOf((int) historyRoute.maxSpeed);
                startStr = MapUtil.buildSpanable(max + "\n", "最高(km/h)", MAIN_COLOR, second_color, 25, 12);
                navi_end_info3.setText(startStr);

                navi_end_icon.setImageResource(R.drawable.navi_end_drive_new);
            } else {
                // Calories come from getCalories using the same total distance and time as the
                // other figures.
                float calories = getCalories(historyRoute.totalDist,
                        historyRoute.totalTime);
                // Formatted with one decimal place using the default locale.
                String calories_text = String.format("%.1f", calories);
                startStr = MapUtil.buildSpanable(calories_text + "\n", "热量(kcal)", MAIN_COLOR, second_color, 25, 12);
                navi_end_info3.setText(startStr);

                navi_end_icon.setImageResource(R.drawable.navi_end_walk_new);
            }

            TextView navi_time_stamp = (TextView) findViewById(R.id.navi_time_stamp);
            String timeString = getStringDate();
            navi_time_stamp.setText(timeString);
            tv_start = (TextView) findViewById(R.id.tv_start);
            String pre2 = "起：";


            // The thread is started before its looper is read so the work handler is bound to it;
            // the GeocoderThread itself is passed as the handler's callback and replies through
            // geoUiHandler.
            GeocoderThread geocoderThread = new GeocoderThread("360-poi-dealer", geoUiHandler, mContext);
            geocoderThread.start();
            workHandler = new Handler(geocoderThread.getLooper(), geocoderThread);

            // Only a start point literally named "我的位置" is geocoded; any other name is shown as
            // given.
            if(TextUtils.equals(continueNaviBean.startPoi.name, "我的位置")){
                android.os.Message msg = android.os.Message.obtain();
                msg.what =1;
                msg.arg1 = 3;
                // LatLng takes y as latitude and x as longitude, matching the x, y order used for
                // the start marker below.
                msg.obj = new LatLng(continueNaviBean.startPoi.y,continueNaviBean.startPoi.x);
                workHandler.sendMessage(msg);
            }else{
                SpannableString name2 = MapUtil.buildSpanable(
                        pre2,
                        continueNaviBean.startPoi.name, mContext.getResources()
                                .getColor(R.color.default_map_color), 0xff999999
                        , 13, 13);
                tv_start.setText(name2);
            }

            TextView tv_end = (TextView) findViewById(R.id.tv_end);
            String pre3 = "终：";
            SpannableString name3 = MapUtil
                    .buildSpanable(
                            pre3,
                            continueNaviBean.endPoi.name,
                            0xfff44141
                            , 0xff999999, 13, 13);
            // An empty span from MapUtil.buildSpanable is replaced with a failure message instead
            // of a blank label.
            if (name3 == null || TextUtils.isEmpty(name3.toString())) {
                tv_end.setText("获取地理位置信息失败");
            } else {
                tv_end.setText(name3);
            }

            // The camera is centred, location mode set to following and 3D turned off before
            // existing markers and routes are cleared and the camera is fitted to the end view.
            MapViewController mapCtrl = mapManager.getMapMediator().getMapViewController();
            mapCtrl.setStartMarker(continueNaviBean.startPoi.x,
                    continueNaviBean.startPoi.y);
            mapCtrl.setEndMarker(continueNaviBean.endPoi.x,
                    continueNaviBean.endPoi.y);
            mapCtrl.setCameraOffset(.5f,
                    .5f,
                    0);
            mapCtrl.setMyLocatonMode(MyLocationConfiguration.LocationMode.FOLLOWING, 0);
            mapCtrl.enable3D(false);
            mapCtrl.clearAllMarkers();
            mapCtrl.hideAllRoutine();
            seeNaviEndRoutine();
            // Track drawing has its own catch so a bad polyline leaves the rest of the panel in
            // place.
            try {
                // 轨迹
                highFenDuan = new Polyline();
                highFenDuan.setPoints(historyRoute.polyline);
                highFenDuan.setColor(0xff398aff);
                mapManager.getMapMediator().getMapCtrl().addOrUpdateOverlay(highFenDuan);
            } catch (Exception e) {
                e.printStackTrace();
            }

            shortcutAgree = (LinearLayout) findViewById(R.id.ll_shortcut_agree);
            // The shortcut offer row is visible in one case only: the "360msearch" channel, with
            // showMapShortcut still true and isShortcutChecked still false; every other branch
            // hides it.
            if ("360_voice_helper".equals(QdasConfig.getInstance().channel_en)) {
                shortcutAgree.setVisibility(View.GONE);
            } else if (ShortcutUtils.isVer1OrVer2()) {
                shortcutAgree.setVisibility(View.GONE);
            } else if ("360msearch".equals(QdasConfig.getInstance().channel_en)) {
                if (SpUtils.getBoolean("prefs_short_cut","showMapShortcut",true) && !SpUtils.getBoolean("prefs_short_cut","isShortcutChecked",false)) {//没有创建过桌面快捷方式，才显示
                    shortcutAgree.setVisibility(View.VISIBLE);
                } else {
                    shortcutAgree.setVisibility(View.GONE);
                }

            } else if ("360map".equals(QdasConfig.getInstance().channel_en)) {
                shortcutAgree.setVisibility(View.GONE);
            } else {// 其他渠道不显示
                shortcutAgree.setVisibility(View.GONE);
            }

            cbxConfirm = (ImageView) findViewById(R.id.shortcut_cbx);
            // The checkbox state defaults to checked when nothing is saved, and mConfirm mirrors
            // it for the back buttons' broadcast check.
            mConfirm = getShortCutCbxCheckedPrefs();
            if (mConfirm) {
                cbxConfirm.setImageResource(R.drawable.agree_checked);
            } else {
                cbxConfirm.setImageResource(R.drawable.agree_unchecked);
            }

            cbxConfirm.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Each tap flips the state, swaps the icon and saves the new value, so the
                    // choice survives the next dialog.
                    if (mConfirm) {
                        mConfirm = false;
                        cbxConfirm.setImageResource(R.drawable.agree_unchecked);
                        setShortCutCbxCheckedPrefs(mConfirm);//保存点击
                    } else {
                        mConfirm = true;
                        cbxConfirm.setImageResource(R.drawable.agree_checked);
                        setShortCutCbxCheckedPrefs(mConfirm);//保存点击
                    }

                }
            });
        } catch (Throwable e) {
            dismiss();
            e.printStackTrace();

        }
    }

    /**
     * Fits the whole car route with 80 on each side and 20 on top, both converted by
     * DisplayUtils.toPixel.
     */
    private void seeWholeRoutine() {
        int paddingLeft = DisplayUtils.toPixel(80f);
        int paddingRight = paddingLeft;
        int paddingTop = DisplayUtils.toPixel(20f);
        // The bottom padding adds 100 to the info panel's height so the route is not hidden behind
        // the panel.
        int paddingBottom = mContext.getResources().getDimensionPixelSize(R.dimen.navi_end_info_panel_total_height) +DisplayUtils.toPixel(100f);

        mapManager.getMapMediator().getMapViewController().seeWholeRoutineCar(paddingLeft, paddingRight, paddingTop, paddingBottom);
    }

    private void setShortCutCbxCheckedPrefs(boolean cbxChecked) {
        SpUtils.setBoolean("prefs_short_cut","mapShortcutCbxChecked", cbxChecked);
    }

    private boolean getShortCutCbxCheckedPrefs() {
        return SpUtils.getBoolean("prefs_short_cut","mapShortcutCbxChecked", true);
    }

    /**
     * The broadcast is sent only when the box is shown and checked and
     * version_name contains ".1002". isShortcutChecked is then set so the offer is not repeated.
     */
    private void setCreateShortCutBroadCast() {
        if (mConfirm && shortcutAgree != null && shortcutAgree.getVisibility() == View.VISIBLE && mContext.getResources().getString(R.string.version_name).contains(".1002")) {
            Intent intent = new Intent("com.qihoo.msearch.qmap.shortcut");
            mContext.sendBroadcast(intent);
            SpUtils.setBoolean("prefs_short_cut","isShortcutChecked",true);//已经创建过就不需要再弹出了
            // The statistics event records that the shortcut was set from the navigation-finish
            // screen.
            HashMap<String, String> ev_mapAttr = new HashMap<>();
            ev_mapAttr.put("position", "navi_finish");
            QHStatAgent.onEvent(mContext, "cl_set_shortcut", ev_mapAttr);
        }
    }

    /**
     * Formats the current time as year-month-day hour:minute in the default time zone; a new
     * formatter per call avoids sharing one SimpleDateFormat across threads.
     */
    public static String getStringDate() {
        Date currentTime = new Date();
        SimpleDateFormat formatter = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm");
        String dateString = formatter.format(currentTime);
        return dateString;
    }

    /**
     * Charges a fixed amount per minute chosen by average distance per minute; for example 3000
     * over 1800 seconds gives 30 minutes at 100 per minute, so 30 × 7.9 = 237.0, while 1500 over
     * the same time gives 50 per minute and 30 × 2.7 = 81.0.
     */
    public float getCalories(int totalDist, int totalTime) {
        // Trips under one minute count as one minute, which also keeps the division below from
        // dividing by zero.
        int minute = Math.max(totalTime / 60, 1);

        int speed = totalDist / minute;

        if (speed <= 50) {
            return minute * 2.7f;
        } else if (speed <= 60) {
            return minute * 3.0f;
        } else if (speed <= 75) {
            return minute * 3.3f;
        } else if (speed <= 90) {
            return minute * 4.2f;
        } else {
            return minute * 7.9f;
        }
    }

    public OnBackListener getOnBackListener() {
        return onBackListener;
    }

    public void setOnBackListener(OnBackListener onBackListener) {
        this.onBackListener = onBackListener;
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    /**
     * Clearing the field after removal makes repeated calls do nothing.
     */
    public void removeHistoryLine() {
        if (highFenDuan != null) {
            highFenDuan.remove();
            highFenDuan = null;
        }
    }

    /**
     * The Handler binds to the calling thread's looper, so the refit runs on that thread one
     * second later.
     */
    public void reShowRoutine() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                seeNaviEndRoutine();
            }

        }, 1000);


    }

    /**
     * Side padding is 10% of the map view's current height, for example 160 each for a 1600-pixel
     * map; the top gets 50 and the bottom the panel's height plus 50, both through
     * DisplayUtils.toPixel.
     */
    private void seeNaviEndRoutine() {
        MapViewController mapCtrl = mapManager.getMapMediator().getMapViewController();
        int height = mapCtrl.getMapView().getHeight();
        int newstartLat = mContext.getResources().getDimensionPixelSize(R.dimen.navi_end_info_panel_total_height) + DisplayUtils.toPixel(50f);
        int top = DisplayUtils.toPixel(50f);

        View view  = this.findViewById(R.id.info_panel);
        view.getHeight();

        mapCtrl.seeNaviEndRoutine((int) (height * 0.1), (int) (height * 0.1), top,
                newstartLat);

    }

    public interface OnBackListener {
        void onBack();
    }
}
