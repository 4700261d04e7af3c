/*
 * Owns the broadcast receiver that feeds update results into V5Manager. The first getInstance call
 * stores its context, creates the receiver and registers it for seven V5UpdateReceiver actions.
 * Each received intent goes to V5Manager.onAction and from there to listeners such as the one
 * GlobalV5InitHandler registers. startPullData and setLastPullDate pass straight through to
 * GlobalV5InitHandler.
 */
package com.qihoo.msearch.base.update;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.qihoo.haosou.msearchpublic.util.LogUtils;
import com.qihoo.msearch.base.plugin.LogUtil;

public class PullDataManager {

    private static PullDataManager sPullDataManager;
    private final String TAG = "PullDataManager";
    private UpdateReceiver receiver = null;

    /**
     * Context from the first getInstance call; contexts passed to later calls are ignored.
     */
    private Context mContext;

    private PullDataManager(Context context) {
        this.mContext = context;

        if (receiver == null) {
            receiver = new UpdateReceiver();
            // receiver must be created first, because register() passes it to registerReceiver.
            register();
        }
    }

    public static PullDataManager getInstance(Context context) {
        if (sPullDataManager == null) {
            sPullDataManager = new PullDataManager(context);
        }
        return sPullDataManager;
    }

    public void startPullData(boolean updateData,boolean ismanual) {
        GlobalV5InitHandler.getInstance().startPullData(updateData,ismanual);
    }

    public void setLastPullDate() {
        GlobalV5InitHandler.getInstance().setLastPullDate();
    }

    //UpdateReceiver
    public class UpdateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtils.d("update"+" onReceive ");
            if (intent != null) {
                String action = intent.getAction();
                LogUtil.d(TAG, "updateUpdateReceiver onReceive:" + action);
                V5Manager.onAction(intent);
                LogUtils.d("update"+"UpdateReceiver onReceive:" + action);
            }
        }
    }

    private void register() {
        LogUtils.d("updateUser"+" update receiver registered.");
        LogUtil.d(TAG, "registerReceiver");
            // Only these seven actions reach the receiver, so the UPDATE_OVER_E and APP_PROGRESS_E
            // branches in V5Manager are not fed from here.
            IntentFilter filter = new IntentFilter();
            filter.addAction("V5UpdateReceiver."+ "APK_PATCH_ERROR_E");
            filter.addAction("V5UpdateReceiver."+ "INSTALL_NOTICE_E");
            filter.addAction("V5UpdateReceiver."+ "UPDATE_NOTICE_E");
            filter.addAction("V5UpdateReceiver."+ "CONNECT_RETRY_E");
            filter.addAction("V5UpdateReceiver."+ "ERROR_E");
            filter.addAction("V5UpdateReceiver."+ "UPDATE_CHECK_OVER_E");
            filter.addAction("V5UpdateReceiver."+ "UPDATED_FILE_NOTIFY_E");
            // From API 33 (TIRAMISU) the flagged form is used; RECEIVER_NOT_EXPORTED keeps
            // broadcasts from other apps out.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                mContext.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                mContext.registerReceiver(receiver, filter);
            }

    }

    private void unregister() {
        try {
                if (receiver != null) {
                    LogUtil.d(TAG, "unregisterReceiver");
                    mContext.unregisterReceiver(receiver);
                    // Clearing the reference turns a repeated call into a no-op; the catch covers
                    // a receiver that is no longer registered.
                    receiver = null;
                }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Registration happens only in the constructor and getInstance keeps returning this object, so
     * after this call it receives no further broadcasts.
     */
    public void onDestroy() {
        unregister();
    }

    /**
     * Forwards the same way UpdateReceiver does, for callers that already hold an intent; a null
     * intent is ignored.
     */
    public void onUpdateReceive(Intent intent){
        LogUtil.d("updateReceiver"," pullDataManager.onUpdateReceive(intent)2");
        LogUtils.d("updateupdate onReceive11111111 ");
        if(intent != null) {
            String action = intent.getAction();
            V5Manager.onAction(intent);
            LogUtils.d("updateUpdateReceiver onReceive:" + action);
        }
    }
}
