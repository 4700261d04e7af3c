/*
 * Transparent, title-less activity that requests runtime or special permissions for a
 * permission-guide library and reports the outcome by broadcast. Intent extras choose the path:
 * non-empty permission and group arrays trigger one batch requestPermissions call; otherwise a
 * single permission string is requested, with auth codes 66 and 71 opening the overlay and
 * write-settings screens instead. Results come back through onRequestPermissionsResult or
 * onActivityResult, and each sends a broadcast and finishes. Any touch or a finish broadcast also
 * closes the activity, and onDestroy clears the showing flag and broadcasts so the next queued
 * request can start.
 */
package com.qihoo.msearch.osmap.authguide.activity;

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
    /**
     * Action that closedActivityReceiver listens for, letting other code close this activity.
     */
    private static final String ACTION_FINISH_REQUEST_PERMISSION_ACTIVITY = "action_finish_request_permission_activity";

    private Activity mContext;
    private boolean isViewCreated = false;
    /**
     * Auth code of the single-permission path, reported in the result broadcast.
     */
    private int authCode = 0;
    private boolean isReceiverRegistered = false;
    /**
     * Taken from the starting intent and passed back unchanged in the result broadcast.
     */
    int[] authCodeRecordArray;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The window feature must be set before super.onCreate adds content; the transparent
        // background leaves the screen underneath visible.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.argb(0, 0, 0, 0)));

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

            AuthGuidePrefWrapper.setRequestActivityShowingCode(authCode);
            if (SdkEnv.DEBUG) {
                LogUtils.logDebug(TAG, "req  code   " + requestCode);
                LogUtils.logDebug(TAG, "auth code   " + authCode);
                LogUtils.logDebug(TAG, "perm string " + permString);
                LogUtils.logDebug(TAG, "perm group string " + permGroupString);
                LogUtils.logDebug(TAG, "authCode record array " + (authCodeRecordArray == null ? "null" : authCodeRecordArray.length));
            }
            if (isViewCreated) {
                LogUtils.logDebug(TAG, "already show request dialog and return");
                if (!isFinishing()) {
                    finish();
                }
                return;
            }

            // The batch path needs both arrays non-empty; each group in the array gets its
            // last-shown time recorded.
            if (permStringArray != null && permStringArray.length != 0 && permGroupArray != null && permGroupArray.length != 0) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    mContext.requestPermissions(permStringArray, requestCode);
                }

                for (String itemGroupName : permGroupArray) {
                    AuthGuidePrefWrapper.setRequestPermGroupDialogLastShow(itemGroupName, System.currentTimeMillis());
                }
                isViewCreated = true;
            } else {
                // Copies the local auth code into the field so onRequestPermissionsResult can
                // report it.
                this.authCode = authCode;
                // Finishes when permString is empty, or when the group string is empty and the
                // code is neither 66 nor 71. For example, code 66 with a non-empty permString and
                // an empty group string still goes on.
                if (TextUtils.isEmpty(permString) || (TextUtils.isEmpty(permGroupString)
                        && (authCode != 66 && authCode != 71))) {
                    LogUtils.logDebug(TAG, "perm string null and finish");
                    finish();
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        LogUtils.logDebug(TAG, "sdk >= 23 and request auth");
                        Intent i;
                        if (authCode == 66) {
                            i = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                            i.setData(Uri.parse("package:" + getPackageName()));
                            // Request code equals the auth code, so onActivityResult can tell
                            // which settings screen returned.
                            startActivityForResult(i, 66);
                        } else if (authCode == 71) {
                            i = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                            i.setData(Uri.parse("package:" + getPackageName()));
                            startActivityForResult(i, 71);
                        } else {
                            PermissionUtils.invokeRequestPermissions(this, new String[]{permString}, requestCode);
                            AuthGuidePrefWrapper.setRequestPermGroupDialogLastShow(permGroupString, System.currentTimeMillis());
                        }
                        isViewCreated = true;
                    }


                    // The receiver is registered only on this path, even below API 23;
                    // isReceiverRegistered lets onDestroy unregister only when it was registered.
                    IntentFilter filter = new IntentFilter();
                    filter.addAction(ACTION_FINISH_REQUEST_PERMISSION_ACTIVITY);
                    registerReceiver(closedActivityReceiver, filter);
                    isReceiverRegistered = true;
                }
            }
        } catch (Exception e) {
            LogUtils.logError(TAG, e.getMessage(), e);
        }
    }

    private BroadcastReceiver closedActivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the finish action closes the activity.
            if (intent.getAction().equals(ACTION_FINISH_REQUEST_PERMISSION_ACTIVITY)) {
                finish();
            }
        }
    };

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any touch closes the activity; the isFinishing check avoids repeated finish calls when
        // touch events keep arriving.
        if (!isFinishing()) {
            finish();
        }
        return false;
    }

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
        // Clears the showing flag set in onCreate.
        AuthGuidePrefWrapper.setRequestActivityDestory();
        if (isReceiverRegistered) {
            unregisterReceiver(closedActivityReceiver);
            isReceiverRegistered = false;
        }
        // Sent on every destroy, whichever path ran, so the next queued request can start.
        Intent intent = new Intent("action_start_request_auth_in_queue");
        sendAuthBroadcast(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        LogUtils.logDebug(TAG, "RequestPermissionActivity.onRequestPermissionsResult()");
        // Empty arrays send no broadcast, but the activity still finishes below.
        if (permissions.length > 0 && grantResults.length > 0) {
            if (SdkEnv.DEBUG) {
                LogUtils.logDebug(TAG, "request code " + requestCode + " permission " + permissions[0] + " result " + grantResults[0] + " auth code " + authCode);
            }

            try {
                String permString = permissions[0];
                Rom.codePermMap.containsValue(permString);
                Intent intent = new Intent("ACTION_REQUEST_AUTH_RESULT");
                // The auth code and grant flag are added only for a single permission;
                // multi-permission results are reported only through the arrays.
                if (permissions.length == 1) {
                    intent.putExtra("auth_code", authCode);
                    intent.putExtra("auth_is_granted", grantResults[0] == PackageManager.PERMISSION_GRANTED);
                }
                intent.putExtra("request_code", requestCode);
                intent.putExtra("permissions", permissions);
                intent.putExtra("grant_results", grantResults);
                intent.putExtra("auth_code_record_array", authCodeRecordArray);
                sendAuthBroadcast(intent);
            } catch (Exception e) {
                LogUtils.logError(TAG, e.getMessage(), e);
            }
        }
        // Finishes even if building or sending the broadcast failed.
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtils.logDebug(TAG, "RequestPermissionActivity.onActivityResult()");
        try {
            Intent intent = new Intent("action_spec_auth_request_result");
            // Only request codes 66 and 71 are reported, and the broadcast carries the code but
            // not whether it was granted; other codes do not finish the activity here.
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
     * Uses the configured broadcast proxy if set. Otherwise it looks up a class by name and calls
     * its static sendLocalBroadcast2All(Context, Intent) by reflection; if that lookup or call
     * fails, the error is logged and the broadcast is not sent.
     */
    private void sendAuthBroadcast(Intent intent) {
        if (SdkEnv.broadcastProxy != null) {
            SdkEnv.broadcastProxy.sendBroadcast(SdkEnv.context, intent);
        } else {
            try {
                Class<?> clazz = Class.forName("com.qihoo360.mobilesafe.api.IPC");
                Method method = clazz.getMethod("sendLocalBroadcast2All", Context.class, Intent.class);
                method.invoke(null, SdkEnv.context, intent);
            } catch (Exception e) {
                LogUtils.logError(TAG, e.getMessage(), e);
            }
        }
    }
}
