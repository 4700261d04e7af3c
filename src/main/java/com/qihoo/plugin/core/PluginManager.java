package com.qihoo.plugin.core;

import com.qihoo.plugin.bean.Plugin;

import java.util.HashMap;
import java.util.Map;

/**
 * Registry of the plugins installed in the plugin host, looked up by tag. This app ships no
 * plugin host, so no plugin is ever installed here and isInstalled answers false: the callers then
 * take their path for an absent plugin.
 */
public class PluginManager {
    private static final PluginManager sInstance = new PluginManager();
    private final Map<String, Plugin> installed = new HashMap<>();

    public static PluginManager getInstance() {
        return sInstance;
    }

    public synchronized boolean isInstalled(String tag) {
        return installed.containsKey(tag);
    }
}
