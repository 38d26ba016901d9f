package com.galsario.remote.xpad.input.mapping;

import android.view.View;

/**
 * Puts a game pad's input in front of a view's own listeners: what comes from the pad is mapped
 * and sent, the rest goes on to the wrapped listener.
 */
public interface PadInputMapper {
    View.OnGenericMotionListener wrap(View.OnGenericMotionListener listener);

    View.OnKeyListener wrap(View.OnKeyListener listener);
}
