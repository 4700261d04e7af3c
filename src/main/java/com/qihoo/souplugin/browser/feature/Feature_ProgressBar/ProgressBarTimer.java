/*
 * Drives registered progress bars from one repeating message tick on the looper of the thread that
 * built this timer. When the first bar is added, a message starts that calls notifyChanged every
 * 100 ms and steps each bar toward its target. Emptying the list stops the loop.
 */
package com.qihoo.souplugin.browser.feature.Feature_ProgressBar;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * page load bar dynamic refresh timer
 */
public class ProgressBarTimer {
    /**
     * Copy-on-write lets a bar remove itself during iteration, as viewInvisible does when called
     * from updateByTimer.
     */
    private final List<WebViewProgress> webViewProgressList = new CopyOnWriteArrayList<WebViewProgress>();
    private ProgressBarHandler handler;

    public ProgressBarTimer() {
        handler = new ProgressBarHandler(this);
    }

    public void add(WebViewProgress webViewProgress) {
        if (webViewProgressList.contains(webViewProgress)) {
            return;
        } else {
            webViewProgressList.add(webViewProgress);
            // Only the change from empty to one entry starts the loop, so later additions queue no
            // extra tick chains.
            if (webViewProgressList.size() == 1) {
                //start timer
                handler.startTimer();
            }
        }
    }

    public void remove(WebViewProgress webViewProgress) {
        int index = webViewProgressList.indexOf(webViewProgress);
        if (index >= 0) {
            webViewProgressList.remove(index);
        }
        if (webViewProgressList.size() == 0) {
            //stop timer
            handler.stopTimer();
        }
    }

    public void notifyChanged() {
        for (WebViewProgress webViewProgress : webViewProgressList) {
            webViewProgress.updateByTimer();
        }
    }

    private static class ProgressBarHandler extends Handler {
        private static final int MSG_UPDATE = 42;
        /**
         * Weak, so a queued message does not keep the timer reachable.
         */
        private WeakReference<ProgressBarTimer> reference;
        /**
         * stopTimer only sets this flag. The next queued message sees it, returns without
         * re-posting, and so ends the chain.
         */
        private boolean isTerminal;

        public ProgressBarHandler(ProgressBarTimer timer) {
            reference = new WeakReference<ProgressBarTimer>(timer);
        }

        public void startTimer() {
            isTerminal = false;
            sendEmptyMessage(MSG_UPDATE);
        }

        public void stopTimer() {
            isTerminal = true;
        }

        @Override
        public void handleMessage(Message msg) {
            if (isTerminal || reference == null || reference.get() == null)
                return;
            switch (msg.what) {
                case MSG_UPDATE:
                    reference.get().notifyChanged();
                    sendMessageDelayed(obtainMessage(MSG_UPDATE), 100l);
                    break;
            }
        }
    }
}
