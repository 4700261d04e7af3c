package com.qihoo.sdk.report.common;

import android.content.Context;
import android.net.Uri;

/**
 * Shared preferences that every process of the app reads and writes through one ContentProvider,
 * SharedPrefsProvider, declared in the manifest with the authority "<package>.qhstat.sp".
 */
public final class MultiprocessSharedPreferences {
    public static final BlockingValue<Context> contextHolder = new BlockingValue<Context>();

    public static Uri getSPProviderAUTHORIT(Context context) {
        return Uri.parse("content://" + context.getPackageName() + ".qhstat.sp");
    }
}
