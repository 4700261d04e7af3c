/*
 * Shows a screen of buttons that each send the user to a system settings page, first showing a
 * step-by-step guide in a custom toast. onCreateView binds each button, makes this fragment their
 * click listener and fills id_toast with each button's guide. onClick looks up the guide, shows
 * it, and then opens one of three screens: this app's own settings page, the general settings
 * screen, or the overlay permission screen. The settings and Bluetooth routes disable every button
 * and wait 500 ms on a Handler. They then open the page if the fragment is still attached, and
 * re-enable the buttons.
 */
package com.qihoo.msearch.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.qihoo.msearch.base.barlibrary.ImmersionBar;
import com.qihoo.msearch.base.rom.AuthUtils;
import com.qihoo.msearch.map.R;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public class FunctionRepairFragment extends BaseFragment implements
        View.OnClickListener {

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them.
     */
    public FunctionRepairFragment() {
    }

    public static final String Tag = "FunctionRepairFragment";

    Button btn_set_background, btn_set_selfstart, btn_set_notice,
            btn_set_bluetooth, btn_set_GPS, btn_set_record, btn_set_suspension;

    /**
     * Maps a button's view id to the guide text shown when it is clicked; filled in onCreateView,
     * read in onClick.
     */
    Map<Integer, String> id_toast;

    /**
     * Duration handed to CustomToast2.show for every guide.
     */
    private final int TOASTTIME = 10000;
    /**
     * Guide texts, one per button; the self-start and background guides are identical.
     */
    private final String toastbluetooth = "操作指南:\n1、设置页面\n2、找到蓝牙→打开蓝牙开关";
    private final String toastselfstart = "操作指南:\n1、找到【360搜索地图】\n2、打开对应开关";
    private final String toastbackground = "操作指南:\n1、找到【360搜索地图】\n2、打开对应开关";
    private final String toastnotice = "操作指南:\n1、找到【360搜索地图】\n2、打开通知→打开“允许通知”";
    private final String toastGPS = "操作指南:\n1、找到【360搜索地图】\n2、允许读取位置权限";
    private final String toastrecord = "操作指南:\n1、找到【360搜索地图】\n2、允许启用麦克风权限";
    private final String toastsuspension = "操作指南:\n1、找到【360搜索地图】\n2、打开“允许在其它应用的上层显示”开关";

    CustomToast2 customToast;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_function_repair, null);
        view.findViewById(R.id.back).setOnClickListener(this);
        TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
        tv_title.setText("查看权限");
        id_toast = new HashMap<>();

        btn_set_background = (Button) view.findViewById(R.id.button_setbackground);
        btn_set_background.setOnClickListener(this);
        id_toast.put(R.id.button_setbackground, toastbackground);
        btn_set_bluetooth = (Button) view
                .findViewById(R.id.button_setbluetooth);
        btn_set_bluetooth.setOnClickListener(this);
        id_toast.put(R.id.button_setbluetooth, toastbluetooth);
        btn_set_GPS = (Button) view.findViewById(R.id.button_setGPS);
        btn_set_GPS.setOnClickListener(this);
        id_toast.put(R.id.button_setGPS, toastGPS);
        btn_set_notice = (Button) view.findViewById(R.id.button_setnotice);
        btn_set_notice.setOnClickListener(this);
        id_toast.put(R.id.button_setnotice, toastnotice);
        btn_set_record = (Button) view.findViewById(R.id.button_setrecord);
        btn_set_record.setOnClickListener(this);
        id_toast.put(R.id.button_setrecord, toastrecord);
        btn_set_selfstart = (Button) view.findViewById(R.id.button_setselfstart);
        btn_set_selfstart.setOnClickListener(this);
        id_toast.put(R.id.button_setselfstart, toastselfstart);
        btn_set_suspension = (Button) view.findViewById(R.id.button_setsuspension);
        btn_set_suspension.setOnClickListener(this);
        id_toast.put(R.id.button_setsuspension, toastsuspension);

        // On API 23 and later the status bar colour is transparent, while older versions get
        // status_bar_color_nomap. Both cases ask for dark status bar icons and pass titleBar to
        // titleBarMarginTop.
        View titleBar = view.findViewById(R.id.tint_view);
        //设置状态栏
        ImmersionBar.with(this)
                .statusBarColor(
                        Build.VERSION.SDK_INT >= 23 ? R.color.transparent
                                : R.color.status_bar_color_nomap)
                .statusBarDarkFont(true).titleBarMarginTop(titleBar).init();
        return view;
    }

    @Override
    public void onClick(View arg0) {
        int id = arg0.getId();
        if (id == R.id.back) {
            onBackClicked();
        } else if (id == R.id.button_setbackground
                || id == R.id.button_setselfstart
                || id == R.id.button_setrecord || id == R.id.button_setGPS ||
                id == R.id.button_setnotice) {
            // These five buttons share the app settings page. The guide is shown before the 500 ms
            // delay, so it is already up when the page opens.
            toastMessage(id_toast.get(id));
            goSetting();
        }
        else if (id == R.id.button_setbluetooth) {
            // Bluetooth goes through the general settings screen, which is where its guide starts.
            toastMessage(id_toast.get(id));
            goBluetoothSetting();
        } else if (id == R.id.button_setsuspension) {
            toastMessage(id_toast.get(id));
            // The overlay permission screen is used from API 23 (M) and opens at once, without
            // disabling the buttons. Older versions fall back to the app settings page.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                openSystemAlertDialog(mContext);
            } else {
                goSetting();
            }
        }

    }

    private void openSystemAlertDialog(Context context) {
        try {
            // The action constant is read by reflection; field.get(null) works because it is a
            // static field. Any failure is only logged, so the click then does nothing beyond the
            // toast.
            Field field = Settings.class.getDeclaredField("ACTION_MANAGE_OVERLAY_PERMISSION");
            Intent intent = new Intent(field.get(null).toString());
            // NEW_TASK lets the screen be started from a context that is not an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The package: URI opens the permission screen for this app rather than the list of
            // all apps.
            intent.setData(Uri.parse("package:" + context.getPackageName()));
            context.startActivity(intent);
        } catch (Exception e) {
            Log.e("", Log.getStackTraceString(e));
        }
    }

    private void onBackClicked() {
        // With no mapManager the back click does nothing at all, and the guide toast is left
        // showing.
        if (mapManager != null) {
            CustomToast2.cancel();
            mapManager.back();
        }
    }

    @Override
    public void onBackKey() {
        onBackClicked();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    void goSetting() {
        allStopButtonEnabled();
        // new Handler() binds to the calling thread's Looper, which is the main thread because
        // this runs from onClick.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                // Same attachment guard as in goBluetoothSetting, since getActivity() returns null
                // once detached. The buttons are re-enabled either way.
                if (isAdded()) {
                    AuthUtils.openAppSetting(getActivity());
                }
                allResumeButtonEnabled();
            }
        }, 500);

    }

    void goBluetoothSetting() {
        allStopButtonEnabled();
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                Intent intent;
                intent = new Intent(
                        "android.settings.SETTINGS");
                // Back within the delay detaches the fragment, which then can no longer start a
                // screen.
                if (isAdded()) {
                    startActivity(intent);
                }
                allResumeButtonEnabled();
            }
        }, 500);

    }

    /**
     * Only valid after onCreateView, which assigns all seven button fields. Disabling them stops a
     * second click from queuing another delayed launch.
     */
    void allStopButtonEnabled() {
        btn_set_background.setEnabled(false);
        btn_set_selfstart.setEnabled(false);
        btn_set_notice.setEnabled(false);
        btn_set_bluetooth.setEnabled(false);
        btn_set_GPS.setEnabled(false);
        btn_set_record.setEnabled(false);
        btn_set_suspension.setEnabled(false);
    }

    /**
     * Run at the end of each delayed task, whether or not a settings page was opened.
     */
    void allResumeButtonEnabled() {
        btn_set_background.setEnabled(true);
        btn_set_selfstart.setEnabled(true);
        btn_set_notice.setEnabled(true);
        btn_set_bluetooth.setEnabled(true);
        btn_set_GPS.setEnabled(true);
        btn_set_record.setEnabled(true);
        btn_set_suspension.setEnabled(true);
    }

    void toastMessage(String string) {
        CustomToast2.show(mContext, string, TOASTTIME);
    }

}
