/*
 * Shared constants for the map screens: a shortcut action string, the URL scheme and the scene
 * names used with it, click and action type codes, and integer levels.
 */
package com.qihoo.msearch.base.utils;

public interface MapConstants {
    public static final String COM_QIHOO_MSEARCH_QMAP_SHORTCUT = "com.qihoo.msearch.qmap.shortcut";

    public static final String URL_ACTION_SCHEME="360map://";
    
    // 场景URL
    public static final String URL_ACTION_PARKING = "parking";
    public static final String URL_ACTION_ZHOUBIAN = "zhoubian";
    public static final String URL_ACTION_INDOOR = "indoor";

    public static final int TYPE_LONG_CLICK = 2;
    public static final int TYPE_MAP_POI = 3;

    public static final int ACTION_GEOCODER = 1;
    
    /**
     * LEVEL_LONG_PRESS_MARKER, LEVEL_ROAD_CONDITION_INFO and ELE_EYE_ICON_INDEX all equal 68, so a
     * comparison against one of them also matches the others.
     */
    public static final int LEVEL_LONG_PRESS_MARKER = 68;
    
    public static final int LEVEL_ROAD_CONDITION_INFO = 68;
    public static final int LEVEL_GRAY_VIDEO = 64;
    public static final int LEVEL_FAT_ROAD_CONDITION_BAR = 65;
    public static final int LEVEL_NORMAL_VIDEO = 66;
    public static final int LEVEL_HIGHLIGHT_VIDEO = 67;
    public static final int LEVEL_ELECTRIC_EYE = 69;
    public static final int ELE_EYE_ICON_INDEX = 68;
}
