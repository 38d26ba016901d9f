package com.galsario.remote.session.widgetview.mouse;

import android.content.Context;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

/**
 * Base for a mouse-key widget, with its image inside a RelativeLayout so that TrackpadController
 * can place it with RelativeLayout rules and margins.
 */
public abstract class MouseKeyView extends RelativeLayout {

    public MouseKeyView(Context context) {
        super(context);
    }

    /**
     * Get imageView for showing image of mouse key
     * @return MouseKey imageView
     */
    public abstract ImageView getImageView();

    /**
     * Sets whether the mouse key image is clickable
     * @param mouseKeyClickable true to make the key clickable
     */
    public abstract void setKeyClickable(boolean mouseKeyClickable);

    /**
     * Implementations may return null, so callers must handle a missing view.
     */
    public interface MouseKeyViewFactory {
        @Nullable
        MouseKeyView createView(Context context);
    }
}
