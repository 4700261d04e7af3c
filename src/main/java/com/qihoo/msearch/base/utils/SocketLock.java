package com.qihoo.msearch.base.utils;

import android.net.LocalServerSocket;
import android.os.SystemClock;

import java.io.IOException;

/**
 * A lock across processes and apps: whoever binds the local socket's name holds it, so that only
 * one traffic broadcast screen runs at a time.
 */
public class SocketLock {
    private static final String NAME = "com.qihoo.msearch.traffic.lock";
    private LocalServerSocket socket;

    /**
     * Takes the lock, or keeps it when this object holds it already.
     *
     * @throws IllegalStateException when another process holds it
     * @throws IOException when the socket cannot be made
     */
    public synchronized void tryLock() throws IOException {
        if (socket != null) {
            return;
        }
        try {
            socket = new LocalServerSocket(NAME);
        } catch (IOException e) {
            if (String.valueOf(e.getMessage()).contains("in use")) {
                throw new IllegalStateException("locked by another process");
            }
            throw e;
        }
    }

    /** Tries to take the lock until it is free or the milliseconds have passed; true when taken. */
    public boolean timedLock(long millis) {
        long end = SystemClock.elapsedRealtime() + millis;
        while (true) {
            try {
                tryLock();
                return true;
            } catch (IllegalStateException busy) {
                if (SystemClock.elapsedRealtime() >= end) {
                    return false;
                }
                SystemClock.sleep(100);
            } catch (IOException e) {
                return false;
            }
        }
    }

    public synchronized void release() {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
            socket = null;
        }
    }
}
