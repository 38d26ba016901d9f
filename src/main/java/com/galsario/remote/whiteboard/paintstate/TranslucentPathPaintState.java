/*
 * A path brush drawn with a fixed partial alpha; all other behavior comes from PathPaintState.
 */
package com.galsario.remote.whiteboard.paintstate;

import android.graphics.Paint;

public class TranslucentPathPaintState extends PathPaintState {


    public TranslucentPathPaintState() {
        super();
    }

    @Override
    public int tintColor(int color) {
        // Keeps RGB and sets alpha to 0x60; e.g. 0xffff0000 becomes 0x60ff0000.
        return (color & 0x00ffffff) | 0x60000000;
    }

    @Override
    public int scaleWidth(int width) {
        // Width mapping is unchanged from the parent: width times 3 plus 2.
        return super.scaleWidth(width);
    }

    @Override
    public void applyTo(Paint paint) {
        // Uses the parent's paint setup, which already calls this class's tintColor.
        super.applyTo(paint);
    }
}
