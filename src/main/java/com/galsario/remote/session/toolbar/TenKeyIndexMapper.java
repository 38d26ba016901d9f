package com.galsario.remote.session.toolbar;

import android.annotation.SuppressLint;

/**
 * There is no range check. Callers pass 0 to 9, one index per slot.
 */
public final class TenKeyIndexMapper {

    // Keys are numbered like their indices, so the mapping is the identity.
    @SuppressLint("WrongConstant")
    public static int mapIndex(int index) {
        return index;
    }
}
