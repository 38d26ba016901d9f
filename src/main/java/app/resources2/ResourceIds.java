/*
 * Holds integer resource identifiers grouped by kind in nested holder classes. Each holder is
 * filled by a static initializer when it is first used, and StyleableIds pairs int arrays of
 * attribute ids with index fields that give each attribute's position in its array. Nothing here
 * computes anything; other code reads the values by field name. The fields are public static but
 * not final, so they are not compile-time constants: readers load them at run time, and any class
 * can assign them.
 */
package app.resources2;

public final class ResourceIds {
    /**
     * This private constructor and the private constructors of every nested class prevent
     * instantiation; the classes serve only as namespaces for static fields.
     */
    private ResourceIds() {
    }

    /**
     * Attribute ids. Most of them reappear as entries of the StyleableIds arrays, so changing a
     * value here needs the same change there to keep the two equal.
     */
    public static final class AttrIds {
        public static int attr_a;
        public static int attr_b;
        public static int attr_c;
        public static int attr_d;
        public static int attr_e;
        public static int attr_f;
        public static int attr_g;
        public static int attr_h;
        public static int attr_i;
        public static int attr_j;
        public static int attr_k;
        public static int attr_l;

        private AttrIds() {
        }

        static {
            attr_a = 2130968629;
            attr_b = 2130969127;
            attr_c = 2130969129;
            attr_d = 2130969130;
            attr_e = 2130969132;
            attr_f = 2130969133;
            attr_g = 2130969134;
            attr_h = 2130969135;
            attr_i = 2130969137;
            attr_j = 2130969138;
            attr_k = 2130969139;
            attr_l = 2130969974;
        }
    }

    /**
     * String ids. string_a and string_b are adjacent (2131100524, 2131100525), while string_c and
     * string_d jump to 2131100581 and 2131100583.
     */
    public static final class StringIds {
        public static int string_a;
        public static int string_b;
        public static int string_c;
        public static int string_d;

        private StringIds() {
        }

        static {
            string_a = 2131100524;
            string_b = 2131100525;
            string_c = 2131100581;
            string_d = 2131100583;
        }
    }

    /**
     * Dimension ids in two consecutive runs: dimen_a to dimen_g cover 2131165275 to 2131165281 (7
     * values), and dimen_h to dimen_v cover 2131165989 to 2131166003 (15 values).
     */
    public static final class DimenIds {
        public static int dimen_a;
        public static int dimen_b;
        public static int dimen_c;
        public static int dimen_d;
        public static int dimen_e;
        public static int dimen_f;
        public static int dimen_g;
        public static int dimen_h;
        public static int dimen_i;
        public static int dimen_j;
        public static int dimen_k;
        public static int dimen_l;
        public static int dimen_m;
        public static int dimen_n;
        public static int dimen_o;
        public static int dimen_p;
        public static int dimen_q;
        public static int dimen_r;
        public static int dimen_s;
        public static int dimen_t;
        public static int dimen_u;
        public static int dimen_v;

        private DimenIds() {
        }

        static {
            dimen_a = 2131165275;
            dimen_b = 2131165276;
            dimen_c = 2131165277;
            dimen_d = 2131165278;
            dimen_e = 2131165279;
            dimen_f = 2131165280;
            dimen_g = 2131165281;
            dimen_h = 2131165989;
            dimen_i = 2131165990;
            dimen_j = 2131165991;
            dimen_k = 2131165992;
            dimen_l = 2131165993;
            dimen_m = 2131165994;
            dimen_n = 2131165995;
            dimen_o = 2131165996;
            dimen_p = 2131165997;
            dimen_q = 2131165998;
            dimen_r = 2131165999;
            dimen_s = 2131166000;
            dimen_t = 2131166001;
            dimen_u = 2131166002;
            dimen_v = 2131166003;
        }
    }

    /**
     * Drawable ids, consecutive from 2131232011 except that 2131232019 is skipped between
     * drawable_h and drawable_i.
     */
    public static final class DrawableIds {
        public static int drawable_a;
        public static int drawable_b;
        public static int drawable_c;
        public static int drawable_d;
        public static int drawable_e;
        public static int drawable_f;
        public static int drawable_g;
        public static int drawable_h;
        public static int drawable_i;
        public static int drawable_j;
        public static int drawable_k;
        public static int drawable_l;

        private DrawableIds() {
        }

        static {
            drawable_a = 2131232011;
            drawable_b = 2131232012;
            drawable_c = 2131232013;
            drawable_d = 2131232014;
            drawable_e = 2131232015;
            drawable_f = 2131232016;
            drawable_g = 2131232017;
            drawable_h = 2131232018;
            drawable_i = 2131232020;
            drawable_j = 2131232021;
            drawable_k = 2131232022;
            drawable_l = 2131232023;
        }
    }

    /**
     * View ids whose names do not follow value order. view_a to view_z take the consecutive values
     * 2131296287 to 2131296312, and view_A to view_G continue with 2131296313 to 2131296319. The
     * remaining upper-case names and the names ending in 0 are spread over larger, non-consecutive
     * values up to 2131297779.
     */
    public static final class ViewIds {
        public static int view_A;
        public static int view_B;
        public static int view_C;
        public static int view_D;
        public static int view_E;
        public static int view_F;
        public static int view_G;
        public static int view_H;
        public static int view_I;
        public static int view_J;
        public static int view_K;
        public static int view_L;
        public static int view_M;
        public static int view_N;
        public static int view_O;
        public static int view_P;
        public static int view_Q;
        public static int view_R;
        public static int view_S;
        public static int view_T;
        public static int view_U;
        public static int view_V;
        public static int view_W;
        public static int view_X;
        public static int view_Y;
        public static int view_Z;
        public static int view_a;
        public static int view_a0;
        public static int view_b;
        public static int view_b0;
        public static int view_c;
        public static int view_c0;
        public static int view_d;
        public static int view_d0;
        public static int view_e;
        public static int view_e0;
        public static int view_f;
        public static int view_f0;
        public static int view_g;
        public static int view_g0;
        public static int view_h;
        public static int view_h0;
        public static int view_i;
        public static int view_i0;
        public static int view_j;
        public static int view_j0;
        public static int view_k;
        public static int view_k0;
        public static int view_l;
        public static int view_l0;
        public static int view_m;
        public static int view_m0;
        public static int view_n;
        public static int view_n0;
        public static int view_o;
        public static int view_o0;
        public static int view_p;
        public static int view_q;
        public static int view_r;
        public static int view_s;
        public static int view_t;
        public static int view_u;
        public static int view_v;
        public static int view_w;
        public static int view_x;
        public static int view_y;
        public static int view_z;

        private ViewIds() {
        }

        static {
            view_A = 2131296313;
            view_B = 2131296314;
            view_C = 2131296315;
            view_D = 2131296316;
            view_E = 2131296317;
            view_F = 2131296318;
            view_G = 2131296319;
            view_H = 2131296341;
            view_I = 2131296345;
            view_J = 2131296369;
            view_K = 2131296390;
            view_L = 2131296396;
            view_M = 2131296443;
            view_N = 2131296469;
            view_O = 2131296586;
            view_P = 2131296680;
            view_Q = 2131296824;
            view_R = 2131296928;
            view_S = 2131296933;
            view_T = 2131296957;
            view_U = 2131296980;
            view_V = 2131297072;
            view_W = 2131297073;
            view_X = 2131297282;
            view_Y = 2131297288;
            view_Z = 2131297289;
            view_a = 2131296287;
            view_a0 = 2131297290;
            view_b = 2131296288;
            view_b0 = 2131297476;
            view_c = 2131296289;
            view_c0 = 2131297478;
            view_d = 2131296290;
            view_d0 = 2131297725;
            view_e = 2131296291;
            view_e0 = 2131297726;
            view_f = 2131296292;
            view_f0 = 2131297727;
            view_g = 2131296293;
            view_g0 = 2131297728;
            view_h = 2131296294;
            view_h0 = 2131297733;
            view_i = 2131296295;
            view_i0 = 2131297736;
            view_j = 2131296296;
            view_j0 = 2131297737;
            view_k = 2131296297;
            view_k0 = 2131297738;
            view_l = 2131296298;
            view_l0 = 2131297755;
            view_m = 2131296299;
            view_m0 = 2131297756;
            view_n = 2131296300;
            view_n0 = 2131297775;
            view_o = 2131296301;
            view_o0 = 2131297779;
            view_p = 2131296302;
            view_q = 2131296303;
            view_r = 2131296304;
            view_s = 2131296305;
            view_t = 2131296306;
            view_u = 2131296307;
            view_v = 2131296308;
            view_w = 2131296309;
            view_x = 2131296310;
            view_y = 2131296311;
            view_z = 2131296312;
        }
    }

    /**
     * Single-entry holder, initialized under the same once-per-class rule as the other holders.
     */
    public static final class AnimatorIds {
        public static int animator_a;

        private AnimatorIds() {
        }

        static {
            animator_a = 2131361864;
        }
    }

    /**
     * Layout ids. layout_b and layout_c, layout_d and layout_e, and layout_f and layout_g are
     * adjacent pairs (2131493137/138, 147/148, 152/153).
     */
    public static final class LayoutIds {
        public static int layout_a;
        public static int layout_b;
        public static int layout_c;
        public static int layout_d;
        public static int layout_e;
        public static int layout_f;
        public static int layout_g;

        private LayoutIds() {
        }

        static {
            layout_a = 2131492923;
            layout_b = 2131493137;
            layout_c = 2131493138;
            layout_d = 2131493147;
            layout_e = 2131493148;
            layout_f = 2131493152;
            layout_g = 2131493153;
        }
    }

    /**
     * Single-entry holder, filled by its static block on first use.
     */
    public static final class IntegerIds {
        public static int integer_a;

        private IntegerIds() {
        }

        static {
            integer_a = 2131953151;
        }
    }

    /**
     * Color ids. color_a and color_b are adjacent, and so are color_f and color_g (2132018098,
     * 2132018099).
     */
    public static final class ColorIds {
        public static int color_a;
        public static int color_b;
        public static int color_c;
        public static int color_d;
        public static int color_e;
        public static int color_f;
        public static int color_g;

        private ColorIds() {
        }

        static {
            color_a = 2132017715;
            color_b = 2132017716;
            color_c = 2132017718;
            color_d = 2132017721;
            color_e = 2132017723;
            color_f = 2132018098;
            color_g = 2132018099;
        }
    }

    /**
     * Each int[] lists attribute ids in ascending order, and the int fields declared right after
     * it are zero-based positions into that array. styleable_B to styleable_M index the 12 entries
     * of styleable_A, styleable_O and styleable_P the 2 of styleable_N, styleable_b to styleable_f
     * the 5 of styleable_a, styleable_h to styleable_o the 8 of styleable_g, and styleable_q to
     * styleable_z the 10 of styleable_p. These fields use initializers rather than a static block,
     * with the same timing.
     */
    public static final class StyleableIds {
        /**
         * Adding or removing an entry shifts every position after it, so the index fields that
         * follow must be renumbered to match. For example, styleable_M = 11 is the last valid
         * index of this 12-entry array.
         */
        public static int[] styleable_A = new int[]{16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051};
        public static int styleable_B = 0;
        public static int styleable_C = 1;
        public static int styleable_D = 2;
        public static int styleable_E = 3;
        public static int styleable_F = 4;
        public static int styleable_G = 5;
        public static int styleable_H = 6;
        public static int styleable_I = 7;
        public static int styleable_J = 8;
        public static int styleable_K = 9;
        public static int styleable_L = 10;
        public static int styleable_M = 11;
        /**
         * The first entry, 16843173, is also the first entry of styleable_a, so the same id is
         * read through styleable_O here and styleable_b there.
         */
        public static int[] styleable_N = new int[]{16843173, 16844052};
        public static int styleable_O = 0;
        public static int styleable_P = 1;
        /**
         * Entry 3 (styleable_e) equals attr_a, which ties this array to AttrIds.
         */
        public static int[] styleable_a = new int[]{16843173, 16843551, 16844359, 2130968629, 2130969254};
        public static int styleable_b = 0;
        public static int styleable_c = 1;
        public static int styleable_d = 2;
        public static int styleable_e = 3;
        public static int styleable_f = 4;
        /**
         * Positions 0, 1, 3, 4, 5 and 6 hold attr_c, attr_d, attr_e, attr_f, attr_g and attr_h.
         * Positions 2 (styleable_j) and 7 (styleable_o) hold ids with no AttrIds field.
         */
        public static int[] styleable_g = new int[]{2130969129, 2130969130, 2130969131, 2130969132, 2130969133, 2130969134, 2130969135, 2130969136};
        public static int styleable_h = 0;
        public static int styleable_i = 1;
        public static int styleable_j = 2;
        public static int styleable_k = 3;
        public static int styleable_l = 4;
        public static int styleable_m = 5;
        public static int styleable_n = 6;
        public static int styleable_o = 7;
        /**
         * Positions 5 to 9 (styleable_v to styleable_z) hold the values of attr_b, attr_i, attr_j,
         * attr_k and attr_l. Positions 0 to 4 hold lower ids not listed in AttrIds.
         */
        public static int[] styleable_p = new int[]{16844082, 16844083, 16844095, 16844143, 16844144, 2130969127, 2130969137, 2130969138, 2130969139, 2130969974};
        public static int styleable_q = 0;
        public static int styleable_r = 1;
        public static int styleable_s = 2;
        public static int styleable_t = 3;
        public static int styleable_u = 4;
        public static int styleable_v = 5;
        public static int styleable_w = 6;
        public static int styleable_x = 7;
        public static int styleable_y = 8;
        public static int styleable_z = 9;

        private StyleableIds() {
        }
    }
}
