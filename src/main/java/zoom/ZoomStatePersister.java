/*
 * Keeps one ZoomState per orientation and drives saving and restoring from the StatusListener
 * callbacks. The first valid video-size event for an orientation stores the model's live zoom, and
 * later events reapply it if sizes still match. A view change saves the zoom from before the
 * change under the last seen orientation, then tries to restore the current orientation's state.
 * Both callbacks share the last reported sizes and lastOrientation.
 */
package zoom;

import androidx.collection.SparseArrayCompat;

import app.zoom.ZoomModel;

import com.galsario.video.VideoViewBase;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *  Saves the zoom state per orientation and restores it when the view and video sizes still match.
 */
public class ZoomStatePersister implements VideoViewBase.StatusListener, ZoomPersistable {

    private static final Logger log = LoggerFactory.getLogger("ST-Video");


    public interface OrientationProvider {
        /**
         * May throw IllegalStateException; every caller catches it and logs it before any state is
         * stored, and lastOrientation is left as it was.
         */
        int getOrientation() throws IllegalStateException;
    }


    private final ZoomModel zoomModel;
    /**
     * Last sizes recorded by either callback; saveCurrent snapshots them, so they stay zero until
     * a callback with valid sizes arrives.
     */
    private       int       viewWidth;
    private       int       viewHeight;
    private       int       videoWidth;
    private       int       videoHeight;

    /**
     * Only getState and save touch this map, and both lock on the map itself.
     */
    private final SparseArrayCompat<ZoomState>
                          states            = new SparseArrayCompat<>(); // <orientation int, state>
    /**
     * Null until the first successful callback; while null, onViewChanged saves nothing.
     */
    private       Integer lastOrientation   = null;
    private final OrientationProvider
                          orientationProvider;

    public ZoomStatePersister(ZoomModel zoomModel, OrientationProvider orientationProvider) {
        this.orientationProvider = orientationProvider;
        this.zoomModel = zoomModel;
    }

    private ZoomState getState(int orientation) {
        synchronized (states) {
            return states.get(orientation);
        }
    }

    /**
     * Any one-pixel difference in either dimension counts as a change.
     */
    private static boolean sizeChanged(int oldWidth, int oldHeight, int width, int height) {
        return oldWidth != width || oldHeight != height;
    }

    /**
     * The threshold is relative to the new area. For example, 1000x500 to 1000x560 differs by
     * 60000, which is more than 56000, so it counts as changed. 1000x540 differs by 40000, which
     * is under 54000, so it does not.
     */
    private static boolean areaChanged(int oldWidth, int oldHeight, int width, int height, float ratio) {
        int oldArea = oldWidth * oldHeight;
        int area    = width * height;
        return Math.abs(area - oldArea) > ratio * area;
    }

    /**
     * Applies the stored state for this orientation only if the video size is identical and the
     * view area differs by at most 10%; a missing state is a silent no-op.
     */
    private void restoreIfSizeMatches(
        int        orientation,
        int        viewWidth,
        int        viewHeight,
        int        videoWidth,
        int        videoHeight,
        ZoomModel  zoomModel
    ) {
        if (zoomModel == null) {
            log.warn("ZoomStatePersister restore, null zoomState");
            return;
        }

        ZoomState ss = getState(orientation);
        if (ss == null) {
            return;
        }

        boolean videoChanged = sizeChanged(ss.getVideoWidth(), ss.getVideoHeight(),
                videoWidth, videoHeight);
        boolean viewChanged  = areaChanged(ss.getViewWidth(), ss.getViewHeight(),
                viewWidth, viewHeight, 0.1f);

        if (videoChanged || viewChanged) {
            log.info("ZoomStatePersister restore skip --> due to View/Video size changed, viewSize:{} x {} -> {} x {}, videoSize:{} x {} -> {} x {}",
                    ss.getViewWidth(), ss.getViewHeight(), this.viewWidth, this.viewHeight,
                    ss.getVideoWidth(), ss.getVideoHeight(), this.videoWidth, this.videoHeight);
            return;
        }

        restore(ss, zoomModel);
    }

    @Override
    public void onVideoSizeChanged(
            int  displayWidth,
            int  displayHeight,
            int  videoWidth,
            int  videoHeight,
            int  viewWidth,
            int  viewHeight
    ) {
        // If there is a valid view size, save current status.
        if (viewWidth != 0 && viewHeight != 0) {
            // Sizes are recorded before the orientation lookup, so they update even if that lookup
            // throws.
            this.viewWidth    = viewWidth;
            this.viewHeight   = viewHeight;
            this.videoWidth   = videoWidth;
            this.videoHeight  = videoHeight;

            try {
                int    orientation = orientationProvider.getOrientation();
                ZoomState ss = getState(orientation);
                if (ss == null) { // If current orientation has no saved state. Save it.
                    save(
                            new ZoomState()
                                    .setOrientation(orientation)
                                    .setViewSize(viewWidth, viewHeight)
                                    .setVideoSize(videoWidth, videoHeight)
                                    .setScaleAndPan(zoomModel.getRatio(), zoomModel.getPanX(), zoomModel.getPanY())
                    );
                } else {
                    // An existing state is never overwritten here; it is only reapplied when sizes
                    // still match.
                    restoreIfSizeMatches(orientation, viewWidth, viewHeight,
                            videoWidth, videoHeight, zoomModel);
                }

                // Recorded only after a successful lookup; onViewChanged compares against it to
                // detect rotation.
                lastOrientation = orientation;

            } catch (IllegalStateException e) {
                log.warn("ZoomStatePersister onVideoSize, IllegalStateException:\n", e);
            }
        } else {
            log.trace("Delay to persist until get a valid view size");
        }
    }

    @Override
    public void onViewChanged(
        int        prevViewWidth,
        int        prevViewHeight,
        int        viewWidth,
        int        viewHeight,
        float      scale,
        int        panX,
        int        panY,
        int        videoWidth,
        int        videoHeight
    ) {
        if (videoWidth != 0 && videoHeight != 0) {
            this.viewWidth    = viewWidth;
            this.viewHeight   = viewHeight;
            this.videoWidth   = videoWidth;
            this.videoHeight  = videoHeight;

            try {
                int    orientation = orientationProvider.getOrientation();
                if (lastOrientation == null) {
                    log.warn("Skip to save the zoomInfo before screen rotate due to missing the orientation info");
                } else {
                    // Both branches of the ternary yield lastOrientation, since equal orientations
                    // are not rotated, so the snapshot always goes to the orientation seen before
                    // this event.
                    boolean isRotated = lastOrientation != orientation;
                    // A rotation from 1080x1920 to 1920x1080 keeps the area and proceeds. A change
                    // from 1080x1920 to 1080x2200 differs by about 12.7% of the new area, so it
                    // skips both save and restore.
                    if (areaChanged(prevViewWidth, prevViewHeight,viewWidth, viewHeight, 0.1f)) {
                        log.trace("Don't do save and restore once view area size change");
                    } else {
                        save(
                                new ZoomState()
                                        .setOrientation(isRotated ? lastOrientation : orientation)
                                        .setViewSize(prevViewWidth, prevViewHeight)
                                        .setVideoSize(videoWidth, videoHeight)
                                        .setScaleAndPan(scale, panX, panY)
                        );
                        // After a rotation this restores the new orientation's earlier state, if
                        // any; without rotation it reapplies the snapshot just saved, because its
                        // sizes pass both checks.
                        restoreIfSizeMatches(orientation, viewWidth, viewHeight, videoWidth, videoHeight, zoomModel);
                    }
                }
                // Updated even when saving was skipped, so the first event only primes rotation
                // detection.
                lastOrientation = orientation;

            } catch (IllegalStateException e) {
                log.warn("ZoomStatePersister onViewSize, IllegalStateException:\n", e);
            }
        } else {
            log.trace("Delay to persist until get a valid video size");
        }
    }

    @Override
    public void restore(ZoomState state, ZoomModel zoomModel) {
        if (zoomModel == null || state == null) {
            log.warn("ZoomStatePersister restore, null zoomState");
            return;
        }

        zoomModel.setRatio(state.getScale(), true);
        zoomModel.setPan(state.getPanX(), state.getPanY(), true);
    }

    @Override
    public void save(ZoomState state) {
        if (state == null) {
            return;
        }
        synchronized (states) {
            states.put(state.getOrientation(), state);
        }
    }

    @Override
    public void saveCurrent() {
        try {
            int    orientation = orientationProvider.getOrientation();

            save(
                    new ZoomState()
                            .setOrientation(orientation)
                            .setViewSize(viewWidth, viewHeight)
                            .setVideoSize(videoWidth, videoHeight)
                            .setScaleAndPan(zoomModel.getRatio(), zoomModel.getPanX(), zoomModel.getPanY())
            );
        } catch (IllegalStateException e) {
            log.warn("ZoomStatePersister save, IllegalStateException:\n", e);
        }
    }
}
