package com.qihoo360.mobilesafe.authguidelib.modules;

import android.os.Bundle;

import com.qihoo360.mobilesafe.authguidelib.AuthGuider;
import com.qihoo360.mobilesafe.authguidelib.dispatcher.EventDispatcher;
import com.qihoo360.mobilesafe.authguidelib.env.SdkEnv;
import com.qihoo360.mobilesafe.authguidelib.romadapter.rom.Rom;
import com.qihoo360.mobilesafe.authguidelib.utils.LogUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Times the statuses that the host sets by hand (AuthGuider.setAuthStatus): when the screen comes
 * on and such a status is older than TIMEOUT, the ROM is asked again for the real one.
 */
public class TimingModule implements EventDispatcher.EventListener {

    public static final long TIMEOUT = 60 * 60 * 1000;

    private static final Map<Integer, Long> sTimings = new HashMap<Integer, Long>();

    public void init(EventDispatcher eventDispatcher) {
        eventDispatcher.register(EventDispatcher.EVENT_SCREEN, this);
    }

    public static void resetAuthCodeTimeoutTiming(int authCode) {
        synchronized (sTimings) {
            sTimings.put(authCode, System.currentTimeMillis());
        }
    }

    @Override
    public void onEvent(int event, Bundle data) {
        if (data == null || !data.getBoolean("bScreenOn")) {
            return;
        }
        Rom rom = AuthGuider.getCurrentRom();
        if (rom == null) {
            return;
        }
        long now = System.currentTimeMillis();
        synchronized (sTimings) {
            Iterator<Map.Entry<Integer, Long>> iterator = sTimings.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<Integer, Long> item = iterator.next();
                if (now - item.getValue() > TIMEOUT) {
                    iterator.remove();
                    LogUtils.logDebug(SdkEnv.TAG, "timing out, query auth " + item.getKey());
                    rom.queryAuthStatus(item.getKey());
                }
            }
        }
    }
}
