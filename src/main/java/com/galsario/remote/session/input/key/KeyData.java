/*
 * Immutable record of one key input for the key packet converters. It is built through its
 * Builder, either field by field or straight from an Android KeyEvent. The action field decides
 * how a converter expands the record: into a down/up pair, a single key packet, text, or a special
 * key.
 */
package com.galsario.remote.session.input.key;

import android.view.KeyEvent;

import androidx.annotation.NonNull;

import com.galsario.remote.session.input.InputPacket;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * The class will pass by {@link InputPacket.InputEvent} ex : Key event
 */
public class KeyData implements InputPacket.InputEvent {

    /**
     * Values for {@link #action}.
     */
    public static final int ACTION_DOWN = 0;
    public static final int ACTION_UP = 1;
    public static final int ACTION_SPECIAL = 2;
    public static final int ACTION_TEXT = 3;
    /**
     * ACTION_BOTH equals the Builder's default action of -1, so a KeyData built without setAction
     * is expanded into a down packet and an up packet.
     */
    public static final int ACTION_BOTH = -1;

    @Retention(RetentionPolicy.SOURCE)
    public @interface KeyDataSourceMarker {

    }

    public final int keycode;

    public final int unicode;

    public final int scancode;

    public final int action;

    /**
     * Holds the raw Android meta state as given. DefaultKeyPacketConverter reads its caps-lock
     * bit.
     */
    public final int metaState;

    public final boolean repeat;

    public final boolean forceScancode;

    public final int specialKey;

    public final int deviceType;

    private KeyData(Builder builder) {
        keycode = builder.keycode;
        unicode = builder.unicode;
        scancode = builder.scancode;
        action = builder.action;
        metaState = builder.metaState;
        repeat = builder.repeat;
        forceScancode = builder.forceScancode;
        specialKey = builder.specialKey;
        deviceType = builder.deviceType;
    }

    @Override
    public String toString() {
        return "KeyData{" +
                "keycode=" + keycode +
                ", unicode=" + unicode +
                ", scancode=" + scancode +
                ", action=" + action +
                ", metaState=" + metaState +
                ", repeat=" + repeat +
                ", forceScancode=" + forceScancode +
                ", specialKey=" + specialKey +
                ", deviceType=" + deviceType +
                '}';
    }

    public static class Builder {
        private int keycode;
        private int unicode;
        /**
         * scancode -1 stands for no scancode, and action -1 is ACTION_BOTH; every other field
         * starts at 0 or false.
         */
        private int scancode = -1;
        private int action = -1;
        private int metaState;
        private boolean repeat;
        private boolean forceScancode;
        private int specialKey;
        private int deviceType;

        /**
         * Starts from the defaults above; the caller sets each field it needs.
         */
        public Builder() {
        }

        /**
         * onScanCode decides whether the hardware scancode is kept or -1 is stored. forceScancode,
         * specialKey and deviceType are not set here and keep their defaults.
         */
        public Builder(@NonNull KeyEvent keyEvent, boolean onScanCode) {
            int uniKeyCode;
            // Shift alone still shapes the character (Shift+A gives 'A'). Once Alt, Ctrl or Fn is
            // held, the base character is used, so Ctrl+Shift+A gives 'a'.
            if (keyEvent.isAltPressed() || keyEvent.isCtrlPressed() || keyEvent.isFunctionPressed()) {
                // with a modifier pressed, take the character without meta state
                uniKeyCode = keyEvent.getUnicodeChar(0);
            } else {
                uniKeyCode = keyEvent.getUnicodeChar();
            }
            // keyAction turns down into 0, up into 1 and anything else into -1. repeat becomes
            // true from the first auto-repeat onward.
            setAction(KeyEventUtils.keyAction(keyEvent))
                    .setScancode(onScanCode ? keyEvent.getScanCode() : -1)
                    .setKeycode(keyEvent.getKeyCode())
                    .setUnicode(uniKeyCode)
                    .setMetaState(keyEvent.getMetaState())
                    .setRepeat(KeyEventUtils.isRepeat(keyEvent));
        }

        public KeyData.Builder setKeycode(int keycode) {
            this.keycode = keycode;
            return this;
        }

        public KeyData.Builder setUnicode(int unicode) {
            this.unicode = unicode;
            return this;
        }

        public KeyData.Builder setScancode(int scancode) {
            this.scancode = scancode;
            return this;
        }

        public KeyData.Builder setAction(int action) {
            this.action = action;
            return this;
        }

        public KeyData.Builder setMetaState(int metaState) {
            this.metaState = metaState;
            return this;
        }

        public KeyData.Builder setRepeat(boolean repeat) {
            this.repeat = repeat;
            return this;
        }

        public KeyData.Builder setForceScancode(boolean forceScancode) {
            this.forceScancode = forceScancode;
            return this;
        }

        public KeyData.Builder setSpecialKey(int specialKey) {
            this.specialKey = specialKey;
            return this;
        }

        public KeyData.Builder setDeviceType(int deviceType) {
            this.deviceType = deviceType;
            return this;
        }

        /**
         * Copies the current fields, so the same Builder can be changed and built again without
         * altering earlier KeyData.
         */
        public KeyData build() {
            return new KeyData(this);
        }
    }
}
