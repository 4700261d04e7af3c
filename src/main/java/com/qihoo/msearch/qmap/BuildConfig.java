package com.qihoo.msearch.qmap;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.qihoo.msearch.qmap";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "qmap";
    public static final int VERSION_CODE = 59;
    public static final String VERSION_NAME = "4.1.0.1004";
}
