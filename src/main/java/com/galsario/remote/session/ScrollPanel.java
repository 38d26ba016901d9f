/*
 * Horizontal strip that lays out its children and lets the user drag them sideways when their
 * total width exceeds the panel. With the AvgLayout attribute, each visible child not tagged as a
 * divider gets an equal share of the width, but never less than AvgWidth dp. Otherwise children
 * keep the widths from the normal layout. Each onLayout recomputes contentWidth and maxScroll and
 * then refreshes arrow and shadow views found in the parent. A GestureDetector moves the content
 * within 0 to maxScroll, and a dragged gesture's release becomes a cancel.
 */
package com.galsario.remote.session;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import resources.AppResourceIds;

import com.galsario.remote.utils.ViewUtil;

public class ScrollPanel extends LinearLayout {
	private boolean scrolled = false;
	private boolean canScroll = false;
	private boolean forceNoScroll = false;
	private int contentWidth;
	private View leftArrow;
	private View rightArrow;
	private View leftShadow;
	private View rightShadow;

	/**
	 * Fallback minimum item width in dp when AvgWidth is absent; the constructor converts it to
	 * pixels.
	 */
	final private int defaultWidth = 60;
	final private String avgLayoutAttr = "AvgLayout";
	final private String avgWidthAttr = "AvgWidth";
	final private String dividerTag = "divider";

	private boolean averageLayout = false;
	/**
	 * Minimum item width in pixels; stays -1 unless average layout is on.
	 */
	private int averageWidth = -1;

	private GestureDetector gestureDetector;
	private ScrollListener scrollListener = null;

	public interface ScrollListener {
		public void onScrolled();
	}

	public ScrollPanel(Context context) {
		this(context, null);
	}

	public ScrollPanel(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Use average width if width is too small
		averageLayout = attrs != null && attrs.getAttributeBooleanValue(null, avgLayoutAttr, false);
		if (averageLayout) {
			// Both attributes are looked up with no namespace, so they must appear unprefixed in
			// the layout XML.
			int width = attrs.getAttributeIntValue(null, avgWidthAttr, defaultWidth);
			averageWidth = ViewUtil.dpToPxRounded(getContext(), width);
		}

		GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
			// distanceX is the previous x minus the current x, so dragging left gives a positive
			// value and scrolls further right. Example: scrollX 50, distanceX 40 and maxScroll 84
			// give 90, which is clamped to 84. The event is reported as consumed in every case.
			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				if (canScroll && !forceNoScroll) {
					int targetScroll = getScrollX() + (int) distanceX;

					if (targetScroll > maxScroll) {
						targetScroll = maxScroll;
					} else if (targetScroll < 0) {
						targetScroll = 0;
					}
					if (scrollListener != null)
						scrollListener.onScrolled();
					scrollTo(targetScroll, 0);
					updateArrows();
					// Marks the gesture as a drag so dispatchTouchEvent turns its ACTION_UP into a
					// cancel.
					scrolled = true;
				}
				return true;
			}
		};

		// -1 until the first layout; canScroll is still false then, so drags move nothing, and
		// updateArrows hides the right arrow because 0 is not below -1.
		maxScroll = -1;

		gestureDetector = new GestureDetector(context, gestureListener);
	}

	/**
	 * Uses the overridable id methods; updateArrows calls setVisibility on all four views, so each
	 * id must resolve inside the given container.
	 */
	private void findArrows(ViewGroup containerLayout) {
		leftArrow = containerLayout.findViewById(leftArrowId());
		rightArrow = containerLayout.findViewById(rightArrowId());
		leftShadow = containerLayout.findViewById(leftShadowId());
		rightShadow = containerLayout.findViewById(rightShadowId());
	}

	/**
	 * A view counts as a divider only when its tag is the string "divider"; a null view, a null
	 * tag or a tag that is not a String (the cast throws and is caught) counts as an item.
	 */
	private boolean isDivider(View view) {
		try {
			if (view != null) {
				String value = (String) view.getTag();
				if (value != null && value.equals(dividerTag)) {
					return true;
				}
			}
		} catch (Exception e) {
		}
		return false;
	}

	private void layoutChildren() {
		int childCount = getChildCount();
		int totalWidth = getWidth();
		int avgItemWidth = 0;
		int leftMargin;
		int topMargin;
		int rightMargin;

		// calculate item width in average layout
		if (averageLayout) {
			int itemCount = 0;
			for (int i = 0; i < childCount; i++) {
				View view = getChildAt(i);
				if (view.getVisibility() != View.GONE) {
					if (isDivider(view)) {
						totalWidth -= view.getWidth();
					} else {
						++itemCount;
					}
				}
			}

			// With no items the whole remaining width is kept, which avoids dividing by zero.
			// Example: width 400, two 2px dividers and four items give 396 / 4 = 99; with
			// averageWidth 120, each item takes 120 instead.
			avgItemWidth = totalWidth;
			if (itemCount != 0) {
				avgItemWidth = totalWidth / itemCount;
			}

			if (avgItemWidth < averageWidth) {
				// Items do not fit at the minimum width, so allow scrolling
				canScroll = true;
				avgItemWidth = averageWidth;
			} else {
				// No need to scroll since all items can be hold in average
				// layout
				canScroll = false;
			}
		}

		// position children and sum up the content width
		int left = 0;
		int right = 0;
		for (int i = 0; i < childCount; i++) {
			View view = getChildAt(i);
			if (view.getVisibility() == View.GONE)
				continue;
			MarginLayoutParams marginLayoutParams = (MarginLayoutParams) view.getLayoutParams();
			// layout to calculated item width in average layout enabled
			if (averageLayout) {
				leftMargin = marginLayoutParams.leftMargin;
				topMargin = 0;
				rightMargin = marginLayoutParams.rightMargin;

				left += leftMargin;
				if (isDivider(view)) {
					// Divider keeps its own width
					topMargin = marginLayoutParams.topMargin;
					right = left + view.getWidth();
					view.layout(left, topMargin, right, view.getHeight());
				} else {
					// Non-divide view gets the average width and the panel's height
					right = left + avgItemWidth;
					view.layout(left, topMargin, right, getHeight());
				}
				left = right + rightMargin;
			} else {
				// Children are only measured here, not laid out
				leftMargin = marginLayoutParams.leftMargin;
				rightMargin = marginLayoutParams.rightMargin;

				int width = view.getWidth();
				left += leftMargin;
				left += width + rightMargin;
			}
		}
		// contentWidth includes every margin. Continuing the example with no margins: four 120px
		// items plus two 2px dividers give 484, so maxScroll is 84.
		contentWidth = left;

		// Calc the max scroll value
		maxScroll = contentWidth - getWidth();
		// This overwrites the canScroll value from the average-layout pass, so dragging depends
		// only on the content being wider than the panel.
		canScroll = maxScroll > 0;
	}

	/**
	 * Left arrow and shadow show once scrolled away from 0, the right ones while scrollX is below
	 * maxScroll; hidden views are INVISIBLE, so they keep their space.
	 */
	private void updateArrows() {
		int scrollX = getScrollX();
		int left = scrollX > 0 ? View.VISIBLE : View.INVISIBLE;
		leftArrow.setVisibility(left);
		leftShadow.setVisibility(left);
		int right = getScrollX() < maxScroll ? View.VISIBLE : View.INVISIBLE;
		rightArrow.setVisibility(right);
		rightShadow.setVisibility(right);
	}

	private int maxScroll;

	/**
	 * The id lookups are protected so a subclass can point the panel at other arrow and shadow
	 * views in its parent.
	 */
	protected int rightArrowId() {
		return AppResourceIds.id.scroll_right_arrow;
	}
	
	protected int rightShadowId() {
		return AppResourceIds.id.scroll_right_shadow;
	}

	protected int leftArrowId() {
		return AppResourceIds.id.scroll_left_arrow;
	}
	
	protected int leftShadowId() {
		return AppResourceIds.id.scroll_left_shadow;
	}

	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		// Reset scroll to the beginning; the next layout recomputes the scroll range
		scrollTo(0, 0);
		// With maxScroll at -1 the right arrow stays hidden until onLayout computes a new range.
		maxScroll = -1;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// The superclass positions the children first; layoutChildren then repositions them in
		// average layout, and the arrows come last because they need the new maxScroll.
		super.onLayout(changed, l, t, r, b);
		layoutChildren();
		findArrows((ViewGroup) getParent());
		updateArrows();
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent e) {
		// The detector sees every event before any child does, so a drag is caught whichever child
		// it starts on.
		gestureDetector.onTouchEvent(e);

		switch (e.getAction()) {
			case MotionEvent.ACTION_DOWN:
				scrolled = false;
				break;
			case MotionEvent.ACTION_UP:
				if (scrolled)
					e.setAction(MotionEvent.ACTION_CANCEL);
				break;
			case MotionEvent.ACTION_CANCEL: {
				scrolled = false;
				break;
			}
		}
		super.dispatchTouchEvent(e);
		
		// The panel reports every event as handled, whatever the children return.
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}

	/**
	 * When true, drags stop moving the content, although layout still computes the scroll range
	 * and arrows.
	 */
	public void setForceNoScroll(boolean forceNoScroll) {
		this.forceNoScroll = forceNoScroll;
	}
	
	public void setOnScrollListener(ScrollListener listener) {
		this.scrollListener = listener;
	}
}
