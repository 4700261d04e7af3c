/*
 * Holds one message type, AddVisitHistory, whose public title and url are copied from its
 * constructor.
 */
package com.qihoo.souplugin._eventdefs;

public class SearchHistoryEvents {

    // *****************************************
    // historyFragment
    // *****************************************

    public static class AddVisitHistory {
        public String title;
        public String url;

        public AddVisitHistory(String title, String url) {
            this.title = title;
            this.url = url;
        }
    }
}
