/*
 * Turns a deep-link URL into an action and, in debug mode, uses it to request tests again. parse
 * yields either a callback action carrying the app key and the still-encoded callback URL, or one
 * shared do-nothing action; handle then resets the cached tests and queues a background request to
 * the decoded callback URL.
 */
package com.qihoo.sdk.report.abtest;

import android.content.Context;

import com.qihoo.sdk.report.BaseTask;
import com.qihoo.sdk.report.QHConfig;
import com.qihoo.sdk.report.event.EventReporter;

import java.net.URLDecoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class AbTestCallbackAction extends AbTestAction {
    private static final Pattern URL_PATTERN = Pattern.compile("^qihoo\\.([\\w\\d]+)://abtest\\?callback=(.+)$");
    private static final AbTestAction NO_OP = new AbTestAction();
    final String callback;
    final String appKey;

    private AbTestCallbackAction(String callback, String appKey) {
        this.callback = callback;
        this.appKey = appKey;
    }

    static AbTestAction parse(String url) {
        // Null or non-matching input returns the shared no-op instance, never null.
        AbTestAction action = NO_OP;
        if (url != null) {
            Matcher matcher = URL_PATTERN.matcher(url);
            if (matcher.matches()) {
                String appKey = matcher.group(1);
                String callback = matcher.group(2);
                action = new AbTestCallbackAction(callback, appKey);
            }
        }
        return action;
    }

    @Override
    final void handle(Context context, final LocalTestService service) {
        boolean manualMode = QHConfig.isManualMode(context);
        if (manualMode) {
            AbTestLog.debug("handle now is manualMode");
            return;
        }
        // Only debug configurations go on; every other case leaves the cache as it is.
        if (!service.config.debugMode) {
            return;
        }
        // clear cached tests
        AbTestPrefs.put(context, this.appKey, "abtest_cachedTests", null);
        BaseTask task = new BaseTask(false) {
            @Override
            public final void doTask() throws Throwable {
                try {
                    // The callback is decoded as UTF-8 only here, on the worker, and any failure
                    // is logged and dropped.
                    service.controller.requestTests(
                            URLDecoder.decode(callback, "UTF-8"),
                            service.config);
                } catch (Throwable e) {
                    AbTestLog.error("unable update ");
                }
            }
        };
        EventReporter.getExecutor(context).execute(task);
    }
}
