/*
 * Bounded FIFO of Integer samples that drops the oldest entry when an add exceeds the maximum
 * size, and averages the entries while skipping UNSET_VALUE markers.
 */
package com.galsario.remote.detector;

import java.util.Iterator;
import java.util.LinkedList;

public class IntegerWindow extends LinkedList<Integer> {
    public static final int UNSET_VALUE = -1;

    private final int maxSize;

    public IntegerWindow(int size) {
        // Zero is accepted: each add is then evicted at once, and average returns null.
        if (size < 0) {
            throw new IllegalArgumentException("size(" + size + ") need more than 0");
        }
        maxSize = size;
    }

    @Override
    public synchronized boolean add(Integer integer) {
        super.add(integer);
        while (size() > maxSize) {
            remove();
        }
        return true;
    }

    @Override
    public synchronized void clear() {
        super.clear();
    }

    public synchronized Integer average() {
        if (maxSize == 0 || isEmpty()) {
            return null;
        }
        final Iterator<Integer> iter = iterator();
        // A long sum avoids int overflow, and integer division truncates. Example: [10, -1, 21]
        // skips -1 and gives (10 + 21) / 2 = 15.
        long accumulator = 0;
        int successCount = 0;
        Integer value;
        while (iter.hasNext()) {
            value = iter.next();
            if (Integer.valueOf(IntegerWindow.UNSET_VALUE).equals(value)) {
                continue;
            }
            accumulator += value;
            successCount++;
        }
        // Null when the window holds only UNSET_VALUE entries.
        if (successCount == 0) {
            return null;
        }
        return (int) (accumulator / successCount);
    }

    public synchronized boolean isFull() {
        return size() == maxSize;
    }
}
