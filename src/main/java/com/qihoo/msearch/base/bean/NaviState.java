/*
 * Modes a navigation screen can be in, from plain display to broadcasting.
 */
package com.qihoo.msearch.base.bean;

public enum NaviState {
    Normal,                         //正常显示
    Simulate,                      //模拟导航
    Navigate,                      //正常导航
    Traffic_Quick_Broadcast        //快报播报
}
