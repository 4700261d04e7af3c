/*
 * Wraps one ReentrantLock; because it is reentrant, the owning thread must call unlock once for
 * each successful lock or tryLock, and an unlock from a thread that does not hold the lock throws
 * IllegalMonitorStateException.
 */
package com.qihoo.msearch.base.utils;

import java.util.concurrent.locks.ReentrantLock;

public class ScopedLock {

    private ReentrantLock rwl;

    public ScopedLock() {
        rwl = new ReentrantLock();
    }

    public boolean isLocked() {
        return rwl.isLocked();
    }

    public boolean tryLock() {
        return rwl.tryLock();
    }

    public void lock() {
        rwl.lock();
    }

    public void unlock() {
        rwl.unlock();
    }
}
