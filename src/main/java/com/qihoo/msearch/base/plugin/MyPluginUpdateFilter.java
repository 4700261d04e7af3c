package com.qihoo.msearch.base.plugin;

import com.qihoo.plugin.update.UpdateFilter;

/**
 * Plugin update filter that always allows the update check.
 */
public class MyPluginUpdateFilter extends UpdateFilter {


    /**
     * @return true For check update. False for not check update
     */
    @Override
    public boolean onCheckUpdate() {
        return true;
    }
}
