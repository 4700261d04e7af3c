/*
 * Runs a title-less, transparent activity that asks for permissions for an authorization-guide
 * flow and reports the outcome by broadcast. onCreate reads the request from intent extras and
 * takes one of three paths: a batch of runtime permissions, a settings screen for codes 66
 * (overlay) and 71 (write settings), or a single runtime permission. Results arrive in
 * onRequestPermissionsResult or onActivityResult, go out through sendAuthBroadcast, and the
 * activity finishes. onDestroy marks the activity gone in preferences and broadcasts a request to
 * start the next queued authorization.
 */
package com.qihoo.msearch.qmap.authguide.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.Window;

import com.qihoo360.mobilesafe.authguidelib.env.SdkEnv;
import com.qihoo360.mobilesafe.authguidelib.pref.AuthGuidePrefWrapper;
import com.qihoo360.mobilesafe.authguidelib.romadapter.rom.Rom;
import com.qihoo360.mobilesafe.authguidelib.romadapter.utils.PermissionUtils;
import com.qihoo360.mobilesafe.authguidelib.utils.LogUtils;

import java.lang.reflect.Method;

public class RequestPermissionActivity extends Activity {
    public static final String TAG = SdkEnv.TAG;
    private boolean isViewCreated = false;
    /**
     * Copied from the intent only on the single-request path; it stays 0 for batch requests and is
     * sent back as auth_code in single-permission results.
     */
    private int authCode = 0;

    /**
     * Passed unchanged from the launching intent into every permission-result broadcast; may be
     * null.
     */
    int[] authCodeRecordArray;


    private Activity mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        /*
         * 弹窗透明背景
         */
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Alpha 0 makes the window background fully transparent behind the system dialog or
        // settings screen.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.argb(0, 0,0,0)));
        super.onCreate(savedInstanceState);
        mContext = this;
        LogUtils.logDebug(TAG, "RequestPermissionActivity.onCreate()");
        try {
            AuthGuidePrefWrapper.setActivityShow();
            Intent intent = getIntent();
            int authCode = intent.getIntExtra("auth_code", 0);
            int requestCode = intent.getIntExtra("request_code", 0);
            String permString = intent.getStringExtra("perm_string");
            String permGroupString = intent.getStringExtra("perm_group_string");
            String[] permStringArray = intent.getStringArrayExtra("perm_string_array");
            String[] permGroupArray = intent.getStringArrayExtra("perm_group_array");
            authCodeRecordArray = intent.getIntArrayExtra("auth_code_record_array");
            // Records the showing auth code before any path is chosen, so it is set even on the
            // early-finish paths.
            AuthGuidePrefWrapper.setRequestActivityShowingCode(authCode);
            if (SdkEnv.DEBUG) {
                LogUtils.logDebug(TAG, "req  code   " + requestCode);
                LogUtils.logDebug(TAG, "auth code   " + authCode);
                LogUtils.logDebug(TAG, "perm string " + permString);
                LogUtils.logDebug(TAG, "perm group string " + permGroupString);
                LogUtils.logDebug(TAG, "authCode record array " + (authCodeRecordArray == null ? "null" : authCodeRecordArray.length));
            }
            if (isViewCreated) {
                // 当前已经显示过弹窗，不再重复创建
                LogUtils.logDebug(TAG, "already show request dialog and return");
                if (!isFinishing()) {
                    finish();
                }
                return;
            } else if (permStringArray != null && permStringArray.length != 0 && permGroupArray != null && permGroupArray.length != 0) {
                // Batch path, taken only when both arrays are non-empty. Every group gets the same
                // last-shown time, and the method returns before the finish receiver is
                // registered, so a finish broadcast does not close it. Below API 23 no dialog is
                // requested and nothing calls back, so only a touch closes the window.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    mContext.requestPermissions(permStringArray, requestCode);
                }

                for (String itemGroupName : permGroupArray) {
                    AuthGuidePrefWrapper.setRequestPermGroupDialogLastShow(itemGroupName, System.currentTimeMillis());
                }
                isViewCreated = true;
                return;
            }
            this.authCode = authCode;
            // The single path needs a permission string. It also needs a group string, except for
            // codes 66 and 71, which open settings screens and record no group time; for example,
            // code 66 with an empty group still proceeds.
            if (TextUtils.isEmpty(permString) || (TextUtils.isEmpty(permGroupString) && authCode != 66 && authCode != 71)) {
                LogUtils.logDebug(TAG, "perm string null and finish");
                finish();
                return;
            }


            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                LogUtils.logDebug(TAG, "sdk >= 23 and request auth");
                if (authCode == 66) {
                    Intent i = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                    i.setData(Uri.parse("package:" + getPackageName()));
                    startActivityForResult(i, 66);
                } else if (authCode == 71) {
                    Intent i = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                    i.setData(Uri.parse("package:" + getPackageName()));
                    startActivityForResult(i, 71);
                } else {
                    // The intent's request code is echoed back in onRequestPermissionsResult and
                    // broadcast as request_code.
                    PermissionUtils.invokeRequestPermissions(this, new String[]{permString}, requestCode);
                    AuthGuidePrefWrapper.setRequestPermGroupDialogLastShow(permGroupString, System.currentTimeMillis());
                }

                isViewCreated = true;
            }
            IntentFilter filter = new IntentFilter();
            filter.addAction(ACTION_FINISH_REQUEST_PERMISSION_ACTIVITY);
            // Another component can close this activity by broadcasting the finish action; the
            // receiver is registered only on the single path and unregistered in onDestroy.
            closedActivityReceiver = new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent.getAction().equals(ACTION_FINISH_REQUEST_PERMISSION_ACTIVITY)) {
                        finish();
                    }
                }
            };
            registerReceiver(closedActivityReceiver, filter);
        } catch (Throwable e) {
            LogUtils.logError(TAG, e.getMessage(), e);
        }
    }

    /**
     * 触屏消失
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A touch that reaches this activity finishes it, so a tap dismisses the transparent
        // window; returning false leaves the event unconsumed.
        if (!isFinishing()) {
            finish();
        }
        return false;
    }

    private BroadcastReceiver closedActivityReceiver = null;

    private static final String ACTION_FINISH_REQUEST_PERMISSION_ACTIVITY = "action_finish_request_permission_activity";

    @Override
    protected void onPostResume() {
        super.onPostResume();
        LogUtils.logDebug(TAG, "RequestPermissionActivity.onPostResume()");
    }

    @Override
    protected void onPause() {
        super.onPause();
        LogUtils.logDebug(TAG, "RequestPermissionActivity.onPause()");
    }

    @Override
    protected void onStop() {
        super.onStop();
        LogUtils.logDebug(TAG, "RequestPermissionActivity.onStop()");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtils.logDebug(TAG, "RequestPermissionActivity.onDestroy()");
        // The showing flag is cleared and the next queued request announced on every destroy,
        // whichever path was taken, so the queue advances even after an early finish.
        AuthGuidePrefWrapper.setRequestActivityDestory();
        // Null on the batch and early-finish paths, where no receiver was registered.
        if (closedActivityReceiver != null) {
            unregisterReceiver(closedActivityReceiver);
        }
        sendAuthBroadcast(new Intent("action_start_request_auth_in_queue"));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        LogUtils.logDebug(TAG, "RequestPermissionActivity.onRequestPermissionsResult()");
        // Empty arrays, which the platform reports for an interrupted request, finish the activity
        // without broadcasting a result.
        if (permissions.length <= 0 || grantResults.length <= 0) {
            finish();
            return;
        }
        if (SdkEnv.DEBUG) {
            LogUtils.logDebug(TAG, "request code " + requestCode + " permission " + permissions[0] + " result " + grantResults[0] + " auth code " + authCode);
        }
        try {
            String permString = permissions[0];
            Rom.codePermMap.containsValue(permString);

            Intent intent = new Intent("ACTION_REQUEST_AUTH_RESULT");
            // auth_code and auth_is_granted are added only for a single permission, using its
            // first result; multi-permission results carry just the raw arrays and the request
            // code.
            if (permissions.length == 1) {
                intent.putExtra("auth_code", this.authCode);
                intent.putExtra("auth_is_granted", grantResults[0] == PackageManager.PERMISSION_GRANTED);
            }
            intent.putExtra("request_code", requestCode);
            intent.putExtra("permissions", permissions);
            intent.putExtra("grant_results", grantResults);
            intent.putExtra("auth_code_record_array", this.authCodeRecordArray);
            sendAuthBroadcast(intent);
        } catch (Exception e) {
            LogUtils.logError(TAG, e.getMessage(), e);
        }
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtils.logDebug(TAG, "RequestPermissionActivity.onActivityResult()");
        try {
            Intent intent = new Intent("action_spec_auth_request_result");
            // Only codes 66 and 71 are reported, and the broadcast holds the code but neither
            // resultCode nor whether the setting was granted. Other request codes leave the
            // activity open.
            if (requestCode == 66 || requestCode == 71) {
                intent.putExtra("auth_code", requestCode);
                sendAuthBroadcast(intent);
                finish();
            }
        } catch (Exception e) {
            LogUtils.logError(TAG, e.getMessage(), e);
        }
    }

    /**
     * Uses the injected SdkEnv.broadcastProxy when set. Otherwise it calls the static
     * IPC.sendLocalBroadcast2All through reflection with a null target. If that class or method is
     * absent, the error is logged and the intent is dropped. Both routes send with SdkEnv.context,
     * not this activity.
     */
    private void sendAuthBroadcast(Intent intent) {
        if (SdkEnv.broadcastProxy != null) {
            SdkEnv.broadcastProxy.sendBroadcast(SdkEnv.context, intent);
            return;
        }
        try {
            Class<?> clsIpc = Class.forName("com.qihoo360.mobilesafe.api.IPC");
            Method sendLocalBroadcast2All = clsIpc.getMethod("sendLocalBroadcast2All", new Class[]{Context.class, Intent.class});
            Object[] objects = new Object[2];
            objects[0] = SdkEnv.context;
            objects[1] = intent;
            sendLocalBroadcast2All.invoke((Object) null, objects);
        } catch (Exception e) {
            LogUtils.logError(TAG, e.getMessage(), e);
        }
    }
}
