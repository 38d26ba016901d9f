/*
 * Holds fixed integer identifiers, grouped into one static nested holder class per kind:
 * attributes, colours, dimensions, drawables, views, integers, layouts, strings, styles and
 * styleables. No class has methods. Each value is a public static int or int[] field that callers
 * read directly, and each class has a private constructor, so it serves only as a namespace.
 * StyleableIds pairs attribute arrays with index fields that point into them, and several of those
 * array entries repeat values held by AttrIds fields.
 */
package app.resources;

public final class ResourceIds {
    private ResourceIds() {
    }

    /**
     * Values rise in short runs with gaps: attr_b is 2130969127, attr_c is 2130969129, attr_e is
     * 2130969132 and attr_i is 2130969137. The skipped values 2130969128, 2130969131 and
     * 2130969136 therefore have no field here, even though the last two appear in
     * StyleableIds.styleableAttrsGroup.
     */
    public static final class AttrIds {
        /**
         * These fields are not final, so they are not compile-time constants. They cannot serve as
         * switch case labels or annotation values, and any code can reassign them, so readers see
         * whatever value was last stored.
         */
        public static int attr_a = 2130968629;
        public static int attr_b = 2130969127;
        public static int attr_c = 2130969129;
        public static int attr_d = 2130969130;
        public static int attr_e = 2130969132;
        public static int attr_f = 2130969133;
        public static int attr_g = 2130969134;
        public static int attr_h = 2130969135;
        public static int attr_i = 2130969137;
        public static int attr_j = 2130969138;
        public static int attr_k = 2130969139;
        public static int attr_l = 2130969974;

        private AttrIds() {
        }
    }

    /**
     * color_a and color_b are consecutive (2131100524, 2131100525), while color_c and color_d are
     * two apart (2131100581, 2131100583).
     */
    public static final class ColorIds {
        public static int color_a = 2131100524;
        public static int color_b = 2131100525;
        public static int color_c = 2131100581;
        public static int color_d = 2131100583;

        private ColorIds() {
        }
    }

    /**
     * Two unbroken runs with one value per letter: dimen_a to dimen_g cover 2131165275 to
     * 2131165281, and dimen_h to dimen_v cover 2131165989 to 2131166003.
     */
    public static final class DimenIds {
        public static int dimen_a = 2131165275;
        public static int dimen_b = 2131165276;
        public static int dimen_c = 2131165277;
        public static int dimen_d = 2131165278;
        public static int dimen_e = 2131165279;
        public static int dimen_f = 2131165280;
        public static int dimen_g = 2131165281;
        public static int dimen_h = 2131165989;
        public static int dimen_i = 2131165990;
        public static int dimen_j = 2131165991;
        public static int dimen_k = 2131165992;
        public static int dimen_l = 2131165993;
        public static int dimen_m = 2131165994;
        public static int dimen_n = 2131165995;
        public static int dimen_o = 2131165996;
        public static int dimen_p = 2131165997;
        public static int dimen_q = 2131165998;
        public static int dimen_r = 2131165999;
        public static int dimen_s = 2131166000;
        public static int dimen_t = 2131166001;
        public static int dimen_u = 2131166002;
        public static int dimen_v = 2131166003;

        private DimenIds() {
        }
    }

    /**
     * Values rise by one per letter from 2131232011, except that 2131232019 is skipped between
     * drawable_h and drawable_i.
     */
    public static final class DrawableIds {
        public static int drawable_a = 2131232011;
        public static int drawable_b = 2131232012;
        public static int drawable_c = 2131232013;
        public static int drawable_d = 2131232014;
        public static int drawable_e = 2131232015;
        public static int drawable_f = 2131232016;
        public static int drawable_g = 2131232017;
        public static int drawable_h = 2131232018;
        public static int drawable_i = 2131232020;
        public static int drawable_j = 2131232021;
        public static int drawable_k = 2131232022;
        public static int drawable_l = 2131232023;

        private DrawableIds() {
        }
    }

    /**
     * Uppercase names are declared first, so declaration order is not numeric order. view_a to
     * view_z hold 2131296287 to 2131296312, and view_A to view_G continue from 2131296313 to
     * 2131296319. view_H onward and the view_a0 to view_o0 fields hold larger values that are not
     * consecutive.
     */
    public static final class ViewIds {
        public static int view_A = 2131296313;
        public static int view_B = 2131296314;
        public static int view_C = 2131296315;
        public static int view_D = 2131296316;
        public static int view_E = 2131296317;
        public static int view_F = 2131296318;
        public static int view_G = 2131296319;
        public static int view_H = 2131296341;
        public static int view_I = 2131296345;
        public static int view_J = 2131296369;
        public static int view_K = 2131296390;
        public static int view_L = 2131296396;
        public static int view_M = 2131296443;
        public static int view_N = 2131296469;
        public static int view_O = 2131296586;
        public static int view_P = 2131296680;
        public static int view_Q = 2131296824;
        public static int view_R = 2131296928;
        public static int view_S = 2131296933;
        public static int view_T = 2131296957;
        public static int view_U = 2131296980;
        public static int view_V = 2131297072;
        public static int view_W = 2131297073;
        public static int view_X = 2131297282;
        public static int view_Y = 2131297288;
        public static int view_Z = 2131297289;
        public static int view_a = 2131296287;
        public static int view_a0 = 2131297290;
        public static int view_b = 2131296288;
        public static int view_b0 = 2131297476;
        public static int view_c = 2131296289;
        public static int view_c0 = 2131297478;
        public static int view_d = 2131296290;
        public static int view_d0 = 2131297725;
        public static int view_e = 2131296291;
        public static int view_e0 = 2131297726;
        public static int view_f = 2131296292;
        public static int view_f0 = 2131297727;
        public static int view_g = 2131296293;
        public static int view_g0 = 2131297728;
        public static int view_h = 2131296294;
        public static int view_h0 = 2131297733;
        public static int view_i = 2131296295;
        public static int view_i0 = 2131297736;
        public static int view_j = 2131296296;
        public static int view_j0 = 2131297737;
        public static int view_k = 2131296297;
        public static int view_k0 = 2131297738;
        public static int view_l = 2131296298;
        public static int view_l0 = 2131297755;
        public static int view_m = 2131296299;
        public static int view_m0 = 2131297756;
        public static int view_n = 2131296300;
        public static int view_n0 = 2131297775;
        public static int view_o = 2131296301;
        public static int view_o0 = 2131297779;
        public static int view_p = 2131296302;
        public static int view_q = 2131296303;
        public static int view_r = 2131296304;
        public static int view_s = 2131296305;
        public static int view_t = 2131296306;
        public static int view_u = 2131296307;
        public static int view_v = 2131296308;
        public static int view_w = 2131296309;
        public static int view_x = 2131296310;
        public static int view_y = 2131296311;
        public static int view_z = 2131296312;

        private ViewIds() {
        }
    }

    public static final class IntegerIds {
        public static int integer_a = 2131361864;

        private IntegerIds() {
        }
    }

    /**
     * layout_a stands apart at 2131492923, while layout_b to layout_g come in consecutive pairs:
     * 2131493137 and 2131493138, 2131493147 and 2131493148, 2131493152 and 2131493153.
     */
    public static final class LayoutIds {
        public static int layout_a = 2131492923;
        public static int layout_b = 2131493137;
        public static int layout_c = 2131493138;
        public static int layout_d = 2131493147;
        public static int layout_e = 2131493148;
        public static int layout_f = 2131493152;
        public static int layout_g = 2131493153;

        private LayoutIds() {
        }
    }

    public static final class StringIds {
        public static int string_a = 2131953151;

        private StringIds() {
        }
    }

    public static final class StyleIds {
        public static int style_a = 2132017715;
        public static int style_b = 2132017716;
        public static int style_c = 2132017718;
        public static int style_d = 2132017721;
        public static int style_e = 2132017723;
        public static int style_f = 2132018098;
        public static int style_g = 2132018099;

        private StyleIds() {
        }
    }

    /**
     * Each int[] lists attribute ids in a fixed order, and the int fields declared next to it are
     * positions in that array, counting from 0 (the field left at its default) up to its last
     * index. The index fields follow their array, except for styleableAttrsExtra, whose two fields
     * precede it. Reordering an array without renumbering its index fields makes every lookup by
     * position read the wrong attribute. Since the arrays are public and non-final, any caller can
     * also overwrite their elements.
     */
    public static final class StyleableIds {
        /**
         * Five entries indexed by styleable_b (0) to styleable_f (4). The entry at styleable_e (3)
         * equals AttrIds.attr_a, and 2130969254 has no AttrIds field.
         */
        public static int[] styleableAttrs = {16843173, 16843551, 16844359, 2130968629, 2130969254};
        public static int styleable_b;
        public static int styleable_c = 1;
        public static int styleable_d = 2;
        public static int styleable_e = 3;
        public static int styleable_f = 4;
        /**
         * Eight entries indexed by styleable_h (0) to styleable_o (7). Positions 0, 1, 3, 4, 5 and
         * 6 equal attr_c, attr_d, attr_e, attr_f, attr_g and attr_h, and positions 2 and 7 have no
         * AttrIds field.
         */
        public static int[] styleableAttrsGroup = {2130969129, 2130969130, 2130969131, 2130969132, 2130969133,
                2130969134, 2130969135, 2130969136};
        public static int styleable_h;
        public static int styleable_i = 1;
        public static int styleable_j = 2;
        public static int styleable_k = 3;
        public static int styleable_l = 4;
        public static int styleable_m = 5;
        public static int styleable_n = 6;
        public static int styleable_o = 7;
        /**
         * Ten entries indexed by styleable_q (0) to styleable_z (9). The first five have no field
         * here, and positions 5 to 9 equal attr_b, attr_i, attr_j, attr_k and attr_l.
         */
        public static int[] styleableAttrsText = {16844082, 16844083, 16844095, 16844143, 16844144, 2130969127,
                2130969137, 2130969138, 2130969139, 2130969974};
        public static int styleable_q;
        public static int styleable_r = 1;
        public static int styleable_s = 2;
        public static int styleable_t = 3;
        public static int styleable_u = 4;
        public static int styleable_v = 5;
        public static int styleable_w = 6;
        public static int styleable_x = 7;
        public static int styleable_y = 8;
        public static int styleable_z = 9;
        /**
         * Twelve entries, none matching an AttrIds field, indexed by styleableIndexB (0) to
         * styleableIndexM (11).
         */
        public static int[] styleableAttrsView = {16843165, 16843166, 16843169, 16843170, 16843171, 16843172,
                16843265, 16843275, 16844048, 16844049, 16844050, 16844051};
        public static int styleableIndexB;
        public static int styleableIndexC = 1;
        public static int styleableIndexD = 2;
        public static int styleableIndexE = 3;
        public static int styleableIndexF = 4;
        public static int styleableIndexG = 5;
        public static int styleableIndexH = 6;
        public static int styleableIndexI = 7;
        public static int styleableIndexJ = 8;
        public static int styleableIndexK = 9;
        public static int styleableIndexL = 10;
        public static int styleableIndexM = 11;
        public static int styleableIndexO;
        public static int styleableIndexP = 1;
        /**
         * Two entries indexed by the styleableIndexO (0) and styleableIndexP (1) fields declared
         * just above. The first entry repeats the first entry of styleableAttrs.
         */
        public static int[] styleableAttrsExtra = {16843173, 16844052};

        private StyleableIds() {
        }
    }
}
