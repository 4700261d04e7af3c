/*
 * Constant channel identifiers and package names, kept in one place so other code compares against
 * a single shared set of strings.
 */
package com.qihoo.msearch.base.impl;

/**
 * 渠道
 */
public class Channels {
    public static final String HAO_SOU = "360msearch";
    public static final String PACKEAGE_360 = "com.qihoo.msearch.qmap";
    public static final String VOICE_HELPER = "360_voice_helper";//360语音助手渠道号
    public static final String MAP_360 = "360map";
    public static final String PACKEAGE_OS = "com.qihoo.msearch.osmap";
    public static final String PACKEAGE_AROUND = "com.qihoo.around";


}
