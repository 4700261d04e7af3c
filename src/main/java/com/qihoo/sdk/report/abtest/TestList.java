/*
 * Parses a comma- or semicolon-separated list of test entries and keeps each entry's raw text
 * along with the test id taken from it. It supports lookups, intersection and building a subset. A
 * TestSelection collects entries from one source list and renders them back as a semicolon-joined
 * string, which is the form the updater stores as its joined list.
 */
package com.qihoo.sdk.report.abtest;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class TestList {
    /**
     * Entries that don't match are dropped. Example: "g_12_v1" gives test id "12", while
     * "nounderscore" is skipped.
     */
    private static final Pattern entryPattern = Pattern.compile("^\\w+_(\\w+)_.+");
    final List<TestEntry> entries = new ArrayList<TestEntry>();

    public final TestSelection createSelection() {
        return new TestSelection(this);
    }

    public static TestList intersect(TestList left, TestList right) {
        // If either list is empty, a new empty list is returned and neither input changes.
        if (left.entries.size() <= 0 || right.entries.size() <= 0) {
            return new TestList("");
        }
        // Otherwise, entries of right whose raw text is absent from left are removed from right
        // itself, and right is returned.
        Iterator<TestEntry> iter = right.entries.iterator();
        while (iter.hasNext()) {
            TestEntry e = iter.next();
            boolean found = false;
            Iterator<TestEntry> i = left.entries.iterator();
            while (i.hasNext()) {
                found |= e.rawText.equals(i.next().rawText);
                if (found) {
                    break;
                }
            }
            if (!found) {
                iter.remove();
            }
        }
        return right;
    }

    public TestList(String list) {
        if (!TextUtils.isEmpty(list)) {
            for (String entry : list.split("[,;]")) {
                Matcher matcher = TestList.entryPattern.matcher(entry);
                if (matcher.matches()) {
                    String testId = matcher.group(1);
                    this.entries.add(new TestEntry(testId, entry));
                }
            }
        }
    }

    /**
     * Compares test ids, not raw text, so any entry with that id counts.
     */
    public final boolean containsTest(String testId) {
        boolean contains = false;
        for (TestEntry entry : this.entries) {
            if (entry.testId.equals(testId)) {
                contains = true;
                return contains;
            }
        }
        return false;
    }

    static final class TestEntry {
        final String testId;
        final String rawText;

        private TestEntry(String testId, String rawText) {
            this.testId = testId;
            this.rawText = rawText;
        }
    }

    public static final class TestSelection {
        final List<TestEntry> entries = new ArrayList<TestEntry>();
        private final TestList source;

        private TestSelection(TestList source) {
            this.source = source;
        }

        /**
         * Adds every source entry with the id, in source order, without checking for entries
         * already added.
         */
        public final void addMatching(String testId) {
            for (TestEntry entry : this.source.entries) {
                if (entry.testId.equals(testId)) {
                    this.entries.add(entry);
                }
            }
        }

        @Override
        public final String toString() {
            List<String> entryStrings = new ArrayList<String>();
            for (TestEntry entry : this.entries) {
                entryStrings.add(entry.rawText);
            }
            return join(entryStrings, ";");
        }

        /**
         * Each value is followed by the separator and the last character is cut off, so "a","b"
         * gives "a;b" and no values give "". This needs a one-character separator.
         */
        private static <T> String join(Iterable<T> source, String separator) {
            StringBuilder builder = new StringBuilder();
            for (T v : source) {
                if (!TextUtils.isEmpty((CharSequence) null)) {
                    builder.append((String) null);
                }
                builder.append(v);
                if (!TextUtils.isEmpty((CharSequence) null)) {
                    builder.append((String) null);
                }
                builder.append(separator);
            }
            return TextUtils.isEmpty(builder) ? "" : builder.substring(0, builder.length() - 1);
        }
    }
}
