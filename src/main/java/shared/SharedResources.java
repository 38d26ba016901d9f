package shared;

import com.galsario.remote.pad.v2.R;

/**
 * Resource ids under the names its callers use.
 */
public final class SharedResources {
    private SharedResources() {
    }

    public static final class Strings {
        public static final int G1 = R.string.G1;
        public static final int cancel = R.string.cancel;
        public static final int ok = R.string.ok;

        private Strings() {
        }
    }
}
