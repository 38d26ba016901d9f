package com.galsario.remote.session.toolbar;

import android.annotation.SuppressLint;

/**
 * Used by SevenKeyIntStateImpl loops. There is no range check; callers pass 0 to 6.
 */
public final class SevenKeyIndexMapper {

    // Keys are numbered like their indices, so the mapping is the identity.
    @SuppressLint("WrongConstant")
    public static int mapIndex(int index) {
        return index;
    }

}
