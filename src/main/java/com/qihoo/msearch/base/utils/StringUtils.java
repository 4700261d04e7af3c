package com.qihoo.msearch.base.utils;

import android.os.SystemClock;
import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Number parsing, URL coding, dates and time differences of the map screens. Times from
 * getCurrentTime() are in seconds, those from getCurrentTimeMillis() in milliseconds.
 */
public class StringUtils {
    /** Units of getDiffTime and getDiffTimeMillis. */
    public static final int UNIT_DAY = 0;
    public static final int UNIT_HOUR = 1;
    public static final int UNIT_MINUTE = 2;
    public static final int UNIT_SECOND = 3;

    private static final String TAG = "StringUtils";
    private static boolean sDebug = false;
    private static long sLastEscape = Long.MIN_VALUE / 2;

    public static int toInt(String value) {
        if (value == null) {
            return 0;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return (int) toDouble(value);
        }
    }

    public static long toLong(String value) {
        if (value == null) {
            return 0;
        }
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return (long) toDouble(value);
        }
    }

    public static double toDouble(String value) {
        if (value == null) {
            return 0;
        }
        try {
            return Double.parseDouble(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static float toFloat(String value) {
        return (float) toDouble(value);
    }

    /** Decodes a UTF-8 URL-encoded text; null gives "", a malformed text is returned as it is. */
    public static String decodeURL(String value) {
        if (value == null) {
            return "";
        }
        try {
            return URLDecoder.decode(value, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return value;
        }
    }

    /** Encodes a text for a URL query in UTF-8, spaces as %20; null gives "". */
    public static String encodeURI(String value) {
        if (value == null) {
            return "";
        }
        try {
            return URLEncoder.encode(value, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    /** The current date and time in the pattern, e.g. "yyyy-MM-dd". */
    public static String getDataTime(String pattern) {
        return getDataTimeMillis(System.currentTimeMillis(), pattern);
    }

    public static String getDataTimeMillis(long millis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(millis));
    }

    /** Seconds since the epoch. */
    public static long getCurrentTime() {
        return System.currentTimeMillis() / 1000;
    }

    public static long getCurrentTimeMillis() {
        return System.currentTimeMillis();
    }

    /** end - start, both in seconds, in the unit (UNIT_DAY, UNIT_HOUR, UNIT_MINUTE, UNIT_SECOND). */
    public static int getDiffTime(long start, long end, int unit) {
        return (int) (getDiffTimeMillis(start * 1000, end * 1000, unit));
    }

    /** end - start, both in milliseconds, in the unit (UNIT_DAY, UNIT_HOUR, UNIT_MINUTE, UNIT_SECOND). */
    public static long getDiffTimeMillis(long start, long end, int unit) {
        long diff = end - start;
        switch (unit) {
            case UNIT_DAY:
                return diff / (24L * 3600 * 1000);
            case UNIT_HOUR:
                return diff / (3600L * 1000);
            case UNIT_MINUTE:
                return diff / (60L * 1000);
            case UNIT_SECOND:
                return diff / 1000;
            default:
                return diff;
        }
    }

    /** The stack trace of the throwable as text. */
    public static String getException(Throwable throwable) {
        if (throwable == null) {
            return "";
        }
        StringWriter writer = new StringWriter();
        throwable.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }

    /** The value rounded half up to the given number of decimals, e.g. (116.3974851, 5) gives "116.39749". */
    public static String Decimal2Str(double value, int scale) {
        return new BigDecimal(Double.toString(value)).setScale(scale, BigDecimal.ROUND_HALF_UP).toPlainString();
    }

    /**
     * True when at least the given milliseconds have passed since the last call that returned true:
     * calls closer together than that are to be ignored.
     */
    public static synchronized boolean getEscapeTime(long millis) {
        long now = SystemClock.elapsedRealtime();
        if (now - sLastEscape < millis) {
            return false;
        }
        sLastEscape = now;
        return true;
    }

    /** Switches the timing lines of printTime and endTime on or off. */
    public static void setDebug(boolean debug) {
        sDebug = debug;
    }

    public static void printTime(String tag) {
        if (sDebug) {
            Log.d(TAG, tag + " at " + getDataTime("HH:mm:ss.SSS"));
        }
    }

    public static long startTime() {
        return SystemClock.elapsedRealtime();
    }

    /** Logs the milliseconds since start, taken from startTime(). */
    public static long endTime(String tag, long start) {
        long spent = SystemClock.elapsedRealtime() - start;
        if (sDebug) {
            Log.d(TAG, tag + " took " + spent + " ms");
        }
        return spent;
    }
}
