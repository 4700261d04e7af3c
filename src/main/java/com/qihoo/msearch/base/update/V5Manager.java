/*
 * Dispatches update broadcasts by action name to every registered listener. PullDataManager hands
 * each received intent to onAction, which stores the intent on each listener and then calls the
 * callback that matches the action. GlobalV5InitHandler registers the listener that turns these
 * calls into events. The listener list is static, and nothing in this class removes entries.
 */
package com.qihoo.msearch.base.update;

import android.content.Intent;
import android.text.TextUtils;

import com.qihoo.haosou.msearchpublic.util.LogUtils;
import com.qihoo.msearch.activity.AppGlobal;

import java.util.ArrayList;
import java.util.List;

public class V5Manager {
    /**
     * Created on the first non-null register call; until then it is null and onAction does
     * nothing.
     */
    private static List<V5ActionListener> v5Listeners;

    /**
     * intent must be non-null once any listener exists, because getAction is called on it; actions
     * that match no branch are ignored.
     */
    public static void onAction(Intent intent) {
        if (v5Listeners != null) {
            String action = intent.getAction();
            for (V5ActionListener l : v5Listeners) {
                if (l != null) {
                    // Set before each callback so overriding methods can read extras from it; it
                    // stays until the next dispatch replaces it.
                    l.intent = intent;
                    if ("V5UpdateReceiver.CONNECT_RETRY_E".equals(action)) {
                        l.onConnectRetry();

                    } else if ("V5UpdateReceiver.ERROR_E".equals(action)) {
                        l.onError();

                    } else if ("V5UpdateReceiver.UPDATE_NOTICE_E".equals(action)) {
                        // If app_version equals the installed version name, the notice counts as a
                        // finished check: "5.0" against "5.0" calls onUpdateCheckOver, while an
                        // empty or different value calls onUpdateNotice.
                        try {
                            String appVer = intent.getStringExtra("app_version");
                            // the offered version is the one already installed
                            if (!TextUtils.isEmpty(appVer) && TextUtils.equals(appVer, AppGlobal.getVersionName())) {
                                l.onUpdateCheckOver();
                            } else {
                                l.onUpdateNotice();
                            }
                        } catch (Exception e) {
                            // Any failure while reading the extra falls back to an ordinary update
                            // notice.
                            l.onUpdateNotice();
                            LogUtils.e(e);
                        }

                    } else if ("V5UpdateReceiver.UPDATE_OVER_E".equals(action)) {
                        l.onUpdateOver();

                    } else if ("V5UpdateReceiver.APP_PROGRESS_E".equals(action)) {
                        l.onAppProgress();

                    } else if ("V5UpdateReceiver.INSTALL_NOTICE_E".equals(action)) {
                        l.onInstallNotice();

                    } else if ("V5UpdateReceiver.UPDATE_CHECK_OVER_E".equals(action)) {
                        l.onUpdateCheckOver();

                    } else if ("V5UpdateReceiver.UPDATED_FILE_NOTIFY_E".equals(action)) {
                        l.onUpdateFileNotify();;
                    }
                }
            }
        }
    }

    /**
     * Null listeners are ignored; the same listener added twice is called twice for each action.
     */
    public static void register(V5ActionListener listener) {
        LogUtils.d("update"+" register(V5ActionListener listener) = " + (listener != null));
        if (listener != null) {
            if (v5Listeners == null) {
                v5Listeners = new ArrayList<>();
            }
            v5Listeners.add(listener);
        }
    }

    /**
     * Every callback has an empty default except onUpdateFileNotify; only onGetFile must be
     * implemented.
     */
    public static abstract class V5ActionListener {
        protected Intent intent;

        public void onUpdateNotice() {
        }
        public void onConnectRetry() {
        }
        public void onError() {
        }

        public void onUpdateOver() {
        }

        public void onAppProgress() {
        }

        public void onInstallNotice() {
        }

        public void onUpdateCheckOver() {
        }

        /**
         * Calls onGetFile only when vdata_update_result is false (also the default when absent)
         * and vdata_target_name is non-empty: a false result with name "a.json" calls
         * onGetFile("a.json"), and a true result calls nothing.
         */
        public void onUpdateFileNotify() {
            boolean update = false;
            String file = null;
            try {
                file = intent.getStringExtra("vdata_target_name");
                update = intent.getBooleanExtra("vdata_update_result", false);
            } catch (Exception e) {
                LogUtils.e(e);
            }
            if (!update && !TextUtils.isEmpty(file)) {
                onGetFile(file);
            }
        }

        public abstract void onGetFile(String path);

        /**
         * Not called by onAction above; a hook that subclasses may override.
         */
        public void onAction(Intent intent) {
        }
    }
}
