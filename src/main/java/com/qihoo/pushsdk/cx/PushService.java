/*
 * Runs the long-lived push connection. Static helpers send action intents to this service,
 * onStartCommand creates, replaces or stops the single static PushClient, and the client reports
 * back through the overridden callbacks. Every received message, connection event and restart need
 * is forwarded as an intent to PushLocalService, which builds the app-facing models. When
 * multiplexing is on in the stored settings, a MultiplexingManager is started instead of the local
 * keep-alive, and while it is absent or alive, commands and callbacks return early. The stopped
 * flag records whether a stop was requested, and onDestroy starts the service again when it was
 * not.
 */
package com.qihoo.pushsdk.cx;

import android.app.Notification;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.qihoo.manufacturer.ThirdPartyManager;
import com.qihoo.pushsdk.config.ClientState;
import com.qihoo.pushsdk.observer.PushMessageObserver;
import com.qihoo.pushsdk.keepalive.NotificationService;
import com.qihoo.pushsdk.keepalive.account.SyncProvider;
import com.qihoo.pushsdk.keepalive.KeepAliveManager;
import com.qihoo.pushsdk.message.MessageDeduplicator;
import com.qihoo.pushsdk.message.MessagePacket;
import com.qihoo.pushsdk.message.PacketAttachment;
import com.qihoo.pushsdk.multiplex.MessageReceiver;
import com.qihoo.pushsdk.multiplex.MultiplexingManager;
import com.qihoo.pushsdk.utils.AppContext;
import com.qihoo.pushsdk.utils.LogUtils;
import com.qihoo.pushsdk.utils.SharePreferenceUtils;
import com.qihoo.qdas.QDasManager;

import java.util.Iterator;
import java.util.List;

public class PushService extends Service implements PushMessageObserver, MessageReceiver {

    public static String TAG = PushService.class.getSimpleName();
    public static String actionStartPush = "action_start_push";
    public static String actionStopPush = "action_stop_push";
    public static String actionCheckConn = "action_check_conn";
    /**
     * Static, so the client outlives a service instance that is destroyed and recreated; only
     * onStartCommand creates or clears it.
     */
    private static PushClient pushClient;
    /**
     * Starts true and becomes false only on a start action; onDestroy reads it to decide whether
     * to start the service again.
     */
    private static boolean stopped = true;
    /**
     * Set in onCreate and cleared in onDestroy so that InnerService can reach the running service;
     * null means no PushService is alive.
     */
    private static PushService instance;
    /**
     * Registered for screen on, screen off and user present; any of these broadcasts asks
     * PushLocalService to restart when the client is null or not working.
     */
    private BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (pushClient == null || !pushClient.isWorking()) {
                try {
                    Intent restartIntent = new Intent(getApplicationContext(), PushLocalService.class);
                    restartIntent.putExtra("restart", true);
                    startService(restartIntent);
                } catch (Throwable e) {
                }
            }
        }
    };
    private MultiplexingManager multiplexingManager;

    /**
     * Does nothing when network use is disabled in the stored settings; any exception from
     * starting the service is swallowed, so callers get no error.
     */
    public static void startPush(Context context, String productId, String dId) {
        try {
            if (SharePreferenceUtils.getInstance(context).getEnableNetwork()) {
                Intent service = new Intent(context, PushService.class);
                service.setAction(actionStartPush);
                service.putExtra("device_id", dId);
                service.putExtra("app_id", productId);
                context.startService(service);
            }
        } catch (Throwable e) {
        }
    }

    /**
     * Not gated by the network setting, so a stop still goes through after networking has been
     * disabled.
     */
    public static void stopPush(Context context) {
        try {
            Intent service = new Intent(context, PushService.class);
            service.setAction(actionStopPush);
            context.startService(service);
        } catch (Throwable e) {
        }
    }

    /**
     * Records a QDas alive event and queries third-party push status before asking the service to
     * check its connection; all three steps are skipped when networking is disabled.
     */
    public static void checkPushAlive(Context context) {
        try {
            if (SharePreferenceUtils.getInstance(context).getEnableNetwork()) {
                QDasManager.startAliveEvent(context);
                ThirdPartyManager.getInstance().queryPushStatus(context);
                Intent service = new Intent(context, PushService.class);
                service.setAction(actionCheckConn);
                context.startService(service);
            }
        } catch (Throwable e) {
        }
    }

    /**
     * Below API 18, the primary goes foreground with an empty notification and the secondary is
     * just stopped. On API 18 to 20, both go foreground with id 1, and then the secondary leaves
     * the foreground, removing its notification, and stops. From API 21 on, or with no secondary
     * on 18 to 20, nothing happens.
     */
    public void promoteForeground(Service primary, Service secondary) {
        try {
            Notification notification = null;
            if (primary != null) {
                if (Build.VERSION.SDK_INT < 18) {
                    notification = new NotificationCompat.Builder(PushService.this).build();
                    primary.startForeground(1, notification);
                    if (secondary != null) {
                        secondary.stopSelf();
                    }
                } else if (Build.VERSION.SDK_INT >= 18) {
                    if (secondary != null && Build.VERSION.SDK_INT < 21) {
                        notification = new NotificationCompat.Builder(PushService.this).build();
                        primary.startForeground(1, notification);
                        notification = new NotificationCompat.Builder(PushService.this).build();
                        secondary.startForeground(1, notification);
                        secondary.stopForeground(true);
                        secondary.stopSelf();
                    }
                }
            }
        } catch (Throwable e) {
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        AppContext.setContext(getApplicationContext());
        // Built from the package name, so each host app gets its own value, and assigned before
        // startKeepAlive runs.
        SyncProvider.authority = getApplicationContext().getPackageName() + ".cx.accounts.syncprovider";
        // With multiplexing on, the manager's check takes the place of startKeepAlive, so the
        // screen receivers and KeepAliveManager are not set up here.
        if (PushClientConfig.isSupportMultiplex(this)) {
            multiplexingManager = new MultiplexingManager(this, "360sdk_plugin_kill_push_service_tag", "Service");
            multiplexingManager.startCheck();
        } else {
            startKeepAlive();
        }


    }

    private void startKeepAlive() {
        try {
            // InnerService is started only below API 24; its onStartCommand calls
            // promoteForeground with this service as the primary.
            if (Build.VERSION.SDK_INT < 24) {
                startService(new Intent(this, InnerService.class));
            }
            // Three registrations of the same receiver; the single unregisterReceiver call in
            // onDestroy removes all of them.
            registerReceiver(screenReceiver, new IntentFilter(Intent.ACTION_SCREEN_ON));
            registerReceiver(screenReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
            registerReceiver(screenReceiver, new IntentFilter(Intent.ACTION_USER_PRESENT));

            // Reads the flags written by PushClientConfig's keep-alive setters:
            // accountKeepAliveEnabled drives the job-service switch here.
            KeepAliveManager.getInstance(this).enableJobServiceKeepAlive(KeepAliveManager.accountKeepAliveEnabled);
            KeepAliveManager.getInstance(this).startExplicitWake();

            //Android 8.0 以上不启用账户同步保活
            if (Build.VERSION.SDK_INT >= 26){
                KeepAliveManager.getInstance(this).enableAccountSyncKeepAlive(false);
            } else {
                KeepAliveManager.getInstance(this).enableAccountSyncKeepAlive(KeepAliveManager.explicitWakeEnabled);
            }

            if (Build.VERSION.SDK_INT >= 18) {
                toggleNotificationService();
            }
        } catch (Throwable t) {

        }
    }

    /**
     * Disabling and then re-enabling the NotificationService component with DONT_KILL_APP leaves
     * it enabled without stopping the process; it is only called on API 18 and above.
     */
    private void toggleNotificationService() {
        PackageManager pm = getPackageManager();
        pm.setComponentEnabledSetting(new ComponentName(PushService.this, NotificationService.class),
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
        pm.setComponentEnabledSetting(new ComponentName(PushService.this, NotificationService.class),
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
    }

    @Override
    public void restartPush() {
        startKeepAlive();
    }

    @Override
    public void shutdown() {
        // Marked as deliberately stopped before stopSelf, so onDestroy does not start the service
        // again.
        stopped = true;
        stopSelf();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // While multiplexing is on and the manager is missing or alive, every intent is ignored
        // but the service still returns sticky; the same guard opens dispatchMessages, onConnected
        // and onConnectCanceled.
        if (PushClientConfig.isSupportMultiplex(this) && (multiplexingManager == null || multiplexingManager.isAlive())) {
            return START_STICKY;
        }

        try {
            if (intent != null) {
                String action = intent.getAction();
                if (actionStartPush.equals(action)) {
                    // Cleared first, so an unexpected destroy from here on leads onDestroy to
                    // start the service again.
                    stopped = false;
                    String app_id = intent.getStringExtra("app_id");
                    // Stored in ClientState before the client is created or restarted below.
                    ClientState.getInstance().setAppId(app_id);
                    String device_id = intent.getStringExtra("device_id");
                    // There are four cases. With no client, one is created. A different device id
                    // stops the old client and creates a new one. The same id with a client that
                    // is not working also replaces it. A working client with the same id just gets
                    // start() again. Example: a start with device id B while the client holds A
                    // stops A and starts a new client for B.
                    if (pushClient == null) {
                        pushClient = new PushClient(device_id, this);
                        pushClient.start();
                    } else if (!TextUtils.equals(device_id, pushClient.getUid())) {
                        pushClient.stop();
                        pushClient = new PushClient(device_id, this);
                        pushClient.start();
                    } else if (!pushClient.isWorking()) {
                        pushClient.stop();
                        pushClient = new PushClient(device_id, this);
                        pushClient.start();
                    } else if (pushClient != null) {
                        LogUtils.d(TAG, "onStartCommand，mPushClient start");
                        pushClient.start();
                    }
                } else if (actionStopPush.equals(action)) {
                    // Setting stopped before stopping the client keeps a later onDestroy from
                    // restarting the service; clearing the reference makes the next start build a
                    // new client.
                    stopped = true;
                    if (pushClient != null) {
                        pushClient.stop();
                        pushClient = null;
                    }
                } else if (actionCheckConn.equals(action)) {
                    // The restart goes through PushLocalService, which acts only when
                    // PushClientAgent says a restart is needed.
                    if (pushClient == null || !pushClient.isWorking()) {
                        Intent restartIntent = new Intent(getApplicationContext(), PushLocalService.class);
                        restartIntent.putExtra("restart", true);
                        startService(restartIntent);
                    }
                } else if ("action_command".equals(action)) {
                    String command = intent.getStringExtra("action_command");
                    String commandContent = intent.getStringExtra("action_command_content");

                    // Commands that arrive while there is no client are dropped.
                    if (pushClient != null) {
                        pushClient.sendCommand(command, commandContent);
                    }
                }
            } else {
                // A null intent is what a sticky restart delivers, and it is handled like a
                // connection check.
                if (pushClient == null || !pushClient.isWorking()) {
                    Intent restartIntent = new Intent(getApplicationContext(), PushLocalService.class);
                    restartIntent.putExtra("restart", true);
                    startService(restartIntent);
                }
            }
        } catch (Throwable e) {
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // With multiplexing off, the manager was never created, so there is nothing to release.
        if (PushClientConfig.isSupportMultiplex(this) && multiplexingManager != null) {
            multiplexingManager.release();
        }

        // If the receiver was never registered, as with multiplexing on, unregisterReceiver
        // throws, the catch swallows it and stopExplicitWake is skipped.
        try {
            unregisterReceiver(screenReceiver);
            KeepAliveManager.getInstance(this).stopExplicitWake();
        } catch (Throwable e) {
        }
        // Unless a stop was requested, the service starts itself again with an intent that has no
        // action, so onStartCommand matches none of its cases, while the new onCreate repeats the
        // multiplex or keep-alive setup.
        if (!stopped) {
            try {
                startService(new Intent(this, PushService.class));
            } catch (Throwable e) {
            }
        }

        instance = null;
        super.onDestroy();
    }

    @Override
    public boolean dispatchMessages(MessagePacket msgPkt) {
        // Returns true so the packet counts as handled even though nothing is forwarded.
        if (PushClientConfig.isSupportMultiplex(this) && (multiplexingManager == null || multiplexingManager.isAlive())) {
            return true;
        }

        try {
            List<PacketAttachment> attachments = msgPkt.getAttachments();
            Iterator iterator = attachments.iterator();
            while (iterator.hasNext()) {
                PacketAttachment attach = (PacketAttachment) iterator.next();
                // Attachments whose id MessageDeduplicator reports as already seen are skipped;
                // each new one goes to PushLocalService as its own intent, with the content bytes
                // decoded in the platform default charset.
                if (!MessageDeduplicator.getInstance().isDuplicate(Long.valueOf(attach.getMessageId()))) {
                    Intent intent = new Intent(getApplicationContext(), PushLocalService.class);
                    String msgContent = new String(attach.getContent());
                    intent.putExtra("message", msgContent);
                    intent.putExtra("message_id", attach.getMessageId());
                    startService(intent);
                }
            }
            return true;
        } catch (Throwable e) {
        }
        // An exception anywhere, even partway through the list, gives false; attachments already
        // forwarded stay forwarded.
        return false;
    }

    @Override
    public void onConnected() {

        if (PushClientConfig.isSupportMultiplex(this) && (multiplexingManager == null || multiplexingManager.isAlive())) {
            return;
        }

        try {
            Intent intent = new Intent(getApplicationContext(), PushLocalService.class);
            intent.putExtra("bindSuccess", true);
            startService(intent);
        } catch (Throwable e) {
        }
    }

    @Override
    public void onConnectCanceled() {

        if (PushClientConfig.isSupportMultiplex(this) && (multiplexingManager == null || multiplexingManager.isAlive())) {
            return;
        }

        try {
            Intent intent = new Intent(getApplicationContext(), PushLocalService.class);
            intent.putExtra("connectCanceled", true);
            startService(intent);
        } catch (Throwable e) {
        }
    }

    /**
     * Helper service started from startKeepAlive below API 24; it hands itself as the secondary to
     * promoteForeground of the live PushService, which on API below 21 stops it again.
     */
    public static class InnerService extends Service {
        @Override
        public void onCreate() {
            super.onCreate();
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
        }

        @Override
        public IBinder onBind(Intent intent) {
            return null;
        }

        @Override
        public int onStartCommand(Intent intent, int flags, int startId) {
            try {
                if (PushService.instance != null) {
                    PushService.instance.promoteForeground(PushService.instance, this);
                }
            } catch (Exception e) {
            }

            return super.onStartCommand(intent, flags, startId);
        }
    }
}
