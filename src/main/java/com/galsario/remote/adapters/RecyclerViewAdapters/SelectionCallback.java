/*
 * Reports a selection change as a multi-select flag together with the set of selected keys.
 */
package com.galsario.remote.adapters.RecyclerViewAdapters;

import java.util.Set;

public interface SelectionCallback {
    void onSelectionUpdated(boolean multi, Set<String> keys);
}
