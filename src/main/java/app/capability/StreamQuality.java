/*
 * Lists the three stream quality choices, each with a numeric id plus title and icon resource ids
 * for display. fromId maps a stored id back to its constant.
 */
package app.capability;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.annotation.DrawableRes;

import resources.AppResourceIds;

public enum StreamQuality {

    /**
     * Ids run from 0 to 2 in declaration order, but fromId switches on these literal ids rather
     * than on ordinal().
     */
    Original(0, AppResourceIds.Style.streamQualityOriginal, AppResourceIds.Drawable2.icStreamQualityOriginal),

    HighQuality(1, AppResourceIds.Style.streamQualityHighQuality, AppResourceIds.Drawable2.icStreamQualityHighQuality),

    HighSpeed(2, AppResourceIds.Style.streamQualityHighSpeed, AppResourceIds.Drawable2.icStreamQualityHighSpeed);

    public final int id;
    public final int titleResId;
    public final int iconResId;

    StreamQuality(int id, @StringRes int titleResId, @DrawableRes int iconResId) {
        this.id = id;
        this.titleResId = titleResId;
        this.iconResId = iconResId;
    }

    /**
     * Ids 0, 1 and 2 match the constructor ids. Any other id returns fallback, which may be null.
     */
    @Nullable
    public static StreamQuality fromId(int id, @Nullable StreamQuality fallback) {
        switch (id) {
            case 0:
                return Original;
            case 1:
                return HighQuality;
            case 2:
                return HighSpeed;
        }
        return fallback;
    }
}
