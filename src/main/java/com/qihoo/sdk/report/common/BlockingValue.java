package com.qihoo.sdk.report.common;

import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 取值线程阻塞直到值被设置
 * 用了ReentrantLock重入锁
 */
public final class BlockingValue<T> {
    private final ReentrantLock lock = new ReentrantLock();
    private final Condition condition = lock.newCondition();
    public volatile T value;

    /**
     * The first non-null value wins; later calls are ignored once a value is set. The check before
     * locking can race, so two concurrent first calls may both store a value.
     */
    public final void set(T value) {
        if (this.value != null) {
            return;
        }

        lock.lock();
        try {
            this.value = value;
            condition.signalAll();
        } finally {
            lock.unlock();
        }
    }

    public final T get() throws InterruptedException {
        T t = value;
        if (t != null) {
            return t;
        }

        lock.lock();
        try {
            // The value is checked again under the lock so a set() that ran between the first check
            // and lock() is not missed. The finally block releases the lock on this early return.
            if ((t = value) != null) {
                return t;
            }
            // Await in a loop so a spurious wakeup does not return null.
            while ((t = value) == null) {
                condition.await();
            }
        } finally {
            lock.unlock();
        }
        return t;
    }
}
