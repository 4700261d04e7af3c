package com.qihoo.haosou.common.encryp;

/**
 * The RC4 text cipher of the hidden site list (asset illegal_web). Its key is not part of this
 * tree and the list is not decoded here: parseOrCreateRC4 gives no text, so the list stays empty.
 */
public class TextRC4Encryp {
    /** The key is not in this tree. */
    public static final String DEFAULT_KEY = "";

    /** Gives "" for any text: nothing is decoded without the key. */
    public static String parseOrCreateRC4(String text, String key) {
        return "";
    }
}
