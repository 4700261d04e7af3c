package com.qihoo.haosou.plugin.base;

/** Told when the process that runs the plug-ins is ready to start their activities. */
public interface PluginProcessListener {
    void onConnected();
}
