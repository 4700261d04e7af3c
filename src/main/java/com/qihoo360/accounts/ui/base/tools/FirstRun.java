package com.qihoo360.accounts.ui.base.tools;

/**
 * Runs an action the first time only.
 */
public class FirstRun {

    public interface Action {
        void execute();
    }

    private boolean mDone;

    public void doFirst(Action action) {
        if (!mDone) {
            mDone = true;
            action.execute();
        }
    }
}
