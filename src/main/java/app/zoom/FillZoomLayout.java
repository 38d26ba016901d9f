/*
 * Layout strategy that, on a portrait or square surface, scales the video to cover the surface and
 * aligns it to the bottom. On a landscape surface it fits and centers the video instead. In both
 * cases the fit scale becomes the zoom floor.
 */
package app.zoom;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FillZoomLayout implements ZoomLayoutStrategy {
    private static final boolean DEBUG = BuildConfig.DEBUG;
    private final Logger logger = LoggerFactory.getLogger("ST-Zoom");

    public FillZoomLayout() {
    }

    @Override
    public void applyLayout(ZoomModel model, int surfaceWidth, int surfaceHeight, int videoWidth, int videoHeight) {
        // Example: a 600x1000 surface with a 300x1000 video gives scales 2.0 and 1.0, so the ratio
        // is 2.0, the scaled height is 2000, and pan_y = 1000 - 2000 = -1000, which hides the top
        // half.
        float fillScaleH = ((float) surfaceWidth) / ((float) videoWidth);
        float fillScaleV = ((float) surfaceHeight) / ((float) videoHeight);
        float minRatio = Math.min(fillScaleH, fillScaleV);
        float ratio = Math.max(fillScaleH, fillScaleV);
        int pan_x = 0;
        int pan_y = surfaceHeight - ((int) (((float) videoHeight) * ratio));
        // On a landscape surface the whole video is fitted and centered instead
        if (surfaceWidth > surfaceHeight) {
            ratio = Math.min(fillScaleH, fillScaleV);
            pan_x = (surfaceWidth - ((int) (((float) videoWidth) * ratio))) / 2;
            pan_y = (surfaceHeight - ((int) (((float) videoHeight) * ratio))) / 2;
        }
        // The minimum is set before the ratio because setRatio clamps to it. The pan is set last
        // because setPan clamps using the ratio the model actually stored.
        model.setMinRatio(minRatio);
        model.setRatio(ratio, true);
        model.setPan(pan_x, pan_y, true);
    }
}
