/*
 * Static checks over an AppLinkInfo that test which fields a link carries; isValidLink combines
 * them to decide whether a link has enough to act on. Every check except hasUrlWithoutK treats a
 * null link as false, and several apply only when the link type is 1.
 */
package com.galsario.remote.policy;

import android.text.TextUtils;

import com.galsario.remote.applink.AppLinkInfo;
import com.galsario.remote.utils.SessionCodes;

public class AppLinkUtils {
    /**
     * A link is valid when it has an auth URL, a type-one server id, shortcut and display name
     * or nonce, a signature, or a ticket.
     */
    public static boolean isValidLink(AppLinkInfo linkInfo) {
        if (linkInfo == null) {
            return false;
        }

        // Any single match is enough. For example, a link of type 2 that carries only a nonce
        // fails here, because the nonce check requires type 1.
        if (hasS(linkInfo) ||
                isTypeOneWithF(linkInfo) ||
                isTypeOneWithU(linkInfo) ||
                isTypeOneWithL(linkInfo)) {
            return true;
        }

        if (linkInfo.getSignature() != null) {
            return true;
        }

        // A ticket counts once it is non-null, even if empty, whereas hasA and hasUrlWithoutK
        // require a non-empty ticket.
        if (linkInfo.getTicket() != null) {
            return true;
        }
        return false;
    }

    public static boolean isTypeOneWithF(AppLinkInfo linkInfo) {
        if (linkInfo == null) {
            return false;
        }
        return linkInfo.type == 1 &&
                !TextUtils.isEmpty(linkInfo.getServerId());
    }

    public static boolean hasJ(AppLinkInfo linkInfo) {
        if (linkInfo == null) {
            return false;
        }
        return linkInfo.getSignature() != null;
    }

    /**
     * The caller must pass a non-null link, since getAccount is called directly on it.
     */
    public static boolean hasUrlWithoutK(AppLinkInfo linkInfo) {
        // account present, no token, and either a signature or a ticket
        return !TextUtils.isEmpty(linkInfo.getAccount()) &&
                TextUtils.isEmpty(linkInfo.getToken()) &&
                (linkInfo.getSignature() != null || !TextUtils.isEmpty(linkInfo.getTicket()));
    }

    public static boolean isTypeOneWithL(AppLinkInfo linkInfo) {
        if (linkInfo == null) {
            return false;
        }
        return linkInfo.type == 1 &&
                !TextUtils.isEmpty(linkInfo.getNonce());
    }

    public static boolean hasS(AppLinkInfo linkInfo) {
        if (linkInfo == null) {
            return false;
        }
        return !TextUtils.isEmpty(linkInfo.getAuthUrl());
    }

    public static boolean isSshLink(AppLinkInfo linkInfo) {
        if (linkInfo == null) {
            return false;
        }
        // The comparison is case-sensitive, so a callback of "SSH" gives false.
        return linkInfo.getCallback() != null && "ssh".equals(linkInfo.getCallback());
    }

    public static boolean isHostValid(AppLinkInfo linkInfo) {
        if (linkInfo == null || linkInfo.getRemotePort() == null) {
            return false;
        }
        // A missing port gives false without consulting SessionCodes; otherwise the result is
        // whatever that check returns for the port.
        return SessionCodes.isCode37Or38Or40Or43(linkInfo.getRemotePort());
    }

    public static boolean isTypeOneWithU(AppLinkInfo linkInfo) {
        if (linkInfo == null) {
            return false;
        }
        // Both the shortcut and the display name must be non-empty, so a type-1 link with only a
        // shortcut fails.
        return linkInfo.type == 1 &&
                !TextUtils.isEmpty(linkInfo.getShortcut()) &&
                !TextUtils.isEmpty(linkInfo.getDisplayName());
    }

    public static boolean hasA(AppLinkInfo linkInfo) {
        if (linkInfo == null) {
            return false;
        }
        return !TextUtils.isEmpty(linkInfo.getTicket());
    }

}
