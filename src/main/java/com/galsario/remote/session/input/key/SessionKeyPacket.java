/*
 * Immutable key packet for the session, created only through its Builder. The type value decides
 * which fields the converters fill: keycode, scancode and keydown for key packets, unicode for
 * text, and specialKey for special keys.
 */
package com.galsario.remote.session.input.key;

import androidx.annotation.Keep;

import com.galsario.remote.session.input.InputPacket;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Keep
public class SessionKeyPacket implements InputPacket {

    @Retention(RetentionPolicy.SOURCE)
    @interface SessionKeyMarker {

    }

    public final int type;
    public final int unicode;
    public final int keycode;
    public final int scancode;
    public final int metaStateFlag;
    public final int specialKey;
    public final int deviceType;
    public final boolean keydown;

    /**
     * Copies every Builder field, so later changes to the Builder do not reach this packet.
     */
    private SessionKeyPacket(Builder builder) {
        type = builder.type;
        unicode = builder.unicode;
        keycode = builder.keycode;
        scancode = builder.scancode;
        metaStateFlag = builder.metaStateFlag;
        specialKey = builder.specialKey;
        deviceType = builder.deviceType;
        keydown = builder.keydown;
    }

    public static class Builder {
        private int type;
        /**
         * unicode and scancode default to -1, so a packet that never sets them carries -1, not 0.
         * keydown defaults to false, and up packets rely on that.
         */
        private int unicode = -1;
        private int keycode;
        private int scancode = -1;
        private int metaStateFlag;
        private int specialKey;
        private int deviceType;
        private boolean keydown;

        /**
         * Each setter returns the Builder for chaining and may be called again before a further
         * build.
         */
        public SessionKeyPacket.Builder setType(int type) {
            this.type = type;
            return this;
        }

        public SessionKeyPacket.Builder setUnicode(int unicode) {
            this.unicode = unicode;
            return this;
        }

        public SessionKeyPacket.Builder setKeycode(int keycode) {
            this.keycode = keycode;
            return this;
        }

        public SessionKeyPacket.Builder setScancode(int scancode) {
            this.scancode = scancode;
            return this;
        }

        public SessionKeyPacket.Builder setSpecialKey(int specialKey) {
            this.specialKey = specialKey;
            return this;
        }

        public SessionKeyPacket.Builder setMetaStateFlag(int metaStateFlag) {
            this.metaStateFlag = metaStateFlag;
            return this;
        }

        public SessionKeyPacket.Builder setDeviceType(int deviceType) {
            this.deviceType = deviceType;
            return this;
        }

        public SessionKeyPacket.Builder setKeydown(boolean keydown) {
            this.keydown = keydown;
            return this;
        }

        public SessionKeyPacket build() {
            return new SessionKeyPacket(this);
        }
    }
}
