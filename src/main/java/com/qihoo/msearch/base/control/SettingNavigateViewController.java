/*
 * Builds the driving-navigation settings screen inside mainView and keeps each control in step
 * with values persisted through SettingManager (the voice role comes from mapMediator instead).
 * createView must run after mainView and mapMediator are set, because initAfterSetMainView binds
 * nothing. It inflates the layout and restores every control first. For most controls it attaches
 * listeners only afterwards, so restoring does not echo back as a change. Each callback writes the
 * new value back and, where a NavigateFragment is found by tag, pushes it to the live navigation
 * screen. Route-avoidance choices are kept as a bitmask, and fast repeated taps on the title open
 * a debug activity.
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

public class SettingNavigateViewController extends ViewController<ViewGroup>
        implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    public static final String TAG = "SettingNavigateViewController";
    /**
     * Number of consecutive title taps that opens TestActivity; taps stay consecutive while each
     * comes within 300 ms of the previous one.
     */
    private static final int COUNT_MAX = 7;
    private CheckBox cb_navi_hover;
    private RelativeLayout rl_line_refer;
    private RelativeLayout rl_route_jam;
    private RelativeLayout rl_voice_content;
    private RelativeLayout rl_navi_view;
    private RelativeLayout rl_first_page_hint_box;
    private View v_padding;
    public static boolean isShortCutItemClick = false;
    /**
     * Title-tap counter, incremented in onClick and reset to 0 by counterHandler after 300 ms pass
     * without a tap.
     */
    private int count;
    private CountController mTimeHandler;
    /**
     * Receives the back action; onBackClicked ignores it while it is null.
     */
    public OnBackClickListener onBackClickListener;
    /**
     * Check state per avoidance option, keyed by the checkbox view id; filled in createView and
     * flipped by setChecked.
     */
    private SparseArray<Boolean> checks;
    /**
     * Maps the same view ids to their bit in the stored policy, built from policy_ids and values.
     */
    private SparseIntArray policyArray;
    /**
     * Parallel arrays: policy_ids[i] contributes values[i] to the "carpolicy114" mask, so block=1,
     * highway=2 and toll station=4. These are distinct bits, so summing them never collides.
     */
    int[] policy_ids = {R.id.rb_elude_block, R.id.rb_elude_highway, R.id.rb_elude_toll_station};
    int[] values = {1, 2, 4};
    /**
     * Message what value that CountController turns into a back action.
     */
    private final int COUNT_TIMER = 2;
    private int DELAY_TIME = 8000;

    public void setOnBackClickListener(OnBackClickListener onBackClickListener) {
        this.onBackClickListener = onBackClickListener;
    }

    /**
     * Nothing is bound here; the layout is built later by createView, which relies on mainView
     * already being set.
     */
    @Override
    protected void initAfterSetMainView(ViewGroup view) {

    }

    /**
     * Rebuilds the whole mask rather than patching it: it adds the bit of each checked id and
     * stores the total. Example: block and toll station checked gives 1 + 4 = 5; none checked
     * stores 0. Because the bits are distinct, the sum equals a bitwise OR.
     */
    protected void putPolicy() {
        int policy = 0;
        int keyAt;
        for (int i = 0; i < checks.size(); i++) {
            keyAt = checks.keyAt(i);
            Boolean check = checks.get(keyAt, false);
            if (check) {
                policy += policyArray.get(keyAt);
            }
        }

        SettingManager.getInstance().putInt("carpolicy114", policy);
    }

    /**
     * Flips the remembered flag for one option, then persists the whole mask. It does not read the
     * CheckBox, so checks mirrors the box only while every click on the box reaches here. Other
     * ids change nothing but still rewrite the mask.
     */
    public void setChecked(int checkedId) {

        if (checkedId == R.id.rb_elude_block) {
            checks.put(R.id.rb_elude_block, !checks.get(R.id.rb_elude_block, false));
        } else if (checkedId == R.id.rb_elude_highway) {
            checks.put(R.id.rb_elude_highway, !checks.get(R.id.rb_elude_highway, false));
        } else if (checkedId == R.id.rb_elude_toll_station) {
            checks.put(R.id.rb_elude_toll_station, !checks.get(R.id.rb_elude_toll_station, false));
        }
        putPolicy();
    }

    @SuppressLint("UseSparseArrays")
    public void createView() {
        View view = LayoutInflater.from(mainView.getContext()).inflate(
                R.layout.fragment_settting_viewcontroller, null);
        mainView.addView(view);
        rl_line_refer = (RelativeLayout) view.findViewById(R.id.rl_line_refer);
        rl_route_jam = (RelativeLayout) view.findViewById(R.id.rl_route_jam);
        rl_voice_content = (RelativeLayout) view.findViewById(R.id.rl_voice_content);
        rl_navi_view = (RelativeLayout) view.findViewById(R.id.rl_navi_view);
        rl_first_page_hint_box = (RelativeLayout) view.findViewById(R.id.rl_first_page_hint_box);
        v_padding = view.findViewById(R.id.v_padding);
        // The back button and the title bar share this class's onClick, which tells them apart by
        // id.
        view.findViewById(R.id.back).setOnClickListener(this);
        view.findViewById(R.id.rl_title).setOnClickListener(this);
        TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
        tv_title.setText("驾车导航设置");
        RadioGroup rg_route_policy = (RadioGroup) view.findViewById(R.id.rg_route_policy);

        // Decodes the stored mask bit by bit. Example: 6 (2|4) means avoid highway and toll
        // station but not jams. A missing key reads as 0, so nothing is avoided.
        int policy = SettingManager.getInstance().getInt("carpolicy114", 0);
        boolean avoidJam;
        if ((policy & 0x1) > 0) {
            avoidJam = true;
        } else {
            avoidJam = false;
        }
        boolean avoidhighway;
        if ((policy & 0x2) > 0) {
            avoidhighway = true;
        } else {
            avoidhighway = false;
        }
        boolean avoidfee;
        if ((policy & 0x4) > 0) {
            avoidfee = true;
        } else {
            avoidfee = false;
        }
        // Both maps are created only here, so setChecked and putPolicy must not run before
        // createView.
        checks = new SparseArray<>(3);
        checks.put(R.id.rb_elude_block, avoidJam);
        checks.put(R.id.rb_elude_highway, avoidhighway);
        checks.put(R.id.rb_elude_toll_station, avoidfee);
        policyArray = new SparseIntArray();
        for (int i = 0; i < policy_ids.length; i++) {
            policyArray.put(policy_ids[i], values[i]);
        }
        // Ticks the restored boxes. The helper receives the position i in the SparseArray, whose
        // keys are held in ascending order, and it maps positions 0, 1 and 2 to the block, highway
        // and toll-station boxes.
        for (int i = 0; i < checks.size(); i++) {
            int keyAt = checks.keyAt(i);
            Boolean check = checks.get(keyAt, false);
            if (check) {
                setRoutePolicyRadioButtonEnable(i, rg_route_policy);
            }
        }

        // Click listeners, not checked-change listeners, drive the policy, so the programmatic
        // setChecked(true) calls above do not toggle checks.
        view.findViewById(R.id.rb_elude_block).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setChecked(R.id.rb_elude_block);
            }
        });
        view.findViewById(R.id.rb_elude_highway).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setChecked(R.id.rb_elude_highway);
            }
        });
        view.findViewById(R.id.rb_elude_toll_station).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setChecked(R.id.rb_elude_toll_station);
            }
        });

        RadioGroup rg_voice = (RadioGroup) view.findViewById(R.id.rg_voice);
        // A role matching none of the four speaker constants leaves no voice button checked.
        int speakrole = mapMediator.getSpeakRole();
        setRadioButtonEnable(speakrole, rg_voice);
        // Attached after the initial check, so restoring the role neither logs an event nor
        // re-sends it. A selection goes both to mapMediator's voice packet and to the map view
        // controller, with the same constant.
        rg_voice.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                DotUtils.onEvent("setting_report");
                if (checkedId == R.id.rb_nan) {
                    mapMediator.onVoicePacketSpeakRole(QHNavi.kSpeakerMaleChinese);
                    mapMediator.getMapViewController().setFemaleSpeakRole(
                            QHNavi.kSpeakerMaleChinese);
                } else if (checkedId == R.id.rb_nv) {
                    mapMediator.onVoicePacketSpeakRole(QHNavi.kSpeakerFemaleChinese);
                    mapMediator.getMapViewController().setFemaleSpeakRole(
                            QHNavi.kSpeakerFemaleChinese);
                } else if (checkedId == R.id.rb_yue) {
                    mapMediator.onVoicePacketSpeakRole(QHNavi.kSpeakerBoyChinese);
                    mapMediator.getMapViewController().setFemaleSpeakRole(
                            QHNavi.kSpeakerBoyChinese);
                } else if (checkedId == R.id.rb_girl) {
                    mapMediator.onVoicePacketSpeakRole(QHNavi.kSpeakerGirlChinese);
                    mapMediator.getMapViewController().setFemaleSpeakRole(
                            QHNavi.kSpeakerGirlChinese);
                }
            }
        });

        // A stored choiceflag overrides the voice-content setting each time the screen is built: 1
        // forces 0 and 2 forces 1, while any other value leaves it alone. This must run before
        // navivoicecontent is read below.
        if (SettingManager.getInstance().getInt("choiceflag", 0) == 1) {
            SettingManager.getInstance().putInt("navivoicecontent", 0);
        } else if (SettingManager.getInstance().getInt("choiceflag", 0) == 2) {
            SettingManager.getInstance().putInt("navivoicecontent", 1);
        }

        // 语音播报内容为单选按钮  0详细 1简洁
        RadioGroup rg_voice_content = (RadioGroup) view.findViewById(R.id.rg_voice_content);
        int voice_content = SettingManager.getInstance().getInt("navivoicecontent"
                , 0);
        setVoiceContentRadioButtonEnable(voice_content, rg_voice_content);
        rg_voice_content.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.rb_voice_detail) {
                    SettingManager.getInstance().putInt("navivoicecontent", 0);
                } else if (checkedId == R.id.rb_voice_simple) {
                    SettingManager.getInstance().putInt("navivoicecontent", 1);
                }
            }
        });


        //蓝牙播报内容为单选按钮  0详细 1简洁
        RadioGroup rg_bluetooth_content = (RadioGroup) view.findViewById(R.id.rg_bluetooth_content);
        int voice_bluetooth = SettingManager.getInstance().getInt("navi_voice_bluetooth"
                , 0);
        setVoiceBluetoothRadioButtonEnable(voice_bluetooth, rg_bluetooth_content);
        rg_bluetooth_content.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.rb_bluetooth_detail) {
                    SettingManager.getInstance().putInt("navi_voice_bluetooth", 0);
                } else if (checkedId == R.id.rb_bluetooth_simple) {
                    SettingManager.getInstance().putInt("navi_voice_bluetooth", 1);
                }
            }
        });

        // 夜间模式为单选按钮：白天模式，黑夜模式，自动切换
        RadioGroup rg_night = (RadioGroup) view.findViewById(R.id.rg_night);
        // A missing key defaults to "auto"; an unrecognised string checks no button.
        String nightMode = SettingManager.getInstance().getString("nightmode", "auto");
        setNightRadioButtonEnable(nightMode, rg_night);
        // Each choice is stored before initNightMode is called on an attached NavigateFragment, so
        // the new value is already saved when the live screen is refreshed.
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
        // 0 selects rb_chetou and 1 selects rb_zhengbei, the same numbers the listener writes
        // back.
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

        // Unlike the checkboxes below, this listener is attached before checkHover runs. If
        // checkHover changes the box state, onCheckedChanged fires, logs the hover event and runs
        // onNaviHoverClicked.
        cb_navi_hover = (CheckBox) view.findViewById(R.id.cb_navi_hover);
        cb_navi_hover.setOnCheckedChangeListener(this);
        checkHover();

        CheckBox cb_parking = (CheckBox) view.findViewById(R.id.cb_navi_parking);
        // The parking, scale, landscape and home-tip boxes default to checked when nothing is
        // stored. Their listeners are attached after setChecked, so restoring fires no callback.
        cb_parking.setChecked(SettingManager.getInstance().getBoolean("naviparking", true));
        cb_parking.setOnCheckedChangeListener(this);

        CheckBox cb_navi_scale = (CheckBox) view.findViewById(R.id.cb_navi_scale);
        cb_navi_scale.setChecked(SettingManager.getInstance().getBoolean("navi_scale", true));
        cb_navi_scale.setOnCheckedChangeListener(this);

        CheckBox cb_navi_henshu = (CheckBox) view.findViewById(R.id.cb_navi_hengshu);
        cb_navi_henshu.setChecked(SettingManager.getInstance().getBoolean("navihenshu", true));
        cb_navi_henshu.setOnCheckedChangeListener(this);

        CheckBox cb_home_tips = (CheckBox) view.findViewById(R.id.cb_home_tips);
        cb_home_tips.setChecked(SettingManager.getInstance().getBoolean("home_pop_tips", true));
        cb_home_tips.setOnCheckedChangeListener(this);

    }

    /**
     * 用来获取NavigateFragment
     */
    private NavigateFragment getNavigateFragment() {
        // Looks the fragment up by tag in the host activity's support fragment manager on every
        // call. It yields null while no fragment with that tag is added, so callers null-check
        // first.
        NavigateFragment navigateFragment = (NavigateFragment) mapMediator
                .getHostActivity()
                .getSupportFragmentManager()
                .findFragmentByTag("NavigateFragment");
        return navigateFragment;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back) {
            onBackClicked();
        } else if (v.getId() == R.id.rl_title) {
            // Hidden debug entry: each tap bumps count and re-posts message 1 with a 300 ms delay,
            // replacing any pending one, so count resets only after a 300 ms pause. The seventh
            // tap of a run starts TestActivity; taps 8 and later do not re-trigger it until the
            // reset.
            if (counterHandler != null) {
                count++;
                if (counterHandler.hasMessages(1)) {
                    counterHandler.removeMessages(1);
                }
                counterHandler.sendEmptyMessageDelayed(1, 300);

                if (count == COUNT_MAX && mapMediator != null) {
                    Intent intent = new Intent(mapMediator.getHostActivity(), TestActivity.class);
                    mapMediator.getHostActivity().startActivity(intent);
                }
            }
        }
    }


    /**
     * The no-argument Handler binds to the creating thread's looper; any message it handles clears
     * count.
     */
    @SuppressLint("HandlerLeak")
    private Handler counterHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // count重置
            count = 0;
        }
    };

    private void onBackClicked() {
        if (onBackClickListener != null) {
            onBackClickListener.onClicked();
        }
    }

    /**
     * Turns a COUNT_TIMER message into a back action and ignores other messages. Unlike
     * onBackClicked it does no null check, so the listener must be set before such a message is
     * delivered.
     */
    private class CountController extends Handler {
        @Override
        public void handleMessage(Message m) {
            switch (m.what) {
                case COUNT_TIMER:
                    onBackClickListener.onClicked();
                    break;
                default:
                    break;
            }
        }
    }

    public interface OnBackClickListener {
        void onClicked();
    }

    /**
     * On Android M and later the box is on only if AuthUtils.checkSysAlert returns true and the
     * stored preference (default true) is on; earlier versions use the preference alone. The
     * result is written back to "naviHover", so a failed check clears the stored preference.
     * Before createView has found the box, nothing is written.
     */
    public void checkHover() {
        boolean isPermitted = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            isPermitted = AuthUtils.checkSysAlert(mainView.getContext());
            if (isPermitted) {
                isPermitted = SettingManager.getInstance().getBoolean("naviHover",
                        true);
            }
        } else {
            isPermitted = SettingManager.getInstance().getBoolean("naviHover",
                    true);
        }
        if (cb_navi_hover != null) {
            cb_navi_hover.setChecked(isPermitted);
            SettingManager.getInstance().putBoolean("naviHover", isPermitted);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Shared by all five checkboxes and dispatched on view id; other ids are ignored. Parking
        // is stored first, and an attached NavigateFragment then either searches for destination
        // parkings or removes its parking markers.
        if (buttonView.getId() == R.id.cb_navi_hengshu) {
            DotUtils.onEvent("setting_landscapenav");
            onNaviHenShuClicked(isChecked);
        } else if (buttonView.getId() == R.id.cb_navi_hover) {
            DotUtils.onEvent("setting_nav_hover");
            onNaviHoverClicked(isChecked);
        } else if (buttonView.getId() == R.id.cb_navi_parking) {
            SettingManager.getInstance().putBoolean("naviparking", isChecked);
            if (getNavigateFragment() != null) {
                if(isChecked){
                    getNavigateFragment().getRecommentParkingViewController().startSearchDestParkings();
                }else{
                    getNavigateFragment().getRecommentParkingViewController().removeAllparkingMarkers();
                }
            }
        } else if (buttonView.getId() == R.id.cb_home_tips) {
            SettingManager.getInstance().putBoolean("home_pop_tips", isChecked);
        } else if (buttonView.getId() == R.id.cb_navi_scale) {
            SettingManager.getInstance().putBoolean("navi_scale", isChecked);
        }
    }

    /**
     * 横竖屏改变响应
     */
    private void onNaviHenShuClicked(boolean checked) {
        // Stores the landscape preference, then lets an attached NavigateFragment re-apply it
        // through setHV.
        SettingManager.getInstance().putBoolean("navihenshu", checked);
        if (getNavigateFragment() != null)
            getNavigateFragment().setHV();
    }

    /**
     * 悬浮窗响应
     */
    private void onNaviHoverClicked(boolean checked) {
        // The preference is stored before the permission check. On M and later, when checkSysAlert
        // returns false, the box is unchecked, which re-enters onCheckedChanged and stores false,
        // and CustomFloatView.applyOp is called with the context.
        SettingManager.getInstance().putBoolean("naviHover", checked);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean isPermitted = AuthUtils.checkSysAlert(mainView.getContext());
            if (!isPermitted) {
                cb_navi_hover.setChecked(false);
                CustomFloatView.applyOp(mainView.getContext());
            }
        }
    }

    /**
     * Takes a position, not a stored value: 0, 1 and 2 tick the block, highway and toll-station
     * boxes, and any other value does nothing. The views are cast to CheckBox despite the rb_
     * prefix, so the layout must declare them as CheckBox.
     */
    private void setRoutePolicyRadioButtonEnable(int mode, View view) {
        switch (mode) {
            case 0:
                CheckBox checkBox = (CheckBox) view.findViewById(R.id.rb_elude_block);
                checkBox.setChecked(true);
                break;
            case 1:
                CheckBox checkBox_on = (CheckBox) view.findViewById(R.id.rb_elude_highway);
                checkBox_on.setChecked(true);
                break;
            case 2:
                CheckBox checkBox_rb_toll = (CheckBox) view.findViewById(R.id.rb_elude_toll_station);
                checkBox_rb_toll.setChecked(true);
                break;

            default:
                break;
        }
    }

    /**
     * 0 checks detailed and 1 checks concise; any other stored value leaves the group with no
     * selection.
     */
    private void setVoiceContentRadioButtonEnable(int mode, View view) {
        switch (mode) {
            case 0:
                ((RadioButton) view.findViewById(R.id.rb_voice_detail)).setChecked(true);
                break;
            case 1:
                ((RadioButton) view.findViewById(R.id.rb_voice_simple)).setChecked(true);
                break;
            default:
                break;
        }
    }

    /**
     * Same mapping as the voice-content helper, applied to the Bluetooth group; other values
     * select nothing.
     */
    private void setVoiceBluetoothRadioButtonEnable(int mode, View view) {
        switch (mode) {
            case 0:
                ((RadioButton) view.findViewById(R.id.rb_bluetooth_detail)).setChecked(true);
                break;
            case 1:
                ((RadioButton) view.findViewById(R.id.rb_bluetooth_simple)).setChecked(true);
                break;
            default:
                break;
        }
    }

    /**
     * Any value other than 0 or 1 leaves the heading group unselected.
     */
    private void setCarModeRadioButtonEnable(int mode, View view) {
        switch (mode) {
            case 0:
                ((RadioButton) view.findViewById(R.id.rb_chetou)).setChecked(true);
                break;
            case 1:
                ((RadioButton) view.findViewById(R.id.rb_zhengbei)).setChecked(true);
                break;
            default:
                break;
        }
    }

    /**
     * Only a role equal to one of the four speaker constants checks a button.
     */
    private void setRadioButtonEnable(int speakrole, View view) {
        if (speakrole == QHNavi.kSpeakerMaleChinese)
            ((RadioButton) view.findViewById(R.id.rb_nan)).setChecked(true);
        if (speakrole == QHNavi.kSpeakerFemaleChinese)
            ((RadioButton) view.findViewById(R.id.rb_nv)).setChecked(true);
        if (speakrole == QHNavi.kSpeakerBoyChinese)
            ((RadioButton) view.findViewById(R.id.rb_yue)).setChecked(true);
        if (speakrole == QHNavi.kSpeakerGirlChinese)
            ((RadioButton) view.findViewById(R.id.rb_girl)).setChecked(true);
    }

    /**
     * The literal comes first in each equals call, so a null mode checks nothing instead of
     * throwing.
     */
    private void setNightRadioButtonEnable(String nightMode, View view) {
        if ("light".equals(nightMode))
            ((RadioButton) view.findViewById(R.id.rb_light)).setChecked(true);
        if ("night".equals(nightMode))
            ((RadioButton) view.findViewById(R.id.rb_night)).setChecked(true);
        if ("auto".equals(nightMode))
            ((RadioButton) view.findViewById(R.id.rb_auto)).setChecked(true);
    }
}
