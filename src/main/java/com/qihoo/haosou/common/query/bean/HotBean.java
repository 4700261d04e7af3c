package com.qihoo.haosou.common.query.bean;

/** One hot word: its position, the word and its heat. */
public class HotBean {
    public int id;
    public String key_word;
    public String hot;
}
