/*
 * Returns a fresh, unconfigured picture-in-picture parameter builder on each call.
 */
package com.galsario.remote.session;

import android.app.PictureInPictureParams;

public final class PipParamsFactory {
    public static PictureInPictureParams.Builder newBuilder() {
        return new PictureInPictureParams.Builder();
    }
}
