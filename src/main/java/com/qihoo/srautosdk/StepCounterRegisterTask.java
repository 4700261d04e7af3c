/*
 * Runnable that registers the manager's step-counter listener off the thread that called start2.
 */
package com.qihoo.srautosdk;

final class StepCounterRegisterTask implements Runnable {
    private StepCounterManager manager;

    StepCounterRegisterTask(StepCounterManager manager) {
        this.manager = manager;
    }

    @Override
    public final void run() {
        manager.registerStepCounter();
    }
}
