package com.qihoo.haosou.common.query.bean;

/** One hot word of the news list: its title, search word, time, readers and flags. */
public class NewsBean {
    public String titleString;
    public String recordTime;
    public String urlString;
    public boolean isNew;
    public boolean isHot;
    public int peopleNum;
}
