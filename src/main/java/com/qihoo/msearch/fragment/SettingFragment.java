/*
 * Builds the 我的 settings page. It holds the account row, a desktop-shortcut item, feedback and
 * new-place links, a red badge when offline map data is overdue, and entries that mapManager
 * opens: favorites, parking, often-used addresses and places, download settings, about, function
 * intro and inner settings. The fragment registers on the default and Tag event buses in onCreate
 * and unregisters in onDestroy, so a login-sync event refreshes the account row while the page is
 * visible. The shortcut flow runs through call360PhoneSetting and setCreateShortCutBroadCast;
 * onResume re-checks the launcher and locks the button once the shortcut exists. Seven quick taps
 * on the title bar open TestActivity.
 */
package com.qihoo.msearch.fragment;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.zenberix.grantedutils.PermissionMgr;
import com.qihoo.activityrecog.QUserPlace;
import com.qihoo.haosou.view.holder.FadeInImageListener;
import com.qihoo.msearch.activity.AppGlobal;
import com.qihoo.msearch.base.barlibrary.ImmersionBar;
import com.qihoo.msearch.base.bean.QdasConfig;
import com.qihoo.msearch.base.control.MapMediator;
import com.qihoo.msearch.base.manager.HistoryManager;
import com.qihoo.msearch.base.permission.PermissionsManager;
import com.qihoo.msearch.base.utils.DataMgrUtils;
import com.qihoo.msearch.base.utils.DotUtils;
import com.qihoo.msearch.base.utils.MapUtil;
import com.qihoo.msearch.base.utils.ShortcutUtils;
import com.qihoo.msearch.base.utils.SpUtils;
import com.qihoo.msearch.base.utils.StringUtils;
import com.qihoo.msearch.base.utils.ToastUtils;
import com.qihoo.msearch.debug.TestActivity;
import com.qihoo.msearch.debug.TestValue;
import com.qihoo.msearch.map.R;
import com.qihoo.msearch.quc.LoginUtils;
import com.qihoo.msearch.quc.MangeLogin;
import com.qihoo.msearch.view.BadgeView;
import com.qihoo.sdk.report.QHStatAgent;
import com.qihoo.haosou.common.eventbus.QEventBus;
import com.qihoo.msearch.base.utils.HttpManager;
import com.qihoo.shenbian.eventdefs.ApplicationEvents;
import com.qihoo360.accounts.QihooAccount;

import java.util.HashMap;
import java.util.List;

/**
 * 设置页面
 */
public class SettingFragment extends BaseFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, RadioGroup.OnCheckedChangeListener {
    public static final String Tag = "SettingFragment";
    /**
     * Number of title-bar taps, each within 300 ms of the previous one, that opens TestActivity.
     */
    private static final int COUNT_MAX = 7;
    private TextView tv_user;
    private View rl_user;
    private View rl_login;
    private ImageView iv_people;
    private boolean isClicked = false;
    /**
     * Static, so once the shortcut item is pressed the flag stays set for later instances of this
     * page in the same process. onCreateView and onResume read it to show the added state.
     */
    public static boolean isShortCutItemClick=false;
    boolean dotted = false;// 是否记录过dotting，该值作为开关限制重复上报
    private Button btnAddShortCut;
    private RelativeLayout shortCutItem;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        QEventBus.getEventBus().register(this);
        QEventBus.getEventBus(Tag).register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        QEventBus.getEventBus().unregister(this);
        QEventBus.getEventBus(Tag).unregister(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflated with a null parent, so no layout params from a container are applied to the
        // root.
        View mainContent = inflater.inflate(R.layout.fragment_settting, null);

        mainContent.findViewById(R.id.back).setOnClickListener(this);
        ((TextView) mainContent.findViewById(R.id.tv_title)).setText("我的");
        rl_user = mainContent.findViewById(R.id.rl_user);
        rl_login = mainContent.findViewById(R.id.rl_login);
        tv_user = (TextView) mainContent.findViewById(R.id.tv_user);
        iv_people = (ImageView) mainContent.findViewById(R.id.iv_people);
        // The account views were just looked up, so the row is filled now, before any event can
        // arrive.
        refreshLoginAccount();

        View tintView = mainContent.findViewById(R.id.tint_view);
        ImmersionBar.with(this)
                .statusBarColor(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? R.color.transparent : R.color.status_bar_color_nomap)
                .statusBarDarkFont(true)
                .titleBarMarginTop(tintView).init();
        mainContent.findViewById(R.id.rl_title).setOnClickListener(this);
        TextView mapSuggest = (TextView) mainContent.findViewById(R.id.tv_map_suggest);
        // Builds whose version name contains ".1001" retitle this entry as feedback; the about
        // entry below is shown under the same test.
        if (getResources().getString(R.string.version_name).contains(".1001")) {
            mapSuggest.setText("意见反馈");
        }

        shortCutItem = (RelativeLayout) mainContent.findViewById(R.id.short_cut_item);
        // The shortcut item is hidden on two channels and wired only on the third. On any other
        // channel it keeps the layout's visibility, gets no listener, and btnAddShortCut is never
        // looked up.
        if ("360_voice_helper".equals(QdasConfig.getInstance().channel_en)) {
            shortCutItem.setVisibility(View.GONE);
        } else if ("360msearch".equals(QdasConfig.getInstance().channel_en)) {
            shortCutItem.setVisibility(View.VISIBLE);
            btnAddShortCut = (Button) mainContent.findViewById(R.id.btn_add_shortcut);
            shortCutItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //防止快速点击满屏弹添加到桌面
                    v.setOnClickListener(null);
                    // The row and the button both switch the UI to the added state and set the
                    // static flag before checking the launcher. Each also stops the other from
                    // firing again. call360PhoneSetting may restore the button when the shortcut
                    // cannot be created directly.
                    btnAddShortCut.setEnabled(false);
                    btnAddShortCut.setText("已添加到手机桌面");
                    shortCutItem.setBackgroundDrawable(getResources().getDrawable(R.drawable.ok_btn_click));
                    isShortCutItemClick=true;
                    call360PhoneSetting();
                }
            });
            btnAddShortCut.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    v.setEnabled(false);
                    shortCutItem.setBackgroundDrawable(getResources().getDrawable(R.drawable.ok_btn_click));
                    shortCutItem.setOnClickListener(null);
                    btnAddShortCut.setText("已添加到手机桌面");
                    isShortCutItemClick=true;
                    call360PhoneSetting();
                }
            });
        } else if ("360map".equals(QdasConfig.getInstance().channel_en)) {
            shortCutItem.setVisibility(View.GONE);
        }

        //意见反馈
        mainContent.findViewById(R.id.feedback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Requests permission code 43 before opening the page; the result is not awaited.
                PermissionsManager.getInstance().requestPermission(43);
                // When the device check is true, the page opens in an external browser through
                // ACTION_VIEW; otherwise it opens in the in-app web view with a title.
                if (MapUtil.isSpecialCoolPad()) {
                    String url = "http://map.example/placeAndOpinion.html#opinion";
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    startActivity(intent);
                } else if (mapManager != null) {
                    mapManager.go2Webview(Tag, "http://map.example/placeAndOpinion.html#opinion", true, "意见反馈", true);
                }
            }
        });

        //关于地图
        View about360_map = mainContent.findViewById(R.id.about360_map);
        if (getResources().getString(R.string.version_name).contains(".1001")) {
            about360_map.setVisibility(View.VISIBLE);
        }
        about360_map.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mapManager.go2AboutMap();
            }
        });

        //添加收藏
        mainContent.findViewById(R.id.add_favorites).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mapManager.go2Favorites();
            }
        });
        //添加停车
        mainContent.findViewById(R.id.add_parking_history).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mapManager.go2ParkingHistory();
            }
        });
        //添加常用地址
        mainContent.findViewById(R.id.add_often_address).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mapManager.go2OftenAddress();
            }
        });
        //常用地点
        List<MapMediator.OftenItem> oftenItems;

        // The test switch takes places from the map mediator; otherwise the history manager's
        // items for the unknown place kind are used.
        if (TestValue.getInstance().isAllPlace()) {
            oftenItems = mapManager.getMapMediator().getOftenPlaces();
        } else {
            oftenItems = HistoryManager.getHistoryManager().getOftenItems(QUserPlace.kPlaceUnknown);
        }
        //有常用地点时显示入口
        if (!oftenItems.isEmpty()) {
            View often_place = mainContent.findViewById(R.id.add_often_place);
            often_place.setVisibility(View.VISIBLE);
            often_place.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mapManager.go2OftenPlace();
                }
            });
        }
        //添加下载
        mainContent.findViewById(R.id.add_setting_download).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mapManager.go2settingDownload();
            }
        });
        //进入内部测试版
        mainContent.findViewById(R.id.setting_inner).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mapManager.go2SettingInner();
            }
        });

        //上报新地址
        mainContent.findViewById(R.id.add_new_poi).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PermissionsManager.getInstance().requestPermission(43);
                if (MapUtil.isSpecialCoolPad()) {
                    String url = "https://map.example/placeAndOpinion.html";
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    startActivity(intent);
                } else if (mapManager != null) {
                    mapManager.go2Webview(Tag, "https://map.example/placeAndOpinion.html", true, "上报新地点", true);
                }
            }
        });

        mainContent.findViewById(R.id.func_intro).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mapManager.go2FunctionIntroduciton();
                DotUtils.onEvent("sh_set_introduction");
            }
        });

        // Restores the added look when an earlier instance already pressed the shortcut item. The
        // listeners stay attached until onResume confirms the launcher state.
        if (isShortCutItemClick) {
            shortCutItem.setBackgroundDrawable(getResources().getDrawable(R.drawable.ok_btn_click));
            btnAddShortCut.setText("已添加到手机桌面");
        }
        // Runs last, so the badge lookup uses the fully built view.
        checkMapOverdueData(mainContent);

        return mainContent;
    }

    /**
     * Called by the event bus on the main thread after a login sync. It does nothing while the
     * page is not visible; onCreateView refreshes the row again whenever the view is rebuilt.
     */
    public void onEventMainThread(ApplicationEvents.SynLoginSuccessEvent event) {
        if (isVisible()) {
            refreshLoginAccount();
        }
    }


    protected void checkMapOverdueData(final View view) {
        // Passes 5000 as the timeout argument. Only the verified callback can show the badge; the
        // timeout callback does nothing.
        DataMgrUtils.Instance().setVerified(new DataMgrUtils.OnVerifiedListener() {
            @Override
            public void onVerifiedNotify() {
                //判断离线是否过期
                boolean bRet = DataMgrUtils.Instance().checkMapOverdue();
                // a settings page already closed shows nothing
                if (bRet && getActivity() != null) {
                    //显示小红点
                    final View targetView = view.findViewById(R.id.redpoint_download);
                    // A new BadgeView is created on each overdue verified notification and
                    // anchored to the red-point view of the download entry.
                    BadgeView badgeView = new BadgeView(getActivity(), targetView);
                    badgeView.show();
                }
            }

            @Override
            public void onTimeoutNotify() {

            }
        }, 5000);
    }


    /**
     * 检查桌面快捷方式状态：可创建时发广播创建，否则弹出设置引导并恢复按钮状态
     */
    private void call360PhoneSetting() {
        try {
            // On devices matched by isVer1OrVer2, the shortcut is broadcast only if either
            // launcher content URI reports it ready. Otherwise the settings dialog is shown and
            // the button text, enabled state and background return to the addable state, so the
            // user can try again. All other devices send the broadcast directly.
            if (ShortcutUtils.isVer1OrVer2()) {
                if (ShortcutUtils.checkLaunchShortCutState(getActivity().getApplicationContext(), "content://com.yulong.android.launcher3.compound/simplestorage/")
                        || ShortcutUtils.checkLaunchShortCutState(getActivity().getApplicationContext(), "content://com.qiku.android.launcher3.compound/simplestorage/")) {
                    // The map-page dialog preference is turned off on both branches.
                    ShortcutUtils.setMapPageShowDialogPrefs(false);
                    setCreateShortCutBroadCast();
                } else {
                    ShortcutUtils.setMapPageShowDialogPrefs(false);
                    ShortcutUtils.showCallSettingDialog(getActivity());
                    btnAddShortCut.setText("添加桌面快捷方式");
                    btnAddShortCut.setEnabled(true);
                    shortCutItem.setBackgroundDrawable(getResources().getDrawable(R.drawable.ok_btn_style));
                }
            } else {
                setCreateShortCutBroadCast();
            }
        } catch (Throwable e) {
            // Catching Throwable means a detached fragment or a failed launcher query only prints
            // the stack trace, leaving the button in the added state set by the click.
            e.printStackTrace();
        }
    }

    /**
     * 发广播创建快捷方式
     */
    private void setCreateShortCutBroadCast() {
        // Only builds whose version name contains ".1002" send the broadcast, save the checked
        // preference and report the event; other builds do nothing here.
        if (getResources().getString(R.string.version_name).contains(".1002")) {
            Intent intent = new Intent("com.qihoo.msearch.qmap.shortcut");
            mContext.sendBroadcast(intent);

            SpUtils.setBoolean("prefs_short_cut", "isShortcutChecked", true);
            // dotted is kept per instance, so calls from both the click and onResume report the
            // event once per page instance.
            if (!dotted) {
                HashMap<String, String> extra = new HashMap<>();
                extra.put("position", "set");
                QHStatAgent.onEvent(mContext, "cl_set_shortcut", extra);
                dotted = true;
            }
        }
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back) {
            onBackClicked();
        } else if (v.getId() == R.id.rl_title) {
            // Counts taps for the hidden test entry. Each tap increments count and re-posts
            // message 1 for 300 ms later, cancelling the previous one; if 300 ms pass with no tap,
            // the handler resets count to 0. Taps at 0, 200, 400 … 1200 ms bring count to 7 on the
            // seventh tap and open TestActivity, while a pause of 300 ms or more starts over. Only
            // an exact count of 7 launches, so an eighth quick tap does not open it again.
            if (counterHandler == null) {
                return;
            }
            MapMediator mediator = mapManager.getMapMediator();
            count++;
            if (counterHandler.hasMessages(1)) {
                counterHandler.removeMessages(1);
            }
            //每次点击间隔不超过300ms，连续点击COUNT_MAX次，将会弹出TestActivity
            counterHandler.sendEmptyMessageDelayed(1, 300);
            if (count == COUNT_MAX && mediator != null) {
                Intent intent = new Intent(mediator.getHostActivity(), TestActivity.class);
                mediator.getHostActivity().startActivity(intent);
            }
        }
    }

    private void onBackClicked() {
        if (mapManager != null) {
            mapManager.back();
        }
    }


    /**
     * 申请读取短信权限
     */
    private void initSMSPermission() {
        final String[] mPermissions = {Manifest.permission.READ_SMS};
        final PermissionMgr manager = new PermissionMgr(getActivity());
        if (!manager.isGranted(mPermissions)) {
            manager.request(mPermissions, new PermissionMgr.PermissionCallback() {
                @Override
                public void onSuccess(List<String> permissions) {
                    if (!manager.isGranted(mPermissions)) {
                        ToastUtils.show(mContext,"该操作需要添加图片，需要访问相册的权限");
                    }

                }

            });
        }

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {

    }


    private void refreshLoginAccount() {
        if (tv_user != null) {
            // An empty or null stored account name means no user is logged in. The login prompt
            // and default avatar are shown, and the row becomes clickable.
            if (TextUtils.isEmpty(LoginUtils.Instance().lastAccountName)) {
                rl_login.setVisibility(View.VISIBLE);
                iv_people.setImageResource(R.drawable.ic_people);
                tv_user.setVisibility(View.GONE);
                rl_user.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // getEscapeTime(500) gates the click, so rapid repeats within that window
                        // do not start a second login.
                        if (StringUtils.getEscapeTime(500)) {
                            PermissionsManager.getInstance().requestPermission(2);
                            LoginUtils.Instance().login(getActivity());
                        }
                    }
                });
            } else {
                rl_login.setVisibility(View.GONE);
                tv_user.setText(LoginUtils.Instance().lastAccountName);
                tv_user.setVisibility(View.VISIBLE);
                // When logged in, the row is no longer clickable and only the name and avatar are
                // shown.
                rl_user.setOnClickListener(null);
                //加载头像
                try {
                    QihooAccount mAccount = MangeLogin.get(AppGlobal.getBaseApplication());
                    if (mAccount != null) {
                        String imgUrl = mAccount.getAvatorUrl();
                        if (!TextUtils.isEmpty(imgUrl)) {
                            ImageLoader imgLoader = HttpManager.getInstance().getImageLoader();
                            if (imgLoader != null) {
                                // Passes 0 as the maximum width and height, which Volley treats as
                                // no downscaling; ic_people is the fallback image handed to the
                                // listener.
                                imgLoader.get(imgUrl, new FadeInImageListener(iv_people, AppGlobal.getBaseApplication(), ImageView.ScaleType.FIT_XY, false, R.drawable.ic_people),
                                        0, 0);
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any failure while loading the avatar is only printed, leaving the previous
                    // image in place.
                    e.printStackTrace();
                }
            }
        }
    }


    private int count;
    /**
     * Created with the no-argument constructor during field setup, so it uses the looper of the
     * thread that builds the fragment. Every message it handles clears the tap count.
     */
    private Handler counterHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            count = 0;
        }
    };


    @Override
    public void onBackKey() {
        onBackClicked();
    }

    @Override
    public void onResume() {
        super.onResume();
        //快捷方式已创建时刷新按钮状态
        if (isShortCutItemClick && ShortcutUtils.isVer1OrVer2()) {
            // Rechecked on return to the page, such as after the settings dialog from
            // call360PhoneSetting. If either launcher URI reports the shortcut ready, the dialog
            // preference is turned off and ".1002" builds send the broadcast again. The button is
            // then locked in the added state, with both listeners removed.
            if (ShortcutUtils.checkLaunchShortCutState(getActivity().getApplicationContext(), "content://com.yulong.android.launcher3.compound/simplestorage/")
                    || ShortcutUtils.checkLaunchShortCutState(getActivity().getApplicationContext(), "content://com.qiku.android.launcher3.compound/simplestorage/")) {
                ShortcutUtils.setMapPageShowDialogPrefs(false);
                if (getResources().getString(R.string.version_name).contains(".1002")) {
                    setCreateShortCutBroadCast();
                }
                shortCutItem.setBackgroundDrawable(getResources().getDrawable(R.drawable.ok_btn_click));
                btnAddShortCut.setText("已添加到手机桌面");
                btnAddShortCut.setEnabled(false);
                shortCutItem.setOnClickListener(null);
                btnAddShortCut.setOnClickListener(null);
            }
        }
    }


}
