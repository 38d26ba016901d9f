/*
 * Holds the zoom factor, the offset of the scaled video's top-left corner in surface pixels, the
 * video and surface sizes, and the padding, and reports changes as an Observable. Surface and
 * video points relate as surface = video * zoom + offset. Changes to size run the policy's apply
 * and always notify. setZoom and setOffset notify right away only when asked; otherwise the change
 * waits for notifyIfChanged. setPadding keeps only a bottom padding and moves the video vertically
 * according to AutoPanMode.
 */
package com.galsario.remote.zoom;

import android.graphics.PointF;

import com.galsario.remote.utils.StLogger;

import java.util.Observable;

public class ZoomState extends Observable {

	private static final StLogger LOG = StLogger.instance("ST-Video", StLogger.LOG_LEVEL_DEBUG);

	private boolean zoomEnabled = true;
	private float maxZoom = 10;
	private float minZoom = 1;
	/**
	 * Kept within [minZoom, maxZoom] by setZoom.
	 */
	private float zoom = 1;
	private int videoWidth = 0;
	private int videoHeight = 0;
	private int surfaceWidth = 0;
	private int surfaceHeight = 0;
	private int offsetY = 0;
	private int offsetX = 0;
	private int paddingTop = 0;
	private int paddingRight = 0;
	private int paddingBottom = 0;
	private int paddingLeft = 0;
	private ZoomPolicyFactory policyFactory;

	public ZoomState(ZoomPolicyFactory factory) {
		setPolicyFactory(factory);
	}

	public void update() {
		// policyFactory must be non-null; observers are notified even when apply changed nothing.
		policyFactory.getPolicy().apply(this, surfaceWidth, surfaceHeight, videoWidth, videoHeight);
		setChanged();
		notifyObservers();
	}

	public float getZoom() {
		return zoom;
	}

	public void setPolicyFactory(ZoomPolicyFactory factory) {
		this.policyFactory = factory;
	}

	public ZoomPolicyFactory getPolicyFactory() {
		return policyFactory;
	}

	/**
	 * Sets the zoom without regard for right/left borders
	 */
	public float setZoom(float z, boolean isAutoNotify) {
		float oz = zoom;
		// Clamps to the range: 15 gives 10 and 0.5 gives 1.
		zoom = Math.min(maxZoom, z);
		zoom = Math.max(minZoom, zoom);
		if (LOG.vable())
			LOG.v("ZoomState::setZoom z:" + z + " isAutoNotify:" + isAutoNotify + " zoom:" + zoom + " oz:" + oz);
		if (oz != zoom) {
			// Without auto-notify the flag stays set until notifyObservers or notifyIfChanged
			// clears it.
			setChanged();
			if (isAutoNotify) {
				notifyObservers();
			}
		}
		return zoom;
	}

	public void setVideoSize(int width, int height) {
		if (LOG.vable())
			LOG.v("ZoomState::setVideoSize width:" + width + " height:" + height);
		videoWidth = width;
		videoHeight = height;
		update();
	}

	public void setSurfaceSize(int width, int height) {
		if (LOG.vable())
			LOG.v("ZoomState::setSurfaceSize width:" + width + " height:" + height);
		surfaceWidth = width;
		surfaceHeight = height;
		update();
	}

	// clamps the offset to the borders given by the surface, zoomed video and padding
	public void setOffset(int x, int y, boolean isAutoNotify) {
		if (LOG.vable())
			LOG.v("ZoomState::setOffset left:" + x + " top:" + y + " isAutoNotify:" + isAutoNotify);
		// Negative when the scaled video is larger than the surface: a surface of 1000 with a
		// video of 500 at zoom 4 (2000) gives -1000.
		int right = surfaceWidth - (int) (videoWidth * zoom);
		int bottom = surfaceHeight - (int) (videoHeight * zoom);
		if (LOG.vable()) {
			LOG.v("ZoomState::setOffset boundaryX:" + right + " boundaryY:" + bottom + " zoom:" + zoom);
		}
		// min and max cover both cases. In the example above x is clamped to [-1000, 0]. With a
		// smaller video, zoom 1 and width 500, right is 500 and x may range over [0, 500], so the
		// video can sit anywhere inside the surface. Padding widens the range so the video's edge
		// can clear it.
		int borderLeft = Math.min(0 + paddingLeft, right - paddingRight);
		int borderRight = Math.max(0 + paddingLeft, right - paddingRight);
		int borderTop = Math.min(0 + paddingTop, bottom - paddingBottom);
		int borderBottom = Math.max(0 + paddingTop, bottom - paddingBottom);
		if (LOG.vable()) {
			LOG.v("ZoomState::setOffset borderLeft:" + borderLeft + " borderRight:" + borderRight
					+ " borderTop:" + borderTop + " borderBottom:" + borderBottom);
		}
		x = x < borderLeft ? borderLeft : x;
		x = x > borderRight ? borderRight : x;
		y = y < borderTop ? borderTop : y;
		y = y > borderBottom ? borderBottom : y;
		if (LOG.vable())
			LOG.v("ZoomState::setOffset final left:" + x + " top:" + y);
		if (offsetX != x || offsetY != y) {
			offsetX = x;
			offsetY = y;
			setChanged();
			if (isAutoNotify) {
				notifyObservers();
			}
		}
	}

	public void setPadding(int paddingBottom, AutoPanMode mode) {
		if (LOG.vable())
			LOG.v("ZoomState::setPadding bottom:" + paddingBottom + " mode:" + mode);
		// Each call zeroes the other three sides, so only the bottom padding survives.
		paddingTop = 0;
		paddingRight = 0;
		this.paddingBottom = paddingBottom;
		paddingLeft = 0;

		int newBottom = offsetY;
		// Gap between the video's bottom edge and the surface's bottom edge; zero or negative when
		// the video reaches or passes the bottom. It uses the same formula as getScrollRangeY.
		int space = surfaceHeight - offsetY - (int) (videoHeight * zoom);
		switch (mode) {
		case UP:
			if (space > 0) {
				// UP: with a surface of 1000, a scaled video of 800, offset 150 and padding 200,
				// the gap is 50, so newBottom is 1000-200-800 = 0. If the video already passes the
				// bottom, it moves up by the full padding. A gap of at least the padding changes
				// nothing.
				if (space < paddingBottom) {
					newBottom = surfaceHeight - paddingBottom - (int) (videoHeight * zoom);
				}
			} else {
				newBottom -= paddingBottom;
			}
			break;
		case DOWN:
			// DOWN acts only when the gap exceeds the padding and the video's top is above the
			// surface. With a surface of 1000, a scaled video of 1200, offset -500 and padding
			// 100, it moves to -300, and it never moves below 0.
			if (space > paddingBottom) {
				if (newBottom < 0) {
					newBottom = surfaceHeight - paddingBottom - (int) (videoHeight * zoom);
					newBottom = Math.min(newBottom, 0);
				}
			}
			break;		
		}
		// Clamps against the new padding and notifies; any mode other than UP and DOWN keeps the
		// current vertical offset apart from this clamp.
		setOffset(offsetX, newBottom, true);
	}

	public boolean isOutsideVideo(float x, float y) {
		// Takes unscaled video coordinates; points on the edges count as inside.
		return (x < 0 || x > videoWidth || y < 0 || y > videoHeight);
	}
	
	public boolean isOutsideVideoAtZoom(float x, float y) {
		float vX = (x - offsetX) / zoom;
		float vY = (y - offsetY) / zoom;
		return (vX < 0 || vX > videoWidth || vY < 0 || vY > videoHeight);
	}

	/**
	 * Convert from surface coordinates to video coordinates
	 */
	public PointF toVideoCoords(float x, float y) {
		// With zoom 2 and offset (-100, -50), surface (100, 50) maps to video (100, 50).
		float vX = (x - offsetX) / zoom;
		float vY = (y - offsetY) / zoom;
		return new PointF(vX, vY);
	}

	/**
	 * Convert from video coordinates to surface coordinates
	 */
	public PointF toSurfaceCoords(float vX, float vY) {
		float x = (vX * zoom) + offsetX;
		float y = (vY * zoom) + offsetY;
		return new PointF(x, y);
	}

	public boolean isZoomEnabled() {
		return zoomEnabled;
	}

	public void setZoomEnabled(boolean zoomEnabled) {
		this.zoomEnabled = zoomEnabled;
	}

	public int getOffsetY() {
		return offsetY;
	}

	public int getOffsetX() {
		return offsetX;
	}
	
	public int getPaddingTop() {
		return paddingTop;
	}

	public int getPaddingRight() {
		return paddingRight;
	}

	public int getPaddingBottom() {
		return paddingBottom;
	}

	public int getPaddingLeft() {
		return paddingLeft;
	}

	public int getScrollRangeY() {
		return surfaceHeight - (int) (videoHeight * zoom) - offsetY;
	}

	public int getScrollRangeX() {
		return surfaceWidth - (int) (videoWidth * zoom) - offsetX;
	}

	/**
	 * The current zoom is not clamped again; the new minimum applies from the next setZoom.
	 */
	public void setMinZoom(float minZoom) {
		this.minZoom = minZoom;
	}

	public void notifyIfChanged() {
		if (hasChanged()) {
			notifyObservers();
		}
	}

	public int getVideoWidth() {
		return videoWidth;
	}

	public int getVideoHeight() {
		return videoHeight;
	}
}
