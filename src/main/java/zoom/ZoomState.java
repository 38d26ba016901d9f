/*
 * Mutable snapshot of one zoom: the orientation it belongs to, the scale, integer pan offsets, and
 * the view and video sizes it was taken at. Setters return this so a snapshot can be built in one
 * chained expression. Every field starts at zero, which the has-size checks read as unknown.
 */
package zoom;

public class ZoomState {
    private int    orientation = 0;
    //--- Scale
    private float  scale       = 0f;

    //--- PanInfo
    private int    panX        = 0;
    private int    panY        = 0;

    //--- View Info
    private int    viewWidth   = 0;
    private int    viewHeight  = 0;

    //--- Video Info
    private int    videoWidth  = 0;
    private int    videoHeight = 0;


    /**
     * True only when both dimensions are positive; a zero or negative width or height, including
     * the default, counts as no size.
     */
    public boolean hasVideoSize() {
        return videoWidth > 0 && videoHeight > 0;
    }

    public boolean hasViewSize() {
        return viewWidth > 0 && viewHeight > 0;
    }

    public int getPanX() {
        return panX;
    }

    public int getPanY() {
        return panY;
    }

    public int getOrientation() {
        return orientation;
    }

    public ZoomState setOrientation(int orientation) {
        this.orientation = orientation;
        return this;
    }

    public ZoomState setVideoSize(int videoWidth, int videoHeight) {
        this.videoWidth  = videoWidth;
        this.videoHeight = videoHeight;
        return this;
    }

    public ZoomState setViewSize(int viewWidth, int viewHeight) {
        this.viewWidth  = viewWidth;
        this.viewHeight = viewHeight;
        return this;
    }

    public ZoomState setScaleAndPan(float scale, int panX, int panY) {
        this.scale = scale;
        this.panX  = panX;
        this.panY  = panY;
        return this;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    public int getViewHeight() {
        return viewHeight;
    }

    public int getViewWidth() {
        return viewWidth;
    }

    public float getScale() {
        return scale;
    }
}
