/*
 * Lets one thread at a time own the lock, keeping the owner in a field guarded by lockObj. lock
 * blocks other threads until unlock clears the owner and wakes the waiters, while the owning
 * thread passes straight through.
 */
package com.qihoo.plugin.util;

import com.qihoo.plugin.core.Log;

public class RWLock {

    private static final String TAG = RWLock.class.getSimpleName();
    private Object lockObj = new Object();
    private Thread owner;

    /**
     * Sets the owner at once without waiting, even if another thread already holds it.
     */
    public void lock(Thread thread) {
        synchronized (lockObj) {
            owner = thread;
        }
    }

    public void lock() {
        synchronized (lockObj) {
            // Waits in a loop, so after notifyAll only one waiter takes ownership and the rest
            // wait again.
            while (owner != null && Thread.currentThread() != owner) {
                try {
                    lockObj.wait();
                } catch (InterruptedException e) {
                    Log.e(TAG, e);
                }
            }
            owner = Thread.currentThread();
        }
    }

    public boolean peekLock() {
        synchronized (lockObj) {
            if (owner != null && Thread.currentThread() != owner) {
                return false;
            } else {
                return true;
            }
        }
    }

    /**
     * The call to lock() here never waits, because the check just passed under the same monitor,
     * which Java lets a thread re-enter.
     */
    public boolean tryLock() {
        synchronized (lockObj) {
            if (owner != null && Thread.currentThread() != owner) {
                return false;
            } else {
                lock();
                return true;
            }
        }
    }

    /**
     * There is no hold count, so one unlock clears ownership however many times lock was called.
     */
    public void unlock() {
        synchronized (lockObj) {
            lockObj.notifyAll();
            owner = null;
        }
    }
}
