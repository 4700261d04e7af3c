/*
 * Plugin-load listener for the map plugin, kept as one lazily built instance. Every callback and
 * query is forwarded to the MapPluginLoadValueIntance singleton, so the loading state and the tap
 * throttle live there and are shared with any other caller of that singleton.
 */
package com.qihoo.haosou.jump;

import com.qihoo.plugin.DefaultPluginLoadListenner;
import com.qihoo.plugin.bean.Plugin;

/**
 * 地图插件加载监听类
 */
public class MapPluginLoadListener extends DefaultPluginLoadListenner {
	private MapPluginLoadListener(){
		// Turns off manual mode for this listener, as the map plugin updates itself.
		setManual(false);//地图插件是自动升级的
	}
	
	private static MapPluginLoadListener instance;
	public static MapPluginLoadListener getInstance(){
		// Built on the first call with no locking; later calls return the same object.
		if(instance == null){
			instance = new MapPluginLoadListener();
		}
		return instance;
	}
	
	/**
	 * 判断是不是地图启动链接
	 * @param url
	 * @return
	 */
	public boolean isMapPlugin(String url){
		return MapPluginLoadValueIntance.getInstance().isMapPlugin(url);
	}
	
	/**
	 * 检查启动太频繁
	 * @return
	 */
	public boolean isTooOften(){
		return MapPluginLoadValueIntance.getInstance().isTooOften();
	}
	
	@Override
	public void onThrowException(String mId, Throwable e1) {
		MapPluginLoadValueIntance.getInstance().onThrowException(mId, e1);
	}
	@Override
	public void onStart(String mId) {
		MapPluginLoadValueIntance.getInstance().onStart(mId);
	}
	@Override
	public void onLoading(String mId, int progress) {
		MapPluginLoadValueIntance.getInstance().onLoading(mId, progress);
	}
	
	@Override
	public void onError(String mId, int errId) {
		MapPluginLoadValueIntance.getInstance().onError(mId, errId);
	}

	@Override
	public void onComplete(String mId, Plugin plugin) {
		MapPluginLoadValueIntance.getInstance().onComplete(mId, plugin);
	}
	
	/**
	 * 判断是否正在下载中
	 * @return
	 */
	public boolean isIsloading(){
		return MapPluginLoadValueIntance.getInstance().isIsloading();
	}
	
}
