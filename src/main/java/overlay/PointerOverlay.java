package overlay;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;

import arrowkey.ArrowKeyView;

import com.galsario.remote.pad.v2.R;
import com.galsario.remote.session.input.SessionInputListener;
import com.galsario.remote.session.input.key.KeyData;
import com.galsario.remote.session.widgetview.WidgetPosition;
import com.galsario.remote.session.widgetview.WidgetPositionStore;
import com.galsario.remote.session.widgetview.mouse.KeyPositionRule;

/**
 * The session's floating arrow keys (message 610 shows or hides them, 611/612 place them): each
 * key sends its arrow key to the computer. The place is kept per orientation in the store, as the
 * scroll bar's panel keeps its own.
 */
public class PointerOverlay {
    private final Context context;
    private final ArrowKeyView panel;
    private final WidgetPositionStore settings;

    public PointerOverlay(Context context, RelativeLayout container, WidgetPositionStore settings,
                          SessionInputListener inputDispatcher) {
        this.context = context;
        this.settings = settings;
        panel = new ArrowKeyView(context, null);
        int[] ids = {R.id.arrow_key_up, R.id.arrow_key_down, R.id.arrow_key_left, R.id.arrow_key_right};
        int[] keys = {KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_LEFT,
                KeyEvent.KEYCODE_DPAD_RIGHT};
        for (int i = 0; i < ids.length; i++) {
            final int keyCode = keys[i];
            panel.findViewById(ids[i]).setOnClickListener(v -> {
                inputDispatcher.onKeyEvent(new KeyData.Builder(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode), false).build());
                inputDispatcher.onKeyEvent(new KeyData.Builder(new KeyEvent(KeyEvent.ACTION_UP, keyCode), false).build());
            });
        }
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        Point point = savedPoint();
        if (point == null) {
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        } else {
            // The stored Point keeps top in x and left in y, as the widget editor writes it.
            params.topMargin = point.x;
            params.leftMargin = point.y;
        }
        panel.setVisibility(settings.isEnabled() ? View.VISIBLE : View.GONE);
        container.addView(panel, params);
    }

    private Point savedPoint() {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                ? settings.getLandscapePosition() : settings.getPortraitPosition();
    }

    public void setBottomBound(int bound) {
        KeyPositionRule.setBottomBound(panel, bound);
    }

    public boolean isShowing() {
        return panel.isShown();
    }

    public void show() {
        panel.setVisibility(View.VISIBLE);
    }

    public void hide() {
        panel.setVisibility(View.GONE);
    }

    /**
     * The keys' place for the widget editor; hides them while it edits. -1/-1 when none is stored.
     */
    public WidgetPosition createView(int orientation) {
        hide();
        Point point = orientation == Configuration.ORIENTATION_LANDSCAPE
                ? settings.getLandscapePosition() : settings.getPortraitPosition();
        return new WidgetPosition.WidgetViewInfoBuilder(WidgetPosition.ViewType.ARROWKEY)
                .setTop(point != null ? point.x : -1)
                .setLeft(point != null ? point.y : -1)
                .build();
    }

    /**
     * The editor's new place: applied, stored for the current orientation, shown when enabled.
     */
    public void moveTo(int left, int top) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.topMargin = top;
        params.leftMargin = left;
        panel.setLayoutParams(params);
        Point point = new Point(top, left);
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            settings.setLandscapePosition(point);
        } else {
            settings.setPortraitPosition(point);
        }
        if (settings.isEnabled()) {
            show();
        }
    }
}
