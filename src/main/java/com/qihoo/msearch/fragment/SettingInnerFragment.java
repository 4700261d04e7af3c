/*
 * Builds the main settings screen. Each switch is filled from a SettingManager flag, which is true
 * when the key was never stored, and each change is written back under that same key by
 * onCheckedChanged or onClick. The logout row is shown only when LoginUtils has a non-empty last
 * account name. Tapping it hides the row and starts a logout. On success, the stored account state
 * and history are cleared through DataMgrUtils.setThreadLooper, and a toast goes through
 * DataMgrUtils.setMainLooper. The auto-drive and parking switches also copy their value into the
 * "QSRSelf" preferences, and turning off the quick-broadcast button switch goes through a confirm
 * dialog.
 */
package com.qihoo.msearch.fragment;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo.msearch.activity.AppGlobal;
import com.qihoo.msearch.base.barlibrary.ImmersionBar;
import com.qihoo.msearch.base.dialog.VersionLatestDialog;
import com.qihoo.msearch.base.manager.HistoryManager;
import com.qihoo.msearch.base.utils.DataMgrUtils;
import com.qihoo.msearch.base.utils.DotUtils;
import com.qihoo.msearch.base.utils.QSRSelfHistory;
import com.qihoo.msearch.base.utils.SettingManager;
import com.qihoo.msearch.base.utils.SharedPreferenceUtils;
import com.qihoo.msearch.base.utils.ToastUtils;
import com.qihoo.msearch.map.R;
import com.qihoo.msearch.quc.LoginUtils;
import com.qihoo.sdk.report.QHStatAgent;
import com.qihoo360.accounts.api.auth.p.model.RpcResponseInfo;

public class SettingInnerFragment extends BaseFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    public static final String Tag = "SettingInnerFragment";
    /**
     * Kept as a field because the logout callbacks run after onCreateView has returned and must
     * hide and re-show this same row.
     */
    private View tv_login;
    /**
     * These two are fields, not locals, because onCheckedChanged and its dialog listeners set them
     * again long after onCreateView ends.
     */
    CheckBox cb_traffic_quick_broadcast_open, cb_auto_drive;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflated with a null parent, so the root's layout_ attributes are not applied against
        // the container; the returned view is attached by the fragment machinery.
        View view = inflater.inflate(R.layout.fragment_settting_inner, null);
        View backView = view.findViewById(R.id.back);
        backView.setOnClickListener(this);
        TextView title = (TextView) view.findViewById(R.id.tv_title);
        title.setText("设置");

        tv_login = view.findViewById(R.id.setting_login);
        View message_push = view.findViewById(R.id.setting_messagepush);
        message_push.setOnClickListener(this);
        // Unless a last account name is recorded, the row keeps the visibility from the layout and
        // gets no click listener.
        if (!TextUtils.isEmpty(LoginUtils.Instance().lastAccountName)) {
            try {
                tv_login.setVisibility(View.VISIBLE);
                tv_login.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The row is hidden right away, before any logout result, so a second tap
                        // cannot start a second logout; the error callback shows it again.
                        if (tv_login != null) {
                            tv_login.setVisibility(View.GONE);
                        }
                        LoginUtils.Instance().logout(getActivity(), new LoginUtils.LogoutCallback() {
                            @Override
                            public void onLogoutSuccess() {
                                // The clearing work resets the remembered account name and
                                // login_flag, then empties every HistoryManager list (shortcuts,
                                // searches, routines, favorites, parking) and all QSRSelfHistory
                                // records.
                                DataMgrUtils.setThreadLooper(new Runnable() {
                                    @Override
                                    public void run() {
                                        LoginUtils.Instance().lastAccountName = "";
                                        SettingManager.getInstance().putBoolean("login_flag", false);
                                        HistoryManager.getHistoryManager().clearShortCutItem();
                                        HistoryManager.getHistoryManager().clearSearchHistory();
                                        HistoryManager.getHistoryManager().clearRoutineHistory();
                                        HistoryManager.getHistoryManager().clearFavoritesItem();
                                        HistoryManager.getHistoryManager().clearParkingItem();
                                        QSRSelfHistory historyRecords = QSRSelfHistory.getInstance(AppGlobal.getBaseApplication());
                                        historyRecords.delAllRecord();
                                    }
                                });
                                DataMgrUtils.setMainLooper(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtils.show(LoginUtils.Instance().lastAccountName + "已登出");
                                    }
                                });
                            }

                            // A failed logout leaves the stored data untouched and shows the row
                            // again, so the user can retry.
                            @Override
                            public void onLogoutError(int errorType, int errorCode, String msg, RpcResponseInfo info) {
                                DataMgrUtils.setMainLooper(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (tv_login != null) {
                                            tv_login.setVisibility(View.VISIBLE);
                                        }
                                    }
                                });
                            }
                        });
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        View tintView = view.findViewById(R.id.tint_view);
        // On API 23 (M) and above, the status bar is transparent with dark icons; older versions
        // get the solid status_bar_color_nomap colour. tintView is passed to titleBarMarginTop so
        // the title area is offset from the status bar.
        ImmersionBar.with(this).statusBarColor(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? R.color.transparent : R.color.status_bar_color_nomap).statusBarDarkFont(true).titleBarMarginTop(tintView).init();
        View navigate = view.findViewById(R.id.setting_navigate);
        navigate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mapManager.go2settingNavigate();
            }
        });
        CheckBox cb_home_fav_addr = (CheckBox) view.findViewById(R.id.cb_fav_addr);
        // Every switch read here defaults to true when its key is absent, so a fresh install shows
        // all of them on.
        boolean boolCb_home_fav_addr = SettingManager.getInstance().getBoolean("cb_fav_addr", true);
        cb_home_fav_addr.setChecked(boolCb_home_fav_addr);
        // The listener is attached after setChecked so that restoring the saved value does not
        // fire onCheckedChanged and re-store or log it. The same order is used for every switch
        // below.
        cb_home_fav_addr.setOnCheckedChangeListener(this);

        CheckBox cb_home_often_addr = (CheckBox) view.findViewById(R.id.cb_often_addr);
        boolean boolCb_home_often_addr = SettingManager.getInstance().getBoolean("cb_often_addr", true);
        cb_home_often_addr.setChecked(boolCb_home_often_addr);
        cb_home_often_addr.setOnCheckedChangeListener(this);
        CheckBox cb_home_tips = (CheckBox) view.findViewById(R.id.cb_home_tips);
        // The stored key differs from the view id here: cb_home_tips maps to "home_pop_tips", and
        // the same key is used in onCheckedChanged.
        boolean boolCb_home_tips = SettingManager.getInstance().getBoolean("home_pop_tips", true);
        cb_home_tips.setChecked(boolCb_home_tips);
        cb_home_tips.setOnCheckedChangeListener(this);
        // The parking switch is an ImageView, not a CheckBox. Its state exists only in the stored
        // flag, and the on/off drawable is picked from that flag here and again in onClick.
        ImageView cb_parking_tips = (ImageView) view.findViewById(R.id.cb_parking_tips);
        boolean boolCb_open = SettingManager.getInstance().getBoolean("cb_parking_position", true);
        cb_parking_tips.setImageResource(boolCb_open ? R.drawable.kaiguan_on : R.drawable.kaiguan_off);
        cb_parking_tips.setOnClickListener(this);

        CheckBox cb_home_look = (CheckBox) view.findViewById(R.id.cb_home_have_look);
        boolean boolCb_look = SettingManager.getInstance().getBoolean("cb_home_fav_look", true);
        cb_home_look.setChecked(boolCb_look);
        cb_home_look.setOnCheckedChangeListener(this);

        CheckBox cb_radar = (CheckBox) view.findViewById(R.id.cb_radar);
        boolean boolCb_open_radar = SettingManager.getInstance().getBoolean("cb_radar", true);
        cb_radar.setChecked(boolCb_open_radar);
        cb_radar.setOnCheckedChangeListener(this);

        CheckBox cb_traffic_quick_broadcast = (CheckBox) view.findViewById(R.id.cb_traffic_quick_broadcast);
        boolean boolCb_open_traffic_quick_broadcast = SettingManager.getInstance().getBoolean("cb_traffic_quick_broadcast", true);
        cb_traffic_quick_broadcast.setChecked(boolCb_open_traffic_quick_broadcast);
        cb_traffic_quick_broadcast.setOnCheckedChangeListener(this);

        ImageView iv_hint_dlg = (ImageView) view.findViewById(R.id.iv_hint_dlg);
        // This icon only opens an explanatory dialog with a single confirm button that has no
        // listener, and logs an event. It changes no setting.
        iv_hint_dlg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VersionLatestDialog dialog = new VersionLatestDialog(getActivity());
                dialog.setTitleText(getActivity().getResources().getString(R.string.traffic_quick_broadcast_content));
                dialog.setRightListenner(getActivity().getResources().getString(R.string.ensure), null);
                dialog.show();
                DotUtils.onEvent("sh_set_lkkb_Introduction");
            }
        });

        cb_traffic_quick_broadcast_open = (CheckBox) view.findViewById(R.id.cb_traffic_quick_broadcast_open);
        boolean boolCb_open_traffic_quick_broadcast_open = SettingManager.getInstance().getBoolean("cb_traffic_quick_broadcast_open", true);
        cb_traffic_quick_broadcast_open.setChecked(boolCb_open_traffic_quick_broadcast_open);
        cb_traffic_quick_broadcast_open.setOnCheckedChangeListener(this);

        cb_auto_drive = (CheckBox) view.findViewById(R.id.cb_auto_drive);
        boolean boolCb_open_auto_drive = SettingManager.getInstance().getBoolean("cb_auto_drive", true);
        cb_auto_drive.setChecked(boolCb_open_auto_drive);
        cb_auto_drive.setOnCheckedChangeListener(this);

        return view;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean is) {
        if (compoundButton.getId() == R.id.cb_home_tips) {
            SettingManager.getInstance().putBoolean("home_pop_tips", is);
        } else if (compoundButton.getId() == R.id.cb_often_addr) {
            SettingManager.getInstance().putBoolean("cb_often_addr", is);
        } else if (compoundButton.getId() == R.id.cb_fav_addr) {
            SettingManager.getInstance().putBoolean("cb_fav_addr", is);
        } else if (compoundButton.getId() == R.id.cb_home_have_look) {
            DotUtils.onEvent(is ? "cl_news_on" : "cl_news_off");
            SettingManager.getInstance().putBoolean("cb_home_fav_look", is);
        } else if (compoundButton.getId() == R.id.cb_radar) {
            DotUtils.onEvent(is ? "cl_radar_on" : "cl_radar_off");
            SettingManager.getInstance().putBoolean("cb_radar", is);
        } else if (compoundButton.getId() == R.id.cb_traffic_quick_broadcast) {// 交通快播总开关
            DotUtils.onEvent(is ? "sh_set_lkkbswitch_open" : "cl_set_lkkbswitch_close");
            SettingManager.getInstance().putBoolean("cb_traffic_quick_broadcast", is);
        } else if (compoundButton.getId() == R.id.cb_traffic_quick_broadcast_open) {// 路况快播按钮显示开关
            // When the switch is turned on, it is stored at once. Calling setChecked(true) on a
            // box that is already checked changes nothing and fires no second callback.
            if (is) {
                DotUtils.onEvent("cl_set_lkkbswitch_open");
                cb_traffic_quick_broadcast_open.setChecked(true);
                SettingManager.getInstance().putBoolean("cb_traffic_quick_broadcast_open", is);
            } else {
                // 关闭前先弹窗确认
                VersionLatestDialog dialog = new VersionLatestDialog(getActivity());
                dialog.setTitleText(getActivity().getResources().getString(R.string.traffic_quick_broadcast_close_hint));
                dialog.setRightListenner(getActivity().getResources().getString(R.string.ensure), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Confirming stores false. The box is already unchecked, so
                            // setChecked(false) fires no callback.
                            cb_traffic_quick_broadcast_open.setChecked(false);
                            SettingManager.getInstance().putBoolean("cb_traffic_quick_broadcast_open", false);
                            ToastUtils.show("已关闭显示路况快播按钮");
                            DotUtils.onEvent("sh_set_lkkbswitch_close");
                        }
                    });
                dialog.setLeftListenner(getActivity().getResources().getString(R.string.cancel), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Cancelling re-checks the box, which calls onCheckedChanged again with is
                        // true. That runs the branch above as well, so an open event is logged and
                        // true is stored again.
                        cb_traffic_quick_broadcast_open.setChecked(true);
                        SettingManager.getInstance().putBoolean("cb_traffic_quick_broadcast_open", true);
                    }
                });
                dialog.show();
            }
        } else if (compoundButton.getId() == R.id.cb_auto_drive) {
            // The flag is kept in two stores: SettingManager for this screen, and "QSRSelf" via
            // putAutoCheck.
            SettingManager.getInstance().putBoolean("cb_auto_drive", is);
            putAutoCheck(is);
            DotUtils.onEvent(is ? "sh_set_screen_open" : "sh_set_screen_close");
        }
    }

    private void putAutoCheck(boolean flag) {
        // Uses the application context, so unlike setContentPrefs it does not depend on mContext
        // being set.
        SharedPreferenceUtils spUtil = new SharedPreferenceUtils(AppGlobal.getBaseApplication(), "QSRSelf");
        spUtil.putBoolean("APP_AUTO_DRIVE", flag);
    }

    /**
     * Copies the parking flag into "QSRSelf" as APP_PARKING, then sends a broadcast. It does
     * nothing when mContext is null, and any exception is printed and dropped.
     */
    private void setContentPrefs(boolean flag) {
        try {
            if (mContext != null) {
                SharedPreferenceUtils spUtil = new SharedPreferenceUtils(mContext,
                        "QSRSelf");
                spUtil.putBoolean("APP_PARKING", flag);
                // The intent carries no extras, so a receiver can learn the new state only from
                // APP_PARKING. That is why the preference is written before the broadcast.
                Intent intent = new Intent("com.qihoo.msearch.service_parking_on_action");
                mContext.sendBroadcast(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.back) {
            onBackClicked();
        } else if (view.getId() == R.id.cb_parking_tips) {
            ImageView cb_parking_tips = (ImageView) view;
            // The toggle is decided by the stored flag, not by the image. For example, stored true
            // leads to the off drawable, false stored in both places, and the two
            // autorun-permission events logged; those events are logged only when turning the
            // switch off.
            boolean boolCb_open = SettingManager.getInstance().getBoolean("cb_parking_position", true);
            if (boolCb_open) {
                QHStatAgent.onEvent(getActivity(), "sh_autorun_permission_setting");
                QHStatAgent.onEvent(getActivity(), "cl_ok_autorun_permission_setting");
                cb_parking_tips.setImageResource(R.drawable.kaiguan_off);
                SettingManager.getInstance().putBoolean("cb_parking_position", false);
                setContentPrefs(false);
            } else {
                cb_parking_tips.setImageResource(R.drawable.kaiguan_on);
                SettingManager.getInstance().putBoolean("cb_parking_position", true);
                setContentPrefs(true);
            }
        } else if (view.getId() == R.id.setting_messagepush) {
            mapManager.go2SettingMessagePush();
        }
    }

    /**
     * When mapManager is null, going back does nothing.
     */
    private void onBackClicked() {
        if (mapManager != null)
            mapManager.back();
    }

    @Override
    public void onBackKey() {
        // The hardware back key behaves the same as the title-bar back button.
        onBackClicked();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
