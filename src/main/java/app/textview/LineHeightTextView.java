/*
 * A text view that, when created, takes its line height from a text-appearance style if the view's
 * own attributes and default style set none. The constructors pass the context through
 * ThemeResolver.wrapWithStyle. applyThemeLineHeight then checks a theme switch and looks for a
 * directly set line height. Only if none is found does it resolve the appearance style and call
 * setLineHeight with its pixel size. setTextAppearance repeats that last step for each appearance
 * set later.
 */
package app.textview;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StyleableRes;
import androidx.appcompat.widget.AppCompatTextView;

import com.google.android.material.resources.MaterialAttributes;
import com.google.android.material.resources.MaterialResources;

import styles.TextStyleIds;
import theme.ThemeResolver;

public class LineHeightTextView extends AppCompatTextView {
    public LineHeightTextView(@NonNull Context context) {
        this(context, null);
    }

    public LineHeightTextView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public LineHeightTextView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(ThemeResolver.wrapWithStyle(context, attrs, defStyleAttr, 0), attrs, defStyleAttr);

        // Runs after the super call, which must be the first statement, so that getContext() and
        // setLineHeight act on the constructed view.
        applyThemeLineHeight(attrs, defStyleAttr, 0);
    }

    @Deprecated
    public LineHeightTextView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(ThemeResolver.wrapWithStyle(context, attrs, defStyleAttr, defStyleRes), attrs, defStyleAttr);

        // defStyleRes reaches the context wrapping and the attribute lookups, but not the
        // superclass, which gets only the three-argument form.
        applyThemeLineHeight(attrs, defStyleAttr, defStyleRes);
    }

    private void applyThemeLineHeight(@Nullable AttributeSet attributeSet, int defStyleAttr, int defStyleRes) {
        Context context = getContext();

        if (!isLineHeightEnabled(context)) {
            return;
        }
        Resources.Theme theme = context.getTheme();

        // A line height set on the view or by its default style wins, so the appearance value is
        // never applied over it here.
        if (hasLineHeightAttr(context, theme, attributeSet, defStyleAttr, defStyleRes)) {
            return;
        }

        int lineHeightStyleRes = getLineHeightStyleRes(theme, attributeSet, defStyleAttr, defStyleRes);
        // -1 is the fallback passed to getResourceId, returned when no appearance is set.
        if (lineHeightStyleRes != -1) {
            applyLineHeightStyle(theme, lineHeightStyleRes);
        }
    }

    // Returns the first dimension found among the given indices, or -1
    private static int resolveFirstValidIndex(
            @NonNull Context context, @NonNull TypedArray array, @NonNull @StyleableRes int... attrResIds) {
        int res = -1;
        // Stops at the first index that gives a non-negative size. If the primary is absent (-1)
        // and the secondary resolves to 24, the result is 24. A resolved 0 also stops the loop and
        // counts as found.
        for (int i = 0; i < attrResIds.length && res < 0; i++) {
            res = MaterialResources.getDimensionPixelSize(context, array, attrResIds[i], -1);
        }
        return res;
    }

    private static boolean hasLineHeightAttr(
            @NonNull Context context,
            @NonNull Resources.Theme theme,
            @Nullable AttributeSet attributeSet,
            int defStyleAttr,
            int defStyleRes) {
        TypedArray attributes = theme.obtainStyledAttributes(
                attributeSet, TextStyleIds.Styleable.textView, defStyleAttr, defStyleRes);
        int lineHeight = resolveFirstValidIndex(context, attributes,
                TextStyleIds.Styleable.textViewLineHeight, TextStyleIds.Styleable.textViewLineHeightSecondary);
        attributes.recycle();
        return lineHeight != -1;
    }

    private void applyLineHeightStyle(@NonNull Resources.Theme theme, int lineHeightStyleRes) {
        TypedArray lineHeightStyle = theme.obtainStyledAttributes(lineHeightStyleRes, TextStyleIds.Styleable.textAppearance);
        int lineHeightStyleItemRes =
                resolveFirstValidIndex(getContext(), lineHeightStyle,
                        TextStyleIds.Styleable.textAppearanceLineHeight,
                        TextStyleIds.Styleable.textAppearanceLineHeightSecondary);
        lineHeightStyle.recycle();
        // A size of zero is still applied; only the -1 "not found" result is skipped.
        if (lineHeightStyleItemRes >= 0) {
            setLineHeight(lineHeightStyleItemRes);
        }
    }

    private static boolean isLineHeightEnabled(Context context) {
        // The fallback is true, so the feature stays on unless the theme sets this attribute to
        // false.
        return MaterialAttributes.resolveBoolean(context, TextStyleIds.Attr.lineHeightEnabled, true);
    }

    private static int getLineHeightStyleRes(
            @NonNull Resources.Theme theme,
            @Nullable AttributeSet attributeSet,
            int defStyleAttr,
            int defStyleRes) {
        TypedArray attributes = theme.obtainStyledAttributes(
                attributeSet, TextStyleIds.Styleable.textView, defStyleAttr, defStyleRes);
        int lineHeightStyle = attributes.getResourceId(TextStyleIds.Styleable.textViewAppearance, -1);
        attributes.recycle();
        return lineHeightStyle;
    }

    @Override
    public void setTextAppearance(@NonNull Context context, int textAppearanceResId) {
        // Unlike the constructor path, this does not check for a directly set line height.
        // Whenever the new appearance defines a line height, it replaces any earlier value.
        super.setTextAppearance(context, textAppearanceResId);

        if (isLineHeightEnabled(context)) {
            applyLineHeightStyle(context.getTheme(), textAppearanceResId);
        }
    }
}
