/*
 * Serializes access to a named resource across threads and processes by pairing a per-path
 * in-process Semaphore with an OS file lock on a lock file. open() turns a name into a path under
 * the app's files directory and hands it to create(); the constructor fetches or registers the
 * semaphore for that path and, unless file locking is off, opens a read-write channel on the file.
 * Callers take the lock with lock() or tryLock(), give it back with unlock(), and free the file
 * handles with close(). Lockers built for the same path share one semaphore with a single permit.
 */
package com.qihoo.sdk.report.common;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.sdk.report.QHConfig;

import java.io.Closeable;
import java.io.File;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.util.HashMap;

/**
 * 文件锁
 * 
 */
public final class FileLocker implements Closeable {
    private String path;

    private RandomAccessFile file = null;
    private FileChannel channel = null;
    private FileLock fileLock = null;
    /**
     * When false, only the semaphore is used: the file and channel are never opened, and tryLock
     * returns true once it has the permit.
     */
    private boolean lockingEnabled = true;
    private java.util.concurrent.Semaphore semaphore;

    /**
     * Set on the first getLockFilePath call and reused afterwards, so later calls with another
     * context or app key still get this first directory.
     */
    private static String lockDirPath = "";
    /**
     * Maps each lock-file path to its one-permit semaphore so lockers on the same path exclude
     * each other within the process; entries are never removed.
     */
    private static HashMap<String, java.util.concurrent.Semaphore> semaphores = new HashMap<>();

    /**
     * 私有的构造方法
     * 
     * @param targetPath targetPath
     */
    private FileLocker(String targetPath) {
        path = targetPath;
        // Performance level 4 switches the file lock off for this instance.
        lockingEnabled = !QHConfig.isPerformanceLevel(4);
        openChannel();
    }

    /**
     * 得到lock文件
     * 
     * @param ctx ctx
     * @param name name
     * @return 目标地址
     */
    public static String getLockFilePath(Context ctx, String name) {
        // An empty app key falls back to "DEFAULT_APPKEY"; with key "abc" and name "upload", the
        // first call yields <filesDir>/abc/dcsdk/upload.lock.
        String tmpKey = CommonUtil.loadAppKey(ctx);
        
        if (TextUtils.isEmpty(tmpKey)) {
            tmpKey = "DEFAULT_APPKEY";
        }
        
        if (TextUtils.isEmpty(lockDirPath)) {
            lockDirPath =
                    ctx.getFilesDir().getPath() + File.separator + tmpKey + File.separator
                            + "dcsdk";
            FileUtil2.makeDirs(lockDirPath);
        }

        return lockDirPath + File.separator + name + ".lock";
    }

    public static FileLocker open(Context ctx, String name) {
        return create(getLockFilePath(ctx, name));
    }

    /**
     * Synchronized on the class, so constructions, including their lookup and insert in the shared
     * semaphores map, run one at a time.
     */
    public static synchronized FileLocker create(String filePath) {
        return new FileLocker(filePath);
    }

    private void openChannel() {
        // Reuse the path's existing semaphore so every locker on that path competes for the same
        // permit.
        if (semaphores.containsKey(path)) {
            semaphore = semaphores.get(path);
        } else {
            semaphore = new java.util.concurrent.Semaphore(1);
            semaphores.put(path, semaphore);
        }

        if (lockingEnabled) {
            try {
                File lockFile = new File(path);
                if (!lockFile.getParentFile().exists()) {
                    lockFile.getParentFile().mkdirs();
                }
                // A failure to create the file is only logged, because opening RandomAccessFile in
                // "rw" mode below creates it anyway.
                if (!lockFile.exists()) {
                    try {
                        lockFile.createNewFile();
                    } catch (Throwable e) {
                        CommonUtil.logError("FL", "", e);
                    }
                }

                file = new RandomAccessFile(path, "rw");
                channel = file.getChannel();
            } catch (Throwable e) {
                // Any failure leaves channel null; tryLock and lock call openChannel again when
                // they find it null.
                CommonUtil.logError("FL", "", e);
            }
        }
    }

    /**
     * 尝试加锁
     * 
     * @return 是否加锁成功
     */
    public boolean tryLock() throws Exception {
        try {
            // Blocks until another holder on this path calls unlock; the permit is not handed back
            // on any return path of this method, so callers return it through unlock().
            semaphore.acquire();
            if (lockingEnabled) {
                CommonUtil.logDebug("FL", "tryLock");

                if (channel == null) {
                    openChannel();
                }
                try {
                    if (channel == null)
                    {
                        return false;
                    } else {
                        // FileChannel.tryLock returns null when another process holds the lock and
                        // throws if this JVM already holds an overlapping one; both end as false.
                        fileLock = channel.tryLock();
                        return fileLock != null;
                    }
                } catch (Throwable e) {
                    return false;
                }
            }
        } catch (Exception e) {
            throw e;
        }

        // Reached only with file locking off, so success rests on the semaphore alone.
        return true;
    }

    /**
     * 加锁，阻塞直到获得锁
     * 
     * @throws Exception Exception
     */
    public void lock() throws Exception {
        try {
            // Both steps block: first for the in-process permit, then channel.lock() until the OS
            // grants the file lock; the monitor on the semaphore is the one unlock uses.
            semaphore.acquire();
            if (lockingEnabled) {
                synchronized (semaphore) {
                    CommonUtil.logDebug("FL", "lock");

                    if (channel == null) {
                        openChannel();
                    }

                    fileLock = channel.lock();
                }
            }
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * unlock
     */
    public void unlock() {
        synchronized (semaphore) {
            // Releasing only when no permit is free keeps the count at one at most, so a repeated
            // unlock does not add a second permit.
            if (semaphore.availablePermits() == 0) {
                // 归还信号量许可
                semaphore.release();
            }
            if (lockingEnabled && fileLock != null) {
                CommonUtil.logDebug("FL", "unlock");

                try {
                    // A failed release is ignored and leaves fileLock set.
                    fileLock.release();
                    fileLock = null;
                } catch (Throwable e) {
                    // 忽略释放失败
                }
            }
        }
    }

    /**
     * 关闭文件channel
     */
    @Override
    public synchronized void close() {
        if (lockingEnabled) {
            // Closing the channel also drops any FileLock taken through it, but the semaphore
            // permit comes back only through unlock().
            if (channel != null) {
                CommonUtil.logDebug("FL", "close");

                try {
                    channel.close();
                    channel = null;
                } catch (Throwable e) {
                    // 忽略关闭失败
                }
            }
            if (file != null) {
                try {
                    file.close();
                    file = null;
                } catch (Throwable e) {
                    // 忽略关闭失败
                }
            }
        }
    }

    @Override
    protected final void finalize() throws Throwable {
        // Runs close() when the collector finalizes an instance that was never closed.
        super.finalize();
        close();
    }
}
