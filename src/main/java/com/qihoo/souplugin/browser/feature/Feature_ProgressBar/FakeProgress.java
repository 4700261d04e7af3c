package com.qihoo.souplugin.browser.feature.Feature_ProgressBar;

import android.os.Handler;
import android.os.Looper;

/**
 * The progress shown while a page loads: from start() it creeps on its own towards FAKE_LIMIT,
 * slower as it nears it, until real progress (setProgress, only ever forward) takes over;
 * finish() stops it and makes it ready for the next page.
 */
public class FakeProgress {
    public interface OnProgressChangedListener {
        void onProgressChanged(int progress);
    }

    static final int FAKE_LIMIT = 40;
    private static final long TICK_MS = 100;

    private final OnProgressChangedListener mListener;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private int mProgress;
    private boolean mRunning;

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            if (!mRunning || mProgress >= FAKE_LIMIT) {
                return;
            }
            advance(mProgress + Math.max(1, (FAKE_LIMIT - mProgress) / 5));
            mHandler.postDelayed(this, TICK_MS);
        }
    };

    public FakeProgress(OnProgressChangedListener listener) {
        mListener = listener;
    }

    public void start() {
        mHandler.removeCallbacks(mTick);
        mProgress = 0;
        mRunning = true;
        mHandler.postDelayed(mTick, TICK_MS);
    }

    /** Real progress of the page; a value below the one shown is ignored. */
    public void setProgress(int progress) {
        if (mRunning) {
            advance(progress);
        }
    }

    public void finish() {
        mRunning = false;
        mHandler.removeCallbacks(mTick);
        mProgress = 0;
    }

    private void advance(int progress) {
        int next = Math.min(100, progress);
        if (next > mProgress) {
            mProgress = next;
            mListener.onProgressChanged(next);
        }
    }
}
