/*
 * Routes touches on a TextView with links through LinkMovementMethod. On older platform levels it
 * first maps each press and release into layout coordinates and tests it against the laid-out
 * lines before deciding who handles it. getInstance hands out one shared object that every widget
 * can use.
 */
package app.text;

import android.os.Build;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.method.Touch;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * LinkMovementMethod that, below API 35, clears the selection for touches outside the laid-out text
 * instead of passing them on to link handling.
 */
public class LinkTouchMovement extends LinkMovementMethod {
    private static LinkTouchMovement instance;

    private LinkTouchMovement() {
    }

    public static LinkTouchMovement getInstance() {
        if (instance == null)
            instance = new LinkTouchMovement();

        return instance;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer,
                                MotionEvent event) {

        // VANILLA_ICE_CREAM is API 35; from that level on, the superclass handles every event
        // unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            return super.onTouchEvent(widget, buffer, event);
        }

        int action = event.getAction();

        // Moves, cancels and all other actions skip the bounds test and go straight to the
        // superclass.
        if (action == MotionEvent.ACTION_UP
                || action == MotionEvent.ACTION_DOWN) {
            int x = (int) event.getX();
            int y = (int) event.getY();

            // Converts view coordinates to layout coordinates. With a total left padding of 16 and
            // scrollX of 40, a touch at x 30 becomes 30 - 16 + 40 = 54.
            x -= widget.getTotalPaddingLeft();
            y -= widget.getTotalPaddingTop();

            x += widget.getScrollX();
            y += widget.getScrollY();

            Layout layout = widget.getLayout();

            // Touch above or below the text
            if (y < 0 || y > layout.getHeight()) {
                Selection.removeSelection(buffer);
                return Touch.onTouchEvent(widget, buffer, event);
            }

            int line = layout.getLineForVertical(y);

            // Touch left or right of the touched line's text
            if (x < layout.getLineLeft(line) || x > layout.getLineRight(line)) {
                Selection.removeSelection(buffer);
                return Touch.onTouchEvent(widget, buffer, event);
            }
        }

        return super.onTouchEvent(widget, buffer, event);
    }
}
