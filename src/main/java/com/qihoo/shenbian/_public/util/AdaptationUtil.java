package com.qihoo.shenbian._public.util;

import android.content.Context;

import com.qihoo.haosou.msearchpublic.util.FloatPrefUtils;
import com.qihoo.shenbian._public.context.MAroundContext;

/** What the running version allows: the search app's checks, and whether the quick-search bar is on. */
public class AdaptationUtil extends com.qihoo.haosou.msearchpublic.util.AdaptationUtil {

    /** The quick-search bar is switched on (setting "quick_search"). */
    public static boolean isQuickSearchVersion() {
        Context context = MAroundContext.getApplicationContext();
        return context != null && FloatPrefUtils.getBooleanPref(context, "quick_search", false);
    }
}
