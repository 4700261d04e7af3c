package com.qihoo.msearch.base.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** One traffic broadcast screen at a time: the lock is held until it is released. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SocketLockTest {

    @Test
    public void aSecondHolderWaitsForTheRelease() throws Exception {
        SocketLock first = new SocketLock();
        SocketLock second = new SocketLock();
        try {
            first.tryLock();
            first.tryLock();
            try {
                second.tryLock();
                fail("the lock is held");
            } catch (IllegalStateException expected) {
                // another holder
            }
            assertFalse(second.timedLock(300));
            first.release();
            assertTrue(second.timedLock(300));
        } finally {
            first.release();
            second.release();
        }
    }
}
