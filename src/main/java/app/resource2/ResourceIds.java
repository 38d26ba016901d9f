/*
 * Groups integer resource ids by kind into nested holder classes: attribute arrays, attributes,
 * drawables, dimensions, strings and views. Every field is public static but not final, so the
 * values are not compile-time constants and can be reassigned at runtime. Such fields also cannot
 * serve as switch case labels. The outer class and the holders carry no behavior.
 */
package app.resource2;

public final class ResourceIds {

    /**
     * Private constructors on this class and on each holder stop them from being instantiated
     * elsewhere.
     */
    private ResourceIds() {
    }

    public static final class AttrArrayIds {
        private AttrArrayIds() {
        }

        /**
         * The first and second flags are distinct bits, so they can be combined with OR into 0x03.
         */
        public static int flagNone = 0x00;
        public static int flagFirst = 0x01;
        public static int flagSecond = 0x02;

        /**
         * The mode values reuse the flag numbers but form a separate set.
         */
        public static int modeNone = 0x00;
        public static int modeFirst = 0x01;
        public static int modeSecond = 0x02;

        /**
         * Each array holds values that also appear in AttrIds, in ascending order. attrsFirst
         * matches attr2, attr4 and attr5, and attrsSecond matches attr1, attr3 and attr6.
         * Reordering an array changes which id each array position refers to.
         */
        public static int[] attrsFirst = {2130968804, 2130969197, 2130969198};
        public static int[] attrsSecond = {2130968736, 2130968879, 2130969606};
    }

    public static final class AttrIds {
        private AttrIds() {
        }

        /**
         * The ids rise with the field number, from attr1 up to attr6.
         */
        public static int attr1 = 2130968736;
        public static int attr2 = 2130968804;
        public static int attr3 = 2130968879;
        public static int attr4 = 2130969197;
        public static int attr5 = 2130969198;
        public static int attr6 = 2130969606;
    }

    public static final class DrawableIds {
        private DrawableIds() {
        }

        /**
         * drawable1 to drawable19 are consecutive ids; drawable20 and drawable21 form a later
         * consecutive pair.
         */
        public static int drawable1 = 2131231060;
        public static int drawable2 = 2131231061;
        public static int drawable3 = 2131231062;
        public static int drawable4 = 2131231063;
        public static int drawable5 = 2131231064;
        public static int drawable6 = 2131231065;
        public static int drawable7 = 2131231066;
        public static int drawable8 = 2131231067;
        public static int drawable9 = 2131231068;
        public static int drawable10 = 2131231069;
        public static int drawable11 = 2131231070;
        public static int drawable12 = 2131231071;
        public static int drawable13 = 2131231072;
        public static int drawable14 = 2131231073;
        public static int drawable15 = 2131231074;
        public static int drawable16 = 2131231075;
        public static int drawable17 = 2131231076;
        public static int drawable18 = 2131231077;
        public static int drawable19 = 2131231078;
        public static int drawable20 = 2131231309;
        public static int drawable21 = 2131231310;
    }

    public static final class DimenIds {
        private DimenIds() {
        }

        /**
         * All eleven ids are consecutive, each one greater than the last.
         */
        public static int dimen1 = 2131099736;
        public static int dimen2 = 2131099737;
        public static int dimen3 = 2131099738;
        public static int dimen4 = 2131099739;
        public static int dimen5 = 2131099740;
        public static int dimen6 = 2131099741;
        public static int dimen7 = 2131099742;
        public static int dimen8 = 2131099743;
        public static int dimen9 = 2131099744;
        public static int dimen10 = 2131099745;
        public static int dimen11 = 2131099746;
    }

    public static final class StringIds {
        private StringIds() {
        }

        /**
         * The ids are consecutive except that string8 and string9 are two apart.
         */
        public static int string1 = 2131951825;
        public static int string2 = 2131951826;
        public static int string3 = 2131951827;
        public static int string4 = 2131951828;
        public static int string5 = 2131951829;
        public static int string6 = 2131951830;
        public static int string7 = 2131951831;
        public static int string8 = 2131951832;
        public static int string9 = 2131951834;
        public static int string10 = 2131951835;
        public static int string11 = 2131951836;
        public static int string12 = 2131951837;
        public static int string13 = 2131951838;
        public static int string14 = 2131951839;
        public static int string15 = 2131951840;
        public static int string16 = 2131951841;
        public static int string17 = 2131951842;
    }

    public static final class ViewIds {
        private ViewIds() {
        }

        /**
         * Only view1 and view2 are adjacent. The other ids are spaced irregularly, so no id can be
         * computed from another.
         */
        public static int view1 = 2131296408;
        public static int view2 = 2131296409;
        public static int view3 = 2131296445;
        public static int view4 = 2131296650;
        public static int view5 = 2131296935;
        public static int view6 = 2131297070;
        public static int view7 = 2131297281;
        public static int view8 = 2131297686;
        public static int view9 = 2131298153;
    }
}
