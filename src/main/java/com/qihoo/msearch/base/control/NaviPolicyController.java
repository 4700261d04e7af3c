/*
 * Builds and runs the in-navigation preference panel: route-avoidance options, voice prompt level,
 * Bluetooth voice content, map orientation and the route's pass points, all shown in a
 * NaviPolicyDialog. onMoreClicked inflates the panel for the current orientation, seeds each
 * control from SettingManager and NavigateFragment's static pass-point lists, and starts a
 * one-second CountDownController tick that closes the panel after about eight idle seconds. Each
 * user action restarts that countdown and records whether the route or only voice/orientation
 * changed. onConfirm turns the selections into a bit mask, prompt mode and location mode, saves
 * them and notifies the confirm listener.
 */
package com.qihoo.msearch.base.control;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.qihoo.msearch.activity.NavigationActivity;
import com.qihoo.msearch.base.dialog.NaviCarLineDetailDialog;
import com.qihoo.msearch.base.dialog.NaviPolicyDialog;
import com.qihoo.msearch.base.dialog.NaviSettingPolicyDialog;
import com.qihoo.msearch.base.utils.DisplayUtils;
import com.qihoo.msearch.base.utils.LogUtils;
import com.qihoo.msearch.base.utils.MapUtil;
import com.qihoo.msearch.base.utils.SettingManager;
import com.qihoo.msearch.base.utils.ToastUtils;
import com.qihoo.msearch.fragment.NavigateFragment;
import com.qihoo.msearch.map.R;
import com.norbelix.mobile.lbs.map.MyLocationConfiguration;
import com.norbelix.mobile.lbs.model.LatLng;
import com.norbelix.mobile.lbs.navi.QHNavi;
import com.norbelix.mobile.lbs.navi.QHRouteSegment;
import com.norbelix.mobile.lbs.search.SearchResult;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Owns the policy dialog and the two child dialogs it can open. It handles clicks on the fixed
 * buttons (confirm, line detail, more settings, cancel) and is the cancel listener for all three
 * dialogs, so cancelling any of them applies the current selections.
 */
@SuppressLint("NewApi")
public class NaviPolicyController extends ViewController<View> implements
        View.OnClickListener, DialogInterface.OnCancelListener {
    private Activity mContext;
    private TextView tv_confirm;
    private NaviPolicyDialog naviPolicyDialog;
    private NaviSettingPolicyDialog naviSettingPolicyDialog;
    private NaviCarLineDetailDialog naviCarLineDetailDialog;
    private LinearLayout bottombar;
    private LinearLayout ll_popup_menu, ll_voice_container;
    /**
     * Avoidance mask read from settings when the panel opened. onConfirm compares against it to
     * decide whether to save the new mask and whether to push a new location mode.
     */
    private int policyOld;
    /**
     * Route-avoidance state keyed by the view id of each policy row, the same ids as in
     * policy_ids. It is rebuilt from the stored mask in onMoreClicked and toggled by the row
     * listener, so it is null until the panel has been opened once.
     */
    private SparseArray<Boolean> checks;
    private ScrollView mScrollView;
    private boolean isDark;
    private onNaviPolicyOnConfirmLister naviPolicyOnConfirmLister;
    private TextView tv_bluetooth_policy_detail, tv_bluetooth_policy_simple;
    private TextView tv_voice_policy_detail, tv_voice_policy_simple,
            tv_voice_policy_quiet;
    private TextView tv_north_up_desc, tv_car_head_up_desc;
    /**
     * The next four arrays are parallel: index i gives one row's indicator drawable, view id,
     * label and bit value, so they must be edited together and kept the same length.
     */
    int[] policy_drawable_ids = new int[]{
            R.drawable.selector_car_policy_jam_indicator_bg,
            R.drawable.selector_car_policy_highway_indicator_bg,
            R.drawable.selector_car_policy_fee_indicator_bg};
    int[] policy_ids = new int[]{R.id.rl_policy_avoidjam,
            R.id.rl_policy_avoidhighway, R.id.rl_policy_avoidfee};
    String[] policy_descs = new String[]{"躲避拥堵", "不走高速", "避开收费站"};
    /**
     * Bit values summed in onConfirm. With avoid-jam and avoid-fee checked the stored mask is 1 +
     * 4 = 5, and onMoreClicked decodes 5 back with &1, &2 and &4 into jam on, highway off, fee on.
     */
    int[] values = new int[]{1, 2, 4};
    private long lastPlayTextTime;
    private boolean isSoundOn;
    private int speakRole;
    private int mTouchStartX;
    private int mTouchStartY;
    NaviSettingViewController naviSettingViewController;
    private CountDownController mCountTimeHandler;
    /**
     * Interval between countdown ticks; each tick lowers counter by one, so the idle time before
     * auto-close is roughly this value times eight.
     */
    private static int DELAY_TIME = 1000; // ms
    /**
     * Message code of the countdown tick. Removing messages with this code is how the countdown is
     * stopped without touching anything else on the handler.
     */
    private final int COUNT_TIMER = 2;
    /**
     * 路线规划倒计时消失dialog时间
     */
    private int counter = 8;
    /**
     * 设置偏好修改，路线重新规划提示
     */
    private boolean isChangedPolicy = false;
    /**
     * 设置导航语音 or 车头朝向 修改
     */
    private boolean isChangedVoiceOrHead = false;
    /**
     * Raised by onConfirm whenever a confirm listener is set, and cleared by showSuccessHint or
     * showFailureHint; needHint exposes it.
     */
    private boolean isWaitingHint;
    /**
     * Pass-point icons indexed by row position, so they cover rows 0 to 2.
     */
    private int[] passPointsArray = {R.drawable.pass_point_1,
            R.drawable.pass_point_2, R.drawable.pass_point_3};
    /**
     * Last value read from navivoicecontent by initVoiceChoice: 0 detailed, 1 simple, any other
     * value quiet.
     */
    int voice_content = 0;

    @Override
    protected void initAfterSetMainView(View mMainView) {
        // mContext is used by every resource lookup and toast in this class, so this must have run
        // before onMoreClicked or any of the hint methods.
        mContext = mapMediator.getHostActivity();
    }

    public void onLightChanged(boolean dark) {
        // Only the panel background is recoloured right away; the text colours that onMoreClicked
        // picks from isDark are applied the next time the panel is built.
        this.setDark(dark);
        onLightChangedInternal(dark);
    }

    public void onLightChangedInternal(boolean dark) {
        // Does nothing while the panel has not been built, since ll_popup_menu is only assigned in
        // onMoreClicked.
        if (dark) {
            if (ll_popup_menu != null) {
                ll_popup_menu.setBackgroundColor(mContext.getResources()
                        .getColor(R.color.navi_setting_black));
            }
        } else {
            if (ll_popup_menu != null) {
                ll_popup_menu.setBackgroundColor(mContext.getResources()
                        .getColor(R.color.white));
            }
        }
    }

    // 当策略有更改的重新规划路线，重置定时器时间
    public void resetTimer(boolean changeRoute) {
        // true marks a route change (policy rows, pass-point rows), which makes onConfirm call the
        // listener for re-planning; false marks a voice or orientation change, which only leads to
        // the fragment's refer hint.
        if(changeRoute){
            isChangedPolicy = true;
        }else {
            isChangedVoiceOrHead = true;
        }
        // The pending tick is dropped before a new one is posted so only one countdown chain runs;
        // otherwise every reset would start another chain and counter would fall faster than once
        // per second.
        mCountTimeHandler.removeMessages(COUNT_TIMER);
        Message msg = mCountTimeHandler.obtainMessage(COUNT_TIMER);
        mCountTimeHandler.sendMessageDelayed(msg, DELAY_TIME);
        // counter ends at 7 here, the same start as in onMoreClicked: later ticks take it to 6, 5,
        // ... 0 and then -1, so the panel closes about eight seconds after the last reset.
        counter = 8;
        // Switching to the confirm text and highlighted style marks the panel as changed;
        // resetScrollTime and CountDownController keep whichever of the two labels is already
        // shown.
        tv_confirm.setText("确定");
        counter--;
        tv_confirm.setBackground(mContext.getResources().getDrawable(R.drawable.tv_navi_item_select));
        tv_confirm.setTextColor(mContext.getResources().getColor(R.color.white));
    }


    //各种操作重置定时器
    public void resetScrollTime(){
        // Restarts the countdown for scrolling and touches without marking anything as changed, so
        // unlike resetTimer it sets no flag and keeps the label's look.
        mCountTimeHandler.removeMessages(COUNT_TIMER);
        Message msg = mCountTimeHandler.obtainMessage(COUNT_TIMER);
        mCountTimeHandler.sendMessageDelayed(msg, DELAY_TIME);
        counter = 8;
        // Either label leaves counter at 7, the same start value resetTimer and onMoreClicked use.
        if (tv_confirm.getText().toString().contains("确定")){
            tv_confirm.setText("确定");
            counter--;
        }else if (tv_confirm.getText().toString().contains("完成")){
            tv_confirm.setText("完成");
            counter--;
        }

    }

    public boolean isDark() {
        return isDark;
    }

    public void setDark(boolean isDark) {
        this.isDark = isDark;
    }

    @Override
    public void onClick(View v) {
        // Confirm applies the selections now instead of waiting for the countdown to run out.
        if (v.getId() == R.id.tv_confirm) {
            onConfirm();
        } else if (v.getId() == R.id.tv_line_detail) {
            // The detail dialog is opened first; dialogDissmiss then applies the selections and
            // closes the policy panel beneath it.
            go2NaviLineDetail();
            dialogDissmiss();
        } else if (v.getId() == R.id.tv_more_setting) {
            // Same order as the detail button: the settings dialog is built and shown, then the
            // policy panel is confirmed and closed.
            go2NaviSettingMore();
            dialogDissmiss();
        } else if (v.getId() == R.id.tv_cancel) {
            // This branch stops the countdown and closes the panel without calling onConfirm, so
            // the route mask is not saved here; voice, Bluetooth, orientation and pass-point
            // choices were already written to settings or the static lists when they were clicked.
            if (mCountTimeHandler != null) {
                mCountTimeHandler.removeMessages(COUNT_TIMER);
            }
            if (naviPolicyDialog != null) {
                naviPolicyDialog.dismiss();
            }
        }
    }

    /**
     * 跳转到更多设置并且刷新状态
     */
    private void go2NaviSettingMore() {
        // Builds a NaviSettingViewController on a freshly inflated settings layout and shows it in
        // its own NaviSettingPolicyDialog, kept in a field so that the back, padding and key
        // handlers and onScreenChanged can close it.
        LayoutInflater inflater = LayoutInflater.from(mContext);
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.fragment_settting_navigate, null);
        naviSettingViewController = new NaviSettingViewController();
        naviSettingViewController.setMediator(mapMediator);
        naviSettingViewController.setViewGone(true);
        naviSettingViewController.setMainView(view);
        // createView gets true in landscape and false in portrait; for any other orientation value
        // it is not called.
        if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            naviSettingViewController.createView(true);
        } else if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            naviSettingViewController.createView(false);
        }

        // The screen's back button and a tap on its padding both dismiss the settings dialog and
        // null the field so onScreenChanged no longer sees it as showing.
        naviSettingViewController.setOnBackClickListener(new NaviSettingViewController.OnBackClickListener() {
            @Override
            public void onClicked() {
                if (naviSettingPolicyDialog != null) {
                    naviSettingPolicyDialog.dismiss();
                    naviSettingPolicyDialog = null;
                }
            }
        });

        naviSettingViewController.setOnPaddingClickListener(new NaviSettingViewController.OnPaddingClickListener() {
            @Override
            public void onPaddingClicked() {
                if (naviSettingPolicyDialog != null) {
                    naviSettingPolicyDialog.dismiss();
                    naviSettingPolicyDialog = null;
                }
            }
        });

        naviSettingPolicyDialog = new NaviSettingPolicyDialog();
        naviSettingPolicyDialog.buildAndShow(mapMediator.getHostActivity(), view);
        // Cancelling the settings dialog routes to onCancel and therefore to onConfirm.
        naviSettingPolicyDialog.getDialog().setOnCancelListener(this);
        naviSettingPolicyDialog.getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                boolean back = false;
                // Only the back key is consumed; every other key returns false and is handled by
                // the dialog as usual.
                if (KeyEvent.KEYCODE_BACK == keyCode) {
                    back = true;
                    if (naviSettingPolicyDialog != null) {
                        naviSettingPolicyDialog.dismiss();
                        naviSettingPolicyDialog = null;
                    }
                }
                return back;
            }
        });
    }


    public void onResume(){
        // A controller exists only after the more-settings screen has been opened at least once.
        if (naviSettingViewController != null) {
            naviSettingViewController.checkHover();
        }
    }

    /**
     * 跳转到车导航详情
     */
    private void go2NaviLineDetail() {
        // Shows the route's segments in a detail dialog driven by CarDetailShrinkViewController.
        // When mapMediator returns no route lines nothing is shown and naviCarLineDetailDialog
        // keeps its previous value.
        LayoutInflater inflater = LayoutInflater.from(mContext);
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.dialog_navi_detail_bus, null);
        ImageView iv_back = (ImageView) view.findViewById(R.id.iv_back);
        // Closes the detail dialog through the field assigned further down; the button can only be
        // pressed once that dialog has been shown.
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                naviCarLineDetailDialog.dismiss();
            }
        });
        ArrayList<QHRouteSegment> arrSegments = mapMediator.getRouteLines();
        if (arrSegments != null) {
            ListView detail_listView01 = (ListView) view.findViewById(R.id.detail_listView01);
            CarDetailShrinkViewController carDetailShrinkViewController = new CarDetailShrinkViewController();
            carDetailShrinkViewController.setMediator(mapMediator);
            carDetailShrinkViewController.setMainView(detail_listView01);
            carDetailShrinkViewController.setDetailClicked(false);
            carDetailShrinkViewController.setSegment(arrSegments);

            naviCarLineDetailDialog = new NaviCarLineDetailDialog();
            naviCarLineDetailDialog.buildAndShow(mapMediator.getHostActivity(), view);
            naviCarLineDetailDialog.getDialog().setOnCancelListener(this);
        }
    }

    private void dialogDissmiss() {
        // Applies the selections through onConfirm, which itself dismisses the panel and clears
        // naviPolicyDialog. Used when the countdown runs out and after the detail and
        // more-settings buttons.
        onConfirm();
        if (naviPolicyDialog != null) {
            naviPolicyDialog.dismiss();
        }
    }

    private void onConfirm() {
        // removeCallbacksAndMessages(null) clears every pending message on the handler, so no
        // further tick can fire after confirming.
        if (mCountTimeHandler != null) {
            mCountTimeHandler.removeCallbacksAndMessages(null);
        }
        // Builds a view id to bit map, then sums the bits of the checked rows. Example: checks
        // {avoidjam: true, avoidhighway: false, avoidfee: true} gives 1 + 4 = 5.
        SparseIntArray policyArray = new SparseIntArray();
        for (int i = 0; i < values.length; i++) {
            policyArray.put(policy_ids[i], values[i]);
        }
        int policy = 0;
        for (int i = 0; i < checks.size(); i++) {
            int key = checks.keyAt(i);
            Boolean b = checks.get(key, false);
            if (b) {
                policy += policyArray.get(key);
            }
        }

        // The location mode is pushed only when the mask changed or a voice/orientation option was
        // touched: COMPASS when car-head-up is selected, FOLLOWING otherwise.
        if (policy != policyOld || isChangedVoiceOrHead) {
            mapMediator.setNaviLocationMode(tv_car_head_up_desc.isSelected() ? MyLocationConfiguration.LocationMode.COMPASS
                    : MyLocationConfiguration.LocationMode.FOLLOWING);
        }

        // Prompt mode and stored content follow whichever of detailed or simple is selected; the
        // quiet check that follows overrides the stored content with 2.
        if (tv_voice_policy_simple.isSelected()) {
            mapMediator.getMapViewController().setGuidePromptMode(
                    QHNavi.kPromptModeSimple);
            SettingManager.getInstance().putInt(
                    "navivoicecontent", 1);
        } else if (tv_voice_policy_detail.isSelected()) {
            mapMediator.getMapViewController().setGuidePromptMode(
                    QHNavi.kPromptModeDetail);
            SettingManager.getInstance().putInt(
                    "navivoicecontent", 0);
        }
        // Quiet writes the "quiet" key as false and disables prompts with the current speak role;
        // any other choice writes it back to true.
        if (tv_voice_policy_quiet.isSelected()) {
            setSoundOff();
            SettingManager.getInstance().putInt(
                    "navivoicecontent", 2);
            speakRole = mapMediator.getSpeakRole();
            mapMediator.enableVoicePrompt(isSoundOn(), speakRole);
        } else {
            setSoundOn();
        }
        // onRightBtnClick_voice re-reads the flag just written, shows the muted toast if prompts
        // are off, and pushes the state to mapMediator.
        onRightBtnClick_voice();
        // The mask is persisted only when it differs from the value read when the panel opened.
        if (policy != policyOld) {
            SettingManager.getInstance().putInt("carpolicy114",
                    policy);
        }
        // The change flags are consumed here: a route change goes to the listener, otherwise a
        // voice or orientation change shows the fragment's refer hint. isWaitingHint is raised
        // whenever a listener is set, and both flags are cleared for the next opening.
        if (naviPolicyOnConfirmLister != null) {
            if(isChangedPolicy){
                naviPolicyOnConfirmLister.onConfirm();
            }else if(getNavigateFragment() != null && isChangedVoiceOrHead){
                getNavigateFragment().showCarReferHint();
            }
            isWaitingHint = true;
            isChangedPolicy = false;
            isChangedVoiceOrHead = false;
        }
        // Nulling the field lets onScreenChanged and the back-key handler treat the panel as
        // closed.
        if (naviPolicyDialog != null) {
            naviPolicyDialog.dismiss();
            naviPolicyDialog = null;
        }
        // Hands the Bluetooth voice choice over to the voice select controller when mapMediator
        // has one.
        if (mapMediator.getNavigateVoiceSelectController() != null) {
            mapMediator.getNavigateVoiceSelectController().setBlueToothVoice();
        }

    }

    private NavigateFragment getNavigateFragment() {
        // Looks the fragment up by its tag; returns null when no fragment with that tag is
        // attached, which every caller here checks.
        NavigateFragment navigateFragment = (NavigateFragment) (mapMediator
                .getHostActivity().getSupportFragmentManager()
                .findFragmentByTag("NavigateFragment"));
        return navigateFragment;
    }

    public String getReferHint() {
        // The text is fixed and does not depend on which option changed.
        StringBuilder stringHint = new StringBuilder();
        stringHint.append("设置修改成功");
        return stringHint.toString();
    }

    public boolean needHint() {
        return isWaitingHint;
    }

    public void showSuccessHint() {
        // Both hint methods clear isWaitingHint, so each confirm leads to at most one of the two
        // toasts being flagged as pending.
        isWaitingHint = false;
        ToastUtils.show(mContext, "偏好设置已修改，路线重新规划成功");
    }

    public void showFailureHint() {
        isWaitingHint = false;
        ToastUtils.show(mContext, "路线重新规划失败，请检查网络后重试");
    }

    public boolean isSoundOn() {
        // The "quiet" key stores true for prompts on (see setSoundOn and setSoundOff) and defaults
        // to true, so with no stored value prompts are on. The result is also cached in the
        // isSoundOn field.
        isSoundOn = SettingManager.getInstance().getBoolean("quiet", true);
        return isSoundOn;
    }

    protected void onRightBtnClick_voice() {
        // A toast is shown only when prompts are off; turning them on shows nothing.
        String toastText = "";
        if (isSoundOn()) {
        } else {
            toastText = "语音提示已关闭";
        }
        if (!TextUtils.isEmpty(toastText)) {
            ToastUtils.show(mContext.getApplicationContext(), toastText);
        }
        SystemClock.elapsedRealtime();
        // speakRole is whatever was last read from mapMediator, in onMoreClicked or in the quiet
        // branch of onConfirm.
        mapMediator.enableVoicePrompt(isSoundOn(), speakRole);
        // The static dot utility on NavigationActivity is notified only when it has been set.
        if (NavigationActivity.dotUtils != null) {
            NavigationActivity.dotUtils.onMuteClick();
        }
    }

    private void initVoiceChoice() {
        // Maps the stored content value to a selection: 0 detailed, 1 simple, anything else quiet.
        // choiceflag remembers the last non-quiet choice (1 detailed, 2 simple) so that unmuting
        // can restore it; the quiet branch leaves it unchanged.
        voice_content = SettingManager.getInstance().getInt("navivoicecontent", 0);
        if (voice_content == 0) {//详细
            tv_voice_policy_detail.setSelected(true);
            SettingManager.getInstance().putInt(
                    "choiceflag", 1);
        } else if (voice_content == 1) {//简洁
            tv_voice_policy_simple.setSelected(true);
            SettingManager.getInstance().putInt(
                    "choiceflag", 2);
        } else {//静音
            tv_voice_policy_quiet.setSelected(true);
        }
    }

    public void setSoundOn() {
        // Writing true to "quiet" means prompts on; isSoundOn reads the same key.
        SettingManager.getInstance().putBoolean("quiet", true);
    }

    public void setSoundOff() {
        SettingManager.getInstance().putBoolean("quiet", false);
    }

    public void onMoreClicked() {
        // Builds and shows the whole panel. A new CountDownController replaces any earlier one;
        // the no-argument Handler binds to the calling thread's looper, and the first tick is
        // posted before anything is inflated.
        mCountTimeHandler = new CountDownController();
        Message msg = mCountTimeHandler.obtainMessage(COUNT_TIMER);
        mCountTimeHandler.sendMessageDelayed(msg, DELAY_TIME);
        LayoutInflater inflater = LayoutInflater.from(mContext);
        LinearLayout navi = null;
        // The layout is chosen by the current orientation; only the landscape layout has the
        // padding view, and touching it confirms and closes the panel.
        if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            navi = (LinearLayout) inflater.inflate(R.layout.popupmenu_navi_policy_land, null);
            View tv_padding_view = navi.findViewById(R.id.tv_padding_view);
            tv_padding_view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // onTouch receives every touch event, including the first down event, so the
                    // first contact already confirms; returning true consumes it.
                    onConfirm();
                    return true;
                }
            });
        } else if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            navi = (LinearLayout) inflater.inflate(R.layout.popupmenu_navi_policy, null);
        }
        ll_popup_menu = (LinearLayout) navi
                .findViewById(R.id.ll_popup_menu);
        // The texts below take their colours from isDark now, so the panel does too.
        onLightChangedInternal(isDark);
        bottombar = (LinearLayout) navi.findViewById(R.id.bottombar);
        // Pushes the stored sound state with the current speak role so prompts match the "quiet"
        // flag as the panel opens.
        speakRole = mapMediator.getSpeakRole();
        mapMediator.enableVoicePrompt(isSoundOn(), speakRole);
        // Capacity 3 matches the three policy rows filled below.
        checks = new SparseArray<Boolean>(3);

        //重置定时器
        mScrollView = (ScrollView) navi.findViewById(R.id.sc_popup_menu);
        // Restarts the countdown on touch down and again whenever the finger has moved more than
        // 10 px on either axis since the last restart, then moves the origin. Example: down at y
        // 100, move to 108 leaves it alone, move to 115 restarts and makes 115 the new origin.
        // Returning false lets the ScrollView scroll normally.
        mScrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        mTouchStartX = (int) event.getRawX();
                        mTouchStartY = (int) event.getRawY();
                        resetScrollTime();
                        break;
                    case MotionEvent.ACTION_UP:
                        break;
                    case MotionEvent.ACTION_MOVE:
                        int deltaX = (int) event.getRawX() - mTouchStartX;
                        int deltaY = (int) event.getRawY() - mTouchStartY;

                        if (Math.abs(deltaY) > 10 ||
                                Math.abs(deltaX) > 10) {
                            mTouchStartX = (int) event.getRawX();
                            mTouchStartY = (int) event.getRawY();
                            resetScrollTime();
                        }
                        break;
                }
                return false;
            }
        });

        tv_confirm = (TextView) navi.findViewById(R.id.tv_confirm);
        tv_confirm.setOnClickListener(this);
        // The panel opens with the done label; resetTimer swaps it for the confirm label once an
        // option is modified.
        tv_confirm.setText("完成");
        // Starts at 7 after the decrement, giving eight ticks before the panel closes on its own.
        counter = 8;
        counter--;

        View.OnClickListener policyItemListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Toggles the stored flag for the tapped row and marks a route change. Each row's
                // id is set from policy_ids below and all three ids are put into checks first, so
                // the lookup always finds a value.
                checks.put(v.getId(), onChoice((RelativeLayout) v,!checks.get(v.getId())));
                resetTimer(true);
            }

        };

        // Decodes the stored mask, defaulting to 0 (no avoidance). Example: a stored 6 gives
        // avoidhighway and avoidfee set, avoidJam clear.
        int policy = SettingManager.getInstance().getInt("carpolicy114", 0);
        policyOld = policy;
        LogUtils.d("policy policyOld = " + policyOld);
        boolean avoidJam = (policy & 1) > 0;
        boolean avoidhighway = (policy & 2) > 0;
        boolean avoidfee = (policy & 4) > 0;
        checks.put(R.id.rl_policy_avoidjam, avoidJam);
        checks.put(R.id.rl_policy_avoidfee, avoidfee);
        checks.put(R.id.rl_policy_avoidhighway, avoidhighway);

        LinearLayout policy_container = (LinearLayout) navi
                .findViewById(R.id.policy_container);
        LayoutInflater layoutInflater = LayoutInflater.from(mContext);
        TextView tv_pianhao = (TextView) navi.findViewById(R.id.tv_pianhao);
        // Rows are inflated into policy_container; width 0 with weight 1 splits the width equally,
        // and toPixel(10) leaves a gap before every row but the first.
        for (int i = 0; i < policy_ids.length; i++) {
            View car_policy_item = null;
            if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                car_policy_item = layoutInflater.inflate(R.layout.navi_policy_item_land, policy_container, false);
            } else if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                car_policy_item = layoutInflater.inflate(R.layout.navi_policy_item, policy_container, false);
            }
            // Setting the id ties the row to its entry in checks and to policyArray in onConfirm.
            car_policy_item.setId(policy_ids[i]);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) car_policy_item.getLayoutParams();
            layoutParams.width = 0;
            layoutParams.weight = 1f;
            if (i != 0) {
                layoutParams.leftMargin = DisplayUtils.toPixel(10);
            }
            TextView tv_desc = (TextView) car_policy_item.findViewById(R.id.car_policy_description);
            tv_desc.setText(policy_descs[i]);
            ImageView iv_car_policy = (ImageView) car_policy_item.findViewById(R.id.car_policy_indicator);
            iv_car_policy.setBackground(mContext.getResources().getDrawable(policy_drawable_ids[i]));
            // The row's initial selected state comes from the decoded mask.
            car_policy_item.setSelected(checks.get(car_policy_item.getId()));
            policy_container.addView(car_policy_item);
            car_policy_item.setOnClickListener(policyItemListener);
        }

        // 路线详情
        TextView tv_line_detail = (TextView) navi
                .findViewById(R.id.tv_line_detail);
        tv_line_detail.setOnClickListener(this);
        // 更多设置
        TextView tv_more_setting = (TextView) navi
                .findViewById(R.id.tv_more_setting);
        tv_more_setting.setOnClickListener(this);
        // 取消
        TextView tv_cancel = (TextView) navi.findViewById(R.id.tv_cancel);
        tv_cancel.setOnClickListener(this);


        if (isDark) {
            tv_pianhao.setTextColor(mContext.getResources().getColor(
                    R.color.white));
            tv_line_detail.setTextColor(mContext.getResources().getColor(
                    R.color.white));
            tv_more_setting.setTextColor(mContext.getResources().getColor(
                    R.color.white));
            tv_cancel.setBackground(mContext.getResources().getDrawable(R.drawable.tv_boarder_dark_normal));
        } else {
            tv_pianhao.setTextColor(mContext.getResources().getColor(
                    R.color.fontblackcolor));
            tv_line_detail.setTextColor(mContext.getResources().getColor(
                    R.color.fontblackcolor));
            tv_more_setting.setTextColor(mContext.getResources().getColor(
                    R.color.fontblackcolor));
            tv_cancel.setBackground(mContext.getResources().getDrawable(R.drawable.tv_boarder_selector));
        }


        ll_voice_container = (LinearLayout) navi.findViewById(R.id.ll_voice_container);
        // 语音播报
        TextView tv_voice_broadcast = (TextView) navi
                .findViewById(R.id.tv_voice_broadcast);
        // 详细
        tv_voice_policy_detail = (TextView) navi
                .findViewById(R.id.tv_voice_policy_detail);
        // 简洁
        tv_voice_policy_simple = (TextView) navi
                .findViewById(R.id.tv_voice_policy_simple);
        // 静音
        tv_voice_policy_quiet = (TextView) navi
                .findViewById(R.id.tv_voice_policy_quiet);

        //手机内容播报
        TextView tv_bluetooth_content = (TextView) navi
                .findViewById(R.id.tv_bluetooth_content);
        //详细
        tv_bluetooth_policy_detail = (TextView) navi
                .findViewById(R.id.tv_bluetooth_policy_detail);
        //简洁
        tv_bluetooth_policy_simple = (TextView) navi
                .findViewById(R.id.tv_bluetooth_policy_simple);

        // Bluetooth content: 0 selects detailed, 1 selects simple; any other stored value leaves
        // both unselected.
        int voice_bluetooth = SettingManager.getInstance().getInt("navi_voice_bluetooth", 0);
        if (voice_bluetooth == 0){
            tv_bluetooth_policy_detail.setSelected(true);
            tv_bluetooth_policy_simple.setSelected(false);
        }else if (voice_bluetooth == 1){
            tv_bluetooth_policy_detail.setSelected(false);
            tv_bluetooth_policy_simple.setSelected(true);
        }

        if (isDark) {
            tv_voice_broadcast.setTextColor(mContext.getResources().getColor(
                    R.color.white));
            tv_bluetooth_content.setTextColor(mContext.getResources().getColor(
                    R.color.white));

            tv_voice_policy_quiet.setBackground(mContext.getResources().getDrawable(R.drawable.tv_quiet_dark_selector));
        } else {
            tv_voice_broadcast.setTextColor(mContext.getResources().getColor(
                    R.color.fontblackcolor));
            tv_bluetooth_content.setTextColor(mContext.getResources().getColor(
                    R.color.fontblackcolor));
            tv_voice_policy_quiet.setBackground(mContext.getResources().getDrawable(R.drawable.tv_quiet_selector));
        }

        // initVoiceChoice runs first; the block below overrides it whenever the sound flag is off,
        // so a muted state wins over a stored detailed or simple content.
        initVoiceChoice();


        if (!isSoundOn()) {
            tv_voice_policy_quiet.setSelected(true);
            // choiceflag is refreshed from the engine's current prompt mode, so unmuting restores
            // the mode that is actually active.
            if (mapMediator.getMapViewController().getGuidePromptMode() == QHNavi.kPromptModeSimple){
                SettingManager.getInstance().putInt("choiceflag",2);
            }else if(mapMediator.getMapViewController().getGuidePromptMode() == QHNavi.kPromptModeDetail){
                SettingManager.getInstance().putInt("choiceflag",1);
            }
            tv_voice_policy_detail.setSelected(false);
            tv_voice_policy_simple.setSelected(false);
            ll_voice_container.setBackground(mContext.getResources().getDrawable(R.drawable.tv_quiet_normal));
            tv_voice_policy_detail.setTextColor(mContext.getResources().getColor(R.color.grey_text));
            tv_voice_policy_simple.setTextColor(mContext.getResources().getColor(R.color.grey_text));
            // The remembered choice keeps white text and its own background while the other level
            // is greyed, showing what unmuting will bring back.
            if (SettingManager.getInstance().getInt(
                    "choiceflag", 0) == 1) {
                tv_voice_policy_detail.setTextColor(mContext.getResources().getColor(R.color.white));
                tv_voice_policy_detail.setBackground(mContext.getResources().getDrawable(R.drawable.tv_voice_not_select));
            } else if (SettingManager.getInstance().getInt(
                    "choiceflag", 0) == 2) {
                tv_voice_policy_simple.setTextColor(mContext.getResources().getColor(R.color.white));
                tv_voice_policy_simple.setBackground(mContext.getResources().getDrawable(R.drawable.tv_voice_not_select));
            }
        }

        // Bluetooth choices are written to settings on click; unlike the other options they do not
        // call resetTimer, so they neither restart the countdown nor change the label.
        tv_bluetooth_policy_detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_bluetooth_policy_detail.setSelected(true);
                SettingManager.getInstance().putInt(
                        "navi_voice_bluetooth", 0);
                tv_bluetooth_policy_detail.setTextColor(mContext.getResources().getColor(R.color.white));
                tv_bluetooth_policy_detail.setBackground(mContext.getResources().getDrawable(R.drawable.tv_navi_head_voice_selector));
                if(tv_bluetooth_policy_detail.isSelected()){
                    tv_bluetooth_policy_simple.setSelected(false);
                    tv_bluetooth_policy_simple.setBackground(mContext.getResources().getDrawable(R.drawable.tv_navi_head_voice_selector));
                    tv_bluetooth_policy_simple.setTextColor(mContext.getResources().getColor(R.color.check_green));
                }
                if (getNavigateFragment() != null) {
                }
            }
        });

        tv_bluetooth_policy_simple.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_bluetooth_policy_simple.setSelected(true);
                SettingManager.getInstance().putInt(
                        "navi_voice_bluetooth", 1);
                tv_bluetooth_policy_simple.setTextColor(mContext.getResources().getColor(R.color.white));
                tv_bluetooth_policy_simple.setBackground(mContext.getResources().getDrawable(R.drawable.tv_navi_head_voice_selector));
                if(tv_bluetooth_policy_simple.isSelected()){
                    tv_bluetooth_policy_detail.setSelected(false);
                    tv_bluetooth_policy_detail.setBackground(mContext.getResources().getDrawable(R.drawable.tv_navi_head_voice_selector));
                    tv_bluetooth_policy_detail.setTextColor(mContext.getResources().getColor(R.color.check_green));
                }
                if (getNavigateFragment() != null) {
                }
            }
        });


        // Choosing detailed saves content 0 and choiceflag 1 at once, clears simple and quiet, and
        // restarts the countdown as a non-route change.
        tv_voice_policy_detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_voice_policy_detail.setSelected(true);
                SettingManager.getInstance().putInt(
                        "navivoicecontent", 0);
                tv_voice_policy_detail.setTextColor(mContext.getResources().getColor(R.color.white));
                ll_voice_container.setBackground(mContext.getResources().getDrawable(R.drawable.tv_policy_comfirm_normal));
                tv_voice_policy_detail.setBackground(mContext.getResources().getDrawable(R.drawable.tv_navi_head_voice_selector));
                SettingManager.getInstance().putInt(
                        "choiceflag", 1);
                if(tv_voice_policy_detail.isSelected()){
                    tv_voice_policy_simple.setSelected(false);
                    tv_voice_policy_simple.setBackground(mContext.getResources().getDrawable(R.drawable.tv_navi_head_voice_selector));
                    tv_voice_policy_simple.setTextColor(mContext.getResources().getColor(R.color.check_green));
                    tv_voice_policy_quiet.setSelected(false);
                }
                resetTimer(false);
            }
        });

        // Mirror of the detailed listener: saves content 1 and choiceflag 2, clears detailed and
        // quiet.
        tv_voice_policy_simple.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_voice_policy_simple.setSelected(true);
                SettingManager.getInstance().putInt(
                        "navivoicecontent", 1);
                tv_voice_policy_simple.setTextColor(mContext.getResources().getColor(R.color.white));
                tv_voice_policy_simple.setBackground(mContext.getResources().getDrawable(R.drawable.tv_navi_head_voice_selector));
                ll_voice_container.setBackground(mContext.getResources().getDrawable(R.drawable.tv_policy_comfirm_normal));
                SettingManager.getInstance().putInt(
                        "choiceflag", 2);
                if(tv_voice_policy_simple.isSelected()){
                    tv_voice_policy_detail.setSelected(false);
                    tv_voice_policy_detail.setBackground(mContext.getResources().getDrawable(R.drawable.tv_navi_head_voice_selector));
                    tv_voice_policy_detail.setTextColor(mContext.getResources().getColor(R.color.check_green));
                    tv_voice_policy_quiet.setSelected(false);
                }
                resetTimer(false);
            }
        });
        // Quiet toggles. Turning it on saves content 2, greys both levels and highlights the
        // remembered one. Turning it off restores from choiceflag: 1 reselects detailed, 2
        // reselects simple, 0 falls back to initVoiceChoice, which reads the stored content value.
        tv_voice_policy_quiet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_voice_policy_quiet.setSelected(!tv_voice_policy_quiet.isSelected());
                if (tv_voice_policy_quiet.isSelected()) {
                    SettingManager.getInstance().putInt(
                            "navivoicecontent", 2);
                    ll_voice_container.setBackground(mContext.getResources().getDrawable(R.drawable.tv_voice_container_nor));
                    tv_voice_policy_detail.setTextColor(mContext.getResources().getColor(R.color.grey_text));
                    tv_voice_policy_simple.setTextColor(mContext.getResources().getColor(R.color.grey_text));
                    if (SettingManager.getInstance().getInt(
                            "choiceflag", 0) == 1) {
                        tv_voice_policy_detail.setTextColor(mContext.getResources().getColor(R.color.white));
                        tv_voice_policy_detail.setBackground(mContext.getResources().getDrawable(R.drawable.tv_voice_not_select));
                    } else if (SettingManager.getInstance().getInt(
                            "choiceflag", 0) == 2) {
                        tv_voice_policy_simple.setTextColor(mContext.getResources().getColor(R.color.white));
                        tv_voice_policy_simple.setBackground(mContext.getResources().getDrawable(R.drawable.tv_voice_not_select));
                    }
                } else {
                    ll_voice_container.setBackground(mContext.getResources().getDrawable(R.drawable.tv_policy_comfirm_normal));
                    if (SettingManager.getInstance().getInt(
                            "choiceflag", 0) == 1) {
                        tv_voice_policy_detail.setSelected(true);
                        SettingManager.getInstance().putInt(
                                "navivoicecontent", 0);
                        tv_voice_policy_detail.setTextColor(mContext.getResources().getColor(R.color.white));
                        tv_voice_policy_detail.setBackground(mContext.getResources().getDrawable(R.drawable.tv_navi_head_voice_selector));
                        tv_voice_policy_simple.setSelected(false);
                        tv_voice_policy_simple.setTextColor(mContext.getResources().getColor(R.color.check_green));
                        tv_voice_policy_simple.setBackground(mContext.getResources().getDrawable(R.drawable.tv_navi_head_voice_selector));
                    } else if (SettingManager.getInstance().getInt(
                            "choiceflag", 0) == 2) {
                        tv_voice_policy_simple.setSelected(true);
                        SettingManager.getInstance().putInt(
                                "navivoicecontent", 1);
                        tv_voice_policy_simple.setTextColor(mContext.getResources().getColor(R.color.white));
                        tv_voice_policy_simple.setBackground(mContext.getResources().getDrawable(R.drawable.tv_navi_head_voice_selector));
                        tv_voice_policy_detail.setSelected(false);
                        tv_voice_policy_detail.setTextColor(mContext.getResources().getColor(R.color.check_green));
                        tv_voice_policy_detail.setBackground(mContext.getResources().getDrawable(R.drawable.tv_navi_head_voice_selector));
                    } else if (SettingManager.getInstance().getInt(
                            "choiceflag", 0) == 0) {
                        initVoiceChoice();
                    }
                }
                resetTimer(false);
            }
        });

        TextView tv_navi_view = (TextView) navi.findViewById(R.id.tv_navi_view);
        if (isDark) {
            tv_navi_view.setTextColor(mContext.getResources().getColor(
                    R.color.white));
        } else {
            tv_navi_view.setTextColor(mContext.getResources().getColor(
                    R.color.fontblackcolor));
        }
        tv_north_up_desc = (TextView) navi.findViewById(R.id.tv_north_up_desc);
        tv_car_head_up_desc = (TextView) navi.findViewById(R.id.tv_car_head_up_desc);
        // navicarmode 0 selects car-head-up, 1 north-up; other values select neither. onConfirm
        // reads tv_car_head_up_desc to choose COMPASS or FOLLOWING.
        int carMode = SettingManager.getInstance().getInt(
                "navicarmode", 0);
        MyLocationConfiguration.LocationMode myLocationMode = mapMediator.getMapCtrl().getMyLocationMode();
        if (myLocationMode == MyLocationConfiguration.LocationMode.NORMAL) {
            mapMediator.getMapCtrl().getLastMyLocationMode();
        }
        if(carMode == 0){
            tv_car_head_up_desc.setSelected(true);
        }else if(carMode == 1){
            tv_north_up_desc.setSelected(true);
        }

        // North-up saves 1 and clears car-head-up; the listener below does the reverse with 0.
        // Both count as non-route changes for resetTimer.
        tv_north_up_desc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_north_up_desc.setSelected(true);
                SettingManager.getInstance().putInt(
                        "navicarmode", 1);
                if(tv_north_up_desc.isSelected()){
                    tv_car_head_up_desc.setSelected(false);
                }
                resetTimer(false);
            }
        });

        tv_car_head_up_desc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_car_head_up_desc.setSelected(true);
                SettingManager.getInstance().putInt(
                        "navicarmode", 0);
                if(tv_car_head_up_desc.isSelected()){
                    tv_north_up_desc.setSelected(false);
                }
                resetTimer(false);
            }
        });


        //动态添加途经点
        LinearLayout pass_points_container = (LinearLayout) navi
                .findViewById(R.id.ll_pass_points_container);
        LayoutInflater passPointsInflater = LayoutInflater.from(mContext);
        TextView tv_pass_points = (TextView) navi.findViewById(R.id.tv_pass_points);

        // The dialog is shown here; pass-point rows are added to the already visible layout
        // afterwards.
        naviPolicyDialog = new NaviPolicyDialog();
        naviPolicyDialog.buildAndShow(mapMediator
                .getHostActivity(), navi);
        // The hardware back key closes the panel and stops the countdown without calling
        // onConfirm, and is consumed; other keys fall through.
        naviPolicyDialog.getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                boolean back = false;
                if (KeyEvent.KEYCODE_BACK == keyCode) {
                    back = true;
                    if (naviPolicyDialog != null) {
                        naviPolicyDialog.dismiss();
                        naviPolicyDialog = null;
                    }
                    if (mCountTimeHandler != null) {
                        mCountTimeHandler.removeMessages(COUNT_TIMER);
                    }
                }
                return back;
            }
        });
        // Cancelling the dialog applies the selections through onCancel.
        naviPolicyDialog.getDialog().setOnCancelListener(this);


        // A copy of NavigateFragment's static pass-point list, so later changes to that list do
        // not shift the rows built here.
        ArrayList<SearchResult.PoiInfo> passPointsPoiInfo = new ArrayList<>();
        passPointsPoiInfo.addAll(NavigateFragment.naviPassPoints);

        // Landscape fixes the scroll height at toPixel(265 + 20); portrait sets toPixel(395 + 20)
        // only with three or more pass points, otherwise the layout's own height applies.
        if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    DisplayUtils.toPixel(265 + 20));
            mScrollView.setLayoutParams(params);
        } else if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (passPointsPoiInfo.size() > 2) {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        DisplayUtils.toPixel(395 + 20));
                mScrollView.setLayoutParams(params);
            }

        }
        // The pass-point header appears only when there is at least one pass point.
        if (passPointsPoiInfo.size() > 0) {
            tv_pass_points.setVisibility(View.VISIBLE);
            if (isDark) {
                tv_pass_points.setTextColor(mContext.getResources().getColor(
                        R.color.white));
            } else {
                tv_pass_points.setTextColor(mContext.getResources().getColor(
                        R.color.fontblackcolor));
            }
        } else {
            tv_pass_points.setVisibility(View.GONE);
        }

        //初始化到途经点的距离和时间
        double[] rowDists = new double[passPointsPoiInfo.size()];
        // rowDists and rowETAs hold one value per row, while the engine's wayDists and wayETAs
        // cover only pass points still on the route; the loop below aligns the two. The row arrays
        // are shared across iterations, so an earlier row may already have filled later entries.
        double[] rowETAs = new double[passPointsPoiInfo.size()];
        QHNavi mNavi = mapMediator.getMapViewController().getNaviControl();
        double[] wayDists = mNavi.getWayPointsDistance();
        double[] wayETAs = mNavi.getWayPointsETA();
        int offRouteBefore = 0;

        for (int i = 0; i < passPointsPoiInfo.size(); i++) {
            // Each row is tagged with its PoiInfo for the click handler, starts as not reached
            // with a remove action, and then takes its status from NavigateFragment's lists.
            View pass_points_item = passPointsInflater.inflate(
                    R.layout.navi_pass_points_item2, pass_points_container, false);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    DisplayUtils.toPixel(52 + 10));
            params.setMargins(0,0,0,DisplayUtils.toPixel(5));
            pass_points_item.setLayoutParams(params);
            //把对应途经点数据传入控件
            pass_points_item.setTag(passPointsPoiInfo.get(i));

            RelativeLayout rl_pass_points_item_boarder = (RelativeLayout) pass_points_item.findViewById(R.id.rl_pass_points_item_boarder);
            TextView tv_pass_points_name = (TextView) pass_points_item
                    .findViewById(R.id.tv_pass_points_name);
            tv_pass_points_name.setText(passPointsPoiInfo.get(i).name);
            TextView tv_pass_points_info = (TextView) pass_points_item
                    .findViewById(R.id.tv_pass_points_info);
            ImageView tv_icon = (ImageView) pass_points_item
                    .findViewById(R.id.iv_navi_pass_point);
            if (passPointsPoiInfo.size() == 1) {
                tv_icon.setBackground(mContext.getResources().getDrawable(
                        R.drawable.del_pass));
            } else {
                tv_icon.setBackground(mContext.getResources().getDrawable(
                        passPointsArray[i]));
            }
            tv_icon.setVisibility(View.GONE);

            //途经点状态
            TextView tv_pass_points_desc = (TextView) pass_points_item
                    .findViewById(R.id.tv_pass_points_desc);
            tv_pass_points_desc.setText("状态：未到达");
            //途经点操作：移除或者重新添加
            final TextView tv_modify_pass_points = (TextView) pass_points_item
                    .findViewById(R.id.tv_modify_pass_points);
            tv_modify_pass_points.setText("移除");
            final LinearLayout ll_del_desc = (LinearLayout) pass_points_item
                    .findViewById(R.id.ll_pass_points);
            // Colours by theme for a row still on the route, since the action label was just set
            // to remove.
            if (isDark) {
                rl_pass_points_item_boarder.setBackground(mContext.getResources().getDrawable(R.drawable.ll_pass_points_item_selector_dark));
                ll_del_desc.setBackground(mContext.getResources().getDrawable(
                        R.drawable.tv_pass_points_selector2_dark));
                tv_pass_points_name.setTextColor(mContext.getResources()
                        .getColor(R.color.white));
                tv_pass_points_desc.setTextColor(mContext.getResources()
                        .getColor(R.color.white));
                tv_pass_points_info.setTextColor(mContext.getResources().
                        getColor(R.color.white));
                tv_modify_pass_points.setTextColor(mContext.getResources()
                        .getColor(R.color.white));
                if (TextUtils.equals(tv_modify_pass_points.getText().toString(), "重新添加")) {
                    tv_pass_points_name.setTextColor(mContext.getResources()
                            .getColor(R.color.navi_setting_dark_color));
                    tv_pass_points_desc.setTextColor(mContext.getResources()
                            .getColor(R.color.navi_setting_dark_color));
                }
            } else {
                rl_pass_points_item_boarder.setBackground(mContext.getResources().getDrawable(R.drawable.ll_pass_points_item_selector));
                ll_del_desc.setBackground(mContext.getResources().getDrawable(
                        R.drawable.tv_pass_points_selector2));
                tv_pass_points_name.setTextColor(mContext.getResources()
                        .getColor(R.color.tv_pass_points_name_selector));
                tv_pass_points_desc.setTextColor(mContext.getResources()
                        .getColor(R.color.tv_pass_points_name_selector));
                tv_pass_points_info.setTextColor(mContext.getResources()
                        .getColor(R.color.tv_pass_points_name_selector));
                tv_modify_pass_points.setTextColor(mContext.getResources()
                        .getColor(R.color.tv_pass_points_textcolor_selector));
                if (TextUtils.equals(tv_modify_pass_points.getText().toString(), "重新添加")) {
                    tv_pass_points_name.setTextColor(mContext.getResources()
                            .getColor(R.color.cardTextColor5));
                    tv_pass_points_desc.setTextColor(mContext.getResources()
                            .getColor(R.color.cardTextColor5));
                }
            }

            //保证passedNaviPassPoints和reAddNaviPassPoints、delPassPointsLatLng的数据不重复
            for (int m = 0; m < NavigateFragment.reAddNaviPassPoints.size(); m++) {
                // Points marked for re-adding are removed from the passed list, and below from the
                // deleted list, by equal coordinates (y against latitude, x against longitude), so
                // from here on a point is in at most one of them. These loops run for every row
                // and give the same result each time.
                Iterator<SearchResult.PoiInfo> tempIterPassed = NavigateFragment.passedNaviPassPoints.iterator();
                while (tempIterPassed.hasNext()) {
                    SearchResult.PoiInfo poiInfo = tempIterPassed.next();
                    if (poiInfo.y == NavigateFragment.reAddNaviPassPoints.get(m).y &&
                            poiInfo.x == NavigateFragment.reAddNaviPassPoints.get(m).x) {
                        tempIterPassed.remove();
                    }
                }
            }

            for (int m = 0; m < NavigateFragment.reAddNaviPassPoints.size(); m++) {
                Iterator<LatLng> tempIterDel = NavigateFragment.delPassPointsLatLng.iterator();
                while (tempIterDel.hasNext()) {
                    LatLng latLng = tempIterDel.next();
                    if (latLng.latitude == NavigateFragment.reAddNaviPassPoints.get(m).y &&
                            latLng.longitude == NavigateFragment.reAddNaviPassPoints.get(m).x) {
                        tempIterDel.remove();
                    }
                }
            }

            // Passed points are matched by name; deleted points below by coordinates. The deleted
            // check runs second, so a point in both lists shows the deleted status. Either way the
            // action becomes re-add and the distance line is hidden.
            if (NavigateFragment.passedNaviPassPoints.size() > 0) {
                for (int j = 0; j < NavigateFragment.passedNaviPassPoints.size(); j++) {
                    if (TextUtils.equals(NavigateFragment.passedNaviPassPoints.get(j).name,
                            passPointsPoiInfo.get(i).name)) {
                        tv_pass_points_desc.setText("状态：已经过");
                        tv_modify_pass_points.setText("重新添加");
                        tv_pass_points_info.setVisibility(View.GONE);
                    }
                }
            }

            if (NavigateFragment.delPassPointsLatLng.size() >= 0) {
                for (int j = 0; j < NavigateFragment.delPassPointsLatLng.size(); j++) {
                    if (passPointsPoiInfo.get(i).y == NavigateFragment.delPassPointsLatLng.get(j).latitude &&
                            passPointsPoiInfo.get(i).x == NavigateFragment.delPassPointsLatLng.get(j).longitude) {
                        tv_pass_points_desc.setText("状态：已删除");
                        tv_modify_pass_points.setText("重新添加");
                        tv_pass_points_info.setVisibility(View.GONE);
                    }
                }
            }

            // Colours are redone now that the status is known; re-add rows get the muted colour of
            // the current theme.
            if (isDark) {
                if (TextUtils.equals(tv_modify_pass_points.getText().
                        toString(), "重新添加")) {
                    tv_pass_points_name.setTextColor(mContext.getResources()
                            .getColor(R.color.navi_setting_dark_color));
                    tv_pass_points_desc.setTextColor(mContext.getResources()
                            .getColor(R.color.navi_setting_dark_color));
                }
            } else {
                if (TextUtils.equals(tv_modify_pass_points.getText().
                        toString(), "重新添加")) {
                    tv_pass_points_name.setTextColor(mContext.getResources()
                            .getColor(R.color.cardTextColor5));
                    tv_pass_points_desc.setTextColor(mContext.getResources()
                            .getColor(R.color.cardTextColor5));
                }
            }


            // The row is added before its distance text is filled; the text is set on the live
            // view.
            pass_points_container.addView(pass_points_item);

            try {
                // With fewer engine entries than rows, the gap is the number of rows off the
                // route. Gap 1: the off-route row gets 0 and the rest take engine entries in
                // order, offRouteBefore counting off-route rows already met. Example: three rows,
                // first passed, wayDists [a, b]: row 0 sets [0, a, b], row 1 reads wayDists[1 - 1]
                // = a, row 2 reads wayDists[2 - 1] = b.
                if (wayDists.length < passPointsPoiInfo.size()) {
                    if ((passPointsPoiInfo.size() - wayDists.length) == 1) {
                        LogUtils.d("wayDists tv_modify_pass_points.getText() = " + tv_modify_pass_points.getText().toString());
                        if (TextUtils.equals(tv_modify_pass_points.getText().
                                toString(), "重新添加")) {
                            int passOrDel = i;
                            offRouteBefore++;
                            if (passOrDel == 0) {
                                rowDists[0] = 0;
                                rowETAs[0] = 0;
                                for (int j = 0; j < wayDists.length; j++) {
                                    rowDists[j + 1] = wayDists[j];
                                }
                                for (int j = 0; j < wayDists.length; j++) {
                                    rowETAs[j + 1] = wayETAs[j];
                                }
                            } else if (passOrDel == 1) {
                                rowDists[0] = wayDists[0];
                                rowETAs[0] = wayETAs[0];
                                rowDists[1] = 0;
                                rowETAs[1] = 0;
                                rowDists[2] = wayDists[1];
                                rowETAs[2] = wayETAs[1];
                            } else if (passOrDel == 2) {
                                rowDists[0] = wayDists[0];
                                rowETAs[0] = wayETAs[0];
                                rowDists[1] = wayDists[1];
                                rowETAs[1] = wayETAs[1];
                                rowDists[2] = 0;
                                rowETAs[2] = 0;
                            }
                        } else {//移除操作
                            int noPassOrDel = i;
                            if (noPassOrDel==0){
                                rowDists[0] = wayDists[0];
                                rowETAs[0] = wayETAs[0];
                            }else if(noPassOrDel==1){
                                rowDists[1] = wayDists[1 - offRouteBefore];
                                rowETAs[1] = wayETAs[1 - offRouteBefore];
                            }else if(noPassOrDel==2){
                                rowDists[2] = wayDists[2 - offRouteBefore];
                                rowETAs[2] = wayETAs[2 - offRouteBefore];
                            }
                        }
                    } else if ((passPointsPoiInfo.size() - wayDists.length) == 2) {
                        // Gap 2: one row is still on the route and takes wayDists[0]; the others
                        // get 0. Example: rows 0 and 2 removed, so row 1 writes [0, wayDists[0],
                        // 0]. Only the on-route row writes here.
                        if (!TextUtils.equals(tv_modify_pass_points.getText().
                                toString(), "重新添加")) {
                            int noPassOrDel = i;
                            if (noPassOrDel == 0) {
                                rowDists[0] = wayDists[0];
                                rowETAs[0] = wayETAs[0];
                                rowDists[1] = 0;
                                rowETAs[1] = 0;
                                rowDists[2] = 0;
                                rowETAs[2] = 0;
                            } else if (noPassOrDel == 1) {
                                rowDists[0] = 0;
                                rowETAs[0] = 0;
                                rowDists[1] = wayDists[0];
                                rowETAs[1] = wayETAs[0];
                                rowDists[2] = 0;
                                rowETAs[2] =0;
                            } else if (noPassOrDel == 2) {
                                rowDists[0] = 0;
                                rowETAs[0] = 0;
                                rowDists[1] = 0;
                                rowETAs[1] = 0;
                                rowDists[2] = wayDists[0];
                                rowETAs[2] = wayETAs[0];
                            }
                        }
                    } else if ((passPointsPoiInfo.size() - wayDists.length) == 3) {
                        // Gap 3: no pass point is on the route, so every row shows zero distance
                        // and time.
                        rowDists[0] = 0;
                        rowDists[1] = 0;
                        rowDists[2] = 0;
                        rowETAs[0] = 0;
                        rowETAs[1] = 0;
                        rowETAs[2] = 0;
                    }

                } else {
                    // Equal counts: the engine arrays are used directly; this assigns references,
                    // so later writes would change the engine's arrays too.
                    rowDists = wayDists;
                    rowETAs = wayETAs;
                }

                // Distance and duration of row i fill the bottom_bar_middle string, followed by
                // the arrival time. Any exception here, such as an index past the arrays, is
                // printed and leaves the row's info text as inflated.
                String strDist = MapUtil.getDistInstr3((int) rowDists[i]);
                String strTime = MapUtil.getTimeInstr((int) rowETAs[i]);
                String pass_points_info = mainView.getContext().getResources()
                        .getString(R.string.bottom_bar_middle, strDist, strTime);
                String time = MapUtil.getCarNaviArrivalTime((int) rowETAs[i]);
                tv_pass_points_info.setText(pass_points_info
                        + "      " + time);
                LogUtils.d("wayDists strDist = " + strDist + "    strTime == "
                        + strTime + "    pass_points_info = " + pass_points_info
                        + "   time = " + time);
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                // Logs entries 0 to 2 of both arrays; with fewer rows the index exception is
                // caught and printed.
                LogUtils.d("wayDists wayDists2 len = " + rowDists.length + "    这是 0 == " + rowDists[0] + "    这是 1 = "
                        + rowDists[1] + "   这是 2 = " + rowDists[2]);
                LogUtils.d("wayDists wayETAs2 len = " + rowETAs.length + "   这是 0 == " + rowETAs[0] + "   这是 1 = "
                        + rowETAs[1] + "   这是 2 = " + rowETAs[2]);
                LogUtils.d("wayDists passPointsPoiInfo.size() = " + passPointsPoiInfo.size());
            } catch (Exception e) {
                e.printStackTrace();
            }


            pass_points_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap toggles the row's action selection and mirrors it on the status, name
                    // and action container so they redraw together.
                    tv_modify_pass_points.setSelected(!tv_modify_pass_points.isSelected());
                    ll_del_desc.setSelected(tv_modify_pass_points.isSelected());
                    tv_pass_points_desc.setSelected(tv_modify_pass_points.isSelected());
                    tv_pass_points_name.setSelected(tv_modify_pass_points.isSelected());
                    if (isDark) {
                        if (tv_pass_points_name.isSelected()) {
                            tv_pass_points_name.setTextColor(mContext.getResources().getColor(R.color.new_green));
                            tv_pass_points_desc.setTextColor(mContext.getResources().getColor(R.color.new_green));
                        } else {
                            tv_pass_points_name.setTextColor(mContext.getResources().getColor(R.color.white));
                            tv_pass_points_desc.setTextColor(mContext.getResources().getColor(R.color.white));
                            if (TextUtils.equals(tv_modify_pass_points.getText().
                                    toString(), "重新添加")) {
                                tv_pass_points_name.setTextColor(mContext.getResources()
                                        .getColor(R.color.navi_setting_dark_color));
                                tv_pass_points_desc.setTextColor(mContext.getResources()
                                        .getColor(R.color.navi_setting_dark_color));
                            }
                        }
                    } else {
                        if (tv_pass_points_name.isSelected()) {
                            tv_pass_points_name.setTextColor(mContext.getResources().getColor(R.color.new_green));
                            tv_pass_points_desc.setTextColor(mContext.getResources().getColor(R.color.new_green));
                            tv_modify_pass_points.setTextColor(mContext.getResources().getColor(R.color.white));
                        } else {
                            tv_pass_points_name.setTextColor(mContext.getResources().getColor(R.color.icon_text));
                            tv_pass_points_desc.setTextColor(mContext.getResources().getColor(R.color.icon_text));
                            tv_modify_pass_points.setTextColor(mContext.getResources().getColor(R.color.icon_text));
                            if (TextUtils.equals(tv_modify_pass_points.getText().
                                    toString(), "重新添加")) {
                                tv_pass_points_name.setTextColor(mContext.getResources()
                                        .getColor(R.color.cardTextColor5));
                                tv_pass_points_desc.setTextColor(mContext.getResources()
                                        .getColor(R.color.cardTextColor5));
                            }
                        }
                    }
                    //重置定时器
                    resetTimer(true);
                    // Selecting remove puts the point's coordinates into delPassPointsLatLng,
                    // after dropping any equal entry so there are no duplicates, and takes it out
                    // of reAddNaviPassPoints.
                    if (tv_modify_pass_points.isSelected()) {
                        if (TextUtils.equals(tv_modify_pass_points.getText().
                                toString(), "移除")) {
                            if (NavigateFragment.delPassPointsLatLng.size() > 0) {
                                Iterator<LatLng> tempIter = NavigateFragment.delPassPointsLatLng.iterator();
                                while (tempIter.hasNext()) {
                                    LatLng latLng = tempIter.next();
                                    if (latLng.latitude == MapUtil.getLatLng((SearchResult.PoiInfo) pass_points_item.getTag()).latitude &&
                                            latLng.longitude == MapUtil.getLatLng((SearchResult.PoiInfo) pass_points_item.getTag()).longitude) {
                                        tempIter.remove();
                                    }
                                }
                            }
                            NavigateFragment.delPassPointsLatLng.add(MapUtil.getLatLng((SearchResult.PoiInfo) pass_points_item.getTag()));
                            if (NavigateFragment.reAddNaviPassPoints.size() > 0) {
                                Iterator<SearchResult.PoiInfo> tempIterReAdd = NavigateFragment.reAddNaviPassPoints.iterator();
                                while (tempIterReAdd.hasNext()) {
                                    SearchResult.PoiInfo poiInfo = tempIterReAdd.next();
                                    if (poiInfo.y == MapUtil.getLatLng((SearchResult.PoiInfo) pass_points_item.getTag()).latitude &&
                                            poiInfo.x == MapUtil.getLatLng((SearchResult.PoiInfo) pass_points_item.getTag()).longitude) {
                                        tempIterReAdd.remove();
                                    }
                                }
                            }
                        } else if (TextUtils.equals(tv_modify_pass_points.getText().
                                toString(), "重新添加")) {
                            // Selecting re-add puts the PoiInfo into reAddNaviPassPoints, again
                            // after dropping any equal entry, and takes its coordinates out of
                            // delPassPointsLatLng.
                            if (NavigateFragment.reAddNaviPassPoints.size() > 0) {
                                Iterator<SearchResult.PoiInfo> tempIterReAdd = NavigateFragment.reAddNaviPassPoints.iterator();
                                while (tempIterReAdd.hasNext()) {
                                    SearchResult.PoiInfo poiInfo = tempIterReAdd.next();
                                    if (poiInfo.y == MapUtil.getLatLng((SearchResult.PoiInfo) pass_points_item.getTag()).latitude &&
                                            poiInfo.x == MapUtil.getLatLng((SearchResult.PoiInfo) pass_points_item.getTag()).longitude) {
                                        tempIterReAdd.remove();
                                    }
                                }
                            }
                            NavigateFragment.reAddNaviPassPoints.add((SearchResult.PoiInfo) pass_points_item.getTag());
                            if (NavigateFragment.delPassPointsLatLng.size() > 0) {
                                Iterator<LatLng> tempIter = NavigateFragment.delPassPointsLatLng.iterator();
                                while (tempIter.hasNext()) {
                                    LatLng latLng = tempIter.next();
                                    if (latLng.latitude == MapUtil.getLatLng((SearchResult.PoiInfo) pass_points_item.getTag()).latitude &&
                                            latLng.longitude == MapUtil.getLatLng((SearchResult.PoiInfo) pass_points_item.getTag()).longitude) {
                                        tempIter.remove();
                                    }
                                }
                            }
                        }
                    } else {
                        if (TextUtils.equals(tv_modify_pass_points.getText().
                                toString(), "移除")) {
                            // Deselecting remove undoes the delete by dropping the coordinates
                            // from delPassPointsLatLng.
                            if (NavigateFragment.delPassPointsLatLng.size() > 0) {
                                Iterator<LatLng> tempIter = NavigateFragment.delPassPointsLatLng.iterator();
                                while (tempIter.hasNext()) {
                                    LatLng latLng = tempIter.next();
                                    if (latLng.latitude == MapUtil.getLatLng((SearchResult.PoiInfo) pass_points_item.getTag()).latitude &&
                                            latLng.longitude == MapUtil.getLatLng((SearchResult.PoiInfo) pass_points_item.getTag()).longitude) {
                                        tempIter.remove();
                                    }
                                }
                            }
                        } else if (TextUtils.equals(tv_modify_pass_points.getText().
                                toString(), "重新添加")) {
                            // Deselecting re-add puts the coordinates back into
                            // delPassPointsLatLng, once, and drops the point from
                            // reAddNaviPassPoints.
                            if(NavigateFragment.delPassPointsLatLng.size() > 0){
                                Iterator<LatLng> tempIter = NavigateFragment.delPassPointsLatLng.iterator();
                                while (tempIter.hasNext()){
                                    LatLng latLng = tempIter.next();
                                    if(latLng.latitude == MapUtil.getLatLng((SearchResult.PoiInfo)pass_points_item.getTag()).latitude &&
                                            latLng.longitude == MapUtil.getLatLng((SearchResult.PoiInfo)pass_points_item.getTag()).longitude){
                                        tempIter.remove();
                                    }
                                }
                            }
                            NavigateFragment.delPassPointsLatLng.add(MapUtil.getLatLng((SearchResult.PoiInfo)pass_points_item.getTag()));
                            if(NavigateFragment.reAddNaviPassPoints.size() > 0) {
                                Iterator<SearchResult.PoiInfo> tempIter1 = NavigateFragment.reAddNaviPassPoints.iterator();
                                while (tempIter1.hasNext()){
                                    SearchResult.PoiInfo poiInfo = tempIter1.next();
                                    if(poiInfo.y == MapUtil.getLatLng((SearchResult.PoiInfo)pass_points_item.getTag()).latitude &&
                                            poiInfo.x == MapUtil.getLatLng((SearchResult.PoiInfo)pass_points_item.getTag()).longitude){
                                        tempIter1.remove();
                                    }
                                }
                            }
                        }
                    }
                }
            });
        }

        // The panel background is applied again after all rows are built.
        onLightChangedInternal(isDark);

    }

    /**
     * Sets the selected state and returns it so the caller can store it in checks in one
     * expression; the row listener's cast to RelativeLayout picks this overload.
     */
    protected boolean onChoice(RelativeLayout choice, boolean check) {
        choice.setSelected(check);
        return check;
    }

    protected boolean onChoice(View choice, boolean check) {
        choice.setSelected(check);
        return check;
    }

    /**
     * Called by onConfirm only when a route change was made since the last confirm.
     */
    public interface onNaviPolicyOnConfirmLister {
        public void onConfirm();
    }

    public interface onAvoidJamAutoListener {
        public void onAvoidJamAuto(int policy);
    }

    public onNaviPolicyOnConfirmLister getNaviPolicyOnConfirmLister() {
        return naviPolicyOnConfirmLister;
    }

    public void setNaviPolicyOnConfirmLister(
            onNaviPolicyOnConfirmLister naviPolicyOnConfirmLister) {
        this.naviPolicyOnConfirmLister = naviPolicyOnConfirmLister;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Shared cancel listener of the policy, settings and line-detail dialogs; each cancel
        // applies the current selections.
        onConfirm();
    }


    public void onMapClick() {
    }

    public void changeView(Activity activity) {
        // Expects naviPolicyDialog to be non-null. Sets the dialog window to the display's full
        // pixel width with content height and hands the attributes back to the dialog.
        WindowManager.LayoutParams windowParams = naviPolicyDialog.getDialog().getWindow().getAttributes();
        windowParams.gravity = 0x51;
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        windowParams.width = dm.widthPixels;
        windowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        naviPolicyDialog.getDialog().onWindowAttributesChanged(windowParams);
    }

    public void onScreenChanged(final Activity activity) {

        // On a screen change the showing panel is closed and rebuilt 500 ms later through
        // onMoreClicked, which inflates the layout for the new orientation. Unconfirmed policy
        // rows come back from the stored mask, while options saved on click keep their values.
        if (naviPolicyDialog != null && naviPolicyDialog.isShowing()) {
            if (mCountTimeHandler != null) {
                mCountTimeHandler.removeMessages(COUNT_TIMER);
            }
            naviPolicyDialog.dismiss();
            naviPolicyDialog = null;
            Handler handler = new Handler(activity.getMainLooper());
            handler.postDelayed(new Runnable() {
                public void run() {
                    onMoreClicked();
                }
            }, 500);
        }
        // The settings dialog is only closed, not rebuilt.
        if (naviSettingPolicyDialog != null && naviSettingPolicyDialog.isShowing()) {
            naviSettingPolicyDialog.dismiss();
            naviSettingPolicyDialog = null;
        }
    }

    /**
     * Tick handler for the auto-close countdown. Each tick lowers counter and posts the next tick
     * while counter stays at or above 0; once it drops below 0 the panel is confirmed and closed.
     * While the confirm label is shown it also reapplies the highlighted style.
     */
    private class CountDownController extends Handler {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case COUNT_TIMER:
                    if (tv_confirm != null && tv_confirm.getText().toString().contains("确定")) {
                        tv_confirm.setText("确定");
                        counter--;
                        tv_confirm.setBackground(mContext.getResources().getDrawable(R.drawable.tv_navi_item_select));
                        tv_confirm.setTextColor(mContext.getResources().getColor(R.color.white));
                    } else {
                        if (tv_confirm != null) {
                            tv_confirm.setText("完成");
                            counter--;
                        }
                    }
                    if (counter >= 0) {
                        Message message = mCountTimeHandler
                                .obtainMessage(COUNT_TIMER);
                        mCountTimeHandler.sendMessageDelayed(message,
                                DELAY_TIME);
                    } else {
                        dialogDissmiss();
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
