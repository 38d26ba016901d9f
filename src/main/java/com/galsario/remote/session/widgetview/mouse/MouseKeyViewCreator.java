/*
 * Factory that builds the left or right mouse key view for the type given at construction.
 */
package com.galsario.remote.session.widgetview.mouse;

import android.content.Context;

import com.galsario.remote.session.widgetview.WidgetPosition;

public class MouseKeyViewCreator implements MouseKeyView.MouseKeyViewFactory {
    private final WidgetPosition.ViewType keyType;

    public MouseKeyViewCreator(WidgetPosition.ViewType type) {
        this.keyType = type;
    }

    @Override
    public MouseKeyView createView(Context context) {
        // Returns null for a null type or context, and also, after the switch, for any type other
        // than the two mouse keys.
        if (keyType == null || context == null) {
            return null;
        }
        switch (this.keyType) {
            case MOUSELEFT:
                return new LeftMouseKeyView(context);
            case MOUSERIGHT:
                return new RightMouseKeyView(context);
        }
        return null;
    }
}
