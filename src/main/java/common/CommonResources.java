package common;

import com.galsario.remote.pad.v2.R;

/**
 * Resource ids shared by the app's screens and dialogs.
 */
public final class CommonResources {
    private CommonResources() {
    }

    public static final class ArrayIds {
        public static final int resolution_values = R.array.resolution_values;
        public static final int run_background_entries = R.array.run_background_entries;

        private ArrayIds() {
        }
    }

    public static final class Theme {
        public static final int proxy_dialog_theme = R.style.proxy_dialog_theme;

        private Theme() {
        }
    }

    public static final class CommonColors {
        public static final int progress_error = R.color.progress_error;
        public static final int progress_normal = R.color.progress_normal;
        public static final int text_light = R.color.text_light;

        private CommonColors() {
        }
    }

    public static final class CommonStrings {
        public static final int D1 = R.string.D1;
        public static final int G1 = R.string.G1;
        public static final int I = R.string.I;
        public static final int K2 = R.string.K2;
        public static final int M2 = R.string.M2;
        public static final int P = R.string.P;
        public static final int cancel = R.string.cancel;
        public static final int cancel_button = R.string.cancel_button;
        public static final int confirm = R.string.confirm;
        public static final int confirmLabel = R.string.confirm_label;
        public static final int loading = R.string.loading;
        public static final int ok = R.string.ok;
        public static final int ok_button = R.string.ok_button;
        public static final int proxy_auth_title = R.string.proxy_auth_title;
        public static final int quit_all_message = R.string.quit_all_message;
        public static final int quit_all_title = R.string.quit_all_title;
        public static final int quit_confirm = R.string.quit_confirm;
        public static final int quit_message = R.string.quit_message;
        public static final int quit_session_message = R.string.quit_session_message;
        public static final int quit_session_title = R.string.quit_session_title;
        public static final int quit_title = R.string.quit_title;
        public static final int s8 = R.string.s8;
        public static final int session_quit_cancel = R.string.session_quit_cancel;
        public static final int session_quit_confirm = R.string.session_quit_confirm;
        public static final int session_quit_message = R.string.session_quit_message;
        public static final int session_quit_title = R.string.session_quit_title;
        public static final int settings = R.string.settings;
        public static final int ssh_setting_title = R.string.ssh_setting_title;

        private CommonStrings() {
        }
    }

    public static final class StringIds {
        public static final int button_cancel = R.string.button_cancel;
        public static final int button_close = R.string.button_close;
        public static final int button_ok = R.string.button_ok;
        public static final int connection_failed = R.string.connection_failed;
        public static final int dialog_cancel = R.string.dialog_cancel;
        public static final int dialog_negative = R.string.dialog_negative;
        public static final int dialog_positive = R.string.dialog_positive;
        public static final int negativeLabel = R.string.negative_label;
        public static final int ok = R.string.ok;
        public static final int positiveLabel = R.string.positive_label;
        public static final int progressMessage = R.string.progress_message;
        public static final int settingsTitle = R.string.settings_title;

        private StringIds() {
        }
    }

    public static final class StyleIds {
        public static final int dialog_theme = R.style.dialog_theme;

        private StyleIds() {
        }
    }
}
