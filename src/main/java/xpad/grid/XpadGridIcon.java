/*
 * Defines the fixed set of icons a grid can show for keyboard keys and mouse buttons, each linking
 * a drawable resource, an EventCode and an optional label. The icons sit in six static arrays
 * grouped by kind. fromEventCode and getResourceId search those arrays for a code and return the
 * shared instance or its drawable id, while getGroupType reduces a code to a group number. All
 * fields are final, so the table entries returned are the same instances for every caller.
 */
package xpad.grid;

import androidx.annotation.Nullable;

import resources.AppResourceIds;

import com.galsario.remote.xpad.profile.dao.EventCode;

public class XpadGridIcon {
    /**
     * This is the value getResourceId returns for a matching code.
     */
    public final int resourceId;
    public final EventCode eventCode;
    /**
     * data1 and data2 are set only by the four-argument constructor; every icon in the static
     * tables has both at 0.
     */
    public final int data1;
    public final int data2;
    /**
     * Null for icons built without a label, such as the mouse icons; labels like "Page\nDown"
     * contain a line break.
     */
    @Nullable
    public final String title;

    /**
     * 26 letter icons, A to Z in order; the lookups scan this array only for codes whose ordinal
     * lies between KEYCODE_A and KEYCODE_Z.
     */
    public static final XpadGridIcon[] ALPHABET_ICONS = new XpadGridIcon[]{
            new XpadGridIcon(AppResourceIds.Drawable.icon_key_a, EventCode.KEYCODE_A, "A"),
            new XpadGridIcon(AppResourceIds.Drawable.icon_key_b, EventCode.KEYCODE_B, "B"),
            new XpadGridIcon(AppResourceIds.Drawable.icon_key_c, EventCode.KEYCODE_C, "C"),
            new XpadGridIcon(AppResourceIds.Drawable.icon_key_d, EventCode.KEYCODE_D, "D"),
            new XpadGridIcon(AppResourceIds.Drawable.icon_key_e, EventCode.KEYCODE_E, "E"),
            new XpadGridIcon(AppResourceIds.Drawable.icon_key_f, EventCode.KEYCODE_F, "F"),
            new XpadGridIcon(AppResourceIds.Drawable.icon_key_g, EventCode.KEYCODE_G, "G"),
            new XpadGridIcon(AppResourceIds.Drawable.icon_key_h, EventCode.KEYCODE_H, "H"),
            new XpadGridIcon(AppResourceIds.Drawable.icon_key_i, EventCode.KEYCODE_I, "I"),
            new XpadGridIcon(AppResourceIds.Drawable.icon_key_j, EventCode.KEYCODE_J, "J"),
            new XpadGridIcon(AppResourceIds.Drawable.icon_key_k, EventCode.KEYCODE_K, "K"),
            new XpadGridIcon(AppResourceIds.Drawable.icon_key_l, EventCode.KEYCODE_L, "L"),
            new XpadGridIcon(AppResourceIds.Drawable.icon_key_m, EventCode.KEYCODE_M, "M"),
            new XpadGridIcon(AppResourceIds.Drawable.icon_key_n, EventCode.KEYCODE_N, "N"),
            new XpadGridIcon(AppResourceIds.Drawable.icon_key_o, EventCode.KEYCODE_O, "O"),
            new XpadGridIcon(AppResourceIds.Drawable.icon_key_p, EventCode.KEYCODE_P, "P"),
            new XpadGridIcon(AppResourceIds.Drawable.icon_key_q, EventCode.KEYCODE_Q, "Q"),
            new XpadGridIcon(AppResourceIds.Drawable.icon_key_r, EventCode.KEYCODE_R, "R"),
            new XpadGridIcon(AppResourceIds.Drawable.icon_key_s, EventCode.KEYCODE_S, "S"),
            new XpadGridIcon(AppResourceIds.Drawable.icon_key_t, EventCode.KEYCODE_T, "T"),
            new XpadGridIcon(AppResourceIds.Drawable.icon_key_u, EventCode.KEYCODE_U, "U"),
            new XpadGridIcon(AppResourceIds.Drawable.icon_key_v, EventCode.KEYCODE_V, "V"),
            new XpadGridIcon(AppResourceIds.Drawable.icon_key_w, EventCode.KEYCODE_W, "W"),
            new XpadGridIcon(AppResourceIds.Drawable.icon_key_x, EventCode.KEYCODE_X, "X"),
            new XpadGridIcon(AppResourceIds.Drawable.icon_key_y, EventCode.KEYCODE_Y, "Y"),
            new XpadGridIcon(AppResourceIds.Drawable.icon_key_z, EventCode.KEYCODE_Z, "Z")
    };

    /**
     * Ten digit icons, 0 to 9, guarded by the KEYCODE_0 to KEYCODE_9 range in the lookups;
     * getGroupType puts them in group 1.
     */
    public static final XpadGridIcon[] DIGIT_ICONS = new XpadGridIcon[]{
            new XpadGridIcon(AppResourceIds.Drawable.icon_key_0, EventCode.KEYCODE_0, "0"),
            new XpadGridIcon(AppResourceIds.Drawable.icon_key_1, EventCode.KEYCODE_1, "1"),
            new XpadGridIcon(AppResourceIds.Drawable.icon_key_2, EventCode.KEYCODE_2, "2"),
            new XpadGridIcon(AppResourceIds.Drawable.icon_key_3, EventCode.KEYCODE_3, "3"),
            new XpadGridIcon(AppResourceIds.Drawable.icon_key_4, EventCode.KEYCODE_4, "4"),
            new XpadGridIcon(AppResourceIds.Drawable.icon_key_5, EventCode.KEYCODE_5, "5"),
            new XpadGridIcon(AppResourceIds.Drawable.icon_key_6, EventCode.KEYCODE_6, "6"),
            new XpadGridIcon(AppResourceIds.Drawable.icon_key_7, EventCode.KEYCODE_7, "7"),
            new XpadGridIcon(AppResourceIds.Drawable.icon_key_8, EventCode.KEYCODE_8, "8"),
            new XpadGridIcon(AppResourceIds.Drawable.icon_key_9, EventCode.KEYCODE_9, "9"),
    };

    /**
     * Twelve function-key icons, F1 to F12; the lookups scan this array only for codes whose
     * ordinal lies between KEYCODE_F1 and KEYCODE_F9.
     */
    public static final XpadGridIcon[] FUNCTION_KEY_ICONS = new XpadGridIcon[]{
            new XpadGridIcon(AppResourceIds.Drawable.icon_key_f1, EventCode.KEYCODE_F1, "F1"),
            new XpadGridIcon(AppResourceIds.Drawable.icon_key_f2, EventCode.KEYCODE_F2, "F2"),
            new XpadGridIcon(AppResourceIds.Drawable.icon_key_f3, EventCode.KEYCODE_F3, "F3"),
            new XpadGridIcon(AppResourceIds.Drawable.icon_key_f4, EventCode.KEYCODE_F4, "F4"),
            new XpadGridIcon(AppResourceIds.Drawable.icon_key_f5, EventCode.KEYCODE_F5, "F5"),
            new XpadGridIcon(AppResourceIds.Drawable.icon_key_f6, EventCode.KEYCODE_F6, "F6"),
            new XpadGridIcon(AppResourceIds.Drawable.icon_key_f7, EventCode.KEYCODE_F7, "F7"),
            new XpadGridIcon(AppResourceIds.Drawable.icon_key_f8, EventCode.KEYCODE_F8, "F8"),
            new XpadGridIcon(AppResourceIds.Drawable.icon_key_f9, EventCode.KEYCODE_F9, "F9"),
            new XpadGridIcon(AppResourceIds.Drawable.icon_key_f10, EventCode.KEYCODE_F10, "F10"),
            new XpadGridIcon(AppResourceIds.Drawable.icon_key_f11, EventCode.KEYCODE_F11, "F11"),
            new XpadGridIcon(AppResourceIds.Drawable.icon_key_f12, EventCode.KEYCODE_F12, "F12")
    };

    /**
     * Four arrow icons in the order Up, Down, Left, Right. The lookups guard this array with the
     * range KEYCODE_DOWN to KEYCODE_UP, and getGroupType never scans it, so arrows fall into group
     * 0.
     */
    public static final XpadGridIcon[] ARROW_ICONS = new XpadGridIcon[]{
            new XpadGridIcon(AppResourceIds.Drawable.icon_key_up, EventCode.KEYCODE_UP, "Up"),
            new XpadGridIcon(AppResourceIds.Drawable.icon_key_down, EventCode.KEYCODE_DOWN, "Down"),
            new XpadGridIcon(AppResourceIds.Drawable.icon_key_left, EventCode.KEYCODE_LEFT, "Left"),
            new XpadGridIcon(AppResourceIds.Drawable.icon_key_right, EventCode.KEYCODE_RIGHT, "Right")
    };

    /**
     * Thirty keys that are neither letters, digits, function keys nor arrows: modifiers, editing
     * and navigation keys, space and punctuation. The lookups scan this array for any code without
     * a range check, and getGroupType returns 2 for each of them.
     */
    public static final XpadGridIcon[] MODIFIER_ICONS = new XpadGridIcon[]{
            new XpadGridIcon(AppResourceIds.Drawable.icon_key_left_alt, EventCode.KEYCODE_LEFT_ALT, "Alt"),
            new XpadGridIcon(AppResourceIds.Drawable.icon_key_right_alt, EventCode.KEYCODE_RIGHT_ALT, "R-Alt"),
            new XpadGridIcon(AppResourceIds.Drawable.icon_key_backspace, EventCode.KEYCODE_BACKSPACE, "Back\nSpace"),
            new XpadGridIcon(AppResourceIds.Drawable.icon_key_caps_lock, EventCode.KEYCODE_CAPS_LOCK, "Caps\nLock"),
            new XpadGridIcon(AppResourceIds.Drawable.icon_key_left_ctrl, EventCode.KEYCODE_LEFT_CTRL, "Ctrl"),
            new XpadGridIcon(AppResourceIds.Drawable.icon_key_right_ctrl, EventCode.KEYCODE_RIGHT_CTRL, "R-Ctrl"),
            new XpadGridIcon(AppResourceIds.Drawable.icon_key_delete, EventCode.KEYCODE_FORWARD_DEL, "Del"),
            new XpadGridIcon(AppResourceIds.Drawable.icon_key_end, EventCode.KEYCODE_END, "End"),
            new XpadGridIcon(AppResourceIds.Drawable.icon_key_enter, EventCode.KEYCODE_ENTER, "Enter"),
            new XpadGridIcon(AppResourceIds.Drawable.icon_key_escape, EventCode.KEYCODE_ESCAPE, "Esc"),
            new XpadGridIcon(AppResourceIds.Drawable.icon_key_home, EventCode.KEYCODE_HOME, "Home"),
            new XpadGridIcon(AppResourceIds.Drawable.icon_key_insert, EventCode.KEYCODE_INSERT, "Insert"),
            new XpadGridIcon(AppResourceIds.Drawable.icon_key_num_lock, EventCode.KEYCODE_NUM_LOCK, "Num\nLock"),
            new XpadGridIcon(AppResourceIds.Drawable.icon_key_page_down, EventCode.KEYCODE_PAGEDOWN, "Page\nDown"),
            new XpadGridIcon(AppResourceIds.Drawable.icon_key_page_up, EventCode.KEYCODE_PAGEUP, "Page\nUp"),
            new XpadGridIcon(AppResourceIds.Drawable.icon_key_left_shift, EventCode.KEYCODE_LEFT_SHIFT, "Shift"),
            new XpadGridIcon(AppResourceIds.Drawable.icon_key_right_shift, EventCode.KEYCODE_RIGHT_SHIFT, "R-Shift"),
            new XpadGridIcon(AppResourceIds.Drawable.icon_key_space, EventCode.KEYCODE_SPACE, "Space"),
            new XpadGridIcon(AppResourceIds.Drawable.icon_key_tab, EventCode.KEYCODE_TAB, "Tab"),
            new XpadGridIcon(AppResourceIds.Drawable.icon_key_grave, EventCode.KEYCODE_GRAVE, "`"),
            new XpadGridIcon(AppResourceIds.Drawable.icon_key_minus, EventCode.KEYCODE_SUB, "-"),
            new XpadGridIcon(AppResourceIds.Drawable.icon_key_equals, EventCode.KEYCODE_EQUALS, "="),
            new XpadGridIcon(AppResourceIds.Drawable.icon_key_backslash, EventCode.KEYCODE_BACK_SLASH, "\\"),
            new XpadGridIcon(AppResourceIds.Drawable.icon_key_left_bracket, EventCode.KEYCODE_LEFT_BRACKET, "["),
            new XpadGridIcon(AppResourceIds.Drawable.icon_key_right_bracket, EventCode.KEYCODE_RIGHT_BRACKET, "]"),
            new XpadGridIcon(AppResourceIds.Drawable.icon_key_apostrophe, EventCode.KEYCODE_APOSTROPHE, "'"),
            new XpadGridIcon(AppResourceIds.Drawable.icon_key_comma, EventCode.KEYCODE_COMMA, ","),
            new XpadGridIcon(AppResourceIds.Drawable.icon_key_period, EventCode.KEYCODE_PERIOD, "."),
            new XpadGridIcon(AppResourceIds.Drawable.icon_key_slash, EventCode.KEYCODE_SLASH, "/"),
            new XpadGridIcon(AppResourceIds.Drawable.icon_key_semicolon, EventCode.KEYCODE_SEMICOLON, ";")
    };

    /**
     * Three mouse-button icons built without a title; they are searched last by the lookups and
     * get group 0 from getGroupType.
     */
    public static final XpadGridIcon[] MOUSE_ICONS = new XpadGridIcon[]{
            new XpadGridIcon(AppResourceIds.Drawable.icon_mouse_left, EventCode.LEFT_BUTTON_CLICK),
            new XpadGridIcon(AppResourceIds.Drawable.icon_mouse_middle, EventCode.MIDDLE_BUTTON_CLICK),
            new XpadGridIcon(AppResourceIds.Drawable.icon_mouse_right, EventCode.RIGHT_BUTTON_CLICK)
    };

    public XpadGridIcon(int resourceId, EventCode eventCode) {
        this.resourceId = resourceId;
        this.eventCode = eventCode;
        this.data1 = 0;
        this.data2 = 0;
        this.title = null;
    }

    public XpadGridIcon(int resourceId, EventCode eventCode, String title) {
        this.resourceId = resourceId;
        this.eventCode = eventCode;
        this.data1 = 0;
        this.data2 = 0;
        this.title = title;
    }

    /**
     * The only constructor that sets data1 and data2; it leaves title null.
     */
    public XpadGridIcon(int resourceId, EventCode eventCode, int data1, int data2) {
        this.resourceId = resourceId;
        this.eventCode = eventCode;
        this.data1 = data1;
        this.data2 = data2;
        this.title = null;
    }

    /**
     * Returns the shared table entry for a code, or null if no array holds it. Letters, digits,
     * function keys and arrows are each searched only when the code's ordinal lies between the two
     * constants in that check. Finding them therefore depends on EventCode declaring each group
     * contiguously in that order. The modifier and mouse arrays are always searched. A null code
     * throws NullPointerException at the first ordinal call.
     */
    public static XpadGridIcon fromEventCode(EventCode eventCode) {
        // For example, KEYCODE_C passes this range check and is found at index 2.
        if (eventCode.ordinal() >= EventCode.KEYCODE_A.ordinal() && eventCode.ordinal() <= EventCode.KEYCODE_Z.ordinal()) {
            for (int i = 0; i < ALPHABET_ICONS.length; i++) {
                if (ALPHABET_ICONS[i].eventCode == eventCode) {
                    return ALPHABET_ICONS[i];
                }
            }
        }

        if (eventCode.ordinal() >= EventCode.KEYCODE_0.ordinal() && eventCode.ordinal() <= EventCode.KEYCODE_9.ordinal()) {
            for (int i = 0; i < DIGIT_ICONS.length; i++) {
                if (DIGIT_ICONS[i].eventCode == eventCode) {
                    return DIGIT_ICONS[i];
                }
            }
        }

        if (eventCode.ordinal() >= EventCode.KEYCODE_F1.ordinal() && eventCode.ordinal() <= EventCode.KEYCODE_F9.ordinal()) {
            for (int i = 0; i < FUNCTION_KEY_ICONS.length; i++) {
                if (FUNCTION_KEY_ICONS[i].eventCode == eventCode) {
                    return FUNCTION_KEY_ICONS[i];
                }
            }
        }

        if (eventCode.ordinal() >= EventCode.KEYCODE_DOWN.ordinal() && eventCode.ordinal() <= EventCode.KEYCODE_UP.ordinal()) {
            for (int i = 0; i < ARROW_ICONS.length; i++) {
                if (ARROW_ICONS[i].eventCode == eventCode) {
                    return ARROW_ICONS[i];
                }
            }
        }

        // No range check here: a linear scan of all 30 entries.
        for (int i = 0; i < MODIFIER_ICONS.length; i++) {
            if (MODIFIER_ICONS[i].eventCode == eventCode) {
                return MODIFIER_ICONS[i];
            }
        }

        for (int i = 0; i < MOUSE_ICONS.length; i++) {
            if (MOUSE_ICONS[i].eventCode == eventCode) {
                return MOUSE_ICONS[i];
            }
        }

        // Reached for a code found in none of the arrays, or one that failed the range check
        // guarding the array that holds it.
        return null;
    }

    /**
     * Same search order and range checks as fromEventCode, but returns the drawable id; 0 means no
     * icon was found. A null code throws just as in fromEventCode.
     */
    public static int getResourceId(EventCode eventCode) {
        if (eventCode.ordinal() >= EventCode.KEYCODE_A.ordinal() && eventCode.ordinal() <= EventCode.KEYCODE_Z.ordinal()) {
            for (int i = 0; i < ALPHABET_ICONS.length; i++) {
                if (ALPHABET_ICONS[i].eventCode == eventCode) {
                    return ALPHABET_ICONS[i].resourceId;
                }
            }
        }

        if (eventCode.ordinal() >= EventCode.KEYCODE_0.ordinal() && eventCode.ordinal() <= EventCode.KEYCODE_9.ordinal()) {
            for (int i = 0; i < DIGIT_ICONS.length; i++) {
                if (DIGIT_ICONS[i].eventCode == eventCode) {
                    return DIGIT_ICONS[i].resourceId;
                }
            }
        }

        if (eventCode.ordinal() >= EventCode.KEYCODE_F1.ordinal() && eventCode.ordinal() <= EventCode.KEYCODE_F9.ordinal()) {
            for (int i = 0; i < FUNCTION_KEY_ICONS.length; i++) {
                if (FUNCTION_KEY_ICONS[i].eventCode == eventCode) {
                    return FUNCTION_KEY_ICONS[i].resourceId;
                }
            }
        }

        if (eventCode.ordinal() >= EventCode.KEYCODE_DOWN.ordinal() && eventCode.ordinal() <= EventCode.KEYCODE_UP.ordinal()) {
            for (int i = 0; i < ARROW_ICONS.length; i++) {
                if (ARROW_ICONS[i].eventCode == eventCode) {
                    return ARROW_ICONS[i].resourceId;
                }
            }
        }

        for (int i = 0; i < MODIFIER_ICONS.length; i++) {
            if (MODIFIER_ICONS[i].eventCode == eventCode) {
                return MODIFIER_ICONS[i].resourceId;
            }
        }

        for (int i = 0; i < MOUSE_ICONS.length; i++) {
            if (MOUSE_ICONS[i].eventCode == eventCode) {
                return MOUSE_ICONS[i].resourceId;
            }
        }

        return 0;
    }

    /**
     * Maps a code to a group by scanning whole arrays without ordinal checks. Letters give 0,
     * digits and function keys give 1, the modifier array gives 2, and everything else, arrows and
     * mouse buttons included, falls to 0. For example, KEYCODE_F11 gives 1 and KEYCODE_UP gives 0.
     * A null code matches no entry and returns 0.
     */
    public static int getGroupType(EventCode eventCode) {
        for (int i = 0; i < ALPHABET_ICONS.length; i++) {
            if (ALPHABET_ICONS[i].eventCode == eventCode) {
                // Group 0 is also the final fallback, so this value alone cannot tell a letter
                // from an unknown code.
                return 0;
            }
        }

        for (int i = 0; i < DIGIT_ICONS.length; i++) {
            if (DIGIT_ICONS[i].eventCode == eventCode) {
                return 1;
            }
        }

        for (int i = 0; i < FUNCTION_KEY_ICONS.length; i++) {
            if (FUNCTION_KEY_ICONS[i].eventCode == eventCode) {
                return 1;
            }
        }

        for (int i = 0; i < MODIFIER_ICONS.length; i++) {
            if (MODIFIER_ICONS[i].eventCode == eventCode) {
                return 2;
            }
        }

        return 0;
    }

    /**
     * Prints every field under the label XpadGridIconBean; a null title shows as title='null'.
     */
    @Override
    public String toString() {
        return "XpadGridIconBean{" +
                "resourceId=" + resourceId +
                ", eventCode=" + eventCode +
                ", data1=" + data1 +
                ", data2=" + data2 +
                ", title='" + title + '\'' +
                '}';
    }
}
