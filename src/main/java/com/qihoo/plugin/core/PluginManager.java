package com.qihoo.plugin.core;

/**
 * Registry of the plugins installed in the plugin host, looked up by tag. This app ships no
 * plugin host, so no plugin is ever installed here and isInstalled answers false: the callers then
 * take their path for an absent plugin.
 */
public class PluginManager {
    private static final PluginManager sInstance = new PluginManager();

    public static PluginManager getInstance() {
        return sInstance;
    }

    public boolean isInstalled(String tag) {
        return false;
    }
}
