package com.qihoo.souplugin.json;

import java.io.Serializable;

/**
 * A news channel of the channel list (keys as field names): its key c, its name, its place in the
 * order, whether it is among the user's channels (is_show 1) and whether it is fixed (is_fix 1).
 */
public class ChannelEntity implements Serializable {
    private static final long serialVersionUID = 1L;
    private String c;
    private String name;
    private long sequence;
    private int is_show;
    private int is_fix;

    public String getC() {
        return c;
    }

    public void setC(String c) {
        this.c = c;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getSequence() {
        return sequence;
    }

    public int getIs_show() {
        return is_show;
    }

    public void setIs_show(int is_show) {
        this.is_show = is_show;
    }

    public int getIs_fix() {
        return is_fix;
    }
}
