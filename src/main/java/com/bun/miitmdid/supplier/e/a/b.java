/*
 * Declares a Java shell with no Java logic: its state lives in static fields and all its behavior
 * is in native methods, so Java callers reach instances only through the static native a(Context).
 */
package com.bun.miitmdid.supplier.e.a;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

/**
 * Identifier supplier manager. All logic is implemented in the native library,
 * which binds to this class, its fields and its methods by name.
 */
public class b {

    private static Context a;

    private static boolean b = false;

    private static b c = null;

    private static a d = null;

    private static c e = null;

    private static c f = null;

    private static c g = null;

    /**
     * Created at class load, unlike the other reference fields, which start null, so it is
     * non-null before any native call reads it.
     */
    private static Object h = new Object();

    /**
     * This field and j start null, and no Java code here assigns them, so any thread or handler
     * comes from native code.
     */
    private static HandlerThread i = null;

    private static Handler j = null;

    private static String k = null;

    private static String l = null;

    private static String m = null;

    private static String n = null;

    /**
     * The empty private constructor blocks creating instances from Java, so any instance callers
     * get comes from native code.
     */
    private b() {
    }

    public static native b a(Context context);

    public static native String a(String name, String defaultValue);

    private static native void a(Context context, int code, String remark);

    private native void b(int code, String value);

    /**
     * These access methods are package-private, unlike the private natives, so other classes in
     * this package can call them.
     */
    static native String access$4500(String value);

    public static native void c();

    static native a access$5000();

    static native Object access$5800();

    private static native void f();

    public native String a(String action);

    public native void a(int action, String value);

    public native boolean a();

    public native String b();

    public native String b(String action);
}
