/*
 * Construction alone logs this instance's stack trace under the "maplog" tag.
 */
package com.qihoo.msearch.base.utils;

/**
 * 用于错误统计
 */

public class ExceptionLog extends Exception {
    private static final long serialVersionUID = 1L;

    public ExceptionLog() {
        NavigateLogUtil.log("maplog", StringUtils.getException(this));
    }
}
