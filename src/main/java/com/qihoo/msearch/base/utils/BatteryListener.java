/*
 * Forwards battery-change broadcasts to a BatteryStateListener as a charging flag and a charge
 * fraction. registerListener(listener) stores the listener and registers the inner receiver with
 * the stored context. unregisterListener removes that receiver, so the two calls must be paired:
 * the platform throws IllegalArgumentException when a receiver that is not registered is
 * unregistered.
 */
package com.qihoo.msearch.base.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

/**
 * @ClassName: BatteryListener
 */
public class BatteryListener {

    private Context mContext;
    private BatteryStateListener mBatteryListener;
    private BatteryReceiver mBatteryReceiver;


    public interface BatteryStateListener {
        public void onUpdateBattery(boolean isCharging,float BatteryPercent);
    }

    private class BatteryReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            int mCurrent = intent.getExtras().getInt("level", 0);
            int mTotal = intent.getExtras().getInt("scale", 100);
            // Level divided by scale gives a fraction from 0 to 1, not a percentage: level 45 with
            // scale 100 yields 0.45.
            float mBatterPercent = mCurrent / (float)mTotal;
            if (mBatteryListener != null) {
                int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
                // A full battery counts as charging.
                boolean isCharging = (status == BatteryManager.BATTERY_STATUS_CHARGING ||
                        (status == BatteryManager.BATTERY_STATUS_FULL));
                mBatteryListener.onUpdateBattery(isCharging,mBatterPercent);
            }
        }
    }

    public BatteryListener(Context con){
    	mContext = con;
        mBatteryReceiver = new BatteryReceiver();
    }


    public void registerListener(BatteryStateListener listener) {
        mBatteryListener = listener;
        registerListener();
    }

    public void unregisterListener() {
        if(null != mContext) {
            mContext.unregisterReceiver(mBatteryReceiver);
        }
    }

    private void registerListener() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
        if(null != mContext) {
            // Battery-changed broadcasts are sticky, so the receiver gets the current state right
            // after it is registered.
            mContext.registerReceiver(mBatteryReceiver, intentFilter);
        }
    }

}
