/*
 * Runs a full-screen driving view that shows live traffic over a map shared through a MapMediator.
 * onCreateView inflates the layout, builds a set of view controllers (zoom, traffic, electric eye,
 * guide info, speed, warnings, volume, voice selection), registers them on the mediator, registers
 * time, volume, screen and battery listeners, and puts the map into the Traffic_Quick_Broadcast
 * state. The screen switches between a small-map UI and a night-styled "auto" view through
 * enterTrafficAutoView and leaveTrafficAutoView, both guarded by isEnterTrafficAuto. One Handler,
 * secondHandler, runs timers that reschedule themselves; each send helper cancels its message
 * before posting again, so at most one of each is pending. onDestroyView and onDestroy undo the
 * registrations, restore the normal map state and release the SocketLock taken in onResume.
 */
package com.qihoo.msearch.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.msearch.activity.AppGlobal;
import com.qihoo.msearch.activity.NavigationActivity;
import com.qihoo.msearch.base.barlibrary.ImmersionBar;
import com.qihoo.msearch.base.bean.NaviState;
import com.qihoo.msearch.base.bean.SearchHistoryItem;
import com.qihoo.msearch.base.control.ElectricController;
import com.qihoo.msearch.base.control.ElectricEyeViewController;
import com.qihoo.msearch.base.control.GpsController;
import com.qihoo.msearch.base.control.LocationController;
import com.qihoo.msearch.base.control.MapMediator;
import com.qihoo.msearch.base.control.MapViewController;
import com.qihoo.msearch.base.control.NavigateTrafficController;
import com.qihoo.msearch.base.control.NavigateVoiceSelectController;
import com.qihoo.msearch.base.control.NavigateVolumeController;
import com.qihoo.msearch.base.control.SpeedController;
import com.qihoo.msearch.base.control.TrafficQuickAutoViewController;
import com.qihoo.msearch.base.control.TrafficQuickGuideInfoViewController;
import com.qihoo.msearch.base.control.TrafficQuickOnlineSettingController;
import com.qihoo.msearch.base.control.WarnInfoViewController;
import com.qihoo.msearch.base.control.ZoomController;
import com.qihoo.msearch.base.control.bean.MyCarMarkerStyle;
import com.qihoo.msearch.base.dialog.NaviRoutineLoadingDialog;
import com.qihoo.msearch.base.dialog.NaviSettingPolicyDialog;
import com.qihoo.msearch.base.listener.MapAudioMgrContainer;
import com.qihoo.msearch.base.listener.RoutineResultListener;
import com.qihoo.msearch.base.manager.HistoryManager;
import com.qihoo.msearch.base.utils.BatteryListener;
import com.qihoo.msearch.base.utils.DateFormatUtils;
import com.qihoo.msearch.base.utils.DateFormatUtils.DateFormatType;
import com.qihoo.msearch.base.utils.DisplayUtils;
import com.qihoo.msearch.base.utils.DotUtils;
import com.qihoo.msearch.base.utils.FloatViewWnd;
import com.qihoo.msearch.base.utils.IOUtils;
import com.qihoo.msearch.base.utils.LogUtils;
import com.qihoo.msearch.base.utils.MapAudioManager;
import com.qihoo.msearch.base.utils.MapUtil;
import com.qihoo.msearch.base.utils.NavigateLogUtil;
import com.qihoo.msearch.base.utils.ScreenListener;
import com.qihoo.msearch.base.utils.SettingManager;
import com.qihoo.msearch.base.utils.SharedPreferenceUtils;
import com.qihoo.msearch.base.utils.SocketLock;
import com.qihoo.msearch.base.utils.StringUtils;
import com.qihoo.msearch.base.utils.SysBarUtils;
import com.qihoo.msearch.base.utils.SystemUtils;
import com.qihoo.msearch.base.utils.ToastUtils;
import com.qihoo.msearch.base.utils.ViewUtils;
import com.qihoo.msearch.map.R;
import com.qihoo.msearch.usc.VoiceInputDialog;
import com.qihoo.msearch.view.BatteryView;
import com.qihoo.sdk.report.QHStatAgent;
import com.norbelix.mobile.lbs.map.MapCtrl;
import com.norbelix.mobile.lbs.map.MapPoi;
import com.norbelix.mobile.lbs.map.Marker;
import com.norbelix.mobile.lbs.map.MyLocationConfiguration;
import com.norbelix.mobile.lbs.model.LatLng;
import com.norbelix.mobile.lbs.navi.QHNavi;
import com.norbelix.mobile.lbs.navi.QHRouteInfo;
import com.norbelix.mobile.lbs.search.SearchResult;

import java.lang.reflect.Method;
import java.util.HashMap;

/**
 * Besides being a fragment, it listens for map load, click, scroll and marker events, GPS
 * satellite counts, volume changes and view clicks. The map-related listeners are registered on
 * the map view controller near the end of onCreateView and unregistered in onDestroyView. The
 * volume listener is set on mapAudioManager there and cleared there too, so the mediator's objects
 * hold no reference to this fragment once its views are gone.
 */
@SuppressLint("NewApi")
public class TrafficQuickOnlineFragment extends BaseFragment implements RoutineResultListener, MapCtrl.OnMapLoadedListener,
        MapCtrl.OnMapClickListener, MapCtrl.OnMapScrollListener,
        MapViewController.OnGpsSateliteChangedListener, MapAudioManager.OnVolumeChangeListener, MapCtrl.OnMarkerClickListener, View.OnClickListener {
    /**
     * Used as the prefix of every "maplog" entry and passed to go2Search as the origin tag, so
     * renaming it changes both the log text and the value the search flow receives.
     */
    public static final String Tag = "TrafficQuickOnlineFragment";
    /**
     * The two request codes are the only ones onRequestPermissionsResult handles itself; any other
     * code is passed on to the superclass.
     */
    private static final int MY_PERMISSIONS_REQUEST_LOCATION = 1;
    private static final int MY_PERMISSIONS_REQUEST_WRITE_SETTINGS = 2;
    private ElectricEyeViewController electricEyeViewController; // 电子眼
    private LocationController locationController;// 定位按钮的显隐
    private ImageView iv_guide_back;

    private TrafficQuickAutoViewController autoViewController;

    private RelativeLayout rl_navigete_volume;

    private RelativeLayout rl_navigate_voiceselect;

    private ViewGroup root_navi_ui; // 小地图布局,图标布局等
    private ViewGroup root_navi_auto; // 大地图布局
    private ViewGroup rl_navi_auto; // 大图可见布局

    private LinearLayout ll_navi_state;

    private LinearLayout ll_setting_traffic;

    private MapAudioManager mapAudioManager;


    private LinearLayout ll_navi_portrait_left_up;
    private ZoomController zoomController;
    private TextView mTimeView; // 时间
    private String mTime;
    private BatteryView mBatteryView; // 手机电量
    private BroadcastReceiver mTimeReceiver; // 时间更新事件
    private TextView tv_battery_per; // 手机电量百分比
    private ImageView iv_battery_charging; // 手机电量充电中图标
    private FrameLayout frameLayout;
    private TextView navi_drive_time_displayer;
    private View compassAnchor; // "罗盘"的锚点
    private View rulerAnchor; // "尺子"的锚点
    private View.OnLayoutChangeListener onLayoutChangeListener; // compassAnchor
    // 的位置和大小改变监听
    private View.OnLayoutChangeListener onRulerAnchorLayoutChangeListener;

    private LinearLayout ll_speed_bg; // 超速
    private TextView tv_bottom_setting;

    private VolumeChangeReceiver mVolumeReceiver;
    private TextView tv_guide_crossdist; // 标题区域
    private LinearLayout ll_voice_hint; // 提示
    private LinearLayout ll_voice_search; // 语音搜索

    private TrafficQuickGuideInfoViewController guideInfoViewController;
    private SpeedController speedController;
    private WarnInfoViewController warnInfoViewController;
    private FloatViewWnd floatViewWnd = null;
    /**
     * Read by the ruler-anchor layout listener to delay the ruler refresh by 300 ms instead of 0,
     * and cleared right after it is read, so one orientation change delays at most one refresh.
     */
    private boolean hasOrientationChanged;
    /**
     * Holds the last light-change flag delivered to secondHandler as message 1; updateBattery
     * reads it to pick the battery border and fill colours, so battery redraws keep the current
     * light theme.
     */
    private boolean isDark = false;

    /**
     * Listens for the platform's volume-changed action, given as a raw action string because it is
     * not a public Intent constant. Registration failures are printed and swallowed, so the screen
     * still builds without the receiver.
     */
    private void registerVolumeReceiver() {
        try {
            mVolumeReceiver = new VolumeChangeReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("android.media.VOLUME_CHANGED_ACTION");
            mContext.registerReceiver(mVolumeReceiver, filter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * unregisterReceiver throws if the receiver is not registered, so the call is wrapped; the
     * null check covers a view that was destroyed before registerVolumeReceiver ran.
     */
    private void unregisterVolumeReceiver() {
        if (mVolumeReceiver != null) {
            try {
                mContext.unregisterReceiver(mVolumeReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs two low-volume checks in a row on every volume broadcast: first the audio manager's own
     * isVolumeLow, then a local check against 20% of the music stream's maximum. Each check that
     * finds the volume low shows the hint and vibrates. The hasJustVolume flag ends up with the
     * second check's result.
     */
    private class VolumeChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("android.media.VOLUME_CHANGED_ACTION")) {
                if (mapAudioManager.isVolumeLow()) {
                    showVoiceHintNew();
                    mapAudioManager.setHasJustVolume(false);
                } else {
                    mapAudioManager.setHasJustVolume(true);
                }

                int maxVolume = mapAudioManager.getAudioManager().getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                int currVolume = mapAudioManager.getAudioManager().getStreamVolume(AudioManager.STREAM_MUSIC);

                // Truncated to an int. For example, a maximum of 15 gives (int)3.0 = 3, so volume
                // steps 0 to 3 count as low; a maximum of 7 gives (int)1.4 = 1.
                int threshold = (int) (maxVolume * 0.2f);

                if (currVolume <= threshold) {
                    showVoiceHintNew();
                    mapAudioManager.setHasJustVolume(false);
                } else {
                    mapAudioManager.setHasJustVolume(true);
                }
            }
        }

    }

    /**
     * Replaced by every showRoutineLoading call, so only the most recently shown dialog is
     * reachable through dismiss and hideRoutineLoading.
     */
    private NaviRoutineLoadingDialog routineLoadingDialog;
    /**
     * The destination of the current route or guide line. showGuidelineColor(true) reads its x and
     * y, so it has to be set before that call, which startRoutine and startGuideline both do.
     */
    private SearchResult.PoiInfo destPoi;
    /**
     * Created and registered in onCreate and unregistered in onDestroy, so its lifetime spans the
     * whole fragment and not just its views.
     */
    private BluetoothConnectionReceiver audioChannelReceiver;

    /**
     * Stores only "fromTag" in the arguments; with no "auto" entry, initTrafficAutoController
     * reads the auto flag through getArgBoolean("auto").
     */
    public static TrafficQuickOnlineFragment newInstance(final String fromTag) {
        TrafficQuickOnlineFragment f = new TrafficQuickOnlineFragment();
        Bundle args = new Bundle();
        args.putString("fromTag", fromTag);
        f.setArguments(args);
        return f;
    }

    /**
     * Adds the "auto" flag. When it is true and this is the first visit, initTrafficAutoController
     * enters the full-screen auto view at once and starts with voice prompts turned off.
     */
    public static TrafficQuickOnlineFragment newInstance(final String fromTag, final boolean auto) {
        TrafficQuickOnlineFragment f = new TrafficQuickOnlineFragment();
        Bundle args = new Bundle();
        args.putString("fromTag", fromTag);
        args.putBoolean("auto", auto);
        f.setArguments(args);
        return f;
    }

    /**
     * Builds a new loading dialog on each call; the cast means the host activity must be a
     * NavigationActivity. With no listener, Back or Search cancels the route plan and dismisses
     * the dialog through the key listener. With a listener, Back or a tap outside cancels the
     * dialog and the listener decides what to undo.
     */
    public void showRoutineLoading(DialogInterface.OnCancelListener onCancelListener) {
        this.routineLoadingDialog = new NaviRoutineLoadingDialog((NavigationActivity) getActivity());
        if (onCancelListener == null) {
            routineLoadingDialog.setCancelable(true);
            routineLoadingDialog.setCanceledOnTouchOutside(true);
            routineLoadingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    boolean handled = false;
                    if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_SEARCH) {
                        mapManager.getMapMediator().cancelPlan();
                        dismiss();
                        handled = true;
                    }
                    return handled;
                }
            });
        } else {
            routineLoadingDialog.setCancelable(true);
            routineLoadingDialog.setCanceledOnTouchOutside(true);
            routineLoadingDialog.setOnCancelListener(onCancelListener);
        }
        routineLoadingDialog.show();
        routineLoadingDialog.startAnim();
    }

    /**
     * Uses the routineLoadingDialog field without a null check; it is reached only from the key
     * listener installed in showRoutineLoading, after the field has been set.
     */
    private void dismiss() {
        routineLoadingDialog.dismiss();
    }

    /**
     * Skips the dismiss when no dialog was shown or the activity is missing or finishing, because
     * dismissing a dialog whose window belongs to a dead activity can throw.
     */
    public void hideRoutineLoading() {
        if (!(this.routineLoadingDialog == null || getActivity() == null || getActivity().isFinishing())) {
            this.routineLoadingDialog.dismiss();
        }
    }

    /**
     * Called by the mediator because startRoutine registers this fragment as the result listener.
     * It draws the routes, frames the whole route, draws the guide line toward destPoi, hides the
     * loader and starts the 10-second re-framing timer; any exception is printed, not rethrown.
     */
    @Override
    public void onRoutePlanSuccess(long sender, int type, QHRouteInfo[] QHRouteInfos) {
        try {
            mapManager.getMapMediator().addRoutineLines(sender, type, QHRouteInfos);// 画路线
            mapManager.getMapMediator().seeTrafficWholeRoutine();
            showGuidelineColor(true);
            hideRoutineLoading();
            sendUpdateWholelineMsg();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The failure path mirrors success: it turns the guide line red with a 0,0 target, hides the
     * loader and stops the re-framing timer so the map no longer jumps back to a route that does
     * not exist.
     */
    @Override
    public void onRoutePlanFail(int type, int arg1) {
        try {
            showGuidelineColor(false);
            hideRoutineLoading();
            removeUpdateWholelineMsg();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Plans a car route from the mediator's current position to destPoi. Without a current
     * position or destination it only shows a toast asking the user to check GPS. Otherwise it
     * shows a cancellable loader whose cancel aborts the plan, clears any old route and starts
     * planning; the result arrives in onRoutePlanSuccess or onRoutePlanFail.
     */
    public void startRoutine(SearchResult.PoiInfo destPoi) {
        try {

            SearchResult.PoiInfo myPoi = mapManager.getMapMediator().getMyPoi();
            if (myPoi == null || destPoi == null) {
                ToastUtils.show("获取不到定位点，请检查GPS开关状态");
            } else {
                this.destPoi = destPoi;
                LatLng start = MapUtil.getLatLng(myPoi);// 起点
                LatLng end = MapUtil.getLatLng(destPoi);// 终点
                showRoutineLoading(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {

                        mapManager.getMapMediator().cancelPlan();
                    }
                });
                mapManager.getMapMediator().clearRoutine();
                // The route preference comes from SettingManager under "carpolicy114" and falls
                // back to 0 when nothing is stored.
                int kPreference = SettingManager.getInstance().getInt("carpolicy114", 0);

                // 设置监听，主要针对路径规划过程中的“取消”操作。
                //
                mapManager.getMapMediator().setResultListener(this);
                mapManager.getMapMediator().startRoutine(start, end, QHNavi.kTravelByCar, kPreference, 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Reads the map's location configuration, edits the guide-line settings and writes the
     * configuration back with 0 as the second argument. When shown, the line is light grey and
     * targets destPoi (y passed first, then x), so destPoi must be non-null. When hidden, the
     * colour is set to red and the target reset to 0,0.
     */
    public void showGuidelineColor(boolean isShow) {

        MyLocationConfiguration myLocation = mapManager.getMapMediator().getMapCtrl().getLocationConfigeration();
        myLocation.setGuideLine(isShow);
        if (isShow) {
            myLocation.setGuideLineColor(Color.parseColor("#f1f1f1"));
            myLocation.setGuideLineTarget(destPoi.y, destPoi.x);
        } else {
            myLocation.setGuideLineColor(Color.parseColor("#ff4848"));
            myLocation.setGuideLineTarget(0, 0);
        }
        mapManager.getMapMediator().getMapCtrl().setMyLocationConfiguration(myLocation, 0);
    }

    /**
     * Draws a direct guide line instead of planning a route: it places an end marker with the
     * given icon, frames the whole route, shows the guide line and starts the re-framing timer.
     * The loading dialog is shown and hidden within the same call, and its cancel only hides it. A
     * null destination shows the GPS toast and changes nothing.
     */
    public void startGuideline(SearchResult.PoiInfo destPoi, int resId) {
        try {

            mapManager.getMapMediator().getMyPoi();
            if (destPoi == null) {
                ToastUtils.show("获取不到定位点，请检查GPS开关状态");
            } else {
                this.destPoi = destPoi;
                showRoutineLoading(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        hideRoutineLoading();
                    }
                });
                mapManager.getMapMediator().clearRoutine();
                mapManager.getMapMediator().getMapViewController().setEndMarker(destPoi.x, destPoi.y, resId);
                mapManager.getMapMediator().seeTrafficWholeRoutine();

                showGuidelineColor(true);
                hideRoutineLoading();
                sendUpdateWholelineMsg();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void setParkAndVoiceDark(boolean isDark) {
        if (isDark) {
            ll_voice_hint.setBackground(mContext.getResources().getDrawable(R.drawable.ic_navi_park_voice_day));
        } else {
            ll_voice_hint.setBackground(mContext.getResources().getDrawable(R.drawable.ic_navi_park_voice_day));
        }
    }

    /**
     * A Handler created with no Looper argument is bound to the looper of the thread that
     * constructs the fragment, so all timer work below runs on that thread and can touch views.
     * Every branch runs inside one try block, so an exception in one message is printed and does
     * not stop later messages. Message 1 carries a Boolean light flag in obj.
     */
    @SuppressLint("HandlerLeak")
    private Handler secondHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            try {
                if (msg.what == 1) { // 光线明暗变化
                    isDark = (boolean) msg.obj;
                    if (isDark && null != mapManager) {
                        mapManager.getMapMediator().getMapCtrl().changeStyle("drive", "day");
                        mBatteryView.setBatteryColor(mContext.getResources().getColor(R.color.grey_text));
                        mBatteryView.setBatteryBoaderColor(mContext.getResources().getColor(R.color.grey_text));
                    } else {
                        mapManager.getMapMediator().getMapCtrl().changeStyle("drive", "day");
                        mBatteryView.setBatteryColor(mContext.getResources().getColor(R.color.card_text_333));
                        mBatteryView.setBatteryBoaderColor(mContext.getResources().getColor(R.color.card_text_333));
                    }
                    if (mBatteryView != null && getActivity() != null) {
                        mBatteryView.postInvalidate();
                    }
                    mapManager.getMapMediator().onLightChanged(isDark);

                    setParkAndVoiceDark(isDark);

                } else if (msg.what == MSG_DRIVE_TIME) {
                    // Elapsed whole minutes since start_time, set in onCreate. For example,
                    // 150,000 ms elapsed gives 150000 / 60000 = 2 with integer division, shown as
                    // "已经行驶：2分钟".
                    long dur_time = System.currentTimeMillis() - start_time;
                    minute = (int) (dur_time / (60 * 1000));
                    LogUtils.d("traffic minute = " + minute);
                    navi_drive_time_displayer.setText("已经行驶：" + minute + "分钟");
                    // Re-posting from inside the handler keeps the drive-time display ticking once
                    // a minute until onDestroy removes all messages.
                    secondHandler.sendEmptyMessageDelayed(MSG_DRIVE_TIME, 1000 * 60); // 1min

                } else if (msg.what == MSG_BRIGHT_TIME) { // 亮度调整
                    // Fires 30 seconds after the last sendBrightMsg and dims the app window to
                    // 0.1; any later map touch calls sendBrightMsg, which restores system
                    // brightness and restarts the countdown.
                    SystemUtils.setAppBrightness(getActivity(), 0.1f);
                } else if (msg.what == MSG_WAKE_TIME) { // 点亮屏幕
                    // Wakes the screen, then restarts both the 2-minute wake cycle and the
                    // 30-second dim countdown, so the screen wakes, stays bright for 30 s and dims
                    // again until leaveTrafficAutoView removes both messages.
                    SystemUtils.wakeScreen(mContext);
                    sendWakeScreenMsg();
                    sendBrightMsg();
                } else if (msg.what == MSG_RTIC_TIME) { // 实时路况更新
                    if (null != autoViewController) {
                        autoViewController.checkRticTime();
                    }
                    // Re-posts itself so the auto view checks its traffic refresh time every 60
                    // seconds while the auto view is open.
                    sendUpdateRticMsg();
                } else if (msg.what == MSG_TITLE_TIME) {
                    setDefaultText();
                } else if (msg.what == MSG_WHOLELINE_TIME) { // 整体展示路径规划
                    // Re-frames the whole route every 10 seconds. A map scroll in the auto view
                    // and action 108 stop it, so the user's own panning is not overridden.
                    mapManager.getMapMediator().seeTrafficWholeRoutine();
                    sendUpdateWholelineMsg();
                } else if (msg.what == INFO_VOICE_MESSAGE) { // 语音通知
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Drive-time minutes shown in navi_drive_time_displayer; reset to 0 in onDestroy.
     */
    private int minute = 0;
    private long start_time = 0;
    /**
     * sateliteNum and currentSpeed are written by the guide-info and speed listeners and read
     * together by onEventNaviPage; is_carnavi latches once statistics timing has started.
     */
    private int sateliteNum = 0;
    private int currentSpeed = 0;
    private boolean is_carnavi = false;
    private long start_time_for_statistics = 0;

    /**
     * Starts the statistics page timer at most once per fragment, when the satellite count is at
     * least 3 and the reported speed is at least 10. Both listeners call it, so whichever value
     * crosses its threshold last triggers it, e.g. 4 satellites already seen and then a speed of
     * 12.
     */
    private void onEventNaviPage() {
        if (!is_carnavi && sateliteNum >= 3 && currentSpeed >= 10) {
            is_carnavi = true;
            start_time_for_statistics = System.currentTimeMillis();
            QHStatAgent.onPageStart(getActivity(), "duration_lkkb");
        }
    }

    /**
     * Reports the time since onEventNaviPage in whole seconds, e.g. 90,500 ms gives 90. Anything
     * above 86,400 seconds (one day) is reported as 100 instead. Nothing is sent when timing never
     * started.
     */
    private void onEventNaviEnd() {
        if (is_carnavi) {
            Long dur = System.currentTimeMillis() - start_time_for_statistics; // milliseconds
            dur = dur / 1000; // seconds
            if (dur > 60 * 60 * 24) {
                dur = 100l;
            }
            HashMap<String, String> map = new HashMap<String, String>(1);
            map.put("duration", "" + dur);
            QHStatAgent.onEvent(mContext, "duration_lkkb", map);
        }
    }

    /**
     * what codes for secondHandler; the light-change message uses the literal 1. The values are
     * distinct, which the send and remove helpers depend on, since removeMessages matches by what
     * alone.
     */
    final int MSG_DRIVE_TIME = 4;
    final int MSG_BRIGHT_TIME = 5;
    final int MSG_WAKE_TIME = 7;
    final int MSG_RTIC_TIME = 8;
    final int MSG_TITLE_TIME = 9;
    final int MSG_WHOLELINE_TIME = 10;
    final int INFO_VOICE_MESSAGE = 20;



    /**
     * Snapshot of the map's traffic layer state taken on entering the auto view and restored on
     * leaving it, so the auto view does not change the user's traffic setting.
     */
    boolean isTrafficEnabled = false;

    /**
     * Forces portrait (a failure is only printed), records the drive start time, schedules the
     * first drive-time tick one minute out and registers the Bluetooth receiver. The receiver is
     * unregistered in onDestroy rather than onDestroyView, matching this lifecycle step.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {

            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } catch (Exception e) {

            e.printStackTrace();
        }
        start_time = System.currentTimeMillis();
        secondHandler.sendEmptyMessageDelayed(MSG_DRIVE_TIME, 1000 * 60);
        audioChannelReceiver = new BluetoothConnectionReceiver();
        registerBlueToothReceiver();


        DotUtils.onEvent("sh_lkkb");
    }

    /**
     * isPause is inherited and cleared here on each start.
     */
    @Override
    public void onStart() {
        super.onStart();
        isPause = false;
    }

    /**
     * Central state flag for the full-screen auto view. enterTrafficAutoView and
     * leaveTrafficAutoView change it; onResume, onPause, onBackKey, the GPS marker logic and the
     * map touch handlers branch on it.
     */
    boolean isEnterTrafficAuto = false;
    /**
     * Acquired in onResume with a 10-second timeout and released in onPause, onDestroyView and
     * onDestroy.
     */
    private SocketLock mSocketLock = new SocketLock();

    /**
     * Restores system brightness right away and restarts the 30-second dim countdown; it runs on
     * entering the auto view, on each wake and on map clicks and scrolls there, so user activity
     * keeps the screen bright.
     */
    protected void sendBrightMsg() {
        SystemUtils.setAppBrightness(getActivity(), WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE);
        if (null != secondHandler) {
            secondHandler.removeMessages(MSG_BRIGHT_TIME);
            secondHandler.sendEmptyMessageDelayed(MSG_BRIGHT_TIME, 30 * 1000);
        }
    }

    /**
     * Same brightness reset as sendBrightMsg but with no new countdown, used when leaving the auto
     * view so the normal UI is never dimmed afterwards.
     */
    protected void removeBrightMsg() {
        SystemUtils.setAppBrightness(getActivity(), WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE);
        if (null != secondHandler) {
            secondHandler.removeMessages(MSG_BRIGHT_TIME);
        }
    }

    /**
     * Schedules a wake in 2 minutes; because the wake branch calls this again, it repeats every 2
     * minutes until removeWakeScreenMsg cancels it.
     */
    protected void sendWakeScreenMsg() {
        if (null != secondHandler) {
            secondHandler.removeMessages(MSG_WAKE_TIME);
            secondHandler.sendEmptyMessageDelayed(MSG_WAKE_TIME, 2 * 60 * 1000);
        }
    }

    protected void removeWakeScreenMsg() {
        if (null != secondHandler) {
            secondHandler.removeMessages(MSG_WAKE_TIME);
        }
    }

    protected void sendUpdateRticMsg() {
        if (null != secondHandler) {
            secondHandler.removeMessages(MSG_RTIC_TIME);
            secondHandler.sendEmptyMessageDelayed(MSG_RTIC_TIME, 60 * 1000);
        }
    }

    protected void removeUpdateRticMsg() {
        if (null != secondHandler) {
            secondHandler.removeMessages(MSG_RTIC_TIME);
        }
    }

    /**
     * Title reset 60 seconds after action 106; cancelling first means each new 106 pushes the
     * reset back by a full minute instead of queueing several resets.
     */
    protected void sendUpdateTitleMsg() {
        if (null != secondHandler) {
            secondHandler.removeMessages(MSG_TITLE_TIME);
            secondHandler.sendEmptyMessageDelayed(MSG_TITLE_TIME, 60 * 1000);
        }
    }

    protected void removeUpdateTitleMsg() {
        if (null != secondHandler) {
            secondHandler.removeMessages(MSG_TITLE_TIME);
        }
    }

    /**
     * Started after a route or guide line is drawn and by action 107; cancelled by action 108, by
     * map scrolling in the auto view, by a failed plan and by leaving the auto view.
     */
    protected void sendUpdateWholelineMsg() {
        if (null != secondHandler) {
            secondHandler.removeMessages(MSG_WHOLELINE_TIME);
            secondHandler.sendEmptyMessageDelayed(MSG_WHOLELINE_TIME, 10 * 1000);
        }
    }

    protected void removeUpdateWholelineMsg() {
        if (null != secondHandler) {
            secondHandler.removeMessages(MSG_WHOLELINE_TIME);
        }
    }

    /**
     * Writes the current time to the "QSRSelf" preferences under APP_LEAVE_TIME; action 101 calls
     * it only in driving mode before killing the process. clearTrafficLeaveTime writes 0 to the
     * same key when the screen was not opened in auto mode.
     */
    protected void updateTrafficLeaveTime() {
        long now = StringUtils.getCurrentTime();
        SharedPreferenceUtils spu = new SharedPreferenceUtils(AppGlobal.getBaseApplication(), "QSRSelf");
        spu.putLong("APP_LEAVE_TIME", now);
    }

    protected void clearTrafficLeaveTime() {
        SharedPreferenceUtils spu = new SharedPreferenceUtils(AppGlobal.getBaseApplication(), "QSRSelf");
        spu.putLong("APP_LEAVE_TIME", 0);
    }

    /**
     * Keeps the mediator's current speak role and changes only whether prompts are enabled;
     * failures are printed so a missing mediator does not break the calling UI flow.
     */
    protected void setVoiceEnable(boolean isEnable) {
        try {
            int role = mapManager.getMapMediator().getSpeakRole();
            mapManager.getMapMediator().enableVoicePrompt(isEnable, role);
            NavigateLogUtil.log("maplog", String.format("[声音开关]%s", isEnable ? "打开声音" : "关闭声音"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void setDefaultText() {
        if (null != autoViewController) {
            autoViewController.setDefaultText();
        }
    }

    /**
     * Checks whether the app may change system settings, using Settings.System.canWrite on Android
     * M and later and a permission check on older versions. When the check fails it requests the
     * permission with code 2, whose result onRequestPermissionsResult handles.
     */
    @TargetApi(Build.VERSION_CODES.M)
    protected void requestBrightPermission() {
        boolean isGranted = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            isGranted = Settings.System.canWrite(getActivity());
        } else {
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_SETTINGS)
                    != PackageManager.PERMISSION_GRANTED) {
                isGranted = false;
            }
        }
        if (!isGranted) {
            requestPermissions(new String[]{Manifest.permission.WRITE_SETTINGS}, MY_PERMISSIONS_REQUEST_WRITE_SETTINGS);
        }
    }

    /**
     * Wires the auto view controller to the mediator, to rl_navi_auto and to the saved home and
     * company shortcuts. A null shortcut map is replaced with an empty one, so a missing entry
     * shows up as a null item rather than an exception. Voice prompts start off when the fragment
     * was opened in auto mode. The callback below maps action codes from the auto view to fragment
     * behaviour.
     */
    protected void initTrafficAutoController() {
        HashMap<String, SearchHistoryItem> shortCutItems = HistoryManager.getHistoryManager().getShortCutItems();

        if (shortCutItems == null) {
            shortCutItems = new HashMap<String, SearchHistoryItem>();
        }

        final SearchHistoryItem item_home = shortCutItems.get("home");
        final SearchHistoryItem item_Company = shortCutItems.get("company");
        boolean isAutoEnter = getArgBoolean("auto");
        setVoiceEnable(!isAutoEnter);

        autoViewController = new TrafficQuickAutoViewController();
        autoViewController.setMediator(mapManager.getMapMediator());
        autoViewController.setMainView(rl_navi_auto);
        autoViewController.setVoiceOn(mapManager.getMapMediator().isVoicePromptEnable());
        autoViewController.setOftenPlace(item_home, item_Company);

        autoViewController.setOnCallback(new TrafficQuickAutoViewController.OnCallback() {

            @Override
            public void onClick(int action) {
                switch (action) {
                    // 101 exits the app: it stores the leave time only in driving mode, then stops
                    // the foreground service and kills the process, so nothing after this case
                    // runs.
                    case 101: {
                        NavigateLogUtil.log("maplog", "[" + Tag + "]关闭退出App");
                        if(mapManager.getMapMediator().isDrivingMode()){
                            updateTrafficLeaveTime();
                        }
                        SystemUtils.stopForegroundService(getActivity());
                        SystemUtils.killProcess(getActivity());
                        break;
                    }
                    // 102 is the swipe-to-unlock action: it leaves the auto view and, if the
                    // keyguard is still showing, moves the task to the back.
                    case 102: {
                        NavigateLogUtil.log("maplog", "[" + Tag + "]滑动解锁地图");
                        leaveTrafficAutoView();
                        if (SystemUtils.isScreenLocked(getActivity())) {
                            SystemUtils.moveTaskToBackEx(getActivity());
                        }
                        break;
                    }
                    // 103 and 104 draw a guide line to the home or company shortcut with its own
                    // marker icon; each does nothing when that shortcut is not saved.
                    case 103:
                        if (item_home != null) {
                            NavigateLogUtil.log("maplog", "[手动触发]回家路线");
                            startGuideline(item_home.poiInfo, R.drawable.ic_jia);
                        }
                        break;
                    case 104:
                        if (item_Company != null) {
                            NavigateLogUtil.log("maplog", "[手动触发]上班路线");
                            startGuideline(item_Company.poiInfo, R.drawable.ic_gongsi);
                        }
                        break;
                    // The auto view controller has already toggled its own voice state, so this
                    // case reads that state and applies it to the mediator; turning voice off also
                    // resets the default text.
                    case 105:
                        if (autoViewController.isVoiceOn()) {
                            NavigateLogUtil.log("maplog", "[手动触发]打开播报声音");
                            setVoiceEnable(true);
                            ToastUtils.show("打开播报声音");
                        } else {
                            NavigateLogUtil.log("maplog", "[手动触发]关闭播报声音");
                            setVoiceEnable(false);
                            setDefaultText();
                            ToastUtils.show("关闭播报声音");
                        }
                        break;
                    case 106:
                        sendUpdateTitleMsg();
                        break;
                    case 107:
                        mapManager.getMapMediator().seeTrafficWholeRoutine();
                        sendUpdateWholelineMsg();
                        break;
                    case 108:
                        removeUpdateWholelineMsg();
                        break;
                }
            }
        });
        mapManager.getMapMediator().setTrafficQuickAutoViewController(autoViewController);
        // Entering here, before the remaining views are found in onCreateView, means
        // isEnterTrafficAuto can already be true when the guide info and the car marker are set up
        // later in onCreateView.
        if (isFirstComing && isAutoEnter) {
            DotUtils.onEvent("sh_screen_auto");
            NavigateLogUtil.log("maplog", "[" + Tag + "]自动进入屏保");
            enterTrafficAutoView();
        }
        if (!isAutoEnter) {
            clearTrafficLeaveTime();
        }
    }

    /**
     * Switches to the full-screen auto view once per state change. It hides the system bars, sets
     * the window flags, swaps the two root layouts, turns off 3D and tilt gestures, scales to
     * scaleLevel, switches the map to the "screen"/"night" style and tells the map view controller
     * about the mode. It then re-centres the camera, restores the route if there is a destination,
     * applies the voice state and starts the brightness, wake and traffic-refresh timers.
     */
    public void enterTrafficAutoView() {
        try {
            if (!isEnterTrafficAuto) {
                isEnterTrafficAuto = true;

                SysBarUtils.hideBottomUIMenu(getActivity());
                SystemUtils.addWallFlag(getActivity());
                SystemUtils.clearFullScreen(getActivity());
                root_navi_ui.setVisibility(View.GONE);
                root_navi_auto.setVisibility(View.VISIBLE);

                // Taken before any map changes so leaveTrafficAutoView can put the traffic layer
                // back exactly as it was.
                isTrafficEnabled = mapManager.getMapMediator().getMapCtrl().isTrafficStateEnabled();
                mapManager.getMapMediator().enable3D(false);
                mapManager.getMapMediator().getMapCtrl().scaleTo(scaleLevel, 0);
                mapManager.getMapMediator().getMapCtrl().getUiSettings().setOverlookingGesturesEnabled(false);
                mapManager.getMapMediator().getMapCtrl().changeStyle("screen", "night");
                mapManager.getMapMediator().getMapViewController().setEnterTrafficAuto(isEnterTrafficAuto);// 告诉mapviewcontroller进入大地图状态
                mapManager.getMapMediator().getMapViewController().switchMyLocationCarMarker(MyCarMarkerStyle.CAR_GPS_SCREEN_AUTO);

                View topView = root_navi_auto.findViewById(R.id.topView);
                View bottomView = root_navi_auto.findViewById(R.id.bottomView);

                // Centres the car in the band between the top and bottom bars. For example, a 1800
                // px map with a 300 px top and a 400 px bottom gives (1800 - 300 - 400) / 2 + 300
                // = 850, so the vertical offset is 850 / 1800 ≈ 0.47.
                float topHeight = ViewUtils.getMeasuredHeight(topView);
                float bottomHeight = ViewUtils.getMeasuredHeight(bottomView);
                float mapViewHeight = getMapViewHeight();
                float mapCenterY = (mapViewHeight - topHeight - bottomHeight) / 2 + topHeight;
                float offy = mapCenterY / mapViewHeight;
                mapManager.getMapMediator().getMapCtrl().setCameraOffset(0.5f, offy, 0);

                // Guarded because showGuidelineColor(true) reads destPoi; without a destination
                // the auto view shows no guide line or route.
                if (null != destPoi) {
                    showGuidelineColor(true);
                    mapManager.getMapMediator().getMapViewController().restoreRoutineRoutine();
                }

                if (null != autoViewController) {
                    autoViewController.enter();
                    if (autoViewController.isVoiceOn()) {
                        setVoiceEnable(true);
                    } else {
                        setVoiceEnable(false);
                        setDefaultText();
                    }
                }

                sendBrightMsg();
                sendWakeScreenMsg();
                sendUpdateRticMsg();

                NavigateLogUtil.log("maplog", "[" + Tag + "]enterTrafficAutoView");
            }
        } catch (Exception e) {
            // Any failure is written to the "maplog" log rather than thrown, so a half-applied
            // entry can leave isEnterTrafficAuto true while the UI is only partly switched.
            NavigateLogUtil.log("maplog",StringUtils.getException(e));
        }

    }

    /**
     * Reverses enterTrafficAutoView when the flag is set. It restores the system bars, window
     * flags, layouts, saved traffic state, tilt gestures, "normal"/"day" style and centred camera
     * offset. It hides the guide line and routes, always re-enables voice when there is an auto
     * controller, and cancels all five auto-view timers. onDestroyView calls it unconditionally;
     * the flag makes that a no-op when the auto view is not open.
     */
    public void leaveTrafficAutoView() {
        try {
            if (isEnterTrafficAuto) {

                isEnterTrafficAuto = false;

                SysBarUtils.showBottomUIMenu(getActivity());
                SystemUtils.clearWallFlag(getActivity());
                SystemUtils.addFullScreen(getActivity());
                root_navi_ui.setVisibility(View.VISIBLE);
                root_navi_auto.setVisibility(View.GONE);

                mapManager.getMapMediator().getMapCtrl().setTrafficStateEnabled(isTrafficEnabled);
                mapManager.getMapMediator().getMapCtrl().getUiSettings().setOverlookingGesturesEnabled(true);
                mapManager.getMapMediator().getMapCtrl().changeStyle("normal", "day");

                mapManager.getMapMediator().getMapViewController().setEnterTrafficAuto(isEnterTrafficAuto);// 告诉mapviewcontroller进入小地图状态
                // Picks the small-map car marker from the last GPS transition seen by
                // onGpsSateLiteChanged: after a weak-to-strong change the flag is true and the
                // strong marker is used, after a strong-to-weak change it is false and the weak
                // marker is used.
                if (mWeakSignPlayed) {
                    mapManager.getMapMediator().getMapViewController().switchMyLocationCarMarker(MyCarMarkerStyle.CAR_GPS_STRONG_QUICK);
                } else {
                    mapManager.getMapMediator().getMapViewController().switchMyLocationCarMarker(MyCarMarkerStyle.CAR_GPS_WEAK_QUICK);
                }

                mapManager.getMapMediator().getMapCtrl().setCameraOffset(0.5f, 0.5f, 0);
                showGuidelineColor(false);
                mapManager.getMapMediator().getMapViewController().hideAllRoutine();

                if (null != autoViewController) {
                    autoViewController.leave();
                    setVoiceEnable(true);
                }

                removeUpdateTitleMsg();
                removeUpdateWholelineMsg();
                removeBrightMsg();
                removeWakeScreenMsg();
                removeUpdateRticMsg();

                NavigateLogUtil.log("maplog", "[" + Tag + "]leaveTrafficAutoView");
            }
        } catch (Exception e) {
            NavigateLogUtil.log("maplog", StringUtils.getException(e));
        }
    }

    BatteryListener batteryListener = null;
    /**
     * Battery level scaled to 0–100 by the battery callback; updateBattery shows it truncated to
     * an int.
     */
    float mBatterPercent = 0;

    /**
     * Registers at most one battery listener. For example, a reported fraction of 0.579 is stored
     * as 57.9 and displayed as "57%".
     */
    private void initBatteryListener() {
        if (batteryListener == null) {
            batteryListener = new BatteryListener(getActivity());
            batteryListener.registerListener(new BatteryListener.BatteryStateListener() {
                @Override
                public void onUpdateBattery(boolean isCharging, float percent) {
                    mBatterPercent = percent * 100;
                    updateBattery(isCharging);
                }
            });
        }
    }

    private void clearBatteryListener() {
        if (batteryListener != null) {
            batteryListener.unregisterListener();
            batteryListener = null;
        }
    }


    ScreenListener screenListener = null;

    /**
     * Registers at most one screen listener, and each callback acts only in driving mode. Screen
     * off enters the auto view, screen on brings the task to the front, and unlocking (user
     * present) leaves the auto view and sends the task to the back.
     */
    private void initScreenListener() {
        if (screenListener == null) {
            screenListener = new ScreenListener(getActivity());
            screenListener.registerListener(new ScreenListener.ScreenStateListener() {
                @Override
                public void onUserPresent() {
                    NavigateLogUtil.log("maplog", String.format("[%s]%s", Tag, "onUserPresent"));
                    if (mapManager.getMapMediator().isDrivingMode() ) {
                        leaveTrafficAutoView();
                        SystemUtils.moveTaskToBackEx(getActivity());
                    }
                }

                @Override
                public void onScreenOn() {
                    NavigateLogUtil.log("maplog", String.format("[%s]%s", Tag, "onScreen"));
                    if (mapManager.getMapMediator().isDrivingMode()) {
                        SystemUtils.moveTaskToFrontEx(getActivity());
                    }
                }

                @Override
                public void onScreenOff() {
                    NavigateLogUtil.log("maplog", String.format("[%s]%s", Tag, "onScreenOff"));
                    if (mapManager.getMapMediator().isDrivingMode()) {
                        enterTrafficAutoView();
                    }
                }
            });
        }
    }

    private void clearScreenListener() {
        if (screenListener != null) {
            screenListener.unregisterListener();
            screenListener = null;
        }
    }


    /**
     * Zoom level used on view creation, on entering the auto view and when the map finishes
     * loading in the auto view.
     */
    private float scaleLevel = 12; // 比例

    /**
     * Order matters here. The audio manager and receivers are set up first, and the root layouts
     * must be found before initTrafficAutoController, which may already call enterTrafficAutoView.
     * Each controller is then wired to its view and registered on the mediator, and the map
     * listeners are registered last. The returned FrameLayout wraps the inflated content and is
     * the view onVolumeChanged searches later.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        frameLayout = new FrameLayout(getActivity());
        // The host activity must implement MapAudioMgrContainer; otherwise this cast throws and
        // the view is never created.
        mapAudioManager = ((MapAudioMgrContainer) getActivity()).getMapAudioManager();
        MapMediator mapMediator = mapManager.getMapMediator();
        mapMediator.getMapViewController().setAudioManager(mapAudioManager.getAudioManager());
        mapMediator.setFlyNaviState(true);
        View contentView = inflater.inflate(R.layout.fragment_traffic_quick_online, frameLayout, false);

        frameLayout.addView(contentView);

        //各锁屏设置
        SystemUtils.addScreenOn(getActivity());
        SystemUtils.addFullScreen(getActivity());

       initScreenListener();
       initBatteryListener();
       registerTimeReceiver();
       registerVolumeReceiver();
        View tint_view = contentView.findViewById(R.id.tint_view);
        // Uses a black status bar on API 23 and later and the app's status bar colour below that,
        // with light status bar icons, and pushes tint_view below the status bar.
        ImmersionBar.with(this).statusBarColor(Build.VERSION.SDK_INT >= 23 ? R.color.black : R.color.status_bar_color).statusBarDarkFont(false).titleBarMarginTop(tint_view).init();

        root_navi_ui = (ViewGroup) contentView.findViewById(R.id.root_navi_ui);
        root_navi_auto = (ViewGroup) contentView.findViewById(R.id.root_navi_auto);
        rl_navi_auto = (ViewGroup) contentView.findViewById(R.id.rl_navi_auto);

        // Stores 1 under "navicarmode" and puts the location mode into following, so the map
        // tracks the car while this screen is open.
        SettingManager.getInstance().putInt("navicarmode", 1);
        mapMediator.setNaviLocationMode(MyLocationConfiguration.LocationMode.FOLLOWING);
        mapMediator.getMapCtrl().scaleTo(scaleLevel, 0);
        // Writes true under the "quiet" setting through setSoundOn.
        setSoundOn(true);

        if (mapMediator != null) {
            mapMediator.getMapViewController().setNaviState(NaviState.Traffic_Quick_Broadcast);
            mapMediator.getMapViewController().onStartTrafficQuickBroadcast();
        }

        // Must run after the root layouts are assigned, because it may enter the auto view, which
        // toggles root_navi_ui and root_navi_auto and reads rl_navi_auto's children.
        initTrafficAutoController();

        ll_navi_state = (LinearLayout) contentView.findViewById(R.id.ll_navi_state);
        if (ll_navi_state != null) {
            ll_navi_state.setVisibility(View.VISIBLE);
        }
        // 小地图主界面
        ll_navi_portrait_left_up = (LinearLayout) contentView.findViewById(R.id.ll_navi_portrait_left_up);

        // 放大缩小按钮
        LinearLayout zoom = (LinearLayout) contentView.findViewById(R.id.zoom_tool);
        zoomController = new ZoomController();
        zoomController.setMediator(mapMediator);
        zoomController.setMainView(zoom);
        zoomController.setNavigate(true);
        mapMediator.setZoom(zoomController);
        zoomController.setIconShow();

        ImageView ivTrafficHint = (ImageView) contentView.findViewById(R.id.iv_traffic_hint);
        View ll_traffic_hint = contentView.findViewById(R.id.ll_traffic_hint);
        // Manual entry into the auto view; setDefaultText runs after entry so the auto controller
        // shows its default title.
        ll_traffic_hint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DotUtils.onEvent("cl_screen_manu");
                NavigateLogUtil.log("maplog", "[" + Tag + "]手动进入屏保");
                enterTrafficAutoView();
                setDefaultText();
            }
        });
        // 路况
        ImageView traffic = (ImageView) contentView.findViewById(R.id.traffic);
        NavigateTrafficController trafficController = new NavigateTrafficController();
        trafficController.setMediator(mapMediator);
        trafficController.setMainView(traffic);
        mapMediator.setNavigateTrafficController(trafficController);
        mapMediator.setNavigationViewHide(true);
        // 电子眼
        ImageView electricEye = (ImageView) contentView.findViewById(R.id.electricEye);
        ElectricController electricController = new ElectricController();
        electricController.setMainView(electricEye);
        electricController.setMediator(mapMediator);
        mapMediator.setElectricController(electricController);



        // 导航信息
        RelativeLayout guideInfoView = (RelativeLayout) contentView.findViewById(R.id.relative_guideinfoview);
        guideInfoViewController = new TrafficQuickGuideInfoViewController();
        guideInfoViewController.setMediator(mapMediator);
        guideInfoViewController.setMainView(guideInfoView);

        // Satellite counts from the guide-info controller feed the statistics start check along
        // with the speed listener further down.
        guideInfoViewController.setOnGpsSatelliteStatusListener(new MapMediator.onGpsSatelliteStatusListener() {
            @Override
            public void onGpsSatelliteStatusChanged(int sateliteNum) {
                TrafficQuickOnlineFragment.this.sateliteNum = sateliteNum;
                onEventNaviPage();
            }
        });
        mapMediator.setTrafficQuickGuideInfoViewController(guideInfoViewController);

        // Passes the current auto flag, which can already be true if initTrafficAutoController
        // entered the auto view.
        guideInfoViewController.playGuideInfo(isEnterTrafficAuto);

        // 电子眼
        ImageView camera = (ImageView) contentView.findViewById(R.id.camera); // 电子眼
        TextView signalDist = (TextView) contentView.findViewById(R.id.signal_dist); // 电子眼
        electricEyeViewController = new ElectricEyeViewController();
        electricEyeViewController.setMediator(mapMediator);
        electricEyeViewController.setMainView(camera);
        electricEyeViewController.setTextView(signalDist);
        mapMediator.setsignInfoViewController(electricEyeViewController);

        // 定位模式
        ImageView locationMode = (ImageView) contentView.findViewById(R.id.location);
        locationController = new LocationController();
        locationController.setMediator(mapMediator);
        locationController.setMainView(locationMode);
        mapMediator.setLocationController(locationController);

        // Chooses the voice on/off hint from the bar volume check; onVolumeChanged makes the same
        // choice on later volume changes.
        if (mapAudioManager.isBarVolumeLow()) {
            guideInfoViewController.showVoiceHintOff();
        } else {
            guideInfoViewController.showVoiceHintOn();
        }

        ll_speed_bg = (LinearLayout) contentView.findViewById(R.id.ll_speed_bg);
        ll_voice_hint = (LinearLayout) contentView.findViewById(R.id.ll_voice_hint);

        // Initial low-volume check at startup, using the same rule as the volume receiver; it
        // needs ll_voice_hint, assigned just above.
        if (mapAudioManager.isVolumeLow()){
            showVoiceHintNew();
            mapAudioManager.setHasJustVolume(false);
        }else {
            mapAudioManager.setHasJustVolume(true);
        }

        TextView tv_chaosu = (TextView) contentView.findViewById(R.id.tv_speed_bg);// 超速图标
        speedController = new SpeedController();
        speedController.setMediator(mapMediator);
        speedController.setMainView(tv_chaosu);
        speedController.setOnCurrentSpeedListener(new MapMediator.onCurrentSpeedListener() {

            @Override
            public void onCurrentSpeedReceived(int speed) {
                currentSpeed = speed;
                onEventNaviPage();
            }
        });
        mapMediator.setSpeedController(speedController);
        ll_speed_bg.setVisibility(View.VISIBLE);

        ImageView warnInfo = (ImageView) contentView.findViewById(R.id.warnInfo);
        warnInfoViewController = new WarnInfoViewController();
        warnInfoViewController.setMediator(mapMediator);
        warnInfoViewController.setMainView(warnInfo);
        mapMediator.setWarnInfoViewController(warnInfoViewController);

        mBatteryView = (BatteryView) contentView.findViewById(R.id.battery);
        mTimeView = (TextView) contentView.findViewById(R.id.tv_navi_time);// 时间
        // Shows the time once here; after that the TIME_TICK receiver refreshes it once a minute.
        mTime = DateFormatUtils.getCurrentTimeString(DateFormatType.FORMAT_11);
        mTimeView.setText(mTime);
        tv_battery_per = (TextView) contentView.findViewById(R.id.tv_battery_per);// 电池百分比
        iv_battery_charging = (ImageView) contentView.findViewById(R.id.iv_battery_charging);// 充电标志

        navi_drive_time_displayer = (TextView) contentView.findViewById(R.id.navi_drive_time_displayer);

        // Created only once and only with a context; onResume, onPause and the public
        // suspend-window helpers all check for null before using it.
        if (mContext != null && floatViewWnd == null) {
            floatViewWnd = new FloatViewWnd(mContext, mapManager, FloatViewWnd.NavigateType.TrafficNavigate);
            floatViewWnd.initHomeListener();
        }

        // 设置罗盘的锚点
        compassAnchor = contentView.findViewById(R.id.compass_anchor);
        onLayoutChangeListener = new View.OnLayoutChangeListener() {

            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop,
                                       int oldRight, int oldBottom) {
            }
        };
        compassAnchor.addOnLayoutChangeListener(onLayoutChangeListener);


        // 设置“尺子”的锚点 & 更新“尺子”的显示
        rulerAnchor = contentView.findViewById(R.id.ruler_anchor);
        // Refreshes the scale ruler only when the anchor's top-left corner moves. It passes the
        // anchor's x relative to the map view and the gap between the anchor's bottom and the
        // map's bottom. For example, a map at y = 100 with height 1600 and an anchor at (40, 1500)
        // with height 50 give x = 40 and y = 1600 - ((1500 - 100) + 50) = 150.
        onRulerAnchorLayoutChangeListener = new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(final View anchorView, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (!(left == oldLeft && top == oldTop)) {
                    final int delay = hasOrientationChanged ? 300 : 0;
                    hasOrientationChanged = false;
                    // 屏幕方向变化后延迟刷新“尺子”
                    anchorView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                View rootView = mapMediator.getMapViewController().getMapView();
                                int location_root[] = new int[2];
                                rootView.getLocationOnScreen(location_root);
                                int location_v[] = new int[2];
                                anchorView.getLocationOnScreen(location_v);
                                mapMediator.getTrafficQuickGuideInfoViewController().updateRuler(location_v[0] - location_root[0],
                                        rootView.getHeight() - ((location_v[1] - location_root[1]) + anchorView.getHeight()));
                            } catch (NullPointerException e) {
                                e.printStackTrace();
                            }
                        }
                    }, delay);
                }
            }
        };
        rulerAnchor.addOnLayoutChangeListener(onRulerAnchorLayoutChangeListener);

        // isFirstComing is inherited; only the first visit resets the mediator's history-click
        // flag.
        if (isFirstComing) {
            mapManager.getMapMediator().setHasHistoryClick(false);
        }
        // On API 14 to 20 the navigation bar is hidden when the screen is taller than the map view
        // by more than toPixel(30). For example, a 1920 px screen, a 1776 px map and a 90 px
        // threshold give 144 > 90, so the bar is hidden.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // Hide navigation bar
            int mapViewHeight = (int)getMapViewHeight();
            int displayHeight = DisplayUtils.screenHeight();
            int menuHeight = DisplayUtils.toPixel(30);
            if (displayHeight - mapViewHeight > menuHeight) {
                contentView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            }
        }
        // The weak-GPS marker is the starting state for the small map, matching isGpsWeak starting
        // as true; the auto view sets its own marker.
        if (!isEnterTrafficAuto) {
            mapMediator.getMapViewController().switchMyLocationCarMarker(MyCarMarkerStyle.CAR_GPS_WEAK_QUICK);
        }

        // Each registration here has a matching unregister in onDestroyView; adding a listener
        // here means adding its removal there.
        mapMediator.getMapViewController().registOnGpsSateLiteChangedListener(this);
        mapMediator.getMapViewController().registOnMapLoadedListener(this);
        mapMediator.getMapViewController().registOnMapClickListener(this);
        mapMediator.getMapViewController().registOnMapScrollListener(this);
        mapMediator.getMapViewController().registOnMarkerClickListener(this);
        mapMediator.getMapViewController().getMapViewConfiguration().isUserEnableCompass = false;
        mapMediator.getMapViewController().updateCompass(false, 0, 0);
        mapAudioManager.setOnVolumeChangeListener(this);

        // Location permission is checked only on M and later; a grant restarts location in
        // onRequestPermissionsResult, and a denial shows a toast.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                        MY_PERMISSIONS_REQUEST_LOCATION);
            }
        }

        rl_navigete_volume = (RelativeLayout) contentView.findViewById(R.id.rl_navigate_volume);//调整媒体音量
        NavigateVolumeController navigateVolumeController = new NavigateVolumeController();
        navigateVolumeController.setMediator(mapMediator);
        navigateVolumeController.setMainView(rl_navigete_volume);
        mapMediator.setNavigateVolumeController(navigateVolumeController);

        rl_navigate_voiceselect = (RelativeLayout) contentView.findViewById(R.id.ll_base_voice);
        NavigateVoiceSelectController voiceSelectController = new NavigateVoiceSelectController(mapManager, mContext);
        voiceSelectController.setMediator(mapMediator);
        voiceSelectController.setMainView(rl_navigate_voiceselect);
        mapMediator.setNavigateVoiceSelectController(voiceSelectController);

        // Replaces the one-minute-delayed tick posted in onCreate with an immediate one, so the
        // drive-time text appears at once; from then on the handler re-posts every minute.
        if (null != secondHandler) {
            secondHandler.removeMessages(MSG_DRIVE_TIME);
            secondHandler.sendEmptyMessage(MSG_DRIVE_TIME);
        }
        // The settings button disables itself on click and settingOver re-enables it, so a second
        // tap cannot open a second dialog while one is showing.
        tv_bottom_setting = (TextView) contentView.findViewById(R.id.tv_bottom_setting);//底部设置
        tv_bottom_setting.setOnClickListener(this);

        iv_guide_back = (ImageView) contentView.findViewById(R.id.iv_guide_back);
        iv_guide_back.setOnClickListener(this);
        tv_guide_crossdist = (TextView) contentView.findViewById(R.id.tv_guide_crossdist);
        tv_guide_crossdist.setOnClickListener(this);
        // 语音搜索监听
        ll_voice_search = (LinearLayout) contentView.findViewById(R.id.ll_voice_search);
        // Opens the voice input dialog and forwards the recognised text to go2Search, as long as
        // mapManager still exists.
        ll_voice_search.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                DotUtils.onEvent("cl_lkkb_mic");
                VoiceInputDialog.CreateDialog(getActivity(), mapManager, new VoiceInputDialog.OnCallback() {
                    @Override
                    public void onClick(String suggest) {
                        if (null != mapManager) {
                            mapManager.go2Search(suggest, "search", 0);
                        }
                    }
                }, 280);
            }
        });

        // Started here and stopped in onDestroyView and by action 101.
        SystemUtils.startForegroundService(getActivity());
        return frameLayout;
    }

    /**
     * Both suspend-window helpers do nothing once floatViewWnd is null, which it becomes in
     * onDestroyView.
     */
    public void hideSuspendWindow() {
        if (null != floatViewWnd) {
            floatViewWnd.hideSuspendWindow();
        }
    }

    public void updateSuspendWindow(String title) {
        if (null != floatViewWnd) {
            floatViewWnd.updateSuspendWindow(0, "", title);
        }
    }

    /**
     * Gives the left-up panel a fixed width of 100 dp and full height, with a 56 dp top margin and
     * a 7 dp left margin, converted to pixels for the current density.
     */
    private void setNaviPortraitLeftParams() {
        RelativeLayout.LayoutParams layoutParams =
                new RelativeLayout.LayoutParams(DisplayUtils.dp2px(100), RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutParams.topMargin = DisplayUtils.dp2px(56);
        layoutParams.leftMargin = DisplayUtils.dp2px(7);
        ll_navi_portrait_left_up.setLayoutParams(layoutParams);
    }

    /**
     * TIME_TICK is sent once a minute and only reaches receivers registered at runtime, so the
     * clock depends on this registration.
     */
    private void registerTimeReceiver() {
        mTimeReceiver = new TimeReceiver();
        IntentFilter timeFilter = new IntentFilter("android.intent.action.TIME_TICK");//每隔1分钟更新时间
        getContext().registerReceiver(mTimeReceiver, timeFilter);
    }

    private void unregisterTimeReceiver() {
        if (mTimeReceiver != null) {
            try {
                getContext().unregisterReceiver(mTimeReceiver);
            } catch (Exception e) {

                e.printStackTrace();
            }
        }
    }

    /**
     * Re-formats the clock on every tick and pushes it to mTimeView through updateTime.
     */
    private class TimeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            mTime = DateFormatUtils.getCurrentTimeString(DateFormatType.FORMAT_11);
            updateTime();
        }

    }


    /**
     * Shows the truncated percentage, e.g. 57.9 as "57%". While charging the fill is green and the
     * border follows isDark; otherwise the charging icon is hidden and both fill and border follow
     * isDark. The view is redrawn after the colours change.
     */
    public void updateBattery(boolean isCharging) {
        if (tv_battery_per != null) {
            tv_battery_per.setText((int) mBatterPercent + "%");
        }

        if (mBatteryView != null && getActivity() != null) {
            mBatteryView.setBatteryPercent(mBatterPercent);
            if (isCharging) {
                mBatteryView.setBatteryColor(getActivity().getResources().getColor(R.color.map_color_green));
                if (isDark) {
                    mBatteryView.setBatteryBoaderColor(getActivity().getResources().getColor(R.color.grey_text));
                } else {
                    mBatteryView.setBatteryBoaderColor(getActivity().getResources().getColor(R.color.card_text_333));
                }
                if (mBatteryView != null && getActivity() != null) {
                    mBatteryView.postInvalidate();
                }
                iv_battery_charging.setVisibility(View.VISIBLE);
            } else {
                iv_battery_charging.setVisibility(View.GONE);
                if (isDark) {
                    mBatteryView.setBatteryColor(getActivity().getResources().getColor(R.color.grey_text));
                    mBatteryView.setBatteryBoaderColor(getActivity().getResources().getColor(R.color.grey_text));
                } else {
                    mBatteryView.setBatteryColor(getActivity().getResources().getColor(R.color.card_text_333));
                    mBatteryView.setBatteryBoaderColor(getActivity().getResources().getColor(R.color.card_text_333));
                }
            }
            if (mBatteryView != null && getActivity() != null) {
                mBatteryView.postInvalidate();
            }
        }

    }

    public void updateTime() {
        if (mTimeView != null) {
            mTimeView.setText(mTime);
        }
    }

    /**
     * Stores the value under "quiet" in SettingManager; onCreateView calls it with true.
     */
    public void setSoundOn(boolean isSoundOn) {
        SettingManager.getInstance().putBoolean("quiet", isSoundOn);
    }

    /**
     * Tries to take the socket lock for up to 10 seconds and finishes the activity when it cannot.
     * An IllegalStateException from the lock is logged as another app holding it, and the lock is
     * released. It then re-enables the floating window's receiver, records whether the auto view
     * is showing and hides the window. It also keeps 3D off in the auto view and installs a new
     * GpsController on the mediator on each resume.
     */
    @Override
    public void onResume() {
        super.onResume();
        try {
            //抢占个socket锁
            boolean succ = mSocketLock.timedLock(10000);
            if (!succ) { //10s
                IOUtils.log("Activity", "!!!!! locked timeout,finished !!!!!");
                getActivity().finish();
            }
        } catch (IllegalStateException e) {
            IOUtils.log("Activity", "!!!!! others app locked !!!!!");
            mSocketLock.release();
        }

        if (floatViewWnd != null) {
            floatViewWnd.switchReceiver(true);
        }
        if (null != floatViewWnd) {
            floatViewWnd.isFloatViewVisible = isEnterTrafficAuto;
            floatViewWnd.hideSuspendWindow();
        }
        if (isEnterTrafficAuto) {
            mapManager.getMapMediator().enable3D(false);
        }
        mapManager.getMapMediator().getMapViewController().resetTrafficQuickGps();
        GpsController gpsController = new GpsController();
        gpsController.setMediator(mapManager.getMapMediator());
        mapManager.getMapMediator().setGpsController(gpsController);
        gpsController.openGPSSettings(false);

        DotUtils.onEvent("sh_lkkb_R");
    }

    /**
     * In the auto view the floating window is only hidden and its receiver stays on; outside it
     * the receiver is switched off. The socket lock is released on every pause so another instance
     * can take it.
     */
    @Override
    public void onPause() {
        super.onPause();

        if (isEnterTrafficAuto) {
            if (null != floatViewWnd) {
                floatViewWnd.hideSuspendWindow();
            }
        } else {
            if (floatViewWnd != null) {
                floatViewWnd.switchReceiver(false);
            }
        }

        mSocketLock.release();

        DotUtils.onEvent("sh_lkkb_B");
    }

    /**
     * Returns to the fragment tagged "MapFragment" when mapManager is still set; shared by the
     * back arrow and the back key outside the auto view.
     */
    private void maybeBackToMapFragment() {
        if (null != mapManager) {
            mapManager.back2Tag("MapFragment");
        }
    }

    /**
     * Back first leaves the auto view and only a second Back returns to the map fragment.
     */
    @Override
    public void onBackKey() {
        if (isEnterTrafficAuto) {
            leaveTrafficAutoView();
        } else {
            maybeBackToMapFragment();
        }
    }

    /**
     * Calls leaveTrafficAutoView first so timers, brightness, window flags and map style are
     * restored while the views still exist. It then clears the route, floating window, lock,
     * listeners, receivers and foreground service, and puts the map back to the dot-arrow marker,
     * centred camera and Normal navigation state. The static isTrafficFistplay flag is reset so
     * the next visit starts fresh.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        leaveTrafficAutoView();
        mapManager.getMapMediator().clearRoutine();
        if (floatViewWnd != null) {
            floatViewWnd.hideSuspendWindow();
            floatViewWnd.clearHomeListener();
            floatViewWnd = null;
        }
        mSocketLock.release();

        clearScreenListener();
        clearBatteryListener();
        unregisterTimeReceiver();
        unregisterVolumeReceiver();
        SystemUtils.stopForegroundService(getActivity());

        MapMediator mapMediator=mapManager.getMapMediator();
        mapMediator.getMapViewController().switchMyLocationCarMarker(MyCarMarkerStyle.DOT_ARROW);
        mapMediator.setNavigationViewHide(true);
        mapMediator.stopHideIcon();
        mapMediator.getMapCtrl().setCameraOffset(0.5f, 0.5f, 0);

        if (compassAnchor != null) {
            compassAnchor.removeOnLayoutChangeListener(onLayoutChangeListener);
        }
        if (rulerAnchor != null) {
            rulerAnchor.removeOnLayoutChangeListener(onRulerAnchorLayoutChangeListener);
        }
        mapAudioManager.setOnVolumeChangeListener(null);

        mapMediator.getMapViewController().unregistOnMapLoadedListener(this);
        mapMediator.getMapViewController().unregistOnMapClickListener(this);
        mapMediator.getMapViewController().unregistOnMapScrollListener(this);
        mapMediator.getMapViewController().unregistOnGpsSateLiteChangedListener(this);
        mapMediator.getMapViewController().unregistOnMarkerClickListener(this);
        mapMediator.getMapViewController().setNaviState(NaviState.Normal);
        TrafficQuickGuideInfoViewController.isTrafficFistplay = true;
        SystemUtils.clearScreenOn(getActivity());
        SystemUtils.clearFullScreen(getActivity());
        NavigateLogUtil.log("maplog","[" + Tag + "]退出快播页面");
    }

    /**
     * Restarts and stops navigation, then sets each controller reference this screen gave the
     * mediator to null so the mediator does not keep the destroyed views. Removing all handler
     * messages stops every self-rescheduling timer; the statistics duration is reported last,
     * before the Bluetooth receiver is removed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        MapMediator mapMediator = mapManager.getMapMediator();

        if(null != mapManager && null != mapManager.getMapMediator()){
            mapManager.getMapMediator().restartNavi(false);
            mapManager.getMapMediator().onStopNavigation();
        }
        mapMediator.setTrafficQuickAutoViewController(null);
        mapMediator.setTrafficQuickGuideInfoViewController(null);
        mapMediator.setTrafficQuickOnlineBottomBarController(null);
        mapMediator.setSpeedController(null);
        mapMediator.setZoom(null);
        mapMediator.setTraffic(null);
        mapMediator.onPortraitStart();
        frameLayout = null;
        mapMediator.getMapViewController().resetNaviGps();
        mapMediator.getMapViewController().setTrafficState(false);
        minute = 0;
        secondHandler.removeCallbacksAndMessages(null);
        DotUtils.onEvent("cl_lkkb_back");
        onEventNaviEnd();
        unregisterBlueToothReceiver();
        mSocketLock.release();

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        return false;
    }

    @Override
    public boolean onMapPoiClick(MapPoi mapPoi) {
        return false;
    }

    @Override
    public boolean onDtiPointClick(double arg0, double arg1, int arg2, int arg3, int arg4, int arg5) {
        return false;
    }

    /**
     * When the map finishes loading while the auto view is showing, it re-applies scaleLevel.
     */
    @Override
    public void onMapLoaded() {
        if (isEnterTrafficAuto) {
            mapManager.getMapMediator().getMapCtrl().scaleTo(scaleLevel, 0);
        }
    }

    /**
     * In the auto view a tap counts as activity: brightness is restored and the 30-second dim
     * countdown restarts.
     */
    @Override
    public void onMapClick(LatLng latLng) {
        if (NavigationActivity.dotUtils != null) {
            NavigationActivity.dotUtils.onNaviMapClick(false);
        }

        if (isEnterTrafficAuto) {// 大图状态下
            sendBrightMsg();
        }
    }

    /**
     * In the auto view a scroll restores brightness and stops the 10-second re-framing so the
     * user's pan is kept. In every mode the title resets to "搜索地点".
     */
    @Override
    public void onMapScroll() {
        if (isEnterTrafficAuto) {
            sendBrightMsg();
            removeUpdateWholelineMsg();
        }
        tv_guide_crossdist.setText("搜索地点");
    }

    /**
     * Starts as true, so the first strong satellite report counts as a weak-to-strong change and
     * switches the small-map marker to the strong style.
     */
    private boolean isGpsWeak = true;
    private boolean mWeakSignPlayed = false;

    /**
     * Compares the previous and current weakness from MapUtil.isGpsWeak. Weak to strong sets the
     * flag and the strong marker; strong to weak clears it and sets the weak marker. A marker is
     * only swapped outside the auto view. Staying weak sets the flag, and staying strong leaves it
     * unchanged.
     */
    @Override
    public void onGpsSateLiteChanged(int satelite) {
        boolean nowIsWeak = MapUtil.isGpsWeak(satelite);

        if (isGpsWeak && nowIsWeak) { // 继续弱
            mWeakSignPlayed = true;
        }
        if (!isGpsWeak && nowIsWeak) { // 由强变弱
            LogUtils.d("traffic 由强变弱 ");
            mWeakSignPlayed = false;
            if (!isEnterTrafficAuto){
                mapManager.getMapMediator().getMapViewController().switchMyLocationCarMarker(MyCarMarkerStyle.CAR_GPS_WEAK_QUICK);
            }
        }
        if (isGpsWeak && !nowIsWeak) {//由弱变强
            LogUtils.d("traffic 由弱变强 ");
            mWeakSignPlayed = true;
            if (!isEnterTrafficAuto){
                mapManager.getMapMediator().getMapViewController().switchMyLocationCarMarker(MyCarMarkerStyle.CAR_GPS_STRONG_QUICK);
            }
        }
        isGpsWeak = nowIsWeak;
    }

    /**
     * Removes any navi_voice_container from the content view, then reports the music volume as a
     * percentage capped at 100, e.g. 7 of 15 gives 7 * 100 / 15 = 46. It also tells the voice
     * selection controller whether the volume is low and switches the guide-info voice hint from
     * the bar volume check.
     */
    @Override
    public void onVolumeChanged(boolean flag) {

        final View navi_voice_container = frameLayout.findViewById(R.id.navi_voice_container);
        if (navi_voice_container != null) {
            ((ViewGroup) frameLayout.getChildAt(0)).removeView(navi_voice_container);
        }
        int currentVolume;// 目前媒体音量
        // 获得最大音量
        int maxVolume = mapAudioManager.getAudioManager().getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        currentVolume = mapAudioManager.getAudioManager().getStreamVolume(AudioManager.STREAM_MUSIC);
        int bili = currentVolume * 100 / maxVolume;
        if (bili > 100) {
            bili = 100;
        }
        if (mapManager.getMapMediator().getNavigateVolumeController() != null) {
            mapManager.getMapMediator().getNavigateVolumeController().volumeChanged(bili);
        }


        if (mapAudioManager.isVolumeLow()) { // 音量过低
            mapAudioManager.setHasJustVolume(false);
            if (mapManager.getMapMediator().getNavigateVoiceSelectController() != null) {
                mapManager.getMapMediator().getNavigateVoiceSelectController().onVolumeLower();
            }
        } else {
            mapAudioManager.setHasJustVolume(true);
            if (mapManager.getMapMediator().getNavigateVoiceSelectController() != null) {
                mapManager.getMapMediator().getNavigateVoiceSelectController().onVolumeHigher();
            }
        }

        if (mapAudioManager.isBarVolumeLow()) { // 导航声音关闭，否则打开
            guideInfoViewController.showVoiceHintOff();
        } else {
            guideInfoViewController.showVoiceHintOn();
        }
    }


    // showVoiceHint之前需要判断显示时机
    private void showVoiceHintNew() {
        ll_voice_hint.setVisibility(View.VISIBLE);

        if (getActivity() != null) {
            Vibrator mVibrator = (Vibrator) getActivity().getSystemService(getActivity().VIBRATOR_SERVICE);
            long[] pattern = { 150, 100, 150, 100 };   // 停止 开启 停止 开启
            mVibrator.vibrate(pattern, -1);
        }
    }


    /**
     * Location (code 1) restarts location on a grant and shows a toast on a denial. Write-settings
     * (code 2) only shows a toast on a denial. Only the first result is checked.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == MY_PERMISSIONS_REQUEST_LOCATION) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                mapManager.getMapMediator().getMapViewController().restartFlyLocation();
            } else {
                ToastUtils.show(mContext, "没有定位权限，无法为您提供导航服务");
            }
        } else if (requestCode == MY_PERMISSIONS_REQUEST_WRITE_SETTINGS) {
            if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                ToastUtils.show(mContext, "没有系统设置权限，无法为您调整亮度");
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Looks the fragment up by the "NavigateFragment" tag in the host activity's support fragment
     * manager; findFragmentByTag returns null when none is attached.
     */
    private NavigateFragment getNavigateFragment() {
        return (NavigateFragment) mapManager.getMapMediator().getHostActivity().getSupportFragmentManager().findFragmentByTag("NavigateFragment");
    }

    /**
     * Routes the three clickable views wired in onCreateView: the settings text, the back arrow
     * and the title area that opens search.
     */
    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id == R.id.tv_bottom_setting) { //设置
            tv_bottom_setting.setEnabled(false);
            go2NaviSettingMore();
        } else if (id == R.id.iv_guide_back) {
            maybeBackToMapFragment();
        } else if (id == R.id.tv_guide_crossdist) {
            DotUtils.onEvent("cl_lkkb_search");
            onSearchBarClicked();
        }
    }

    /**
     * Opens the settings dialog built around a TrafficQuickOnlineSettingController. Each way out
     * (the controller's back button, a cancel, and the Back key) calls settingOver, which
     * re-enables the settings button disabled in onClick.
     */
    private void go2NaviSettingMore() {
        DotUtils.onEvent("cl_lkkb_set");
        LayoutInflater inflater = LayoutInflater.from(mContext);
        LinearLayout view = (LinearLayout) inflater.inflate(R.layout.fragment_settting_navigate, null);
        TrafficQuickOnlineSettingController trafficQuickSettingController = new TrafficQuickOnlineSettingController(mapManager);
        trafficQuickSettingController.setMediator(mapManager.getMapMediator());
        trafficQuickSettingController.setMainView(view);
        trafficQuickSettingController.setViewVisible(true);
        trafficQuickSettingController.createView();
        trafficQuickSettingController.setOnBackClickListner(new TrafficQuickOnlineSettingController.OnBackClickListener() {
            @Override
            public void onClicked() {
                if (naviSettingPolicyDialog != null) {
                    settingOver();
                    naviSettingPolicyDialog.dismiss();
                }
            }
        });
        naviSettingPolicyDialog = new NaviSettingPolicyDialog();
        naviSettingPolicyDialog.buildAndShow(mapManager.getMapMediator().getHostActivity(), view);
        naviSettingPolicyDialog.getDialog().setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                settingOver();
            }
        });
        naviSettingPolicyDialog.getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                boolean handled = false;
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    // Back dismisses the dialog and clears the reference here. settingOver is
                    // called on this path as well.
                    if (naviSettingPolicyDialog != null) {
                        settingOver();
                        naviSettingPolicyDialog.dismiss();
                        naviSettingPolicyDialog = null;
                    }
                    handled = true;
                }
                return handled;
            }
        });

    }

    /**
     * Holds the open settings dialog; the Back-key path sets it to null, while the controller's
     * back button only dismisses it.
     */
    NaviSettingPolicyDialog naviSettingPolicyDialog;

    /**
     * Re-enables the settings button, confirms with a toast and asks the voice selection
     * controller, when there is one, to re-apply the Bluetooth voice setting.
     */
    void settingOver() {
        tv_bottom_setting.setEnabled(true);
        ToastUtils.show("已设置完成");
        if (mapManager.getMapMediator().getNavigateVoiceSelectController() != null) {
            mapManager.getMapMediator().getNavigateVoiceSelectController().setBlueToothVoice();
        }
    }

    void resumeImage() {



    }
    /**
     * Restarts a single 5-second INFO_VOICE_MESSAGE timer; a second call within 5 seconds pushes
     * it back instead of queueing another message.
     */
    void setVoiceText(final String info){
        secondHandler.removeMessages(INFO_VOICE_MESSAGE);
        secondHandler.sendEmptyMessageDelayed(INFO_VOICE_MESSAGE,5000);
    }

    /**
     * getDefaultAdapter returns null on devices without Bluetooth, in which case the reflective
     * call below throws and is caught.
     */
    private BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();


    /**
     * Calls the non-public getConnectionState through reflection and returns true only for
     * STATE_CONNECTED. A missing method, a null adapter or any other exception is printed and
     * gives false.
     */
    private boolean getBlueToothConnected() {
        Class c = BluetoothAdapter.class;
        try {
            Method method = c.getDeclaredMethod("getConnectionState");
            method.setAccessible(true);
            /**
             * read from BluetoothAdapter :
             * <p>public static final int STATE_DISCONNECTED  = 0;
             * <p>public static final int STATE_CONNECTING    = 1;
             * <p>public static final int STATE_CONNECTED     = 2;
             * <p>public static final int STATE_DISCONNECTING = 3;
             */
            int state = (int) method.invoke(mBluetoothAdapter);
            if (state == BluetoothAdapter.STATE_CONNECTED) {
                NavigateLogUtil.log("bluetoothSound", "BluetoothAdapter.STATE_CONNECTED");
                return true;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Receives connection-state and adapter on/off broadcasts and reads the matching state extra
     * with -1 as the default; exceptions are caught so a malformed broadcast cannot crash the
     * receiver.
     */
    public class BluetoothConnectionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED.equals(intent.getAction())) {
                    intent.getIntExtra(BluetoothAdapter.EXTRA_CONNECTION_STATE, -1);
                } else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) {
                    intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Registers for both Bluetooth actions on mContext; onCreate calls it and onDestroy calls the
     * unregister below.
     */
    private void registerBlueToothReceiver() {
        IntentFilter audioFilter = new IntentFilter();
        audioFilter.addAction(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED);
        audioFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        mContext.registerReceiver(audioChannelReceiver, audioFilter);
    }

    private void unregisterBlueToothReceiver() {
        mContext.unregisterReceiver(audioChannelReceiver);
    }

    /**
     * Records "SearchResultFragment" as the fragment to go to and starts a search with Tag as the
     * source, as long as mapManager is set.
     */
    private void onSearchBarClicked() {
        if (null != mapManager) {
            setGo2FragmentTag("SearchResultFragment");
            mapManager.go2Search(Tag, 0);
        }
    }

}
