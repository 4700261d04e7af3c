package com.qihoo.msearch.base.utils;

/**
 * The map screens' name for the program's log, com.qihoo.haosou.msearchpublic.util.LogUtils, which
 * holds it all (d, e, p, setDebug, ...).
 */
public class LogUtils extends com.qihoo.haosou.msearchpublic.util.LogUtils {
}
