/*
 * Turns a KeyData into one or two SessionKeyPackets, through one of two implementations.
 * RAW_CONVERTER sends type 1 (down) and type 2 (up) packets without a character or modifier flags.
 * DEFAULT_CONVERTER sends type 65 packets that carry keydown, the character and a flag word from
 * modifierFlags. Both send type 64 for text and type 66 for special keys. Both return null for
 * null input, non-KeyData input or an unknown action.
 */
package com.galsario.remote.session.input.key;

import android.view.KeyEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galsario.remote.session.input.InputPacket;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Converts {@link KeyData} into {@link SessionKeyPacket}s.
 */
public interface KeyPacketConverter extends InputPacket.InputConverter {
    Logger logger = LoggerFactory.getLogger("ST-Keyboard");

    @Retention(RetentionPolicy.SOURCE)
    @interface ConverterSourceMarker {

    }

    /**
     * The META_ masks take one bit each in bits 16-23, so they never overlap the MODIFIER_ flags
     * in bits 0-7.
     */
    int META_CAPS_LOCK_MASK = 0x00010000;

    int META_SHIFT_MASK = 0x00020000;

    int META_CTRL_MASK = 0x00040000;
    int META_ALT_MASK = 0x00080000;

    int META_META_MASK = 0x00100000;

    /**
     * See also {@link KeyEventUtils#toInternalMetaState(int)}
     */
    int META_NUM_LOCK_MASK = 0x00200000;

    int META_FLAG_4194304 = 0x00400000;

    int META_FUNCTION_MASK = 0x00800000;

    /**
     * These flag bits make up a packet's metaStateFlag and are combined by modifierFlags.
     */
    int MODIFIER_COMBINING_ACCENT = 0x1;
    int MODIFIER_FORCE_SCANCODE = 0x2;
    int MODIFIER_CAPS_LOCK = 0x4;
    int MODIFIER_8 = 0x8;
    int MODIFIER_REPEAT = 0x10;
    int MODIFIER_32 = 0x20;
    int MODIFIER_64 = 0x40;
    int MODIFIER_128 = 0x80;

    /**
     * True when the converter fills metaStateFlag.
     */
    boolean supportsModifiers();

    /**
     * A converter that sends key down and key up packets without modifier flags.
     */
    KeyPacketConverter RAW_CONVERTER = new KeyPacketConverter() {
        @Override
        public boolean supportsModifiers() {
            return false;
        }

        @Override
        public @Nullable
        InputPacket[] convert(@Nullable InputPacket.InputEvent source) {
            if (source == null) {
                return null;
            }
            if (!(source instanceof KeyData)) {
                return null;
            }
            SessionKeyPacket.Builder spBuilder = new SessionKeyPacket.Builder();
            KeyData keyData = (KeyData) source;
            switch (keyData.action) {
                // Both packets come from one Builder: the first build is a type 1 keydown, then
                // type and keydown change for a type 2 up. build copies the fields, so the first
                // packet keeps its values. unicode stays at -1.
                case KeyData.ACTION_BOTH:
                    spBuilder.setKeycode(keyData.keycode)
                            .setScancode(keyData.scancode)
                            .setDeviceType(keyData.deviceType);
                    return new InputPacket[]{
                            spBuilder.setType(1)
                                    .setKeydown(true)
                                    .build(),
                            spBuilder.setType(2)
                                    .setKeydown(false)
                                    .build()
                    };
                case KeyData.ACTION_DOWN:
                    spBuilder.setType(1)
                            .setKeycode(keyData.keycode)
                            .setScancode(keyData.scancode)
                            .setKeydown(true)
                            .setDeviceType(keyData.deviceType);
                    return new InputPacket[]{spBuilder.build()};
                // keydown is not set here and keeps the Builder default of false.
                case KeyData.ACTION_UP:
                    spBuilder.setType(2)
                            .setKeycode(keyData.keycode)
                            .setScancode(keyData.scancode)
                            .setDeviceType(keyData.deviceType);
                    return new InputPacket[]{spBuilder.build()};
                // Text packets carry only unicode; keycode stays 0 and scancode stays -1.
                case KeyData.ACTION_TEXT:
                    spBuilder.setType(64)
                            .setUnicode(keyData.unicode);
                    return new InputPacket[]{spBuilder.build()};
                // Unlike the default converter, the raw special packet carries no keycode.
                case KeyData.ACTION_SPECIAL:
                    spBuilder.setType(66)
                            .setSpecialKey(keyData.specialKey)
                            .setDeviceType(keyData.deviceType);
                    return new InputPacket[]{spBuilder.build()};
                default:
                    return null;
            }
        }
    };

    /**
     * The default converter, which also sends modifier flags.
     */
    DefaultKeyPacketConverter DEFAULT_CONVERTER = new DefaultKeyPacketConverter();

    @Deprecated
    @Retention(RetentionPolicy.SOURCE)
    @interface DeprecatedConverterMarker {

    }

    /**
     * As a member of an interface, this class is implicitly public and static.
     */
    class DefaultKeyPacketConverter implements KeyPacketConverter {
        @Override
        public boolean supportsModifiers() {
            return true;
        }

        /**
         * Example: a repeated key with Caps Lock on and no dead key gives MODIFIER_CAPS_LOCK |
         * MODIFIER_REPEAT = 0x14.
         */
        public static int modifierFlags(@NonNull KeyData keyData) {
            int flags = 0;
            if (KeyEventUtils.isCombiningAccent(keyData.unicode)) {
                flags |= MODIFIER_COMBINING_ACCENT;
            }
            if (keyData.forceScancode) {
                flags |= MODIFIER_FORCE_SCANCODE;
            }
            // Caps Lock is tested on the raw Android meta bit held in KeyData, not on
            // META_CAPS_LOCK_MASK.
            if (KeyEventUtils.isFlagSet(keyData.metaState, KeyEvent.META_CAPS_LOCK_ON)) {
                flags |= MODIFIER_CAPS_LOCK;
            }
            if (keyData.repeat) {
                flags |= MODIFIER_REPEAT;
            }
            return flags;
        }

        @Override
        public @Nullable
        InputPacket[] convert(@Nullable InputPacket.InputEvent source) {
            if (source == null) {
                return null;
            }
            if (!(source instanceof KeyData)) {
                return null;
            }
            KeyData keyData = (KeyData) source;
            SessionKeyPacket.Builder spBuilder = new SessionKeyPacket.Builder();
            switch (keyData.action) {
                // Type and all fields are set once and only keydown changes between the two
                // builds, so the down and the up carry identical flags.
                case KeyData.ACTION_BOTH:
                    spBuilder.setType(65)
                            .setKeycode(keyData.keycode)
                            .setScancode(keyData.scancode)
                            .setUnicode(keyData.unicode)
                            .setMetaStateFlag(modifierFlags(keyData))
                            .setDeviceType(keyData.deviceType);
                    return new InputPacket[]{
                            spBuilder.setKeydown(true)
                                    .build(),
                            spBuilder.setKeydown(false)
                                    .build()
                    };
                // Down and up share the type 65 layout and differ only in keydown.
                case KeyData.ACTION_DOWN:
                case KeyData.ACTION_UP:
                    return new InputPacket[]{
                            spBuilder.setType(65)
                                    .setKeydown(keyData.action == KeyData.ACTION_DOWN)
                                    .setKeycode(keyData.keycode)
                                    .setScancode(keyData.scancode)
                                    .setUnicode(keyData.unicode)
                                    .setMetaStateFlag(modifierFlags(keyData))
                                    .setDeviceType(keyData.deviceType)
                                    .build()
                    };
                case KeyData.ACTION_TEXT:
                    return new InputPacket[]{
                            spBuilder.setType(64)
                                    .setUnicode(keyData.unicode)
                                    .build()
                    };
                // Special packets here carry the keycode as well as the special key and the device
                // type.
                case KeyData.ACTION_SPECIAL:
                    spBuilder.setType(66)
                            .setSpecialKey(keyData.specialKey)
                            .setDeviceType(keyData.deviceType)
                            .setKeycode(keyData.keycode);
                    return new InputPacket[]{spBuilder.build()};
                default:
                    return null;
            }
        }
    }

}
