/*
 * Static helpers that read Android KeyEvents for the key path. They map actions to KeyData
 * actions, translate meta state into the KeyPacketConverter mask bits, and check modifiers,
 * auto-repeat and dead keys. Every method that takes a KeyEvent returns a fixed value for null
 * instead of throwing.
 */
package com.galsario.remote.session.input.key;

import android.view.KeyCharacterMap;
import android.view.KeyEvent;

import annotation.MaybeNull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class KeyEventUtils {
    private static final Logger logger = LoggerFactory.getLogger("ST-Key");

    /**
     * ACTION_MULTIPLE and any unknown action become ACTION_BOTH, which the converters expand into
     * a down and an up.
     */
    public static int toPacketAction(int keyEventAction) {
        final int packetAction;

        switch (keyEventAction) {
            case KeyEvent.ACTION_DOWN:
                packetAction = KeyData.ACTION_DOWN;
                break;
            case KeyEvent.ACTION_UP:
                packetAction = KeyData.ACTION_UP;
                break;
            default:
                packetAction = KeyData.ACTION_BOTH;

        }
        return packetAction;
    }

    /**
     * @param keyEvent the {@link KeyEvent}
     * @return {@link KeyData#ACTION_DOWN}
     * {@link KeyData#ACTION_UP}
     * {@link KeyData#ACTION_BOTH}
     * @see #toPacketAction(int)
     */
    public static int keyAction(@MaybeNull KeyEvent keyEvent) {
        // A null event counts as a full press, so it is later sent as a down and an up.
        if (keyEvent == null) {
            return KeyData.ACTION_BOTH;
        }
        final int action = keyEvent.getAction();
        return toPacketAction(action);
    }

    /**
     * @param androidMetaState Android original state
     * @return The ST version meta state which match the server
     */
    public static int toInternalMetaState(int androidMetaState) {
        // Each Android bit present sets its own mask bit: Shift with Caps Lock on gives 0x00020000
        // | 0x00010000 = 0x00030000. Android bits with no counterpart, such as Scroll Lock, are
        // dropped.
        int metaState = 0;

        if ((androidMetaState & KeyEvent.META_CAPS_LOCK_ON) != 0) {
            metaState |= KeyPacketConverter.META_CAPS_LOCK_MASK;
        }

        if ((androidMetaState & KeyEvent.META_SHIFT_ON) != 0) {
            metaState |= KeyPacketConverter.META_SHIFT_MASK;
        }

        if ((androidMetaState & KeyEvent.META_CTRL_ON) != 0) {
            metaState |= KeyPacketConverter.META_CTRL_MASK;
        }

        if ((androidMetaState & KeyEvent.META_ALT_ON) != 0) {
            metaState |= KeyPacketConverter.META_ALT_MASK;
        }

        if ((androidMetaState & KeyEvent.META_NUM_LOCK_ON) != 0) {
            metaState |= KeyPacketConverter.META_NUM_LOCK_MASK;
        }

        if ((androidMetaState & KeyEvent.META_FUNCTION_ON) != 0) {
            metaState |= KeyPacketConverter.META_FUNCTION_MASK;
        }

        if ((androidMetaState & KeyEvent.META_META_ON) != 0) {
            metaState |= KeyPacketConverter.META_META_MASK;
        }

        return metaState;
    }

    /**
     * Builds the same mask as toInternalMetaState, but reads it through the KeyEvent predicates
     * instead of raw bits.
     */
    public static int metaStateOf(@MaybeNull KeyEvent keyEvent) {
        if (keyEvent == null) {
            return 0;
        }
        int metaState = 0;
        if (keyEvent.isCapsLockOn()) {
            metaState |= KeyPacketConverter.META_CAPS_LOCK_MASK;
        }

        if (keyEvent.isShiftPressed()) {
            metaState |= KeyPacketConverter.META_SHIFT_MASK;
        }
        if (keyEvent.isCtrlPressed()) {
            metaState |= KeyPacketConverter.META_CTRL_MASK;
        }
        if (keyEvent.isAltPressed()) {
            metaState |= KeyPacketConverter.META_ALT_MASK;
        }
        if (keyEvent.isNumLockOn()) {
            metaState |= KeyPacketConverter.META_NUM_LOCK_MASK;
        }
        if (keyEvent.isFunctionPressed()) {
            metaState |= KeyPacketConverter.META_FUNCTION_MASK;
        }
        if (keyEvent.isMetaPressed()) {
            metaState |= KeyPacketConverter.META_META_MASK;
        }
        return metaState;
    }

    /**
     * Lock states do not count as modifiers here, so a state with only Caps Lock on returns false.
     */
    public static boolean hasModifierState(int metaState) {
        return !KeyEvent.metaStateHasNoModifiers(metaState);
    }

    /**
     * Applies the same rule to the event's own meta state.
     */
    public static boolean hasAnyModifier(@MaybeNull KeyEvent keyEvent) {
        if (keyEvent == null) {
            return false;
        }
        return !keyEvent.hasNoModifiers();
    }

    public static boolean isFlagSet(final int metaState, final int flag) {
        return (metaState & flag) != 0;
    }

    /**
     * KeyEvent.hasModifiers is true only when exactly the given modifiers are held, with lock keys
     * ignored.
     */
    public static boolean hasModifiers(@MaybeNull KeyEvent keyEvent, int modifiers) {
        if (keyEvent == null) {
            return false;
        }
        return keyEvent.hasModifiers(modifiers);
    }

    public static boolean isRepeat(@MaybeNull KeyEvent keyEvent) {
        if (keyEvent == null) {
            return false;
        }
        // The first down has repeat count 0; auto-repeated downs count up from 1.
        return keyEvent.getRepeatCount() > 0;
    }

    /**
     * Tests the dead-key flag that getUnicodeChar ORs into its result for a combining accent.
     */
    public static boolean isCombiningAccent(int unicode) {
        return (unicode & KeyCharacterMap.COMBINING_ACCENT) != 0;
    }

    public static boolean hasCombiningAccent(@MaybeNull KeyEvent keyEvent) {
        if (keyEvent == null) {
            return false;
        }
        int unicode = keyEvent.getUnicodeChar();
        return isCombiningAccent(unicode);
    }

    /**
     * Gives a readable name for logs; an unknown action prints as its number.
     */
    public static String keyActionName(@MaybeNull KeyEvent keyEvent) {
        if (keyEvent == null) {
            return "null";
        }
        switch (keyEvent.getAction()) {
            case KeyEvent.ACTION_DOWN:
                return "ACTION_DOWN";
            case KeyEvent.ACTION_UP:
                return "ACTION_UP";
            case KeyEvent.ACTION_MULTIPLE:
                return "ACTION_MULTIPLE";
            default:
                return Integer.toString(keyEvent.getAction());
        }
    }
}
