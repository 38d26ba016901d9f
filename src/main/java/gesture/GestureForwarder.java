/*
 * Forwards each gesture callback to an optional listener and, when the listener is absent or
 * declines the event, falls back to the no-op base listener's result.
 */
package gesture;

import android.view.MotionEvent;

import com.galsario.utils.gesture.GestureTouchHandler;

public class GestureForwarder extends GestureTouchHandler.NoOpGestureListener {
	/**
	 * May be null; every callback checks it before forwarding.
	 */
	private final GestureTouchHandler.GestureListener listener;

	public GestureForwarder( GestureTouchHandler.GestureListener listener ) {
		this.listener = listener;
	}

	/**
	 * Because of the short-circuit or, the base method runs only when the listener is null or
	 * returns false; a true from the listener is returned directly.
	 */
	@Override
	public boolean onDown( MotionEvent ev ) {
		boolean consume = listener != null && listener.onDown( ev );
		return consume || super.onDown( ev );
	}

	@Override
	public boolean onScroll( MotionEvent e1, float dx, float dy ) {
		boolean consume = listener != null && listener.onScroll( e1, dx, dy );
		return consume || super.onScroll( e1, dx, dy );
	}

	@Override
	public boolean onShowPress( MotionEvent ev ) {
		boolean consume = listener != null && listener.onShowPress( ev );
		return consume || super.onShowPress( ev );
	}

	@Override
	public boolean onSingleTapUp( MotionEvent ev ) {
		boolean consume = listener != null && listener.onSingleTapUp( ev );
		return consume || super.onSingleTapUp( ev );
	}

	@Override
	public boolean onDoubleTapEvent( MotionEvent ev ) {
		boolean consume = listener != null && listener.onDoubleTapEvent( ev );
		return consume || super.onDoubleTapEvent( ev );
	}

	/**
	 * Both events and both velocities pass through unchanged; the same consume-or-fallback pattern
	 * applies.
	 */
	@Override
	public boolean onFling( MotionEvent e1, MotionEvent e2, float dx, float dy ) {
		boolean consume = listener != null && listener.onFling( e1, e2, dx, dy );
		return consume || super.onFling( e1, e2, dx, dy );
	}

	@Override
	public boolean onLongPress( MotionEvent ev ) {
		boolean consume = listener != null && listener.onLongPress( ev );
		return consume || super.onLongPress( ev );
	}

	@Override
	public boolean onSingleTapConfirmed( MotionEvent ev ) {
		boolean consume = listener != null && listener.onSingleTapConfirmed( ev );
		return consume || super.onSingleTapConfirmed( ev );
	}

}
