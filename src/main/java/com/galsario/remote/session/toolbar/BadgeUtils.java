/*
 * Decodes an integer state into view properties: bit 0 sets enabled, bit 4 sets visibility, and
 * applyState applies both to a view. It also sets clickability and focusability for exactly 16 and
 * 17. The other helpers only classify a state value.
 */
package com.galsario.remote.session.toolbar;

import android.view.View;

public final class BadgeUtils {
    public static boolean isEnabledFlag(int state) {    // bit 0: enabled
        // Only the lowest bit counts, so 1, 3 and 17 are enabled while 16 is not.
        return 1 == (state & 1);
    }

    public static int visibilityFor(int state) {
        // bit 4: visible
        return 16 == (state & 0x10) ? View.VISIBLE : View.GONE;
    }

    public static boolean isUnknownState(int state) {
        // Returns true for any value outside the six listed, for example 4, 7 or 16.
        return !(state == 0 ||
                state == 1 ||
                state == 2 ||
                state == 3 ||
                state == 5 ||
                state == 6);
    }

    public static boolean isZeroState(int state) {
        return state == 0;
    }

    public static void applyState(View v, int state) {
        if (v == null) return;
        v.setVisibility(visibilityFor(state));
        v.setEnabled(isEnabledFlag(state));

        // 16 (visible, disabled) also blocks clicks and focus, and 17 (visible, enabled) restores
        // them; other states leave both as they were.
        if (16 == state) {
            v.setClickable(false);
            v.setFocusable(false);
        } else if (17 == state) {
            v.setClickable(true);
            v.setFocusable(true);
        }
    }
}
