/*
 * Runs a screen that shows over the lock screen and turns the display on, starts the QHNavi voice
 * engine with traffic and EEye prompts, and feeds it location fixes so it can give spoken
 * guidance. onCreate calls initView, which initialises QHAppFactory and QHLocationManager and then
 * builds the engine in initNavi before initLocation starts one-second location updates, so mNavi
 * already exists when the first fix reaches onReceiveLocation. When the engine wants to speak it
 * calls onPlayText, which vibrates and shows the text in the subtitle view. Swiping the content
 * away finishes the activity, and onDestroy releases the phone listener, engine, location client
 * and factory in that order.
 */
package com.qihoo.msearch.base.utils;

import android.annotation.SuppressLint;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.qihoo.msearch.map.R;
import com.norbelix.mobile.lbs.appfactory.QHAppFactory;
import com.norbelix.mobile.lbs.location.IQHLocationListener;
import com.norbelix.mobile.lbs.location.QHLocation;
import com.norbelix.mobile.lbs.location.QHLocationClientOption;
import com.norbelix.mobile.lbs.location.QHLocationManager;
import com.norbelix.mobile.lbs.navi.IQNaviListener;
import com.norbelix.mobile.lbs.navi.IQNoRouteListener;
import com.norbelix.mobile.lbs.navi.QHGuideInfo;
import com.norbelix.mobile.lbs.navi.QHNavi;
import com.norbelix.mobile.lbs.navi.QHNaviLocation;
import com.norbelix.mobile.lbs.navi.QHSignInfo;
import com.norbelix.mobile.lbs.navi.QHTrafficInstruction;
import com.romainpiel.shimmer.Shimmer;
import com.romainpiel.shimmer.ShimmerTextView;

import java.io.File;

public class QSRSelfTrafficActivity extends FragmentActivity implements View.OnClickListener,
        IQHLocationListener, IQNaviListener, IQNoRouteListener {

    private AudioManager mAudioManager;
    private QSRSwipeBackLayout backLayout;
    private TextView traffictv;
    /**
     * Set from the "flag" extra in initView and true when the intent has no extras; if extras
     * exist but lack "flag", Bundle.getBoolean gives false.
     */
    private boolean bInit = true;
    private ShimmerTextView shimmertv;
    private Shimmer shimmer;
    private static final int mScanSpanIdle = 10000;
    private static final int mScanSpanNavi = 1000;
    private QHLocationManager mLocationClient = null;
    private QHLocationClientOption locationOptionIdle;
    private QHLocationClientOption locationOptionNavi;

    private QHNavi mNavi;
    private TelephoneStateListener telephoneStateListener;
    private MapAudioManager mapAudioManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets the window appear above the keyguard with the wallpaper behind it, and turns the
        // screen on when the window opens.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_SHOW_WALLPAPER
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        setContentView(R.layout.activity_self_traffic);
        initView();
    }

    /**
     * Called from the swipe-back listener; it passes true to SystemUtils.lockOrUnLockScreen before
     * finishing.
     */
    protected void onBackKey() {
        SystemUtils.lockOrUnLockScreen(this, true);
        finish();
    }

    @SuppressLint("MissingPermission")
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.playTest) {
            // The test button speaks a fixed test sentence through the same queued path as every
            // other prompt.
            playText("这是一个测试");
        }
    }

    protected void playText(final String text) {
        // Posting to the main looper runs the engine call on the main thread, and the null check
        // runs only when the runnable executes, so a prompt queued before onDestroy clears mNavi
        // is dropped rather than sent to a released engine.
        new Handler(getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mNavi != null) {
                    mNavi.playText(text, true);
                }
            }
        });
    }

    protected void initView() {
        SystemUtils.wakeScreen(this);
        Bundle args = getIntent().getExtras();
        if (args != null) {
            bInit = args.getBoolean("flag");
        } else {
            bInit = true;
        }
        findViewById(R.id.playTest).setOnClickListener(this);
        traffictv = (TextView) findViewById(R.id.sub_title);
        backLayout = (QSRSwipeBackLayout) findViewById(R.id.back_layout);
        backLayout.setSwipeBackListener(new QSRSwipeBackLayout.SwipeBackListener() {
            @Override
            public void onFinish() {
                onBackKey();
            }
        });
        shimmertv = (ShimmerTextView) findViewById(R.id.shimmer_tv);
        shimmer = new Shimmer();
        shimmer.start(shimmertv);
        // The two factory init calls come before initNavi and initLocation, which create the
        // engine and the location client.
        QHAppFactory.init(getApplicationContext());
        QHAppFactory.setDebugMode(true);
        QHLocationManager.init(getApplicationContext());
        initNavi();
        initLocation();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Teardown undoes initAudioManager, initNavi and initLocation, and each reference is
        // nulled so a runnable still queued by playText, or a late location callback, finds no
        // engine.
        if (telephoneStateListener != null) {
            telephoneStateListener.stop();
        }
        if (mNavi != null) {
            mNavi.release();
            mNavi = null;
        }
        if (mLocationClient != null) {
            mLocationClient.destroy();
            mLocationClient = null;
        }
        // QHAppFactory.done runs last, after the engine and location client created under it are
        // gone.
        QHAppFactory.done();
    }

    /**
     * The AudioManager taken from MapAudioManager is the one onPlayText adjusts, and the same
     * MapAudioManager is handed to the phone-state listener that onDestroy stops.
     */
    protected void initAudioManager() {
        mapAudioManager = new MapAudioManager(this);
        mAudioManager = mapAudioManager.getAudioManager();
        telephoneStateListener = new TelephoneStateListener();
        telephoneStateListener.begin(getApplicationContext(), mapAudioManager);
    }

    /**
     * Maps a speaker role to a voice package under the cache's tts folder; for example,
     * kSpeakerMaleChinese gives <cacheDir>/tts/backend_xiaofeng_lpc2wav_22k_pf_mixed_v1.1.0, and
     * any other role returns null.
     */
    protected String getVoiceStrPath(int speakRole) {
        String voiceDir = getCacheDir() + File.separator + "tts" + File.separator;
        String strResFile = null;
        // 设置发音人语音包
        if (speakRole == QHNavi.kSpeakerFemaleChinese) {
            strResFile = voiceDir + "backend_xuanxuan_lpc2wav_22k_pf_mixed_v1.1.0";
        } else if (speakRole == QHNavi.kSpeakerMaleChinese) {
            strResFile = voiceDir + "backend_xiaofeng_lpc2wav_22k_pf_mixed_v1.1.0";
        } else if (speakRole == QHNavi.kSpeakerBoyChinese) {
            strResFile = voiceDir + "backend_tiantian_lpc2wav_22k_pf_mixed_v1.0.0";
        } else if (speakRole == QHNavi.kSpeakerGirlChinese) {
            strResFile = voiceDir + "backend_tangtang_lpc2wav_22k_pf_mixed_v1.3.0";
        }
        return strResFile;
    }

    protected void setSpeakerRole(int speakRole) {
        if (null != mNavi) {
            // 设置发音人。
            String resFile = getVoiceStrPath(speakRole);
            // The role is switched only when addCustomResFile returns true for that file;
            // otherwise the engine keeps its current speaker.
            boolean isExist = mNavi.addCustomResFile(speakRole, resFile);
            if (isExist) {
                mNavi.setSpeakerRole(speakRole);
            }
        }
    }

    protected void initNavi() {

        // Audio setup runs before the engine is created; any exception is only printed and skips
        // the setup steps after it.
        try {
            initAudioManager();
            mNavi = new QHNavi();
            mNavi.create();
            mNavi.SwitchService(true);
            mNavi.setNaviListener(this);
            mNavi.setNoRouteListener(this);
            mNavi.setGuidePromptMode(QHNavi.kPromptModeSimple);
            mNavi.setEEyePromptEnable(true);
            mNavi.setTrafficPromptEnable(true);
            // The welcome prompt goes through playText, so it is queued on the main looper and
            // spoken only after onCreate returns.
            playText("欢迎进入屏保播报页面");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void initLocation() {
        QHLocationManager.setDebug(true);
        locationOptionIdle = new QHLocationClientOption();
        locationOptionIdle.setOpenGps(true);
        locationOptionIdle.setMinDistance(0);
        locationOptionIdle.setGpsSatellitesEnable(false);
        locationOptionIdle.setScanSpan(10 * 1000);
        locationOptionIdle.setNeedAddress(true);
        locationOptionIdle.setOfflineLocationEnable(true);
        locationOptionIdle.setGpsTimeOut(60000);
        locationOptionIdle.setCustomAccuracy(200);
        locationOptionIdle.setIndoorLoc(true);

        // Navigation profile: a fix every 1000 ms with GPS and satellite data on and a minimum
        // distance of 0, so updates still arrive while the device stands still.
        locationOptionNavi = new QHLocationClientOption();
        locationOptionNavi.setScanSpan(1000);
        locationOptionNavi.setGpsSatellitesEnable(true);
        locationOptionNavi.setOpenGps(true);
        locationOptionNavi.setMinDistance(0);
        locationOptionNavi.setIndoorLoc(true);

        mLocationClient = QHLocationManager.makeInstance(getApplicationContext());
        // Updates are delivered on the main looper, so onReceiveLocation runs on the same thread
        // as onDestroy and playText's runnables.
        mLocationClient.requestLocationUpdates(locationOptionNavi, this, Looper.getMainLooper());
    }

    /**
     * The remaining listener callbacks are empty; engine and location events act only through
     * onPlayText and onReceiveLocation.
     */
    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {

    }

    @Override
    public void onNoRouteWarnInfo(QHSignInfo qhSignInfo, QHSignInfo qhSignInfo1) {

    }

    @Override
    public void onNoRouteTrafficInfo(QHTrafficInstruction[] qhTrafficInstructions) {

    }

    @Override
    public void onNaviLocationChanged(QHNaviLocation qhNaviLocation) {

    }

    @Override
    public void onGuideInfoChanged(QHGuideInfo qhGuideInfo) {

    }

    @Override
    public void onYawed() {

    }

    @Override
    public void onArrivedDest(float v) {

    }

    @Override
    public void onWayPoint(int i) {

    }

    @Override
    public void onAvoidJamAuto(int i) {

    }

    /**
     * Called by the engine for each phrase: vibrates for 200 ms, passes "SmartPA_lowpower=off" to
     * setParameters when the audio manager exists, posts the text to the subtitle view on the main
     * thread, and returns true.
     */
    @Override
    public boolean onPlayText(final String text, final int i, final int i1) {
        ((Vibrator)getSystemService(VIBRATOR_SERVICE)).vibrate(200);
        if(mAudioManager != null) {
            mAudioManager.setParameters("SmartPA_lowpower=off");
        }
        new Handler(getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (traffictv != null) {
                    traffictv.setText(text);
                }
            }
        });
        return true;
    }

    @Override
    public void onReceiveLocation(QHLocation qhLocation) {
        // Only fixes whose getType() is 1 reach the engine; bearing, speed, altitude and accuracy
        // are cast to int, so a speed of 12.8 becomes 12, while longitude, latitude and time pass
        // as returned.
        if (qhLocation != null && null != mNavi) {
            if (qhLocation.getType() == 1) {
                mNavi.updateLocation(0,
                        qhLocation.getLongitude(),
                        qhLocation.getLatitude(),
                        (int) qhLocation.getBearing(),
                        (int) qhLocation.getSpeed(),
                        (int) qhLocation.getAltitude(),
                        (int) qhLocation.getAccuracy(),
                        qhLocation.getTime());
            }
        }
    }

    @Override
    public void onLocationError(int i) {

    }

}
