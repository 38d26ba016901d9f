/*
 * Generic motion listener that reports the masked action of each generic motion event to an
 * optional callback. The inherited delegate then decides whether the event is consumed.
 */
package app.touch;

import android.view.MotionEvent;
import android.view.View;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HoverMotionListener extends MotionListeners.DelegatingGenericMotionListener {
    private final Logger logger = LoggerFactory.getLogger("ST-Motion");

    private MotionListeners.ActionCallback handler;

    public HoverMotionListener() {
    }

    /**
     * Sets the callback that receives the masked action of every generic motion event.
     */
    public void setHandler(MotionListeners.ActionCallback handler) {
        this.handler = handler;
    }

    @Override
    public boolean onGenericMotion(View v, MotionEvent event) {
        if (handler != null) {
            final int action = event.getActionMasked();
            handler.onAction(action);
        }
        // The callback never affects the return value; only the delegate decides it.
        return super.onGenericMotion(v, event);
    }
}
