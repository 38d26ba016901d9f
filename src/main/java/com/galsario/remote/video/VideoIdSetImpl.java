/*
 * List-backed VideoIdSet in which every method is synchronized on the instance. add skips ids
 * already present, so get returns each id once, in insertion order.
 */
package com.galsario.remote.video;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VideoIdSetImpl implements VideoIdSet {
    private final Logger logger = LoggerFactory.getLogger("ST-Session");
    private final List<Integer> ids = new ArrayList<>();

    @Override
    public synchronized boolean contains(int id) {
        return ids.contains(id);
    }

    @Override
    public synchronized void add(int id) {
        if (!ids.contains(id)) {
            ids.add(id);
        }
    }

    @Override
    public synchronized Integer[] get() {
        return ids.toArray(new Integer[0]);
    }

    @Override
    public synchronized void remove(int id) {
        // The cast picks remove(Object), so the value is removed rather than the element at that
        // index; an absent id changes nothing.
        ids.remove((Integer) id);
    }

}
