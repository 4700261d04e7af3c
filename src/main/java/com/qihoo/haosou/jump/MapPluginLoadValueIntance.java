/*
 * Holds the map plugin's load state in an eagerly created singleton. Load callbacks set isloading
 * to true on start or progress and to false on completion, error or exception, while isTooOften
 * throttles launches by uptime.
 */
package com.qihoo.haosou.jump;

import android.os.SystemClock;

import com.qihoo.haosou.msearchpublic.util.LogUtils;
import com.qihoo.plugin.IPluginLoadListener;
import com.qihoo.plugin.bean.Plugin;

/**
 * 存储监听回调结果
 */
public class MapPluginLoadValueIntance implements IPluginLoadListener{
	private static final MapPluginLoadValueIntance instance = new MapPluginLoadValueIntance();
	public static MapPluginLoadValueIntance getInstance(){
		return instance;
	}
	private boolean isloading;
	
	private final static String HOST = "openapp://com.qihoo.msearch.qmap/";
	
	/**
	 * 判断是不是地图启动链接
	 * @param url
	 * @return
	 */
	public boolean isMapPlugin(String url){
		if(url == null){
			return false;
		}
		// Plain prefix match, so any path or query after HOST still counts as a map link.
		return url.startsWith(HOST);
	}
	
	private final static long visit_interval = 2000;//2秒之内只能点一次
	private long lasttime;
	/**
	 * 检查启动太频繁
	 * @return
	 */
	public boolean isTooOften(){
		// Each call stores its time, even when it returns true, so taps 1500 ms apart keep
		// returning true; only a pause of 2000 ms or more lets the next one through.
		long ctime = SystemClock.uptimeMillis();
		boolean isTooOften = (ctime - lasttime) < visit_interval;
		lasttime = ctime;
		return isTooOften;
	}
	
	@Override
	public void onThrowException(String mId, Throwable e1) {
		isloading = false;
	}
	@Override
	public void onStart(String mId) {
		isloading = true;
	}
	@Override
	public void onLoading(String mId, int progress) {
		isloading = true;
	}
	
	@Override
	public void onError(String mId, int errId) {
		isloading = false;
	}

	@Override
	public void onComplete(String mId, Plugin plugin) {
		LogUtils.e("loadApkRemote::onComplete::tag=" + mId);
		isloading = false;
	}
	
	/**
	 * 判断是否正在下载中
	 * @return
	 */
	public boolean isIsloading(){
		return isloading;
	}

}
