/*
 * Polls the device's network state every 2000 ms from a Handler loop on the lazily created shared
 * instance. On each change it shows a toast and passes the new state to every registered observer.
 * The state comes from checkNetwork, is delivered as the message's what value, and is cached for
 * getNetwork. Observers are kept without duplicates and guarded by lock.
 */
package com.qihoo.msearch.base.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.qihoo.msearch.activity.AppGlobal;
import com.qihoo.haosou.msearchpublic.util.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

public class NetworkListener {
	private static NetworkListener instance;
	private int mNetworkState;
	private Context mContext;
	private byte[] lock;
	private List<OnNetworkListener> mObserverList;
	private Handler mHandler;

	/**
	 * 获取实例
	 */
	public static NetworkListener Instance() {
		if (instance == null) {
			instance = new NetworkListener();
			instance.init(AppGlobal.getBaseApplication(), 2000);
		}
		return instance;
	}

	private NetworkListener() {
		// Starts at 0, the no-network value, so a first check that finds no network shows no toast
		// and notifies no one.
		mNetworkState = 0;
		lock = new byte[0];
		mObserverList = new ArrayList<OnNetworkListener>();
		mHandler = null;
	}

	/**
	 * 初始化
	 * 
	 * @param delayMillis
	 *            延时
	 */
	@SuppressLint("HandlerLeak")
	protected void init(Context context, long delayMillis) {
		mContext = context;
		// Only the first init builds the Handler and starts the loop; a later call just replaces
		// the context.
		if (mHandler == null) {
			mHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					// Holds the observer lock while notifying and iterates over a copy, so an
					// observer may add or remove itself here.
					synchronized (lock) {
						for (OnNetworkListener listener : new ArrayList<OnNetworkListener>(mObserverList)) {
							listener.onNetworkNofity(msg.what);
						}
					}
				}
			};
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					checkNetwork();
					// The loop reposts itself after every check, and nothing here cancels it.
					mHandler.postDelayed(this, delayMillis);
				}
			}, delayMillis);
		}
	}

	/**
	 * 检查网络
	 */
	protected void checkNetwork() {
		int state = NetworkUtils.getNetworkState(mContext);
		if (state != mNetworkState) {
			mNetworkState = state;
			switch (state) {
			case 0:
				ToastLogs.show(mContext, "无网络,请检查网络连接");
				break;
			case 1:
				ToastLogs.show(mContext, "当前为WIFI网络");
				break;
			case 2:
				ToastLogs.show(mContext, "当前为移动网络");
				break;
			default:
				break;
			}
			Message msg = Message.obtain();
			msg.what = state;
			mHandler.sendMessage(msg);
		}
	}

	/**
	 * 获取网络
	 * 
	 * @return 0:无网络，1:wifi，2:移动网络
	 */
	public int getNetwork() {
		return mNetworkState;
	}

	/**
	 * 增加观察者
	 * 
	 * @param listener
	 */
	public void addObserver(OnNetworkListener listener) {
		synchronized (lock) {
			// Adding an observer that is already present is ignored, so each observer is notified
			// once per change.
			if (!mObserverList.contains(listener)) {
				mObserverList.add(listener);
			}
		}
	}

	/**
	 * 删除观察者
	 * 
	 * @param listener
	 */
	public void removeObserver(OnNetworkListener listener) {
		synchronized (lock) {
			if (mObserverList.contains(listener)) {
				mObserverList.remove(listener);
			}
		}
	}

	public interface OnNetworkListener {
		public void onNetworkNofity(int state);
	}
}
