/*
 * Declares a generic contract for configuring a filterable list: items, labels with tags,
 * visibility, enabled state, sort order, an options listener and show-all. Seven methods return
 * the builder for chaining; setFirstLabel, setVisible and setSortOrder return void and so end a
 * chain.
 */
package com.galsario.remote.adapters.RecyclerViewAdapters;

import androidx.annotation.Nullable;

import java.util.Collection;

public interface ConditionBuilder<T> {
    ConditionBuilder<T> clearFilters();

    void setFirstLabel(@Nullable String fixTxt, @Nullable String tag);

    void setVisible(boolean visible);

    ConditionBuilder<T> setEnabled(boolean enabled);

    ConditionBuilder<T> setItems(@Nullable Collection<T> items);

    ConditionBuilder<T> setSecondLabel(@Nullable String hint, @Nullable String tag);

    ConditionBuilder<T> setOptions(ServerListListener listener);

    void setSortOrder(int option, String tag);

    ConditionBuilder<T> setShowAll(boolean showAll);

    ConditionBuilder<T> reset();
}
