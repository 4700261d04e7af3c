/*
 * Builds the driving navigation settings panel and keeps each control in step with values stored
 * through SettingManager. createView inflates a portrait or landscape layout into mainView and
 * reads the stored values. It marks the matching buttons, then attaches listeners that write each
 * change back and, when a NavigateFragment is present, ask it to apply the change. The three
 * route-avoidance check boxes share one bitmask saved under "carpolicy114", which putPolicy
 * rebuilds from the checks and policyArray maps. setViewGone and the listener setters take effect
 * only if called before createView, and settPaddingViewVisible needs the views that createView
 * looks up.
 */
package com.qihoo.msearch.base.control;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.msearch.base.rom.AuthUtils;
import com.qihoo.msearch.base.utils.DotUtils;
import com.qihoo.msearch.base.utils.SettingManager;
import com.qihoo.msearch.debug.TestActivity;
import com.qihoo.msearch.fragment.NavigateFragment;
import com.qihoo.msearch.map.R;
import com.qihoo.msearch.view.CustomFloatView;
import com.norbelix.mobile.lbs.navi.QHNavi;

/**
 * 路线偏好设置
 *
 */
public class NaviSettingViewController extends ViewController<ViewGroup> implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Number of quick successive taps on the title row that opens TestActivity; onClick compares
     * the running count against it.
     */
    private static final int COUNT_MAX = 7;

    public static final String TAG = "SettingNavigateViewController";

    public static boolean isShortCutItemClick = false;
    private int count;

    private CountController mTimeHandler;

    public OnBackClickListener onBackClickListener;

    private CheckBox cb_navi_hover;

    /**
     * The padding view's click handler calls this without a null check, so it has to be set before
     * that view can be tapped.
     */
    public OnPaddingClickListener onPaddingClickListener;

    private View tv_padding_view;

    private RelativeLayout rl_line_refer;
    private RelativeLayout rl_voice_content;
    private RelativeLayout rl_route_jam;
    private RelativeLayout rl_navi_view;
    private RelativeLayout rl_first_page_hint_box;

    /**
     * Shown only in the portrait layout; createView hides it in landscape.
     */
    private View v_padding;

    public void setOnBackClickListener(OnBackClickListener listener) {
        onBackClickListener = listener;
    }

    public void setOnPaddingClickListener(OnPaddingClickListener onPaddingClickListener) {
        this.onPaddingClickListener = onPaddingClickListener;
    }

    @Override
    protected void initAfterSetMainView(ViewGroup view) {
    }

    /**
     * Maps each avoidance check-box id to whether it is on; created in createView, so putPolicy
     * and setChecked need createView to have run first.
     */
    private SparseArray<Boolean> checks;

    /**
     * Maps each avoidance check-box id to its bit in the stored policy, built from policy_ids and
     * values.
     */
    private SparseIntArray policyArray;

    /**
     * policy_ids and values are parallel arrays: the same index pairs a check-box id with bit 1, 2
     * or 4.
     */
    int[] policy_ids = {R.id.rb_elude_block, R.id.rb_elude_highway, R.id.rb_elude_toll_station};
    int[] values = {1, 2, 4};

    /**
     * Set by setViewGone; when true, createView hides the five rows found there.
     */
    private boolean mVisible = false;

    /**
     * Sums the bit of every check box whose flag is on, e.g. block (1) plus toll station (4) saves
     * 5, and createView later decodes 5 back with the masks 1, 2 and 4.
     */
    protected void putPolicy() {
        int policy = 0;
        for (int i = 0; i < checks.size(); i++) {
            int keyAt = checks.keyAt(i);
            Boolean check = checks.get(keyAt, false);
            if (check) {
                policy += policyArray.get(keyAt);
            }
        }
        SettingManager.getInstance().putInt("carpolicy114", policy);
    }

    /**
     * Flips the stored flag instead of taking the box's new state, so flag and box must start out
     * equal; createView restores the boxes before attaching listeners for that reason. Ids other
     * than the three boxes change nothing but still rewrite the unchanged policy.
     */
    public void setChecked(int checkedId) {
        if (checkedId == R.id.rb_elude_block) {
            checks.put(checkedId, !checks.get(checkedId, false));
        } else if (checkedId == R.id.rb_elude_highway) {
            checks.put(checkedId, !checks.get(checkedId, false));
        } else if (checkedId == R.id.rb_elude_toll_station) {
            checks.put(checkedId, !checks.get(checkedId, false));
        }
        putPolicy();
    }

    /**
     * Only read by createView, so it must be called before createView to hide the rows.
     */
    public void setViewGone(boolean visible) {
        mVisible = visible;
    }

    /**
     * Dereferences tv_padding_view, which createView assigns, so this must come after createView.
     */
    public void settPaddingViewVisible(boolean land) {
        if (land) {
            tv_padding_view.setVisibility(View.VISIBLE);
        } else {
            tv_padding_view.setVisibility(View.GONE);
        }
    }

    @SuppressLint("UseSparseArrays")
    public void createView(boolean land) {
        View view = null;

        // Landscape and portrait use different layouts; only the portrait one shows v_padding.
        if (land) {
            view = LayoutInflater.from(mainView.getContext()).inflate(R.layout.navi_setting_viewcontroller_land, null);
            v_padding = view.findViewById(R.id.v_padding);
            v_padding.setVisibility(View.GONE);
        } else {
            view = LayoutInflater.from(mainView.getContext()).inflate(R.layout.navi_setting_viewcontroller, null);
            v_padding = view.findViewById(R.id.v_padding);
            v_padding.setVisibility(View.VISIBLE);
        }

        mainView.addView(view);

        tv_padding_view = view.findViewById(R.id.tv_padding_view);
        tv_padding_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPaddingClickListener.onPaddingClicked();
            }
        });

        rl_line_refer = (RelativeLayout) view.findViewById(R.id.rl_line_refer);
        rl_route_jam = (RelativeLayout) view.findViewById(R.id.rl_route_jam);
        rl_voice_content = (RelativeLayout) view.findViewById(R.id.rl_voice_content);
        rl_navi_view = (RelativeLayout) view.findViewById(R.id.rl_navi_view);
        rl_first_page_hint_box = (RelativeLayout) view.findViewById(R.id.rl_first_page_hint_box);

        // When setViewGone(true) was called, the route, jam, voice content, navigation view and
        // first-page hint rows are hidden.
        if (mVisible) {
            rl_line_refer.setVisibility(View.GONE);
            rl_route_jam.setVisibility(View.GONE);
            rl_voice_content.setVisibility(View.GONE);
            rl_navi_view.setVisibility(View.GONE);
            rl_first_page_hint_box.setVisibility(View.GONE);
        }

        // Both clicks go to onClick: back forwards to onBackClicked, the title row counts taps.
        view.findViewById(R.id.back).setOnClickListener(this);
        view.findViewById(R.id.rl_title).setOnClickListener(this);
        TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
        tv_title.setText("驾车导航设置");

        RadioGroup rg_route_policy = (RadioGroup) view.findViewById(R.id.rg_route_policy);
        // Decodes the bitmask, e.g. a stored 3 turns on jam and highway and leaves toll station
        // off; with nothing stored, 0 turns all three off.
        int policy = SettingManager.getInstance().getInt("carpolicy114", 0);
        boolean avoidJam = (policy & 1) > 0;
        boolean avoidhighway = (policy & 2) > 0;
        boolean avoidfee = (policy & 4) > 0;
        checks = new SparseArray<>(3);
        checks.put(R.id.rb_elude_block, avoidJam);
        checks.put(R.id.rb_elude_highway, avoidhighway);
        checks.put(R.id.rb_elude_toll_station, avoidfee);
        policyArray = new SparseIntArray();
        for (int i = 0; i < policy_ids.length; i++) {
            policyArray.put(policy_ids[i], values[i]);
        }

        // For each flag that is on, the loop position i is passed on, and
        // setRoutePolicyRadioButtonEnable maps 0, 1 and 2 to the block, highway and toll-station
        // boxes. This runs before the listeners below exist, so restoring the boxes does not
        // toggle checks.
        for (int i = 0; i < checks.size(); i++) {
            int keyAt = checks.keyAt(i);
            if (checks.get(keyAt, false)) {
                setRoutePolicyRadioButtonEnable(i, rg_route_policy);
            }
        }

        ((CheckBox) view.findViewById(R.id.rb_elude_block)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setChecked(R.id.rb_elude_block);
            }
        });
        ((CheckBox) view.findViewById(R.id.rb_elude_highway)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setChecked(R.id.rb_elude_highway);
            }
        });
        ((CheckBox) view.findViewById(R.id.rb_elude_toll_station)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setChecked(R.id.rb_elude_toll_station);
            }
        });

        // The restored speaker role comes from mapMediator rather than SettingManager, and it is
        // selected before the listener is attached, so restoring it does not call back.
        RadioGroup rg_voice = (RadioGroup) view.findViewById(R.id.rg_voice);
        int speakrole = mapMediator.getSpeakRole();
        setRadioButtonEnable(speakrole, rg_voice);
        rg_voice.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each recognised button passes the same role both to mapMediator and to the map
                // view controller; any other id only logs the event.
                DotUtils.onEvent("setting_report");
                if (checkedId == R.id.rb_nan) {
                    mapMediator.onVoicePacketSpeakRole(QHNavi.kSpeakerMaleChinese);
                    mapMediator.getMapViewController().setFemaleSpeakRole(QHNavi.kSpeakerMaleChinese);
                } else if (checkedId == R.id.rb_nv) {
                    mapMediator.onVoicePacketSpeakRole(QHNavi.kSpeakerFemaleChinese);
                    mapMediator.getMapViewController().setFemaleSpeakRole(QHNavi.kSpeakerFemaleChinese);
                } else if (checkedId == R.id.rb_yue) {
                    mapMediator.onVoicePacketSpeakRole(QHNavi.kSpeakerBoyChinese);
                    mapMediator.getMapViewController().setFemaleSpeakRole(QHNavi.kSpeakerBoyChinese);
                } else if (checkedId == R.id.rb_girl) {
                    mapMediator.onVoicePacketSpeakRole(QHNavi.kSpeakerGirlChinese);
                    mapMediator.getMapViewController().setFemaleSpeakRole(QHNavi.kSpeakerGirlChinese);
                }
            }
        });

        RadioGroup rg_voice_content = (RadioGroup) view.findViewById(R.id.rg_voice_content);
        // Voice content codes are 0 detail, 1 simple and 2 silence, with detail the default when
        // nothing is stored.
        int voice_content = SettingManager.getInstance().getInt("navivoicecontent", 0);
        setVoiceContentRadioButtonEnable(voice_content, rg_voice_content);
        rg_voice_content.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.rb_voice_detail) {
                    SettingManager.getInstance().putInt("navivoicecontent", 0);
                } else if (checkedId == R.id.rb_voice_simple) {
                    SettingManager.getInstance().putInt("navivoicecontent", 1);
                } else if (checkedId == R.id.rb_voice_silence) {
                    SettingManager.getInstance().putInt("navivoicecontent", 2);
                }
            }
        });

        RadioGroup rg_night = (RadioGroup) view.findViewById(R.id.rg_night);
        // The day/night mode is stored as the string "light", "night" or "auto", defaulting to
        // "auto"; after each save the navigation fragment, when present, reapplies it through
        // initNightMode.
        String nightMode = SettingManager.getInstance().getString("nightmode", "auto");
        setNightRadioButtonEnable(nightMode, rg_night);
        rg_night.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                DotUtils.onEvent("setting_day/night");
                if (checkedId == R.id.rb_light) {
                    SettingManager.getInstance().putString("nightmode", "light");
                    if (getNavigateFragment() != null) {
                        getNavigateFragment().initNightMode();
                    }
                } else if (checkedId == R.id.rb_night) {
                    SettingManager.getInstance().putString("nightmode", "night");
                    if (getNavigateFragment() != null) {
                        getNavigateFragment().initNightMode();
                    }
                } else if (checkedId == R.id.rb_auto) {
                    SettingManager.getInstance().putString("nightmode", "auto");
                    if (getNavigateFragment() != null) {
                        getNavigateFragment().initNightMode();
                    }
                }
            }
        });

        RadioGroup rg_chetou = (RadioGroup) view.findViewById(R.id.rg_chetou);
        // 0 selects rb_chetou, the default, and 1 selects rb_zhengbei; the listener writes the
        // same codes back.
        int carMode = SettingManager.getInstance().getInt("navicarmode", 0);
        setCarModeRadioButtonEnable(carMode, rg_chetou);
        rg_chetou.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.rb_chetou) {
                    SettingManager.getInstance().putInt("navicarmode", 0);
                } else if (checkedId == R.id.rb_zhengbei) {
                    SettingManager.getInstance().putInt("navicarmode", 1);
                }
            }
        });

        cb_navi_hover = (CheckBox) view.findViewById(R.id.cb_navi_hover);
        // The listener is attached before checkHover runs, so if the restored state differs from
        // the layout's, onCheckedChanged fires and goes through onNaviHoverClicked.
        cb_navi_hover.setOnCheckedChangeListener(this);
        checkHover();

        CheckBox cb_navi_scale = (CheckBox) view.findViewById(R.id.cb_navi_scale);
        // This box and the ones after it default to checked when nothing is stored, and each is
        // restored before its listener is set, so restoring writes nothing back.
        boolean naviScaleState = SettingManager.getInstance().getBoolean("navi_scale", true);
        cb_navi_scale.setChecked(naviScaleState);
        cb_navi_scale.setOnCheckedChangeListener(this);

        CheckBox cb_parking = (CheckBox) view.findViewById(R.id.cb_navi_parking);
        boolean parkState = SettingManager.getInstance().getBoolean("naviparking", true);
        cb_parking.setChecked(parkState);
        cb_parking.setOnCheckedChangeListener(this);

        CheckBox cb_navi_henshu = (CheckBox) view.findViewById(R.id.cb_navi_hengshu);
        boolean naviHenshuState = SettingManager.getInstance().getBoolean("navihenshu", true);
        cb_navi_henshu.setChecked(naviHenshuState);
        cb_navi_henshu.setOnCheckedChangeListener(this);

        CheckBox cb_home_tips = (CheckBox) view.findViewById(R.id.cb_home_tips);
        boolean  isHomepopTips=SettingManager.getInstance().getBoolean("home_pop_tips", true);
        cb_home_tips.setChecked(isHomepopTips);
        cb_home_tips.setOnCheckedChangeListener(this);
    }

    /**
     * Looks the fragment up by tag on the host activity each time; it returns null when no such
     * fragment is added, which every caller checks.
     */
    private NavigateFragment getNavigateFragment() {
        return (NavigateFragment) mapMediator.getHostActivity().getSupportFragmentManager().findFragmentByTag("NavigateFragment");
    }

    private final int COUNT_TIMER = 2;
    private int DELAY_TIME = 10 * 1000;
    /**
     * Resets the tap count when the delayed message arrives, i.e. once no tap has come for 300 ms.
     */
    private Handler counterHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            count = 0;
        }
    };
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back) {
            onBackClicked();
        } else if (v.getId() == R.id.rl_title) {
            // Each tap replaces any pending reset with a new one 300 ms later, so seven taps each
            // within 300 ms of the previous reach COUNT_MAX and open TestActivity. A pause over
            // 300 ms sets count back to 0. Further quick taps go past 7 and do not reopen it until
            // a reset.
            if (counterHandler != null) {
                count++;
                if (counterHandler.hasMessages(1)) {
                    counterHandler.removeMessages(1);
                }
                counterHandler.sendEmptyMessageDelayed(1, 300);

                if (count == COUNT_MAX) {
                    if (mapMediator != null) {
                        Intent intent = new Intent(mapMediator.getHostActivity(), TestActivity.class);
                        mapMediator.getHostActivity().startActivity(intent);
                    }
                }
            }
        }
    }

    private void onBackClicked() {
        if (onBackClickListener != null) {
            onBackClickListener.onClicked();
        }
    }

    /**
     * From Android M on, the box is checked only when AuthUtils.checkSysAlert passes and the
     * stored "naviHover" value is true; below M the stored value alone decides. The result is
     * saved back only when the box exists, so a stored true with the check failing becomes false.
     */
    public void checkHover() {
        boolean isPermitted;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            isPermitted = AuthUtils.checkSysAlert(mainView.getContext());

            if (isPermitted) {
                isPermitted = SettingManager.getInstance().getBoolean("naviHover", true);
            }
        } else {//兼容低版本
            isPermitted = SettingManager.getInstance().getBoolean("naviHover", true);
        }
        if (cb_navi_hover != null) {
            cb_navi_hover.setChecked(isPermitted);
            SettingManager.getInstance().putBoolean("naviHover", isPermitted);
        }
    }

    /**
     * Dispatches on the id of the box that changed; the landscape and hover boxes log an event
     * before their handlers, and the rest only save the value.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView.getId() == R.id.cb_navi_hengshu) {
            DotUtils.onEvent("setting_landscapenav");
            onNaviHenShuClicked(isChecked);
        } else if (buttonView.getId() == R.id.cb_navi_hover) {
            DotUtils.onEvent("setting_nav_hover");
            onNaviHoverClicked(isChecked);
        } else if (buttonView.getId() == R.id.cb_navi_parking) {
            SettingManager.getInstance().putBoolean("naviparking", isChecked);
            // Turning parking on starts a destination parking search in the navigation fragment,
            // and turning it off removes the parking markers; with no fragment only the setting is
            // saved.
            if (getNavigateFragment() != null && isChecked) {//导航界面显示停车位
                getNavigateFragment().getRecommentParkingViewController().startSearchDestParkings();
            } else if (getNavigateFragment() != null && !isChecked) {//导航界面移除停车位
                getNavigateFragment().getRecommentParkingViewController().removeAllparkingMarkers();
            }
        } else if (buttonView.getId() == R.id.cb_home_tips) {//首页弹窗
            SettingManager.getInstance().putBoolean("home_pop_tips", isChecked);
        } else if (buttonView.getId() == R.id.cb_navi_scale) {//比例尺
            SettingManager.getInstance().putBoolean("navi_scale", isChecked);
        }
    }

    /**
     * 导航时起横枢
     */
    private void onNaviHenShuClicked(boolean isChecked) {
        // The value is saved before setHV runs, so the fragment can read the new setting.
        SettingManager.getInstance().putBoolean("navihenshu", isChecked);
        if (getNavigateFragment() != null) {
            getNavigateFragment().setHV();
        }
    }

    /**
     * 导航时悬浮窗
     */
    private void onNaviHoverClicked(boolean isChecked) {
        // The choice is saved first. On M and later, if checkSysAlert fails, the box is unchecked,
        // which re-enters onCheckedChanged with false and stores false, and then
        // CustomFloatView.applyOp is called.
        SettingManager.getInstance().putBoolean("naviHover", isChecked);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean isPermitted = AuthUtils.checkSysAlert(mainView.getContext());
            if (!isPermitted) {
                cb_navi_hover.setChecked(false);
                CustomFloatView.applyOp(mainView.getContext());
            }
        }
    }

    /**
     * 设置导航策略checkbox选中
     */
    private void setRoutePolicyRadioButtonEnable(int mode, View view) {
        // mode is a position from 0 to 2; any other value checks nothing.
        switch (mode) {
            case 0:
                ((CheckBox) view.findViewById(R.id.rb_elude_block)).setChecked(true);
                break;
            case 1:
                ((CheckBox) view.findViewById(R.id.rb_elude_highway)).setChecked(true);
                break;
            case 2:
                ((CheckBox) view.findViewById(R.id.rb_elude_toll_station)).setChecked(true);
                break;
        }
    }

    /**
     * 设置语音内容radiogroup按钮选中
     */
    private void setVoiceContentRadioButtonEnable(int mode, View view) {
        switch (mode) {
            case 0:
                ((RadioButton) view.findViewById(R.id.rb_voice_detail)).setChecked(true);
                break;
            case 1:
                ((RadioButton) view.findViewById(R.id.rb_voice_simple)).setChecked(true);
                break;
            case 2:
                ((RadioButton) view.findViewById(R.id.rb_voice_silence)).setChecked(true);
                break;
        }
    }

    /**
     * 设置车头正北模式radiogroup按钮选中
     */
    private void setCarModeRadioButtonEnable(int mode, View view) {
        switch (mode) {
            case 0:
                ((RadioButton) view.findViewById(R.id.rb_chetou)).setChecked(true);
                break;
            case 1:
                ((RadioButton) view.findViewById(R.id.rb_zhengbei)).setChecked(true);
                break;
        }
    }

    /**
     * 设置语音包radiogroup按钮选中
     */
    private void setRadioButtonEnable(int speakrole, View view) {
        // Each role is compared in turn; a role other than these four leaves every button in the
        // group unchecked.
        if (speakrole == QHNavi.kSpeakerMaleChinese) {
            ((RadioButton) view.findViewById(R.id.rb_nan)).setChecked(true);
        }
        if (speakrole == QHNavi.kSpeakerFemaleChinese) {
            ((RadioButton) view.findViewById(R.id.rb_nv)).setChecked(true);
        }
        if (speakrole == QHNavi.kSpeakerBoyChinese) {
            ((RadioButton) view.findViewById(R.id.rb_yue)).setChecked(true);
        }
        if (speakrole == QHNavi.kSpeakerGirlChinese) {
            ((RadioButton) view.findViewById(R.id.rb_girl)).setChecked(true);
        }
    }

    /**
     * 设置昼夜模式radiogroup按钮选中
     */
    private void setNightRadioButtonEnable(String nightMode, View view) {
        // A stored string other than the three known values leaves every button in the group
        // unchecked.
        if ("light".equals(nightMode)) {
            ((RadioButton) view.findViewById(R.id.rb_light)).setChecked(true);
        }
        if ("night".equals(nightMode)) {
            ((RadioButton) view.findViewById(R.id.rb_night)).setChecked(true);
        }
        if ("auto".equals(nightMode)) {
            ((RadioButton) view.findViewById(R.id.rb_auto)).setChecked(true);
        }
    }

    public interface OnBackClickListener {

        public void onClicked();
    }

    /**
     * Calls onBackClickListener when it receives a message whose what equals COUNT_TIMER, which is
     * 2; other messages are ignored.
     */
    private class CountController extends Handler {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case COUNT_TIMER:
                    onBackClickListener.onClicked();
                    break;

                default:
                    break;
            }
        }

    }

    public interface OnPaddingClickListener {

        public void onPaddingClicked();
    }
}
