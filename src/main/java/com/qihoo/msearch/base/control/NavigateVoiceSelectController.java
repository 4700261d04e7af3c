/*
 * Shows a panel for choosing how navigation voice plays: phone channel, maximum volume, mute or
 * Bluetooth channel. It keeps the chosen icon, a short status text and the audio route in step.
 * The "navi_voice_bluetooth" setting (0 prefers Bluetooth, 1 prefers the phone) is read by
 * setBlueToothVoice, which checks the live Bluetooth state and routes sound through
 * MapAudioManager. choosePhoneVoice and chooseBluetoothVoice only update icons and record the
 * choice in choosevoice. One Handler hides the status text and the panel five seconds after they
 * appear, and the isLowVolume flag brings a low-volume warning back once other text times out.
 */
package com.qihoo.msearch.base.control;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.msearch.base.manager.MapManager;
import com.qihoo.msearch.base.plugin.LogUtil;
import com.qihoo.msearch.base.shadowviewhelper.ShadowProperty;
import com.qihoo.msearch.base.shadowviewhelper.ShadowViewHelper;
import com.qihoo.msearch.base.utils.DisplayUtils;
import com.qihoo.msearch.base.utils.DotUtils;
import com.qihoo.msearch.base.utils.MapAudioManager;
import com.qihoo.msearch.base.utils.NavigateLogUtil;
import com.qihoo.msearch.base.utils.SettingManager;
import com.qihoo.msearch.map.R;

import java.lang.reflect.Method;

public class NavigateVoiceSelectController extends ViewController<RelativeLayout> implements View.OnClickListener {
    /**
     * Unselected icons for the four options, indexed by the IMAGE_* constants below; resumeImage
     * resets every option to these.
     */
    int[] imagearrbase = new int[]{R.drawable.base_phone_voice, R.drawable.base_max_voice,//图片数组
            R.drawable.base_slient_voice, R.drawable.base_bluetooth_voice};
    /**
     * Highlighted icons for the selected option, in the same index order.
     */
    int[] imagearrchoose = new int[]{R.drawable.choose_phone_voice, R.drawable.choose_max_voice,
            R.drawable.choose_slient_voice, R.drawable.choose_bluetooth_voice};
    /**
     * Icons for iv_choose_voice, the button that opens the panel, so it reflects the current
     * option.
     */
    int[] imagearrbase_choose = new int[]{R.drawable.base_choose_phone, R.drawable.base_choose_max,
            R.drawable.base_choose_slient, R.drawable.base_choose_bluetooth};
    final int IMAGE_PHONE_VOICE = 0;
    final int IMAGE_MAX_VOICE = 1;
    final int IMAGE_MUTE_VOICE = 2;
    final int IMAGE_BULETOOTH_VOICE = 3;
    /**
     * Panel holding the four option rows; toggled by ll_voice_hint and auto-hidden by
     * MSG_LL_HIND_VOICE_MISS.
     */
    private LinearLayout ll_hind_voice;//线性布局
    MapManager mapManager;//地图引擎
    private ImageView iv_choose_voice;//图片
    private ImageView iv_phone_voice, iv_max_voice, iv_mute_voice, iv_bluetooth_voice;//图片
    private LinearLayout ll_phone_voice, ll_max_voice, ll_mute_voice, ll_bluetooth_voice;//线性布局
    private LinearLayout ll_voice_hint;//线性布局
    /**
     * Transient status text; setVoiceText shows it for five seconds.
     */
    private TextView tv_info_voice;//文本
    private boolean isDark;
    Context mContext;

    public NavigateVoiceSelectController(MapManager mapManager, Context context) {
        this.mapManager = mapManager;
        // mAudioManager reads and sets stream volume, while mapAudioManager switches output
        // between headset and speaker.
        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        mapAudioManager = new MapAudioManager(context);
        mContext = context;
    }

    @Override
    protected void initAfterSetMainView(RelativeLayout mainView) {
        ll_hind_voice = (LinearLayout) mainView.findViewById(R.id.ll_hind_voice);//线性布局
        ll_hind_voice.setOnClickListener(this);
        ll_phone_voice = (LinearLayout) mainView.findViewById(R.id.ll_phone_voice);//线性布局
        ll_phone_voice.setOnClickListener(this);
        ll_mute_voice = (LinearLayout) mainView.findViewById(R.id.ll_mute_voice);//线性布局
        ll_mute_voice.setOnClickListener(this);
        ll_bluetooth_voice = (LinearLayout) mainView.findViewById(R.id.ll_bluetooth_voice);//线性布局
        ll_bluetooth_voice.setOnClickListener(this);
        ll_max_voice = (LinearLayout) mainView.findViewById(R.id.ll_max_voice);//线性布局
        ll_max_voice.setOnClickListener(this);
        iv_phone_voice = (ImageView) mainView.findViewById(R.id.iv_phone_voice);//图片
        iv_max_voice = (ImageView) mainView.findViewById(R.id.iv_max_voice);//图片
        iv_mute_voice = (ImageView) mainView.findViewById(R.id.iv_mute_voice);//图片
        iv_bluetooth_voice = (ImageView) mainView.findViewById(R.id.iv_bluetooth_voice);//图片
        iv_choose_voice = (ImageView) mainView.findViewById(R.id.iv_choose_voice);//图片
        ll_voice_hint = (LinearLayout) mainView.findViewById(R.id.ll_voice_hint);//线性布局
        ll_voice_hint.setOnClickListener(this);

        tv_info_voice = (TextView) mainView.findViewById(R.id.tv_info_voice);//文本
        tv_info_voice.setVisibility(View.GONE);
        // The default of 0 means that with no saved choice, Bluetooth is preferred whenever a
        // device is connected.
        int voice_bluetooth = SettingManager.getInstance().getInt("navi_voice_bluetooth", 0);

        // Routes audio first; the branch below repeats the icon choice and adds the status text.
        setBlueToothVoice();
        // The Bluetooth row is shown only while a device is connected; otherwise the phone channel
        // is selected whatever the setting holds.
        if (getBlueToothConnected()) {
            ll_bluetooth_voice.setVisibility(View.VISIBLE);
            if (voice_bluetooth == 0) {
                chooseBluetoothVoice();
                setVoiceText("蓝牙声道");

            } else {
                choosePhoneVoice();
                setVoiceText("手机声道");
            }
        } else {
            choosePhoneVoice();
            setVoiceText("手机声道");
        }
        if (ll_hind_voice != null) {
            // Adds a soft shadow under the panel: black at alpha 0x33 (51 of 255, about 20%),
            // offset 2 down, blur 2, corner radius 27, each value passed through
            // DisplayUtils.toPixel.
            ShadowProperty sp = new ShadowProperty()
                    .setShadowColor(0x33000000)
                    .setShadowDx(DisplayUtils.toPixel(0))
                    .setShadowDy(DisplayUtils.toPixel(2))
                    .setShadowRadius(DisplayUtils.toPixel(2))
                    .setCornerRadius(DisplayUtils.toPixel(27));
            ShadowViewHelper.bindShadowHelper(sp, ll_hind_voice);

        }
    }

    @Override
    public void onClick(View v) {

        int id = v.getId();
        if (id == R.id.ll_voice_hint) {//语音提示栏
            DotUtils.onEvent("cl_lkkb_voice");
            // A pending auto-hide is cancelled first so it cannot close a panel that this click
            // reopens.
            secondHandler.removeMessages(MSG_LL_HIND_VOICE_MISS);
            if (ll_hind_voice.getVisibility() == View.VISIBLE) {
                ll_hind_voice.setVisibility(View.GONE);
            } else {
                // Connection state is checked on each opening, since a device may connect or drop
                // between openings.
                if (getBlueToothConnected()) {
                    ll_bluetooth_voice.setVisibility(View.VISIBLE);
                } else {
                    ll_bluetooth_voice.setVisibility(View.GONE);
                }
                ll_hind_voice.setVisibility(View.VISIBLE);
                // The panel closes by itself after five seconds unless a click or onMapClick
                // closes it sooner.
                secondHandler.sendEmptyMessageDelayed(MSG_LL_HIND_VOICE_MISS, 5000);
                if (mapManager.getMapMediator().getNavigateVolumeController() != null) {
                    // Hides the volume bars of the volume controller so they do not overlap the
                    // open panel.
                    mapManager.getMapMediator().getNavigateVolumeController().setVolumeGone();
                }
            }
        } else if (id == R.id.ll_phone_voice) {//手机声道

            changeToPhoneVoice();
            // changeToPhoneVoice has just stored 1, so this call switches to the speaker whether
            // or not Bluetooth is connected.
            setBlueToothVoice();
        } else if (id == R.id.ll_max_voice) {//最大
            resumeImage();
            ll_hind_voice.setVisibility(View.GONE);
            iv_choose_voice.setImageResource(imagearrbase_choose[IMAGE_MAX_VOICE]);
            iv_max_voice.setImageResource(imagearrchoose[IMAGE_MAX_VOICE]);
            setVoiceEnable(true);
            // Clearing the flag stops the handler from bringing the low-volume text back when this
            // message expires.
            isLowVolume = false;
            // Sets the music stream to its device maximum; flags 0 shows no system volume UI.
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
            if (mapMediator.getFlyNaviGuideInfoController() != null) {
                mapMediator.getFlyNaviGuideInfoController().showVoiceHintOn();

            }
            if (mapMediator.getGuideInfoController() != null) {
                mapMediator.getGuideInfoController().showVoiceHintOn();
            }
            setVoiceText("最大音量");
        } else if (id == R.id.ll_mute_voice) {//静音
            resumeImage();
            ll_hind_voice.setVisibility(View.GONE);
            iv_choose_voice.setImageResource(imagearrbase_choose[IMAGE_MUTE_VOICE]);
            iv_mute_voice.setImageResource(imagearrchoose[IMAGE_MUTE_VOICE]);
            // Turns voice prompts off only; stream volume is untouched, and the next
            // setVoiceEnable(true) turns prompts back on.
            setVoiceEnable(false);
            setVoiceText("静音开启");
        } else if (id == R.id.ll_bluetooth_voice) {//蓝牙
            chooseBluetoothVoice();
            setVoiceEnable(true);
            setVoiceText("蓝牙声道");
            // Saving 0 first makes setBlueToothVoice route to the headset; if the device has
            // disconnected, it falls back to the phone channel and icons.
            SettingManager.getInstance().putInt("navi_voice_bluetooth", 0);
            setBlueToothVoice();
        }
    }

    /**
     * 还原资源文件
     */
    void resumeImage() {
        iv_phone_voice.setImageResource(imagearrbase[IMAGE_PHONE_VOICE]);
        iv_max_voice.setImageResource(imagearrbase[IMAGE_MAX_VOICE]);
        iv_mute_voice.setImageResource(imagearrbase[IMAGE_MUTE_VOICE]);
        iv_bluetooth_voice.setImageResource(imagearrbase[IMAGE_BULETOOTH_VOICE]);
    }

    /**
     * Replaces any earlier status text and restarts its timer; removing the pending message keeps
     * an older timer from hiding the new text early.
     */
    void setVoiceText(String str) {
        tv_info_voice.setText(str);
        tv_info_voice.setVisibility(View.VISIBLE);
        secondHandler.removeMessages(INFO_VOICE_MESSAGE);
        secondHandler.sendEmptyMessageDelayed(INFO_VOICE_MESSAGE, 5000);
    }

    private BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

    /**
     * 判断蓝牙是否连接
     */
    private boolean getBlueToothConnected() {
        Method method = null;
        try {
            method = BluetoothAdapter.class.getDeclaredMethod("getConnectionState");
            method.setAccessible(true);
            int state = (Integer) method.invoke(mBluetoothAdapter);
            if (state == BluetoothAdapter.STATE_CONNECTED) {
                NavigateLogUtil.log("bluetoothSound", "BluetoothAdapter.STATE_CONNECTED");
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * What codes for the two delayed messages on secondHandler.
     */
    final int INFO_VOICE_MESSAGE = 10;
    final int MSG_LL_HIND_VOICE_MISS = 11;

    @SuppressLint("HandlerLeak")
    private Handler secondHandler = new Handler() {
        @SuppressLint("NewApi")
        @Override
        public void handleMessage(Message msg) {
            try {
                if (msg.what == INFO_VOICE_MESSAGE) {
                    secondHandler.removeMessages(INFO_VOICE_MESSAGE);
                    tv_info_voice.setVisibility(View.GONE);
                    if (isLowVolume) {
                        onVolumeLowerInside();
                    }
                } else if (msg.what == MSG_LL_HIND_VOICE_MISS) {
                    secondHandler.removeMessages(MSG_LL_HIND_VOICE_MISS);
                    ll_hind_voice.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * 地图点击回调
     */
    public void onMapClick() {
        // A map tap closes the panel at once and drops its pending auto-hide.
        secondHandler.removeMessages(MSG_LL_HIND_VOICE_MISS);
        ll_hind_voice.setVisibility(View.GONE);

    }

    /**
     * 启动语音选择，内部音量低处理
     */
    public void onVolumeLowerInside() {
        // Same warning as onVolumeLower, but it does not touch voice prompts or the selection; the
        // handler uses it to restore the warning after other text expires.
        ll_hind_voice.setVisibility(View.GONE);
        tv_info_voice.setText("音量很低");
        tv_info_voice.setVisibility(View.VISIBLE);
        isLowVolume = true;
    }


    /**
     * True while low volume is reported; set by the two low-volume methods, cleared by the max
     * option and onVolumeHigher.
     */
    boolean isLowVolume = false;

    /**
     * 音量过低回调
     */
    public void onVolumeLower() {
        // Shows the warning with no timer, re-enables voice prompts and restores the phone or
        // Bluetooth icons in case mute was selected.
        ll_hind_voice.setVisibility(View.GONE);
        tv_info_voice.setText("音量很低");
        tv_info_voice.setVisibility(View.VISIBLE);
        isLowVolume = true;
        setVoiceEnable(true);
        backVoiceSelect();

    }

    AudioManager mAudioManager;
    /**
     * Stays -1 until a channel is first chosen; backVoiceSelect does nothing in that state.
     */
    int choosevoice = -1;//1蓝牙，2手机
    final int PHONEVOICE = 2;
    final int BLUETOOTHVOICE = 1;

    /**
     * 选择蓝牙声道
     */
    public void chooseBluetoothVoice() {
        // Changes icons and choosevoice only; it neither routes audio nor saves the setting.
        resumeImage();
        ll_hind_voice.setVisibility(View.GONE);
        iv_choose_voice.setImageResource(imagearrbase_choose[IMAGE_BULETOOTH_VOICE]);
        iv_bluetooth_voice.setImageResource(imagearrchoose[IMAGE_BULETOOTH_VOICE]);
        choosevoice = BLUETOOTHVOICE;
    }

    /**
     * 选择手机声道
     */
    public void choosePhoneVoice() {
        resumeImage();
        ll_hind_voice.setVisibility(View.GONE);
        iv_choose_voice.setImageResource(imagearrbase_choose[IMAGE_PHONE_VOICE]);
        iv_phone_voice.setImageResource(imagearrchoose[IMAGE_PHONE_VOICE]);
        choosevoice = PHONEVOICE;
    }


    /**
     * 切换到手机声道
     */
    public void changeToPhoneVoice() {

        setVoiceEnable(true);
        choosePhoneVoice();
        setVoiceText("手机声道");
        // Storing 1 makes later setBlueToothVoice calls and NavigateVolumeController treat the
        // phone as chosen even while Bluetooth stays connected.
        SettingManager.getInstance().putInt("navi_voice_bluetooth", 1);
    }

    /**
     * 设置语音播报开启或关闭
     */
    private void setVoiceEnable(boolean voiceenable) {
        // Keeps the current speak role and flips only the enabled flag.
        int speakrole = mapManager.getMapMediator().getSpeakRole();
        mapManager.getMapMediator().enableVoicePrompt(voiceenable, speakrole);
    }

    /**
     * 音量高回调
     */
    public void onVolumeHigher() {
        // Clears the warning and the flag at once, then restores prompts and the remembered
        // channel icons.
        setVoiceEnable(true);
        tv_info_voice.setVisibility(View.GONE);
        isLowVolume = false;
        backVoiceSelect();
    }

    /**
     * 系统音量高时，界面上静音背景也需恢复
     */
    private void backVoiceSelect() {
        // Re-applies icons only; the audio route is not changed here.
        if (choosevoice == PHONEVOICE) {
            choosePhoneVoice();
        } else if (choosevoice == BLUETOOTHVOICE) {
            chooseBluetoothVoice();
        }
    }

    private MapAudioManager mapAudioManager;

    /**
     * 设置蓝牙声道
     */
    public void setBlueToothVoice() {
        // With Bluetooth connected, a stored 0 selects the headset and 1 the speaker, and any
        // other value changes nothing. Without a connection the speaker is used whatever the
        // setting. Exceptions are caught and printed so a routing failure does not reach the
        // caller.
        NavigateLogUtil.log("bluetoothSound", " setBlueToothVoice ");
        try {
            int voice_bluetooth = SettingManager.getInstance().getInt("navi_voice_bluetooth", 0);
            // Stream volume is logged before and after switching, so a change caused by routing
            // shows in the log.
            NavigateLogUtil.log("bluetoothSound", " begin_voice_size = " + mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
            if (getBlueToothConnected()) {//blue tooth is connected
                if (voice_bluetooth == 0) {//choose blue tooth voice
                    chooseBluetoothVoice();
                    mapAudioManager.changeToHeadset(0);
                    LogUtil.d("bluetoothSound", "voice_bluetooth==0 MODE_NORMAL0");
                } else if (voice_bluetooth == 1) {//choose phone voice
                    NavigateLogUtil.log("bluetoothSound", " voice_bluetooth == 1");
                    mapAudioManager.changeToSpeaker(AudioManager.STREAM_MUSIC);
                    choosePhoneVoice();
                }
            } else {//blue tooth is disconnected
                choosePhoneVoice();
                mapAudioManager.changeToSpeaker(0);
                NavigateLogUtil.log("bluetoothSound", " voice_bluetooth == 0 STATE_DISCONNECTED");
            }
            NavigateLogUtil.log("bluetoothSound", " end_voice_size = " + mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 实时光效开关
     */
    public void onLightChanged(boolean isDark) {
        // Before the main view is set, only isDark is stored and no view is touched; otherwise the
        // three backgrounds switch between night and day drawables.
        this.isDark = isDark;
        if (mainView != null) {
            if (isDark) {
                ll_voice_hint.setBackground(mainView.getResources().getDrawable(R.drawable
                        .control_bg_night_voice));
                ll_hind_voice.setBackground(mainView.getResources().getDrawable(R.drawable
                        .voice_corner_choose_night));
                tv_info_voice.setBackground(mainView.getResources().getDrawable(R.drawable
                        .voice_text_corner_night));
            } else {
                ll_voice_hint.setBackground(mainView.getResources().getDrawable(R.drawable
                        .control_bg));
                ll_hind_voice.setBackground(mainView.getResources().getDrawable(R.drawable
                        .voice_corner_choose));
                tv_info_voice.setBackground(mainView.getResources().getDrawable(R.drawable
                        .voice_text_corner));
            }
        }
    }
}
