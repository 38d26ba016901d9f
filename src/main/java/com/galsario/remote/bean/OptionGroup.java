/*
 * Groups option entries with two int values; the constructor copies the given entries into a new
 * list of its own and treats a null list as empty.
 */
package com.galsario.remote.bean;

import java.util.ArrayList;
import java.util.List;

public class OptionGroup {
    public final List<OptionEntry> items = new ArrayList<>();
    public final int primary;
    public final int secondary;

    public OptionGroup(final List<OptionEntry> items, final int primary, final int secondary) {
        if (null != items) {
            this.items.addAll(items);
        }
        this.primary = primary;
        this.secondary = secondary;
    }
}
