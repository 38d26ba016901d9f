/*
 * Registers drawables on a StateListDrawable for the pressed, selected and fallback states, using
 * shared one-element state arrays.
 */
package com.galsario.remote.utils;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.StateSet;

public class DrawableStateUtils {

    public static final int[] SELECTED_STATE = new int[]{
            android.R.attr.state_selected
    };

    public static final int[] PRESSED_STATE = new int[]{
            android.R.attr.state_pressed
    };

    public static void addPressedState(StateListDrawable ld, Drawable drawable) {
        ld.addState(PRESSED_STATE, drawable);
    }

    public static void addSelectedState(StateListDrawable ld, Drawable drawable) {
        ld.addState(SELECTED_STATE, drawable);
    }

    public static void addDefaultState(StateListDrawable ld, Drawable drawable) {
        // StateListDrawable uses the first added state that matches, so this wildcard entry
        // matches everything and belongs after the pressed and selected entries.
        ld.addState(StateSet.WILD_CARD, drawable);
    }
}
