package com.qihoo.souplugin.json;

import java.util.List;

/** A reply of the suggestion service: data.sug, the suggested words. */
public class _NewSugNode {
    private QueryList data;

    public QueryList getData() {
        return data;
    }

    public static class QueryList {
        private List<WordItem> sug;

        public List<WordItem> getSug() {
            return sug;
        }

        public static class WordItem {
            private String word;

            public String getWordString() {
                return word;
            }
        }
    }
}
