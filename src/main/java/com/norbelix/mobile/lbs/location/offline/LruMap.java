/*
 * Size-bounded LinkedHashMap in access order: each get or put moves the entry to the end. After an
 * insertion, the least recently used entry is dropped once more than maxSize entries are held.
 */
package com.norbelix.mobile.lbs.location.offline;

import java.util.LinkedHashMap;
import java.util.Map;

final class LruMap extends LinkedHashMap {
    private static final long serialVersionUID = 1222263379768558815L;
    private final int maxSize;

    public LruMap() {
        this(1000);
    }

    public LruMap(final int maxCapacity) {
        super(maxCapacity, 0.75f, true);
        this.maxSize = maxCapacity;
    }

    public final synchronized Object putCached(final String key, final Object value) {
        return super.put(key, value);
    }

    @Override
    public final synchronized Object get(final Object key) {
        return super.get(key);
    }

    /**
     * Sends the inherited put through the synchronized putCached, so both paths use the same lock.
     */
    @Override
    public final Object put(final Object key, final Object value) {
        return this.putCached((String)key, value);
    }

    @Override
    protected final synchronized boolean removeEldestEntry(final Map.Entry eldest) {
        return this.size() > this.maxSize;
    }
}
