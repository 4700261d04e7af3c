package com.qihoo.shenbian.util;

import com.qihoo.haosou.msearchpublic.util.FloatPrefUtils;
import com.qihoo.shenbian._public.context.MAroundContext;

/**
 * The app's settings store (the search app's SharePreferenceHelper) with the reads of the nearby-services
 * part: a text by key, and the user's checked phone number, kept where the order pages read it.
 */
public class SharePreferenceHelper extends com.qihoo.haosou.msearchpublic.util.SharePreferenceHelper {
    /** The key under which JsPhoneState hands the phone number to the order pages. */
    public static final String KEY_PHONE_NUMBER = "third_order_phone_number";

    /** The text stored under key, or null. */
    public static String getString(String key) {
        return load(key, null);
    }

    public static void savePhoneNember(String phone) {
        if (MAroundContext.getApplicationContext() != null) {
            FloatPrefUtils.setStringPref(MAroundContext.getApplicationContext(), KEY_PHONE_NUMBER, phone);
        }
    }
}
