package sharedres;

import com.galsario.remote.pad.v2.R;

/**
 * Resource ids under the names its callers use.
 */
public final class SharedR {
    private SharedR() {
    }

    public static final class ArrayId {
        public static final int session_timeout_values = R.array.session_timeout_values;
        public static final int session_timeout_values_limited = R.array.session_timeout_values_limited;

        private ArrayId() {
        }
    }

    public static final class StringId {
        public static final int general_title = R.string.general_title;
        public static final int negative_button = R.string.negative_button;
        public static final int positive_button = R.string.positive_button;

        private StringId() {
        }
    }
}
