/*
 * Static helpers that resolve color-state-list and drawable resource ids against a Context. Colors
 * go through AndroidX ContextCompat, and drawables go through AppCompat's shared resource manager.
 */
package drawables;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.ResourceManagerInternal;
import androidx.core.content.ContextCompat;

public final class DrawableHelper {
    /**
     * The private constructor keeps this static-only class from being instantiated.
     */
    private DrawableHelper() {
    }

    public static ColorStateList getColorStateList(@NonNull Context context, @ColorRes int colorRes) {
        return ContextCompat.getColorStateList(context, colorRes);
    }

    @Nullable
    public static Drawable getDrawable(@NonNull Context context, @DrawableRes int drawableRes) {
        // Uses AppCompat's shared ResourceManagerInternal instance instead of ContextCompat, and
        // the returned drawable may be null.
        return ResourceManagerInternal.get().getDrawable(context, drawableRes);
    }
}
