package com.galsario.remote.utils;

import android.util.SparseIntArray;

import app.zoom.ForwardingZoomController;
import app.zoom.ZoomController;

public class StZoomPaddingManager extends ForwardingZoomController {
    private final SparseIntArray paddings = new SparseIntArray();

    public StZoomPaddingManager(ZoomController zoomController) {
        super(zoomController);
    }

    /**
     * Each id holds one padding, and putting the same id again replaces it. The sum over all ids
     * becomes the bottom padding (the controller's content height); for example, 10 and 20 give 30.
     */
    public void putPadding(int id, int sid) {
        paddings.put(id, sid);

        // Total the paddings
        int p = 0;
        for (int i = 0; i < paddings.size(); i++) {
            p += paddings.get(paddings.keyAt(i));
        }
        setContentHeight(p);
    }
}
