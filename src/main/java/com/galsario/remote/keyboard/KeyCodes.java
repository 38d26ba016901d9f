/*
 * Defines negative codes for soft keys that have no single Android key code, and maps each primary
 * code to what the keyboard model sends: a category, the key-code sequence for a combination, or
 * the special index and weight for sticky and special keys. Non-negative codes are treated as
 * plain Android key codes throughout, so the negative range never collides with them.
 * KeyboardModelImpl switches on classifyCode and then calls toKeyCodes, getModifierIndex or
 * getStickyWeight for the path it picks.
 */
package com.galsario.remote.keyboard;

import android.inputmethodservice.Keyboard;
import android.view.KeyEvent;

public class KeyCodes {

    /**
     * Each custom code must also be listed in classifyCode; otherwise it falls to UNKNOWN and the
     * model only logs a warning.
     */
    public static final int CODE_HIDE_KEYBOARD = -1;
    public static final int CODE_TOGGLE_KEYBOARD = -2;
    public static final int CODE_SPECIAL_A = -10;
    public static final int CODE_SPECIAL_B = -11;
    public static final int CODE_COMBO_1 = -12;
    public static final int CODE_COMBO_2 = -13;
    public static final int CODE_COMBO_3 = -14;
    public static final int CODE_COMBO_4 = -15;
    public static final int CODE_COMBO_5 = -16;
    public static final int CODE_COMBO_6 = -17;
    public static final int CODE_COMBO_7 = -18;
    public static final int CODE_COMBO_8 = -19;
    public static final int CODE_COMBO_9 = -20;
    public static final int CODE_COMBO_10 = -21;
    public static final int CODE_COMBO_11 = -22;
    public static final int CODE_COMBO_12 = -23;
    public static final int CODE_COMBO_13 = -24;
    public static final int CODE_COMBO_14 = -25;
    public static final int CODE_COMBO_15 = -26;
    public static final int CODE_STICKY_1 = -80;
    public static final int CODE_STICKY_2 = -81;
    public static final int CODE_STICKY_3 = -82;
    public static final int CODE_STICKY_4 = -83;
    public static final int CODE_STICKY_5 = -84;
    public static final int CODE_STICKY_6 = -85;

    /**
     * Gives the weight that KeyboardModelImpl passes to sendKey as the device type: 2 for the six
     * sticky codes and 0 for every other code, including the two special codes.
     */
    public static int getStickyWeight(final int primaryCode) {
        switch (primaryCode) {
            default:
                return 0;
            case CODE_STICKY_1:
            case CODE_STICKY_2:
            case CODE_STICKY_3:
            case CODE_STICKY_4:
            case CODE_STICKY_5:
            case CODE_STICKY_6:
                return 2;
        }
    }

    /**
     * KeyboardModelImpl's press and release handlers switch on these values to decide how a code
     * is sent.
     */
    public static enum KeyCategory {
        UNKNOWN,      // unknown key category
        LOCAL,        // the change only happen on local
        SPECIAL,      // the special key
        KEYCODE,      // the one key,one key code
        KEYCODE_COMB, // the one key,multi key codes combination
    }

    /**
     * Non-negative codes pass through as a one-element array, and combination codes expand to
     * modifiers first and the final key last, e.g. CODE_COMBO_14 gives Ctrl-left, Window, Q. Every
     * other negative code, such as the hide, toggle, special or sticky codes, gives null, which
     * sendKeyCodes logs and ignores.
     */
    public static int[] toKeyCodes(final int primaryCode) {

        if (primaryCode >= 0) {
            // normal keycode
            return new int[] { primaryCode };
        }

        switch (primaryCode) {
            case CODE_COMBO_1:
                return new int[] { KeyEvent.KEYCODE_CTRL_LEFT, KeyEvent.KEYCODE_C };
            case CODE_COMBO_2:
                return new int[] { KeyEvent.KEYCODE_CTRL_LEFT, KeyEvent.KEYCODE_X };
            case CODE_COMBO_3:
                return new int[] { KeyEvent.KEYCODE_CTRL_LEFT, KeyEvent.KEYCODE_V };
            case CODE_COMBO_4:
                return new int[] { KeyEvent.KEYCODE_WINDOW, KeyEvent.KEYCODE_C };
            case CODE_COMBO_5:
                return new int[] { KeyEvent.KEYCODE_WINDOW, KeyEvent.KEYCODE_X };
            case CODE_COMBO_6:
                return new int[] { KeyEvent.KEYCODE_WINDOW, KeyEvent.KEYCODE_V };
            case CODE_COMBO_7:
                return new int[] { KeyEvent.KEYCODE_CTRL_LEFT, KeyEvent.KEYCODE_A };
            case CODE_COMBO_8:
                return new int[] { KeyEvent.KEYCODE_CTRL_LEFT, KeyEvent.KEYCODE_Z };
            case CODE_COMBO_9:
                return new int[] { KeyEvent.KEYCODE_WINDOW, KeyEvent.KEYCODE_D };
            case CODE_COMBO_10:
                return new int[] { KeyEvent.KEYCODE_ALT_LEFT, KeyEvent.KEYCODE_TAB };
            case CODE_COMBO_11:
                return new int[] { KeyEvent.KEYCODE_WINDOW, KeyEvent.KEYCODE_A };
            case CODE_COMBO_12:
                return new int[] { KeyEvent.KEYCODE_WINDOW, KeyEvent.KEYCODE_Z };
            case CODE_COMBO_13:
                return new int[] { KeyEvent.KEYCODE_WINDOW, KeyEvent.KEYCODE_SPACE };
            case CODE_COMBO_14:
                return new int[] { KeyEvent.KEYCODE_CTRL_LEFT, KeyEvent.KEYCODE_WINDOW, KeyEvent.KEYCODE_Q };
            case CODE_COMBO_15:
                return new int[] { KeyEvent.KEYCODE_WINDOW, KeyEvent.KEYCODE_TAB };
            default:
                return null;
        }
    }

    /**
     * Returns a boxed Integer so that null can mean no index. The sticky codes map to 1 through 6,
     * while CODE_SPECIAL_A and CODE_SPECIAL_B reuse 2 and 1; the index becomes the special-key
     * field of the event that sendKey builds.
     */
    public static Integer getModifierIndex(int primaryCode) {
        switch (primaryCode) {
            case CODE_STICKY_1:
                return 1;
            case CODE_STICKY_2:
                return 2;
            case CODE_STICKY_3:
                return 3;
            case CODE_STICKY_4:
                return 4;
            case CODE_STICKY_5:
                return 5;
            case CODE_STICKY_6:
                return 6;
            case CODE_SPECIAL_A:
                return 2;
            case CODE_SPECIAL_B:
                return 1;
            default:
                return null;
        }
    }

    /**
     * Any non-negative value counts as KEYCODE even if no Android key uses it, and negative values
     * not listed below are UNKNOWN.
     */
    public static KeyCategory classifyCode(final int primaryCode) {

        if (primaryCode >= 0) {
            return KeyCategory.KEYCODE;
        }

        switch (primaryCode) {

            // LOCAL OPERATION
            case CODE_HIDE_KEYBOARD:
            case CODE_TOGGLE_KEYBOARD:
                return KeyCategory.LOCAL;

            // KEY COMBINATION
            case CODE_COMBO_1:
            case CODE_COMBO_2:
            case CODE_COMBO_3:
            case CODE_COMBO_4:
            case CODE_COMBO_5:
            case CODE_COMBO_6:
            case CODE_COMBO_7:
            case CODE_COMBO_8:
            case CODE_COMBO_9:
            case CODE_COMBO_10:
            case CODE_COMBO_11:
            case CODE_COMBO_12:
            case CODE_COMBO_13:
            case CODE_COMBO_14:
            case CODE_COMBO_15:
                return KeyCategory.KEYCODE_COMB;

            // SPECIAL OPERATION
            case CODE_SPECIAL_A:
            // Sticky codes are grouped with the special codes, so they travel as special-key
            // events rather than as key codes.
            case CODE_SPECIAL_B:
            case CODE_STICKY_1:
            case CODE_STICKY_2:
            case CODE_STICKY_3:
            case CODE_STICKY_4:
            case CODE_STICKY_5:
            case CODE_STICKY_6:
                return KeyCategory.SPECIAL;

            default:
                return KeyCategory.UNKNOWN;
        }
    }

    /**
     * Android numbers KEYCODE_F1 through KEYCODE_F12 consecutively, so one range check covers all
     * twelve.
     */
    public static boolean isFunctionKey(final int primaryCode) {
        return (primaryCode >= KeyEvent.KEYCODE_F1 && primaryCode <= KeyEvent.KEYCODE_F12);
    }

    /**
     * Reads codes[0], so the key must have at least one code; label and text may print as null.
     */
    static String describeKey(Keyboard.Key prevKey) {
        return "Key{"+
                "code[0]=" + prevKey.codes[0] +
                ", label=" + prevKey.label +
                ", width=" + prevKey.width +
                ", height=" + prevKey.height +
                ", gap=" + prevKey.gap +
                ", sticky=" + prevKey.sticky +
                ", pressed=" + prevKey.pressed +
                ", on=" + prevKey.on +
                ", text=" + prevKey.text +
                ", modifier=" + prevKey.modifier +
                ", repeatable=" + prevKey.repeatable +
                '}';
    }
}
