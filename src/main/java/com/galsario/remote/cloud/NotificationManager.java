/*
 * Keeps the current BraravikUser in one static field shared by every caller, with no locking.
 * setBraravikNotification creates an empty user when none is held, so a notification can be stored
 * before any user is set; hasNotification reports whether the held user carries one.
 */
package com.galsario.remote.cloud;

import com.galsario.remote.cloud.xml.BraravikNotification;
import com.galsario.remote.cloud.xml.BraravikUser;

/**
 * Holds at most one BraravikUser at a time. init, clear and setFatalException all drop it the same
 * way.
 */
public final class NotificationManager {
    static final boolean DEBUG = false;
    static final String TAG = "IRISMain";

    private static BraravikUser mUser = null;

    public static void init() {
        mUser = null;
    }
    public static void clear() {
        mUser = null;
    }
    public static void setBraravikUser(BraravikUser user) {
        mUser = user;
    }
    public static BraravikUser getBraravikUser() {
        return mUser;
    }

    /**
     * A null notification is ignored and leaves the held user unchanged.
     */
    public static void setBraravikNotification(BraravikNotification noti) {
        if (noti != null) {
            if (mUser == null) {
                mUser = new BraravikUser();
            }
            mUser.setNotification(noti);
        }
    }
    public static void setFatalException() {
        mUser = null;
    }
    public static boolean hasNotification() {
        if (mUser != null) {
            if (mUser.getNotification() != null) {
                return true;
            }
        }
        return false;
    }
}
