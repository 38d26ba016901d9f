/*
 * Layout strategy that scales the video by the smaller axis scale so it fits whole inside the
 * surface, makes that scale the zoom floor and centers the picture.
 */
package app.zoom;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FitZoomLayout implements ZoomLayoutStrategy {
    private static final boolean DEBUG = BuildConfig.DEBUG;
    private final Logger logger = LoggerFactory.getLogger("ST-Zoom");

    public FitZoomLayout() {
    }

    @Override
    public void applyLayout(ZoomModel model, int surfaceWidth, int surfaceHeight, int videoWidth, int videoHeight) {
        // Example: a 1000x1000 surface with a 2000x1000 video gives min(0.5, 1.0) = 0.5, a
        // 1000x500 picture and a pan of (0, 250).
        float fit_ratio = Math.min(((float) surfaceWidth) / ((float) videoWidth), ((float) surfaceHeight) / ((float) videoHeight));
        model.setMinRatio(fit_ratio);
        model.setRatio(fit_ratio, true);
        model.setPan((surfaceWidth - ((int) (((float) videoWidth) * fit_ratio))) / 2, (surfaceHeight - ((int) (((float) videoHeight) * fit_ratio))) / 2, true);
    }
}
