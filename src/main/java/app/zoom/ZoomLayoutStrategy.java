/*
 * Callback that ZoomModel.layout invokes to set the model's minimum ratio, ratio and pan from the
 * surface and video sizes.
 */
package app.zoom;

public interface ZoomLayoutStrategy {
    void applyLayout(ZoomModel zoomModel, int surfaceWidth, int surfaceHeight, int videoWidth, int videoHeight);
}
