package com.galsario.http.utils;

import java.util.LinkedHashMap;
import java.util.Map;

public class LruCache<K, V> {

    /**
     * Access-ordered, so once size exceeds maxSize the least recently used entry is removed. get
     * moves the entry it reads to the most recent end, so get and put lock the cache.
     */
    private LinkedHashMap<K, V> map;

    public LruCache(final int maxSize) {
        map = new LinkedHashMap<K, V>(maxSize, 0.75f, true) {

            @Override
            protected boolean removeEldestEntry(Map.Entry eldest) {
                return size() > maxSize;
            }
        };
    }

    public synchronized V get(K k) {
        if (map.containsKey(k)) {
            return map.get(k);
        }
        return null;
    }

    public synchronized void put(K k, V v) {
        map.put(k, v);
    }

}
