/*
 * Looks up the stack frame at index 3 of the current thread and reads its class name.
 */
package com.qihoo.shenbian._public.util;

public class ThreadStackUtil {
    public static void getCurrentClassName() {
        StackTraceElement[] stack = Thread.currentThread().getStackTrace();
        StackTraceElement ste = stack[3];
        ste.getClassName();
    }
}
