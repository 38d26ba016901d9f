/*
 * Turns user gestures into changes on one ZoomModel that it creates and owns. pan adds pixel
 * offsets to the model's pan, and scale changes the ratio while shifting the pan so the pivot
 * point stays put; each acts only while its enable flag allows. Content position and size are
 * cached here and pushed to the model as padding. Surface, video, strategy and observer calls pass
 * straight through to the model.
 */
package app.zoom;

import java.util.Observer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ZoomController {
    private static final boolean DEBUG = BuildConfig.DEBUG;
    /**
     * The four content fields are passed to setPadding as left, top, right and bottom, so
     * contentWidth and contentHeight serve as the model's right and bottom padding.
     */
    private int contentHeight;
    private int contentWidth;
    private int contentX;
    private int contentY;
    private final Logger logger = LoggerFactory.getLogger("ST-Zoom");
    private final ZoomModel model;
    private boolean panEnabled = true;
    private boolean zoomEnabled = true;

    /**
     * Defaults to fitting the whole video inside the surface.
     */
    public ZoomController() {
        this(new FitZoomLayout());
    }

    public ZoomController(ZoomLayoutStrategy strategy) {
        this.model = new ZoomModel(strategy);
        this.logger.info("Zoom Controller initialize");
        this.logger.info("Zooming:{}, Panning:{}", this.zoomEnabled ? "ENABLED" : "DISABLED", this.panEnabled ? "ENABLED" : "DISABLED");
    }

    public void addObserver(Observer observer) {
        this.model.addObserver(observer);
    }

    public int getContentWidth() {
        return this.contentWidth;
    }

    public int getContentHeight() {
        return this.contentHeight;
    }

    public int getContentY() {
        return this.contentY;
    }

    public int getContentX() {
        return this.contentX;
    }

    public ZoomModel getModel() {
        return this.model;
    }

    /**
     * Offsets are truncated to whole pixels. An offset such as 0.7 therefore passes the nonzero
     * check yet leaves the pan unchanged and sends no notification.
     */
    public void pan(float x_offset, float y_offset) {
        if (this.panEnabled && (x_offset != 0.0f || y_offset != 0.0f)) {
            this.model.setPan(this.model.getPanX() + ((int) x_offset), this.model.getPanY() + ((int) y_offset), true);
        }
    }

    public void removeObserver(Observer observer) {
        this.model.deleteObserver(observer);
    }

    /**
     * Reruns the model's layout; with either strategy shown this resets ratio and pan, discarding
     * user zoom. Nothing happens until the surface and video sizes are all nonzero.
     */
    public void refresh() {
        this.model.layout();
    }

    /**
     * Removes every existing observer before adding this one, unlike addObserver.
     */
    public void setObserver(Observer observer) {
        this.model.deleteObservers();
        this.model.addObserver(observer);
    }

    /**
     * Each content setter stores its value and pushes all four values to the model, which
     * re-clamps the pan and may move it and notify at once.
     */
    public void setContentWidth(int width) {
        this.contentWidth = width;
        this.model.setPadding(this.contentX, this.contentY, width, this.contentHeight);
    }

    public void setContentHeight(int height) {
        this.contentHeight = height;
        this.model.setPadding(this.contentX, this.contentY, this.contentWidth, height);
    }

    public void setContentY(int top) {
        this.contentY = top;
        this.model.setPadding(this.contentX, top, this.contentWidth, this.contentHeight);
    }

    public void setContentX(int left) {
        this.contentX = left;
        this.model.setPadding(left, this.contentY, this.contentWidth, this.contentHeight);
    }

    /**
     * Disabling blocks only pan(); scale() can still move the pan to keep its pivot in place.
     */
    public void setPanEnabled(boolean enabled) {
        this.panEnabled = enabled;
    }

    /**
     * The new strategy takes effect only at the next refresh or size change.
     */
    public ZoomLayoutStrategy setLayoutStrategy(ZoomLayoutStrategy strategy) {
        return this.model.setLayoutStrategy(strategy);
    }

    public void setSurfaceSize(int width, int height) {
        this.model.setSurfaceSize(width, height);
    }

    public void setVideoSize(int width, int height) {
        this.model.setVideoSize(width, height);
    }

    /**
     * Disabling blocks later scale calls but keeps the current ratio.
     */
    public void setZoomEnabled(boolean enabled) {
        this.zoomEnabled = enabled;
    }

    /**
     * Ratio and pan are both updated with immediately=false, so observers get one notification
     * covering both changes.
     */
    public boolean scale(float ratio, float pivotX, float pivotY) {
        if (!this.zoomEnabled) {
            return false;
        }
        float oldRatio = this.model.getRatio();
        float newRatio = this.model.setRatio(ratio, false);
        // Shift the pan so that the pivot point stays in place while zooming
        float scale = (newRatio - oldRatio) / oldRatio;
        // Example: going from ratio 1 to 2 gives scale 1. With pan (0, 0) and pivot (100, 50), the
        // pan moves by (-100, -50), so video point (100, 50) still maps to surface point (100,
        // 50). newRatio is the clamped value setRatio returns, so a capped zoom shifts the pan
        // only as far as the ratio actually changed.
        float kx = (((float) this.model.getPanX()) - pivotX) * scale;
        float ky = (((float) this.model.getPanY()) - pivotY) * scale;
        if (!(kx == 0.0f && ky == 0.0f)) {
            this.model.setPan(this.model.getPanX() + ((int) kx), this.model.getPanY() + ((int) ky), false);
        }
        this.model.notifyIfChanged();
        return this.model.hasChanged();
    }
}
