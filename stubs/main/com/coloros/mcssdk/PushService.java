/*
 * Stand-in for com.coloros.mcssdk.PushService of the OPPO push SDK (not served by any registry):
 * the service the OPPO push service hands its messages to. Here nothing delivers messages, so the
 * two processMessage hooks do nothing by default.
 */
package com.coloros.mcssdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.coloros.mcssdk.mode.AppMessage;
import com.coloros.mcssdk.mode.SptDataMessage;

public class PushService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void processMessage(Context context, AppMessage message) {
    }

    public void processMessage(Context context, SptDataMessage message) {
    }
}
