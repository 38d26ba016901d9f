/*
 * Session type numbers 0 to 10 with a lint-only IntDef, plus SessionBitmap, a serializable set of
 * flags kept in a BitSet in which each flag is a bit index.
 */
package com.galsario.remote.session.builder;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galsario.remote.FlagChecker;
import com.galsario.remote.utils.BitSetUtils;

import java.io.Serializable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.BitSet;

/**
 * Session 類型常數
 */
public interface SessionTypeConstants {
    @Retention(RetentionPolicy.SOURCE)
    @IntDef(value = {
            TYPE_REMOTE_DEFAULT,
            TYPE_REMOTE,
            TYPE_CHAT,
            TYPE_FILE,
            TYPE_CMPT,
            TYPE_FILEOP,
            TYPE_LEGACY,
            TYPE_CLIPBOARDOP,
            TYPE_SSH,
            TYPE_USBOP,
            TYPE_CMPT_ALT,

    })
    @interface SessionTypeDef {
    }

    public static final int TYPE_REMOTE_DEFAULT = 0;
    public static final int TYPE_REMOTE = 1;
    public static final int TYPE_CHAT = 2;
    public static final int TYPE_FILE = 3;
    public static final int TYPE_CMPT = 4;
    public static final int TYPE_FILEOP = 5;
    /**
     * Still listed in the IntDef, but SessionTypeNames gives it no name.
     */
    @Deprecated
    public static final int TYPE_LEGACY = 6;
    public static final int TYPE_CLIPBOARDOP = 7;
    public static final int TYPE_SSH = 8;
    public static final int TYPE_USBOP = 9;
    public static final int TYPE_CMPT_ALT = 10;

    /**
     * 以 BitSet 儲存 Session 旗標
     */
    class SessionBitmap implements FlagChecker, Serializable {
        /**
         * Never reassigned; every mutator changes it in place and returns this for chaining.
         */
        @NonNull
        private final BitSet bits;

        public SessionBitmap() {
            this.bits = BitSetUtils.fromInt(0);
        }

        /**
         * Treats the argument as one bit index, not a mask: isSet(3) is true only if bit 3 was
         * set.
         */
        @Override
        public boolean isSet(int flags) {
            return this.bits.get(flags);
        }

        public SessionBitmap reset() {
            bits.clear();
            return this;
        }

        /**
         * A null argument leaves this bitmap unchanged; otherwise clear followed by OR copies the
         * other's bits exactly, so {1} copying {2,5} becomes {2,5}.
         */
        public SessionBitmap copyFrom(@Nullable SessionBitmap bitmap) {
            if (bitmap == null) {
                return this;
            }
            bits.clear();
            bits.or(bitmap.bits);
            return this;
        }

        /**
         * True when at least one bit is set, and false after reset().
         */
        public boolean hasAny() {
            return !this.bits.isEmpty();
        }

        /**
         * For example, setBit(4, true).setBit(4, false) leaves bit 4 clear; a negative position
         * makes BitSet throw.
         */
        public SessionBitmap setBit(int pos, boolean value) {
            if (value) {
                this.bits.set(pos);
            } else {
                this.bits.clear(pos);
            }
            return this;
        }

        @Override
        public String toString() {
            return "SessionBitmap{" +
                    "bitSet=" + bits +
                    '}';
        }
    }
}
