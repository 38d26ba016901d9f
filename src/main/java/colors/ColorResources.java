package colors;

import com.galsario.remote.pad.v2.R;

/**
 * Resource ids under the names its callers use.
 */
public final class ColorResources {
    private ColorResources() {
    }

    public static final class ColorIds {
        public static final int colorError = R.color.color_error;
        public static final int colorNormal = R.color.color_normal;

        private ColorIds() {
        }
    }
}
