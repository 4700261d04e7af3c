package com.qihoo.souplugin.view.wordbreaks;

/** Takes emoji out of a text before it is sent for word segmentation. */
public class EmojiFilter {
    /** text without emoji (characters outside the basic plane and other symbols). */
    public static String filterWeixinEmoji(String text) {
        StringBuilder kept = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (!Character.isSurrogate(c) && Character.getType(c) != Character.OTHER_SYMBOL) {
                kept.append(c);
            }
        }
        return kept.toString();
    }
}
