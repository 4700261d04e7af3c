package com.qihoo.plugin;

import com.qihoo.plugin.bean.Plugin;

/**
 * Load listener that does nothing on each callback; manual tells whether the user started the
 * load (true) or the host updates the plugin by itself (false).
 */
public class DefaultPluginLoadListenner implements IPluginLoadListener {
    private boolean manual = true;

    public void setManual(boolean manual) {
        this.manual = manual;
    }

    @Override
    public void onThrowException(String mId, Throwable e1) {
    }

    @Override
    public void onStart(String mId) {
    }

    @Override
    public void onLoading(String mId, int progress) {
    }

    @Override
    public void onError(String mId, int errId) {
    }

    @Override
    public void onComplete(String mId, Plugin plugin) {
    }
}
