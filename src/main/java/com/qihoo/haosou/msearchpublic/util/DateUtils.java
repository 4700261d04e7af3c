package com.qihoo.haosou.msearchpublic.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Today's date as the update checks store and compare it. */
public class DateUtils {
    /** Today as yyyy-MM-dd. */
    public static String getTime1() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }

    /** Today as the number yyyyMMdd. */
    public static String getDate1() {
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
    }
}
