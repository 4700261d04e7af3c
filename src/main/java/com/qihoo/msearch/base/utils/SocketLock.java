package com.qihoo.msearch.base.utils;

import android.os.SystemClock;

import java.io.IOException;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;

/**
 * A lock across processes and apps: whoever holds the loopback port holds it, so that only one
 * traffic broadcast screen runs at a time. The port is bound on 127.0.0.1 only and takes no
 * connection.
 */
public class SocketLock {
    private static final int PORT = 47321;
    private ServerSocket socket;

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
        ServerSocket server = new ServerSocket();
        server.setReuseAddress(false);
        try {
            server.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), PORT), 1);
        } catch (BindException e) {
            server.close();
            throw new IllegalStateException("locked by another process");
        } catch (IOException e) {
            server.close();
            throw e;
        }
        socket = server;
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
