/*
 * Chains predicates: each filter tests an item and, on a miss, hands it to the next, so an item
 * passes if any filter in the chain matches. rejectedItems collects the items that no filter
 * accepts.
 */
package com.galsario.file.datalist;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class ChainFilter<T> {

    private final ChainFilter<T> next;

    private final boolean enabled;

    public ChainFilter(ChainFilter<T> next) {
        this.next = next;
        this.enabled = true;
    }

    protected abstract boolean matches(@NonNull T param);

    // Falls back to the next filter in the chain when this one does not match.
    public final boolean accepts(@Nullable T param) {
        // A null item counts as accepted, so it never appears among rejected items.
        if (param == null) return true;
        boolean match = this.enabled && matches(param);

        if (!match && this.next != null) {
            return this.next.accepts(param);
        }
        return match;
    }

    public final List<T> rejectedItems(@Nullable Collection<T> list) {
        if (list == null) return null;
        List<T> rejects = new ArrayList<>();
        for (T param : list) {
            if (!accepts(param)) rejects.add(param);
        }
        return rejects;
    }
}
