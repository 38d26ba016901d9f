/*
 * Has the decoder render directly onto the view's surface: whichever of the surface and the
 * decoder arrives second links the two, and detaching the surface unhooks it from the decoder.
 * Frame callbacks are not overridden.
 */
package com.galsario.media.video;

import android.view.Surface;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SurfaceDecoderRenderer extends RendererBase {
    private final Logger logger = LoggerFactory.getLogger("ST-Media");

    private Decoder decoder;
    private Surface surface;

    public SurfaceDecoderRenderer(VideoRendererBase renderer) {
        super(renderer);
        logger.trace("");
    }

    @Override
    public void onSurfaceAttached(Surface surface) {
        super.onSurfaceAttached(surface);
        logger.trace("");
        this.surface = surface;
        // If no decoder is set yet, the surface is kept so that setDecoder can hand it over later.
        if (decoder != null) decoder.setSurface(surface);
    }

    @Override
    public void onSurfaceDetached(Surface surface) {
        super.onSurfaceDetached(surface);
        logger.trace("");
        this.surface = null;
        if (decoder != null) decoder.setSurface(null);
    }

    /**
     * Returns this for chaining. A null decoder only clears the reference, and a decoder is given
     * the surface only when one is attached.
     */
    public SurfaceDecoderRenderer setDecoder(Decoder decoder) {
        this.decoder = decoder;
        if (decoder != null && surface != null) {
            decoder.setSurface(surface);
        }
        return this;
    }
}
