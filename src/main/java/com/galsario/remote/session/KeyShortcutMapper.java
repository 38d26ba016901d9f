/*
 * Maps Ctrl+Alt combinations with Dpad left or right, or a digit from 1 to 9, to private keycodes
 * from 1000001 to 1000011. mapShortcut only considers the first down event of a press; up events
 * and auto-repeats pass the keycode through unchanged. It tries each isCtrlAlt predicate in turn
 * and returns the matching shortcut, or the original keycode if none matches. Every predicate
 * tests the keycode argument, not the event's own keycode, and requires both Ctrl and Alt. Other
 * modifiers such as Shift are not checked, so Ctrl+Alt+Shift+1 still maps.
 */
package com.galsario.remote.session;

import android.view.KeyEvent;

public class KeyShortcutMapper {
    /**
     * Consecutive values: right and left take the first two, then digit n maps to 1000002 + n. For
     * example, digit 9 gives 1000011.
     */
    public static final int SHORTCUT_DPAD_RIGHT = 1000001;
    public static final int SHORTCUT_DPAD_LEFT = 1000002;
    public static final int SHORTCUT_DIGIT_1 = 1000003;
    public static final int SHORTCUT_DIGIT_2 = 1000004;
    public static final int SHORTCUT_DIGIT_3 = 1000005;
    public static final int SHORTCUT_DIGIT_4 = 1000006;
    public static final int SHORTCUT_DIGIT_5 = 1000007;
    public static final int SHORTCUT_DIGIT_6 = 1000008;
    public static final int SHORTCUT_DIGIT_7 = 1000009;
    public static final int SHORTCUT_DIGIT_8 = 1000010;
    public static final int SHORTCUT_DIGIT_9 = 1000011;


    /**
     * map Ctrl + Alt shortcuts on a first key down.
     *
     * @return a keycode represents the shortcut, or the given keycode when no shortcut matches;
     * the shortcut keycodes must not collide with the {@link android.view.KeyEvent} keycodes
     */
    public static int mapShortcut(int keycode, KeyEvent event) {
        int eventAction = event.getAction();
        int repeatCount = event.getRepeatCount();
        // Holding Ctrl+Alt+1 produces SHORTCUT_DIGIT_1 once, then plain KEYCODE_1 for each repeat.
        if (eventAction != KeyEvent.ACTION_DOWN || repeatCount > 0) {
            return keycode;
        }


        // Each predicate checks a distinct keycode, so at most one branch can match and the order
        // of the chain does not change the result.
        if (isCtrlAltDpadRight(keycode, event)) {
            keycode = SHORTCUT_DPAD_RIGHT;
        } else if (isCtrlAltDpadLeft(keycode, event)) {
            keycode = SHORTCUT_DPAD_LEFT;
        } else if (isCtrlAltDigit1(keycode, event)) {
            keycode = SHORTCUT_DIGIT_1;
        } else if (isCtrlAltDigit2(keycode, event)) {
            keycode = SHORTCUT_DIGIT_2;
        } else if (isCtrlAltDigit3(keycode, event)) {
            keycode = SHORTCUT_DIGIT_3;
        } else if (isCtrlAltDigit4(keycode, event)) {
            keycode = SHORTCUT_DIGIT_4;
        } else if (isCtrlAltDigit5(keycode, event)) {
            keycode = SHORTCUT_DIGIT_5;
        } else if (isCtrlAltDigit6(keycode, event)) {
            keycode = SHORTCUT_DIGIT_6;
        } else if (isCtrlAltDigit7(keycode, event)) {
            keycode = SHORTCUT_DIGIT_7;
        } else if (isCtrlAltDigit8(keycode, event)) {
            keycode = SHORTCUT_DIGIT_8;
        } else if (isCtrlAltDigit9(keycode, event)) {
            keycode = SHORTCUT_DIGIT_9;
        }
        // Unchanged when nothing matched. For example, Ctrl+1 without Alt returns KEYCODE_1.
        return keycode;
    }

    /**
     * Public predicates that can be used alone; unlike mapShortcut, they do not check action or
     * repeat count.
     */
    public static boolean isCtrlAltDigit1(int keycode, KeyEvent event) {
        return keycode == KeyEvent.KEYCODE_1 &&
                event.isCtrlPressed() &&
                event.isAltPressed();
    }

    public static boolean isCtrlAltDigit2(int keycode, KeyEvent event) {
        return keycode == KeyEvent.KEYCODE_2 &&
                event.isCtrlPressed() &&
                event.isAltPressed();
    }

    public static boolean isCtrlAltDigit3(int keycode, KeyEvent event) {
        return keycode == KeyEvent.KEYCODE_3 &&
                event.isCtrlPressed() &&
                event.isAltPressed();
    }

    public static boolean isCtrlAltDigit4(int keycode, KeyEvent event) {
        return keycode == KeyEvent.KEYCODE_4 &&
                event.isCtrlPressed() &&
                event.isAltPressed();
    }

    public static boolean isCtrlAltDigit5(int keycode, KeyEvent event) {
        return keycode == KeyEvent.KEYCODE_5 &&
                event.isCtrlPressed() &&
                event.isAltPressed();
    }

    public static boolean isCtrlAltDigit6(int keycode, KeyEvent event) {
        return keycode == KeyEvent.KEYCODE_6 &&
                event.isCtrlPressed() &&
                event.isAltPressed();
    }


    /**
     * The digit predicates differ only in the KeyEvent digit constant they compare against.
     */
    public static boolean isCtrlAltDigit7(int keycode, KeyEvent event) {
        return keycode == KeyEvent.KEYCODE_7 &&
                event.isCtrlPressed() &&
                event.isAltPressed();
    }

    public static boolean isCtrlAltDigit8(int keycode, KeyEvent event) {
        return keycode == KeyEvent.KEYCODE_8 &&
                event.isCtrlPressed() &&
                event.isAltPressed();
    }

    public static boolean isCtrlAltDigit9(int keycode, KeyEvent event) {
        return keycode == KeyEvent.KEYCODE_9 &&
                event.isCtrlPressed() &&
                event.isAltPressed();
    }


    /**
     * Matches on the keycode argument, so a caller can pass a remapped code together with the
     * original event.
     */
    public static boolean isCtrlAltDpadRight(int keycode, KeyEvent event) {
        return keycode == KeyEvent.KEYCODE_DPAD_RIGHT &&
                event.isCtrlPressed() &&
                event.isAltPressed();
    }

    /**
     * Paired with the right-arrow check; each one maps to its own shortcut constant.
     */
    public static boolean isCtrlAltDpadLeft(int keycode, KeyEvent event) {
        return keycode == KeyEvent.KEYCODE_DPAD_LEFT &&
                event.isCtrlPressed() &&
                event.isAltPressed();
    }
}
