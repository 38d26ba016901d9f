/*
 * Holds an int of flags as a BitSet built by BitSetUtils.fromInt and answers bit queries for
 * FlagChecker callers; FLAG_DEFAULT and FLAG_ALL are aliases for the two flag values.
 */
package com.galsario.remote.keyboard;

import com.galsario.remote.FlagChecker;
import com.galsario.remote.utils.BitSetUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.BitSet;

public class KeyBitSet implements FlagChecker {

    public static final int FLAG_NONE = 0;
    public static final int FLAG_SET  = 1;

    public static final int FLAG_DEFAULT = FLAG_NONE;
    public static final int FLAG_ALL     = FLAG_SET;

    @Retention(RetentionPolicy.SOURCE)
    public @interface Marker {}

    private final BitSet bits;

    public KeyBitSet(int flags) {
        super();
        this.bits = BitSetUtils.fromInt(flags);
    }

    @Override
    public boolean isSet(int bit) {
        // BitSet.get returns false for any index past the highest set bit and throws for a
        // negative index.
        return bits.get(bit);
    }
}
