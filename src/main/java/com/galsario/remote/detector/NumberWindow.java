/*
 * Generic bounded FIFO of numbers with the same eviction rule as IntegerWindow, but its average
 * counts every entry and is returned in the first entry's runtime type.
 */
package com.galsario.remote.detector;

import androidx.annotation.VisibleForTesting;

import java.util.Iterator;
import java.util.LinkedList;

public class NumberWindow<T extends Number> extends LinkedList<T> {
    private final int maxSize;

    public NumberWindow(int size) {
        if (size < 0) {
            throw new IllegalArgumentException("size(" + size + ") need more than 0");
        }
        maxSize = size;
    }

    @Override
    public synchronized boolean add(T t) {
        super.add(t);
        while (size() > maxSize) {
            remove();
        }
        return true;
    }

    @Override
    public synchronized void clear() {
        clearAll();
    }

    public synchronized T average() {
        if (maxSize == 0 || isEmpty()) {
            return null;
        }

        final Iterator<T> iter = iterator();
        // Summing in double keeps large values from overflowing during accumulation.
        double accumulator = 0;
        while (iter.hasNext()) {
            accumulator += iter.next().doubleValue();
        }
        int successCount = size();
        // The result type follows get(0). Example with Float entries 1.0, 2.0 and 4.0: 7.0 / 3
        // gives about 2.3333.
        if (get(0) instanceof Float) {
            return (T) (Float) ((float) accumulator / successCount);
        } else if (get(0) instanceof Long) {
            // The cast binds before the division, so Long and Integer results use integer
            // division: a sum of 7 over 2 entries gives 3.
            return (T) (Long) ((long) accumulator / successCount);
        } else if (get(0) instanceof Integer) {
            return (T) (Integer) ((int) accumulator / successCount);
        } else if (get(0) instanceof Short) {
            // Short divides in double first and then truncates.
            return (T) (Short) ((short)(accumulator / successCount));
        } else {
            return (T) (Double) (accumulator / successCount);
        }
    }

    public synchronized boolean isFull() {
        return size() == maxSize;
    }

    /**
     * clear delegates here, so both clear the list through LinkedList.clear.
     */
    @VisibleForTesting
    public void clearAll() {
        super.clear();
    }
}
