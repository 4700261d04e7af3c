/*
 * Runs a fixed sequence of network checks on a background thread and publishes each step's
 * progress and outcome as DetectionItem events on the event bus. A static instance holds six
 * INetworkDetection checks built in init. start hands a NetworkDetectionTask to a new thread,
 * which walks the array in order. For each check it posts a DETECTING item, then the check's
 * returned item tagged with its index, and one DetectionResult map is passed to every check of the
 * run. The walk ends at the first ABNORMAL result or when stop cancels it.
 */
package com.qihoo.souplugin.networkdetection;

import android.content.Context;

import com.qihoo.haosou.common.eventbus.QEventBus;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public class NetworkDetection {
    /**
     * State codes stored in DetectionItem.state; items built by the two-argument or no-argument
     * constructor start as UNDETECTED.
     */
    public static final int UNDETECTED = 0;
    public static final int DETECTING = 1;
    public static final int ABNORMAL = 2;
    public static final int NORMAL = 3;

    /**
     * One map is created per run and handed to every check in turn, so anything a check puts in it
     * is visible to the checks after it.
     */
    public static class DetectionResult extends HashMap<String, String> {
        private static final long serialVersionUID = 1L;
    }
    
    public interface OnNetworkDetectionListener {
        public void onDetectionUpdate(NetworkDetection.DetectionResult diagnoseResult);
    }

    public interface INetworkDetection {
        public DetectionItem detect(String url, DetectionResult diagnoseResult);
    }

    /**
     * Equality and hashing use only position, so two items for the same step are equal whatever
     * their title, state or text.
     */
    public static class DetectionItem {
        public String title;
        public int position;
        public int state;
        public String result;
        public String prompt;

        public DetectionItem() {
            // Position -1 marks an item not yet tied to a step; the task overwrites it with the
            // step index before posting.
            this(null, -1);
        }

        public DetectionItem(String title, int position) {
            this(title, position, UNDETECTED, null, null);
        }

        public DetectionItem(String title, int position, int state,
                String result, String prompt) {
            super();
            this.title = title;
            this.position = position;
            this.state = state;
            this.result = result;
            this.prompt = prompt;
        }

        @Override
        public int hashCode() {
            // Derived from position alone: position 2 gives 31 * 1 + 2 = 33.
            final int prime = 31;
            int result = 1;
            result = prime * result + position;
            return result;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj)
                return true;
            if (obj == null)
                return false;
            if (getClass() != obj.getClass())
                return false;
            DetectionItem other = (DetectionItem) obj;
            if (position != other.position)
                return false;
            return true;
        }

        @Override
        public String toString() {
            return "DetectionItem [title=" + title
                    + ", position=" + position + ", state=" + state + ", result="
                    + result + ", prompt=" + prompt + ", hashCode=" + this.hashCode() + "]";
        }
    }

    private static NetworkDetection instance = null;

    /**
     * Array order is the run order, and each element's index becomes the position posted for it.
     */
    private INetworkDetection[] detectionList;
    private Context appContext;
    private NetworkDetectionTask mDetectionTask;

    private NetworkDetection(Context context) {
        this.appContext = context;
        init();
    }

    private void init() {
        detectionList = new INetworkDetection[] {
                new LocalNetworkDetection(appContext),
                new NetProxyDetection(appContext),
                new DnsDetection(appContext),
                new GatewayDetection(appContext),
                new PingDetection(),
                new NetworkVelocityDetection(appContext)
        };
    }

    /**
     * After stop clears the instance, the next call builds a new object with the context passed to
     * that call.
     */
    public static NetworkDetection getInstance(Context context) {
        if (instance == null) {
            synchronized (NetworkDetection.class) {
                instance = new NetworkDetection(context);
            }
        }
        return instance;
    }

    /**
     * An existing task is reused rather than replaced, and every call starts a new thread running
     * it.
     */
    public synchronized void start(Context context, String url, OnNetworkDetectionListener listener) {
        if (mDetectionTask == null) {
            mDetectionTask = new NetworkDetectionTask(url, listener);
        }
        new Thread(mDetectionTask).start();
    }
    
    /**
     * Cancelling only sets a flag, so a running thread stops at its next check boundary rather
     * than mid-check.
     */
    public synchronized void stop() {
        if (mDetectionTask != null) {
            mDetectionTask.cancel();
        }
        mDetectionTask = null;
        instance = null;
    }
    
    private class NetworkDetectionTask implements Runnable {
        private String mUrl;
        /**
         * Cleared by cancel and set back to true when run finishes.
         */
        private AtomicBoolean needWorking;
        private QEventBus mEventBus;
        
        public NetworkDetectionTask(String url, OnNetworkDetectionListener listener) {
            mUrl = url;
            needWorking = new AtomicBoolean(true);
            mEventBus = QEventBus.getEventBus();
        }
        
        @Override
        public void run() {
            try {
                DetectionResult result = new DetectionResult();
                int index = 0;
                for (INetworkDetection networkDiagnose : detectionList) {
                    DetectionItem item = new DetectionItem();
                    item.position = index;
                    item.state = DETECTING;
                    // Posting before detect lets subscribers show the step as in progress while a
                    // possibly slow check runs.
                    mEventBus.post(item);

                    // The flag is tested before and after detect, so a cancel that arrives during
                    // a blocking check discards its result instead of posting it.
                    if(!needWorking.get()) { return; }
                    DetectionItem resultItem = new DetectionItem();
                    resultItem = networkDiagnose.detect(mUrl, result);
                    if(!needWorking.get()) { return; }
                    // The returned item is stamped with the step index, since checks build their
                    // own items with position -1.
                    resultItem.position = index;
                    mEventBus.post(resultItem);

                    // The first ABNORMAL step ends the run: if ping at index 4 fails, the speed
                    // check at index 5 is never run or posted.
                    if (resultItem.state == ABNORMAL) {
                        break;
                    }
                    index++;
                }
            } finally {
                // Restoring the flag lets the same task object run again through start after a
                // cancelled run.
                needWorking.set(true);
            }
        }
        
        public void cancel() {
            needWorking.set(false);
        }
        
    }
    
}
