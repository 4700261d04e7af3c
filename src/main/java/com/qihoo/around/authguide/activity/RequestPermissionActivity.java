/*
 * Transparent activity that shows a single permission or settings request, reports the outcome by
 * broadcast and then finishes. onCreate reads the request from intent extras and takes one of
 * three paths: a batch runtime-permission request, a special authorization (code 66 opens the
 * overlay-permission screen, 71 the write-settings screen), or a single runtime permission.
 * Results return through onRequestPermissionsResult or onActivityResult, and sendAuthBroadcast
 * delivers them. onDestroy clears the showing flag in preferences and sends
 * "action_start_request_auth_in_queue". A touch anywhere, or the finish broadcast on the single
 * path, closes the activity.
 */
package com.qihoo.around.authguide.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;

import com.qihoo360.mobilesafe.authguidelib.env.SdkEnv;
import com.qihoo360.mobilesafe.authguidelib.pref.AuthGuidePrefWrapper;
import com.qihoo360.mobilesafe.authguidelib.romadapter.rom.Rom;
import com.qihoo360.mobilesafe.authguidelib.romadapter.utils.PermissionUtils;
import com.qihoo360.mobilesafe.authguidelib.utils.LogUtils;

import java.lang.reflect.Method;

public class RequestPermissionActivity extends Activity
{
  private static final String ACTION_FINISH_REQUEST_PERMISSION_ACTIVITY = "action_finish_request_permission_activity";
  public static final String TAG = SdkEnv.TAG;
  /**
   * Taken from the start intent and copied unchanged into every permission-result broadcast.
   */
  int[] authCodeRecordArray;
  /**
   * Set only on the single-permission path, so batch results report 0 here.
   */
  private int authCode = 0;
  /**
   * Finishes the activity when the finish action arrives; onCreate registers it only on the
   * single-permission path.
   */
  private BroadcastReceiver closedActivityReceiver = new BroadcastReceiver()
  {
    @Override
    public void onReceive(Context context, Intent intent)
    {
      if (intent.getAction().equals("action_finish_request_permission_activity"))
        RequestPermissionActivity.this.finish();
    }
  };
  private Activity mContext;
  private boolean isViewCreated = false;

  /**
   * Uses SdkEnv.broadcastProxy when set; otherwise it reflectively calls the static
   * IPC.sendLocalBroadcast2All(Context, Intent). If that fails, the error is only logged and the
   * broadcast is lost.
   */
  private void sendAuthBroadcast(Intent intent)
  {
    if (SdkEnv.broadcastProxy != null)
    {
      SdkEnv.broadcastProxy.sendBroadcast(SdkEnv.context, intent);
      return;
    }
    try
    {
      Class<?> ipcClass = Class.forName("com.qihoo360.mobilesafe.api.IPC");
      Method method = ipcClass.getMethod("sendLocalBroadcast2All", new Class[] { Context.class, Intent.class });
      method.invoke(null, new Object[] { SdkEnv.context, intent });
    }
    catch (Exception e)
    {
      LogUtils.logError(TAG, e.getMessage(), e);
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    super.onActivityResult(requestCode, resultCode, data);
    LogUtils.logDebug(TAG, "RequestPermissionActivity.onActivityResult()");
    try
    {
      Intent resultIntent = new Intent("action_spec_auth_request_result");
      // Only request codes 66 and 71 fall out of the switch to the broadcast. Any other code
      // returns without broadcasting or finishing.
      switch (requestCode)
      {
      default:
        return;
      case 66:
      case 71:
      }
      // The broadcast carries only the code, not whether access was granted; for example, code 71
      // yields "action_spec_auth_request_result" with auth_code 71.
      resultIntent.putExtra("auth_code", requestCode);
      sendAuthBroadcast(resultIntent);
      finish();
      return;
    }
    catch (Exception e)
    {
      LogUtils.logError(TAG, e.getMessage(), e);
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    // Feature 1 is Window.FEATURE_NO_TITLE, which must be requested before super.onCreate; with
    // the transparent background, only the system prompt is visible.
    requestWindowFeature(1);
    getWindow().setBackgroundDrawable(new ColorDrawable(Color.argb(0, 0, 0, 0)));
    super.onCreate(savedInstanceState);
    this.mContext = this;
    LogUtils.logDebug(TAG, "RequestPermissionActivity.onCreate()");
    try
    {
      // Paired with setRequestActivityDestory in onDestroy.
      AuthGuidePrefWrapper.setActivityShow();
      Intent intent = getIntent();
      // This local shadows the authCode field, which is assigned only on the single-permission
      // path.
      int authCode = intent.getIntExtra("auth_code", 0);
      int requestCode = intent.getIntExtra("request_code", 0);
      String permString = intent.getStringExtra("perm_string");
      String permGroupString = intent.getStringExtra("perm_group_string");
      String[] permStringArray = intent.getStringArrayExtra("perm_string_array");
      String[] permGroupArray = intent.getStringArrayExtra("perm_group_array");
      this.authCodeRecordArray = intent.getIntArrayExtra("auth_code_record_array");
      AuthGuidePrefWrapper.setRequestActivityShowingCode(authCode);
      if (SdkEnv.DEBUG)
      {
        LogUtils.logDebug(TAG, "req  code   " + requestCode);
        LogUtils.logDebug(TAG, "auth code   " + authCode);
        LogUtils.logDebug(TAG, "perm string " + permString);
        LogUtils.logDebug(TAG, "perm group string " + permGroupString);
        LogUtils.logDebug(TAG, "authCode record array "
            + (this.authCodeRecordArray == null ? "null" : (Object) Integer.valueOf(this.authCodeRecordArray.length)));
      }
      if (this.isViewCreated)
      {
        LogUtils.logDebug(TAG, "already show request dialog and return");
        if (!isFinishing())
          finish();
      }
      else if ((permStringArray != null) && (permStringArray.length != 0) && (permGroupArray != null) && (permGroupArray.length != 0))
      {
        if (Build.VERSION.SDK_INT >= 23)
          this.mContext.requestPermissions(permStringArray, requestCode);
        for (String itemGroupName : permGroupArray)
        {
          AuthGuidePrefWrapper.setRequestPermGroupDialogLastShow(itemGroupName, System.currentTimeMillis());
        }
        this.isViewCreated = true;
      }
      else
      {
        this.authCode = authCode;
        // Finishes when permString is empty. It also finishes when permGroupString is empty,
        // unless authCode is 66 or 71. For example, authCode 66 with a non-empty permString and an
        // empty group continues.
        if ((TextUtils.isEmpty(permString)) || ((TextUtils.isEmpty(permGroupString)) && (authCode != 66) && (authCode != 71)))
        {
          LogUtils.logDebug(TAG, "perm string null and finish");
          finish();
          return;
        }
        // Below API 23 nothing is requested here, and the activity waits for the finish broadcast
        // or a touch.
        if (Build.VERSION.SDK_INT >= 23)
        {
          LogUtils.logDebug(TAG, "sdk >= 23 and request auth");
          if (authCode == 66)
          {
            Intent overlayIntent = new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION");
            overlayIntent.setData(Uri.parse("package:" + getPackageName()));
            // The request code equals the auth code, which is why onActivityResult accepts only 66
            // and 71.
            startActivityForResult(overlayIntent, 66);
          }
          else if (authCode == 71)
          {
            Intent writeSettingsIntent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS");
            writeSettingsIntent.setData(Uri.parse("package:" + getPackageName()));
            startActivityForResult(writeSettingsIntent, 71);
          }
          else
          {
            PermissionUtils.invokeRequestPermissions(this, new String[] { permString }, requestCode);
            AuthGuidePrefWrapper.setRequestPermGroupDialogLastShow(permGroupString, System.currentTimeMillis());
          }
          this.isViewCreated = true;
        }
        // Registered only on this path; onDestroy tolerates the unregister failure on the other
        // paths.
        IntentFilter filter = new IntentFilter();
        filter.addAction("action_finish_request_permission_activity");
        registerReceiver(this.closedActivityReceiver, filter);
      }
    }
    catch (Exception e)
    {
      LogUtils.logError(TAG, e.getMessage(), e);
    }
  }

  @Override
  protected void onDestroy()
  {
    super.onDestroy();
    LogUtils.logDebug(TAG, "RequestPermissionActivity.onDestroy()");
    try
    {
      AuthGuidePrefWrapper.setRequestActivityDestory();
      // The receiver is registered only on the single-permission path, so on other paths this
      // throws; that is caught here so the queue broadcast still goes out.
      try
      {
        unregisterReceiver(this.closedActivityReceiver);
      }
      catch (IllegalArgumentException e)
      {
        LogUtils.logDebug(TAG, "receiver not registered");
      }
      // Sent on every destroy unless setRequestActivityDestory throws first.
      sendAuthBroadcast(new Intent("action_start_request_auth_in_queue"));
      return;
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  @Override
  protected void onPause()
  {
    super.onPause();
    LogUtils.logDebug(TAG, "RequestPermissionActivity.onPause()");
  }

  @Override
  protected void onPostResume()
  {
    super.onPostResume();
    LogUtils.logDebug(TAG, "RequestPermissionActivity.onPostResume()");
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
  {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    LogUtils.logDebug(TAG, "RequestPermissionActivity.onRequestPermissionsResult()");
    // Empty arrays, as when the request is cancelled, skip the broadcast but still finish.
    if ((permissions.length > 0) && (grantResults.length > 0))
    {
      if (SdkEnv.DEBUG)
        LogUtils.logDebug(TAG, "request code " + requestCode + " permission " + permissions[0] + " result " + grantResults[0] + " auth code " + this.authCode);
      try
      {
        String permString = permissions[0];
        Rom.codePermMap.containsValue(permString);
        Intent resultIntent = new Intent("ACTION_REQUEST_AUTH_RESULT");
        // auth_code and auth_is_granted are added only for a one-permission result; 0 is
        // PackageManager.PERMISSION_GRANTED. Batch results carry only the arrays.
        if (permissions.length == 1)
        {
          resultIntent.putExtra("auth_code", this.authCode);
          boolean granted = grantResults[0] == 0;
          resultIntent.putExtra("auth_is_granted", granted);
        }
        resultIntent.putExtra("request_code", requestCode);
        resultIntent.putExtra("permissions", permissions);
        resultIntent.putExtra("grant_results", grantResults);
        resultIntent.putExtra("auth_code_record_array", this.authCodeRecordArray);
        sendAuthBroadcast(resultIntent);
      }
      catch (Exception e)
      {
        LogUtils.logError(TAG, e.getMessage(), e);
      }
    }
    // Finishing here triggers onDestroy, which sends the queue broadcast.
    finish();
  }

  @Override
  protected void onStop()
  {
    super.onStop();
    LogUtils.logDebug(TAG, "RequestPermissionActivity.onStop()");
  }

  @Override
  public boolean onTouchEvent(MotionEvent event)
  {
    // Any touch on the transparent window dismisses the activity; returning false leaves the event
    // unconsumed.
    if (!isFinishing())
      finish();
    return false;
  }
}
