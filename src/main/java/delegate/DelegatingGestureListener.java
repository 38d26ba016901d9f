package delegate;

import android.view.MotionEvent;

import androidx.annotation.Nullable;

import com.galsario.utils.gesture.GestureTouchHandler;

/**
 * Passes every callback to the wrapped listener; without one, each callback returns false
 * (not handled).
 */
public class DelegatingGestureListener implements GestureTouchHandler.GestureListener {
    @Nullable
    private final GestureTouchHandler.GestureListener delegate;

    public DelegatingGestureListener(@Nullable GestureTouchHandler.GestureListener delegate) {
        this.delegate = delegate;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return delegate != null && delegate.onDown(e);
    }

    @Override
    public boolean onShowPress(MotionEvent e) {
        return delegate != null && delegate.onShowPress(e);
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return delegate != null && delegate.onSingleTapUp(e);
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent e) {
        return delegate != null && delegate.onDoubleTapEvent(e);
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return delegate != null && delegate.onFling(e1, e2, velocityX, velocityY);
    }

    @Override
    public boolean onLongPress(MotionEvent e) {
        return delegate != null && delegate.onLongPress(e);
    }

    @Override
    public boolean onScroll(MotionEvent e1, float distanceX, float distanceY) {
        return delegate != null && delegate.onScroll(e1, distanceX, distanceY);
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        return delegate != null && delegate.onSingleTapConfirmed(e);
    }
}
