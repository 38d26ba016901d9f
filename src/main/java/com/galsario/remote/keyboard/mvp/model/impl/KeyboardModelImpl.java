/*
 * Turns soft-keyboard primary codes into key events and special-key events for a
 * SessionInputListener, using a meta state derived from the latched sticky keys in the shared key
 * list. For plain keys and combinations, the down events come from onPrimaryCodeReleased and the
 * up events from onPrimaryCode. onPrimaryCode also releases latched sticky modifiers after an
 * ordinary key and routes special, sticky and local codes. stickyKeys remembers latched
 * non-modifier sticky keys so addKeys can latch the matching key in a newly added set, and
 * setKeyboardState decides which Tab combinations keep modifiers latched.
 */
package com.galsario.remote.keyboard.mvp.model.impl;

import android.annotation.SuppressLint;
import android.inputmethodservice.Keyboard;
import android.view.KeyEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.galsario.remote.keyboard.KeyCodes;
import com.galsario.remote.session.input.SessionInputListener;
import com.galsario.remote.session.input.key.KeyData;
import model.KeyboardModel;
import session.control.SessionListener;

public class KeyboardModelImpl implements KeyboardModel {

    private final Logger logger = LoggerFactory.getLogger("ST-Keyboard");

    private final List<Keyboard.Key>     keys       = new ArrayList<>();
    /**
     * Keyed by primary code; holds a sticky non-modifier key while it is on and drops it when
     * onPrimaryCode sees it off.
     */
    private final HashMap<Integer, Keyboard.Key> stickyKeys = new HashMap<>();

    /**
     * Each row pairs a modifier key code with the meta bits that computeMetaState ORs in while
     * that sticky modifier is latched; for example, left Ctrl adds META_CTRL_ON and
     * META_CTRL_LEFT_ON.
     */
    private final int[][] modifierMap = {
        { KeyEvent.KEYCODE_ALT_LEFT,   KeyEvent.META_ALT_ON   | KeyEvent.META_ALT_LEFT_ON    },
        { KeyEvent.KEYCODE_ALT_RIGHT,  KeyEvent.META_ALT_ON   | KeyEvent.META_ALT_RIGHT_ON   },
        { KeyEvent.KEYCODE_CTRL_LEFT,  KeyEvent.META_CTRL_ON  | KeyEvent.META_CTRL_LEFT_ON   },
        { KeyEvent.KEYCODE_CTRL_RIGHT, KeyEvent.META_CTRL_ON  | KeyEvent.META_CTRL_RIGHT_ON  },
        { KeyEvent.KEYCODE_SHIFT_LEFT, KeyEvent.META_SHIFT_ON | KeyEvent.META_SHIFT_LEFT_ON  },
        { KeyEvent.KEYCODE_SHIFT_RIGHT,KeyEvent.META_SHIFT_ON | KeyEvent.META_SHIFT_RIGHT_ON },
    };

    /**
     * Stays 0 until setKeyboardState is called; only 3, 4, 5, 10, 11 and 0xFFFF change how Tab is
     * handled.
     */
    private int keyboardState;

    /**
     * Logging helper; any action other than the three named ones prints as its number.
     */
    private static String actionName(int action) {
        switch (action) {
            case KeyEvent.ACTION_DOWN:
                return "ACTION_DOWN";
            case KeyEvent.ACTION_UP:
                return "ACTION_UP";
            case KeyEvent.ACTION_MULTIPLE:
                return "ACTION_MULTIPLE";
            default:
                return Integer.toString(action);
        }
    }


    private final SessionInputListener sender;

    public KeyboardModelImpl(SessionInputListener keyEventListener) {
        this.sender = keyEventListener;
    }

    /**
     * Returns the first key whose first code matches, or null when no key does.
     */
    @Nullable
    private synchronized Keyboard.Key findKey(final int primaryCode) {
        for (Keyboard.Key key: keys) {
            if (primaryCode == key.codes[0]) {
                return key;
            }
        }
        return null;
    }

    /**
     * Recomputed from key state on each send. For example, caps lock on with right Shift latched
     * gives META_CAPS_LOCK_ON | META_SHIFT_ON | META_SHIFT_RIGHT_ON. Caps lock is checked with
     * isStickyOn, which does not require the modifier flag.
     */
    private synchronized int computeMetaState() {
        int meta = 0;
        if (isStickyOn(KeyEvent.KEYCODE_CAPS_LOCK)) {
            meta |= KeyEvent.META_CAPS_LOCK_ON;
        }
        for (int i = 0; i < this.modifierMap.length; i++) {
            final int modifierCode = this.modifierMap[i][0];
            final int modifierMask = this.modifierMap[i][1];
            if (isModifierOn(modifierCode)) {
                meta |= modifierMask;
            }
        }
        return meta;
    }


    // Tab with Alt held, in the keyboard states listed below
    @SuppressLint("SwitchIntDef")
    private synchronized boolean isSpecialTab(int primaryCode) {
        if (KeyEvent.KEYCODE_TAB != primaryCode) {
            return false;
        }
        // In any other state Alt does not make Tab special, so Tab follows the ordinary path and
        // releases latched modifiers.
        switch (this.keyboardState)
        {
            case 4:
            case 5:
            case 10:
            case 11:
            case 0xFFFF:
                if (isModifierOn(KeyEvent.KEYCODE_ALT_LEFT) ||
                    isModifierOn(KeyEvent.KEYCODE_ALT_RIGHT)) {
                    return true;
                }
                break;
        }

        return false;
    }

    // Tab with the Window key held, in keyboard state 3
    @SuppressLint("SwitchIntDef")
    private synchronized boolean isAltTab(int primaryCode) {
        if (KeyEvent.KEYCODE_TAB != primaryCode) {
            return false;
        }
        // Only state 3 is checked; in other states Window plus Tab is treated as an ordinary Tab.
        switch (this.keyboardState) {
            case 3:
                if (isModifierOn(KeyEvent.KEYCODE_WINDOW)) {
                    return true;
                }
                break;
        }

        return false;
    }

    private synchronized boolean hasActiveModifier() {
        for (Keyboard.Key key : keys) {
            if (key.sticky && key.modifier && key.on) {
                return true;
            }
        }
        return false;
    }

    private synchronized boolean isModifierOn(final int primaryCode) {
        for (Keyboard.Key key : keys) {
            if (key.sticky && key.modifier) {
                if (primaryCode == key.codes[0]) {
                    return key.on;
                }
            }
        }
        return false;
    }

    /**
     * Unlike isModifierOn, this counts any sticky key, whether or not it is flagged as a modifier.
     */
    private synchronized boolean isStickyOn(final int primaryCode) {
        for (Keyboard.Key key : keys) {
            if (key.sticky) {
                if (primaryCode == key.codes[0]) {
                    return key.on;
                }
            }
        }
        return false;
    }

    public static String describeKey(@NonNull Keyboard.Key key) {
        StringBuilder sb = new StringBuilder();
        sb.append("Key{")
                .append("Label='").append(key.label).append('\'')
                .append(", codes='").append(Arrays.toString(key.codes)).append('\'')
                .append(", modifier='").append(key.modifier).append('\'')
                .append(", repeatable='").append(key.repeatable).append('\'')
                .append(", sticky='").append(key.sticky).append('\'')
                .append(", stickyOn='").append(key.on).append('\'')
                .append(", pressed='").append(key.pressed).append('\'')
                .append('}');
        return sb.toString();
    }

    /**
     * Each latched modifier is toggled off before its up events are built, so their meta state no
     * longer includes it; the callback receives onStart once per released key.
     */
    private synchronized void releaseStickyModifiers(@NonNull final SessionListener callback) {
        logger.trace("");
        for (Keyboard.Key key: this.keys) {
            if (key.sticky && key.modifier && key.on) {
                key.onPressed();
                key.onReleased(true);
                callback.onStart();
                sendKeyCodes(KeyEvent.ACTION_UP, key.codes);
            }
        }
    }

    @Override
    public void onPrimaryCode(int primaryCode, @NonNull final SessionListener callback) {
        logger.trace("primaryCode:{}", primaryCode);

        // Taken before primaryCode may be replaced below, so the Forward-Del branch still sends
        // Forward-Del's own up.
        final int[] primaryCodes = KeyCodes.toKeyCodes(primaryCode);
        Keyboard.Key primaryKey = findKey(primaryCode);

        // Ctrl+Alt+Forward-Del is sent as a special key, after the Forward-Del's own key-up
        if ((primaryCode == KeyEvent.KEYCODE_FORWARD_DEL) && isModifierOn(KeyEvent.KEYCODE_CTRL_LEFT) && isModifierOn(KeyEvent.KEYCODE_ALT_LEFT)) {
            sendKeyCodes(KeyEvent.ACTION_UP, primaryCodes);
            // The new code classifies as SPECIAL, where getModifierIndex gives 1 and
            // getStickyWeight gives 0, so sendKey(1, 0) runs and latched modifiers are released.
            primaryCode = KeyCodes.CODE_SPECIAL_B;
        }

        switch (KeyCodes.classifyCode(primaryCode)) {
            case SPECIAL: {
                Integer idx = KeyCodes.getModifierIndex(primaryCode);
                if (idx != null) {
                    // Sticky codes go out with weight 2 and the two special codes with weight 0.
                    sendKey(idx, KeyCodes.getStickyWeight(primaryCode));
                    releaseStickyModifiers(callback);
                } else {
                    logger.warn("Unknown SPECIAL primaryCode:{}", primaryCode);
                }
            }   break;
            case KEYCODE_COMB: {
                // The ups are sent in the same order as the downs from onPrimaryCodeReleased, e.g.
                // Ctrl then C.
                sendKeyCodes(KeyEvent.ACTION_UP, primaryCodes);
            }   break;
            case KEYCODE: {
                if (primaryKey == null) {
                    logger.warn("Unknown primaryCode:{}", primaryCode);
                } else {
                    if ((primaryKey.sticky) && (primaryKey.modifier)) {
                        // sticky modifiers are sent from onPrimaryCodeReleased
                        return;
                    }
                    // Function keys and the two Tab cases leave latched modifiers held, so those
                    // modifiers remain latched for the next key.
                    if (!KeyCodes.isFunctionKey(primaryCode) && !isSpecialTab(primaryCode) && !isAltTab(primaryCode)) {
                        // A sticky key that is not a modifier is remembered while it is on, so
                        // addKeys can restore it.
                        if (primaryKey.sticky) {
                            if(primaryKey.on) {
                                stickyKeys.put(primaryCode, primaryKey);
                            } else {
                                stickyKeys.remove(primaryCode);
                            }
                        } else {
                            // An ordinary key clears latched modifiers before its own up is sent,
                            // so that up carries none of their meta bits.
                            releaseStickyModifiers(callback);
                        }
                    }
                    sendKeyCodes(KeyEvent.ACTION_UP, primaryCodes);
                }
            }   break;
            case LOCAL: {
                switch (primaryCode) {
                    case KeyCodes.CODE_HIDE_KEYBOARD: {
                        callback.onPause();
                    }   break;
                    case KeyCodes.CODE_TOGGLE_KEYBOARD: {
                        // A missing toggle key counts as off, so the keyboard resumes.
                        if (primaryKey != null && primaryKey.on) {
                            callback.onStop();
                        } else {
                            callback.onResume();
                        }
                    }   break;
                    default: {
                        logger.warn("Unknown LOCAL primaryCode:{}", primaryCode);
                    }   break;
                }
            }   break;
            default: {
                logger.warn("Unknown primaryCode:{}", primaryCode);
            }   break;
        }
    }

    @Override
    public void sendKeyCodes(final int action, @Nullable final int[] keyCode) {
        logger.trace("action:{}, keyCode:{}", actionName(action), keyCode);
        // A null array, as toKeyCodes returns for non-combination negative codes, is logged and
        // ignored.
        if (keyCode == null) {
            logger.warn("Invalid empty KeyCode");
            return;
        }
        // The meta state is computed once, before the loop, and applied to every code in the
        // array.
        final int c = computeMetaState();
        for (int aKeyCode : keyCode) {
            KeyEvent evt = new KeyEvent(action, aKeyCode);
            KeyData keyEvent = new KeyData.Builder(evt, false).setMetaState(c).build();
            this.sender.onKeyEvent(keyEvent);
        }
    }

    @Override
    public synchronized void addKeys(final List<Keyboard.Key> keys) {
        // If only part of the list is already held, the whole list is appended, so duplicates can
        // occur.
        if (!this.keys.containsAll(keys)) {
            this.keys.addAll(keys);
        }
        Collection<Keyboard.Key> keysLists = stickyKeys.values();
        for(Keyboard.Key key:keys) {
            for (Keyboard.Key stickyKey:keysLists) {
                if (key.codes[0] == stickyKey.codes[0] ) {
                    // A new key matching a remembered non-modifier sticky key that is on gets
                    // toggled on with the same press-and-release pair used elsewhere, so the latch
                    // carries over to the new set.
                    if(stickyKey.on && stickyKey.sticky && !stickyKey.modifier && !key.on) {
                        key.onPressed();
                        key.onReleased(true);
                    }
                }
            }
        }
    }

    @Override
    public void removeKeys(List<Keyboard.Key> keys) {
        // A null list is ignored. Latched sticky modifiers get their up events before removal,
        // while they still count toward the meta state.
        if (keys != null) {
            for (Keyboard.Key key: keys) {
                if (key.sticky && key.modifier && key.on) {
                    sendKeyCodes(KeyEvent.ACTION_UP, key.codes);
                }
            }
            this.keys.removeAll(keys);
        }
    }

    @Override
    public void sendKey(final int key, final int weight) {
        logger.trace("key:{}, deviceType:{}", key, weight);
        // Builds a bare ACTION_MULTIPLE event in which key fills the special-key field and weight
        // fills the device-type field, as the trace label shows.
        KeyData keyEvent = new KeyData.Builder()
                .setAction(KeyEvent.ACTION_MULTIPLE)
                .setSpecialKey(key)
                .setDeviceType(weight)
                .build();
        this.sender.onKeyEvent(keyEvent);
    }

    @Override
    public synchronized void onPrimaryCodeReleased(int primaryCode, @NonNull SessionListener listener) {
        logger.trace("primaryCode:{}", primaryCode);
        final int[] primaryCodes = KeyCodes.toKeyCodes(primaryCode);
        Keyboard.Key primaryKey = findKey(primaryCode);

        // Sends the down half of a code: a combination presses its codes in order (e.g.
        // CODE_COMBO_1 sends Ctrl-left down, then C down), while special and local codes send
        // nothing here.
        switch (KeyCodes.classifyCode(primaryCode)) {
            case SPECIAL:
                break;
            case KEYCODE_COMB: {
                sendKeyCodes(KeyEvent.ACTION_DOWN, primaryCodes);
            }   break;
            case KEYCODE: {
                if (primaryKey == null) {
                    logger.warn("Unknown primaryCode:{}", primaryCode);
                } else {
                    // A sticky modifier sends down when its key reads off at this call and up when
                    // it reads on. Its press in onPrimaryCode returns early, so this is the only
                    // place its key codes are sent as it is pressed.
                    if (primaryKey.sticky && primaryKey.modifier) {
                        if (!primaryKey.on) {
                            sendKeyCodes(KeyEvent.ACTION_DOWN, primaryCodes);
                        } else {
                            sendKeyCodes(KeyEvent.ACTION_UP, primaryCodes);
                        }
                    } else {
                        sendKeyCodes(KeyEvent.ACTION_DOWN, primaryCodes);
                    }
                }
            }   break;
            case LOCAL:
                break;
            default:
                break;
        }
    }

    /**
     * No validation is done; any int is accepted, but only the values the Tab checks list change
     * behavior.
     */
    public void setKeyboardState(int state)
    {
        this.keyboardState = state;
    }
}
