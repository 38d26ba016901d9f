package com.galsario.remote.session.trackpad;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.galsario.remote.pad.v2.R;
import com.galsario.remote.session.receiver.DataMessageReceiver;

/**
 * Draws the trackpad's cursor (the layout's cursor image) where the cursor is, kept inside the
 * visible picture.
 */
class TrackpadOverlay {
    private final View cursorImage;
    private DataMessageReceiver receiver;
    private int width = Integer.MAX_VALUE;
    private int height = Integer.MAX_VALUE;

    TrackpadOverlay(Context context, RelativeLayout trackpadView, Trackpad trackpad) {
        cursorImage = trackpadView.findViewById(R.id.trackpad_cursor_image);
    }

    void show() {
        cursorImage.setVisibility(View.VISIBLE);
        cursorImage.bringToFront();
    }

    void hide() {
        cursorImage.setVisibility(View.GONE);
    }

    void destroy() {
        hide();
        receiver = null;
    }

    void onScroll(int width, int height) {
        this.width = width;
        this.height = height;
    }

    void moveCursor(int x, int y) {
        cursorImage.setTranslationX(Math.min(x, width - 1));
        cursorImage.setTranslationY(Math.min(y, height - 1));
    }

    void setReceiver(DataMessageReceiver receiver) {
        this.receiver = receiver;
    }
}
