package com.qihoo.manufacturer;

import android.content.Context;

/**
 * A phone maker's push channel (such as the OPPO one in com.taldalor), driven by
 * PushManufactureManager.
 */
public interface AbstractPushManager {
    void register(Context context);

    void unregister(Context context);

    void turnOnPush(Context context);

    void turnOffPush(Context context);

    void setSilentTime(Context context, int fromHour, int toHour);

    String getToken(Context context);
}
