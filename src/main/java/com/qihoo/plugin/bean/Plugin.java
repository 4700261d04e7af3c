package com.qihoo.plugin.bean;

/**
 * One installed plugin: its tag (such as "map" or "atlas") and the version that is installed.
 */
public class Plugin {
    private final String tag;
    private final String version;

    public Plugin(String tag, String version) {
        this.tag = tag;
        this.version = version;
    }

    public String getTag() {
        return tag;
    }

    public String getVersion() {
        return version;
    }
}
