/*
 * Sends decoder output straight to the view's surface. Whichever of the surface and the decoder
 * arrives second triggers setOutputSurface, and releasing the surface detaches it by passing null.
 * Frames are not processed here, because the decoder renders to the surface itself.
 */
package com.galsario.video;

import android.view.Surface;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SurfaceVideoOutput extends BaseVideoOutput {

    private final Logger logger = LoggerFactory.getLogger("ST-Video");

    private Surface surface;
    private Decoder decoder;

    public SurfaceVideoOutput(VideoViewBase source) {
        super(source);
        logger.trace("");
    }

    @Override
    public void onSurfaceAvailable(Surface surface) {
        super.onSurfaceAvailable(surface);
        logger.trace("");
        this.surface = surface;
        if (decoder != null) {
            decoder.setOutputSurface(surface);
        }
    }

    @Override
    public void onSurfaceReleased(Surface surface) {
        super.onSurfaceReleased(surface);
        logger.trace("");
        this.surface = null;
        if (decoder != null) {
            decoder.setOutputSurface(null);
        }
    }


    /**
     * Attaches immediately if a surface is already available, and returns this so calls can be
     * chained.
     */
    public SurfaceVideoOutput setDecoder(Decoder decoder) {
        this.decoder = decoder;
        if (decoder != null && this.surface != null) {
            decoder.setOutputSurface(this.surface);
        }
        return this;
    }

}
