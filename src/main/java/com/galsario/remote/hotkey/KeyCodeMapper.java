/*
 * Turns a hotkey name into the Android key codes to press together, listed in order with modifiers
 * first and the main key last, e.g. "ctrl_c" gives CTRL_LEFT then C, and "opt_mac_esc" gives
 * ALT_LEFT, WINDOW, then ESCAPE. Every call writes its result into one static array field and
 * returns that field, so the result of a call depends on earlier calls when the name is not
 * recognised.
 */
package com.galsario.remote.hotkey;

import android.view.KeyEvent;

public class KeyCodeMapper {
    private static final int MODE_A = 1 << 1;
    private static final int MODE_B = 1;
    private static final int MODE_C = 1 << 0;
    private static final int MODE_D = 1 << 1;
    private static final int MODE_E = 1 | (1 << 1);
    private static final int MODE_F = 1 << 2;
    private static final int MODE_G = 1 | (1 << 2);

    /**
     * Starts empty. Each recognised command replaces it with a new array rather than changing the
     * old one, so a caller keeps its own instance after later matches.
     */
    private static int[] keyCodes = new int[0];

    /**
     * Convert a virtual key to keycodes
     *
     * @param command hotkey name
     * @return vkeycode array
     */
    public static int[] toKeyCodes(final String command) {
        // Matching is exact and case-sensitive, and a null command throws NullPointerException
        // from the switch. An unrecognised name assigns nothing, so the method returns the array
        // from the last recognised call, or the empty starting array if there has been none.
        switch (command) {
            // Several names are aliases for one entry: alt and opt both give ALT_LEFT, as mac and
            // windows below both give WINDOW.
            case "alt":
            case "opt":
                keyCodes = new int[]{KeyEvent.KEYCODE_ALT_LEFT};
                break;
            case "ctrl":
                keyCodes = new int[]{KeyEvent.KEYCODE_CTRL_LEFT};
                break;
            case "shift":
                keyCodes = new int[]{KeyEvent.KEYCODE_SHIFT_LEFT};
                break;
            case "tab":
                keyCodes = new int[]{KeyEvent.KEYCODE_TAB};
                break;
            case "mac":
            case "windows":
                keyCodes = new int[]{KeyEvent.KEYCODE_WINDOW};
                break;
            // A two-key combination: ALT_LEFT is listed before F4.
            case "alt_f4":
                keyCodes = new int[]{KeyEvent.KEYCODE_ALT_LEFT, KeyEvent.KEYCODE_F4};
                break;
            case "del":
                keyCodes = new int[]{KeyEvent.KEYCODE_FORWARD_DEL};
                break;
            case "up":
                keyCodes = new int[]{KeyEvent.KEYCODE_DPAD_UP};
                break;
            case "down":
                keyCodes = new int[]{KeyEvent.KEYCODE_DPAD_DOWN};
                break;
            case "left":
                keyCodes = new int[]{KeyEvent.KEYCODE_DPAD_LEFT};
                break;
            case "right":
                keyCodes = new int[]{KeyEvent.KEYCODE_DPAD_RIGHT};
                break;
            case "esc":
                keyCodes = new int[]{KeyEvent.KEYCODE_ESCAPE};
                break;
            case "f1":
                keyCodes = new int[]{KeyEvent.KEYCODE_F1};
                break;
            case "f2":
                keyCodes = new int[]{KeyEvent.KEYCODE_F2};
                break;
            case "f3":
                keyCodes = new int[]{KeyEvent.KEYCODE_F3};
                break;
            case "f4":
                keyCodes = new int[]{KeyEvent.KEYCODE_F4};
                break;
            case "f5":
                keyCodes = new int[]{KeyEvent.KEYCODE_F5};
                break;
            case "f6":
                keyCodes = new int[]{KeyEvent.KEYCODE_F6};
                break;
            case "f7":
                keyCodes = new int[]{KeyEvent.KEYCODE_F7};
                break;
            case "f8":
                keyCodes = new int[]{KeyEvent.KEYCODE_F8};
                break;
            case "f9":
                keyCodes = new int[]{KeyEvent.KEYCODE_F9};
                break;
            case "f10":
                keyCodes = new int[]{KeyEvent.KEYCODE_F10};
                break;
            case "f11":
                keyCodes = new int[]{KeyEvent.KEYCODE_F11};
                break;
            case "f12":
                keyCodes = new int[]{KeyEvent.KEYCODE_F12};
                break;
            // The mac_ combinations use WINDOW as the modifier, listed before the grave key or the
            // letter.
            case "mac_grave":
                keyCodes = new int[]{KeyEvent.KEYCODE_WINDOW, KeyEvent.KEYCODE_GRAVE};
                break;
            case "mac_v":
                keyCodes = new int[]{KeyEvent.KEYCODE_WINDOW, KeyEvent.KEYCODE_V};
                break;
            case "mac_c":
                keyCodes = new int[]{KeyEvent.KEYCODE_WINDOW, KeyEvent.KEYCODE_C};
                break;
            case "mac_x":
                keyCodes = new int[]{KeyEvent.KEYCODE_WINDOW, KeyEvent.KEYCODE_X};
                break;
            case "mac_z":
                keyCodes = new int[]{KeyEvent.KEYCODE_WINDOW, KeyEvent.KEYCODE_Z};
                break;
            case "mac_w":
                keyCodes = new int[]{KeyEvent.KEYCODE_WINDOW, KeyEvent.KEYCODE_W};
                break;
            case "mac_q":
                keyCodes = new int[]{KeyEvent.KEYCODE_WINDOW, KeyEvent.KEYCODE_Q};
                break;
            // This entry, ctrl_alt_del and the android_ entries hold bare integers instead of
            // KeyEvent constants. Some share a value: win_l and android_back both give 2, and
            // ctrl_alt_del and android_home both give 1.
            case "win_l":
                keyCodes = new int[]{2};
                break;
            case "win_d":
                keyCodes = new int[]{KeyEvent.KEYCODE_WINDOW, KeyEvent.KEYCODE_D};
                break;
            case "ctrl_alt_del":
                keyCodes = new int[]{1};
                break;
            // Ctrl combinations keep the same order, with CTRL_LEFT before the letter.
            case "ctrl_c":
                keyCodes = new int[]{KeyEvent.KEYCODE_CTRL_LEFT, KeyEvent.KEYCODE_C};
                break;
            case "ctrl_x":
                keyCodes = new int[]{KeyEvent.KEYCODE_CTRL_LEFT, KeyEvent.KEYCODE_X};
                break;
            case "ctrl_v":
                keyCodes = new int[]{KeyEvent.KEYCODE_CTRL_LEFT, KeyEvent.KEYCODE_V};
                break;
            // Three keys: both modifiers, ALT_LEFT then WINDOW, come before ESCAPE.
            case "opt_mac_esc":
                keyCodes = new int[]{KeyEvent.KEYCODE_ALT_LEFT, KeyEvent.KEYCODE_WINDOW,
                        KeyEvent.KEYCODE_ESCAPE};
                break;
            case "android_home":
                keyCodes = new int[]{1};
                break;
            case "android_recent":
                keyCodes = new int[]{3};
                break;
            case "android_reboot":
                keyCodes = new int[]{5};
                break;
            case "android_menu":
                keyCodes = new int[]{4};
                break;
            case "android_back":
                keyCodes = new int[]{2};
                break;
            // Nothing is assigned here, so the array left by the last recognised call is returned.
            default:
                break;
        }
        return keyCodes;
    }
}
