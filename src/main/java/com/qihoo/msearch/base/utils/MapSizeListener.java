/*
 * Polls the map view's height on a fixed delay and notifies one listener through a Handler each
 * time the height differs from the last one seen. The shared instance is created eagerly in the
 * static block. setMapSizeListener starts or restarts the loop, and removeMapSizeListener cancels
 * all pending callbacks and drops the Handler. Both methods and the poll synchronize on lock, so
 * the loop cannot repost after removal.
 */
package com.qihoo.msearch.base.utils;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

import com.qihoo.msearch.base.manager.MapManager;

public class MapSizeListener {
	private static MapSizeListener instance;
	private byte[] lock;
	/**
	 * Starts at 0 and is never reset, so the first nonzero height triggers a notification, while a
	 * restart at an unchanged height does not.
	 */
	private int mLastMapHeight;
	private Handler mHandler;

	/**
	 * 获取实例
	 */
	public static MapSizeListener Instance() {
		return instance;
	}

	static {
		instance = new MapSizeListener();
	}

	private MapSizeListener() {
		lock = new byte[0];
		mHandler = null;
	}

	/**
	 * 设置地图尺寸监听
	 * 
	 * @param delayMillis
	 *            延时
	 */
	@SuppressLint("HandlerLeak")
	public void setMapSizeListener(final MapManager mapManager, final OnMapSizeListener listener, final long delayMillis) {
		// The Handler is created once and reused; a later call clears the earlier polling loop
		// before scheduling a new one.
		if (mHandler == null) {
			mHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					OnMapSizeListener listener = (OnMapSizeListener) msg.obj;
					if (listener != null) {
						listener.onMapSizeNofity();
					}
				}
			};
		} else {
			synchronized (lock) {
				mHandler.removeCallbacksAndMessages(null);
			}
		}

		// 定时检查地图高度是否有变化
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				synchronized (lock) {
					// If any link in the manager chain is null, the poll ends without
					// rescheduling, so polling stays stopped until setMapSizeListener is called
					// again.
					if (mHandler != null && mapManager != null && mapManager.getMapMediator() != null
							&& mapManager.getMapMediator().getMapViewController() != null
							&& mapManager.getMapMediator().getMapViewController().getMapView() != null) {
						int mapHeight = mapManager.getMapMediator().getMapViewController().getMapView().getHeight();
						if (mLastMapHeight != mapHeight) {
							mLastMapHeight = mapHeight;

							Message msg = Message.obtain();
							msg.obj = listener;
							mHandler.sendMessage(msg);
						}
						// The repost happens under lock after the mHandler null check, so once
						// removeMapSizeListener has nulled mHandler the loop cannot continue.
						mHandler.postDelayed(this, delayMillis);
					}
				}
			}
		}, delayMillis);
	}

	/**
	 * 移除监听并停止检查
	 */
	public void removeMapSizeListener() {
		synchronized (lock) {
			if (mHandler != null) {
				mHandler.removeCallbacksAndMessages(null);
				mHandler = null;
			}
		}
	}

	public interface OnMapSizeListener {
		public void onMapSizeNofity();
	}
}
