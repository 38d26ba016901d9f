package styles;

import com.galsario.remote.pad.v2.R;

/**
 * Resource ids under the names its callers use.
 */
public final class StyleResources {
    private StyleResources() {
    }

    public static final class StyleRes {
        public static final int dialogAnimation = R.style.dialog_animation;
        public static final int style2132018419 = R.style.style2132018419;

        private StyleRes() {
        }
    }
}
