package theme;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StyleRes;
import androidx.appcompat.view.ContextThemeWrapper;

import com.galsario.remote.pad.v2.R;

/**
 * Helper to resolve theme or style defined from context, such as "android:theme"
 */
public class ThemeResolver {
    private ThemeResolver() {
    }

    /**
     * Index order matters. resolveThemeStyle reads index 0 as android:theme and index 1 as the app
     * theme.
     */
    private final static int[] THEME_ATTRS = new int[]{
            android.R.attr.theme,
            R.attr.theme,
    };

    private final static int[] STYLE_ATTRS = new int[]{
            R.attr.themeOverlay,
    };

    /**
     * Resolves {@link android.R.attr#theme theme}, and the app-defined theme attribute from context or layout
     *
     * @param ctx     The context
     * @param attrSet The attribute set
     * @return {@link android.R.attr#theme theme} or the app-defined theme, the "android:theme" attribute has higher priority.
     */
    private static
    @StyleRes
    int resolveThemeStyle(@NonNull Context ctx, AttributeSet attrSet) {
        int themeId = 0;
        int appCompatThemId = 0;

        // load theme from context
        TypedArray t = ctx.obtainStyledAttributes(attrSet, THEME_ATTRS);
        // 0 means the attribute is not set.
        themeId = t.getResourceId(0, 0);
        appCompatThemId = t.getResourceId(1, 0);
        t.recycle();

        // android:theme wins whenever it is set. Otherwise the app attribute is used, which may
        // also be 0.
        return themeId != 0 ? themeId : appCompatThemId;
    }

    /**
     * Resolves the app-defined overlay style from context or layout
     */
    private static
    @StyleRes
    int resolveDefaultStyle(@NonNull Context ctx, @Nullable AttributeSet attrSet, @AttrRes int defStyleAttr, @StyleRes int defStyleRes) {
        int styleId = 0;
        // defStyleAttr and defStyleRes supply the overlay when the layout attributes do not set
        // it.
        TypedArray t = ctx.obtainStyledAttributes(attrSet, STYLE_ATTRS, defStyleAttr, defStyleRes);
        styleId = t.getResourceId(0, 0);
        t.recycle();
        return styleId;
    }

    /**
     * Wrap the context with the app-defined overlay style, and apply the {@link android.R.attr#theme theme}
     * or app-defined theme of the layout on top of it.
     *
     * @param ctx          The context
     * @param attrSet      The attribute set of the view
     * @param defStyleAttr attribute of default style
     * @param defStyleRes  resource of default style
     * @return Themed context
     */
    public static @NonNull
    Context wrapWithStyle(@NonNull Context ctx, @Nullable AttributeSet attrSet, @AttrRes int defStyleAttr, @StyleRes int defStyleRes) {
        // try load default style first
        int styleId = resolveDefaultStyle(ctx, attrSet, defStyleAttr, defStyleRes);
        // Skips a second wrapper when ctx already wraps this exact style.
        boolean sameStyle = ctx instanceof ContextThemeWrapper && ((ContextThemeWrapper) ctx).getThemeResId() == styleId;
        // When styleId is 0 or matches, ctx is returned unchanged, and any layout theme is not
        // applied.
        if (styleId != 0 && !sameStyle) {
            // wrap only if the theme resource differs
            ContextThemeWrapper themeWrapper = new ContextThemeWrapper(ctx, styleId);
            // look up custom theme defined in layout to override
            int customThemeId = ThemeResolver.resolveThemeStyle(ctx, attrSet);
            // applyStyle with force true lets the layout theme's values replace the overlay's
            // values.
            if (customThemeId != 0) {
                // override with custom theme
                themeWrapper.getTheme().applyStyle(customThemeId, true);
            }
            return themeWrapper;
        }
        return ctx;
    }
}
