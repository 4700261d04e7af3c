/*
 * Serializes access to a named lock file at two levels: a static per-path Semaphore with one
 * permit orders threads in this process, and an exclusive FileChannel lock orders processes.
 * Callers get an instance from openLock or open, then call acquire, release and close in that
 * order, as FileUtils2 does around each read and write. Instances for the same path share one
 * semaphore through the static map, but each opens its own channel.
 */
package com.qihoo.sdk.qhdeviceid;

import android.content.Context;
import android.text.TextUtils;

import java.io.Closeable;
import java.io.File;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.util.HashMap;
import java.util.concurrent.Semaphore;

/**
 * File Locks
 */
class FileLocker implements Closeable {
    /**
     * One semaphore per lock path, created on first use and never removed, so all instances on a
     * path exclude each other.
     */
    private static HashMap<String, Semaphore> semaphores = new HashMap();
    /**
     * Filled in from the first context passed to getLockPath and reused afterwards.
     */
    private static String dirPath = "";
    private RandomAccessFile file = null;
    private FileChannel channel = null;
    private FileLock lock = null;
    private boolean enabled = true;
    private String path;
    private Semaphore semaphore;

    private FileLocker(String path) {
        this.path = path;
        this.initialize();
    }

    public synchronized static FileLocker open(String path) {
        return new FileLocker(path);
    }

    /**
     * For example, name "Device_File" gives filesDir/qhdevice/Device_File.lock.
     */
    public static String getLockPath(Context context,String name) {
        if (TextUtils.isEmpty(dirPath)) {
            dirPath = context.getFilesDir().getPath() + File.separator + "qhdevice";
            DeviceIdUtil.ensureDirectory(dirPath);
        }
        return dirPath + File.separator + name + ".lock";
    }

    public static FileLocker openLock(Context context,String name) {
        return open(getLockPath(context,name));
    }

    /**
     * Errors while creating or opening the file are swallowed and leave channel null; acquire then
     * tries once more.
     */
    private void initialize() {
        if (semaphores.containsKey(this.path)) {
            this.semaphore = (Semaphore) semaphores.get(this.path);
        } else {
            this.semaphore = new Semaphore(1);
            semaphores.put(this.path, this.semaphore);
        }

        if (this.enabled) {
            try {
                File file = new File(this.path);
                if (! file.getParentFile().exists()) {
                    file.getParentFile().mkdirs();
                }

                if (!file.exists()) {
                    try {
                        file.createNewFile();
                    } catch (Throwable e) {
                    }
                }

                this.file = new RandomAccessFile(this.path, "rw");
                this.channel = this.file.getChannel();
            } catch (Throwable e) {
            }

        }
    }

    /**
     * Takes the in-process permit first, then blocks until the file lock is granted; holding the
     * semaphore's monitor keeps re-initialisation and locking for the path from interleaving with
     * release.
     */
    public void acquire() throws Exception {
        try {
            this.semaphore.acquire();
            if (this.enabled) {
                synchronized (this.semaphore) {
                    if (this.channel == null) {
                        this.initialize();
                    }

                    this.lock = this.channel.lock();
                }
            }
        } catch (Exception e) {
            throw e;
        }
    }

    public void release() {
        synchronized (this.semaphore) {
            // Returning the permit only when none is free keeps the semaphore from ever holding
            // more than one permit.
            if (this.semaphore.availablePermits() == 0) {
                this.semaphore.release();
            }

            if (this.enabled && this.lock != null) {
                try {
                    this.lock.release();
                    this.lock = null;
                } catch (Throwable e) {
                }
            }

        }
    }

    /**
     * Closing the channel also drops any file lock still held on it; fields are nulled, so
     * repeated calls do nothing.
     */
    @Override
    public synchronized void close() {
        if (this.enabled) {
            if (this.channel != null) {
                try {
                    this.channel.close();
                    this.channel = null;
                } catch (Throwable e) {
                }
            }

            if (this.file != null) {
                try {
                    this.file.close();
                    this.file = null;
                } catch (Throwable e) {
                }
            }

        }
    }

    /**
     * Closes the file if the caller never did.
     */
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        this.close();
    }
}
