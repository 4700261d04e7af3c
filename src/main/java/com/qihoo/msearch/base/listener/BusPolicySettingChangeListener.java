package com.qihoo.msearch.base.listener;

import java.util.Date;

/**
 * 公交策略更改
 */
public interface BusPolicySettingChangeListener {

    /**
     * 公交策略调整
     */
    void onBusPolicySettingChanged(Date time, int strategy);

}
