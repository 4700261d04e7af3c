/*
 * Disk helpers: they check whether the filesystem holding a path has at least a given number of
 * free bytes, and they trim a fixed subdirectory of the app cache down to a given number of
 * entries. Free space is block size times available blocks as StatFs reports them.
 */
package com.qihoo.msearch.base.utils;

import android.content.Context;
import android.os.StatFs;

import java.io.File;

public class StorageUtils {
	/**
	 * Trace: 4096-byte blocks with 10000 available give 40960000 bytes, below 52428800, so false.
	 * StatFs throws IllegalArgumentException for a path it cannot stat.
	 */
	public static boolean isVolumeEnough(String dirpath) {
		boolean enough = true;

		File serverdir = new File(dirpath);
		StatFs stat = new StatFs(serverdir.getPath());
		long blockSize = stat.getBlockSize();

		long availableBlocks = stat.getAvailableBlocks();
		// available storage (byte)
		long availableSize = blockSize * availableBlocks;

		// 50 MB lower limit
		long lowerLimitSize = 52428800L;
		if (availableSize < lowerLimitSize) {
			enough = false;
		}
		return enough;
	}

	public static boolean isVolumeEnough(String dirpath, int threshold) {
		boolean enough = true;

		File serverdir = new File(dirpath);
		StatFs stat = new StatFs(serverdir.getPath());
		long blockSize = stat.getBlockSize();

		long availableBlocks = stat.getAvailableBlocks();
		// available storage (byte)
		long availableSize = blockSize * availableBlocks;

		// threshold is given in MB
		long lowerLimitSize = threshold * 1024l * 1024l;
		if (availableSize < lowerLimitSize) {
			enough = false;
		}

		return enough;
	}

    public static File getMapCacheDir(Context context) {
        File cacheDir = context.getCacheDir();
        // Only builds the File; the directory is not created here.
        File mapCache = new File(cacheDir, "360Map");
        return mapCache;
    }

	/**
	 * Keeps protectFilesNum entries and deletes the rest, taking the first ones in whatever order
	 * listFiles returns: 12 entries with 10 protected deletes 2. A subdirectory that is not empty
	 * fails to delete, and that failure is ignored.
	 */
	public static void clearMapCache(Context src, int protectFilesNum) {
        File dir = getMapCacheDir(src);
        if (dir.exists() && dir.isDirectory()) {
            File[] lstFile = dir.listFiles();
            if (lstFile == null || lstFile.length == 0) {
                return;
            } else if (lstFile.length > protectFilesNum) {
				int deleteNum = lstFile.length - protectFilesNum;
                for (int i = 0; i < deleteNum; i++) {
                    File toDelete = lstFile[i];
                    if (toDelete.exists()) {
                        toDelete.delete();
                    }
                }
            }
        }
    }
}
