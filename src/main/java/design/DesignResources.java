package design;

import com.galsario.remote.pad.v2.R;

/**
 * Resource ids under the names its callers use.
 */
public final class DesignResources {
    private DesignResources() {
    }

    public static final class DrawableIds {
        public static final int sortPopupBackground = R.drawable.sort_popup_background;

        private DrawableIds() {
        }
    }
}
