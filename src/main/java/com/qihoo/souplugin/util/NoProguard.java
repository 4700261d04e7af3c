package com.qihoo.souplugin.util;

/** Base of the classes whose members the browser reaches by name (reflection and JavaScript), kept whole. */
public class NoProguard {
}
