package com.qihoo.plugin;

import com.qihoo.plugin.bean.Plugin;

/**
 * Callbacks of one plugin load, from start through download progress to the loaded plugin or an
 * error; mId is the tag of the load.
 */
public interface IPluginLoadListener {
    void onThrowException(String mId, Throwable e1);

    void onStart(String mId);

    void onLoading(String mId, int progress);

    void onError(String mId, int errId);

    void onComplete(String mId, Plugin plugin);
}
