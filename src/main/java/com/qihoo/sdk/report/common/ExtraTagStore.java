package com.qihoo.sdk.report.common;

import android.content.Context;

import com.qihoo.sdk.report.QHStatAgent;

import java.util.HashMap;

/**
 * 额外tag的存储
 * 
 */
public final class ExtraTagStore {
    /**
     * long值
     */
    private static HashMap<String, Long> longValues = new HashMap<>();

    /**
     * String值
     */
    private static HashMap<String, String> stringValues = new HashMap<>();

    /**
     * 
     * @param file file
     * @param key key
     * @return file_key
     */
    private static String prefixKey(String file, String key) {
        // With a null file the key is returned unchanged.
        return file != null ? file + key : key;
    }

    /**
     * 添加long
     * 
     * @param ctx ctx
     * @param key key
     * @param value value
     */
    public static void putLong(Context ctx, String key, long value) {
        // The prefix is null here, so the key is used as given.
        key = prefixKey(null, key);

        PrefStore.putValue(null, GlobalConfig.resolveContext(ctx), key, value, true);
    }

    /**
     * 得到long值
     * 
     * @param ctx ctx
     * @param key key
     * @param defaultValue defaultValue
     * @return long值
     */
    public static long getLong(Context ctx, String key, long defaultValue) {
        return PrefStore.getLong(null, GlobalConfig.resolveContext(ctx), key, defaultValue);
    }

    /**
     * 把字符串存到sp文件
     * 
     * @param mainfixed mainfixeds
     * @param ctx ctx
     * @param key key
     * @param value value
     * @param cacheable cacheable
     */
    public static void putString(String mainfixed, Context ctx, String key, String value,
            boolean cacheable) {
        // The returned value is discarded, so the stored key is always the unprefixed key.
        prefixKey(mainfixed, key);
        PrefStore.putValue(mainfixed, GlobalConfig.resolveContext(ctx), key, value, cacheable);
    }

    /**
     * 把字符串存到sp文件
     * 
     * @param ctx ctx
     * @param key key
     * @param value value
     */
    public static void putString(Context ctx, String key, String value) {
        putString(null, ctx, key, value, true);
    }

    /**
     * 得到字符串
     * 
     * @param ctx ctx
     * @param key key
     * @param defaultValue defaultValue
     * @return 字符串值
     */
    public static String getString(Context ctx, String key, String defaultValue) {
        return getString(null, ctx, key, defaultValue, true);
    }

    /**
     * 得到字符串
     * 
     * @param mainfixed mainfix
     * @param ctx ctx
     * @param key key
     * @param defaultValue defaultValue
     * @param cacheable cacheable
     * @return 字符串的值
     */
    public static String getString(String mainfixed, Context ctx, String key, String defaultValue,
            boolean cacheable) {
        return PrefStore.getString(mainfixed, GlobalConfig.resolveContext(ctx), key, defaultValue,
                cacheable);
    }


    /**
     * 删除一个key，value
     * 
     * @param ctx ctx
     * @param key key
     */
    public static void remove(Context ctx, String key) {
        PrefStore.remove(GlobalConfig.resolveContext(ctx), key);
    }

    /**
     * 无操作
     */
    public static void init() {
    }

    /**
     * 存储试扩展
     * 
     * @param index index
     * @return 扩展tag的名字
     */
    private static String extraTagKey(int index) {
        // The stored key is 1-based, for example index 0 maps to "header_ext_tag1".
        return "header_ext_tag" + (index + 1);
    }

    /**
     * 添加一个扩展tag
     * 
     * @param ctx ctx
     * @param tag tag
     * @param index index
     */
    public static void putExtraTag(Context ctx, String tag, QHStatAgent.ExtraTagIndex index) {
        putString(ctx, extraTagKey(index.ordinal()), tag);
    }

    /**
     * 得到扩展tag
     * 
     * @param ctx ctx
     * @return 扩展tag的数组
     */
    public static String[] getExtraTags(Context ctx) {
        // Up to ten tags are read; slots with no stored value stay null. An ExtraTagIndex ordinal
        // of 10 or more is written but never read back here.
        final String[] ss = new String[10];
        for (int i = 0; i < ss.length; i++) {
            final String s = PrefStore.readString(ctx, extraTagKey(i), null);
            if (s != null) {
                ss[i] = s;
            }
        }
        return ss;
    }
}
