/*
 * Turns any broadcast it receives into a PushService.checkPushAlive call run on a background
 * executor, at most once every 30 seconds.
 */
package com.qihoo.pushsdk.keepalive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.qihoo.pushsdk.cx.PushService;
import com.qihoo.pushsdk.utils.ThreadExecutorUtils;

public class PushWakeUpReceiver extends BroadcastReceiver {
    /**
     * Static, so the 30 second window spans every receiver instance in the process.
     */
    private static Long lastReceiveTime = 0L;

    @Override
    public void onReceive(final Context context, Intent intent) {
        synchronized (this) {
            try {
                // For example, a last receive at 50,000 ms and now 70,000 ms gives 20,000, under
                // 30,000, so the method returns without updating the time. At 81,000 the check is
                // submitted.
                if (Math.abs(lastReceiveTime - System.currentTimeMillis()) < 30 * 1000) {
                    return;
                } else {
                    ThreadExecutorUtils.getInstance().execute(new Runnable() {
                        @Override
                        public void run() {
                            PushService.checkPushAlive(context);
                        }
                    });
                }
            } catch (Throwable e) {
            }
            // Reached only when the check was submitted, or when submitting threw, so a skipped
            // broadcast does not extend the window.
            lastReceiveTime = System.currentTimeMillis();
        }
    }
}
