/*
 * Stores the fit-inside scale as the minimum zoom. The current zoom either fills the surface or,
 * when zooming is disabled, is 1.0 with the video centred.
 */
package com.galsario.remote.zoom;

import android.util.Log;

public class ZoomPolicyPhone implements ZoomState.ZoomPolicy {
	private static final String TAG = "IRISVideo";
	private static final boolean DEBUG = false;

	@Override
	public void apply(ZoomState zoomState, int surfaceWidth, int surfaceHeight, int videoWidth, int videoHeight) {

		float hscale = (float)surfaceWidth / (float)videoWidth;
		float vscale = (float)surfaceHeight / (float)videoHeight;

		try {
			int xOffset = 0;
			int yOffset = 0;

			float minzoom = Math.min(hscale, vscale);
			float zoom = Math.max(hscale, vscale);

			if (!zoomState.isZoomEnabled()) {
		    	zoom = 1.0f;

		    	xOffset = (int) (surfaceWidth - videoWidth * zoom) / 2;
		    	yOffset = (int) (surfaceHeight - videoHeight * zoom) / 2;
			} else {
				// Pins the left edge at 0 and aligns the bottom edge with the surface. For
				// example, 1280x720 on a 2340x1080 surface gives zoom 1.828, height 1316 and
				// yOffset -236.
				yOffset = surfaceHeight - (int) (videoHeight * zoom);
			}

		    zoomState.setZoomMin(minzoom);
		    zoomState.setZoom(zoom, true);
		    zoomState.setOffset(xOffset, yOffset, true);
		} catch (Exception e) {
			Log.e(TAG, "ZoomPolicyPhone::apply " + e.toString());
		}
	}
}
