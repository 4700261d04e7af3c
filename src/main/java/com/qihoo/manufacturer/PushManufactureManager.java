package com.qihoo.manufacturer;

import android.content.Context;

import com.taldalor.TaldaLorManager;

/**
 * Picks the phone maker's push channel of this device (OPPO devices with the OPPO push service);
 * on other devices there is none and each call does nothing.
 */
public class PushManufactureManager {
    private static final PushManufactureManager instance = new PushManufactureManager();
    private AbstractPushManager manufacturer;
    private boolean resolved;

    public static PushManufactureManager getInstance() {
        return instance;
    }

    public synchronized AbstractPushManager getPushManufacturer(Context context) {
        if (!resolved) {
            resolved = true;
            if (TaldaLorManager.checkOPPODevice(context)) {
                manufacturer = new TaldaLorManager(context);
            }
        }
        return manufacturer;
    }

    public void register(Context context) {
        AbstractPushManager m = getPushManufacturer(context);
        if (m != null) {
            m.register(context);
        }
    }

    public void unregister(Context context) {
        AbstractPushManager m = getPushManufacturer(context);
        if (m != null) {
            m.unregister(context);
        }
    }

    public void turnOnPush(Context context) {
        AbstractPushManager m = getPushManufacturer(context);
        if (m != null) {
            m.turnOnPush(context);
        }
    }

    public void turnOffPush(Context context) {
        AbstractPushManager m = getPushManufacturer(context);
        if (m != null) {
            m.turnOffPush(context);
        }
    }
}
