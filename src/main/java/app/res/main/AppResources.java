/*
 * Groups integer id values by kind into nested holder classes, each with a private constructor, so
 * nothing is instantiated and every value is reached through a static field. The fields are not
 * final, so they are not compile-time constants: each read goes to the field at run time, and any
 * code may reassign them. Within each group the values rise with the slot number. StyleableRes
 * adds int arrays of such values plus index fields giving each value's position in its array, so a
 * value is read as attrsArray2[attrsArray2Index3].
 */
package app.res.main;

/**
 * Resource id constants.
 */
public final class AppResources {
    private AppResources() {}

    /**
     * Several of these values reappear inside the StyleableRes arrays: attrSlot1 in attrsArray1,
     * attrSlot3 to attrSlot8 in attrsArray2, and attrSlot2 and attrSlot9 to attrSlot12 in
     * attrsArray3.
     */
    public static final class AttrRes {
        private AttrRes() {}

        public static int attrSlot1 = 2130968629;
        public static int attrSlot2 = 2130969127;
        public static int attrSlot3 = 2130969129;
        public static int attrSlot4 = 2130969130;
        public static int attrSlot5 = 2130969132;
        public static int attrSlot6 = 2130969133;
        public static int attrSlot7 = 2130969134;
        public static int attrSlot8 = 2130969135;
        public static int attrSlot9 = 2130969137;
        public static int attrSlot10 = 2130969138;
        public static int attrSlot11 = 2130969139;
        public static int attrSlot12 = 2130969974;
    }

    public static final class BoolRes {
        private BoolRes() {}

        public static int boolSlot1 = 2131953151;
    }

    public static final class ColorRes {
        private ColorRes() {}

        public static int colorSlot1 = 2131100524;
        public static int colorSlot2 = 2131100525;
        public static int colorSlot3 = 2131100581;
        public static int colorSlot4 = 2131100583;
    }

    public static final class DimenRes {
        private DimenRes() {}

        /**
         * Values run consecutively from dimenSlot1 to dimenSlot7, then jump, and run consecutively
         * again from dimenSlot8 to dimenSlot22.
         */
        public static int dimenSlot1 = 2131165275;
        public static int dimenSlot2 = 2131165276;
        public static int dimenSlot3 = 2131165277;
        public static int dimenSlot4 = 2131165278;
        public static int dimenSlot5 = 2131165279;
        public static int dimenSlot6 = 2131165280;
        public static int dimenSlot7 = 2131165281;
        public static int dimenSlot8 = 2131165989;
        public static int dimenSlot9 = 2131165990;
        public static int dimenSlot10 = 2131165991;
        public static int dimenSlot11 = 2131165992;
        public static int dimenSlot12 = 2131165993;
        public static int dimenSlot13 = 2131165994;
        public static int dimenSlot14 = 2131165995;
        public static int dimenSlot15 = 2131165996;
        public static int dimenSlot16 = 2131165997;
        public static int dimenSlot17 = 2131165998;
        public static int dimenSlot18 = 2131165999;
        public static int dimenSlot19 = 2131166000;
        public static int dimenSlot20 = 2131166001;
        public static int dimenSlot21 = 2131166002;
        public static int dimenSlot22 = 2131166003;
    }

    public static final class DrawableRes {
        private DrawableRes() {}

        /**
         * Consecutive except for one skipped value between drawableSlot8 and drawableSlot9.
         */
        public static int drawableSlot1 = 2131232011;
        public static int drawableSlot2 = 2131232012;
        public static int drawableSlot3 = 2131232013;
        public static int drawableSlot4 = 2131232014;
        public static int drawableSlot5 = 2131232015;
        public static int drawableSlot6 = 2131232016;
        public static int drawableSlot7 = 2131232017;
        public static int drawableSlot8 = 2131232018;
        public static int drawableSlot9 = 2131232020;
        public static int drawableSlot10 = 2131232021;
        public static int drawableSlot11 = 2131232022;
        public static int drawableSlot12 = 2131232023;
    }

    public static final class IdRes {
        private IdRes() {}

        /**
         * Unlike most groups these values are spaced apart; only short runs, such as idSlot17 to
         * idSlot19 or idSlot22 to idSlot24, are consecutive.
         */
        public static int idSlot1 = 2131296341;
        public static int idSlot2 = 2131296345;
        public static int idSlot3 = 2131296369;
        public static int idSlot4 = 2131296390;
        public static int idSlot5 = 2131296396;
        public static int idSlot6 = 2131296443;
        public static int idSlot7 = 2131296469;
        public static int idSlot8 = 2131296586;
        public static int idSlot9 = 2131296824;
        public static int idSlot10 = 2131296928;
        public static int idSlot11 = 2131296933;
        public static int idSlot12 = 2131296957;
        public static int idSlot13 = 2131296980;
        public static int idSlot14 = 2131297072;
        public static int idSlot15 = 2131297073;
        public static int idSlot16 = 2131297282;
        public static int idSlot17 = 2131297288;
        public static int idSlot18 = 2131297289;
        public static int idSlot19 = 2131297290;
        public static int idSlot20 = 2131297476;
        public static int idSlot21 = 2131297478;
        public static int idSlot22 = 2131297736;
        public static int idSlot23 = 2131297737;
        public static int idSlot24 = 2131297738;
        public static int idSlot25 = 2131297755;
        public static int idSlot26 = 2131297756;
        public static int idSlot27 = 2131297775;
        public static int idSlot28 = 2131297779;
    }

    public static final class IntegerRes {
        private IntegerRes() {}

        public static int integerSlot1 = 2131361864;
    }

    public static final class LayoutRes {
        private LayoutRes() {}

        public static int layoutSlot1 = 2131493137;
        public static int layoutSlot2 = 2131493138;
        public static int layoutSlot3 = 2131493147;
        public static int layoutSlot4 = 2131493148;
        public static int layoutSlot5 = 2131493152;
        public static int layoutSlot6 = 2131493153;
    }

    public static final class StringRes {
        private StringRes() {}

        public static int stringSlot1 = 2132017715;
        public static int stringSlot2 = 2132017716;
        public static int stringSlot3 = 2132017718;
        public static int stringSlot4 = 2132017721;
        public static int stringSlot5 = 2132017723;
        public static int stringSlot6 = 2132018098;
        public static int stringSlot7 = 2132018099;
    }

    /**
     * Each array lists its values in ascending order and each index field must equal the position
     * of its entry, so inserting a value into an array shifts every later entry and the matching
     * index fields below must be renumbered with it.
     */
    public static final class StyleableRes {
        private StyleableRes() {}

        // attribute arrays
        public static int[] attrsArray1 = {16843173, 16843551, 16844359, 2130968629, 2130969254};
        /**
         * Holds attrSlot3 to attrSlot8 plus 2130969131 and 2130969136, which no AttrRes field
         * names.
         */
        public static int[] attrsArray2 = {2130969129, 2130969130, 2130969131, 2130969132, 2130969133, 2130969134,
                2130969135, 2130969136};
        public static int[] attrsArray3 = {16844082, 16844083, 16844095, 16844143, 16844144, 2130969127, 2130969137,
                2130969138, 2130969139, 2130969974};
        public static int[] attrsArray4 = {16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265,
                16843275, 16844048, 16844049, 16844050, 16844051};
        /**
         * Its first value, 16843173, is also the first entry of attrsArray1, so the same value
         * sits at index 0 in both arrays.
         */
        public static int[] attrsArray5 = {16843173, 16844052};

        // indexes into attrsArray1
        public static int attrsArray1Index0;
        /**
         * Each IndexN field holds N, while the Index0 fields have no initializer and take the
         * default 0. With five entries, attrsArray1 accepts indexes 0 to 4.
         */
        public static int attrsArray1Index1 = 1;
        public static int attrsArray1Index2 = 2;
        public static int attrsArray1Index3 = 3;
        public static int attrsArray1Index4 = 4;

        // indexes into attrsArray2
        public static int attrsArray2Index0;
        /**
         * Eight entries, so indexes run 0 to 7; for example attrsArray2Index3 = 3 selects
         * 2130969132, the same value as attrSlot5.
         */
        public static int attrsArray2Index1 = 1;
        public static int attrsArray2Index2 = 2;
        public static int attrsArray2Index3 = 3;
        public static int attrsArray2Index4 = 4;
        public static int attrsArray2Index5 = 5;
        public static int attrsArray2Index6 = 6;
        public static int attrsArray2Index7 = 7;

        // indexes into attrsArray3
        public static int attrsArray3Index0;
        /**
         * Ten entries, indexes 0 to 9; attrsArray3Index5 = 5 selects 2130969127, the value of
         * attrSlot2.
         */
        public static int attrsArray3Index1 = 1;
        public static int attrsArray3Index2 = 2;
        public static int attrsArray3Index3 = 3;
        public static int attrsArray3Index4 = 4;
        public static int attrsArray3Index5 = 5;
        public static int attrsArray3Index6 = 6;
        public static int attrsArray3Index7 = 7;
        public static int attrsArray3Index8 = 8;
        public static int attrsArray3Index9 = 9;

        // indexes into attrsArray4
        public static int attrsArray4Index0;
        /**
         * Twelve entries, indexes 0 to 11; none of its values match a field declared in AttrRes.
         */
        public static int attrsArray4Index1 = 1;
        public static int attrsArray4Index2 = 2;
        public static int attrsArray4Index3 = 3;
        public static int attrsArray4Index4 = 4;
        public static int attrsArray4Index5 = 5;
        public static int attrsArray4Index6 = 6;
        public static int attrsArray4Index7 = 7;
        public static int attrsArray4Index8 = 8;
        public static int attrsArray4Index9 = 9;
        public static int attrsArray4Index10 = 10;
        public static int attrsArray4Index11 = 11;

        // indexes into attrsArray5
        public static int attrsArray5Index0;
        /**
         * Two entries, so only indexes 0 and 1 are valid.
         */
        public static int attrsArray5Index1 = 1;
    }
}
