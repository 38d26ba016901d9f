/*
 * Forwards physical key events and typed characters to a SessionInputListener as KeyData, keeps
 * the remote caps lock in step with the local one, and releases latched sticky modifiers once a
 * key-up goes out. init supplies the listener and must run before typeChar or onKey, since both
 * dereference it. The key list filled by setKeys is shared by the synchronized helpers, and each
 * key's sticky state lives in its Keyboard.Key on flag. Both onKey and typeChar follow each sent
 * event with sendModifiedKey, so a latched modifier applies to one keystroke and is then cleared.
 */
package com.galsario.remote.keyboard.mvp.model.impl;

import android.inputmethodservice.Keyboard;
import android.text.TextUtils;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.galsario.remote.session.input.SessionInputListener;
import com.galsario.remote.session.input.key.KeyData;
import model.KeyboardInputHandler;
import session.control.SessionListener;

public class KeyboardInputHandlerImpl implements KeyboardInputHandler {

    private final Logger logger = LoggerFactory.getLogger("ST-Keyboard");

    /**
     * capsLockOn mirrors the last event seen, while capsLockSent is the state the remote was last
     * driven to; onKey sends a caps toggle whenever the two differ.
     */
    private boolean capsLockOn;
    private boolean capsLockSent;
    private final List<Keyboard.Key> keys       = new ArrayList<>();

    /**
     * Saved by setKeys and passed to releaseStickyModifiers by sendModifiedKey; it may be null.
     */
    private SessionListener keyboardCallback;

    private static final KeyCharacterMap charMap  = KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD);

    private SessionInputListener sender;

    /**
     * Used as a set: the values are null and only containsKey is checked. onKey reports these keys
     * as unhandled so the system can act on them.
     */
    private static final HashMap<Integer, Integer> ignoredKeyCodes = new HashMap<>();
    static {
        ignoredKeyCodes.put(KeyEvent.KEYCODE_VOLUME_UP,   null);
        ignoredKeyCodes.put(KeyEvent.KEYCODE_VOLUME_DOWN, null);
        ignoredKeyCodes.put(KeyEvent.KEYCODE_VOLUME_MUTE, null);
        ignoredKeyCodes.put(KeyEvent.KEYCODE_BACK,        null);
        ignoredKeyCodes.put(KeyEvent.KEYCODE_MENU,        null);
    }

    private interface CharInputHandler {
        boolean sendChar(char ch);
    }

    private synchronized boolean hasActiveModifier() {
        for (Keyboard.Key key : keys) {
            if(key.sticky && key.modifier && key.on) {
                return true;
            }
        }
        return false;
    }

    /**
     * Looks only at sticky modifier keys and answers for the first one whose first code matches;
     * it returns false when none does.
     */
    private synchronized boolean isModifierOn(final int primaryCode) {
        for (Keyboard.Key key : keys) {
            if(key.sticky && key.modifier) {
                if(primaryCode == key.codes[0]) {
                    return key.on;
                }
            }
        }
        return false;
    }

    /**
     * Calling onPressed and then onReleased(true) leaves pressed unchanged and flips on, which
     * turns the latched key off. An up event then goes out for each of its codes, and a non-null
     * callback is told once per released key.
     */
    private synchronized void releaseStickyModifiers(final @NonNull SessionListener callback) {
        for (Keyboard.Key key : keys) {
            if(key.sticky && key.modifier && key.on) {
                key.onPressed();
                key.onReleased(true);
                for (int code : key.codes) {
                    final KeyEvent evt = new KeyEvent(KeyEvent.ACTION_UP, code);
                    final KeyData keyData = new KeyData.Builder(evt, false).build();
                    this.sender.onKeyEvent(keyData);
                }
                if(callback != null) {
                    callback.onStart();
                }
            }
        }
    }

    /**
     * While the sender is active, every char is sent. Otherwise only letters or space (when a
     * sticky modifier is latched, lower-cased so 'A' goes out as 'a') and newline are sent;
     * anything else returns false.
     */
    @Override
    public boolean typeChar(char c) {
        CharInputHandler inputHandler = new CharInputHandler() {
            @Override
            public boolean sendChar(char ch) {
                char[] charsToConvert = new char[1];
                charsToConvert[0] = ch;
                // getEvents returns null when the char cannot be typed on this map, which makes
                // sendChar return false.
                KeyEvent[] events = charMap.getEvents(charsToConvert);
                if ((events != null) && (events.length > 0)) {
                    for (int i = 0; i < events.length; i++) {
                        KeyData keyData = new KeyData.Builder(events[i], false).build();
                        sender.onKeyEvent(keyData);
                        // The first up event releases any latched modifiers, so later events in
                        // the same array go out without them.
                        sendModifiedKey(events[i].getKeyCode(), events[i].getAction());
                    }
                    return true;
                } else {
                    return false;
                }
            }
        };

        if (sender.isActive()) {
            return inputHandler.sendChar(c);
        }

        final char lowerCase = Character.toLowerCase(c);
        final boolean am     = (('a' <= lowerCase) && (lowerCase <= 'z'));
        if (hasActiveModifier() && (am || (lowerCase == ' '))) {
            return inputHandler.sendChar(lowerCase);
        }

        if (c == '\n') {
            return inputHandler.sendChar(c);
        }

        return false;
    }

    @Override
    public synchronized void setKeys(List<Keyboard.Key> keys, SessionListener callback) {
        logger.trace("");
        this.keyboardCallback = callback;
        if(keys == null){
            return;
        }
        // If only part of the list is already held, the whole list is appended, so duplicates can
        // occur.
        if (!this.keys.containsAll(keys)) {
            this.keys.addAll(keys);
        }
    }

    @Override
    public synchronized void clearKeys() {
        logger.trace("");
        keys.clear();
    }

    /**
     * Stays 0xFFFF until init runs; sendModifiedKey compares it with 3.
     */
    private int deviceType = 0xFFFF;

    public void init(int deviceType, SessionInputListener keyEventListener) {
        logger.trace("");
        this.deviceType = deviceType;
        this.sender = keyEventListener;
    }

    @Override
    public boolean sendModifiedKey(int keyCode, int action) {
        // Only a key-up with a latched modifier releases anything. A space released with device
        // type 3 and left Alt latched keeps the modifiers held and returns false.
        if((KeyEvent.ACTION_UP == action) && hasActiveModifier()) {
            if((KeyEvent.KEYCODE_SPACE == keyCode) && (3 == this.deviceType) && isModifierOn(KeyEvent.KEYCODE_ALT_LEFT)) {
                return false;
            }
            releaseStickyModifiers(keyboardCallback);
            return true;
        }
        return false;
    }

    @Override
    public boolean onKey(final View v, int keyCode, @NonNull KeyEvent event) {
        capsLockOn = event.isCapsLockOn();
        boolean handled = true;

        // Codes past the platform maximum are swallowed: they are reported as handled, nothing is
        // sent, and no modifiers are released.
        if (keyCode > KeyEvent.getMaxKeyCode()) {
            return true;
        }

        final String characters = event.getCharacters();
        // An unknown key code that carries a string, as ACTION_MULTIPLE text events do, is sent as
        // text instead of as a key.
        if ((keyCode == KeyEvent.KEYCODE_UNKNOWN) && !TextUtils.isEmpty(characters)) {
            sender.typeText(characters);
        } else if (ignoredKeyCodes.containsKey(keyCode)) {
            handled = false;
        } else {
            // Example: caps lock is on locally but has not been sent, so a caps press and release
            // goes out first and capsLockSent becomes true. The caps key itself is excluded
            // because its own event toggles the remote.
            if ((this.capsLockOn != this.capsLockSent) && (keyCode != KeyEvent.KEYCODE_CAPS_LOCK)) {
                KeyEvent keyEvent = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_CAPS_LOCK);
                KeyData.Builder builder = new KeyData.Builder(keyEvent, false).setScancode(58);
                if (this.capsLockOn) {
                    sender.onKeyEvent(builder.setAction(KeyEvent.ACTION_DOWN).build());
                    sender.onKeyEvent(builder.setAction(KeyEvent.ACTION_UP).build());
                    this.capsLockSent = true;
                    logger.debug("send KEYCODE_CAPS_LOCK down");
                } else {
                    sender.onKeyEvent(builder.setAction(KeyEvent.ACTION_DOWN).build());
                    sender.onKeyEvent(builder.setAction(KeyEvent.ACTION_UP).build());
                    this.capsLockSent = false;
                    logger.debug("send KEYCODE_CAPS_LOCK up");
                }
            }

            event.getScanCode();

            KeyData keyData = new KeyData.Builder(event, true).build();
            sender.onKeyEvent(keyData);
            // Caps lock's own down marks the remote as on, and its up sets capsLockSent to the
            // local state read from this event.
            if (KeyEvent.KEYCODE_CAPS_LOCK == keyCode) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    this.capsLockSent = true;
                } else if (event.getAction() == KeyEvent.ACTION_UP) {
                    this.capsLockSent = this.capsLockOn;
                }
            } else if ((KeyEvent.KEYCODE_FORWARD_DEL == keyCode) && event.isAltPressed() && event.isCtrlPressed() && (event.getAction() == KeyEvent.ACTION_DOWN)) {
                KeyData keyAtlCtrlDel = new KeyData.Builder()
                        .setAction(KeyEvent.ACTION_MULTIPLE)
                        .setSpecialKey(1)
                        .setDeviceType(0)
                        .build();
                sender.onKeyEvent(keyAtlCtrlDel);
            }
        }
        // Runs for text, ignored and forwarded keys alike, so any key-up can clear latched
        // modifiers.
        sendModifiedKey(event.getKeyCode(), event.getAction());
        return handled;
    }
}
