/*
 * Touch listener that records where a single-finger press lands, in video coordinates, and then
 * passes every event on to the delegate listener.
 */
package app.touch;

import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

import com.galsario.remote.hotkey.PointerPosition;

import zoom.ZoomPoints;
import app.zoom.ZoomController;
import app.zoom.ZoomModel;

public class HotkeyTouchListener extends DelegatingTouchListener {
    private final ZoomController input;

    public HotkeyTouchListener(@Nullable View.OnTouchListener delegate, ZoomController input) {
        super(delegate);
        this.input = input;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        final int action = event.getAction();
        // Only a one-pointer ACTION_DOWN updates the position; moves, releases and multi-touch
        // events go straight to the delegate.
        if (event.getPointerCount() == 1 && action == MotionEvent.ACTION_DOWN) {
            ZoomModel model = input.getModel();
            // A press outside the zoom model's bounds leaves the stored position unchanged. A
            // press inside is mapped to video coordinates and saved in the shared PointerPosition
            // instance.
            if (!model.isOutOfBounds(event.getX(), event.getY())) {
                PointerPosition.getInstance().setPosition(ZoomPoints.toPointF(model.mapToVideo(event.getX(), event.getY())));
            }
        }
        return super.onTouch(v, event);
    }
}
