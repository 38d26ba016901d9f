/*
 * Returns the int unchanged, with lint's WrongConstant check suppressed here.
 */
package com.galsario.remote.session.channel;

import android.annotation.SuppressLint;

public final class ConstantUtil {
    @SuppressLint("WrongConstant")
    public static int toConstant(int value) {
        return value;
    }
}
