package com.galsario.remote.xpad.bar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Scroller;

import java.util.LinkedList;
import java.util.Queue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Horizontal AdapterView that only keeps views for visible items and reuses removed views from
 * mRecycler. Children cover adapter positions mLeftViewIndex + 1 to mRightViewIndex - 1.
 */
public class HorizontalListView extends
		AdapterView<BaseAdapter> {

	/**
	 * Bit flags combined in the value passed to onAuxiliaryStateChanged, e.g. 3 means items exist
	 * on both sides.
	 */
	public static final int FLAG_HAS_PREVIOUS = 1;
	public static final int FLAG_HAS_NEXT = 2;

	private static final Logger LOG = LoggerFactory.getLogger("ST-XPad");
	
    private BaseAdapter mAdapter;

    private AuxiliaryStateListener mAuxiliaryListener;
    // last state reported to the auxiliary listener
    private int mAuxiliaryState;

    // mLeftViewIndex, mRightViewIndex, mDisplayOffset
    // -invisible items
    // The item with index mLeftViewIndex was deleted.
    private int mLeftViewIndex = -1;
    // The item with index mRightViewIndex was deleted.
    private int mRightViewIndex = -1;
    // the x of start point to draw mLeftView
    private int mDisplayOffset;

    // mCurrentX, mMaxX, mMinX
    // a scroller to make scrolling operation fluently
    private final Scroller mScroller = new Scroller(getContext());
    // record the position of the current scroll or fling
    private int mCurrentX;
    // the max scroll distance of right side for current scroll or fling
    private int mMaxX = Integer.MAX_VALUE;
    // the max scroll distance of left side for current scroll or fling
    private int mMinX = 0;

    // removed views.
    private final Queue<View> mRecycler = new LinkedList<View>();

    private int mSelectedIndex = -1;

    // left offset of first visible xpad_pk_profile_popup_item
    private int mLeftEdge = 0;

    // Flags
    // have the data changed?
    private boolean mDataChanged = false;
    // Scroll to  xpad_pk_profile_popup_item on next layout
    private boolean mScrollToSelection = false;

    /**
    * implementing GestureDetector.OnGestureListener
    */
    private final GestureDetector.OnGestureListener mGestureListener = new GestureDetector.SimpleOnGestureListener() {

		// Compares raw screen coordinates with the child's screen position, so the test does not
		// depend on this view's own offset.
		private boolean hitTest(MotionEvent event, View view) {
			Rect rect = new Rect();
			int[] pos = new int[2];
			view.getLocationOnScreen(pos);

			rect.left = pos[0];
			rect.right = pos[0] + view.getWidth();
			rect.top = pos[1];
			rect.bottom = pos[1] + view.getHeight();

			return rect.contains((int)event.getRawX(), (int)event.getRawY());
		}

        // Stops scrolling when user touch on screen.
        @Override
        public boolean onDown(MotionEvent e) {
            if (!mScroller.isFinished()) {
            	mScroller.forceFinished(true);
            }
            return true;
        }

        /*
        * Gets called when the user flings.
        *
        * If you are going to extend both onDown and onFling, please ensure that the 
        * onDown method returns true, otherwise your onFling will never be called
        *
        * param e1 The first down motion event that started the fling.
        * param e2 The move motion event that triggered the current onFling.
        * param velocityX The velocity of this fling measured in pixels per second along the x axis.
        * param velocityY The velocity of this fling measured in pixels per second along the y axis.
        * return true if the event is consumed, false if the event should continue to be processed.
        */
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                               float velocityY) {

        	// The velocity is negated because a swipe to the left (negative velocityX) must
        	// increase mCurrentX. The scroller stays within mMinX..mMaxX.
        	mScroller.fling(mCurrentX, 0, (int) -velocityX, 0, mMinX,
        			mMaxX, 0, 0); 
        	requestLayout();

            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
			int cnt = getChildCount();
			for (int i = 0; i < cnt; i++) {
				View view = getChildAt(i);
				if (hitTest(e, view)) {
					if ((null != getOnItemLongClickListener())) {
						// Child i shows adapter position mLeftViewIndex + 1 + i, because
						// mLeftViewIndex is the item just left of the first child.
						getOnItemLongClickListener().onItemLongClick(HorizontalListView.this, view,
								mLeftViewIndex + 1 + i, mAdapter.getItemId(mLeftViewIndex + 1 + i));
					}
					break;
				}
			}
		}

        /*
         * Gets called in user scrolling
         */
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2,
                                float distanceX, float distanceY) {
            // Sets up request to update view layout coordinates
        	mCurrentX += (int) distanceX;
        	requestLayout();

            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
			int cnt = getChildCount();
			for (int i = 0; i < cnt; i++) {
				View view = getChildAt(i);
				if (hitTest(e, view)) {
					performItemClick(view, mLeftViewIndex + 1 + i, mAdapter.getItemId(mLeftViewIndex + 1 + i));
					break;
				}
			}

        	return true;
        }
    };

    /**
    * detect scroll and fling operation
    */
    private final GestureDetector mGestureDetector;

    // for mAdapter.registerDataSetObserver()
    private final DataSetObserver mDataObserver = new DataSetObserver() {

        @Override
        public void onChanged() {
            mDataChanged = true;
            
            // give first child view default value
            if(getChildCount() == 0 && mAdapter.getCount() > 0) {
                // Gives onMeasure a child height before the first layout. onLayout then drops all
                // children because mDataChanged is set.
                View view = mAdapter.getView(0, mRecycler.poll(), HorizontalListView.this);
                addAndMeasureChild(view, 0);
            }

            // Invalidates the view so that the onDraw is called.
            invalidate();
            requestLayout();
        }

        @Override
        public void onInvalidated() {
            resetList();
            invalidate();
            requestLayout();
        }

    };

    public HorizontalListView(Context context) {
        this(context, null);
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HorizontalListView(Context context, AttributeSet attrs,
                              int defStyle) {
        super(context, attrs, defStyle);

        mGestureDetector = new GestureDetector(context, mGestureListener);

        reset();
    }

    /**
    * Add the child in layout and measure it within the bounds of this view.
    *
    * param child View to add
    * param viewPos Index to add the view at
    */

    private void addAndMeasureChild(final View child, int viewPos) {
        // Passing true skips requestLayout, so adding views from inside onLayout does not queue
        // another layout pass.
        addViewInLayout(child, viewPos, child.getLayoutParams(), true);
        // AT_MOST keeps each child no wider or taller than this view.
        child.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.AT_MOST),
                      MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.AT_MOST));
    }

    /**
    * fill left and right
    *
    * param delta last scroll x
    */
    private void fillList(final int delta) {
        // get the left edge of all views
        final View lastView = getChildAt(getChildCount() - 1);

        // The edges are read before the views are moved, so delta is added inside the fill loops.
        fillRight(lastView != null ? lastView.getRight() : 0, delta);

		final View firstView = getChildAt(0);

		fillLeft(firstView != null ? firstView.getLeft() : 0, delta);
    }

    /**
    * fill in left margin
    *
    * param leftEdge left edge
    * param delta last scroll x
    */
    private void fillLeft(int leftEdge, final int delta) {
        // fill before the first invisible item
        while (leftEdge + delta > 0 && mLeftViewIndex >= 0) {
            View child = mAdapter.getView(mLeftViewIndex, mRecycler.poll(), this);
            addAndMeasureChild(child, 0);
            final int childW = child.getMeasuredWidth();
            
            leftEdge -= childW;
            mLeftViewIndex--;
            mLeftEdge -= childW;
        }
    }

    /**
    * fill in right margin
    *
    * param rightEdge right edge
    * param delta current scroll x
     */
    private void fillRight(int rightEdge, final int delta) {
        // fill after the last invisible item
        while (rightEdge + delta < getWidth() &&
		       mRightViewIndex < mAdapter.getCount()) {

            // The view is appended at the end. mRightViewIndex then points at the next item to
            // fetch.
            View child = mAdapter.getView(mRightViewIndex, mRecycler.poll(), this);
            addAndMeasureChild(child, -1);
            final int childW = child.getMeasuredWidth();

            rightEdge += childW;
            if (mRightViewIndex == mAdapter.getCount() - 1) {
                // Computed once the last item is added. Example: offset 100, right edge 700, width
                // 500 gives mMaxX 300.
                mMaxX = mDisplayOffset + rightEdge - getWidth();
            }

            if (mMaxX < 0) {
                // Content narrower than the view cannot scroll, so the limit is 0.
                mMaxX = 0;
            }

            mRightViewIndex++;
        }
    }

    private void reset() {
    	mDisplayOffset = 0;
    	mCurrentX = 0;
    	mMaxX = Integer.MAX_VALUE;
    	mMinX = 0;
    	mLeftViewIndex = -1;
    	// With no children, the next fill starts at item 0.
    	mRightViewIndex = 0;
    	mLeftEdge = 0;

        // 0 here makes the next notifyAuxiliaryState report any non-zero state.
        mAuxiliaryState = 0;
    }

    /**
    * check item has previous or next
    */
    private void notifyAuxiliaryState() {
        if (mAuxiliaryListener != null) {
            int auxiliaryState = 0;

            if (mLeftViewIndex >= 0) {
                auxiliaryState |= FLAG_HAS_PREVIOUS;
            }

            if (mRightViewIndex < mAdapter.getCount()) {
                auxiliaryState |= FLAG_HAS_NEXT;
            }

            // The listener is only called when the flags change.
            if (mAuxiliaryState != auxiliaryState) {
                mAuxiliaryState = auxiliaryState;

                mAuxiliaryListener.onAuxiliaryStateChanged(mAuxiliaryState);
            }
        }
    }

    /**
    * positioning the child View
    *
    * param delta current scroll x
    */
    private void positionItems(final int delta) {
        if (getChildCount() > 0) {
            // mLeftEdge is the x of the first child. It moves by delta each pass, and removals and
            // insertions adjust it.
            mLeftEdge += delta;
            int leftEdge = mLeftEdge;

            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);

				int childW = child.getMeasuredWidth();
                
                child.layout(leftEdge, 0, leftEdge + childW,
                             child.getMeasuredHeight());


				// The child's right padding is added as spacing after its measured width.
				leftEdge += childW + child.getPaddingRight();
            }
        }
    }

    /**
    * remove items scrolled out of view and recycle them
    *
    * param delta last scroll x
    */
    private void removeNonVisibleItems(final int delta) {
        View child = getChildAt(0);

        // Checking the left side of XPad profile popup items
        while (child != null && child.getRight() + delta <= 0) {
            mLeftEdge += child.getMeasuredWidth();

            mRecycler.offer(child);
            removeViewInLayout(child);
            mLeftViewIndex++;

            child = getChildAt(0);
        }

        child = getChildAt(getChildCount() - 1);

        // Checking the right side of XPad profile popup items
        while (child != null && child.getLeft() + delta >= getWidth()) {
            mRecycler.offer(child);
            removeViewInLayout(child);
            mRightViewIndex--;

            child = getChildAt(getChildCount() - 1);
        }
    }

    /**
    * reset list view
    */
    private void resetList() {
        reset();
        removeAllViewsInLayout();
        requestLayout();
    }

    /*
    * implements AdapterView
    */

    @Override
    public View getSelectedView() {
        if (mSelectedIndex >= 0) {
            return getChildAt(mSelectedIndex - mLeftViewIndex - 1);
        } else if (getChildCount() > 0) {
            return getChildAt(0);
        } else {
            return null;
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
                            int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // Rebuilds from item 0 but keeps the old offset in mCurrentX. Example: offset 300 gives
        // delta -300, so the rebuilt views land where the old ones were.
        if (mDataChanged) {
            mDataChanged = false;

            int savePoint = mDisplayOffset;
            reset();
            removeAllViewsInLayout();

            mCurrentX = savePoint;
        }

        // scrolling?
        if (mScroller.computeScrollOffset()) {
        	mCurrentX = mScroller.getCurrX();
        }

        // Stops the scroller at a bound, so a fling does not keep posting layouts after the
        // position is clamped.
        if (mCurrentX <= mMinX) {
        	mCurrentX = mMinX;
        	mScroller.forceFinished(true);
        }
        if (mCurrentX >= mMaxX) {
        	mCurrentX = mMaxX;
        	mScroller.forceFinished(true);
        }

        // Example: offset 100, current 140 gives delta -40, so children move 40px left.
        int delta = mDisplayOffset - mCurrentX;

        // remove non-visible XPad profile popup items
        removeNonVisibleItems(delta);
        // fill includes removed views
        fillList(delta);

        // position XPad profile popup items
        positionItems(delta);

        // callback
        notifyAuxiliaryState();

        // updates the current position
        mDisplayOffset = mCurrentX;

        // Each layout pass advances the scroller one step. Posting the next request keeps the
        // animation running until it finishes.
        if (!mScroller.isFinished()) {
            // Keep region marked for redraw possibly because its value was changed.
            post(new Runnable() {
                @Override
                public void run() {
                    // Layout will do a bit of work to display the current scroller movement.
                    requestLayout();
                }
            });
        } else if (mScrollToSelection) {
            scrollToSelection();
        }
    }

    /*
    *  implement View
    */

    @SuppressLint("SwitchIntDef")
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxHeight = 0;

        // The height is the tallest child that is not GONE. The width spec passes through to super
        // unchanged.
        for (int i = 0, ii = getChildCount(); i != ii; ++i) {
            View child = getChildAt(i);

            if (child.getVisibility() != GONE) {
                measureChild(child, widthMeasureSpec, heightMeasureSpec);
                final int childHeight = child.getMeasuredHeight();

                if (childHeight > maxHeight) {
                maxHeight = childHeight;
                }
            }
        }
        setMinimumHeight(maxHeight);

        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int resolvedHeight = resolveSizeAndState(maxHeight, heightMeasureSpec, 0);

        // height is the tallest child unless given exactly
        int measuredHeight;
        if (heightMode != MeasureSpec.EXACTLY) {
            // MEASURED_SIZE_MASK removes the state bits that resolveSizeAndState may add.
            measuredHeight = resolvedHeight & MEASURED_SIZE_MASK;
        } else {
            measuredHeight = MeasureSpec.getSize(heightMeasureSpec);
        }

        super.onMeasure(widthMeasureSpec,
                        MeasureSpec.makeMeasureSpec(measuredHeight, MeasureSpec.EXACTLY));
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
    	// The detector sees every event. The result is true if either the detector or super
    	// consumed it.
    	boolean handled = mGestureDetector.onTouchEvent(ev);

        return super.onTouchEvent(ev) | handled;
    }

    /*
    * Public method     
    */
    public interface AuxiliaryStateListener {
        void onAuxiliaryStateChanged(int flags);
    }

    public void setOnAuxiliaryStateChangeListener(AuxiliaryStateListener listener) {
        mAuxiliaryListener = listener;
        notifyAuxiliaryState();
    }

    @Override
    public BaseAdapter getAdapter() {
        return mAdapter;
    }

    /*
    * Throws IllegalArgumentException if the adapter has no stable ids.
    */ 
    @Override
    public void setAdapter(BaseAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mDataObserver);
        }

        // Recycled views came from the previous adapter, so they are dropped.
        mRecycler.clear();

        mAdapter = adapter;

        if (mAdapter != null) {
            // The adapter must report stable ids, or IllegalArgumentException is thrown.
            if (!mAdapter.hasStableIds()) {
                throw new IllegalArgumentException(
                    "requires stable list item id");
            }

            mAdapter.registerDataSetObserver(mDataObserver);
        }

        resetList();
    }

    @Override
    public void setSelection(int itemIndex) {
    	// The flag keeps the request pending. If there are no children yet, onLayout retries it
    	// later.
    	mScrollToSelection = true;
    	mSelectedIndex = itemIndex;
    	scrollToSelection();		
    }
    
    public void scrollToSelection() {
		final View itemView = getChildAt(0);

        if (itemView != null) {
			final int itemW = itemView.getMeasuredWidth();

			// A width of 0 means the child is not measured yet. The flag stays set, so a later
			// layout retries.
			if (itemW == 0) {
				return;
			}

            // Assumes every item has the first child's width. One item stays visible before the
            // selection. Example: index 5, width 100 gives x 400.
            final int scrollX = ((mSelectedIndex - 1) * itemW);

            mScroller.forceFinished(true);
            // The distance is relative to mDisplayOffset. onLayout clamps the result to
            // mMinX..mMaxX.
            mScroller.startScroll(mCurrentX, 0, scrollX - mDisplayOffset, 0);

            mScrollToSelection = false;

            post(new Runnable() {
                @Override
                public void run() {
                    requestLayout();
                }
            });
        }
    }
}
