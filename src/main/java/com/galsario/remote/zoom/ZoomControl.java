/*
 * Turns zoom and pan requests into changes on the one ZoomState it owns, and that state clamps the
 * values and notifies java.util.Observers. zoomAt changes the zoom and offset without notifying
 * and then sends one notification. pan sends its notification through setOffset. Bottom padding
 * requested by several views is summed before it is passed to the state.
 */
package com.galsario.remote.zoom;

import android.util.SparseIntArray;

import com.galsario.remote.utils.StLogger;

import java.util.Observer;

public class ZoomControl {

	/**
	 * Created at DEBUG, so the verbose checks in this class return false and those messages are
	 * skipped.
	 */
	private static final StLogger LOG = StLogger.instance("ST-Video", StLogger.LOG_LEVEL_DEBUG);
	private final ZoomState state;
	/**
	 * Keyed by view id, so sending a new value for the same id replaces that view's share instead
	 * of adding to it.
	 */
	private final SparseIntArray paddingByView = new SparseIntArray();

	public ZoomControl(boolean isBetterEnabled) {
		// The default policy factory gets a reference to this control.
		state = new ZoomState(new AutoPanPolicyFactory(this, isBetterEnabled));
	}

	public ZoomState getState() {
		return state;
	}

	public void setSurfaceSize(int width, int height) {
		state.setSurfaceSize(width, height);
	}

	public void setVideoSize(int width, int height) {
		state.setVideoSize(width, height);
	}


	public void setZoomEnabled(boolean enabled) {
		state.setZoomEnabled(enabled);
	}

	public void setPolicyFactory(ZoomPolicyFactory factory) {
		state.setPolicyFactory(factory);
	}

	public ZoomPolicyFactory getPolicyFactory() {
		return state.getPolicyFactory();
	}

	public void zoomAt(float targetZoom, float zoomPointX, float zoomPointY) {
		if (!state.isZoomEnabled()) {
			if (LOG.wable())
				LOG.w("ZoomControl::zoom zooming support disabled");
			return;
		}

		if (LOG.vable())
			LOG.v("ZoomControl::zoom f:" + targetZoom + " x:" + zoomPointX + " y:" + zoomPointY);
		// Set the desired zoom
		float oldZoom = state.getZoom();
		// setZoom clamps the target and marks a change without notifying, so newZoom can differ
		// from targetZoom.
		float newZoom = state.setZoom(targetZoom, false);

		// Pan appropriately (If fully zoomed out, do nothing)
		float scale = (newZoom - oldZoom) / oldZoom;
		float dX = (zoomPointX - state.getOffsetX()) * scale;
		float dY = (zoomPointY - state.getOffsetY()) * scale;

		if (LOG.vable())
			LOG.v("ZoomControl::zoom oldZoom:" + oldZoom + " newZoom:" + newZoom);
		if (LOG.vable())
			LOG.v("ZoomControl::zoom scale:" + scale + " dx:" + dX + " dy:" + dY);

		if (dX != 0 || dY != 0) {
			int targetX = state.getOffsetX() - (int) dX;
			int targetY = state.getOffsetY() - (int) dY;
			// The int cast truncates and setOffset clamps, so near the edges the point can drift
			// from under the finger.
			state.setOffset(targetX, targetY, false);
		}

		// One notification covers both the zoom change and the offset change.
		state.notifyIfChanged();
	}

	/**
	 * Skips the zoomEnabled check. The offset moves opposite to the delta, so dx=10 at offsetX -50
	 * targets -60 before clamping.
	 */
	public void pan(float dx, float dy) {
		if (LOG.vable())
			LOG.v("ZoomControl::pan dx:" + dx + " dy:" + dy);
		// Pan appropriately
		if (dx != 0 || dy != 0) {
			int targetX = state.getOffsetX() - (int) dx;
			int targetY = state.getOffsetY() - (int) dy;
			state.setOffset(targetX, targetY, true);
		}
	}

	public void setPaddingBottom(int resId, int paddingBottom, AutoPanMode mode) {
		if (LOG.vable())
			LOG.v("ZoomControl::setPaddingBottom viewId:" + resId + " bottom:" + paddingBottom + " mode:" + mode);
		paddingByView.put(resId, paddingBottom);

		// For example, views with 40 and 60 give a padding of 100; sending 0 for the first view
		// later gives 60.
		int total = 0;
		for (int a = 0; a < paddingByView.size(); a++) {
			int key = paddingByView.keyAt(a);
			total += paddingByView.get(key);
		}
		state.setPadding(total, mode);
	}

	public void updateState() {
		state.update();
	}

	public int getPaddingTop() {
		return state.getPaddingTop();
	}

	public int getPaddingBottom() {
		return state.getPaddingBottom();
	}

	public int getPaddingLeft() {
		return state.getPaddingLeft();
	}

	public int getPaddingRight() {
		return state.getPaddingRight();
	}

	/**
	 * Removes every current observer first, so exactly this one is left.
	 */
	public void setObserver(Observer o) {
		state.deleteObservers();
		state.addObserver(o);
	}

	public void addObserver(Observer o) {
		state.addObserver(o);
	}

	public void removeObserver(Observer o) {
		state.deleteObserver(o);
	}
}
