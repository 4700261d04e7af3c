package com.qihoo.plugin.update;

/**
 * Lets the app decide whether the plugin host checks its plugins for updates.
 */
public abstract class UpdateFilter {
    /**
     * @return true to check for updates, false to skip the check
     */
    public abstract boolean onCheckUpdate();
}
