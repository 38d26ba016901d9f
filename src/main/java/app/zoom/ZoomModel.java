/*
 * Keeps the zoom state that maps video coordinates onto a surface, where surface = pan + ratio ×
 * video, and publishes changes through java.util.Observable. setRatio clamps the ratio into
 * [minRatio, maxRatio], and setPan clamps the pan so the scaled video stays between the padding
 * and the surface's far edge. Both take an immediately flag, so a caller can apply several changes
 * and then fire one notification with notifyIfChanged. Setting the surface or video size reruns
 * layout, which hands the model to the current strategy once all four sizes are nonzero.
 */
package app.zoom;

import java.util.Observable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ZoomModel extends Observable {
    private static final boolean DEBUG = BuildConfig.DEBUG;
    public static final float DEFAULT_MAX_RATIO = 10.0f;
    public static final float DEFAULT_MIN_RATIO = 1.0f;
    private ZoomLayoutStrategy layoutStrategy;
    private final Logger logger = LoggerFactory.getLogger("ST-Zoom");
    /**
     * These are defaults until a layout strategy calls setMinRatio. maxRatio has no setter, so it
     * stays 10.
     */
    private float maxRatio = DEFAULT_MAX_RATIO;
    private float minRatio = DEFAULT_MIN_RATIO;
    private int paddingBottom = 0;
    private int paddingLeft = 0;
    private int paddingRight = 0;
    private int paddingTop = 0;
    /**
     * Pan is the surface position of the video's top-left corner; it is negative on any axis where
     * the scaled video extends past the surface's left or top edge.
     */
    private int panX = 0;
    private int panY = 0;
    private float ratio = 1.0f;
    private int surfaceHeight = 0;
    private int surfaceWidth = 0;
    private int videoHeight = 0;
    private int videoWidth = 0;

    /**
     * Plain mutable pair returned by the two mapping methods; each call creates a new one.
     */
    public static class Point {
        public float x = 0.0f;
        public float y = 0.0f;

        public Point() {
        }

        public Point(float x, float y) {
            this.x = x;
            this.y = y;
        }
    }

    public ZoomModel(ZoomLayoutStrategy strategy) {
        setLayoutStrategy(strategy);
    }

    /**
     * Does not re-clamp the current ratio. The new floor applies only to later setRatio calls,
     * which is why the strategies call this before setRatio.
     */
    public void setMinRatio(float min_ratio) {
        this.minRatio = min_ratio;
    }

    /**
     * Example: with ratio 2 and pan (-100, -50), video point (100, 50) maps to surface point (100,
     * 50); mapToVideo is the exact inverse.
     */
    public Point mapToSurface(float x, float y) {
        return new Point(((float) this.panX) + (this.ratio * x), ((float) this.panY) + (this.ratio * y));
    }

    /**
     * Gap between the bottom edge of the scaled video and the bottom of the surface, ignoring
     * padding. Example: a surface height of 1000, a video height of 300 at ratio 2 (600 scaled)
     * and panY 100 give 1000 - 600 - 100 = 300. A negative result means the video runs past the
     * bottom.
     */
    public int getMaxPanY() {
        return ((this.surfaceHeight - ((int) (((float) this.videoHeight) * this.ratio))) - this.panY) + 0;
    }

    public int getPanX() {
        return this.panX;
    }

    /**
     * Same computation horizontally: surface width minus scaled video width minus panX.
     */
    public int getMaxPanX() {
        return ((this.surfaceWidth - ((int) (((float) this.videoWidth) * this.ratio))) - this.panX) + 0;
    }

    public int getPanY() {
        return this.panY;
    }

    public int getPaddingRight() {
        return this.paddingRight;
    }

    public int getPaddingBottom() {
        return this.paddingBottom;
    }

    public int getPaddingTop() {
        return this.paddingTop;
    }

    public int getPaddingLeft() {
        return this.paddingLeft;
    }

    /**
     * Subtracts the pan and then divides by the ratio, so the result is finite only while the
     * ratio is nonzero.
     */
    public Point mapToVideo(float x, float y) {
        return new Point((x - ((float) this.panX)) / this.ratio, (y - ((float) this.panY)) / this.ratio);
    }

    public int getSurfaceHeight() {
        return this.surfaceHeight;
    }

    public int getSurfaceWidth() {
        return this.surfaceWidth;
    }

    public int getVideoHeight() {
        return this.videoHeight;
    }

    public int getVideoWidth() {
        return this.videoWidth;
    }

    public float getRatio() {
        return this.ratio;
    }

    public float getMaxRatio() {
        return this.maxRatio;
    }

    public float getMinRatio() {
        return this.minRatio;
    }

    /**
     * Points exactly on the video's edges (0, or the full width or height) count as inside.
     */
    public boolean isOutOfBounds(float x, float y) {
        Point pt = mapToVideo(x, y);
        return pt.x < 0.0f || pt.x > ((float) this.videoWidth) || pt.y < 0.0f || pt.y > ((float) this.videoHeight);
    }

    /**
     * Sends the single notification deferred by the immediately=false paths of setPan and
     * setRatio.
     */
    public void notifyIfChanged() {
        if (hasChanged()) {
            notifyObservers();
        }
    }

    public void layout() {
        // All four sizes must be nonzero because the strategies divide by them. Until then calls
        // are ignored, so the surface and video sizes may be set in either order.
        if (this.surfaceWidth != 0 && this.surfaceHeight != 0 && this.videoWidth != 0 && this.videoHeight != 0) {
            this.layoutStrategy.applyLayout(this, this.surfaceWidth, this.surfaceHeight, this.videoWidth, this.videoHeight);
            this.logger.info("Zoom initialize");
            this.logger.info("Surface:{}x{}", Integer.valueOf(this.surfaceWidth), Integer.valueOf(this.surfaceHeight));
            this.logger.info("Video:{}x{}", Integer.valueOf(this.videoWidth), Integer.valueOf(this.videoHeight));
            this.logger.info("Min ratio:{}, Max ratio:{}", Float.valueOf(this.minRatio), Float.valueOf(this.maxRatio));
            // Forces one more notification even if the strategy's setters changed nothing, in
            // addition to any they already sent with immediately=true.
            setChanged();
            notifyObservers();
        }
    }

    public void setPan(int x, int y, boolean immediately) {
        int video_width = this.videoWidth;
        int surface_height = this.surfaceHeight;
        int surface_width = this.surfaceWidth;
        int video_height = this.videoHeight;
        // Clamp the pan between the padding and the far edge of the scaled video
        int max_pan_x = ((surface_width - ((int) (((float) video_width) * this.ratio))) - this.paddingRight) + 0;
        int max_pan_y = ((surface_height - ((int) (((float) video_height) * this.ratio))) - this.paddingBottom) + 0;
        // The bounds go through min and max because which one is lower depends on whether the
        // scaled video is wider than the room inside the padding. Example: surface width 1000 and
        // zero padding. A 2000-wide scaled video gives max_pan_x -1000 and keeps x in [-1000, 0],
        // so no blank area shows. A 600-wide one gives 400 and keeps x in [0, 400], so the video
        // stays fully visible.
        int min_pan_x = Math.min(this.paddingLeft, max_pan_x);
        int upper_pan_x = Math.max(this.paddingLeft, max_pan_x);
        int min_pan_y = Math.min(this.paddingTop, max_pan_y);
        int upper_pan_y = Math.max(this.paddingTop, max_pan_y);
        if (x < min_pan_x) {
            x = min_pan_x;
        }
        if (x > upper_pan_x) {
            x = upper_pan_x;
        }
        if (y < min_pan_y) {
            y = min_pan_y;
        }
        if (y > upper_pan_y) {
            y = upper_pan_y;
        }
        // Only a real move sets the changed flag. With immediately false, the flag stays set for a
        // later notifyIfChanged.
        if (this.panX != x || this.panY != y) {
            this.panX = x;
            this.panY = y;
            setChanged();
            if (immediately) {
                notifyObservers();
            }
        }
    }

    /**
     * Re-clamps the current pan against the new padding at once, notifying only if the pan had to
     * move.
     */
    public void setPadding(int left, int top, int right, int bottom) {
        this.paddingLeft = left;
        this.paddingTop = top;
        this.paddingRight = right;
        this.paddingBottom = bottom;
        setPan(this.panX, this.panY, true);
    }

    /**
     * Returns the previous strategy and does not rerun layout; the new strategy acts on the next
     * layout call.
     */
    public ZoomLayoutStrategy setLayoutStrategy(ZoomLayoutStrategy strategy) {
        ZoomLayoutStrategy old_strategy = this.layoutStrategy;
        this.layoutStrategy = strategy;
        return old_strategy;
    }

    /**
     * Reruns layout, which with the shown strategies discards any zoom or pan made since the last
     * layout. Once both sizes are known, each of these two setters runs the strategy again.
     */
    public void setSurfaceSize(int width, int height) {
        this.surfaceWidth = width;
        this.surfaceHeight = height;
        layout();
    }

    public void setVideoSize(int width, int height) {
        this.videoWidth = width;
        this.videoHeight = height;
        layout();
    }

    /**
     * The max clamp is applied first and the min clamp second, so if minRatio exceeds maxRatio the
     * minimum wins. Example: with limits 0.5 and 10, a request of 12 stores 10, and a request of
     * 0.2 stores 0.5. The pan is not re-clamped here; callers follow with setPan.
     */
    public float setRatio(float ratio, boolean immediately) {
        float old_ratio = this.ratio;
        this.ratio = Math.min(this.maxRatio, ratio);
        this.ratio = Math.max(this.minRatio, this.ratio);
        if (old_ratio != this.ratio) {
            setChanged();
            if (immediately) {
                notifyObservers();
            }
        }
        return this.ratio;
    }
}
