/*
 * Touch listener that offers each event to a fallback listener first and passes it to the wrapped
 * listener only when the fallback returns false; either listener may be null.
 */
package app.touch;

import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ChainedTouchListener extends DelegatingTouchListener {
    private final Logger log = LoggerFactory.getLogger("ST-Touch");

    private final View.OnTouchListener fallbackListener;

    public ChainedTouchListener(@Nullable View.OnTouchListener wrapped, @Nullable View.OnTouchListener fallbackListener) {
        super(wrapped);
        this.fallbackListener = fallbackListener;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // A null fallback counts as not consuming, so the event goes straight to the wrapped
        // listener.
        final boolean consumeByFallback = fallbackListener != null && fallbackListener.onTouch(view, event);
        // the wrapped listener only sees the event when the fallback did not consume it
        return consumeByFallback || super.onTouch(view, event);
    }
}
