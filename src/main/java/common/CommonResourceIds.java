package common;

import com.galsario.remote.pad.v2.R;

/**
 * Resource ids under the names its callers use.
 */
public final class CommonResourceIds {
    private CommonResourceIds() {
    }

    public static final class StringRes {
        public static final int cancel = R.string.cancel;
        public static final int confirm = R.string.confirm;

        private StringRes() {
        }
    }
}
