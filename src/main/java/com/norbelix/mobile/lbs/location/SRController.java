/*
 * Connects the app to an activity-recognition service: it starts and stops that service with an
 * explicit intent carrying the key, secret, option flags and caller extras, and registers one
 * receiver for the service's broadcasts. Each broadcast goes from StateReceiver to the current
 * SRCallback, which drops broadcasts addressed to another package or arriving in simulate mode,
 * then updates the manager's current activity, place type or step count and calls its listeners.
 * The option fields are read only when startSdkService builds its intent, so they must be set
 * before that call.
 */
package com.norbelix.mobile.lbs.location;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;

import com.qihoo.activityrecog.QFavoritePlace;
import com.qihoo.activityrecog.QMotionActivity;
import com.qihoo.activityrecog.QUserPlace;
import com.qihoo.activityrecog.QUserProfile;
import com.qihoo.srautosdk.ActivityRecognizer;

import java.io.Serializable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 内部接口
 */
class SRController {
    /** 全局context */
    Context context;
    /**
     * Option flags copied into the service intent by startSdkService; later changes reach the
     * service only on the next start.
     */
    boolean isDebug = false;
    boolean isForeground = false;
    boolean isAlarm = false;
    boolean needPlace = true;
    boolean needSteps = true;
    String apiKey = "";
    String apiSecret = "";
    ActivityRecognizer sdk;
    /**
     * Added to the service intent after the fixed extras in insertion order, so a key equal to a
     * fixed extra's key replaces that value.
     */
    Map extras = new LinkedHashMap();
    private StateReceiver receiver = null;
    private SRCallback listener = null;

    public SRController(Context context) {
        this.context = context;
        sdk = ActivityRecognizer.getInstance(this.context);
    }

    /**
     * Keys must be Strings or the cast throws; values are matched by runtime type, boxed types
     * before Serializable, and values of any other type, including null, are skipped.
     */
    private void putExtras(Intent intent) {
        Iterator iter = extras.entrySet().iterator();

        for (; iter.hasNext();) {
            Map.Entry entry = (Map.Entry) iter.next();
            String key = (String) entry.getKey();
            Object val = entry.getValue();
            if (val instanceof String) {
                intent.putExtra(key, (String) val);
            } else if (val instanceof Boolean) {
                intent.putExtra(key, (Boolean) val);
            } else if (val instanceof Integer) {
                intent.putExtra(key, (Integer) val);
            } else if (val instanceof Float) {
                intent.putExtra(key, (Float) val);
            } else if (val instanceof java.lang.Long) {
                intent.putExtra(key, (java.lang.Long) val);
            } else if (val instanceof Serializable) {
                intent.putExtra(key, (Serializable) val);
            }
        }
    }

    /** 注册广播接收者 */
    public final void registerReceivers() {
        // The null check makes repeated calls harmless; one receiver instance is registered for
        // all seven filters, so a single unregisterReceiver call removes every registration.
        if (null == receiver) {
            this.receiver = new StateReceiver();
            IntentFilter activityFilter = new IntentFilter(
                    "com.qihoo.srautosdk.intent.ACTIVITY_STATE_UPDATE");
            IntentFilter userPlaceFilter = new IntentFilter(
                    "com.qihoo.srautosdk.intent.USER_PLACE_UPDATE");
            IntentFilter stepsFilter = new IntentFilter(
                    "com.qihoo.srautosdk.intent.STEPS_UPDATE");
            IntentFilter favoritePlaceFilter = new IntentFilter(
                    "com.qihoo.srautosdk.intent.FAVORITE_PLACE_RESULT");
            IntentFilter hasCarFilter = new IntentFilter(
                    "com.qihoo.srautosdk.has_car");
            IntentFilter userProfileFilter = new IntentFilter(
                    "com.qihoo.srautosdk.intent.USER_PROFILE_RESPONSE");
            IntentFilter currentPlaceTypeFilter = new IntentFilter(
                    "com.qihoo.srautosdk.intent.CURRENT_PLACE_TYPE_RESPONSE");

            registerLocalReceiver(currentPlaceTypeFilter);
            registerLocalReceiver(activityFilter);
            registerLocalReceiver(userPlaceFilter);
            registerLocalReceiver(stepsFilter);
            registerLocalReceiver(favoritePlaceFilter);
            registerLocalReceiver(hasCarFilter);
            registerLocalReceiver(userProfileFilter);
        }
    }

    private void registerLocalReceiver(IntentFilter filter) {
        // From API 33 a runtime receiver must state whether it is exported; not exported means
        // other apps cannot deliver these broadcasts to it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter,
                    Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }

    /**
     * The listener is read when each broadcast arrives, so it may be set before or after
     * registerReceivers; while it is null broadcasts are dropped.
     */
    public final void setListener(SRCallback listener) {
        this.listener = listener;
    }

    /** 卸载广播接收者 */
    public final void unregisterReceivers() {
        if (receiver != null) {
            context.unregisterReceiver(receiver);
            // cleared so that registerReceivers can listen again after a pause
            receiver = null;
        }
    }

    /** 启动Service初始化 */
    public final void startSdkService() {
        // The component lives in this app's own package, so the service must be declared in the
        // host app's manifest.
        Intent intentService = new Intent();
        intentService.setAction("com.qihoo.srautosdk.QSRAutoService");
        intentService.setClassName(context.getPackageName(),
                "com.qihoo.srautosdk.QSRAutoService");

        intentService.putExtra("com.qihoo.srautosdk.api_key", apiKey);
        intentService.putExtra("com.qihoo.srautosdk.api_secret", apiSecret);
        intentService.putExtra("com.qihoo.srautosdk.is_debug", isDebug);
        intentService.putExtra("com.qihoo.srautosdk.is_foreground", isForeground);
        intentService.putExtra("com.qihoo.srautosdk.is_alarm", isAlarm);
        intentService.putExtra("com.qihoo.srautosdk.need_place", needPlace);
        intentService.putExtra("com.qihoo.srautosdk.need_steps", needSteps);
        putExtras(intentService);
        context.startService(intentService);
    }

    /** 停止Service */
    public final void stopSdkService() {
        // Names the same component as startSdkService so stopService reaches the running instance.
        Intent intentService = new Intent();
        intentService.setAction("com.qihoo.srautosdk.QSRAutoService");
        intentService.setClassName(context.getPackageName(),
                "com.qihoo.srautosdk.QSRAutoService");
        context.stopService(intentService);
    }

    /**
     * Forwards each matching broadcast to the controller's current listener without reading it.
     */
    final class StateReceiver extends BroadcastReceiver {
        private SRController owner;

        private StateReceiver() {
            super();
            owner = SRController.this;
        }

        @Override
        public final void onReceive(Context context, Intent intent) {
            if (owner.listener != null) {
                owner.listener.dispatchBroadcast(intent);
            }
        }
    }

    /**
     * Turns service broadcasts into updates of the manager's fields and calls to its listeners,
     * choosing the branch by intent action.
     */
    public static class SRCallback {
        final QHLocationManager manager;

        SRCallback(QHLocationManager manager) {
            this.manager = manager;
        }

        public void dispatchBroadcast(Intent intent) {
            try {
                // An intent without a package gives null, which never equals the app's package
                // name, so only broadcasts addressed to this app pass.
                if (!TextUtils.equals(manager.context.getPackageName(),
                        intent.getPackage())) {
                    // 过滤非当前packageName的广播
                    return;
                }
                // In simulate mode every broadcast is dropped, leaving the manager's current
                // values unchanged here.
                if (manager.srOption.isSRSimulate()) {
                    // 模拟模式不接收广播
                    return;
                }

                // A null action throws here and is caught below, so the broadcast is ignored.
                String action = intent.getAction();
                // The debug action passes an array of activities to the general listener only,
                // with no option check and no state change.
                if (action.equals("com.qihoo.srautosdk.intent.ACTIVITY_STATE_UPDATE_DEBUG")) {
                    QMotionActivity[] activities = (QMotionActivity[]) intent
                            .getParcelableArrayExtra("com.qihoo.srautosdk.activity_state.debug");
                    if (manager.srListener != null) {
                        manager.srListener.onReceiveUpdateDebug(activities);
                    }

                } else if (action.equals("com.qihoo.srautosdk.intent.ACTIVITY_STATE_UPDATE")) {
                    QMotionActivity activity = (QMotionActivity) intent
                            .getParcelableExtra("com.qihoo.srautosdk.activity_state");

                    String typeName = activity.getActivityName();
                    // The name is kept only when activity recognition is enabled; otherwise the
                    // current activity is cleared and no listener is called.
                    manager.currentActivity = (manager.srOption.isSRActivity() ? typeName
                            : "");
                    if (manager.srOption.isSRActivity()) {
                        if (manager.srListener != null) {
                            manager.srListener.onReceiveActivity(activity);
                        }
                        if (manager.activityListener != null) {
                            manager.activityListener.onReceive(activity);
                        }
                    }

                } else if (action.equals("com.qihoo.srautosdk.intent.USER_PLACE_UPDATE")) {
                    QUserPlace userPlace = (QUserPlace) intent
                            .getParcelableExtra("com.qihoo.srautosdk.user_place");
                    String typeName = QUserPlace.getPlaceTypeName(userPlace
                            .getType());
                    manager.currentPlaceType = (manager.srOption.isSRPlaces() ? typeName
                            : "");

                    // An exit clears the place type even when places are enabled, e.g. entering
                    // home sets its type name and the matching exit sets "".
                    if (userPlace.getStatus() == QUserPlace.kStatusExit) {
                        manager.currentPlaceType = "";
                    }
                    if (manager.srOption.isSRPlaces()) {
                        if (manager.srListener != null) {
                            manager.srListener.onReceiveUserPlace(userPlace);
                        }
                        if (manager.userPlaceListener != null) {
                            manager.userPlaceListener.onReceive(userPlace);
                        }
                    }

                } else if (action.equals("com.qihoo.srautosdk.intent.STEPS_UPDATE")) {
                    long steps = (long) intent.getLongExtra(
                            "com.qihoo.srautosdk.steps", 0);
                    // A missing extra reads as 0, and the stored count stays 0 while steps are
                    // disabled.
                    manager.latestSteps = (manager.srOption.isSRSteps() ? steps
                            : 0);
                    if (manager.srOption.isSRSteps()) {
                        if (manager.srListener != null) {
                            manager.srListener.onReceiveSteps(steps);
                        }
                        if (manager.userStepsListener != null) {
                            manager.userStepsListener.onReceive(steps);
                        }
                    }

                } else if (action.equals("com.qihoo.srautosdk.intent.CURRENT_PLACE_TYPE_RESPONSE")) {
                    int placeType = (int) intent.getIntExtra(
                            "com.qihoo.srautosdk.current_place_type", 0);
                    // An unknown type leaves the previous place type unchanged; unlike the update
                    // branch, the general listener is called whatever the places option.
                    if (placeType != QUserPlace.kPlaceUnknown) {
                        String typeName = QUserPlace
                                .getPlaceTypeName(placeType);
                        manager.currentPlaceType = (manager.srOption
                                .isSRPlaces() ? typeName : "");
                    }
                    if (manager.srListener != null) {
                        manager.srListener.onReceiveCurrentPlaceType(placeType);
                    }

                } else if (action.equals("com.qihoo.srautosdk.intent.FAVORITE_PLACE_RESULT")) {
                    QFavoritePlace[] favoritePlaces = (QFavoritePlace[]) intent
                            .getParcelableArrayExtra("com.qihoo.srautosdk.favorite_place");
                    // A missing has-car extra reads as false; both listeners are called without
                    // checking any option.
                    boolean hasCar = (boolean) intent.getBooleanExtra(
                            "com.qihoo.srautosdk.has_car", false);
                    if (manager.srListener != null) {
                        manager.srListener.onReceiveFavaritePlace(
                                favoritePlaces, hasCar);
                    }
                    if (manager.favoritePlaceListener != null) {
                        manager.favoritePlaceListener.onReceive(favoritePlaces,
                                hasCar);
                    }

                } else if (action.equals("com.qihoo.srautosdk.intent.USER_PROFILE_RESPONSE")) {
                    // Profiles are passed on without an option check and without changing manager
                    // state.
                    QUserProfile userProfile = (QUserProfile) intent
                            .getParcelableExtra("com.qihoo.srautosdk.user_profile");
                    if (manager.srListener != null) {
                        manager.srListener.onReceiveUserProfile(userProfile);
                    }
                    if (manager.userProfileListener != null) {
                        manager.userProfileListener.onReceive(userProfile);
                    }
                }

            } catch (Exception e) {
                // An exception in any step or listener is printed and ends handling of this
                // broadcast, so listeners after the failing one are not called.
                e.printStackTrace();
            }
        }
    }
}
