/*
 * Tests one bit of a capability int by writing it as hex, parsing that through BitSetUtils, and
 * returning false when parsing yields null.
 */
package com.galsario.remote.session.channel;

import com.galsario.remote.utils.BitSetUtils;

import java.util.BitSet;

public final class CapabilityChecker {
    public static boolean isFlagSet(int value, int flag) {
        final BitSet caps = BitSetUtils.parseHexToBitSet(Integer.toHexString(value));
        if (caps != null) {
            return caps.get(flag);
        }
        return false;
    }
}
