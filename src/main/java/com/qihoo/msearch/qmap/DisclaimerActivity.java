/*
 * Launch gate that asks the user to accept the service terms before the app moves on to
 * SplashActivity. Acceptance is stored in the agree_spfs preferences; once it is set, later
 * launches refresh the shared QSRSelf settings and go straight to the splash screen. Otherwise a
 * MapProtocalDialog is shown with back presses blocked. Accepting stores the flag, starts
 * statistics, the helper service and push on first agreement, optionally creates a launcher
 * shortcut, and moves on through the handler; cancelling finishes the activity. The launch
 * intent's data URI is passed through to SplashActivity.
 */
package com.qihoo.msearch.qmap;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.msearch.activity.AppGlobal;
import com.qihoo.msearch.activity.SplashActivity;
import com.qihoo.msearch.base.bean.QdasConfig;
import com.qihoo.msearch.base.dialog.MapProtocalDialog;
import com.qihoo.msearch.base.utils.SecureUtils;
import com.qihoo.msearch.base.utils.SettingManager;
import com.qihoo.msearch.base.utils.SharedPreferenceUtils;
import com.qihoo.msearch.base.utils.ShortcutUtils;
import com.qihoo.msearch.base.utils.SpUtils;
import com.qihoo.msearch.base.utils.StringUtils;
import com.qihoo.msearch.base.utils.SystemUtils;
import com.qihoo.msearch.base.utils.ToastUtils;
import com.qihoo.msearch.debug.TestValue;
import com.qihoo.sdk.report.QHConfig;

public class DisclaimerActivity extends FragmentActivity implements View.OnClickListener {

    private static final int DISMISS_DIALOG = 0;
    /**
     * This is a dialog id for showDialog, not a handler code, so sharing the value 1 with
     * MKDIR_FAILED does not clash.
     */
    private static final int ID_PROGRESS_DIALOG = 1;
    private static final int MKDIR_FAILED = 1;
    private static final int EXCEED_MAX_VOLUME = 2;
    private static final int UNZIP_RESOURCE_FAILED = 3;
    private static final int SHOW_DIALOG = 4;
    private static final int GO2NAVI = 5;
    /**
     * Equals DISMISS_DIALOG (both 0), so when onDestroy removes GO_TO_NEXT it also clears any
     * pending DISMISS_DIALOG.
     */
    protected static final int GO_TO_NEXT = 0;
    public static final String Tag = "DisclaimerActivity";
    private static final String IS_AGREE_SPFS = "agree_spfs";         //存储Sp文件名
    private static final String IS_AGREE_KEY = "agree_service";        //存储是否已经同意标识名
    private ProgressDialog dialog;
    /**
     * bConfirm and shortcutChecked start true, matching checked boxes. Clicks on the confirm and
     * shortcut_confirm views toggle them.
     */
    private boolean bConfirm = true;
    private boolean shortcutChecked = true;
    private Button agree;
    private Button disagree;
    private ImageView confirm;
    private ImageView shortcutConfirm;
    private LinearLayout ll_shortcut;
    /**
     * Set in onCreate from the distribution channel, then passed to the terms dialog to decide
     * whether it offers the shortcut option.
     */
    private boolean isShowShortcutItem = false;

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {

        super.onResume();
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MKDIR_FAILED:
                    ToastUtils.show(getBaseContext(), "创建目录失败");
                    finish();
                    break;
                case EXCEED_MAX_VOLUME:
                    ToastUtils.show(getBaseContext(), "存储空间小于50M");
                    finish();
                    break;
                case UNZIP_RESOURCE_FAILED:
                    ToastUtils.show(getBaseContext(), "资源解包失败");
                    finish();
                    break;
                case DISMISS_DIALOG:
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    startSplashActivity();
                    break;
                case SHOW_DIALOG:
                    showDialog(ID_PROGRESS_DIALOG);
                    break;
                case GO2NAVI:
                    startSplashActivity();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * The three voice helpers share the voice_mode store. getVoiceConfig returns 0 when the key
     * was never written.
     */
    private void setVoiceReset(int status) {
        SpUtils.setInt("voice_mode", "key_voice_mode", status);
    }

    private void setVoiceConfig(int status) {
        SpUtils.setInt("voice_mode", "key_voice_config", status);
    }

    private int getVoiceConfig() {
        return SpUtils.getInt("voice_mode", "key_voice_config",0);
    }

    private DialogInterface.OnKeyListener keylistener = new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

            // Consumes only the first back-key event (repeat count 0), so back cannot dismiss the
            // dialog; other keys pass through.
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                return true;
            } else {
                return false;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppGlobal.setApp(getApplicationContext());
        AppGlobal.init(this);
        // 数据统计
        StringUtils.setDebug(TestValue.getInstance().isPrintLog());
        StringUtils.printTime(Tag);
        long beginTime = StringUtils.startTime();

        try {
            // One-time voice default: while key_voice_config reads 0, key_voice_mode is set to 3
            // and the config is marked 1, so later launches skip this step.
            if (getVoiceConfig() == 0) {
                setVoiceReset(3);
                // 标记
                setVoiceConfig(1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The shortcut item is shown only for the channel checked second, and only when launched
        // with a data URI whose msoAppVersion passes compareSoVersion. Every other case, including
        // a null URI, leaves it false.
        if ("360_voice_helper".equals(QdasConfig.getInstance().channel_en)) {
            isShowShortcutItem = false;
        } else if ("360msearch".equals(QdasConfig.getInstance().channel_en)) {
            Uri uri = getIntent().getData();
            if (uri != null) {
                String msoSoVersion = uri.getQueryParameter("msoAppVersion");
                if (ShortcutUtils.compareSoVersion(msoSoVersion)) {
                    isShowShortcutItem = true;
                } else {
                    isShowShortcutItem = false;
                }
            }
        } else {
            isShowShortcutItem = false;
        }

        // Returning users skip the dialog, but setSharedPrefs still runs so the QSRSelf values are
        // refreshed on each launch.
        boolean bAgree = getPrefs();        //获取是否已同意权限的参数
        if (bAgree) {
            setSharedPrefs();
            startSplashActivity();
        } else {
            setContentView(R.layout.activity_disclaimer);
            agree = (Button) findViewById(R.id.agree);
            agree.setOnClickListener(this);
            confirm = (ImageView) findViewById(R.id.confirm);
            confirm.setOnClickListener(this);
            ll_shortcut = (LinearLayout) findViewById(R.id.ll_shortcut_protocal);
            TextView tv = (TextView) findViewById(R.id.view);
            tv.setOnClickListener(this);
            shortcutConfirm = (ImageView) findViewById(R.id.shortcut_confirm);
            shortcutConfirm.setOnClickListener(this);

            try {
                // Agreeing runs dealAgree with the dialog's shortcut choice and records network
                // access as allowed; cancelling closes the activity.
                MapProtocalDialog dialog = new MapProtocalDialog(this, new MapProtocalDialog.OnCallback() {
                    @Override
                    public void onClick(boolean shortcutChecked) {
                        dealAgree(shortcutChecked);
                        SpUtils.setInt("allow_access_network_byuser", "status", 1);
                    }
                }, new MapProtocalDialog.OnCancelBack() {
                    @Override
                    public void onCancelClick() {
                        finish();
                    }
                }, isShowShortcutItem);
                dialog.setOnKeyListener(keylistener);
                dialog.setCanceledOnTouchOutside(false);
                // The dialog is shown only while the activity is neither finishing nor destroyed.
                // Creation errors are printed, and the activity stays on its layout.
                if (this != null && !this.isDestroyed() && !isFinishing()) {
                    dialog.show();
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        StringUtils.endTime(String.format("onCreate"), beginTime);
    }

    /**
     * Preferences are written and the agreement saved before GO2NAVI is posted. Because the
     * handler runs only after this method returns, the shortcut work below finishes before
     * startSplashActivity.
     */
    private void dealAgree(boolean shortcutChecked) {
        setSharedPrefs();
        setPrefs(true);
        handler.sendEmptyMessage(GO2NAVI);

        // The parameter shadows the field of the same name. This branch uses the dialog's choice,
        // while setCreateShortCutBroadCast re-checks the field, which only the shortcut_confirm
        // view toggles.
        if (shortcutChecked) {// 如1/2版本，执行自适配添加快捷方式操作
            try {
                if (ShortcutUtils.isVer1OrVer2()) {
                    // On these launcher versions two launcher content providers are queried, the
                    // second only when the first reports no shortcut. If neither reports one, the
                    // map page is flagged to show its prompt instead of a broadcast being sent.
                    boolean yulongState = ShortcutUtils.checkLaunchShortCutState(getApplicationContext(), "content://com.yulong.android.launcher3.compound/simplestorage/");
                    boolean quKuState;
                    if (!yulongState) {
                        quKuState = ShortcutUtils.checkLaunchShortCutState(getApplicationContext(), "content://com.qiku.android.launcher3.compound/simplestorage/");
                    } else {
                        quKuState = yulongState;
                    }
                    if (!quKuState) {// 没有快捷方式的必须提示，有快捷方式的直接做广播添加快捷方式
                        ShortcutUtils.setMapPageShowDialogPrefs(true);
                    } else {
                        ShortcutUtils.setMapPageShowDialogPrefs(false);
                        setCreateShortCutBroadCast();
                    }
                } else {// 其他版本的launcher
                    setCreateShortCutBroadCast();
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Unchecking confirm turns the agree button grey (0xffbdbdbd); checking it again restores
        // the green colour resource.
        switch (v.getId()) {
            case R.id.confirm:
                if (bConfirm) {
                    bConfirm = false;
                    confirm.setImageResource(R.drawable.agree_unchecked);
                    agree.setBackgroundColor(0xffbdbdbd);
                } else {
                    bConfirm = true;
                    confirm.setImageResource(R.drawable.agree_checked);
                    agree.setBackgroundColor(getResources().getColor(R.color.green));
                }
                break;
            case R.id.disagree:
                finish();
                break;
            case R.id.shortcut_confirm:
                if (shortcutChecked) {
                    shortcutChecked = false;
                    shortcutConfirm.setImageResource(R.drawable.agree_unchecked);
                } else {
                    shortcutChecked = true;
                    shortcutConfirm.setImageResource(R.drawable.agree_checked);
                }
                break;
            case R.id.view:
                String http = "https://m.map.so.com/appclient/term.html";
                // Opens the terms page in whatever app handles ACTION_VIEW for that URL.
                Intent mapProtocolIntent = new Intent("android.intent.action.VIEW");
                mapProtocolIntent.setData(Uri.parse(http));
                startActivity(mapProtocolIntent);
                break;
        }
    }

    /**
     * 发送广播，添加快捷方式：com.qihoo.msearch.qmap.shortcut
     */
    private void setCreateShortCutBroadCast() {
        // Broadcasts only when the field is true and the version_name resource contains ".1002".
        // For example, "x.y.z.1002" broadcasts and "x.y.z.1004" does not.
        if (shortcutChecked && getResources().getString(R.string.version_name).contains(".1002")) {
            Intent mapShorcutCut = new Intent("com.qihoo.msearch.qmap.shortcut");
            sendBroadcast(mapShorcutCut);
        }
    }

    private void startSplashActivity() {
        Intent intent = new Intent(this, SplashActivity.class);
        // Forwards the launch URI, which may be null, then finishes, so backing out of the splash
        // flow does not return here.
        intent.setData(getIntent().getData());
        startActivity(intent);
        finish();

    }

    @Override
    protected void onDestroy() {
        if (handler != null)
            handler.removeMessages(GO_TO_NEXT);
        super.onDestroy();
    }

    /**
     * 获取SharedPreference存储的里面的数据
     */
    private boolean getPrefs() {
        // Private preferences file; a missing key means the user has not yet agreed.
        SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences(IS_AGREE_SPFS, Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean(IS_AGREE_KEY, false);
    }

    /**
     * 设置SharedPreference
     */
    private void setPrefs(boolean value) {
        SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences(IS_AGREE_SPFS, Context.MODE_PRIVATE);
        // apply() writes to disk asynchronously, but the in-memory value is visible to getPrefs at
        // once.
        sharedPreferences.edit().putBoolean(IS_AGREE_KEY, value).apply();
    }

    /**
     * 设置初始的分享的数据
     */
    private void initSharedPrefs(Context context) {
        // Skipped entirely when the process name is empty. Parking defaults to true and debug to
        // false; if a lookup throws, any value read before it is kept.
        String currentProcessName = SystemUtils.getProcessName(context);
        if (!TextUtils.isEmpty(currentProcessName)) {
            boolean debug = false, parking = true;
            try {
                parking = SettingManager.getInstance().getBoolean("cb_parking_position", true);
                debug = TestValue.getInstance().isPrintLog();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // Writes the keys that other components read, including APP_DEBUG used by
                // QPushUtils. APP_SECRET joins sign and pn as "sign;pn".
                SharedPreferenceUtils preferenceUtils = new SharedPreferenceUtils(context, "QSRSelf");

                if (preferenceUtils != null) {
                    preferenceUtils.putString("API_KEY", SecureUtils.getInstance().getAccessKey());
                    preferenceUtils.putString("APP_SECRET", String.format("%s;%s",
                            QdasConfig.getInstance().sign,
                            QdasConfig.getInstance().pn));
                    preferenceUtils.putString("APP_PACKAGE", currentProcessName);
                    preferenceUtils.putBoolean("APP_DEBUG", debug);
                    preferenceUtils.putBoolean("APP_PARKING", parking);
                    QdasConfig config = QdasConfig.getInstance(context);
                    preferenceUtils.putString("QDAS_KEY", config.appkey);
                    preferenceUtils.putString("QDAS_CHANNEL", config.channel);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * 设置共享文件的内容
     */
    private void setSharedPrefs() {
        try {
            // initSharedPrefs runs on every call. The block below runs only while QDAS_AGREE is
            // false and then sets it, so statistics, the helper service and the push client start
            // only once.
            initSharedPrefs(getApplicationContext());
            SharedPreferenceUtils preferenceUtils = new SharedPreferenceUtils(DisclaimerActivity.this, "QSRSelf");
            if (preferenceUtils != null) {
                boolean isAgree = preferenceUtils.getBoolean("QDAS_AGREE", false);
                if (!isAgree) {
                    preferenceUtils.putBoolean("QDAS_AGREE", true);
                    // 信息收集
                    QHConfig.setManualMode(getApplicationContext(), false);
                    // 辅助进程
                    SystemUtils.startAutoService(getApplicationContext());
                    // 推送
                    SystemUtils.initQPushClient(getApplicationContext());
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
