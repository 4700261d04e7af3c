/*
 * Reacts to each broadcast it is registered for by printing a tag and starting QSRSelfService with
 * the service_src_value extra set to "1001".
 */
package com.qihoo.msearch.base.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class QUserPresentReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        System.out.println("QUserPresentReceiver");

        Intent it = new Intent(context, QSRSelfService.class);
        it.putExtra("com.qihoo.msearch.service_src_value", "1001");
        context.startService(it);
    }
}
