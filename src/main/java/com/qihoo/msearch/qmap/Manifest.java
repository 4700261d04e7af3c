/*
 * Generated holder of the app's custom permission name strings, grouped in the nested permission
 * class. Each constant is the full permission string that other code can reference.
 */
package com.qihoo.msearch.qmap;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "com.qihoo.msearch.qmap.permission.C2D_MESSAGE";
    public static final String JPUSH_MESSAGE = "com.qihoo.msearch.qmap.permission.JPUSH_MESSAGE";
    public static final String MESSAGE = "com.qihoo.msearch.qmap.push.permission.MESSAGE";
    public static final String MIPUSH_RECEIVE = "com.qihoo.msearch.qmap.permission.MIPUSH_RECEIVE";
    public static final String map_360 = "com.qihoo.antivirus.update.permission.map_360";
  }
}
