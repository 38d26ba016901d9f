/*
 * Lets a card take horizontal drags by stopping its parent from intercepting them, while still
 * letting the parent take vertical scrolls. Each move event is compared with the one before it,
 * and the parent is then blocked or released. Any action other than down or move releases the
 * parent again.
 */
package com.galsario.remote.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.google.android.material.card.MaterialCardView;

/**
 * A wrapper class of {@link MaterialCardView} that keeps its parent from intercepting mainly horizontal touch moves.
 */
public class TouchInterceptCardView extends MaterialCardView {
    private float lastRawX;
    private float lastRawY;

    public TouchInterceptCardView(Context context) {
        super(context);
    }

    public TouchInterceptCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TouchInterceptCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                this.lastRawX = ev.getRawX();
                this.lastRawY = ev.getRawY();
                // The parent is blocked right from the first touch, before any direction is known.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                float moveXDistance = Math.abs(ev.getRawX() - this.lastRawX);
                float moveYDistance = Math.abs(ev.getRawY() - this.lastRawY);
                // The parent is released when the gesture is mostly vertical or has no horizontal
                // move. An equal split such as dx 5, dy 5 keeps the parent blocked, since 5 < 5 is
                // false.
                if ((moveXDistance < moveYDistance) || moveXDistance <= 0) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                } else {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                // Each move is measured from the previous event, not from the touch start.
                this.lastRawX = ev.getRawX();
                this.lastRawY = ev.getRawY();
                break;
            default:
                getParent().requestDisallowInterceptTouchEvent(false);

        }

        // Whether the card itself intercepts is left to the base class.
        return super.onInterceptTouchEvent(ev);
    }


}
