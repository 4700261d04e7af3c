/*
 * Static helpers that read and write a boolean "local_res" flag in the "cofing_bg_afile" store
 * through SharedPreferencesUtil; reading gives false when the flag was never saved.
 */
package com.android.aserver.util;

import com.android.aserver.engine.datasave.SharedPreferencesUtil;

/**
 * sp缓存管理
 *
 */
public class AdsStateUtil {
    private AdsStateUtil(){
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    public static boolean hasLocalRes(){
        return SharedPreferencesUtil.get("cofing_bg_afile", "local_res", false, Boolean.class);
    }

    public static void saveHasLocalRes(boolean has){
        SharedPreferencesUtil.put("cofing_bg_afile", "local_res", has);
    }
}
