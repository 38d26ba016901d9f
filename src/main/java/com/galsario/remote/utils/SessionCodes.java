/*
 * Integer predicates that sort session codes into fixed groups. Each one is a plain equality test,
 * so negative or unlisted values give false. isAnyKnownCode and isCodeInKnownSet cover different
 * sets: the first accepts 3 and rejects 34 and 35, while the second accepts 34 and 35 and rejects
 * 3.
 */
package com.galsario.remote.utils;

public class SessionCodes {

    /**
     * Only the two exact values match; 33 and 36 give false.
     */
    public static boolean isCode34Or35(int sessionCode) {
        return sessionCode == 34 || sessionCode == 35;
    }

    // return true for range 20 to 30, inclusive
    public static boolean isCodeInRange20To30(int sessionCode) {
        return sessionCode == 20 || sessionCode == 21 || sessionCode == 22 ||
                sessionCode == 23 || sessionCode == 24 || sessionCode == 25 ||
                sessionCode == 26 || sessionCode == 27 || sessionCode == 28 ||
                sessionCode == 29 || sessionCode == 30;
    }

    public static boolean isCode9(int sessionCode) { return (9 == sessionCode); }

    /**
     * Adds the two single codes 8 and 10 to the 20–30 range, so 9 is excluded.
     */
    public static boolean isCodeInGroup8Or10Or20To30(int sessionCode) {
        return isCodeInRange20To30(sessionCode) || sessionCode == 8 || sessionCode == 10;
    }

    // return true if sessionCode is in the code 37, 38, 40, 43
    public static boolean isCode37Or38Or40Or43(int sessionCode) {
                // PermissionChecker.canUseMacSharing uses this group: a category in this set
                // blocks Mac sharing even when both permission checks pass.
                return sessionCode == 37 ||
                        sessionCode == 38 ||
                        sessionCode == 40 ||
                        sessionCode == 43;
    }

    // return true if any known session code
    public static boolean isAnyKnownCode(int sessionCode) {
        // The union of this code's group checks plus 3, 32 and 42. Code 34 gives false here even
        // though isCodeInKnownSet accepts it.
        return isCode9(sessionCode) ||
               isCodeInGroup8Or10Or20To30(sessionCode) ||
               isCodeInRange20To30(sessionCode) ||
               isCode37Or38Or40Or43(sessionCode) ||
                sessionCode == 3 ||
                sessionCode == 32 ||
                sessionCode == 42;
    }

    /**
     * A flat list that matches exactly the codes 8, 9, 10, 20–30, 32, 34, 35, 37, 38, 40, 42 and
     * 43.
     */
    public static boolean isCodeInKnownSet(int sessionCode) {
        return (sessionCode == 32 ||
                sessionCode == 40 ||
                sessionCode == 34 ||
                sessionCode == 35 ||
                sessionCode == 37 ||
                sessionCode == 38 ||
                sessionCode == 42 ||
                sessionCode == 43 ||
                sessionCode == 8 ||
                sessionCode == 9 ||
                sessionCode == 10 ||
                sessionCode == 20 ||
                sessionCode == 21 ||
                sessionCode == 22 ||
                sessionCode == 23 ||
                sessionCode == 24 ||
                sessionCode == 25 ||
                sessionCode == 26 ||
                sessionCode == 27 ||
                sessionCode == 28 ||
                sessionCode == 29 ||
                sessionCode == 30);
    }

}
