/*
 * Broadcast receiver that turns two app-specific actions into event-bus posts. An order-arrived
 * action becomes GlobalEvents.onOrderSmsArrived, and an observer action forwards the intent's
 * order_sms_observer extra inside GlobalEvents.SmsContentObserver. Null intents, empty actions and
 * any other action are ignored.
 */
package com.qihoo.shenbian.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.qihoo.haosou.msearchpublic.util.LogUtils;
import com.qihoo.shenbian.QihooApplication;
import com.qihoo.haosou.common.eventbus.QEventBus;
import com.qihoo.shenbian._public.eventdefs.GlobalEvents;
import com.qihoo.haosou.msearchpublic.util.FloatPrefUtils;

/**
 * 订单短信监听接收处理类
 */
public class OrderReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        if (intent != null) {
            if (!TextUtils.isEmpty(intent.getAction())) {
                // Exceptions from reading preferences or posting are caught and dropped, so
                // nothing escapes onReceive.
                try {
                    if (intent.getAction().equals("com.qihoo.shenbian.order.arrived")) {
                        LogUtils.d("order--------ACTION_FILTER_ORDER-----------onOrderSmsArrived");
                        // The flag is only read and logged; it does not affect whether the event
                        // is posted.
                        boolean showRedDot = FloatPrefUtils.getBooleanPref(QihooApplication.getInstance(), "third_order_has_come", false);
                        LogUtils.d("order--------orderReciver :" + showRedDot);
                        QEventBus.getEventBus().post(new GlobalEvents.onOrderSmsArrived());

                    } else if (intent.getAction().equals("com.qihoo.shenbian.order.observer")) {
                        // getStringExtra yields null when the extra is absent, and that null is
                        // still posted.
                        String content = intent.getStringExtra("order_sms_observer");
                        LogUtils.d("order--------ACTION_FILTER_OBSERVER-----------smsContent:  " + content);
                        QEventBus.getEventBus().post(new GlobalEvents.SmsContentObserver(content));
                    }
                } catch (Exception e) {
                }
            }
        }
    }

}
