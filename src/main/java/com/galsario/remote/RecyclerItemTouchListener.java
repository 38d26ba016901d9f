package com.galsario.remote;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Create click and long click events for the items of a recycler view.
 */
public class RecyclerItemTouchListener extends RecyclerView.SimpleOnItemTouchListener {
    final private OnItemClickListener listener;
    final private GestureDetector gestureDetector;

    /*
     | Listener which gets the click events
     | of the recycler view items.
     */
    public interface OnItemClickListener {
        /**
         * Callback when an recycler view item is clicked.
         *
         * @param view     The view has been clicked
         * @param position The position of the clicked item
         */
        void onItemClick(View view, int position);

        /**
         * Callback when an recycler view item is long clicked.
         *
         * @param view     The view has been long clicked
         * @param position The position of the clicked item
         */
        void onItemLongClick(View view, int position);
    }

    /**
     * Both click paths do nothing when the listener is null or no child lies under the touch.
     */
    public RecyclerItemTouchListener(Context context, final RecyclerView recyclerView, OnItemClickListener listener) {
        this.listener = listener;

        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {

            // tap is consumed, similar to onClickListener
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Returning true makes onTouchEvent report the tap's up event, which is what
                // triggers onItemClick.
                return true;
            }

            // long press detection
            @Override
            public void onLongPress(MotionEvent e) {
                // A long press arrives through this callback, not through onTouchEvent's result,
                // so the child is looked up again here.
                View child = recyclerView.findChildViewUnder(e.getX(), e.getY());

                if (child != null && RecyclerItemTouchListener.this.listener != null) {
                    RecyclerItemTouchListener.this.listener.onItemLongClick(child, recyclerView.getChildAdapterPosition(child));
                }
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        View child = rv.findChildViewUnder(e.getX(), e.getY());

        // call click event when the gesture detector reports a single tap
        if (child != null && listener != null && gestureDetector.onTouchEvent(e)) {
            listener.onItemClick(child, rv.getChildAdapterPosition(child));
        }

        // never intercept, the event still goes on to the items
        return false;
    }
}
