package com.qihoo.msearch.base.utils;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

/** Mutes the navigation voice while a call rings or goes on, and brings it back after the call. */
public class TelephoneStateListener extends PhoneStateListener {
    private TelephonyManager telephonyManager;
    private MapAudioManager mapAudioManager;

    public void begin(Context context, MapAudioManager audioManager) {
        mapAudioManager = audioManager;
        telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            try {
                telephonyManager.listen(this, PhoneStateListener.LISTEN_CALL_STATE);
            } catch (SecurityException e) {
                telephonyManager = null;
            }
        }
    }

    public void stop() {
        if (telephonyManager != null) {
            telephonyManager.listen(this, PhoneStateListener.LISTEN_NONE);
            telephonyManager = null;
        }
    }

    @Override
    public void onCallStateChanged(int state, String phoneNumber) {
        if (mapAudioManager == null) {
            return;
        }
        if (state == TelephonyManager.CALL_STATE_IDLE) {
            mapAudioManager.notSilent();
        } else {
            mapAudioManager.silent();
        }
    }
}
