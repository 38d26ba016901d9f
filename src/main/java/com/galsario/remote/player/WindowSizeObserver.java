/*
 * Adds a full-screen, opaque media-type overlay window to an activity so that a SizeObserverView,
 * which is given this observer, can follow the window's size. Callers may store a Message and a
 * size listener on the observer. attach has to run after the activity's window is attached,
 * because the overlay borrows the decor view's window token, and detach removes the overlay again.
 */
package com.galsario.remote.player;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.PixelFormat;
import android.os.Message;
import android.view.WindowManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WindowSizeObserver
{
	private static final Logger logger = LoggerFactory.getLogger("ST-View");
	private final WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams
			(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT,
					WindowManager.LayoutParams.TYPE_APPLICATION_MEDIA,
					WindowManager.LayoutParams.FLAG_FULLSCREEN,
					PixelFormat.OPAQUE);
	private SizeObserverView overlayView;
	private WindowManager windowManager;

	Message message;
	OnWindowSizeChangeListener sizeChangeListener;

	public interface OnWindowSizeChangeListener
	{
		void onWindowSizeChanged(int width, int height);
	}

	public void setMessage(Message message)
	{
		this.message = message;
	}

	public void setSizeChangeListener(OnWindowSizeChangeListener sizeChangeListener)
	{
		this.sizeChangeListener = sizeChangeListener;
	}

	void attach(Activity activity)
	{
		windowManager = activity.getWindowManager();

		layoutParams.token = activity.getWindow().getDecorView().getWindowToken();
		// Resize adjustment lets the overlay shrink when the soft keyboard opens, so its size
		// follows the visible area.
		layoutParams.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;
		overlayView = new SizeObserverView(this, activity);
		windowManager.addView(overlayView, layoutParams);
	}

	@SuppressLint("MissingSuperCall")
	public void detach()
	{
		// Any failure is only printed, including a detach with no earlier attach, and the overlay
		// reference is cleared either way.
		try
		{
			windowManager.removeViewImmediate(overlayView);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		overlayView = null;
	}

}
