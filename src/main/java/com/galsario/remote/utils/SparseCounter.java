/*
 * Keeps a count per integer key and passes the sum of all counts to the inherited setContentWidth
 * whenever one of them changes.
 */
package com.galsario.remote.utils;

import android.util.SparseIntArray;

import app.zoom.ForwardingZoomController;
import app.zoom.ZoomController;

public class SparseCounter extends ForwardingZoomController {
    private final SparseIntArray counts = new SparseIntArray();

    public SparseCounter(ZoomController delegate) {
        super(delegate);
    }

    private int total() {
        int count = 0;
        for(int i = 0; i < counts.size(); i++) {
            count += counts.get(counts.keyAt(i));
        }
        return count;
    }

    public void setCount(int key, int count) {
        // A missing key reads as 0, so setting 0 for a new key is ignored. With key 1 at 3 and key
        // 2 at 5, the width becomes 8.
        if (counts.get(key) != count) {
            counts.put(key, count);
            setContentWidth(total());
        }
    }
}
