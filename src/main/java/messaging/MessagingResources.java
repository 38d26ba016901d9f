package messaging;

import com.galsario.remote.pad.v2.R;

/**
 * Resource ids under the names its callers use.
 */
public final class MessagingResources {
    private MessagingResources() {
    }

    public static final class Strings {
        public static final int channelDescription = R.string.channel_description;
        public static final int channelName = R.string.channel_name;

        private Strings() {
        }
    }
}
