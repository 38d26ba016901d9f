/*
 * Holds integer resource ids grouped by nested class, plus attribute arrays and the indexes into
 * them. Each field name is its value in hex: res_7f040035 holds 2130968629, which is 0x7F040035.
 * The fields are static but not final, so they are not compile-time constants, and code reading
 * them fetches the current value at runtime instead of inlining it. The nested classes act only as
 * namespaces.
 */
package app.res;

/**
 * Resource ids; fields are named after their id values.
 */
public final class ResourceIds
{
    /**
     * Empty private constructor, so no code outside the class can create an instance; only the
     * static fields are meant to be read.
     */
    private ResourceIds()
    {
    }

    /**
     * Every value here shares the upper half 0x7F04. For example res_7f04022a = 0x7F040000
     * (2130968576) + 0x22A (554) = 2130969130. Several of these values reappear as entries in the
     * Styleable arrays.
     */
    public static final class Attr
    {
        public static int res_7f040035 = 2130968629;
        public static int res_7f04015f = 2130968927;
        public static int res_7f040227 = 2130969127;
        public static int res_7f040229 = 2130969129;
        public static int res_7f04022a = 2130969130;
        public static int res_7f04022c = 2130969132;
        public static int res_7f04022d = 2130969133;
        public static int res_7f04022e = 2130969134;
        public static int res_7f04022f = 2130969135;
        public static int res_7f040231 = 2130969137;
        public static int res_7f040232 = 2130969138;
        public static int res_7f040233 = 2130969139;
        public static int res_7f0402a5 = 2130969253;
        public static int res_7f0402b2 = 2130969266;
        public static int res_7f0402b3 = 2130969267;
        public static int res_7f0402b4 = 2130969268;
        public static int res_7f0402e5 = 2130969317;
        public static int res_7f0402ef = 2130969327;
        public static int res_7f0402f0 = 2130969328;
        public static int res_7f040471 = 2130969713;
        public static int res_7f040576 = 2130969974;

        private Attr()
        {
        }
    }

    /**
     * Four ids with the upper half 0x7F06; res_7f06036c = 0x7F060000 (2131099648) + 0x36C (876) =
     * 2131100524.
     */
    public static final class Bool
    {
        public static int res_7f06036c = 2131100524;
        public static int res_7f06036d = 2131100525;
        public static int res_7f0603a5 = 2131100581;
        public static int res_7f0603a7 = 2131100583;

        private Bool()
        {
        }
    }

    /**
     * Ids in the 0x7F07 range, in two runs of consecutive values: 0x5B to 0x61 and 0x325 to 0x333.
     * Each value is one more than the line above it.
     */
    public static final class Dimen
    {
        public static int res_7f07005b = 2131165275;
        public static int res_7f07005c = 2131165276;
        public static int res_7f07005d = 2131165277;
        public static int res_7f07005e = 2131165278;
        public static int res_7f07005f = 2131165279;
        public static int res_7f070060 = 2131165280;
        public static int res_7f070061 = 2131165281;
        public static int res_7f070325 = 2131165989;
        public static int res_7f070326 = 2131165990;
        public static int res_7f070327 = 2131165991;
        public static int res_7f070328 = 2131165992;
        public static int res_7f070329 = 2131165993;
        public static int res_7f07032a = 2131165994;
        public static int res_7f07032b = 2131165995;
        public static int res_7f07032c = 2131165996;
        public static int res_7f07032d = 2131165997;
        public static int res_7f07032e = 2131165998;
        public static int res_7f07032f = 2131165999;
        public static int res_7f070330 = 2131166000;
        public static int res_7f070331 = 2131166001;
        public static int res_7f070332 = 2131166002;
        public static int res_7f070333 = 2131166003;

        private Dimen()
        {
        }
    }

    /**
     * Ids from 0x7F08050B to 0x7F080517, one apart except that 0x7F080513 has no field, so the
     * values jump from 2131232018 to 2131232020.
     */
    public static final class Drawable
    {
        public static int res_7f08050b = 2131232011;
        public static int res_7f08050c = 2131232012;
        public static int res_7f08050d = 2131232013;
        public static int res_7f08050e = 2131232014;
        public static int res_7f08050f = 2131232015;
        public static int res_7f080510 = 2131232016;
        public static int res_7f080511 = 2131232017;
        public static int res_7f080512 = 2131232018;
        public static int res_7f080514 = 2131232020;
        public static int res_7f080515 = 2131232021;
        public static int res_7f080516 = 2131232022;
        public static int res_7f080517 = 2131232023;

        private Drawable()
        {
        }
    }

    /**
     * The fields are not in numeric order; low and high ids alternate. Each value still matches
     * its own name: res_7f090401 = 0x7F090000 (2131296256) + 0x401 (1025) = 2131297281.
     * Declaration order has no effect, because every initializer is an independent literal.
     */
    public static final class Id
    {
        public static int res_7f090039 = 2131296313;
        public static int res_7f09003a = 2131296314;
        public static int res_7f09003b = 2131296315;
        public static int res_7f09003c = 2131296316;
        public static int res_7f09003d = 2131296317;
        public static int res_7f09003e = 2131296318;
        public static int res_7f09003f = 2131296319;
        public static int res_7f090055 = 2131296341;
        public static int res_7f090059 = 2131296345;
        public static int res_7f090071 = 2131296369;
        public static int res_7f090086 = 2131296390;
        public static int res_7f09008c = 2131296396;
        public static int res_7f0900bb = 2131296443;
        public static int res_7f0900d5 = 2131296469;
        public static int res_7f0900d7 = 2131296471;
        public static int res_7f09014a = 2131296586;
        public static int res_7f0901a8 = 2131296680;
        public static int res_7f0901f6 = 2131296758;
        public static int res_7f090238 = 2131296824;
        public static int res_7f0902a0 = 2131296928;
        public static int res_7f0902a5 = 2131296933;
        public static int res_7f0902bd = 2131296957;
        public static int res_7f0902d4 = 2131296980;
        public static int res_7f090327 = 2131297063;
        public static int res_7f090330 = 2131297072;
        public static int res_7f090331 = 2131297073;
        public static int res_7f09001f = 2131296287;
        public static int res_7f090401 = 2131297281;
        public static int res_7f090020 = 2131296288;
        public static int res_7f090402 = 2131297282;
        public static int res_7f090021 = 2131296289;
        public static int res_7f090408 = 2131297288;
        public static int res_7f090022 = 2131296290;
        public static int res_7f090409 = 2131297289;
        public static int res_7f090023 = 2131296291;
        public static int res_7f09040a = 2131297290;
        public static int res_7f090024 = 2131296292;
        public static int res_7f0904c2 = 2131297474;
        public static int res_7f090025 = 2131296293;
        public static int res_7f0904c4 = 2131297476;
        public static int res_7f090026 = 2131296294;
        public static int res_7f0904c6 = 2131297478;
        public static int res_7f090027 = 2131296295;
        public static int res_7f090597 = 2131297687;
        public static int res_7f090028 = 2131296296;
        public static int res_7f0905bd = 2131297725;
        public static int res_7f090029 = 2131296297;
        public static int res_7f0905be = 2131297726;
        public static int res_7f09002a = 2131296298;
        public static int res_7f0905bf = 2131297727;
        public static int res_7f09002b = 2131296299;
        public static int res_7f0905c0 = 2131297728;
        public static int res_7f09002c = 2131296300;
        public static int res_7f0905c5 = 2131297733;
        public static int res_7f09002d = 2131296301;
        public static int res_7f0905c8 = 2131297736;
        public static int res_7f09002e = 2131296302;
        public static int res_7f0905c9 = 2131297737;
        public static int res_7f09002f = 2131296303;
        public static int res_7f0905ca = 2131297738;
        public static int res_7f090030 = 2131296304;
        public static int res_7f0905db = 2131297755;
        public static int res_7f090031 = 2131296305;
        public static int res_7f0905dc = 2131297756;
        public static int res_7f090032 = 2131296306;
        public static int res_7f0905ef = 2131297775;
        public static int res_7f090033 = 2131296307;
        public static int res_7f0905f3 = 2131297779;
        public static int res_7f090034 = 2131296308;
        public static int res_7f09064f = 2131297871;
        public static int res_7f090035 = 2131296309;
        public static int res_7f090036 = 2131296310;
        public static int res_7f090037 = 2131296311;
        public static int res_7f090038 = 2131296312;

        private Id()
        {
        }
    }

    /**
     * One id: 0x7F0A0000 (2131361792) + 0x48 (72) = 2131361864.
     */
    public static final class IntegerRes
    {
        public static int res_7f0a0048 = 2131361864;

        private IntegerRes()
        {
        }
    }

    /**
     * Ids with the upper half 0x7F0C; res_7f0c003b = 2131492864 + 59 = 2131492923.
     */
    public static final class Layout
    {
        public static int res_7f0c003b = 2131492923;
        public static int res_7f0c0111 = 2131493137;
        public static int res_7f0c0112 = 2131493138;
        public static int res_7f0c011b = 2131493147;
        public static int res_7f0c011c = 2131493148;
        public static int res_7f0c0120 = 2131493152;
        public static int res_7f0c0121 = 2131493153;

        private Layout()
        {
        }
    }

    /**
     * One id: 0x7F130000 (2131951616) + 0x5FF (1535) = 2131953151.
     */
    public static final class StringRes
    {
        public static int res_7f1305ff = 2131953151;

        private StringRes()
        {
        }
    }

    /**
     * Ids with the upper half 0x7F14; res_7f140233 = 2132017152 + 563 = 2132017715.
     */
    public static final class Style
    {
        public static int res_7f140233 = 2132017715;
        public static int res_7f140234 = 2132017716;
        public static int res_7f140236 = 2132017718;
        public static int res_7f140239 = 2132017721;
        public static int res_7f14023b = 2132017723;
        public static int res_7f1403b2 = 2132018098;
        public static int res_7f1403b3 = 2132018099;
        public static int res_7f1404e8 = 2132018408;

        private Style()
        {
        }
    }

    /**
     * Attribute arrays, each followed by the indexes of its entries.
     */
    public static final class Styleable
    {
        /**
         * Five ids in ascending order. Entries below 0x7F000000 carry the prefix 0x0101, so
         * 16843173 is 0x010101A5. Each index field below is named array name + entry id and holds
         * that entry's position. If an entry is inserted, removed or moved, each index after it
         * must shift too, or lookups read the wrong slot.
         */
        public static int[] attrs_7f0402a6 = new int[]{16843173, 16843551, 16844359, 2130968629, 2130969254};
        /**
         * Has no initializer, so it takes Java's default value 0, which is the position of
         * 16843173 (0x010101A5) in the array.
         */
        public static int attrs_7f0402a6_010101a5;
        public static int attrs_7f0402a6_0101031f = 1;
        public static int attrs_7f0402a6_01010647 = 2;
        /**
         * Index 3 selects 2130968629, the same value as Attr.res_7f040035.
         */
        public static int attrs_7f0402a6_7f040035 = 3;
        /**
         * The last entry, 2130969254, is 0x7F040000 + 0x2A6, the same id the array is named after.
         */
        public static int attrs_7f0402a6_7f0402a6 = 4;
        /**
         * Two entries: 2130969253, equal to Attr.res_7f0402a5, and 2130969713, equal to
         * Attr.res_7f040471.
         */
        public static int[] attrs_7f040471 = new int[]{2130969253, 2130969713};
        /**
         * Implicit default 0, pointing at 2130969253.
         */
        public static int attrs_7f040471_7f0402a5;
        public static int attrs_7f040471_7f040471 = 1;
        /**
         * Seven ids: one prefixed with 0x0101 (16842931 = 0x010100B3), then six in the 0x7F04
         * range. The 0x0101 id comes first because it is the smallest value.
         */
        public static int[] attrs_7f0402f0 = new int[]{16842931, 2130969266, 2130969267, 2130969268, 2130969317, 2130969327, 2130969328};
        /**
         * Implicit default 0, pointing at 16842931.
         */
        public static int attrs_7f0402f0_010100b3;
        public static int attrs_7f0402f0_7f0402b2 = 1;
        public static int attrs_7f0402f0_7f0402b3 = 2;
        public static int attrs_7f0402f0_7f0402b4 = 3;
        public static int attrs_7f0402f0_7f0402e5 = 4;
        public static int attrs_7f0402f0_7f0402ef = 5;
        public static int attrs_7f0402f0_7f0402f0 = 6;
        /**
         * Eight consecutive ids, so index n holds 0x7F040229 + n. For example,
         * attrs_7f040230_7f04022d = 4 and 0x229 + 4 = 0x22D.
         */
        public static int[] attrs_7f040230 = new int[]{2130969129, 2130969130, 2130969131, 2130969132, 2130969133, 2130969134, 2130969135, 2130969136};
        /**
         * Implicit default 0, pointing at 2130969129 (0x7F040229).
         */
        public static int attrs_7f040230_7f040229;
        public static int attrs_7f040230_7f04022a = 1;
        public static int attrs_7f040230_7f04022b = 2;
        public static int attrs_7f040230_7f04022c = 3;
        public static int attrs_7f040230_7f04022d = 4;
        public static int attrs_7f040230_7f04022e = 5;
        public static int attrs_7f040230_7f04022f = 6;
        public static int attrs_7f040230_7f040230 = 7;
        /**
         * Ten ids: five with the prefix 0x0101 (16844082 = 0x01010532 first), then five with
         * 0x7F04. The order stays ascending across the two groups.
         */
        public static int[] attrs_7f040576 = new int[]{16844082, 16844083, 16844095, 16844143, 16844144, 2130969127, 2130969137, 2130969138, 2130969139, 2130969974};
        /**
         * Implicit default 0, pointing at 16844082.
         */
        public static int attrs_7f040576_01010532;
        public static int attrs_7f040576_01010533 = 1;
        public static int attrs_7f040576_0101053f = 2;
        public static int attrs_7f040576_0101056f = 3;
        public static int attrs_7f040576_01010570 = 4;
        public static int attrs_7f040576_7f040227 = 5;
        public static int attrs_7f040576_7f040231 = 6;
        public static int attrs_7f040576_7f040232 = 7;
        public static int attrs_7f040576_7f040233 = 8;
        public static int attrs_7f040576_7f040576 = 9;
        /**
         * Twelve ids, all with the prefix 0x0101, from 16843165 (0x0101019D) up to 16844051
         * (0x01010513) at index 11.
         */
        public static int[] attrs_01010513 = new int[]{16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051};
        /**
         * Implicit default 0, pointing at 16843165.
         */
        public static int attrs_01010513_0101019d;
        public static int attrs_01010513_0101019e = 1;
        public static int attrs_01010513_010101a1 = 2;
        public static int attrs_01010513_010101a2 = 3;
        public static int attrs_01010513_010101a3 = 4;
        public static int attrs_01010513_010101a4 = 5;
        public static int attrs_01010513_01010201 = 6;
        public static int attrs_01010513_0101020b = 7;
        public static int attrs_01010513_01010510 = 8;
        public static int attrs_01010513_01010511 = 9;
        public static int attrs_01010513_01010512 = 10;
        public static int attrs_01010513_01010513 = 11;
        /**
         * Two ids: 16843173 (0x010101A5) and 16844052 (0x01010514).
         */
        public static int[] attrs_01010514 = new int[]{16843173, 16844052};
        /**
         * Written out as 0, which equals the implicit default that the other first-index fields
         * rely on.
         */
        public static int attrs_01010514_010101a5 = 0;
        public static int attrs_01010514_01010514 = 1;

        private Styleable()
        {
        }
    }
}
