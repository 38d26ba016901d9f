package com.galsario.remote.utils;

import android.util.SparseIntArray;

import com.galsario.zoom.ZoomController;
import com.galsario.zoom.ZoomManager;

public class StZoomPaddingManager extends ZoomManager {
    private final SparseIntArray paddings = new SparseIntArray();

    public StZoomPaddingManager(ZoomController zoomController) {
        super(zoomController);
    }

    /**
     * Each id holds one padding, and putting the same id again replaces it. The sum over all ids
     * becomes the padding; for example, 10 and 20 give 30.
     */
    public void putPadding(int id, int sid) {
        paddings.put(id, sid);

        // Total the paddings
        int p = 0;
        for (int i = 0; i < paddings.size(); i++) {
            p += paddings.get(paddings.keyAt(i));
        }
        setPadding(p);
    }
}
