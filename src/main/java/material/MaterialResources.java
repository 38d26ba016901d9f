package material;

/**
 * Material Components resource ids that the snackbar layout reads, under the names it uses.
 */
public final class MaterialResources {
    private MaterialResources() {
    }

    public static final class attr {
        public static final int actionBackgroundColor = com.google.android.material.R.attr.colorSurface;
        public static final int contentInterpolator = com.google.android.material.R.attr.motionEasingEmphasizedInterpolator;

        private attr() {
        }
    }

    public static final class dimen {
        public static final int multiLineVerticalPadding = com.google.android.material.R.dimen.design_snackbar_padding_vertical_2lines;
        public static final int singleLineVerticalPadding = com.google.android.material.R.dimen.design_snackbar_padding_vertical;

        private dimen() {
        }
    }
}
