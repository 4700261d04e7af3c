package com.qihoo.souplugin.util;

import com.qihoo.msearch.activity.AppGlobal;

import java.io.File;

/** The thumbnails of the browser's tabs: one image file per tab uuid in the cache folder webview_snapshot. */
public class WebviewSnapshotCache {
    private static final WebviewSnapshotCache sInstance = new WebviewSnapshotCache();

    public static WebviewSnapshotCache getInstance() {
        return sInstance;
    }

    public File getCacheFile(String uuid) {
        File dir = new File(AppGlobal.getBaseApplication().getCacheDir(), "webview_snapshot");
        return new File(dir, uuid + ".png");
    }

    /** Deletes the thumbnail of a closed tab. */
    public void remove(String uuid) {
        File file = getCacheFile(uuid);
        if (file.exists() && !file.delete()) {
            file.deleteOnExit();
        }
    }
}
