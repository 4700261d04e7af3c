/*
 * Runs a lock-screen style map overlay. It inflates a layout into the main view and wires the
 * close, traffic, location, home, company and voice buttons plus a swipe-to-unlock layout, and it
 * reports user actions to one OnCallback as MSG_ codes. Traffic toggles update the icon at once
 * and reach the map control 10 ms later on the main thread. A data-factory listener keeps the
 * newest traffic-data stamp and shows how long ago it arrived. The views exist only after
 * initAfterSetMainView has run createView, and enter needs mapMediator and mainView to still be
 * set.
 */
package com.qihoo.msearch.base.control;

import android.annotation.SuppressLint;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo.haosou.msearchpublic.util.NetworkUtils;
import com.qihoo.msearch.base.bean.SearchHistoryItem;
import com.qihoo.msearch.base.control.bean.MyCarMarkerStyle;
import com.qihoo.msearch.base.utils.DataMgrUtils;
import com.qihoo.msearch.base.utils.DotUtils;
import com.qihoo.msearch.base.utils.DrawableUtils;
import com.qihoo.msearch.base.utils.NavigateLogUtil;
import com.qihoo.msearch.base.utils.QSRSwipeBackLayout;
import com.qihoo.msearch.base.utils.StringUtils;
import com.qihoo.msearch.base.utils.ToastUtils;
import com.qihoo.msearch.map.R;
import com.norbelix.mobile.lbs.datafactory.QHDataFactory;
import com.norbelix.mobile.lbs.map.MapCtrl;
import com.norbelix.mobile.lbs.map.MyLocationConfiguration;
import com.romainpiel.shimmer.Shimmer;
import com.romainpiel.shimmer.ShimmerTextView;

/**
 * Implements the location listener only to log mode changes. Clicks from every button created in
 * createView arrive in onClick.
 */
public class TrafficQuickAutoViewController extends ViewController<ViewGroup> implements MapCtrl.OnMyLocationListener, View.OnClickListener {

    /**
     * The int passed to onClick is one of the MSG_ codes below, not a view id.
     */
    public interface OnCallback {
        public void onClick(int type);
    }

    /**
     * Codes sent through OnCallback. 106 follows each guide text change, and 107 or 108 come from
     * the location button depending on routeType.
     */
    public static final int MSG_CLOSE_MAP = 101;
    public static final int MSG_UNLOCK_MAP = 102;
    public static final int MSG_GO_HOME = 103;
    public static final int MSG_GO_COMPANY = 104;
    public static final int MSG_CLICK_VOICE = 105;
    public static final int MSG_DEFAULT_TITLE = 106;
    public static final int MSG_SEE_WHOLE_LINE = 107;
    public static final int MSG_REMOVE_WHOLE_LINE = 108;//去掉全览线路

    /**
     * Values for routeType. Tapping home or company sets it, and setMyLocatonMode reads it.
     * Nothing in this class sets it back to TYPE_UNKNOW.
     */
    public static final int TYPE_GO_HOME = 102;
    public static final int TYPE_GO_COMPANY = 103;
    public static final int TYPE_UNKNOW = 101;

    /**
     * Both start on. enter turns traffic back on whatever the last state was.
     */
    private boolean traffic_on = true;
    private boolean voice_on = true;
    private ImageView close_map, traffic_iv, location_iv, go_home, go_company, voice_iv;
    private SearchHistoryItem item_home, item_Company;

    private ShimmerTextView shimmer_tv;
    private Shimmer shimmer;

    private TextView title_tv, rtic_time;

    private QSRSwipeBackLayout backView;

    private OnCallback listener = null;

    public void setOnCallback(OnCallback listener) {
        this.listener = listener;
    }

    public boolean isVoiceOn() {
        return voice_on;
    }

    /**
     * The null check lets voice state be set before createView has built the icon.
     */
    public void setVoiceOn(boolean on) {
        voice_on = on;
        if (voice_iv != null) {
            voice_iv.setImageResource(voice_on ? R.drawable.ic_auto_voice_on : R.drawable.ic_auto_voice_off);
        }
    }

    /**
     * Stores the places even when the buttons do not exist yet. A null place hides its button
     * (GONE) instead of leaving it disabled.
     */
    public void setOftenPlace(SearchHistoryItem home, SearchHistoryItem company) {
        item_home = home;
        item_Company = company;
        if (go_home != null) {
            go_home.setVisibility(home != null ? View.VISIBLE : View.GONE);
        }
        if (go_company != null) {
            go_company.setVisibility(company != null ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * traffic_iv is not null-checked, so this needs createView to have run first.
     */
    public void setTrafficOn(boolean on) {
        traffic_on = on;
        traffic_iv.setImageResource(traffic_on ? R.drawable.ic_auto_traffic_on : R.drawable.ic_auto_traffic_off);

        // The runnable reads traffic_on when it runs, not when it is posted. Quick repeated
        // toggles therefore all apply the latest value.
        DataMgrUtils.setMainDelay(new Runnable() {

            @Override
            public void run() {
                mapMediator.getMapCtrl().setTrafficStateEnabled(traffic_on);
            }
        }, 10);
    }

    /**
     * Posts to the main looper, so it may be called from any thread. The null check happens before
     * posting, and MSG_DEFAULT_TITLE is sent only after the text is set.
     */
    public void setGuideInfoText(final String text) {
        if (title_tv != null) {
            DataMgrUtils.setMainLooper(new Runnable() {

                @Override
                public void run() {
                    title_tv.setText(text);
                    if (listener != null) {
                        listener.onClick(MSG_DEFAULT_TITLE);
                    }

                }
            });
        }
    }

    /**
     * Unlike setGuideInfoText this sets the text directly, so callers must already be on the UI
     * thread.
     */
    public void setDefaultText() {
        if (title_tv != null) {
            title_tv.setText(mainView.getResources().getString(R.string.screen_saver_state));
        }
    }

    /**
     * Afterwards any method or pending traffic runnable that uses mainView or mapMediator must not
     * run.
     */
    @Override
    public void releaseRefs() {
        mainView = null;
        mapMediator = null;
    }

    @Override
    protected void initAfterSetMainView(ViewGroup mainView) {
        createView();
    }

    protected void createView() {
        // With a null parent the inflated root's layout attributes are dropped, and addView gives
        // it default layout params.
        View view = LayoutInflater.from(mainView.getContext()).inflate(R.layout.fragment_traffic_auto_viewcontroller,
                null);
        mainView.addView(view);

        title_tv = (TextView) view.findViewById(R.id.title_tv);
        rtic_time = (TextView) view.findViewById(R.id.rtic_time);

        DrawableUtils.setTextMarquee(title_tv);
        DrawableUtils.setDrawableLeft(rtic_time, 30);

        close_map = (ImageView) view.findViewById(R.id.close_map);
        close_map.setOnClickListener(this);
        traffic_iv = (ImageView) view.findViewById(R.id.traffic_iv);
        traffic_iv.setOnClickListener(this);
        location_iv = (ImageView) view.findViewById(R.id.location_iv);
        location_iv.setOnClickListener(this);
        go_home = (ImageView) view.findViewById(R.id.go_home);
        go_home.setOnClickListener(this);
        go_company = (ImageView) view.findViewById(R.id.go_company);
        go_company.setOnClickListener(this);
        voice_iv = (ImageView) view.findViewById(R.id.voice_iv);
        voice_iv.setOnClickListener(this);

        backView = (QSRSwipeBackLayout) view.findViewById(R.id.backView);
        // A finished swipe counts as unlocking: the event is logged, then MSG_UNLOCK_MAP is sent.
        backView.setSwipeBackListener(new QSRSwipeBackLayout.SwipeBackListener() {

            @Override
            public void onFinish() {
                DotUtils.onEvent("cl_screen_unlock");
                if (listener != null) {
                    listener.onClick(MSG_UNLOCK_MAP);
                }
            }
        });

        shimmer_tv = (ShimmerTextView) view.findViewById(R.id.shimmer_tv);
        // The shimmer starts as soon as the view is built, and nothing in this class stops it.
        shimmer = new Shimmer();
        shimmer.start(shimmer_tv);

        // Each createView call adds one more listener to the shared data factory.
        setRticLoadedListener();

    }

    /**
     * Zero means no traffic data has arrived yet, and checkRticTime then leaves the label
     * unchanged.
     */
    private long rtic_stamp = 0;

    /**
     * Shows the difference between the stamp and now as reported by getDiffTime. Below 1 it shows
     * the "just updated" text; a result of 5 gives "5分钟前 更新".
     */
    public void checkRticTime() {
        if (rtic_stamp != 0) {
            long curTime = StringUtils.getCurrentTime();
            int time = StringUtils.getDiffTime(rtic_stamp, curTime, 2);
            if (time < 1) {
                rtic_time.setText("刚刚 更新");
            } else {
                rtic_time.setText(time + "分钟前 更新");
            }
        }
    }

    @SuppressLint("HandlerLeak")
    public void enter() {
        setTrafficOn(true);
        setMyLocatonMode();
    }

    /**
     * Clearing the stamp means the label is not refreshed until a new update arrives, and then any
     * positive stamp is accepted.
     */
    public void leave() {
        rtic_stamp = 0;
    }

    private int routeType = TYPE_UNKNOW;

    protected void setRticLoadedListener() {
        QHDataFactory.getSingletonInstance().addOnDataLoadedListener(new QHDataFactory.OnDataLoadedListener() {

            @Override
            public void OnDtiStateUpdated(int stamp) {
                Log.d("MapDemo", "*** dti data updated:" + stamp);
                // Only strictly newer stamps refresh the label; equal or older ones are ignored.
                // The int stamp widens to long for the comparison.
                if (stamp > rtic_stamp) {
                    rtic_stamp = stamp;
                    checkRticTime();
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.close_map) {
            DotUtils.onEvent("cl_screen_close");
            if (listener != null) {
                listener.onClick(MSG_CLOSE_MAP);
            }
        } else if (id == R.id.go_home) {
            DotUtils.onEvent("cl_screen_home");
            // Remembered so the next location tap previews the whole route instead of following.
            routeType = TYPE_GO_HOME;
            if (listener != null) {
                listener.onClick(MSG_GO_HOME);
            }
        } else if (id == R.id.go_company) {
            DotUtils.onEvent("cl_screen_office");
            routeType = TYPE_GO_COMPANY;
            if (listener != null) {
                listener.onClick(MSG_GO_COMPANY);
            }
        } else if (id == R.id.voice_iv) {
            DotUtils.onEvent("cl_screen_voice");
            // Flips the flag, then setVoiceOn stores the same value again and swaps the icon.
            voice_on = !voice_on;
            setVoiceOn(voice_on);
            if (listener != null) {
                listener.onClick(MSG_CLICK_VOICE);
            }
        } else if (id == R.id.traffic_iv) {
            DotUtils.onEvent("cl_screen_dti");
            traffic_on = !traffic_on;
            setTrafficOn(traffic_on);
        } else if (id == R.id.location_iv) {
            DotUtils.onEvent("cl_screen_location");
            setMyLocatonMode();
        }
    }

    private void resetZoomLevel() {
        float zoomLevel = mapMediator.getMapCtrl().getCameraPosition().zoom;
        // Truncates the zoom level. For example 11.7 becomes 11, which is below 12, so the
        // preferred scale becomes 15; 12.4 keeps 12.4 unchanged.
        int temp = (int) zoomLevel;
        if (temp < 12) {
            if (mapMediator != null) {
                mapMediator.getMapCtrl().setFavoriteScaleLevel(15.0F);
            }
        } else {
            mapMediator.getMapCtrl().setFavoriteScaleLevel(zoomLevel);
        }
    }

    @Override
    public void onMyLocationModeChanged(MyLocationConfiguration.LocationMode locationMode) {
        // A mode outside the three cases logs empty brackets.
        String mode = "";
        switch (locationMode) {
            case NORMAL:
                mode = "NORMAL";
                break;
            case COMPASS:
                mode = "COMPASS";
                break;
            case FOLLOWING:
                mode = "FOLLOWING";
                break;
            default:
                break;
        }
        NavigateLogUtil.log("maplog", String.format("[%s]=====定位模式切换=====", mode));
    }

    public void setMyLocatonMode() {
        // A DISAPPEAR car marker is treated as having no own position, so a new location is
        // requested when online and a failure toast is shown when offline.
        if (mapMediator.getMapViewController().getMapViewConfiguration().lastMyCarMarkerStyle == MyCarMarkerStyle.DISAPPEAR) {
            if (NetworkUtils.isNetworkConnected(mainView.getContext())) {
                mapMediator.requestLocation();
            } else {
                ToastUtils.show(mainView.getContext(), R.string.location_fail_hint);
            }
        } else {
            // After a home or company tap, the button asks the listener to show the whole route.
            if (routeType == TYPE_GO_HOME || routeType == TYPE_GO_COMPANY) {
                //全览线路
                if (listener != null) {
                    listener.onClick(MSG_SEE_WHOLE_LINE);
                }
            } else {
                // Otherwise it forces FOLLOWING mode and asks the listener to remove any
                // whole-route line.
                setNextMyLocatonMode(MyLocationConfiguration.LocationMode.FOLLOWING);
                if (listener != null) {
                    listener.onClick(MSG_REMOVE_WHOLE_LINE);
                }
            }
        }
    }

    /**
     * Returns the mode in effect before the call, or null when there is no map control. It changes
     * the mode only when it differs from modeTo, and it turns on compass-direction following at
     * the same time.
     */
    private MyLocationConfiguration.LocationMode setNextMyLocatonMode(MyLocationConfiguration.LocationMode modeTo) {
        MapCtrl mapCtrl = mapMediator.getMapCtrl();
        MyLocationConfiguration.LocationMode currentMode = null;
        if (mapCtrl != null) {
            currentMode = mapCtrl.getMyLocationMode();
            if (currentMode != modeTo) {
                mapCtrl.setMapFollowCompassDirection(true);
                mapCtrl.setMyLocationMode(modeTo, 0);
            }
        }
        return currentMode;
    }

    /**
     * Maps each of the three modes to its drawable, and returns 0 for any other value, including
     * null.
     */
    private int getLocationModeIcon(MyLocationConfiguration.LocationMode mode) {
        int resId = 0;
        if (mode == MyLocationConfiguration.LocationMode.FOLLOWING) {
            resId = R.drawable.mapnorth;
        } else if (mode == MyLocationConfiguration.LocationMode.COMPASS) {
            resId = R.drawable.carup;
        } else if (mode == MyLocationConfiguration.LocationMode.NORMAL) {
            resId = R.drawable.location_light;
        }
        return resId;
    }
}
