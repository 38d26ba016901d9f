/*
 * Forwards each touch event to an optional wrapped listener and returns its answer; with no
 * wrapped listener every event is reported as not consumed.
 */
package app.touch;

import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

public class DelegatingTouchListener implements View.OnTouchListener {
    @Nullable private final View.OnTouchListener wrappedListener;

    public DelegatingTouchListener(@Nullable View.OnTouchListener wrappedListener) {
        this.wrappedListener = wrappedListener;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        return wrappedListener == null ? false : wrappedListener.onTouch(view, event);
    }
}
