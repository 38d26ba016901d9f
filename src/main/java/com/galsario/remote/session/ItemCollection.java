/*
 * Declares a collection of integer states that can be added and removed, two state constants, a
 * source-only marker annotation and a listener told the changed state.
 */
package com.galsario.remote.session;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface ItemCollection {

    final int STATE_ONE = 1;
    final int STATE_TWO = 2;

    @Retention(RetentionPolicy.SOURCE)
    public @interface ItemMarker {

    }

    interface ItemListener {

        void onItemChanged(int itemState);
    }

    void add(int state);

    void remove(int state);

    Integer[] getItems();
}
