package com.qihoo.haosou.msearchpublic.util;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.IOException;
import java.io.InputStream;

/** The application's assets, held from the start of the application for readers without a context. */
public class AssetsUtils {
    private static AssetManager sAssets;

    public static void init(Context context) {
        sAssets = context.getApplicationContext() != null
                ? context.getApplicationContext().getAssets() : context.getAssets();
    }

    /** Opens an asset by its path under assets/; null when it is absent or init has not run. */
    public static InputStream open(String fileName) {
        if (sAssets == null) {
            return null;
        }
        try {
            return sAssets.open(fileName);
        } catch (IOException e) {
            LogUtils.e(e);
            return null;
        }
    }
}
