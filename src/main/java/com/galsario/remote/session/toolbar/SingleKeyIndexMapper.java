package com.galsario.remote.session.toolbar;

import android.annotation.SuppressLint;

/**
 * Callers pass only index 0; any other value makes get throw.
 */
public final class SingleKeyIndexMapper {

    // Keys are numbered like their indices, so the mapping is the identity.
    @SuppressLint("WrongConstant")
    public static int mapIndex(int index) {
        return index;
    }
}
