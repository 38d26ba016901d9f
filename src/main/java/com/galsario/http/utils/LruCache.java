package com.galsario.http.utils;

import java.util.LinkedHashMap;
import java.util.Map;

public class LruCache<K, V> {

    /**
     * Insertion-ordered, so once size exceeds maxSize the entry put first is removed. get does not
     * change that order.
     */
    private LinkedHashMap<K, V> map;

    public LruCache(final int maxSize) {
        map = new LinkedHashMap<K, V>(maxSize) {

            @Override
            protected boolean removeEldestEntry(Map.Entry eldest) {
                return size() > maxSize;
            }
        };
    }

    public V get(K k) {
        if (map.containsKey(k)) {
            return map.get(k);
        }
        return null;
    }

    public void put(K k, V v) {
        map.put(k, v);
    }

}
