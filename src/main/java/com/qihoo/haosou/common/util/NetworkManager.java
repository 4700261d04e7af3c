package com.qihoo.haosou.common.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.qihoo.haosou.common.network._INetworkChange;
import com.qihoo.haosou.msearchpublic.util.NetworkUtils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The network of the device: its type, and the listeners that hear each change of connectivity
 * with the new state (NetworkUtils.NETWORN_NONE, NETWORN_WIFI or NETWORN_MOBILE).
 */
public class NetworkManager {
    private static NetworkManager sInstance;

    private final Context mContext;
    private final List<_INetworkChange> mListeners = new CopyOnWriteArrayList<_INetworkChange>();

    private NetworkManager(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        mContext.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                int state = NetworkUtils.getNetworkState(mContext);
                for (_INetworkChange listener : mListeners) {
                    listener.onNetworkChanged(state);
                }
            }
        }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public static synchronized NetworkManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new NetworkManager(context);
        }
        return sInstance;
    }

    /** "WIFI", the cellular type such as "LTE", or "" when the state is unknown. */
    public String getNetworkType() {
        return NetworkUtils.getNetWorkType(mContext);
    }

    public void addNetworkChangeListener(_INetworkChange listener) {
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }
}
