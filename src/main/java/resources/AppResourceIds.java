package resources;

import com.galsario.remote.pad.v2.R;

/**
 * Resource ids of the session, toolbar, keyboard and xpad screens under the names their code uses.
 */
public final class AppResourceIds {
    private AppResourceIds() {
    }

    public static final class Anim {
        public static final int wb_panel_in = R.anim.wb_panel_in;
        public static final int wb_panel_out = R.anim.wb_panel_out;

        private Anim() {
        }
    }

    public static final class Xml {
        public static final int OTHER_CUSTOMIZED = R.xml.other_customized;
        public static final int OTHER_TOOLBAR = R.xml.other_toolbar;
        public static final int TYPE2_CUSTOMIZED = R.xml.type2_customized;
        public static final int TYPE2_TOOLBAR = R.xml.type2_toolbar;
        public static final int TYPE3_CUSTOMIZED = R.xml.type3_customized;
        public static final int TYPE3_TOOLBAR = R.xml.type3_toolbar;

        private Xml() {
        }
    }

    public static final class Color {
        public static final int SNACKBAR_ACTION_COLOR = R.color.snackbar_action_color;

        private Color() {
        }
    }

    public static final class Theme {
        public static final int dialogTheme = R.style.dialog_theme;

        private Theme() {
        }
    }

    public static final class ColorIds {
        public static final int disabled_text = R.color.disabled_text;
        public static final int hint_normal = R.color.hint_normal;
        public static final int secondary_text = R.color.secondary_text;
        public static final int tertiary_text = R.color.tertiary_text;

        private ColorIds() {
        }
    }

    public static final class Colors {
        public static final int button_tint_type0 = R.color.button_tint_type0;
        public static final int button_tint_type2 = R.color.button_tint_type2;
        public static final int button_tint_type4 = R.color.button_tint_type4;
        public static final int button_tint_type5 = R.color.button_tint_type5;
        public static final int detail_text = R.color.detail_text;
        public static final int dialog_bg_type0 = R.color.dialog_bg_type0;
        public static final int dialog_bg_type2 = R.color.dialog_bg_type2;
        public static final int dialog_bg_type3 = R.color.dialog_bg_type3;
        public static final int dialog_bg_type4 = R.color.dialog_bg_type4;
        public static final int dialog_bg_type5 = R.color.dialog_bg_type5;

        private Colors() {
        }
    }

    public static final class Dimen {
        public static final int mouse_key_margin = R.dimen.mouse_key_margin;

        private Dimen() {
        }
    }

    public static final class Drawable {
        public static final int EMPTY_ICON = R.drawable.empty_icon;
        public static final int ICON_BACKGROUND = R.drawable.icon_background;
        public static final int LIST_ICON_BACKGROUND = R.drawable.list_icon_background;
        public static final int button_background_alt_down = R.drawable.button_background_alt_down;
        public static final int button_background_alt_up = R.drawable.button_background_alt_up;
        public static final int button_background_down = R.drawable.button_background_down;
        public static final int button_background_up = R.drawable.button_background_up;
        public static final int button_toggle_background_down = R.drawable.button_toggle_background_down;
        public static final int button_toggle_background_up = R.drawable.button_toggle_background_up;
        public static final int ic_wb_laser = R.drawable.ic_wb_laser;
        public static final int icon_key_0 = R.drawable.icon_key_0;
        public static final int icon_key_1 = R.drawable.icon_key_1;
        public static final int icon_key_2 = R.drawable.icon_key_2;
        public static final int icon_key_3 = R.drawable.icon_key_3;
        public static final int icon_key_4 = R.drawable.icon_key_4;
        public static final int icon_key_5 = R.drawable.icon_key_5;
        public static final int icon_key_6 = R.drawable.icon_key_6;
        public static final int icon_key_7 = R.drawable.icon_key_7;
        public static final int icon_key_8 = R.drawable.icon_key_8;
        public static final int icon_key_9 = R.drawable.icon_key_9;
        public static final int icon_key_a = R.drawable.icon_key_a;
        public static final int icon_key_apostrophe = R.drawable.icon_key_apostrophe;
        public static final int icon_key_b = R.drawable.icon_key_b;
        public static final int icon_key_backslash = R.drawable.icon_key_backslash;
        public static final int icon_key_backspace = R.drawable.icon_key_backspace;
        public static final int icon_key_c = R.drawable.icon_key_c;
        public static final int icon_key_caps_lock = R.drawable.icon_key_caps_lock;
        public static final int icon_key_comma = R.drawable.icon_key_comma;
        public static final int icon_key_d = R.drawable.icon_key_d;
        public static final int icon_key_delete = R.drawable.icon_key_delete;
        public static final int icon_key_down = R.drawable.icon_key_down;
        public static final int icon_key_e = R.drawable.icon_key_e;
        public static final int icon_key_end = R.drawable.icon_key_end;
        public static final int icon_key_enter = R.drawable.icon_key_enter;
        public static final int icon_key_equals = R.drawable.icon_key_equals;
        public static final int icon_key_escape = R.drawable.icon_key_escape;
        public static final int icon_key_f = R.drawable.icon_key_f;
        public static final int icon_key_f1 = R.drawable.icon_key_f1;
        public static final int icon_key_f10 = R.drawable.icon_key_f10;
        public static final int icon_key_f11 = R.drawable.icon_key_f11;
        public static final int icon_key_f12 = R.drawable.icon_key_f12;
        public static final int icon_key_f2 = R.drawable.icon_key_f2;
        public static final int icon_key_f3 = R.drawable.icon_key_f3;
        public static final int icon_key_f4 = R.drawable.icon_key_f4;
        public static final int icon_key_f5 = R.drawable.icon_key_f5;
        public static final int icon_key_f6 = R.drawable.icon_key_f6;
        public static final int icon_key_f7 = R.drawable.icon_key_f7;
        public static final int icon_key_f8 = R.drawable.icon_key_f8;
        public static final int icon_key_f9 = R.drawable.icon_key_f9;
        public static final int icon_key_g = R.drawable.icon_key_g;
        public static final int icon_key_grave = R.drawable.icon_key_grave;
        public static final int icon_key_h = R.drawable.icon_key_h;
        public static final int icon_key_home = R.drawable.icon_key_home;
        public static final int icon_key_i = R.drawable.icon_key_i;
        public static final int icon_key_insert = R.drawable.icon_key_insert;
        public static final int icon_key_j = R.drawable.icon_key_j;
        public static final int icon_key_k = R.drawable.icon_key_k;
        public static final int icon_key_l = R.drawable.icon_key_l;
        public static final int icon_key_left = R.drawable.icon_key_left;
        public static final int icon_key_left_alt = R.drawable.icon_key_left_alt;
        public static final int icon_key_left_bracket = R.drawable.icon_key_left_bracket;
        public static final int icon_key_left_ctrl = R.drawable.icon_key_left_ctrl;
        public static final int icon_key_left_shift = R.drawable.icon_key_left_shift;
        public static final int icon_key_m = R.drawable.icon_key_m;
        public static final int icon_key_minus = R.drawable.icon_key_minus;
        public static final int icon_key_n = R.drawable.icon_key_n;
        public static final int icon_key_num_lock = R.drawable.icon_key_num_lock;
        public static final int icon_key_o = R.drawable.icon_key_o;
        public static final int icon_key_p = R.drawable.icon_key_p;
        public static final int icon_key_page_down = R.drawable.icon_key_page_down;
        public static final int icon_key_page_up = R.drawable.icon_key_page_up;
        public static final int icon_key_period = R.drawable.icon_key_period;
        public static final int icon_key_q = R.drawable.icon_key_q;
        public static final int icon_key_r = R.drawable.icon_key_r;
        public static final int icon_key_right = R.drawable.icon_key_right;
        public static final int icon_key_right_alt = R.drawable.icon_key_right_alt;
        public static final int icon_key_right_bracket = R.drawable.icon_key_right_bracket;
        public static final int icon_key_right_ctrl = R.drawable.icon_key_right_ctrl;
        public static final int icon_key_right_shift = R.drawable.icon_key_right_shift;
        public static final int icon_key_s = R.drawable.icon_key_s;
        public static final int icon_key_semicolon = R.drawable.icon_key_semicolon;
        public static final int icon_key_slash = R.drawable.icon_key_slash;
        public static final int icon_key_space = R.drawable.icon_key_space;
        public static final int icon_key_t = R.drawable.icon_key_t;
        public static final int icon_key_tab = R.drawable.icon_key_tab;
        public static final int icon_key_u = R.drawable.icon_key_u;
        public static final int icon_key_up = R.drawable.icon_key_up;
        public static final int icon_key_v = R.drawable.icon_key_v;
        public static final int icon_key_w = R.drawable.icon_key_w;
        public static final int icon_key_x = R.drawable.icon_key_x;
        public static final int icon_key_y = R.drawable.icon_key_y;
        public static final int icon_key_z = R.drawable.icon_key_z;
        public static final int icon_mouse_left = R.drawable.icon_mouse_left;
        public static final int icon_mouse_middle = R.drawable.icon_mouse_middle;
        public static final int icon_mouse_right = R.drawable.icon_mouse_right;
        public static final int indicatorDot = R.drawable.indicator_dot;
        public static final int mouse_left_button_choice = R.drawable.mouse_left_button_choice;
        public static final int mouse_left_button_foreground = R.drawable.mouse_left_button_foreground;
        public static final int mouse_middle_button_choice = R.drawable.mouse_middle_button_choice;
        public static final int mouse_middle_button_foreground = R.drawable.mouse_middle_button_foreground;
        public static final int mouse_right_button_choice = R.drawable.mouse_right_button_choice;
        public static final int mouse_right_button_foreground = R.drawable.mouse_right_button_foreground;
        public static final int mouse_scroll_wheel_choice = R.drawable.mouse_scroll_wheel_choice;
        public static final int mouse_scrollbar_choice = R.drawable.mouse_scrollbar_choice;
        public static final int mouse_trackpoint_choice = R.drawable.mouse_trackpoint_choice;
        public static final int toggle_checked = R.drawable.toggle_checked;
        public static final int toggle_unchecked = R.drawable.toggle_unchecked;
        public static final int voice_disabled = R.drawable.voice_disabled;
        public static final int voice_enabled = R.drawable.voice_enabled;
        public static final int voice_indicator_none = R.drawable.voice_indicator_none;
        public static final int voice_indicator_off = R.drawable.voice_indicator_off;
        public static final int voice_indicator_on = R.drawable.voice_indicator_on;
        public static final int voice_mic_off = R.drawable.voice_mic_off;
        public static final int voice_mic_on = R.drawable.voice_mic_on;

        private Drawable() {
        }
    }

    public static final class Drawable2 {
        public static final int A7 = R.drawable.a7;
        public static final int B7 = R.drawable.b7;
        public static final int C7 = R.drawable.c7;
        public static final int D7 = R.drawable.d7;
        public static final int E7 = R.drawable.e7;
        public static final int F7 = R.drawable.f7;
        public static final int G7 = R.drawable.g7;
        public static final int H6 = R.drawable.h6;
        public static final int H7 = R.drawable.h7;
        public static final int I6 = R.drawable.i6;
        public static final int I7 = R.drawable.i7;
        public static final int J7 = R.drawable.j7;
        public static final int K7 = R.drawable.k7;
        public static final int L7 = R.drawable.l7;
        public static final int M7 = R.drawable.m7;
        public static final int N7 = R.drawable.n7;
        public static final int O7 = R.drawable.o7;
        public static final int P7 = R.drawable.p7;
        public static final int Q7 = R.drawable.q7;
        public static final int R7 = R.drawable.r7;
        public static final int S7 = R.drawable.s7;
        public static final int T7 = R.drawable.t7;
        public static final int U7 = R.drawable.u7;
        public static final int V7 = R.drawable.v7;
        public static final int W6 = R.drawable.w6;
        public static final int W7 = R.drawable.w7;
        public static final int X6 = R.drawable.x6;
        public static final int X7 = R.drawable.x7;
        public static final int Y6 = R.drawable.y6;
        public static final int Y7 = R.drawable.y7;
        public static final int Z6 = R.drawable.z6;
        public static final int Z7 = R.drawable.z7;
        public static final int a7 = R.drawable.a7;
        public static final int a8 = R.drawable.a8;
        public static final int b7 = R.drawable.b7;
        public static final int b8 = R.drawable.b8;
        public static final int bg_list_item_bottom = R.drawable.bg_list_item_bottom;
        public static final int bg_list_item_middle = R.drawable.bg_list_item_middle;
        public static final int bg_list_item_single = R.drawable.bg_list_item_single;
        public static final int bg_list_item_top = R.drawable.bg_list_item_top;
        public static final int c7 = R.drawable.c7;
        public static final int c8 = R.drawable.c8;
        public static final int d7 = R.drawable.d7;
        public static final int d8 = R.drawable.d8;
        public static final int e7 = R.drawable.e7;
        public static final int e8 = R.drawable.e8;
        public static final int f7 = R.drawable.f7;
        public static final int f8 = R.drawable.f8;
        public static final int g7 = R.drawable.g7;
        public static final int g8 = R.drawable.g8;
        public static final int h7 = R.drawable.h7;
        public static final int i7 = R.drawable.i7;
        public static final int icStreamQualityHighQuality = R.drawable.ic_stream_quality_high_quality;
        public static final int icStreamQualityHighSpeed = R.drawable.ic_stream_quality_high_speed;
        public static final int icStreamQualityOriginal = R.drawable.ic_stream_quality_original;
        public static final int ic_first_disabled = R.drawable.ic_first_disabled;
        public static final int ic_first_enabled = R.drawable.ic_first_enabled;
        public static final int ic_notification_small = R.drawable.ic_notification_small;
        public static final int ic_paused = R.drawable.ic_paused;
        public static final int ic_playing = R.drawable.ic_playing;
        public static final int ic_toggle_off = R.drawable.ic_toggle_off;
        public static final int ic_toggle_on = R.drawable.ic_toggle_on;
        public static final int ic_usb_hid = R.drawable.ic_usb_hid;
        public static final int ic_usb_printer = R.drawable.ic_usb_printer;
        public static final int ic_usb_smart_card = R.drawable.ic_usb_smart_card;
        public static final int ic_usb_storage = R.drawable.ic_usb_storage;
        public static final int icon_bg_type0 = R.drawable.icon_bg_type0;
        public static final int icon_bg_type2 = R.drawable.icon_bg_type2;
        public static final int icon_bg_type3 = R.drawable.icon_bg_type3;
        public static final int icon_bg_type4 = R.drawable.icon_bg_type4;
        public static final int icon_bg_type5 = R.drawable.icon_bg_type5;
        public static final int indicator_dot = R.drawable.indicator_dot;
        public static final int item_selected_background = R.drawable.item_selected_background;
        public static final int j7 = R.drawable.j7;
        public static final int k7 = R.drawable.k7;
        public static final int l7 = R.drawable.l7;
        public static final int m7 = R.drawable.m7;
        public static final int notificationIcon = R.drawable.notification_icon;
        public static final int o6 = R.drawable.o6;
        public static final int p6 = R.drawable.p6;
        public static final int p7 = R.drawable.p7;
        public static final int placeholder = R.drawable.placeholder;
        public static final int q6 = R.drawable.q6;
        public static final int q7 = R.drawable.q7;
        public static final int r7 = R.drawable.r7;
        public static final int s7 = R.drawable.s7;
        public static final int t7 = R.drawable.t7;
        public static final int u7 = R.drawable.u7;
        public static final int v7 = R.drawable.v7;
        public static final int w7 = R.drawable.w7;
        public static final int x7 = R.drawable.x7;
        public static final int y7 = R.drawable.y7;
        public static final int z7 = R.drawable.z7;

        private Drawable2() {
        }
    }

    public static final class Id {
        public static final int fps_label = R.id.fps_label;
        public static final int item_string_text = R.id.item_string_text;
        public static final int item_text = R.id.item_text;
        public static final int mouse_button_background_grid = R.id.mouse_button_background_grid;
        public static final int mouse_button_help = R.id.mouse_button_help;
        public static final int mouse_button_icon = R.id.mouse_button_icon;
        public static final int mouse_button_name = R.id.mouse_button_name;
        public static final int mouse_button_repeat_mode = R.id.mouse_button_repeat_mode;
        public static final int mouse_button_title = R.id.mouse_button_title;
        public static final int mouse_key_root = R.id.mouse_key_root;
        public static final int mouse_widget_grid = R.id.mouse_widget_grid;
        public static final int quality_label = R.id.quality_label;
        public static final int screen_button_label = R.id.screen_button_label;
        public static final int wb_bottom_panel = R.id.wb_bottom_panel;
        public static final int wb_canvas = R.id.wb_canvas;
        public static final int wb_canvas_container = R.id.wb_canvas_container;
        public static final int wb_canvas_mode_button = R.id.wb_canvas_mode_button;
        public static final int wb_current_tool = R.id.wb_current_tool;
        public static final int wb_laser_tool = R.id.wb_laser_tool;
        public static final int wb_page_nav_button = R.id.wb_page_nav_button;
        public static final int wb_page_nav_panel = R.id.wb_page_nav_panel;
        public static final int wb_paged_mode_button = R.id.wb_paged_mode_button;
        public static final int wb_paged_mode_secondary_button = R.id.wb_paged_mode_secondary_button;
        public static final int wb_side_panel = R.id.wb_side_panel;
        public static final int wb_toolbar_button = R.id.wb_toolbar_button;
        public static final int wb_toolbar_panel = R.id.wb_toolbar_panel;
        public static final int wb_top_panel = R.id.wb_top_panel;

        private Id() {
        }
    }

    public static final class Menu {
        public static final int usb_device_menu = R.menu.usb_device_menu;

        private Menu() {
        }
    }

    public static final class Layout {
        public static final int item_string = R.layout.item_string;
        public static final int left_mouse_key = R.layout.left_mouse_key;
        public static final int option_row = R.layout.option_row;
        public static final int preference_list_item = R.layout.preference_list_item;
        public static final int right_mouse_key = R.layout.right_mouse_key;

        private Layout() {
        }
    }

    public static final class LayoutIds {
        public static final int item_string = R.layout.item_string;

        private LayoutIds() {
        }
    }

    public static final class Layouts {
        public static final int snackbar_tip = R.layout.snackbar_tip;

        private Layouts() {
        }
    }

    public static final class Menu2 {
        public static final int CUSTOMIZED_MENU = R.layout.customized_menu;
        public static final int TOOLBAR_MENU = R.layout.toolbar_menu;
        public static final int gesture_mode_hint = R.layout.gesture_mode_hint;
        public static final int hint_page = R.id.hint_page;
        public static final int numeric_keypad = R.layout.numeric_keypad;
        public static final int preference_widget = R.layout.preference_widget;
        public static final int scrollbar = R.layout.scrollbar;
        public static final int toolbar_panel = R.layout.toolbar_panel;
        public static final int trackpad_mode_hint = R.layout.trackpad_mode_hint;

        private Menu2() {
        }
    }

    public static final class Mipmap {
        public static final int icon1 = R.id.icon1;
        public static final int icon2 = R.id.icon2;
        public static final int icon3 = R.id.icon3;
        public static final int icon4 = R.id.icon4;
        public static final int icon5 = R.id.icon5;
        public static final int icon6 = R.id.icon6;
        public static final int icon7 = R.id.icon7;
        public static final int key_0 = R.id.key_0;
        public static final int key_000 = R.id.key_000;
        public static final int key_1 = R.id.key_1;
        public static final int key_2 = R.id.key_2;
        public static final int key_3 = R.id.key_3;
        public static final int key_4 = R.id.key_4;
        public static final int key_5 = R.id.key_5;
        public static final int key_6 = R.id.key_6;
        public static final int key_7 = R.id.key_7;
        public static final int key_8 = R.id.key_8;
        public static final int key_9 = R.id.key_9;
        public static final int key_add = R.id.key_add;
        public static final int key_backspace = R.id.key_backspace;
        public static final int key_delete = R.id.key_delete;
        public static final int key_divide = R.id.key_divide;
        public static final int key_dot = R.id.key_dot;
        public static final int key_down = R.id.key_down;
        public static final int key_end = R.id.key_end;
        public static final int key_enter = R.id.key_enter;
        public static final int key_home = R.id.key_home;
        public static final int key_insert = R.id.key_insert;
        public static final int key_left = R.id.key_left;
        public static final int key_multiply = R.id.key_multiply;
        public static final int key_page_down = R.id.key_page_down;
        public static final int key_page_up = R.id.key_page_up;
        public static final int key_right = R.id.key_right;
        public static final int key_subtract = R.id.key_subtract;
        public static final int key_tab = R.id.key_tab;
        public static final int key_up = R.id.key_up;
        public static final int keypad_layout = R.id.keypad_layout;
        public static final int menu_auto_redirect = R.id.menu_auto_redirect;
        public static final int menu_device_action = R.id.menu_device_action;
        public static final int seek_bar = R.id.seek_bar;
        public static final int toggle_button = R.id.toggle_button;
        public static final int toggle_row_a = R.id.toggle_row_a;
        public static final int toggle_row_b = R.id.toggle_row_b;
        public static final int widget_text = R.id.widget_text;

        private Mipmap() {
        }
    }

    public static final class Res {
        public static final int CONFIRM_TEXT = R.string.confirm_text;
        public static final int NEGATIVE_TEXT = R.string.negative_text;

        private Res() {
        }
    }

    public static final class String {
        public static final int G0 = R.color.G0;
        public static final int session_highlight = R.color.session_highlight;

        private String() {
        }
    }

    public static final class StringIds {
        public static final int cancel = R.string.cancel;
        public static final int confirm = R.string.confirm;
        public static final int dialog_cancel = R.string.dialog_cancel;
        public static final int dialog_confirm = R.string.dialog_confirm;
        public static final int error_dialog_button = R.string.error_dialog_button;
        public static final int loading_message = R.string.loading_message;
        public static final int network_unavailable_title = R.string.network_unavailable_title;
        public static final int notification_main_text = R.string.notification_main_text;
        public static final int tip_dialog_button = R.string.tip_dialog_button;

        private StringIds() {
        }
    }

    public static final class Strings {
        public static final int audio_error_message = R.string.audio_error_message;
        public static final int audio_error_title = R.string.audio_error_title;
        public static final int cancel = R.string.cancel;
        public static final int confirm_button_prefix = R.string.confirm_button_prefix;
        public static final int dialog_cancel = R.string.dialog_cancel;
        public static final int dialog_confirm = R.string.dialog_confirm;
        public static final int input_ad_password_title = R.string.input_ad_password_title;
        public static final int login_failed_retry = R.string.login_failed_retry;
        public static final int mouse_button_bound_title = R.string.mouse_button_bound_title;
        public static final int mouse_button_title = R.string.mouse_button_title;
        public static final int mouse_left_button = R.string.mouse_left_button;
        public static final int mouse_middle_button = R.string.mouse_middle_button;
        public static final int mouse_right_button = R.string.mouse_right_button;
        public static final int mouse_wheel = R.string.mouse_wheel;
        public static final int password_mismatch = R.string.password_mismatch;
        public static final int recording_managed_notice = R.string.recording_managed_notice;
        public static final int repeat_all = R.string.repeat_all;
        public static final int repeat_none = R.string.repeat_none;
        public static final int repeat_on_down = R.string.repeat_on_down;
        public static final int repeat_on_up = R.string.repeat_on_up;
        public static final int repeat_toggle = R.string.repeat_toggle;
        public static final int voice_disabled_tooltip = R.string.voice_disabled_tooltip;
        public static final int voice_enabled_tooltip = R.string.voice_enabled_tooltip;
        public static final int voice_mic_off_tooltip = R.string.voice_mic_off_tooltip;
        public static final int voice_mic_on_tooltip = R.string.voice_mic_on_tooltip;

        private Strings() {
        }
    }

    public static final class Style {
        public static final int DialogTheme = R.style.DialogTheme;
        public static final int G1 = R.string.G1;
        public static final int I = R.string.I;
        public static final int PROGRESS_DIALOG_THEME = R.style.progress_dialog_theme;
        public static final int accountFormat = R.string.account_format;
        public static final int audioQualityHigh = R.string.audio_quality_high;
        public static final int audioQualityLow = R.string.audio_quality_low;
        public static final int audioQualityMedium = R.string.audio_quality_medium;
        public static final int audioQualityUltra256 = R.string.audio_quality_ultra256;
        public static final int audioQualityUltra384 = R.string.audio_quality_ultra384;
        public static final int auto_redirect_disable = R.string.auto_redirect_disable;
        public static final int auto_redirect_enable = R.string.auto_redirect_enable;
        public static final int deviceFormat = R.string.device_format;
        public static final int dialog_theme = R.style.dialog_theme;
        public static final int gesture_mode_title = R.string.gesture_mode_title;
        public static final int hint_button = R.string.hint_button;
        public static final int hint_button_with_checkbox = R.string.hint_button_with_checkbox;
        public static final int ip_suffix = R.string.ip_suffix;
        public static final int languageFormat = R.string.language_format;
        public static final int notificationText = R.string.notification_text;
        public static final int option_disabled_hint = R.string.option_disabled_hint;
        public static final int progress_dialog_theme = R.style.progress_dialog_theme;
        public static final int sslCertDialog = R.style.ssl_cert_dialog;
        public static final int streamQualityHighQuality = R.string.stream_quality_high_quality;
        public static final int streamQualityHighSpeed = R.string.stream_quality_high_speed;
        public static final int streamQualityOriginal = R.string.stream_quality_original;
        public static final int tooltip_paused = R.string.tooltip_paused;
        public static final int tooltip_playing = R.string.tooltip_playing;
        public static final int tooltip_toggle_off = R.string.tooltip_toggle_off;
        public static final int tooltip_toggle_on = R.string.tooltip_toggle_on;
        public static final int trackpad_mode_title = R.string.trackpad_mode_title;
        public static final int vault_dialog_theme = R.style.vault_dialog_theme;
        public static final int versionFormat = R.string.version_format;

        private Style() {
        }
    }

    public static final class StyleIds {
        public static final int alert_dialog = R.style.alert_dialog;
        public static final int dialog_theme = R.style.dialog_theme;
        public static final int progress_dialog_style = R.style.progress_dialog_style;

        private StyleIds() {
        }
    }

    public static final class Styles {
        public static final int dialog_theme = R.style.dialog_theme;
        public static final int input_dialog_theme = R.style.input_dialog_theme;

        private Styles() {
        }
    }

    public static final class array {
        public static final int trackpoint_modes = R.array.trackpoint_modes;

        private array() {
        }
    }

    public static final class color {
        public static final int searchTextColor = R.color.search_text_color;
        public static final int search_hint = R.color.search_hint;
        public static final int search_text = R.color.search_text;

        private color() {
        }
    }

    public static final class drawable {
        public static final int scrollbar_blue = R.drawable.scrollbar_blue;
        public static final int scrollbar_gray = R.drawable.scrollbar_gray;
        public static final int scrollwheel_blue = R.drawable.scrollwheel_blue;
        public static final int scrollwheel_gray = R.drawable.scrollwheel_gray;
        public static final int selection_frame = R.drawable.selection_frame;
        public static final int trackpoint_base = R.drawable.trackpoint_base;
        public static final int trackpoint_blue = R.drawable.trackpoint_blue;
        public static final int trackpoint_red = R.drawable.trackpoint_red;

        private drawable() {
        }
    }

    public static final class id {
        public static final int A6 = R.id.A6;
        public static final int A7 = R.id.A7;
        public static final int B7 = R.id.B7;
        public static final int C7 = R.id.C7;
        public static final int D4 = R.id.D4;
        public static final int D5 = R.id.D5;
        public static final int E4 = R.id.E4;
        public static final int E7 = R.id.E7;
        public static final int F4 = R.id.F4;
        public static final int F5 = R.id.F5;
        public static final int F7 = R.id.F7;
        public static final int G7 = R.id.G7;
        public static final int H3 = R.id.H3;
        public static final int H7 = R.id.H7;
        public static final int I7 = R.id.I7;
        public static final int J5 = R.id.J5;
        public static final int X4 = R.id.X4;
        public static final int Y0 = R.id.Y0;
        public static final int Y4 = R.id.Y4;
        public static final int Z4 = R.id.Z4;
        public static final int f5 = R.id.f5;
        public static final int g5 = R.id.g5;
        public static final int h5 = R.id.h5;
        public static final int j5 = R.id.j5;
        public static final int k = R.id.k;
        public static final int k5 = R.id.k5;
        public static final int l5 = R.id.l5;
        public static final int mode_spinner = R.id.mode_spinner;
        public static final int p5 = R.id.p5;
        public static final int q5 = R.id.q5;
        public static final int s2 = R.id.s2;
        public static final int s5 = R.id.s5;
        public static final int scroll_left_arrow = R.id.scroll_left_arrow;
        public static final int scroll_left_shadow = R.id.scroll_left_shadow;
        public static final int scroll_right_arrow = R.id.scroll_right_arrow;
        public static final int scroll_right_shadow = R.id.scroll_right_shadow;
        public static final int sensitivity_seekbar = R.id.sensitivity_seekbar;
        public static final int skin_blue_button = R.id.skin_blue_button;
        public static final int skin_default_button = R.id.skin_default_button;
        public static final int skin_preview = R.id.skin_preview;
        public static final int t5 = R.id.t5;
        public static final int t7 = R.id.t7;
        public static final int u5 = R.id.u5;
        public static final int u7 = R.id.u7;
        public static final int v5 = R.id.v5;
        public static final int v7 = R.id.v7;
        public static final int w7 = R.id.w7;
        public static final int widget_name = R.id.widget_name;
        public static final int wizard_title = R.id.wizard_title;
        public static final int x = R.id.x;
        public static final int x7 = R.id.x7;
        public static final int y7 = R.id.y7;
        public static final int z7 = R.id.z7;

        private id() {
        }
    }

    public static final class layout {
        public static final int T = R.layout.t;
        public static final int U = R.layout.u;
        public static final int U0 = R.layout.u0;
        public static final int V = R.layout.v;
        public static final int V0 = R.layout.v0;
        public static final int W = R.layout.w;
        public static final int W0 = R.layout.w0;

        private layout() {
        }
    }

    public static final class menu2 {
        public static final int access_options_panel = R.layout.access_options_panel;

        private menu2() {
        }
    }

    public static final class string {
        public static final int cancel = R.string.cancel;
        public static final int confirm_prefix = R.string.confirm_prefix;
        public static final int quit_dialog_cancel = R.string.quit_dialog_cancel;
        public static final int quit_dialog_message = R.string.quit_dialog_message;
        public static final int quit_dialog_ok = R.string.quit_dialog_ok;
        public static final int quit_dialog_title = R.string.quit_dialog_title;
        public static final int widget_scroll_wheel = R.string.widget_scroll_wheel;
        public static final int widget_scrollbar = R.string.widget_scrollbar;
        public static final int widget_trackpoint = R.string.widget_trackpoint;
        public static final int wizard_title = R.string.wizard_title;
        public static final int wizard_title_bound = R.string.wizard_title_bound;

        private string() {
        }
    }

    public static final class style {
        public static final int alert_dialog_theme = R.style.alert_dialog_theme;

        private style() {
        }
    }
}
