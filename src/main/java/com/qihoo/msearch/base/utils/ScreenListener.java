/*
 * Turns the system screen-on, screen-off and user-present broadcasts into calls on one
 * ScreenStateListener. registerListener(listener) stores the callback and then registers the inner
 * receiver on the given context. unregisterListener removes the receiver and should only follow a
 * registration, since unregisterReceiver throws IllegalArgumentException for a receiver that is
 * not registered. getScreenState reports the current state once by asking PowerManager directly.
 */
package com.qihoo.msearch.base.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.PowerManager;

public class ScreenListener {

    private Context mContext;
    private ScreenStateListener mScreenListener;
    private ScreenReceiver mScreenReceiver;

    public ScreenListener(Context mContext) {
        this.mContext = mContext;
        mScreenReceiver = new ScreenReceiver();
    }

    public void registerListener(ScreenStateListener mScreenListener) {
        // The listener is stored before registering, so the first broadcast already has a target.
        this.mScreenListener = mScreenListener;
        registerListener();
    }

    public void unregisterListener() {
        if (this.mContext != null) {
            mContext.unregisterReceiver(mScreenReceiver);
        }
    }

    private void registerListener() {
        IntentFilter mIntentFilter = new IntentFilter();
        // These are the same action strings the receiver compares against through the Intent
        // constants.
        mIntentFilter.addAction("android.intent.action.SCREEN_ON");
        mIntentFilter.addAction("android.intent.action.SCREEN_OFF");
        mIntentFilter.addAction("android.intent.action.USER_PRESENT");
        if (this.mContext != null) {
            mContext.registerReceiver(mScreenReceiver, mIntentFilter);
        }
    }

    public void getScreenState() {
        PowerManager mPowerManager = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
        // Calls onScreenOn or onScreenOff synchronously from the current PowerManager state, and
        // does nothing when no listener is set.
        if (mPowerManager.isScreenOn()) {
            if (mScreenListener != null) {
                mScreenListener.onScreenOn();
            }
        } else {
            if (mScreenListener != null) {
                mScreenListener.onScreenOff();
            }
        }
    }

    private class ScreenReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Broadcasts that arrive before a listener is set are dropped.
            if(mScreenListener == null){
                return;
            }
            if (Intent.ACTION_SCREEN_ON.equals(action)) {
                mScreenListener.onScreenOn();
            } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                mScreenListener.onScreenOff();
            } else if (Intent.ACTION_USER_PRESENT.equals(action)) {
                mScreenListener.onUserPresent();
            }
        }
    }

    public interface ScreenStateListener {

        void onScreenOn();

        void onScreenOff();

        void onUserPresent();
    }
}
