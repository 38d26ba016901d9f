package app.resources4;

import com.galsario.remote.pad.v2.R;

/**
 * Resource ids of the session, dialog and whiteboard code under the names it uses.
 */
public final class Res {
    private Res() {
    }

    public static final class Color2 {
        public static final int dialog_theme = R.style.dialog_theme;

        private Color2() {
        }
    }

    public static final class Drawable {
        public static final int grid_cell_background = R.drawable.grid_cell_background;
        public static final int icon_blank = R.drawable.icon_blank;
        public static final int item_cell_background = R.drawable.item_cell_background;
        public static final int scrollbar_bg = R.drawable.scrollbar_bg;
        public static final int scrollbar_bg_pressed = R.drawable.scrollbar_bg_pressed;

        private Drawable() {
        }
    }

    public static final class Drawable2 {
        public static final int A = com.galsario.remote.pad.v2.R.drawable.a;
        public static final int A0 = com.galsario.remote.pad.v2.R.drawable.a0;
        public static final int B = com.galsario.remote.pad.v2.R.drawable.b;
        public static final int B0 = com.galsario.remote.pad.v2.R.drawable.b0;
        public static final int C = com.galsario.remote.pad.v2.R.drawable.c;
        public static final int C0 = com.galsario.remote.pad.v2.R.drawable.c0;
        public static final int CHAT_ICON = com.galsario.remote.pad.v2.R.drawable.chat_icon;
        public static final int D = com.galsario.remote.pad.v2.R.drawable.d;
        public static final int D0 = com.galsario.remote.pad.v2.R.drawable.d0;
        public static final int D1 = com.galsario.remote.pad.v2.R.drawable.d1;
        public static final int E = com.galsario.remote.pad.v2.R.drawable.e;
        public static final int E0 = com.galsario.remote.pad.v2.R.drawable.e0;
        public static final int E1 = com.galsario.remote.pad.v2.R.drawable.e1;
        public static final int F = com.galsario.remote.pad.v2.R.drawable.f;
        public static final int F0 = com.galsario.remote.pad.v2.R.drawable.f0;
        public static final int F2 = com.galsario.remote.pad.v2.R.drawable.f2;
        public static final int G = com.galsario.remote.pad.v2.R.drawable.g;
        public static final int G0 = com.galsario.remote.pad.v2.R.drawable.g0;
        public static final int G1 = com.galsario.remote.pad.v2.R.drawable.g1;
        public static final int G2 = com.galsario.remote.pad.v2.R.drawable.g2;
        public static final int H = com.galsario.remote.pad.v2.R.drawable.h;
        public static final int H0 = com.galsario.remote.pad.v2.R.drawable.h0;
        public static final int H1 = com.galsario.remote.pad.v2.R.drawable.h1;
        public static final int I = com.galsario.remote.pad.v2.R.drawable.i;
        public static final int I0 = com.galsario.remote.pad.v2.R.drawable.i0;
        public static final int I1 = com.galsario.remote.pad.v2.R.drawable.i1;
        public static final int J = com.galsario.remote.pad.v2.R.drawable.j;
        public static final int J0 = com.galsario.remote.pad.v2.R.drawable.j0;
        public static final int J1 = com.galsario.remote.pad.v2.R.drawable.j1;
        public static final int K = com.galsario.remote.pad.v2.R.drawable.k;
        public static final int K0 = com.galsario.remote.pad.v2.R.drawable.k0;
        public static final int K1 = com.galsario.remote.pad.v2.R.drawable.k1;
        public static final int L = com.galsario.remote.pad.v2.R.drawable.l;
        public static final int L0 = com.galsario.remote.pad.v2.R.drawable.l0;
        public static final int L1 = com.galsario.remote.pad.v2.R.drawable.l1;
        public static final int M1 = com.galsario.remote.pad.v2.R.drawable.m1;
        public static final int N = com.galsario.remote.pad.v2.R.drawable.n;
        public static final int N0 = com.galsario.remote.pad.v2.R.drawable.n0;
        public static final int O = com.galsario.remote.pad.v2.R.drawable.o;
        public static final int O0 = com.galsario.remote.pad.v2.R.drawable.o0;
        public static final int O1 = com.galsario.remote.pad.v2.R.drawable.o1;
        public static final int P = com.galsario.remote.pad.v2.R.drawable.p;
        public static final int P0 = com.galsario.remote.pad.v2.R.drawable.p0;
        public static final int P1 = com.galsario.remote.pad.v2.R.drawable.p1;
        public static final int Q = com.galsario.remote.pad.v2.R.drawable.q;
        public static final int Q0 = com.galsario.remote.pad.v2.R.drawable.q0;
        public static final int Q1 = com.galsario.remote.pad.v2.R.drawable.q1;
        public static final int R = com.galsario.remote.pad.v2.R.drawable.r;
        public static final int R0 = com.galsario.remote.pad.v2.R.drawable.r0;
        public static final int R1 = com.galsario.remote.pad.v2.R.drawable.r1;
        public static final int S = com.galsario.remote.pad.v2.R.drawable.s;
        public static final int S0 = com.galsario.remote.pad.v2.R.drawable.s0;
        public static final int T0 = com.galsario.remote.pad.v2.R.drawable.t0;
        public static final int T1 = com.galsario.remote.pad.v2.R.drawable.t1;
        public static final int U0 = com.galsario.remote.pad.v2.R.drawable.u0;
        public static final int U1 = com.galsario.remote.pad.v2.R.drawable.u1;
        public static final int V = com.galsario.remote.pad.v2.R.drawable.v;
        public static final int V0 = com.galsario.remote.pad.v2.R.drawable.v0;
        public static final int V1 = com.galsario.remote.pad.v2.R.drawable.v1;
        public static final int W1 = com.galsario.remote.pad.v2.R.drawable.w1;
        public static final int X = com.galsario.remote.pad.v2.R.drawable.x;
        public static final int X0 = com.galsario.remote.pad.v2.R.drawable.x0;
        public static final int X1 = com.galsario.remote.pad.v2.R.drawable.x1;
        public static final int Y0 = com.galsario.remote.pad.v2.R.drawable.y0;
        public static final int Y1 = com.galsario.remote.pad.v2.R.drawable.y1;
        public static final int Z = com.galsario.remote.pad.v2.R.drawable.z;
        public static final int Z0 = com.galsario.remote.pad.v2.R.drawable.z0;
        public static final int Z1 = com.galsario.remote.pad.v2.R.drawable.z1;
        public static final int a1 = com.galsario.remote.pad.v2.R.drawable.a1;
        public static final int annotationOff = com.galsario.remote.pad.v2.R.drawable.annotation_off;
        public static final int annotationOn = com.galsario.remote.pad.v2.R.drawable.annotation_on;
        public static final int annotationViewOnly = com.galsario.remote.pad.v2.R.drawable.annotation_view_only;
        public static final int b0 = com.galsario.remote.pad.v2.R.drawable.b0;
        public static final int b1 = com.galsario.remote.pad.v2.R.drawable.b1;
        public static final int c0 = com.galsario.remote.pad.v2.R.drawable.c0;
        public static final int c1 = com.galsario.remote.pad.v2.R.drawable.c1;
        public static final int c2 = com.galsario.remote.pad.v2.R.drawable.c2;
        public static final int d0 = com.galsario.remote.pad.v2.R.drawable.d0;
        public static final int d2 = com.galsario.remote.pad.v2.R.drawable.d2;
        public static final int e1 = com.galsario.remote.pad.v2.R.drawable.e1;
        public static final int f0 = com.galsario.remote.pad.v2.R.drawable.f0;
        public static final int f1 = com.galsario.remote.pad.v2.R.drawable.f1;
        public static final int f2 = com.galsario.remote.pad.v2.R.drawable.f2;
        public static final int g0 = com.galsario.remote.pad.v2.R.drawable.g0;
        public static final int g1 = com.galsario.remote.pad.v2.R.drawable.g1;
        public static final int g2 = com.galsario.remote.pad.v2.R.drawable.g2;
        public static final int h0 = com.galsario.remote.pad.v2.R.drawable.h0;
        public static final int h1 = com.galsario.remote.pad.v2.R.drawable.h1;
        public static final int i0 = com.galsario.remote.pad.v2.R.drawable.i0;
        public static final int i1 = com.galsario.remote.pad.v2.R.drawable.i1;
        public static final int i2 = com.galsario.remote.pad.v2.R.drawable.i2;
        public static final int ic_display_all = com.galsario.remote.pad.v2.R.drawable.ic_display_all;
        public static final int ic_display_default = com.galsario.remote.pad.v2.R.drawable.ic_display_default;
        public static final int ic_display_virtual = com.galsario.remote.pad.v2.R.drawable.ic_display_virtual;
        public static final int ic_notification = com.galsario.remote.pad.v2.R.drawable.ic_notification;
        public static final int ic_pan_focused = com.galsario.remote.pad.v2.R.drawable.ic_pan_focused;
        public static final int ic_pan_long_press = com.galsario.remote.pad.v2.R.drawable.ic_pan_long_press;
        public static final int ic_pan_normal = com.galsario.remote.pad.v2.R.drawable.ic_pan_normal;
        public static final int j0 = com.galsario.remote.pad.v2.R.drawable.j0;
        public static final int j1 = com.galsario.remote.pad.v2.R.drawable.j1;
        public static final int j2 = com.galsario.remote.pad.v2.R.drawable.j2;
        public static final int k0 = com.galsario.remote.pad.v2.R.drawable.k0;
        public static final int k1 = com.galsario.remote.pad.v2.R.drawable.k1;
        public static final int k2 = com.galsario.remote.pad.v2.R.drawable.k2;
        public static final int l1 = com.galsario.remote.pad.v2.R.drawable.l1;
        public static final int l2 = com.galsario.remote.pad.v2.R.drawable.l2;
        public static final int m0 = com.galsario.remote.pad.v2.R.drawable.m0;
        public static final int m1 = com.galsario.remote.pad.v2.R.drawable.m1;
        public static final int m2 = com.galsario.remote.pad.v2.R.drawable.m2;
        public static final int n0 = com.galsario.remote.pad.v2.R.drawable.n0;
        public static final int n1 = com.galsario.remote.pad.v2.R.drawable.n1;
        public static final int n2 = com.galsario.remote.pad.v2.R.drawable.n2;
        public static final int notificationIcon = com.galsario.remote.pad.v2.R.drawable.notification_icon;
        public static final int o0 = com.galsario.remote.pad.v2.R.drawable.o0;
        public static final int o1 = com.galsario.remote.pad.v2.R.drawable.o1;
        public static final int o2 = com.galsario.remote.pad.v2.R.drawable.o2;
        public static final int p1 = com.galsario.remote.pad.v2.R.drawable.p1;
        public static final int p2 = com.galsario.remote.pad.v2.R.drawable.p2;
        public static final int q1 = com.galsario.remote.pad.v2.R.drawable.q1;
        public static final int q2 = com.galsario.remote.pad.v2.R.drawable.q2;
        public static final int r1 = com.galsario.remote.pad.v2.R.drawable.r1;
        public static final int r2 = com.galsario.remote.pad.v2.R.drawable.r2;
        public static final int s1 = com.galsario.remote.pad.v2.R.drawable.s1;
        public static final int s2 = com.galsario.remote.pad.v2.R.drawable.s2;
        public static final int t0 = com.galsario.remote.pad.v2.R.drawable.t0;
        public static final int t2 = com.galsario.remote.pad.v2.R.drawable.t2;
        public static final int tool_icon = com.galsario.remote.pad.v2.R.drawable.tool_icon;
        public static final int u1 = com.galsario.remote.pad.v2.R.drawable.u1;
        public static final int u2 = com.galsario.remote.pad.v2.R.drawable.u2;
        public static final int v0 = com.galsario.remote.pad.v2.R.drawable.v0;
        public static final int v1 = com.galsario.remote.pad.v2.R.drawable.v1;
        public static final int v2 = com.galsario.remote.pad.v2.R.drawable.v2;
        public static final int w0 = com.galsario.remote.pad.v2.R.drawable.w0;
        public static final int w1 = com.galsario.remote.pad.v2.R.drawable.w1;
        public static final int w2 = com.galsario.remote.pad.v2.R.drawable.w2;
        public static final int x0 = com.galsario.remote.pad.v2.R.drawable.x0;
        public static final int x2 = com.galsario.remote.pad.v2.R.drawable.x2;
        public static final int y0 = com.galsario.remote.pad.v2.R.drawable.y0;
        public static final int y2 = com.galsario.remote.pad.v2.R.drawable.y2;
        public static final int z = com.galsario.remote.pad.v2.R.drawable.z;
        public static final int z0 = com.galsario.remote.pad.v2.R.drawable.z0;

        private Drawable2() {
        }
    }

    public static final class Menu2 {
        public static final int container = R.layout.container;
        public static final int icon_text_linear = R.layout.icon_text_linear;
        // the key page's tabs (KeyWizardPage2): Material shows a custom tab's text in its text1
        public static final int m0 = R.layout.tab_item;
        public static final int main_screen_linear = R.layout.main_screen_linear;
        public static final int scroll = R.layout.scroll;
        public static final int search_bar = R.layout.search_bar;
        public static final int settings_item = R.layout.settings_item;
        public static final int table = R.layout.table;
        public static final int title_linear = R.layout.title_linear;
        public static final int trackpadPanel = R.layout.seek_bar_panel;
        public static final int whiteboardLayout = R.layout.whiteboard_layout;

        private Menu2() {
        }
    }

    public static final class Mipmap {
        public static final int A4 = com.galsario.remote.pad.v2.R.id.A4;
        public static final int E6 = com.galsario.remote.pad.v2.R.id.E6;
        public static final int F0 = com.galsario.remote.pad.v2.R.id.F0;
        public static final int I0 = com.galsario.remote.pad.v2.R.id.I0;
        public static final int L0 = com.galsario.remote.pad.v2.R.id.L0;
        public static final int R = com.galsario.remote.pad.v2.R.id.R;
        public static final int R1 = com.galsario.remote.pad.v2.R.id.R1;
        public static final int S1 = com.galsario.remote.pad.v2.R.id.S1;
        public static final int T1 = com.galsario.remote.pad.v2.R.id.T1;
        public static final int T3 = com.galsario.remote.pad.v2.R.id.T3;
        public static final int U1 = com.galsario.remote.pad.v2.R.id.U1;
        public static final int V1 = com.galsario.remote.pad.v2.R.id.V1;
        public static final int W1 = com.galsario.remote.pad.v2.R.id.W1;
        public static final int Y1 = com.galsario.remote.pad.v2.R.id.Y1;
        public static final int Y2 = com.galsario.remote.pad.v2.R.id.Y2;
        public static final int Z1 = com.galsario.remote.pad.v2.R.id.Z1;
        public static final int a2 = com.galsario.remote.pad.v2.R.id.a2;
        public static final int action_button = com.galsario.remote.pad.v2.R.id.action_button;
        public static final int app_bar = com.galsario.remote.pad.v2.R.id.app_bar;
        public static final int avatar = com.galsario.remote.pad.v2.R.id.avatar;
        public static final int b2 = com.galsario.remote.pad.v2.R.id.b2;
        public static final int badge = com.galsario.remote.pad.v2.R.id.badge;
        public static final int byteSetButton = com.galsario.remote.pad.v2.R.id.byteSetButton;
        public static final int byteToggleButton = com.galsario.remote.pad.v2.R.id.byteToggleButton;
        public static final int byteToggleOneButton = com.galsario.remote.pad.v2.R.id.byteToggleOneButton;
        public static final int byteToggleZeroButton = com.galsario.remote.pad.v2.R.id.byteToggleZeroButton;
        public static final int c2 = com.galsario.remote.pad.v2.R.id.c2;
        public static final int caption = com.galsario.remote.pad.v2.R.id.caption;
        public static final int clearAllButton = com.galsario.remote.pad.v2.R.id.clearAllButton;
        public static final int clearButton = com.galsario.remote.pad.v2.R.id.clear_button;
        public static final int clear_button = com.galsario.remote.pad.v2.R.id.clear_button;
        public static final int content_container = com.galsario.remote.pad.v2.R.id.content_container;
        public static final int content_layout = com.galsario.remote.pad.v2.R.id.content_layout;
        public static final int copyButton = com.galsario.remote.pad.v2.R.id.copy_button;
        public static final int d2 = com.galsario.remote.pad.v2.R.id.d2;
        public static final int divider = com.galsario.remote.pad.v2.R.id.divider;
        public static final int empty_text = com.galsario.remote.pad.v2.R.id.empty_text;
        public static final int eraserButton = com.galsario.remote.pad.v2.R.id.eraserButton;
        public static final int eraserToolButton = com.galsario.remote.pad.v2.R.id.eraserToolButton;
        public static final int f0 = com.galsario.remote.pad.v2.R.id.f0;
        public static final int footer = com.galsario.remote.pad.v2.R.id.footer;
        public static final int footer_text = com.galsario.remote.pad.v2.R.id.footer_text;
        public static final int frame_one = com.galsario.remote.pad.v2.R.id.frame_one;
        public static final int frame_two = com.galsario.remote.pad.v2.R.id.frame_two;
        public static final int handlerButton = com.galsario.remote.pad.v2.R.id.handlerButton;
        public static final int handlerMenuButton = com.galsario.remote.pad.v2.R.id.handlerMenuButton;
        public static final int header = com.galsario.remote.pad.v2.R.id.header;
        public static final int heading_text = com.galsario.remote.pad.v2.R.id.heading_text;
        public static final int highlighterButton = com.galsario.remote.pad.v2.R.id.highlighterButton;
        public static final int hint_text = com.galsario.remote.pad.v2.R.id.hint_text;
        public static final int laserButton = com.galsario.remote.pad.v2.R.id.laserButton;
        public static final int left_icon = com.galsario.remote.pad.v2.R.id.left_icon;
        public static final int left_label = com.galsario.remote.pad.v2.R.id.left_label;
        public static final int list_view = com.galsario.remote.pad.v2.R.id.list_view;
        public static final int main_title_text = com.galsario.remote.pad.v2.R.id.main_title_text;
        public static final int o0 = com.galsario.remote.pad.v2.R.id.o0;
        public static final int option_one = com.galsario.remote.pad.v2.R.id.option_one;
        public static final int option_two = com.galsario.remote.pad.v2.R.id.option_two;
        public static final int panel_one = com.galsario.remote.pad.v2.R.id.panel_one;
        public static final int panel_two = com.galsario.remote.pad.v2.R.id.panel_two;
        public static final int pasteButton = com.galsario.remote.pad.v2.R.id.pasteButton;
        public static final int penButton = com.galsario.remote.pad.v2.R.id.penButton;
        public static final int progress_bar = com.galsario.remote.pad.v2.R.id.progress_bar;
        public static final int q0 = com.galsario.remote.pad.v2.R.id.q0;
        public static final int recycler_view = com.galsario.remote.pad.v2.R.id.recycler_view;
        public static final int redoButton = com.galsario.remote.pad.v2.R.id.redo_button;
        public static final int redoToolButton = com.galsario.remote.pad.v2.R.id.redoToolButton;
        public static final int right_icon = com.galsario.remote.pad.v2.R.id.right_icon;
        public static final int right_label = com.galsario.remote.pad.v2.R.id.right_label;
        public static final int saveButton = com.galsario.remote.pad.v2.R.id.save_button;
        public static final int scroll_option_one = com.galsario.remote.pad.v2.R.id.scroll_option_one;
        public static final int scroll_option_two = com.galsario.remote.pad.v2.R.id.scroll_option_two;
        public static final int search_input = com.galsario.remote.pad.v2.R.id.search_input;
        public static final int secondByteSetButton = com.galsario.remote.pad.v2.R.id.secondByteSetButton;
        public static final int secondByteToggleOneButton = com.galsario.remote.pad.v2.R.id.secondByteToggleOneButton;
        public static final int secondClearAllButton = com.galsario.remote.pad.v2.R.id.secondClearAllButton;
        public static final int secondary_list = com.galsario.remote.pad.v2.R.id.secondary_list;
        public static final int seek_bar = com.galsario.remote.pad.v2.R.id.seek_bar;
        public static final int shapesButton = com.galsario.remote.pad.v2.R.id.shapesButton;
        public static final int status_text = com.galsario.remote.pad.v2.R.id.status_text;
        public static final int subtitle = com.galsario.remote.pad.v2.R.id.subtitle;
        public static final int summary_text = com.galsario.remote.pad.v2.R.id.summary_text;
        public static final int table = com.galsario.remote.pad.v2.R.id.table;
        public static final int table_footer_text = com.galsario.remote.pad.v2.R.id.table_footer_text;
        public static final int textButton = com.galsario.remote.pad.v2.R.id.text_button;
        public static final int title_text = com.galsario.remote.pad.v2.R.id.title_text;
        public static final int toolbar = com.galsario.remote.pad.v2.R.id.toolbar;
        public static final int undoButton = com.galsario.remote.pad.v2.R.id.undo_button;
        public static final int undoToolButton = com.galsario.remote.pad.v2.R.id.undoToolButton;
        public static final int videoRecordButton = com.galsario.remote.pad.v2.R.id.videoRecordButton;
        public static final int x0 = com.galsario.remote.pad.v2.R.id.x0;
        public static final int z9 = com.galsario.remote.pad.v2.R.id.z9;

        private Mipmap() {
        }
    }

    public static final class Style {
        public static final int CANCEL = R.string.cancel;
        public static final int CHAT_TITLE = R.string.chat_title;
        public static final int FAILED_BUTTON = R.string.failed_button;
        public static final int FAILED_MESSAGE = R.string.failed_message;
        public static final int I7 = R.string.I7;
        public static final int OK = R.string.ok;
        public static final int P6 = R.string.P6;
        public static final int W7 = R.string.W7;
        public static final int X6 = R.string.X6;
        public static final int Y6 = R.string.Y6;
        public static final int Z6 = R.string.Z6;
        public static final int a7 = R.string.a7;
        public static final int cancel = R.string.cancel;
        public static final int cmpt_title = R.string.cmpt_title;
        public static final int connect_error = R.string.connect_error;
        public static final int d8 = R.string.d8;
        public static final int display_all = R.string.display_all;
        public static final int display_forced = R.string.display_forced;
        public static final int display_virtual = R.string.display_virtual;
        public static final int error_code_401 = R.string.error_code_401;
        public static final int error_code_8 = R.string.error_code_8;
        public static final int grid_item_text = R.style.grid_item_text;
        public static final int i8 = R.string.i8;
        public static final int laser_unsupported = R.string.laser_unsupported;
        public static final int loading = R.string.loading;
        public static final int notification_sessions_status = R.string.notification_sessions_status;
        public static final int ok = R.string.ok;
        public static final int progressMessage = R.string.progress_message;
        public static final int progress_message = R.string.progress_message;
        public static final int recordingErrorCode2 = R.string.recording_error_code2;
        public static final int recordingErrorCode3 = R.string.recording_error_code3;
        public static final int recordingErrorGeneric = R.string.recording_error_generic;
        public static final int tip_button = R.string.tip_button;
        public static final int unknown_error_message = R.string.unknown_error_message;
        public static final int unknown_error_title = R.string.unknown_error_title;
        public static final int voice_calling = R.string.voice_calling;
        public static final int voice_in_call = R.string.voice_in_call;

        private Style() {
        }
    }

    public static final class Theme {
        public static final int dialog_style = R.style.dialog_style;

        private Theme() {
        }
    }

    public static final class Xml {
        public static final int cmpt_preferences = R.xml.cmpt_preferences;

        private Xml() {
        }
    }

    public static final class drawable {
        public static final int confirm_dialog_icon = R.drawable.confirm_dialog_icon;

        private drawable() {
        }
    }

    public static final class id {
        public static final int close_overlay_icon = R.id.close_overlay_icon;
        public static final int open_keyboard_icon = R.id.open_keyboard_icon;
        public static final int profile_manager_icon = R.id.profile_manager_icon;
        public static final int touch_mode_icon = R.id.touch_mode_icon;

        private id() {
        }
    }

    public static final class layout {
        public static final int xpad_bar = R.layout.xpad_bar;

        private layout() {
        }
    }

    public static final class string {
        public static final int confirm_dialog_negative = R.string.confirm_dialog_negative;
        public static final int confirm_dialog_positive = R.string.confirm_dialog_positive;
        public static final int confirm_dialog_title = R.string.confirm_dialog_title;

        private string() {
        }
    }
}
