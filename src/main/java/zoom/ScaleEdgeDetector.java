/*
 * Forwards scale calls to a wrapped ZoomController, then reports when a refused scale has left the
 * model ratio exactly at its maximum or minimum.
 */
package zoom;

import app.zoom.ForwardingZoomController;
import app.zoom.ZoomController;
import app.zoom.ZoomModel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Detect if the zooming scale reach the max or min value
 */
public class ScaleEdgeDetector extends ForwardingZoomController {
    private final Logger log = LoggerFactory.getLogger("ST-Zoom");

    public interface EdgeListener {
        void onMaxRatio();

        void onMinRatio();
    }

    /**
     * May be null; each callback is guarded, so a null listener only turns notifications off.
     */
    private final EdgeListener listener;

    public ScaleEdgeDetector(ZoomController zoomController, EdgeListener listener) {
        super(zoomController);
        this.listener = listener;
    }

    @Override
    public boolean scale(float scale, final float focusX, final float focusY) {
        boolean ret = super.scale(scale, focusX, focusY);

        // Only a false result is checked. Exact float equality means a ratio just short of a limit
        // fires nothing. Max is tested first, so if max equals min, only onMaxRatio fires.
        if (!ret) {
            ZoomModel model = getModel();
            float ratio = model.getRatio();

            if (ratio == model.getMaxRatio()) {
                if (listener != null) {
                    listener.onMaxRatio();
                }
            } else if (ratio == model.getMinRatio()) {
                if (listener != null) {
                    listener.onMinRatio();
                }
            }
        }

        return ret;
    }
}
