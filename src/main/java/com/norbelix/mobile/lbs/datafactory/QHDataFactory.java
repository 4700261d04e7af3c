/*
 * Bridges Java callers and a native map-resource engine. Public methods forward straight to static
 * native functions. Private callback methods are invoked from native code and pass each event to
 * whichever listeners were registered on the object. init hands the singleton to the native side,
 * and that is the object the callbacks run on, so listeners must be set on the instance returned
 * by getSingletonInstance to receive events. Region data is listed with getRegionDataStatus and
 * driven with selectRegionData using the kDataOper_ and kDataType_ codes, with progress reported
 * through onDataTaskProcess; done releases the native instance.
 */
package com.norbelix.mobile.lbs.datafactory;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class QHDataFactory
{
    /**
     * All single-slot listeners start null, and each callback method checks for null, so events
     * arriving before a listener is set are dropped; the engine-initializing check then defaults
     * to true.
     */
    public QHDataFactory()
    {
        mDataEngineInitializingCallback = null;
        mEngineVerifiedListener = null;
        mDataVerifiedListener = null;
        mDataTaskListener = null;
        mDataLoadedListenerList = new ArrayList<OnDataLoadedListener>();
    }
    
    /**
     * Creates the instance lazily on first call; later calls return that same object, which init
     * passes to native code.
     */
    public static QHDataFactory getSingletonInstance()
    {
        if (sInstance == null)
            sInstance = new QHDataFactory();
        return sInstance;
    }

    /*
     * 资源引擎正常初始化完成后，出现资源库过期
     */
    public static final int kEngineState_Overdue = 1;

    /*
     * 资源引擎初始化失败
     */
    public static final int kEngineState_NoService = 2;

    /*
     * 资源引擎已更新到最新版本
     */
    public static final int kEngineState_Latest = 0;

    public interface OnEngineVerifiedListener
    {
        /*
         * 校验资源库结果, 参考 kEngineState_Latest, kEngineState_NoService, kEngineState_Overdue
         */
        public abstract void onVerified(int state);
    }

    public interface OnDataEngineInitializingCallback 
    {
        /*
         * 引擎初始化时的回调， 返回true允许引擎继续初始化
         */
        public boolean onInitializing(); 
    }
    
    public interface OnNativeDataVerifiedListener
    {
        /*
         * 校验当前所有已安装的资源链是否到最新
         */
        public abstract void onVerified(int upgradeNum);
    }

    //加入下载等待队列
    public static final int kDataTask_Pend = 0;

    //加入下载等待队列
    public static final int kDataTask_Waiting = 1;

    //正在下载
    public static final int kDataTask_Downloading = 2;

    //等待解压
    public static final int kDataTask_Unpacking = 3;

    //暂停下载
    public static final int kDataTask_Paused = 4;

    //取消下载
    public static final int kDataTask_Stoped = 5;

    //数据擦除
    public static final int kDataTask_Erased = 6;

    // 解压缩失败, 丢弃
    public static final int kDataTask_Discard = 7;

    //完成下载
    public static final int kDataTask_Done = 8;

    /**
     * Delivered through onDataTaskProcess with its arguments in the same order; only one such
     * listener is held, so setting another replaces it.
     */
    public interface OnDataTaskListener
    {
        /*
         * country, city, name, dataType, taskState, total, downloaded, error
         */
        public abstract void onProcessed(int provinceId, int cityId, String name, int dataType, int dataState, int totalSize, int downloadSize, int error);
    }
    
    /**
     * 数据加载状态更新的侦听器
     */
    public interface OnDataLoadedListener
    {
        /**
         * Receives the state value that native code passes to the factory's OnDtiStateUpdated,
         * unchanged.
         */
        public void OnDtiStateUpdated(int status);
    }

    private static native void nativeCreateInstance(final QHDataFactory dataFactory);
    private static native void nativeReleaseInstance();
    private static native String nativeGetOnlineVer();
    private static native String nativeGetStyleVer();
    private static native String nativeGetTrafficProvider();
    private static native String nativeGetImageProvider();
    private static native String nativeGetDataProvider();
    private static native String nativeGetCensorCode();
    private static native RegionData[] nativeGetRegionStatus(int[] version);
    private static native int nativeSelectRegionData(int country, int city, int oper, int dataType);
    private static native void nativeSwitchService(boolean bOfficalService);

    public final void init() {
        // Passes the singleton rather than this, so calling init on a separately constructed
        // instance still wires callbacks to the singleton's listeners.
        nativeCreateInstance(getSingletonInstance());
    }

    public final void done() {
        nativeReleaseInstance();
    }

    /**
     * Each getter returns the native string directly with no caching, so every call crosses into
     * native code.
     */
    public String getOnlineVer() {
        return nativeGetOnlineVer();
    }

    public String getStyleVer() {
        return nativeGetStyleVer();
    }
    
    public String getCensorCode() {
        return nativeGetCensorCode();
    }
    
    public String getDataProvider() {
        return nativeGetDataProvider();
    }
    
    public String getTrafficProvider() {
        return nativeGetTrafficProvider();
    }
    
    public String getImageProvider() {
        return nativeGetImageProvider();
    }

    /**
     * Each setter replaces the previous listener; passing null turns the matching event off, since
     * the callback methods skip null listeners.
     */
    public final void setOnDataEngineInitializingCallback(OnDataEngineInitializingCallback cb) {
        mDataEngineInitializingCallback = cb;
    }

    public final void setOnEngineVerifiedListener(OnEngineVerifiedListener listener) {
        mEngineVerifiedListener = listener;
    }

    public final void setOnNativeDataVerifiedListener(OnNativeDataVerifiedListener listener) {
        mDataVerifiedListener = listener;
    }

    public final void setOnDataTaskListener(OnDataTaskListener listener) {
        mDataTaskListener = listener;
    }
    
    /**
     * 添加侦听器
     * @param listener
     */
    public final void addOnDataLoadedListener(OnDataLoadedListener listener) { 
        // Listeners accumulate with no duplicate check, so adding the same one twice makes it fire
        // twice per update; null is accepted and skipped when notifying.
        mDataLoadedListenerList.add(listener);
    }

    /*
     * 获取所有地图资源配置信息
     */
    public RegionData[] getRegionDataStatus(int[] version) {
        return nativeGetRegionStatus(version);
    }

    /*
     * 根据 country, city, oper(kDataOper_*), dataType(kDataType_*) 控制资源下载、暂停、停止、擦除
     * 任务进度通过onProcessed接口回调
     */
    public int selectRegionData(int country, int city, int oper, int dataType) {
        // oper takes a kDataOper_ value (0 none through 4 erase) and dataType a kDataType_ mask;
        // the int result comes back from native code unchanged.
        return nativeSelectRegionData(country, city, oper, dataType);
    }

    /* 
     * isOffical: true-正式服务 false-测试服务
     */
    public void switchService(boolean isOffical) {
        nativeSwitchService(isOffical);
    }

    /** 
     * JNI: 内部使用
     */
    private boolean OnDataEngineInitializingCallback()
    {
        // With no callback set this returns true, so initialization proceeds by default; a
        // registered callback can return false to stop the engine from continuing.
        return mDataEngineInitializingCallback != null ? mDataEngineInitializingCallback.onInitializing() : true;
    }
    
    /** 
     * JNI: 内部使用
     */
    private void onDataEngineVerified(int status)
    {
        if (mEngineVerifiedListener != null)
            mEngineVerifiedListener.onVerified(status);
    }

    /**
     * JNI: 内部使用
     */
    private void onNativeDataVerified(int upgradeNum)
    {
        if (mDataVerifiedListener != null)
            mDataVerifiedListener.onVerified(upgradeNum);
    }

    /**
     * JNI: 内部使用
     */
    private void onDataTaskProcess(int provinceId, int cityId, String name, int dataType, int dataState, int total, int downloaded, int error)
    {
        if (mDataTaskListener != null)
            mDataTaskListener.onProcessed(provinceId, cityId, name, dataType, dataState, total, downloaded, error);
    }
    
    /** JNI
     * 通知所有已添加的数据加载侦听器
     */
    private void OnDtiStateUpdated(int state) {
        // Notifies in insertion order and skips null entries, so a null added earlier does not
        // stop the rest from being called.
        Iterator<OnDataLoadedListener> it = mDataLoadedListenerList.iterator();
        for( ; it.hasNext(); ) {
            OnDataLoadedListener listener = it.next();
            if(listener != null) {
                listener.OnDtiStateUpdated(state);
            }
        }
    }

    /* 未知 */
    public static final int kDataType_Unknown = 0;

    /* 地图 */
    public static final int kDataType_Map = 1;

    /* 搜索 */
    public static final int kDataType_Search = 2;

    /* 导航 */
    public static final int kDataType_Navi = 4;

    /**
     * Bit mask of all three concrete types: Map 1 | Search 2 | Navi 4 = 7, so one value addresses
     * every type.
     */
    public static final int kDataType_All = 7;
    
    
    /**
     * Shared instance created by getSingletonInstance and passed to native code by init.
     */
    private static QHDataFactory sInstance = null;

    private OnEngineVerifiedListener mEngineVerifiedListener;

    private OnNativeDataVerifiedListener mDataVerifiedListener;

    private OnDataTaskListener mDataTaskListener;
    
    private OnDataEngineInitializingCallback mDataEngineInitializingCallback;
    
    /**
     * Unlike the other listeners this is a list, so several data-loaded listeners can be
     * registered at once and all of them are notified.
     */
    private List<OnDataLoadedListener> mDataLoadedListenerList;
    
    /* 无操作 */
    public static final int kDataOper_None = 0x00;

    /* 继续 下载/复制 */
    public static final int kDataOper_Play = 0x01;

    /* 暂停 下载/复制 */
    public static final int kDataOper_Pause = 0x02;

    /* 停止 下载/复制 */
    public static final int kDataOper_Stop = 0x03;

    /* 擦除目录/文件 */
    public static final int kDataOper_Erase = 0x04;

}
