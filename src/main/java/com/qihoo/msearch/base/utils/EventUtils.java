/*
 * Process-wide singleton that maps a string tag to a single listener and delivers posted events to
 * it synchronously on the calling thread. A listener must be registered before the post, because a
 * post for an unregistered tag is dropped. Every map access goes through one lock, and the
 * listener runs while that lock is held.
 */
package com.qihoo.msearch.base.utils;

import java.util.HashMap;

/**
 * 事件处理
 */
public class EventUtils {

    public interface onEventListener {
        void onEvent(String eventTag, Class<?> eventData);
    }

    private static EventUtils instance = new EventUtils();
    private byte[] lock = new byte[0];
    private HashMap<String, onEventListener> mObserverMap = new HashMap<>();

    private EventUtils() {
    }

    public static EventUtils getDefault() {
        return instance;
    }

    /**
     * 发送事件
     *
     * @param eventTag : 事件标识
     * @param data     : 事件携带数据
     */
    public void post(String eventTag, Class<?> data) {
        synchronized (lock) {
            if (mObserverMap.containsKey(eventTag)) {
                onEventListener listener = mObserverMap.get(eventTag);
                listener.onEvent(eventTag, data);
            }
        }
    }

    /**
     * 注册
     *
     * @param eventTag : 事件标识
     * @param listener : 注册监听器
     */
    public void register(String eventTag, onEventListener listener) {
        synchronized (lock) {
            // The first listener for a tag wins; a second register with the same tag is ignored
            // until unregister removes the first.
            if (!mObserverMap.containsKey(eventTag)) {
                mObserverMap.put(eventTag, listener);
            }
        }
    }

    /**
     * 取消注册
     *
     * @param eventTag ： 事件标识
     */
    public void unregister(String eventTag) {
        synchronized (lock) {
            if (mObserverMap.containsKey(eventTag)) {
                mObserverMap.remove(eventTag);
            }
        }
    }

    public void unregisterAll() {
        synchronized (lock) {
            mObserverMap.clear();
        }
    }
}
