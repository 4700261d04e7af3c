/*
 * A SugessItem holding one word's text and whether it came from history; the one-argument
 * constructor leaves isHistory false.
 */
package com.qihoo.souplugin.view.sugess;

public class RelateSugessItem extends SugessItem {
    public String titleString;
    public boolean isHistory;

    public RelateSugessItem(String titleString) {
        super();
        this.titleString = titleString;
    }

    public RelateSugessItem(String titleString, boolean history) {
        this.titleString = titleString;
        this.isHistory = history;
    }
}
