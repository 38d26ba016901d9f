/*
 * Fits the whole video inside the surface at the largest scale that still shows all of it, centres
 * it, and stores that scale as both the current and the minimum zoom.
 */
package com.galsario.remote.zoom;

import android.util.Log;

public class ZoomPolicyPad implements ZoomState.ZoomPolicy {
	private static final String TAG = "IRISVideo";
	private static final boolean DEBUG = false;

	@Override
	public void apply(ZoomState zoomState, int surfaceWidth, int surfaceHeight, int videoWidth, int videoHeight) {

		float hscale = (float)surfaceWidth / (float)videoWidth;
		float vscale = (float)surfaceHeight / (float)videoHeight;

		try {
			float minzoom = Math.min(hscale, vscale);
			float zoom = Math.min(hscale, vscale);
		
			// For example, 1280x720 in a 1920x1200 surface gives zoom 1.5, an image of 1920x1080,
			// and offsets 0 and 60.
			int xOffset = (int) (surfaceWidth - videoWidth * zoom) / 2;
			int yOffset = (int) (surfaceHeight - videoHeight * zoom) / 2;

		    zoomState.setZoomMin(minzoom);
		    zoomState.setZoom(zoom, true);
		    zoomState.setOffset(xOffset, yOffset, true);
		} catch (Exception e) {
			Log.e(TAG, "ZoomPolicyPad::apply " + e.toString());
		}
	}
}
