/*
 * Draws Android's horizontal AbsSeekBar turned a quarter turn and maps touch and D-pad input onto
 * that rotation. Its size comes from setWidthAndHeight, not from layout, so that call must come
 * before measuring. A touch drag sets progress from the finger's height: the bottom padding edge
 * is zero and the top padding edge is max. Each change is reported to the class's own
 * OnSeekBarChangeListener. Releasing or cancelling the touch snaps progress back to 50.
 */
package com.galsario.remote.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.AbsSeekBar;

import com.galsario.remote.pad.v2.R;

public class StVerticalSeekBar extends AbsSeekBar {
	/**
	 * Set only by setWidthAndHeight. onMeasure reports these as the view size, and onDraw uses the
	 * height to shift the rotated canvas.
	 */
	private int measuredHeight;
	private int measuredWidth;
	/**
	 * Kept by the setThumb override so that updateThumbPosition can move the thumb.
	 */
	private Drawable thumb ;
	private OnSeekBarChangeListener changeListener;

	public interface OnSeekBarChangeListener {
		void onStartTrackingTouch(StVerticalSeekBar seekBar);

		void onStopTrackingTouch(StVerticalSeekBar seekBar);

		void onProgressChanged(StVerticalSeekBar seekBar, int progress);
	}
	
	public StVerticalSeekBar(Context context) {
		// Only this constructor enables long-click, starts at progress 50 and installs the two
		// drawables. The other two constructors leave these to the style.
		this(context, null);
		this.setLongClickable(true);
		this.setProgress(50);
		setProgressDrawable(context.getResources().getDrawable(R.drawable.xpad_scrollbar_bg_default));
		setThumb(context.getResources().getDrawable(R.drawable.xpad_scrollbar_nub));
	}

	public StVerticalSeekBar(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.seekBarStyle);
	}

	public StVerticalSeekBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	

	public void setOnSeekBarChangeListener(OnSeekBarChangeListener onSeekBarChangeListener) {
		this.changeListener = onSeekBarChangeListener;
	}
	
	
	/**
	 * This is called when the user starts a touch.
	 */
	void notifyStartTrackingTouch() {
		if (changeListener != null) {
			changeListener.onStartTrackingTouch(this);
		}
	}

	/**
	 * This is called when the user either releases his touch or the touch is
	 * canceled.
	 */
	void notifyStopTrackingTouch() {
		if (changeListener != null) {
			changeListener.onStopTrackingTouch(this);
		}
	}
	
	/**
	 * Repositions the thumb drawable for the given scale.
	 */
	void updateThumbPosition(float scale, boolean fromUser) {
		if (thumb != null) {
			layoutThumb(getHeight(), thumb, scale, Integer.MIN_VALUE);
			invalidate();
		}
	}
	

	private void layoutThumb(int containerWidth, final Drawable d, float scale, int offset) {
		int dw = containerWidth - getPaddingLeft() - getPaddingRight();

		final int thumbWidth = d.getIntrinsicWidth();
		final int thumbHeight = d.getIntrinsicHeight();
		// Travel length for the thumb's left edge. For example, width 200 with no padding, a
		// 20-pixel thumb and offset 0 gives 180, so scale 0.5 places the thumb from 90 to 110.
		final int trackWidth = dw - thumbWidth + getThumbOffset() * 2;
		final int thumbPos = (int) (scale * trackWidth);

		int top, bottom;
		if (offset == Integer.MIN_VALUE) {
			Rect oldBounds = d.getBounds();
			top = oldBounds.top;
			bottom = oldBounds.bottom;
		} else {
			top = offset;
			bottom = offset + thumbHeight;
		}
		d.setBounds(thumbPos, top, thumbPos + thumbWidth, bottom);
	}

	@Override
	protected void onDraw(Canvas c) {
		// Rotating by -90 degrees stands the horizontal track upright, and shifting by the height
		// brings it back into view, so the track's start sits at the bottom.
		c.rotate(-90);
		c.translate(-measuredHeight, 0);
		super.onDraw(c);
	}

	public void setWidthAndHeight(int measuredWidth, int measuredHeight) {
		this.measuredWidth = measuredWidth;
		this.measuredHeight = measuredHeight;
	}
	
	@Override
	protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Ignores the measure specs. Without an earlier setWidthAndHeight call, the view measures
		// 0 by 0.
		setMeasuredDimension(measuredWidth, measuredHeight);
	}
	
	@Override
	public void setThumb(Drawable thumb) {
		this.thumb = thumb;
		super.setThumb(thumb);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Width and height are swapped so the superclass lays its track along the view's height,
		// which matches the rotated drawing.
		super.onSizeChanged(h, w, oldw, oldh);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			setPressed(true);
			notifyStartTrackingTouch();
			setProgressFromTouch(event);
			break;
		case MotionEvent.ACTION_MOVE:
			setProgressFromTouch(event);
			requestParentDisallowIntercept();
			break;
		case MotionEvent.ACTION_UP:
			// On release, the listener first gets the final touch value, then onStopTrackingTouch.
			// Progress then resets to 50 without an onProgressChanged call.
			setProgressFromTouch(event);
			notifyStopTrackingTouch();
			setPressed(false);
			setProgress(50);
			break;
		case MotionEvent.ACTION_CANCEL:
			notifyStopTrackingTouch();
			setPressed(false);
			setProgress(50);
			break;
		}
		return true;
	}

	private void setProgressFromTouch(MotionEvent event) {
		final int height = getHeight();
		final int available = height - getPaddingBottom() - getPaddingTop();
		int y = (int) event.getY();

		float scale;
		// A touch below the bottom padding clamps to 0 and one above the top padding clamps to 1.
		// Example: height 200, paddings 10, y 100 gives (200-10-100)/180 = 0.5, so progress is 50
		// when max is 100.
		if (y > height - getPaddingBottom()) {
			scale = 0;
		} else if (y < getPaddingTop()) {
			scale = 1;
		} else {
			scale = (float) (height - getPaddingBottom() - y) / (float) available;
		}
		final int max = getMax();
		final float progress = scale ;

		setProgress((int) (progress * max));
		// The listener is called on every touch step, even when progress has not changed.
		if (changeListener != null) {
			changeListener.onProgressChanged(this, getProgress());
		}
	}

	/**
	 * Keeps the parent from intercepting the ongoing touch gesture.
	 */
	private void requestParentDisallowIntercept() {
		if (getParent() != null)
			getParent().requestDisallowInterceptTouchEvent(true);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only key-down events are handled. Key-up events return false without being dispatched.
		boolean result = false;
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			KeyEvent fakeEvent = null;
			// Arrows are turned a quarter turn to match the rotated drawing, so up and down move
			// along the track the way right and left do for the superclass. Any other key is
			// re-sent as a new down event that carries only its key code.
			switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_DPAD_UP:
				fakeEvent = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT);
				break;
			case KeyEvent.KEYCODE_DPAD_LEFT:
				fakeEvent = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN);
				break;
			case KeyEvent.KEYCODE_DPAD_DOWN:
				fakeEvent = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT);
				break;
			case KeyEvent.KEYCODE_DPAD_RIGHT:
				fakeEvent = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP);
				break;
			default:
				fakeEvent = new KeyEvent(KeyEvent.ACTION_DOWN, event.getKeyCode());
			}
			result = fakeEvent.dispatch(this);
		}
		return result;
	}

}
