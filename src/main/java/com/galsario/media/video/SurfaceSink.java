package com.galsario.media.video;

import android.view.Surface;

/**
 * Receives the surface frames should be drawn into. The encoder passes null to detach it.
 */
public interface SurfaceSink {
    void setSurface(Surface surface);
}
