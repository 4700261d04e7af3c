package com.qihoo.sdk.report.abtest;

import com.qihoo.sdk.report.common.BlockingValue;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * 每个 key 持有一个 BlockingValue 的 Map，get 时等待对应的值
 */
public final class ProviderMap<K, V> implements Map<K, V> {

    /**
     * Holders are created on the first get or put for a key and removed only by clear, which keeps
     * those without a value yet so that a waiting get still sees the next put. size and
     * containsKey therefore also count keys that are being waited on but have no value yet.
     */
    final Map<K, BlockingValue<V>> cache = new HashMap<K, BlockingValue<V>>();

    @Override
    public final int size() {
        return cache.size();
    }

    @Override
    public final boolean isEmpty() {
        return cache.isEmpty();
    }

    @Override
    public final boolean containsKey(Object key) {
        return cache.containsKey(key);
    }

    @Override
    public final boolean containsValue(Object value) {
        throw new UnsupportedOperationException();
    }

    /**
     * Waits on the key's holder until some thread puts a value. A get before the put creates the
     * holder and waits on it. Interruption returns null.
     */
    @SuppressWarnings("unchecked")
    @Override
    public final V get(Object key) {
        try {
            return getOrCreateHolder((K) key).get();

        } catch (InterruptedException e) {
            AbTestLog.error(String.format("error get key:%s", key), e);
            return null;
        }
    }

    @Override
    public final V put(K key, V value) {
        getOrCreateHolder(key).set(value);
        return value;
    }

    @Override
    public final V remove(Object key) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final void putAll(Map<? extends K, ? extends V> map) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final void clear() {
        synchronized (ProviderMap.this) {
            Iterator<BlockingValue<V>> it = cache.values().iterator();
            while (it.hasNext()) {
                if (it.next().value != null) {
                    it.remove();
                }
            }
        }
    }

    @Override
    public final Set<K> keySet() {
        return cache.keySet();
    }

    @Override
    public final Collection<V> values() {
        throw new UnsupportedOperationException();
    }

    @Override
    public final Set<java.util.Map.Entry<K, V>> entrySet() {
        throw new UnsupportedOperationException();
    }

    /**
     * Locks the map itself so that concurrent callers for one key share a single holder. The wait
     * in get happens after this lock is released, so a waiting get does not block put.
     */
    private BlockingValue<V> getOrCreateHolder(K key) {
        synchronized (ProviderMap.this) {
            BlockingValue<V> ref;
            if (!cache.containsKey(key)) {
                ref = new BlockingValue<V>();
                cache.put(key, ref);

            } else {
                ref = cache.get(key);
            }
            return ref;
        }
    }
}
