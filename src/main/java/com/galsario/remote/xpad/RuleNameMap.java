/*
 * Maps each of sixteen RelativeLayout rule constants to its name as a string, filled once in the
 * constructor so a lookup turns a rule index into readable text. Rules outside this set look up as
 * null.
 */
package com.galsario.remote.xpad;

import android.widget.RelativeLayout;

import java.util.HashMap;

final class RuleNameMap extends HashMap<Integer, String> {
    RuleNameMap() {
        // The rule constants are distinct integers, so no entry replaces another.
        put(RelativeLayout.LEFT_OF, "LEFT_OF");
        put(RelativeLayout.RIGHT_OF, "RIGHT_OF");
        put(RelativeLayout.ABOVE, "ABOVE");
        put(RelativeLayout.BELOW, "BELOW");
        put(RelativeLayout.CENTER_HORIZONTAL, "CENTER_HORIZONTAL");
        put(RelativeLayout.CENTER_IN_PARENT, "CENTER_IN_PARENT");
        put(RelativeLayout.CENTER_VERTICAL, "CENTER_VERTICAL");
        put(RelativeLayout.ALIGN_BASELINE, "ALIGN_BASELINE");
        put(RelativeLayout.ALIGN_BOTTOM, "ALIGN_BOTTOM");
        put(RelativeLayout.ALIGN_LEFT, "ALIGN_LEFT");
        put(RelativeLayout.ALIGN_PARENT_BOTTOM, "ALIGN_PARENT_BOTTOM");
        put(RelativeLayout.ALIGN_PARENT_LEFT, "ALIGN_PARENT_LEFT");
        put(RelativeLayout.ALIGN_PARENT_RIGHT, "ALIGN_PARENT_RIGHT");
        put(RelativeLayout.ALIGN_PARENT_TOP, "ALIGN_PARENT_TOP");
        put(RelativeLayout.ALIGN_RIGHT, "ALIGN_RIGHT");
        put(RelativeLayout.ALIGN_TOP, "ALIGN_TOP");
    }
}
