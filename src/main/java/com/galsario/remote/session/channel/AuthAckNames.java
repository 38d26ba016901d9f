/*
 * Turns an auth ack code into a constant-style label through one switch, giving each of -1 through
 * 20 its own name and every other value one shared fallback.
 */
package com.galsario.remote.session.channel;

public final class AuthAckNames {
    /**
     * Pure and stateless; the numbering matches ChannelStateConstants, where -1, 0, 1 and 2 are
     * DEFAULT, ACCEPT, REJECT and BUSY, and the groups in AckResultChecks, such as 2 and 13 for
     * busy or wrong PSC.
     */
    public static String getAckName(int ackValue) {
        switch (ackValue) {
            case -1:
                return "ACK_AUTH_DEFAULT";
            case 0:
                return "ACK_AUTH_ACCEPT";
            case 1:
                return "ACK_AUTH_REJECT";
            case 2:
                return "ACK_AUTH_BUSY";
            case 3:
                return "ACK_AUTH_FEAT_NOT_SUPPORT";
            case 4:
                return "ACK_AUTH_PLUGIN_NOT_REQUIREMENT";
            case 5:
                return "ACK_AUTH_CAMERA_NONE";
            case 6:
                return "ACK_AUTH_CAMERA_USED";
            case 7:
                return "ACK_AUTH_PLUGIN_NOT_SUPPORT_WIN";
            case 8:
                return "ACK_AUTH_PLUGIN_NOT_SUPPORT_MAC";
            case 9:
                return "ACK_AUTH_USER_CANCEL";
            case 10:
                return "ACK_AUTH_USER_TIMEOUT";
            case 11:
                return "ACK_AUTH_MAXJOINERS";
            case 12:
                return "ACK_AUTH_WRONG_OSC";
            case 13:
                return "ACK_AUTH_WRONG_PSC";
            case 14:
                return "ACK_AUTH_SRFBUSY";
            case 15:
                return "ACK_AUTH_WAIT_ELEVATE";
            case 16:
                return "ACK_AUTH_WAIT_PERMISSION";
            case 17:
                return "ACK_AUTH_ELEVATE_FAIL_OSC";
            case 18:
                return "ACK_AUTH_ELEVATE_FAIL_DISPLAYNAME";
            case 19:
                return "ACK_AUTH_REJECT_CHAT_PRELOGIN";
            case 20:
                return "ACK_AUTH_REJECT_NULL_PASSWORD";
            // Any code outside -1..20, for example 21 or -2, yields UNKNOWN_ACK_AUTH instead of
            // throwing, so callers always get a non-null string.
            default:
                return "UNKNOWN_ACK_AUTH";
        }
    }
}
