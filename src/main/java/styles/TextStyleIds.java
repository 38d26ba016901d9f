package styles;

import com.google.android.material.R;

/**
 * Material Components attributes for a text view's line height, under the names the text view uses.
 */
public final class TextStyleIds {
    private TextStyleIds() {
    }

    public static final class Attr {
        public static final int lineHeightEnabled = R.attr.textAppearanceLineHeightEnabled;

        private Attr() {
        }
    }

    public static final class Styleable {
        public static final int[] textView = R.styleable.MaterialTextView;
        public static final int textViewAppearance = R.styleable.MaterialTextView_android_textAppearance;
        public static final int textViewLineHeight = R.styleable.MaterialTextView_android_lineHeight;
        public static final int textViewLineHeightSecondary = R.styleable.MaterialTextView_lineHeight;
        public static final int[] textAppearance = R.styleable.MaterialTextAppearance;
        public static final int textAppearanceLineHeight = R.styleable.MaterialTextAppearance_android_lineHeight;
        public static final int textAppearanceLineHeightSecondary = R.styleable.MaterialTextAppearance_lineHeight;

        private Styleable() {
        }
    }
}
