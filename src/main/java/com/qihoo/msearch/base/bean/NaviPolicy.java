package com.qihoo.msearch.base.bean;

public enum NaviPolicy {
    /**
     * Navigation route preferences.
     */
    LESS_TIME,          //最快将至
    LESS_MONEY,         //少收费
    SHORT_DIST,         //最短距离
    LESS_JAM            //少拥堵
}
