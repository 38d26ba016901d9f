/*
 * Mutable holder for the geometry of a displayed view: zoom ratio, four edge offsets, surface
 * size, window rectangle and display id. The zoom ratio starts at 1.0 and every other number
 * starts at 0. The setters return the same object so calls can be chained. toString lists every
 * field for logging.
 */
package com.galsario.remote;

import android.graphics.Rect;

import androidx.annotation.NonNull;

public class ViewInfo {
    private float zoomRatio = 1.0f;
    private int offsetLeft;
    private int offsetTop;
    private int offsetRight;
    private int offsetBottom;
    private int surfaceWidth;
    private int surfaceHeight;
    @NonNull
    private final Rect windowRect = new Rect();
    private int displayId;

    public int getDisplayId() {
        return displayId;
    }

    public int getOffsetBottom() {
        return offsetBottom;
    }

    public int getOffsetLeft() {
        return offsetLeft;
    }

    public int getOffsetRight() {
        return offsetRight;
    }

    public int getOffsetTop() {
        return offsetTop;
    }

    public int getSurfaceHeight() {
        return surfaceHeight;
    }

    public int getSurfaceWidth() {
        return surfaceWidth;
    }

    @NonNull
    public Rect getWindowRect() {
        return windowRect;
    }

    public float getZoomRatio() {
        return zoomRatio;
    }

    public ViewInfo setDisplayId(int displayId) {
        this.displayId = displayId;
        return this;
    }

    public ViewInfo setOffsetBottom(int offsetBottom) {
        this.offsetBottom = offsetBottom;
        return this;
    }

    public ViewInfo setOffsetLeft(int offsetLeft) {
        this.offsetLeft = offsetLeft;
        return this;
    }

    public ViewInfo setOffsetRight(int offsetRight) {
        this.offsetRight = offsetRight;
        return this;
    }

    public ViewInfo setOffsetTop(int offsetTop) {
        this.offsetTop = offsetTop;
        return this;
    }

    public ViewInfo setSurfaceHeight(int surfaceHeight) {
        this.surfaceHeight = surfaceHeight;
        return this;
    }

    public ViewInfo setSurfaceWidth(int surfaceWidth) {
        this.surfaceWidth = surfaceWidth;
        return this;
    }

    public ViewInfo setWindowRect(Rect rect) {
        // A null rect is ignored and the previous coordinates stay in place. For example, after
        // setting (0,0,100,50), passing null still leaves left 0, top 0, right 100, bottom 50.
        if (rect != null) {
            this.windowRect.top = rect.top;
            this.windowRect.bottom = rect.bottom;
            this.windowRect.left = rect.left;
            this.windowRect.right = rect.right;
        }
        return this;
    }

    public ViewInfo setZoomRatio(float zoomRatio) {
        this.zoomRatio = zoomRatio;
        return this;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("ViewInfo{");
        sb.append("zoomRatio=").append(zoomRatio);
        sb.append(", offsetLeft=").append(offsetLeft);
        sb.append(", offsetTop=").append(offsetTop);
        sb.append(", offsetRight=").append(offsetRight);
        sb.append(", offsetBottom=").append(offsetBottom);
        sb.append(", surfaceWidth=").append(surfaceWidth);
        sb.append(", surfaceHeight=").append(surfaceHeight);
        sb.append(", windowRect=").append(windowRect);
        sb.append(", displayId=").append(displayId);
        sb.append('}');
        return sb.toString();
    }
}
