/*
 * A LinkedHashMap that adds access by position in iteration order and reordering by value.
 * Positions follow insertion order; sortByValue rewrites that order in place by clearing the map
 * and reinserting the entries sorted. copySortedByValue leaves this map untouched and fills a new
 * map instead.
 */
package com.galsario.remote.utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SortedLinkedHashMap<K, V> extends LinkedHashMap<K,V> {

    /**
     * A linear walk costing O(pos); a negative or out-of-range pos returns null.
     */
    public Map.Entry<K,V> getEntryAt(int pos) {
        int index = 0;
        for (Map.Entry<K, V> kvEntry : this.entrySet()) {
            if (pos == index++) return kvEntry;
        }
        return null;
    }

    public V getValueAt(int pos) {
        Map.Entry<K,V> kvEntry = getEntryAt(pos);
        // Null is returned both for an out-of-range position and for a stored null value.
        if (null == kvEntry) {
            return null;
        } else {
            return kvEntry.getValue();
        }
    }

    public void sortByValue(final Comparator<? super V> comparator) {
        List<Map.Entry<K,V>> entryList = new ArrayList<>(this.entrySet());
        // Collections.sort is stable, so entries with equal values keep their previous relative
        // order.
        Collections.sort(entryList, (Comparator<Map.Entry<K, V>>) (o1, o2) -> comparator.compare(o1.getValue(), o2.getValue()));

        // Reinserting after clear() makes the iteration order match the sorted list.
        this.clear();
        for (Map.Entry<K,V> entry : entryList) {
            this.put(entry.getKey(), entry.getValue());
        }
    }

    public SortedLinkedHashMap<K,V> copySortedByValue(final Comparator<? super V> comparator) {
        List<Map.Entry<K,V>> entryList = new ArrayList<>(this.entrySet());
        Collections.sort(entryList, (Comparator<Map.Entry<K, V>>) (o1, o2) -> comparator.compare(o1.getValue(), o2.getValue()));

        SortedLinkedHashMap<K,V> sortedMap = new SortedLinkedHashMap<>();
        for(Map.Entry<K,V> entry : entryList) {
            sortedMap.put(entry.getKey(),entry.getValue());
        }
        return sortedMap;
    }
}
