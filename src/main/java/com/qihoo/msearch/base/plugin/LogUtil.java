package com.qihoo.msearch.base.plugin;

import com.qihoo.msearch.base.utils.LogUtils;

/** The update plug-in's name for the program's log (LogUtils). */
public class LogUtil extends LogUtils {
}
