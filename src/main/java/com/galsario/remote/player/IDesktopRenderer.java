package com.galsario.remote.player;

import android.view.ViewGroup;

/**
 * <p>
 * Fundamental rendering interface allows implementations to use different
 * renderer. <br/>
 * Also allows client to manage the session lifecycle between pause and resume
 * state. <br/>
 * 
 * <p>
 * {@link Callback} interface provides methods to handle event callback from
 * implementation, including view size changed.
 * 
 */
public interface IDesktopRenderer
{
	/**
	 * pauses rendering
	 * 
	 * @return true if it is paused; otherwise returns false.
	 */
	boolean pauseRender();

	/**
	 * resumes rendering
	 * 
	 * @return true if it is resumed; otherwise returns false.
	 */
	boolean resumeRender();
	
	/**
	 * set the zoom parameters
	 */
	void setZoom(float zoom, float x, float y);
	
	/**
	 * Places the rendering view inside the given parent with these layout params.
	 */
	void setTargetView(ViewGroup view, ViewGroup.LayoutParams params);

	static interface Callback
	{
		/**
		 * Reports the new drawing surface size in pixels.
		 */
		void onSurfaceChanged(int w, int h);
	}
	
	/**
	 * Sets the receiver of surface size changes. A later call replaces the earlier receiver.
	 */
	void setCallback(Callback callback);
}
