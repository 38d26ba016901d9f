package chatui;

import com.galsario.remote.pad.v2.R;

/**
 * Resource ids under the names its callers use.
 */
public final class ChatResources {
    private ChatResources() {
    }

    public static final class Id {
        public static final int action_to_chat_settings = R.id.action_to_chat_settings;
        public static final int menu_start_file_transfer = R.id.menu_start_file_transfer;
        public static final int menu_start_remote_session = R.id.menu_start_remote_session;
        public static final int menu_start_view_session = R.id.menu_start_view_session;

        private Id() {
        }
    }

    public static final class Navigation {
        public static final int chat_graph = R.navigation.chat_graph;

        private Navigation() {
        }
    }

    public static final class Strings {
        public static final int chat_connected = R.string.chat_connected;
        public static final int chat_connecting = R.string.chat_connecting;
        public static final int chat_disconnected = R.string.chat_disconnected;
        public static final int chat_session_removed = R.string.chat_session_removed;

        private Strings() {
        }
    }
}
