/*
 * Progress bar that animates page-load progress smoothly. Reported progress arrives through
 * FakeProgress callbacks and becomes a new target. The shared timer then moves the bar one tenth
 * of the gap per tick. Reaching 100, finish, or setFakePageFinish leads to viewInvisible, which
 * unregisters the bar, fills it, and hides it shortly after. The flag field decides whether
 * progress reports and finish still act.
 */
package com.qihoo.souplugin.browser.feature.Feature_ProgressBar;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;

/**
 * webview progress
 */
public class WebViewProgress extends ProgressBar implements FakeProgress.OnProgressChangedListener {
    /**
     * Shared by all instances, so every active bar advances on the same tick.
     */
    public static ProgressBarTimer progressBarTimer = new ProgressBarTimer();
    private static final int MAX_PROGRESS = 100;
    private static final int STEPS = 10;
    private float mIncrement;
    private float mCurrentProgress;
    private float mTargetProgress;

    private FakeProgress mFakeProgress;
    private boolean flag = false;
    private boolean isShown = true;

    public WebViewProgress(Context context) {
        super(context);
        init(context);
    }

    public WebViewProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public WebViewProgress(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        mCurrentProgress = 0;
        mTargetProgress = 0;
        mFakeProgress = new FakeProgress(this);
    }

    /**
     * 将当前位置设置为上一次的目标
     * 新的目标设置为 progress，并按 STEPS 步计算增量
     */
    public void setStepProgress(int progress) {
        mCurrentProgress = mTargetProgress;
        mTargetProgress = progress;
        // Example: the previous target is 40 and the new progress is 70. Current becomes 40 and
        // the increment 3, so ten ticks reach 70.
        mIncrement = (mTargetProgress - mCurrentProgress) / STEPS;
    }

    /**
     * step to target
     */
    public void updateByTimer() {
        // min stops at the target. A target of 100 jumps straight to full and hides the bar,
        // skipping the remaining steps.
        mCurrentProgress = Math.min(mTargetProgress, mCurrentProgress + mIncrement);
        if (mTargetProgress == MAX_PROGRESS)
            mCurrentProgress = MAX_PROGRESS;
        if (mCurrentProgress == MAX_PROGRESS) {
            viewInvisible();
        } else {
            setVisibility(isShown ? VISIBLE : GONE);
            setProgress((int) (mCurrentProgress));
        }
    }

    @Override
    public synchronized void setProgress(int progress) {
        super.setProgress(progress);
    }


    @Override
    public void onProgressChanged(final int progress) {
        post(new Runnable() {
            @Override
            public void run() {
                setStepProgress(progress);
            }
        });
    }

    public void start() {
        progressBarTimer.add(this);
        flag = true;
        mFakeProgress.start();
    }

    public void finish() {
        if (flag) {
            flag = false;
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    viewInvisible();
                }
            }, (long) (5 / 3 * 10 * STEPS));
        }
    }

    public void onProgress(final int newProgress) {
        // A new Handler on the calling thread's looper defers the update to a later message on
        // that thread.
        Handler mWrkHandler  = new Handler();
        mWrkHandler.post(new Runnable() {
            @Override
            public void run() {
                if (flag) {
                    // Maps page progress 0–100 onto 40–100; for example, 50 becomes 30 + 40 = 70.
                    final int progress = (int) (newProgress * 0.6) + 40;
                    mFakeProgress.setProgress(progress);
                }
            }
        });
    }

    public void setFakePageFinish() {
        if (flag) {
            flag = false;
            viewInvisible();
        }
    }

    public void viewInvisible() {
        progressBarTimer.remove(this);
        setProgress(MAX_PROGRESS);

        mFakeProgress.finish();
        postDelayed(new Runnable() {
            @Override
            public void run() {
                // Resets after 100 ms so the next start animates from zero, not from the last
                // target.
                mTargetProgress = 0;
                mCurrentProgress = 0;
                setVisibility(View.INVISIBLE);
            }
        }, 10 * STEPS);
    }

    public void hide() {
        // Clearing flag stops onProgress and finish from acting. isShown being false keeps
        // updateByTimer from showing the bar again.
        flag = false;
        isShown = false;
        setVisibility(View.GONE);
    }

    public void show() {
        flag = true;
        isShown = true;
        setVisibility(View.VISIBLE);
    }
}
