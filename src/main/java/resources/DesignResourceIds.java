package resources;

import com.galsario.remote.pad.v2.R;

/**
 * Resource ids of the file transfer screens and dialogs.
 */
public final class DesignResourceIds {
    private DesignResourceIds() {
    }

    public static final class ColorRes {
        public static final int detail_error_text = R.color.detail_error_text;
        public static final int detail_text = R.color.detail_text;

        private ColorRes() {
        }
    }

    public static final class Drawable {
        public static final int ic_download = R.drawable.ic_download;
        public static final int ic_upload = R.drawable.ic_upload;

        private Drawable() {
        }
    }

    public static final class DrawableIds {
        public static final int i = R.drawable.i;
        public static final int ic_file = R.drawable.ic_file;
        public static final int ic_folder = R.drawable.ic_folder;
        public static final int k = R.drawable.k;

        private DrawableIds() {
        }
    }

    public static final class DrawableRes {
        public static final int ic_back = R.drawable.ic_back;
        public static final int ic_close = R.drawable.ic_close;
        public static final int ic_file_cloud = R.drawable.ic_file_cloud;
        public static final int ic_file_local = R.drawable.ic_file_local;
        public static final int ic_menu_checked = R.drawable.ic_menu_checked;
        public static final int ic_menu_unchecked = R.drawable.ic_menu_unchecked;
        public static final int ic_name_cloud = R.drawable.ic_name_cloud;
        public static final int ic_name_local = R.drawable.ic_name_local;
        public static final int ic_progress_error = R.drawable.ic_progress_error;
        public static final int ic_progress_init = R.drawable.ic_progress_init;
        public static final int ic_progress_paused = R.drawable.ic_progress_paused;
        public static final int ic_progress_started = R.drawable.ic_progress_started;
        public static final int ic_status_error = R.drawable.ic_status_error;
        public static final int ic_status_success = R.drawable.ic_status_success;
        public static final int sort_popup_background = R.drawable.sort_popup_background;

        private DrawableRes() {
        }
    }

    public static final class IdRes {
        public static final int action_share = R.id.action_share;
        public static final int edit_file_name = R.id.edit_file_name;
        public static final int file_mode_holder = R.id.file_mode_holder;
        public static final int id2131296563 = R.id.id2131296563;
        public static final int item_more_button = R.id.item_more_button;
        public static final int menu_chat = R.id.menu_chat;
        public static final int menu_exit = R.id.menu_exit;
        public static final int menu_item_delete = R.id.menu_item_delete;
        public static final int menu_item_rename = R.id.menu_item_rename;
        public static final int menu_leave = R.id.menu_leave;
        public static final int menu_remote = R.id.menu_remote;
        public static final int menu_session = R.id.menu_session;
        public static final int menu_settings = R.id.menu_settings;

        private IdRes() {
        }
    }

    public static final class LayoutIds {
        public static final int item_file = R.layout.item_file;

        private LayoutIds() {
        }
    }

    public static final class LayoutRes {
        public static final int fragment_file_list = R.layout.fragment_file_list;

        private LayoutRes() {
        }
    }

    public static final class MenuRes {
        public static final int file_item_popup = R.menu.file_item_popup;

        private MenuRes() {
        }
    }

    public static final class StringRes {
        public static final int create_folder_failed = R.string.create_folder_failed;
        public static final int create_folder_success = R.string.create_folder_success;
        public static final int create_folder_title = R.string.create_folder_title;
        public static final int delete_failed = R.string.delete_failed;
        public static final int delete_message = R.string.delete_message;
        public static final int delete_success = R.string.delete_success;
        public static final int delete_title = R.string.delete_title;
        public static final int duration_hours = R.string.duration_hours;
        public static final int duration_minutes = R.string.duration_minutes;
        public static final int duration_over_day = R.string.duration_over_day;
        public static final int duration_seconds = R.string.duration_seconds;
        public static final int error_file_busy = R.string.error_file_busy;
        public static final int error_file_permission = R.string.error_file_permission;
        public static final int error_io = R.string.error_io;
        public static final int error_network = R.string.error_network;
        public static final int error_not_enough_usage = R.string.error_not_enough_usage;
        public static final int error_user_cancel = R.string.error_user_cancel;
        public static final int rename_failed = R.string.rename_failed;
        public static final int rename_success = R.string.rename_success;
        public static final int rename_title = R.string.rename_title;
        public static final int status_init = R.string.status_init;
        public static final int status_paused = R.string.status_paused;
        public static final int status_started = R.string.status_started;
        public static final int string2131952054 = R.string.string2131952054;
        public static final int tab_remote_files = R.string.tab_remote_files;
        public static final int tab_transfers = R.string.tab_transfers;
        public static final int title_selected = R.string.title_selected;
        public static final int tooltip_error = R.string.tooltip_error;
        public static final int tooltip_paused = R.string.tooltip_paused;
        public static final int tooltip_transferring = R.string.tooltip_transferring;
        public static final int transfer_not_allowed = R.string.transfer_not_allowed;
        public static final int transfer_to_remote = R.string.transfer_to_remote;

        private StringRes() {
        }
    }

    public static final class StyleRes {
        public static final int conductor_dialog_slide_animation = R.style.conductor_dialog_slide_animation;
        public static final int full_screen_dialog = R.style.full_screen_dialog;
        public static final int style2132017188 = R.style.style2132017188;
        public static final int window_animation = R.style.window_animation;

        private StyleRes() {
        }
    }

    public static final class Styles {
        public static final int style_bottom_screen_dialog = R.style.style_bottom_screen_dialog;

        private Styles() {
        }
    }

    public static final class drawable {
        public static final int checkboxButton = R.drawable.checkbox_button;
        public static final int iconClose = R.drawable.icon_close;
        public static final int iconSelection = R.drawable.icon_selection;
        public static final int popupBackground = R.drawable.popup_background;

        private drawable() {
        }
    }

    public static final class id {
        public static final int action_one = R.id.action_one;
        public static final int action_two = R.id.action_two;
        public static final int arrow = R.id.arrow;
        public static final int badge = R.id.badge;
        public static final int button_one = R.id.button_one;
        public static final int button_three = R.id.button_three;
        public static final int button_two = R.id.button_two;
        public static final int card_content = R.id.card_content;
        public static final int card_frame = R.id.card_frame;
        public static final int card_subtitle = R.id.card_subtitle;
        public static final int card_title = R.id.card_title;
        public static final int check_box = R.id.check_box;
        public static final int container = R.id.container;
        public static final int content_layout = R.id.content_layout;
        public static final int detail_subtitle = R.id.detail_subtitle;
        public static final int detail_title = R.id.detail_title;
        public static final int divider = R.id.divider;
        public static final int footer_text = R.id.footer_text;
        public static final int fragmentContainer = R.id.fragment_container;
        public static final int icon = R.id.icon;
        public static final int input_field = R.id.input_field;
        public static final int label_text = R.id.label_text;
        public static final int list_container = R.id.list_container;
        public static final int list_frame = R.id.list_frame;
        public static final int list_recycler_view = R.id.list_recycler_view;
        public static final int message_text = R.id.message_text;
        public static final int middle_divider = R.id.middle_divider;
        public static final int option_five = R.id.optionFive;
        public static final int option_four = R.id.optionFour;
        public static final int option_one = R.id.option_one;
        public static final int option_seven = R.id.optionSeven;
        public static final int option_six = R.id.optionSix;
        public static final int option_three = R.id.optionThree;
        public static final int option_two = R.id.optionTwo;
        public static final int progress_action_button = R.id.progress_action_button;
        public static final int progress_bar = R.id.progress_bar;
        public static final int recycler_action_button = R.id.recycler_action_button;
        public static final int recycler_view = R.id.recycler_view;
        public static final int scroll_title = R.id.scroll_title;
        public static final int search_view = R.id.search_view;
        public static final int submit_button = R.id.submitButton;
        public static final int tab_bar = R.id.tab_bar;
        public static final int thumbnail = R.id.thumbnail;
        public static final int top_divider = R.id.top_divider;
        public static final int value_text = R.id.value_text;

        private id() {
        }
    }

    public static final class layout {
        public static final int button_list = R.layout.button_list;
        public static final int button_progress = R.layout.button_progress;
        public static final int card_item = R.layout.card_item;
        public static final int check_list = R.layout.check_list;
        public static final int detail_scroll = R.layout.detail_scroll;
        public static final int edit_text = R.layout.edit_text;
        public static final int recycler_button = R.layout.recycler_button;
        public static final int scroll_text = R.layout.scroll_text;

        private layout() {
        }
    }

    public static final class string {
        public static final int defaultMessage = R.string.default_message;
        public static final int selectedTitle = R.string.selected_title;

        private string() {
        }
    }

    public static final class style {
        public static final int bottom_dialog_animation = R.style.bottom_dialog_animation;
        public static final int dialogAnimation = R.style.dialog_animation;
        public static final int dialogTheme = R.style.dialog_theme;

        private style() {
        }
    }
}
