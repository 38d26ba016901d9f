/*
 * Holds integer identifiers grouped by kind in nested holder classes, plus index fields and int
 * arrays under Styleable; the class is pure data and computes nothing. Every field is public
 * static but not final, so none is a compile-time constant: readers fetch the values at run time,
 * the values cannot serve as switch case labels, and any code may overwrite them. Several Attr
 * values reappear inside the Styleable arrays, which is the only link between the holders that the
 * code itself shows.
 */
package app.resource;

/**
 * Final, with a private constructor, so it serves only as a namespace for its nested classes.
 */
public final class ResourceIds {

    private ResourceIds() {
    }

    /**
     * Values rise in declaration order; attr01 appears in styleableGroup03, attr03 to attr08 in
     * styleableGroup04, and attr02 with attr09 to attr12 in styleableGroup05.
     */
    public static final class Attr {
        private Attr() {
        }
        /**
         * Same number as the fourth entry of styleableGroup03.
         */
        public static int attr01 = 2130968629;
        /**
         * Also the sixth entry of styleableGroup05, right after the five smaller numbers there.
         */
        public static int attr02 = 2130969127;
        /**
         * From here to attr08 the values match six of the eight styleableGroup04 entries; the
         * other two, 2130969131 and 2130969136, have no Attr field.
         */
        public static int attr03 = 2130969129;
        public static int attr04 = 2130969130;
        public static int attr05 = 2130969132;
        public static int attr06 = 2130969133;
        public static int attr07 = 2130969134;
        public static int attr08 = 2130969135;
        /**
         * attr09 to attr11 are consecutive and follow attr02, in the same order, inside
         * styleableGroup05.
         */
        public static int attr09 = 2130969137;
        public static int attr10 = 2130969138;
        public static int attr11 = 2130969139;
        /**
         * Largest Attr value and the last entry of styleableGroup05.
         */
        public static int attr12 = 2130969974;
    }

    /**
     * Four ids; bool02 directly follows bool01, while bool03 and bool04 stand apart.
     */
    public static final class Bool {
        private Bool() {
        }
        public static int bool01 = 2131100524;
        public static int bool02 = 2131100525;
        public static int bool03 = 2131100581;
        public static int bool04 = 2131100583;
    }

    /**
     * dimen01 to dimen07 form one run of consecutive values and dimen08 to dimen22 a second; none
     * of them appears in the Styleable arrays.
     */
    public static final class Dimen {
        private Dimen() {
        }
        public static int dimen01 = 2131165275;
        public static int dimen02 = 2131165276;
        public static int dimen03 = 2131165277;
        public static int dimen04 = 2131165278;
        public static int dimen05 = 2131165279;
        public static int dimen06 = 2131165280;
        public static int dimen07 = 2131165281;
        public static int dimen08 = 2131165989;
        public static int dimen09 = 2131165990;
        public static int dimen10 = 2131165991;
        public static int dimen11 = 2131165992;
        public static int dimen12 = 2131165993;
        public static int dimen13 = 2131165994;
        public static int dimen14 = 2131165995;
        public static int dimen15 = 2131165996;
        public static int dimen16 = 2131165997;
        public static int dimen17 = 2131165998;
        public static int dimen18 = 2131165999;
        public static int dimen19 = 2131166000;
        public static int dimen20 = 2131166001;
        public static int dimen21 = 2131166002;
        public static int dimen22 = 2131166003;
    }

    /**
     * Consecutive values, except between drawable08 and drawable09, where one number is skipped.
     */
    public static final class Drawable2 {
        private Drawable2() {
        }
        public static int drawable01 = 2131232011;
        public static int drawable02 = 2131232012;
        public static int drawable03 = 2131232013;
        public static int drawable04 = 2131232014;
        public static int drawable05 = 2131232015;
        public static int drawable06 = 2131232016;
        public static int drawable07 = 2131232017;
        public static int drawable08 = 2131232018;
        public static int drawable09 = 2131232020;
        public static int drawable10 = 2131232021;
        public static int drawable11 = 2131232022;
        public static int drawable12 = 2131232023;
    }

    /**
     * id01 to id33 are consecutive; from id34 on the values keep rising, but with gaps of varying
     * size.
     */
    public static final class Id {
        private Id() {
        }
        public static int id01 = 2131296287;
        public static int id02 = 2131296288;
        public static int id03 = 2131296289;
        public static int id04 = 2131296290;
        public static int id05 = 2131296291;
        public static int id06 = 2131296292;
        public static int id07 = 2131296293;
        public static int id08 = 2131296294;
        public static int id09 = 2131296295;
        public static int id10 = 2131296296;
        public static int id11 = 2131296297;
        public static int id12 = 2131296298;
        public static int id13 = 2131296299;
        public static int id14 = 2131296300;
        public static int id15 = 2131296301;
        public static int id16 = 2131296302;
        public static int id17 = 2131296303;
        public static int id18 = 2131296304;
        public static int id19 = 2131296305;
        public static int id20 = 2131296306;
        public static int id21 = 2131296307;
        public static int id22 = 2131296308;
        public static int id23 = 2131296309;
        public static int id24 = 2131296310;
        public static int id25 = 2131296311;
        public static int id26 = 2131296312;
        public static int id27 = 2131296313;
        public static int id28 = 2131296314;
        public static int id29 = 2131296315;
        public static int id30 = 2131296316;
        public static int id31 = 2131296317;
        public static int id32 = 2131296318;
        public static int id33 = 2131296319;
        public static int id34 = 2131296341;
        public static int id35 = 2131296345;
        public static int id36 = 2131296369;
        public static int id37 = 2131296390;
        public static int id38 = 2131296396;
        public static int id39 = 2131296443;
        public static int id40 = 2131296469;
        public static int id41 = 2131296586;
        public static int id42 = 2131296680;
        public static int id43 = 2131296824;
        public static int id44 = 2131296928;
        public static int id45 = 2131296933;
        public static int id46 = 2131296957;
        public static int id47 = 2131296980;
        public static int id48 = 2131297072;
        public static int id49 = 2131297073;
        public static int id50 = 2131297282;
        public static int id51 = 2131297288;
        public static int id52 = 2131297289;
        public static int id53 = 2131297290;
        public static int id54 = 2131297476;
        public static int id55 = 2131297478;
        public static int id56 = 2131297725;
        public static int id57 = 2131297726;
        public static int id58 = 2131297727;
        public static int id59 = 2131297728;
        public static int id60 = 2131297733;
        public static int id61 = 2131297736;
        public static int id62 = 2131297737;
        public static int id63 = 2131297738;
        public static int id64 = 2131297755;
        public static int id65 = 2131297756;
        public static int id66 = 2131297775;
        public static int id67 = 2131297779;
    }

    /**
     * Inside ResourceIds this nested class hides java.lang.Integer, so code in this file that
     * needs the wrapper type or its constants must write the full name java.lang.Integer.
     */
    public static final class Integer {
        private Integer() {
        }
        public static int integer01 = 2131361864;
    }

    /**
     * Values rise with gaps; layout02 and layout03, layout04 and layout05, and layout06 and
     * layout07 are consecutive pairs.
     */
    public static final class Layout2 {
        private Layout2() {
        }
        public static int layout01 = 2131492923;
        public static int layout02 = 2131493137;
        public static int layout03 = 2131493138;
        public static int layout04 = 2131493147;
        public static int layout05 = 2131493148;
        public static int layout06 = 2131493152;
        public static int layout07 = 2131493153;
    }

    /**
     * Single entry; because the holder is named StringRes, it does not hide java.lang.String the
     * way Integer hides java.lang.Integer.
     */
    public static final class StringRes {
        private StringRes() {
        }
        public static int stringRes01 = 2131953151;
    }

    /**
     * style01 and style02 are consecutive, as are style06 and style07; the others are spaced
     * apart.
     */
    public static final class Style {
        private Style() {
        }
        public static int style01 = 2132017715;
        public static int style02 = 2132017716;
        public static int style03 = 2132017718;
        public static int style04 = 2132017721;
        public static int style05 = 2132017723;
        public static int style06 = 2132018098;
        public static int style07 = 2132018099;
    }

    /**
     * The index fields restart at zero five times, and the run lengths 12, 2, 5, 8 and 10 equal
     * the lengths of styleableGroup01 to styleableGroup05 in order. Read as positions in the
     * matching groups, styleableIndex18 = 3 picks styleableGroup03[3], which equals attr01.
     */
    public static final class Styleable {
        private Styleable() {
        }
        /**
         * Start of the 0 to 11 run: twelve values, the size of styleableGroup01.
         */
        public static int styleableIndex01 = 0;
        public static int styleableIndex02 = 1;
        public static int styleableIndex03 = 2;
        public static int styleableIndex04 = 3;
        public static int styleableIndex05 = 4;
        public static int styleableIndex06 = 5;
        public static int styleableIndex07 = 6;
        public static int styleableIndex08 = 7;
        public static int styleableIndex09 = 8;
        public static int styleableIndex10 = 9;
        public static int styleableIndex11 = 10;
        public static int styleableIndex12 = 11;
        /**
         * Second run, 0 and 1: two values, like styleableGroup02.
         */
        public static int styleableIndex13 = 0;
        public static int styleableIndex14 = 1;
        /**
         * Third run, 0 to 4: five values, like styleableGroup03.
         */
        public static int styleableIndex15 = 0;
        public static int styleableIndex16 = 1;
        public static int styleableIndex17 = 2;
        public static int styleableIndex18 = 3;
        public static int styleableIndex19 = 4;
        /**
         * Fourth run, 0 to 7: eight values, like styleableGroup04.
         */
        public static int styleableIndex20 = 0;
        public static int styleableIndex21 = 1;
        public static int styleableIndex22 = 2;
        public static int styleableIndex23 = 3;
        public static int styleableIndex24 = 4;
        public static int styleableIndex25 = 5;
        public static int styleableIndex26 = 6;
        public static int styleableIndex27 = 7;
        /**
         * Fifth run, 0 to 9: ten values, like styleableGroup05.
         */
        public static int styleableIndex28 = 0;
        public static int styleableIndex29 = 1;
        public static int styleableIndex30 = 2;
        public static int styleableIndex31 = 3;
        public static int styleableIndex32 = 4;
        public static int styleableIndex33 = 5;
        public static int styleableIndex34 = 6;
        public static int styleableIndex35 = 7;
        public static int styleableIndex36 = 8;
        public static int styleableIndex37 = 9;
        /**
         * Every group lists its values in ascending order; this one holds twelve, none of them an
         * Attr value.
         */
        public static int[] styleableGroup01 = {16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265,
                16843275, 16844048, 16844049, 16844050, 16844051};
        /**
         * Two values; the first, 16843173, is also the first entry of styleableGroup03.
         */
        public static int[] styleableGroup02 = {16843173, 16844052};
        /**
         * Five values: three smaller numbers, then attr01's value and 2130969254, which has no
         * Attr field.
         */
        public static int[] styleableGroup03 = {16843173, 16843551, 16844359, 2130968629, 2130969254};
        /**
         * Eight consecutive values from 2130969129 to 2130969136; six of them equal attr03 to
         * attr08.
         */
        public static int[] styleableGroup04 = {2130969129, 2130969130, 2130969131, 2130969132, 2130969133,
                2130969134, 2130969135, 2130969136};
        /**
         * Ten values: five smaller ones first, then attr02, attr09, attr10, attr11 and attr12 in
         * that order.
         */
        public static int[] styleableGroup05 = {16844082, 16844083, 16844095, 16844143, 16844144, 2130969127,
                2130969137, 2130969138, 2130969139, 2130969974};
    }
}
