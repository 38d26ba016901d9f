/*
 * Immutable grid cell holding a drawable resource id and an optional label; the one-argument
 * constructor leaves the label null.
 */
package com.galsario.remote.xpad;

import androidx.annotation.Nullable;

public class GridItem {
    public final int                 iconRes;
    public final @Nullable String label;

    public GridItem(int iconRes) {
        this.iconRes = iconRes;
        this.label = null;
    }

    public GridItem(int iconRes, @Nullable String label) {
        this.iconRes = iconRes;
        this.label = label;
    }
}
