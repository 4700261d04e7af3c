package com.qihoo.msearch.base.update;

import android.content.Context;
import android.os.Environment;

import com.qihoo.msearch.activity.AppGlobal;

import java.io.File;

/** Where the app keeps its downloads and caches: its folder on the external storage, ending in '/'. */
public class StorageManager {

    public static String getDefaultDownloadPath() {
        Context context = AppGlobal.getBaseApplication();
        File dir = context == null ? null : context.getExternalFilesDir(null);
        if (dir == null) {
            dir = new File(Environment.getExternalStorageDirectory(), "qmap");
        }
        return dir.getAbsolutePath() + File.separator;
    }
}
