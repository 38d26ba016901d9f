/*
 * prepare has an empty body, so calling it does nothing.
 */
package com.galsario.remote.service;

public final class NotificationHelper {

    public static void prepare() {
    }
}
