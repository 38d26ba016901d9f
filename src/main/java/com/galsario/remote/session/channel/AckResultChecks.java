/*
 * Sorts integer auth ack codes, the values AuthAckNames labels, into groups through static
 * predicates; each returns true only for its listed codes, so codes such as 7 or 9 match none.
 */
package com.galsario.remote.session.channel;

public final class AckResultChecks {
    public static boolean isBusyOrWrongPsc(int value) {
        return 2 == value || 13 == value;
    }

    public static boolean isAcceptOrDenied(int value) {
        return 1 == value || value == 0 || 6 == value || 12 == value;
    }

    public static boolean isPluginNotRequired(int value) {
        return 4 == value;
    }

    public static boolean isFeatureNotSupported(int value) {
        return 3 == value;
    }

    public static boolean isResourceUnavailable(int value) {
        return 5 == value || 10 == value || 11 == value || 14 == value;
    }
}
