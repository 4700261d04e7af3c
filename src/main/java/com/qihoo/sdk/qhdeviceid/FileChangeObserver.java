/*
 * Watches a directory and calls QHDevice.warmUp with the stored context when a file named
 * dc_cache_file is moved into it, which is how FileUtils2.writeFile's rename of a temp file shows
 * up.
 */
package com.qihoo.sdk.qhdeviceid;

import android.content.Context;
import android.os.FileObserver;
import android.support.annotation.Nullable;

/**
 * Refreshes the device id once dc_cache_file has been moved into the watched directory.
 */
public class FileChangeObserver extends FileObserver {
    private Context context;

    FileChangeObserver(Context context, String path) {
        super(path);
        this.context = context;
    }

    @Override
    public void onEvent(int event, @Nullable String path) {
        try {
            DeviceIdUtil.logDebug("QHFileObserver", "onEvent: event: " + event + " path: " + path, null);
            // path is relative to the watched directory; exceptions are logged, not thrown to the
            // observer thread.
            if ("dc_cache_file".equals(path) && event == FileObserver.MOVED_TO) {
                QHDevice.warmUp(this.context);

            }
        } catch (Throwable e) {
            DeviceIdUtil.logDebug("QHFileObserver", "onEvent", e);
        }
    }
}
