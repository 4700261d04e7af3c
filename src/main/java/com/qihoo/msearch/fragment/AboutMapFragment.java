/*
 * Builds the map app's About page. It shows the version, device id, support number, map-data
 * banner and legal links, and lets the user copy ids, toggle automatic upgrades and start a manual
 * update check. onCreateView wires the views and picks which rows are visible from the build
 * channel and version name, and onResume refreshes the map-data banner. A manual check starts in
 * onClick and goes through dealAppUpgrade, and its outcome arrives as an UpdateApk event handled
 * in onEventMainThread. These steps share the static mManualCheckUpdate flag and the persisted
 * "upgrade_state" and "auto_upgrade" settings.
 */
package com.qihoo.msearch.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.qihoo.haosou.msearchpublic.util.NetworkUtils;
import com.qihoo.msearch.activity.AppGlobal;
import com.qihoo.msearch.activity.NavigationActivity;
import com.qihoo.msearch.base.barlibrary.ImmersionBar;
import com.qihoo.msearch.base.bean.QdasConfig;
import com.qihoo.msearch.base.dialog.VersionLatestDialog;
import com.qihoo.msearch.base.plugin.LogUtil;
import com.qihoo.msearch.base.update.ApkUpdateAPI;
import com.qihoo.msearch.base.update.AppUpdateManager;
import com.qihoo.msearch.base.update.PullDataManager;
import com.qihoo.msearch.base.update.UpdateWidgetUtils;
import com.qihoo.msearch.base.utils.DotUtils;
import com.qihoo.msearch.base.utils.LogUtils;
import com.qihoo.msearch.base.utils.MapUtil;
import com.qihoo.msearch.base.utils.SettingManager;
import com.qihoo.msearch.base.utils.SharedPreferenceUtils;
import com.qihoo.msearch.base.utils.ToastUtils;
import com.qihoo.msearch.map.R;
import com.qihoo.pushsdk.cx.PushClientConfig;
import com.qihoo.haosou.common.eventbus.QEventBus;
import com.qihoo.shenbian.eventdefs.ApplicationEvents;
import com.norbelix.mobile.lbs.datafactory.QHDataFactory;

/**
 * <p>
 * 关于地图的界面
 */
public class AboutMapFragment extends BaseFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Used both as the name of the private event bus this fragment registers on and as the caller
     * tag passed to every mapManager.go2Webview call.
     */
    public static final String Tag = "AboutMapFragment";
    private QHDataFactory dataManager;
    private TextView tv_cur_version;
    private TextView tv_m2;
    private TextView tv_copy_m2;
    private TextView tv_copy_qq;
    private TextView tv_qq;
    private TextView tv_about_360map;
    private TextView tv_ver_360map;

    //手动/自动 检测升级标识
    public static boolean mManualCheckUpdate = false;
    private ApkUpdateAPI mApkUpdate;
    private ConnectivityManager manager;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);

        // Inflated with a null parent, so layout parameters declared on the XML root are not
        // resolved against the container.
        View view = inflater.inflate(R.layout.fragment_settting_about, null);

        ImageView back = (ImageView) view.findViewById(R.id.back);
        back.setOnClickListener(this);
        // Registers on the Tag-named bus and on the default bus, and onDestroy undoes both. The
        // sticky AutoUpdateFlag and AutoUpdateInstallFlag events checked in onEventMainThread are
        // read from the default bus.
        QEventBus.getEventBus(Tag).register(this);
        QEventBus.getEventBus().register(this);

        // The tint view gets full width and zero height here, and ImmersionBar is then given it as
        // the view to push below the status bar.
        RelativeLayout.LayoutParams linearParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 0);
        View tint_view = (View)view.findViewById(R.id.tint_view);
        tint_view.setLayoutParams(linearParams);

        // From API 23 the status bar colour is the transparent resource; older versions get a
        // solid colour resource. Dark status-bar font is requested in both cases.
        ImmersionBar.with(this)
                .statusBarColor(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M?R.color.transparent:R.color.status_bar_color_nomap)
                .statusBarDarkFont(true)
                .titleBarMarginTop(tint_view)
                .init();

        CheckBox cb_auto_upgrade = (CheckBox)view.findViewById(R.id.cb_auto_upgrade);
        // Defaults to true when the setting was never saved. The listener is attached only after
        // this call, so restoring the stored value does not fire onCheckedChanged, log an event
        // and rewrite the same setting.
        cb_auto_upgrade.setChecked(SettingManager.getInstance().getBoolean("auto_upgrade", true));
        cb_auto_upgrade.setOnCheckedChangeListener(this);

        RelativeLayout ll_about_setting = (RelativeLayout) view.findViewById(R.id.ll_about_setting);
        // Passing null still marks the container clickable, so taps on its empty area are consumed
        // instead of falling through to views underneath.
        ll_about_setting.setOnClickListener(null);

        TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
        tv_title.setText(getResources().getString(R.string.about_map_page));



        tv_cur_version = (TextView) view.findViewById(R.id.tv_cur_version);
        // Maps the saved state to the label. Empty shows the current version, "0" says latest, and
        // "1" offers a download. Any other value, such as the "2" written by the install-notice
        // branch, shows the update-now text.
        String upgrade_state = SettingManager.getInstance().getString("upgrade_state","");
        if(TextUtils.isEmpty(upgrade_state)){
            tv_cur_version.setText("当前版本："+"v" + getResources().getString(R.string.version_name));
        }else if(TextUtils.equals(upgrade_state,"0")){
            tv_cur_version.setText("当前是最新版本");
        }else if(TextUtils.equals(upgrade_state,"1")){
            tv_cur_version.setText("有新版了,点我下载");
        }else{
            tv_cur_version.setText("有新版了，立即更新");
        }
        TextView tv_mapname = (TextView) view.findViewById(R.id.about_mapname);

        TextView tv_version = (TextView) view.findViewById(R.id.about_version);
        String version = getResources().getString(R.string.version_name);
        tv_version.setText(String.format("版本号 v%s", version));

        tv_m2 = (TextView) view.findViewById(R.id.m2_number);
        tv_m2.setOnClickListener(this);
        // Shows the push client's device id. Tapping the id or its copy label copies whatever text
        // is displayed.
        tv_m2.setText(PushClientConfig.getDeviceId(AppGlobal.getBaseApplication()));
        tv_copy_m2 = (TextView) view.findViewById(R.id.copy_m2_number);
        tv_copy_m2.setOnClickListener(this);
        tv_qq = (TextView) view.findViewById(R.id.qq_number);
        tv_qq.setOnClickListener(this);
        tv_copy_qq = (TextView) view.findViewById(R.id.copy_qq_number);
        tv_copy_qq.setOnClickListener(this);

        // The support number is set only for these three channel values; any other channel keeps
        // the layout's text.
        if ("360_voice_helper".equals(QdasConfig.getInstance().channel_en)) {
            tv_qq.setText("123456789");
        }else if("360msearch".equals(QdasConfig.getInstance().channel_en)) {
            tv_qq.setText("123456789");
        }else if("360map".equals(QdasConfig.getInstance().channel_en)) {
            tv_qq.setText("123456789");
        }

        tv_about_360map = (TextView)view.findViewById(R.id.tv_about_360map);

        tv_ver_360map = (TextView)view.findViewById(R.id.tv_ver_360map);
        // Stays hidden until init360MapBanner reads both data versions without an exception.
        tv_ver_360map.setVisibility(View.GONE);

        view.findViewById(R.id.user_items).setOnClickListener(this);

        RelativeLayout rl_upgrade = (RelativeLayout)view.findViewById(R.id.rl_upgrade);
        RelativeLayout rl_map_upgrade = (RelativeLayout)view.findViewById(R.id.rl_map_upgrade);
        rl_map_upgrade.setOnClickListener(this);

        RelativeLayout privacy_items = (RelativeLayout)view.findViewById(R.id.privacy_items);
        privacy_items.setOnClickListener(this);
        RelativeLayout user_improve_items = (RelativeLayout)view.findViewById(R.id.user_improve_items);

        user_improve_items.setOnClickListener(this);

        RelativeLayout software_state_items = (RelativeLayout)view.findViewById(R.id.software_state_items);
        software_state_items.setOnClickListener(this);

        RelativeLayout protect_guide_items = (RelativeLayout)view.findViewById(R.id.protect_guide_items);
        protect_guide_items.setOnClickListener(this);

        RelativeLayout rl_qq = (RelativeLayout)view.findViewById(R.id.qq_group_items);

        RelativeLayout rl_thanks_items = (RelativeLayout)view.findViewById(R.id.rl_thanks_items);
        rl_thanks_items.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String mSpecialThanksUrl = "http://map.example/cms/map/subject/thanks.html";

                // When the MapUtil device check is true, the thanks page opens in an external
                // viewer through ACTION_VIEW. Otherwise it opens in the in-app webview, and the
                // tap does nothing if mapManager is null.
                if(MapUtil.isSpecialCoolPad()){
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(mSpecialThanksUrl));
                    startActivity(intent);
                }else{
                    if (mapManager!= null) {
                        mapManager.go2Webview(Tag,mSpecialThanksUrl, true, "特别鸣谢", true);
                    }
                }

            }
        });

        // The two non-map channels hide the upgrade, privacy, improvement and protection-guide
        // rows and keep only the software statement. Channels that match no branch keep the
        // layout's visibility.
        if ("360_voice_helper".equals(QdasConfig.getInstance().channel_en)) {

            rl_upgrade.setVisibility(View.GONE);
            rl_map_upgrade.setVisibility(View.GONE);
            privacy_items.setVisibility(View.GONE);
            user_improve_items.setVisibility(View.GONE);
            software_state_items.setVisibility(View.VISIBLE);
            protect_guide_items.setVisibility(View.GONE);
        }else if("360msearch".equals(QdasConfig.getInstance().channel_en)) {

            rl_upgrade.setVisibility(View.GONE);
            rl_map_upgrade.setVisibility(View.GONE);
            privacy_items.setVisibility(View.GONE);
            user_improve_items.setVisibility(View.GONE);
            software_state_items.setVisibility(View.VISIBLE);
            protect_guide_items.setVisibility(View.GONE);
        }else if("360map".equals(QdasConfig.getInstance().channel_en)) {
            // In the map channel, a version name containing ".1004" or ".1005" shows the upgrade,
            // privacy, improvement and statement rows and leaves the protection-guide row as the
            // layout has it. Any other map build hides everything but the statement.
            if (mContext.getResources().getString(R.string.version_name).contains(".1004") || mContext.getResources().getString(R.string.version_name).contains(".1005")) {
                rl_upgrade.setVisibility( View.VISIBLE);
                rl_map_upgrade.setVisibility(View.VISIBLE);
                privacy_items.setVisibility(View.VISIBLE);
                user_improve_items.setVisibility(View.VISIBLE);
                software_state_items.setVisibility(View.VISIBLE);
            } else {
                rl_upgrade.setVisibility( View.GONE);
                rl_map_upgrade.setVisibility(View.GONE);
                privacy_items.setVisibility(View.GONE);
                user_improve_items.setVisibility(View.GONE);
                software_state_items.setVisibility(View.VISIBLE);
                protect_guide_items.setVisibility(View.GONE);

                // A ".1001" build then replaces the title with app_name, hides the support-group
                // row and brings both upgrade rows back.
                if(mContext.getResources().getString(R.string.version_name).contains(".1001")){
                    tv_mapname.setText(getResources().getString(R.string.app_name));
                    rl_qq.setVisibility(View.GONE);
                    rl_upgrade.setVisibility( View.VISIBLE);
                    rl_map_upgrade.setVisibility(View.VISIBLE);
                }

            }
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner is rebuilt on every resume from a new QHDataFactory, so it reflects the data
        // factory's values each time the page returns.
        init360MapBanner();
    }

    @Override
    public void onDestroy() {
        QEventBus.getEventBus(Tag).unregister(this);
        QEventBus.getEventBus().unregister(this);
        super.onDestroy();
    }

    private void init360MapBanner(){
        dataManager = new QHDataFactory();
        String censorCode = dataManager.getCensorCode();
        String dataProvider = dataManager.getDataProvider();
        tv_about_360map.setText(String.format("©2018示例科技 - %s号 - Data©%s", censorCode, dataProvider));

        try {
            // If either version getter throws, the exception is only printed. The version line is
            // then not updated or made visible, so on a first resume it stays hidden.
            String onlineVer = dataManager.getOnlineVer();
            String styleVer = dataManager.getStyleVer();
            tv_ver_360map.setText(String.format(" %s & %s", onlineVer, styleVer));
            tv_ver_360map.setVisibility(View.VISIBLE);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id, and ids with no branch are ignored. The id and copy
        // labels share a branch, so both copy the same text.
        if (v.getId() == R.id.back) {
            onBackClicked();
        } else if (v.getId() == R.id.qq_number || v.getId() == R.id.copy_qq_number) {
            copyClipboard(tv_qq.getText().toString());
        } else if (v.getId() == R.id.m2_number || v.getId() == R.id.copy_m2_number) {
            copyClipboard(tv_m2.getText().toString());
        } else if (v.getId() == R.id.about_version) {
            Intent intent = new Intent();
            intent.setClassName("com.qihoo.souplugin","com.qihoo.souplugin.BrowserActivity");
            startActivity(intent);
        }else if (v.getId() == R.id.user_items) {
            // The terms page opens in an external viewer. The privacy, software statement and
            // protection guide pages are bundled asset HTML opened in the in-app webview with
            // their own titles, and they are skipped when mapManager is null.
            String mToSureUrl = "https://m.map.example/appclient/term.html";
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(mToSureUrl));
            startActivity(intent);
        }else if (v.getId() == R.id.privacy_items) {
            String mToSureUrl = "file:///android_asset/protocol/privacy_statement.html";
            if (mapManager != null) {
                mapManager.go2Webview(Tag,mToSureUrl, true, "用户隐私协议", true);
            }
        }else if (v.getId() == R.id.user_improve_items){
            if (mapManager != null) {
                mapManager.go2UserExperience();
            }
        }else if (v.getId() == R.id.software_state_items) {
            String mToSureUrl = "file:///android_asset/protocol/software_statement.html";
            if (mapManager != null) {
                mapManager.go2Webview(Tag,mToSureUrl, true, "示例地图服务条款", true);
            }
        }else if (v.getId() == R.id.protect_guide_items) {
            String mToSureUrl = "file:///android_asset/protocol/protect_guide.html";
            if (mapManager != null) {
                mapManager.go2Webview(Tag,mToSureUrl, true, "权利人保护指引", true);
            }
        }
        else if(v.getId() == R.id.rl_map_upgrade){
            // The network check comes before dealAppUpgrade, so an offline tap only shows a toast
            // and never sets the manual flag or the loading dialog.
            boolean isConnect = NetworkUtils.isNetworkConnected(getActivity().getApplicationContext());
            if(isConnect){
                dealAppUpgrade();
            }else{
                ToastUtils.show(getActivity().getApplicationContext(),"无网络，请检查网络连接~");
            }

        }
    }


    private void dealAppUpgrade() {
        // The flag must be set before the pull starts, so the UpdateApk event it produces is
        // treated as manual. It makes the handler show toasts and dialogs and bypass the sticky
        // auto-update flags.
        mManualCheckUpdate = true;
        PullDataManager.getInstance(getActivity()).startPullData(false , true);

        // This loading dialog is dismissed by the no-update, timeout and error cases in
        // onEventMainThread.
        UpdateWidgetUtils.showDialogLoading(getActivity(), R.string.update_checking);
        mApkUpdate = ApkUpdateAPI.getInstance(getActivity());
    }

    /**
     * Runs on the main thread for each UpdateApk event. The event code picks a case, which may
     * update the label, persist upgrade_state and show dialogs or toasts.
     */
    public void onEventMainThread(final ApplicationEvents.UpdateApk event) {

        LogUtils.d("update-----onEventMainThread UpdateApk-------");
        if (event == null) {
            // A null event returns before the manual flag is reset at the end, so the flag stays
            // set for the next event.
            return;
        }

        int event_type = event.event;

        Intent intent = event.intent;

        switch (event_type) {
            // No update: the loading dialog closes, the latest-version dialog appears only for
            // manual checks, and state "0" is saved so the next onCreateView shows the
            // latest-version label.
            case 0: // no update
                LogUtils.d("update-----EVENT_NO_UPDATE---------------");
                UpdateWidgetUtils.unShowDialogLoading();
                showNoUpdateDialog();
                SettingManager.getInstance().putString("upgrade_state", "0");
                tv_cur_version.setText("当前是最新版本");
                break;
            case 1: // timeout
                LogUtils.d("update-----EVENT_TIMEOUT---------------");
                // A timeout stops the update manager before closing the loading dialog. The toast
                // appears only for a manual check, so automatic timeouts pass silently.
                AppUpdateManager.getInstance().stopUpdate(AppGlobal.getBaseApplication());
                UpdateWidgetUtils.unShowDialogLoading();
                if(mManualCheckUpdate){
                    Toast.makeText(getActivity(), R.string.update_timeout, Toast.LENGTH_SHORT).show();
                }
                break;
            case 2: // error
                LogUtils.d("updateEVENT_ERROR---------------");
                UpdateWidgetUtils.unShowDialogLoading();
                if(mManualCheckUpdate){
                    Toast.makeText(getActivity(), R.string.update_error, Toast.LENGTH_SHORT).show();
                }
                break;
            case 3: // update notice
                LogUtils.d("update-----EVENT_UPDATE_NOTICE---------------");
                if (null != intent) {
                    //手动升级时 或  自动升级 还没有升级过，则 升级。
                    if(mManualCheckUpdate || QEventBus.getEventBus().getStickyEvent(ApplicationEvents.AutoUpdateFlag.class) == null) {
                        boolean isAutoWifi = SettingManager.getInstance().getBoolean("auto_upgrade", true);
                        // Writes BackgroundDownload as false to the "QSRSelf" preferences before
                        // either path below runs.
                        new SharedPreferenceUtils(mContext, "QSRSelf").putBoolean("BackgroundDownload", false);
                        // Auto-upgrade is on and the network type is "WIFI", so the download
                        // starts without a prompt. This path changes neither the label nor
                        // upgrade_state.
                        if (isAutoWifi && TextUtils.equals("WIFI", NetworkUtils.getNetWorkType(AppGlobal.getBaseApplication()))) {
                            LogUtils.d("update-----WIFI startDownload---------------");
                            // From API 23 the download goes through
                            // NavigationActivity.verifyStoragePermissions instead of calling
                            // startDownload directly.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                NavigationActivity.verifyStoragePermissions(getActivity(), false);
                            } else {
                                ApkUpdateAPI.getInstance(mContext).startDownload(false);
                            }
                        } else {
                            LogUtil.d("update","isAutoWifi   "+isAutoWifi);
                            ConnectivityManager nmanager = (ConnectivityManager ) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);

                            NetworkInfo wifiInfo = nmanager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                            // The update dialog is shown unless Wi-Fi is connected and
                            // auto-upgrade is on. In either case the label switches to the
                            // download prompt and state "1" is saved.
                            if(!(wifiInfo.isConnected() && isAutoWifi)){
                                LogUtil.d("update","isAutoWifi   "+""+wifiInfo.isConnected());
                                AppUpdateManager.getInstance().showUpdateDialog(getActivity(), intent, true);
                            }
                            tv_cur_version.setText("有新版了,点我下载");
                            SettingManager.getInstance().putString("upgrade_state", "1");
                            // The sticky flag is posted only for automatic checks, which keeps
                            // manual checks from blocking later automatic prompts.
                            if(!mManualCheckUpdate){
                                QEventBus.getEventBus().postSticky(new ApplicationEvents.AutoUpdateFlag());
                            }
                        }
                    }
                }
                break;
            case 4: // install notice
                LogUtils.d("update-----EVENT_INSTALL_NOTICE---------------");
                if (null != intent) {
                    //手动升级时 或  自动升级 还没有升级过，则 升级。
                    if(mManualCheckUpdate || QEventBus.getEventBus().getStickyEvent(ApplicationEvents.AutoUpdateInstallFlag.class) == null){
                        AppUpdateManager.getInstance().showInstallDialog(getActivity(), intent,true);
                        tv_cur_version.setText(getActivity().getResources().getString(R.string.find_new_install_silence));
                        SettingManager.getInstance().putString("upgrade_state", "2");
                        if(!mManualCheckUpdate){
                            QEventBus.getEventBus().postSticky(new ApplicationEvents.AutoUpdateInstallFlag());
                        }
                    }
                }
                break;
            default:
                break;
        }

        // Each handled event clears the manual flag. For example, a manual check that times out
        // shows a toast, and a later automatic timeout then shows none.
        if(mManualCheckUpdate){
            mManualCheckUpdate = false;
        }
    }

    /**
     * 显示无新版本升级dialog
     */
    private void showNoUpdateDialog() {
        // For automatic checks no dialog appears; case 0 only updates the label and the saved
        // state.
        if (mManualCheckUpdate) {
            VersionLatestDialog dialog = new VersionLatestDialog(getActivity());
            dialog.setTitleText(getActivity().getResources().getString(R.string.is_the_latest_version));
            dialog.setRightListenner(getActivity().getResources().getString(R.string.ensure), null);
            dialog.show();
        }
    }

    private void copyClipboard(String str) {
        // Copies the text through MapUtil and then toasts the copied text followed by a fixed
        // suffix.
        MapUtil.copyClipboard(getActivity(), str);
        com.qihoo.msearch.base.utils.ToastUtils.show(str + " 已经复制到剪贴板");
    }

    private void onBackClicked() {
        if (mapManager != null) {
            // Returns to the fragment tagged "SettingFragment" through mapManager. Nothing happens
            // when mapManager is null.
            mapManager.back2Tag("SettingFragment");
        }
    }

    @Override
    public void onBackKey() {
        // The hardware back key takes the same path as the on-screen back arrow.
        onBackClicked();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView.getId() == R.id.cb_auto_upgrade) {
            DotUtils.onEvent("setting_auto_upgrade");
            // Persists the choice that case 3 of onEventMainThread reads to decide between a
            // silent Wi-Fi download and an update prompt.
            SettingManager.getInstance().putBoolean("auto_upgrade", isChecked);
        }
    }
}
