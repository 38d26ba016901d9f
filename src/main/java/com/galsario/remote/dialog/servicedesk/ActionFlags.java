/*
 * Bitmask test that is true only when every bit of query is set in flag.
 */
package com.galsario.remote.dialog.servicedesk;

public final class ActionFlags {
    /**
     * For example, hasFlag(3, 2) is true and hasFlag(2, 3) is false; a query of 0 is always true.
     */
    public static boolean hasFlag(int flag, int query) {
        return ((flag & query) == query);
    }
}
