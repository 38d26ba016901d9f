/*
 * Maps session type numbers to name strings in two variants; unmapped types, TYPE_LEGACY included,
 * return null.
 */
package com.galsario.remote.session.builder;

import static com.galsario.remote.session.builder.SessionTypeConstants.*;

public final class SessionTypeNames {
    /**
     * Both remote types share "remote" and both cmpt types share "cmpt"; for example, 10 gives
     * "cmpt".
     */
    public static String toTypeName(final @SessionTypeConstants.SessionTypeDef int sessionType) {
        switch (sessionType) {
            case TYPE_REMOTE_DEFAULT:
            case TYPE_REMOTE:
                return "remote";
            case TYPE_CHAT:
                return "chat";
            case TYPE_CMPT:
            case TYPE_CMPT_ALT:
                return "cmpt";
            case TYPE_FILE:
                return "file";
            case TYPE_FILEOP:
                return "fileop";
            case TYPE_CLIPBOARDOP:
                return "clipboardop";
            case TYPE_USBOP:
                return "usbop";
            case TYPE_SSH:
                return "ssh";
            default:
                return null;
        }
    }

    /**
     * Narrower mapping: clipboard and usb ops also become "remote", while TYPE_REMOTE, TYPE_FILEOP
     * and TYPE_CMPT_ALT give null; for example, 9 gives "remote" and 1 gives null.
     */
    public static String toTypeNameAlt(final @SessionTypeConstants.SessionTypeDef int sessionType) {
        switch (sessionType) {
            case TYPE_REMOTE_DEFAULT:
            case TYPE_CLIPBOARDOP:
            case TYPE_USBOP:
                return "remote";
            case TYPE_CHAT:
                return "chat";
            case TYPE_CMPT:
                return "cmpt";
            case TYPE_FILE:
                return "file";
            case TYPE_SSH:
                return "ssh";
            default:
                return null;
        }
    }
}
