/*
 * Holds integer resource ids as public static fields, with one holder class per resource type and
 * a Styleable class of int arrays of attribute ids plus index constants into them. Nothing is
 * computed; callers read the fields directly. Each field name repeats its own value in upper-case
 * hex after a type prefix. The only rule linking fields is in Styleable: every index constant must
 * equal the position of its named id inside its array. No field is final, so none is a
 * compile-time constant; reads happen at run time, and the fields cannot be used as case labels in
 * a switch.
 */
package app.resources5;

/**
 * Resource ids, grouped by resource type.
 */
public final class ResourceIds {

    /**
     * The private constructor keeps the outer holder from being instantiated, and each nested
     * class below does the same with its own private constructor.
     */
    private ResourceIds() {}

    /**
     * Attribute ids are listed in ascending numeric order, and all begin with 0x7f04. For example,
     * ATTR_7F04015F holds 0x7f04015f.
     */
    public static final class Attr {
        private Attr() {}

        /**
         * The same value, 0x7f040035, appears as a literal at index 3 of STYLEABLE_7F0402A6. The
         * array does not read this field, so editing one does not update the other.
         */
        public static int ATTR_7F040035 = 0x7f040035;
        public static int ATTR_7F04015F = 0x7f04015f;
        public static int ATTR_7F040227 = 0x7f040227;
        public static int ATTR_7F040229 = 0x7f040229;
        public static int ATTR_7F04022A = 0x7f04022a;
        public static int ATTR_7F04022C = 0x7f04022c;
        public static int ATTR_7F04022D = 0x7f04022d;
        public static int ATTR_7F04022E = 0x7f04022e;
        public static int ATTR_7F04022F = 0x7f04022f;
        public static int ATTR_7F040231 = 0x7f040231;
        public static int ATTR_7F040232 = 0x7f040232;
        public static int ATTR_7F040233 = 0x7f040233;
        /**
         * 0x7f0402a5 is at index 0 of STYLEABLE_7F040471, and 0x7f040471 is at index 1, matching
         * ATTR_7F040471 below.
         */
        public static int ATTR_7F0402A5 = 0x7f0402a5;
        public static int ATTR_7F0402B2 = 0x7f0402b2;
        public static int ATTR_7F0402B3 = 0x7f0402b3;
        public static int ATTR_7F0402B4 = 0x7f0402b4;
        public static int ATTR_7F0402E5 = 0x7f0402e5;
        public static int ATTR_7F0402EF = 0x7f0402ef;
        public static int ATTR_7F0402F0 = 0x7f0402f0;
        public static int ATTR_7F040471 = 0x7f040471;
        /**
         * 0x7f040576 is the last and highest entry of STYLEABLE_7F040576, which is why that array
         * carries its name.
         */
        public static int ATTR_7F040576 = 0x7f040576;
    }

    /**
     * Color ids all begin with 0x7f06. The set has gaps, so neighbouring fields such as
     * COLOR_7F06036D and COLOR_7F0603A5 are not consecutive numbers.
     */
    public static final class Color {
        private Color() {}

        public static int COLOR_7F06036C = 0x7f06036c;
        public static int COLOR_7F06036D = 0x7f06036d;
        public static int COLOR_7F0603A5 = 0x7f0603a5;
        public static int COLOR_7F0603A7 = 0x7f0603a7;
    }

    /**
     * Dimension ids fall into two runs, 0x7f07005b to 0x7f070061 and 0x7f070325 to 0x7f070333, and
     * no value is missing inside either run.
     */
    public static final class Dimen {
        private Dimen() {}

        public static int DIMEN_7F07005B = 0x7f07005b;
        public static int DIMEN_7F07005C = 0x7f07005c;
        public static int DIMEN_7F07005D = 0x7f07005d;
        public static int DIMEN_7F07005E = 0x7f07005e;
        public static int DIMEN_7F07005F = 0x7f07005f;
        public static int DIMEN_7F070060 = 0x7f070060;
        public static int DIMEN_7F070061 = 0x7f070061;
        public static int DIMEN_7F070325 = 0x7f070325;
        public static int DIMEN_7F070326 = 0x7f070326;
        public static int DIMEN_7F070327 = 0x7f070327;
        public static int DIMEN_7F070328 = 0x7f070328;
        public static int DIMEN_7F070329 = 0x7f070329;
        public static int DIMEN_7F07032A = 0x7f07032a;
        public static int DIMEN_7F07032B = 0x7f07032b;
        public static int DIMEN_7F07032C = 0x7f07032c;
        public static int DIMEN_7F07032D = 0x7f07032d;
        public static int DIMEN_7F07032E = 0x7f07032e;
        public static int DIMEN_7F07032F = 0x7f07032f;
        public static int DIMEN_7F070330 = 0x7f070330;
        public static int DIMEN_7F070331 = 0x7f070331;
        public static int DIMEN_7F070332 = 0x7f070332;
        public static int DIMEN_7F070333 = 0x7f070333;
    }

    /**
     * Drawable ids run in order from 0x7f08050b to 0x7f080517; 0x7f080513 is the one value in that
     * range with no field.
     */
    public static final class Drawable2 {
        private Drawable2() {}

        public static int DRAWABLE_7F08050B = 0x7f08050b;
        public static int DRAWABLE_7F08050C = 0x7f08050c;
        public static int DRAWABLE_7F08050D = 0x7f08050d;
        public static int DRAWABLE_7F08050E = 0x7f08050e;
        public static int DRAWABLE_7F08050F = 0x7f08050f;
        public static int DRAWABLE_7F080510 = 0x7f080510;
        public static int DRAWABLE_7F080511 = 0x7f080511;
        public static int DRAWABLE_7F080512 = 0x7f080512;
        public static int DRAWABLE_7F080514 = 0x7f080514;
        public static int DRAWABLE_7F080515 = 0x7f080515;
        public static int DRAWABLE_7F080516 = 0x7f080516;
        public static int DRAWABLE_7F080517 = 0x7f080517;
    }

    /**
     * Id fields are not in numeric order: after ID_7F090331 the list drops back to ID_7F09001F and
     * then climbs past 0x7f090331 again, so look fields up by name rather than by position.
     */
    public static final class Id {
        private Id() {}

        public static int ID_7F090039 = 0x7f090039;
        public static int ID_7F09003A = 0x7f09003a;
        public static int ID_7F09003B = 0x7f09003b;
        public static int ID_7F09003C = 0x7f09003c;
        public static int ID_7F09003D = 0x7f09003d;
        public static int ID_7F09003E = 0x7f09003e;
        public static int ID_7F09003F = 0x7f09003f;
        public static int ID_7F090055 = 0x7f090055;
        public static int ID_7F090059 = 0x7f090059;
        public static int ID_7F090071 = 0x7f090071;
        public static int ID_7F090086 = 0x7f090086;
        public static int ID_7F09008C = 0x7f09008c;
        public static int ID_7F0900BB = 0x7f0900bb;
        public static int ID_7F0900D5 = 0x7f0900d5;
        public static int ID_7F0900D7 = 0x7f0900d7;
        public static int ID_7F09014A = 0x7f09014a;
        public static int ID_7F0901A8 = 0x7f0901a8;
        public static int ID_7F0901F6 = 0x7f0901f6;
        public static int ID_7F090238 = 0x7f090238;
        public static int ID_7F0902A0 = 0x7f0902a0;
        public static int ID_7F0902A5 = 0x7f0902a5;
        public static int ID_7F0902BD = 0x7f0902bd;
        public static int ID_7F0902D4 = 0x7f0902d4;
        public static int ID_7F090327 = 0x7f090327;
        public static int ID_7F090330 = 0x7f090330;
        public static int ID_7F090331 = 0x7f090331;
        /**
         * This run from 0x7f09001f to 0x7f090038 has no gaps and ends just before ID_7F090039, the
         * first field of the class.
         */
        public static int ID_7F09001F = 0x7f09001f;
        public static int ID_7F090020 = 0x7f090020;
        public static int ID_7F090021 = 0x7f090021;
        public static int ID_7F090022 = 0x7f090022;
        public static int ID_7F090023 = 0x7f090023;
        public static int ID_7F090024 = 0x7f090024;
        public static int ID_7F090025 = 0x7f090025;
        public static int ID_7F090026 = 0x7f090026;
        public static int ID_7F090027 = 0x7f090027;
        public static int ID_7F090028 = 0x7f090028;
        public static int ID_7F090029 = 0x7f090029;
        public static int ID_7F09002A = 0x7f09002a;
        public static int ID_7F09002B = 0x7f09002b;
        public static int ID_7F09002C = 0x7f09002c;
        public static int ID_7F09002D = 0x7f09002d;
        public static int ID_7F09002E = 0x7f09002e;
        public static int ID_7F09002F = 0x7f09002f;
        public static int ID_7F090030 = 0x7f090030;
        public static int ID_7F090031 = 0x7f090031;
        public static int ID_7F090032 = 0x7f090032;
        public static int ID_7F090033 = 0x7f090033;
        public static int ID_7F090034 = 0x7f090034;
        public static int ID_7F090035 = 0x7f090035;
        public static int ID_7F090036 = 0x7f090036;
        public static int ID_7F090037 = 0x7f090037;
        public static int ID_7F090038 = 0x7f090038;
        public static int ID_7F090401 = 0x7f090401;
        public static int ID_7F090402 = 0x7f090402;
        public static int ID_7F090408 = 0x7f090408;
        public static int ID_7F090409 = 0x7f090409;
        public static int ID_7F09040A = 0x7f09040a;
        public static int ID_7F0904C2 = 0x7f0904c2;
        public static int ID_7F0904C4 = 0x7f0904c4;
        public static int ID_7F0904C6 = 0x7f0904c6;
        public static int ID_7F090597 = 0x7f090597;
        public static int ID_7F0905BD = 0x7f0905bd;
        public static int ID_7F0905BE = 0x7f0905be;
        public static int ID_7F0905BF = 0x7f0905bf;
        public static int ID_7F0905C0 = 0x7f0905c0;
        public static int ID_7F0905C5 = 0x7f0905c5;
        public static int ID_7F0905C8 = 0x7f0905c8;
        public static int ID_7F0905C9 = 0x7f0905c9;
        public static int ID_7F0905CA = 0x7f0905ca;
        public static int ID_7F0905DB = 0x7f0905db;
        public static int ID_7F0905DC = 0x7f0905dc;
        public static int ID_7F0905EF = 0x7f0905ef;
        public static int ID_7F0905F3 = 0x7f0905f3;
        public static int ID_7F09064F = 0x7f09064f;
    }

    /**
     * Inside ResourceIds this nested class shadows java.lang.Integer, so code in this file that
     * needs the wrapper type must write it fully qualified.
     */
    public static final class Integer {
        private Integer() {}

        public static int INTEGER_7F0A000A = 0x7f0a000a;
        public static int INTEGER_7F0A0048 = 0x7f0a0048;
    }

    public static final class Layout2 {
        private Layout2() {}

        public static int LAYOUT_7F0C003B = 0x7f0c003b;
        public static int LAYOUT_7F0C0111 = 0x7f0c0111;
        public static int LAYOUT_7F0C0112 = 0x7f0c0112;
        public static int LAYOUT_7F0C011B = 0x7f0c011b;
        public static int LAYOUT_7F0C011C = 0x7f0c011c;
        public static int LAYOUT_7F0C0120 = 0x7f0c0120;
        public static int LAYOUT_7F0C0121 = 0x7f0c0121;
    }

    public static final class Str {
        private Str() {}

        public static int STR_7F1300D9 = 0x7f1300d9;
        public static int STR_7F1305FF = 0x7f1305ff;
    }

    /**
     * Style ids all begin with 0x7f14 and are listed in ascending order.
     */
    public static final class Style {
        private Style() {}

        public static int STYLE_7F140233 = 0x7f140233;
        public static int STYLE_7F140234 = 0x7f140234;
        public static int STYLE_7F140236 = 0x7f140236;
        public static int STYLE_7F140239 = 0x7f140239;
        public static int STYLE_7F14023B = 0x7f14023b;
        public static int STYLE_7F1403B2 = 0x7f1403b2;
        public static int STYLE_7F1403B3 = 0x7f1403b3;
        public static int STYLE_7F1404E8 = 0x7f1404e8;
    }

    /**
     * Each array is named after its highest attribute id; each index is named
     * after its array and the attribute at that position.
     */
    public static final class Styleable {
        private Styleable() {}

        /**
         * Entries are in ascending numeric order: ids beginning 0x0101 come before those beginning
         * 0x7f, and the last entry is the highest id, which gives the array its name. The index
         * constants below are hard-coded positions, so inserting, removing or reordering an entry
         * means renumbering every later constant.
         */
        public static int[] STYLEABLE_7F0402A6 = {
                0x010101a5,
                0x0101031f,
                0x01010647,
                0x7f040035,
                0x7f0402a6
        };
        /**
         * Worked example: STYLEABLE_7F0402A6[STYLEABLE_7F0402A6_7F040035] is element 3, which is
         * 0x7f040035. Each constant here is the number of entries that come before its id.
         */
        public static int STYLEABLE_7F0402A6_010101A5 = 0;
        public static int STYLEABLE_7F0402A6_0101031F = 1;
        public static int STYLEABLE_7F0402A6_01010647 = 2;
        public static int STYLEABLE_7F0402A6_7F040035 = 3;
        public static int STYLEABLE_7F0402A6_7F0402A6 = 4;
        /**
         * This array has only two entries, so STYLEABLE_7F040471_7F040471 = 1 is also its last
         * valid index; an index of 2 or more throws ArrayIndexOutOfBoundsException.
         */
        public static int[] STYLEABLE_7F040471 = {
                0x7f0402a5,
                0x7f040471
        };
        public static int STYLEABLE_7F040471_7F0402A5 = 0;
        public static int STYLEABLE_7F040471_7F040471 = 1;
        /**
         * Seven entries: one id beginning 0x0101 at index 0, then six beginning 0x7f, so the index
         * constants run from 0 to 6.
         */
        public static int[] STYLEABLE_7F0402F0 = {
                0x010100b3,
                0x7f0402b2,
                0x7f0402b3,
                0x7f0402b4,
                0x7f0402e5,
                0x7f0402ef,
                0x7f0402f0
        };
        public static int STYLEABLE_7F0402F0_010100B3 = 0;
        public static int STYLEABLE_7F0402F0_7F0402B2 = 1;
        public static int STYLEABLE_7F0402F0_7F0402B3 = 2;
        public static int STYLEABLE_7F0402F0_7F0402B4 = 3;
        public static int STYLEABLE_7F0402F0_7F0402E5 = 4;
        public static int STYLEABLE_7F0402F0_7F0402EF = 5;
        public static int STYLEABLE_7F0402F0_7F0402F0 = 6;
        /**
         * Two of these ids, 0x7f04022b and 0x7f040230, have no matching field in Attr, so this
         * array and its index constants are the only place in this file where they appear.
         */
        public static int[] STYLEABLE_7F040230 = {
                0x7f040229,
                0x7f04022a,
                0x7f04022b,
                0x7f04022c,
                0x7f04022d,
                0x7f04022e,
                0x7f04022f,
                0x7f040230
        };
        /**
         * The array is contiguous from 0x7f040229, so each index equals the id minus 0x7f040229.
         * For example, 0x7f04022d - 0x7f040229 = 4.
         */
        public static int STYLEABLE_7F040230_7F040229 = 0;
        public static int STYLEABLE_7F040230_7F04022A = 1;
        public static int STYLEABLE_7F040230_7F04022B = 2;
        public static int STYLEABLE_7F040230_7F04022C = 3;
        public static int STYLEABLE_7F040230_7F04022D = 4;
        public static int STYLEABLE_7F040230_7F04022E = 5;
        public static int STYLEABLE_7F040230_7F04022F = 6;
        public static int STYLEABLE_7F040230_7F040230 = 7;
        /**
         * Ten entries: five ids beginning 0x0101 at indexes 0 to 4, then five beginning 0x7f at
         * indexes 5 to 9.
         */
        public static int[] STYLEABLE_7F040576 = {
                0x01010532,
                0x01010533,
                0x0101053f,
                0x0101056f,
                0x01010570,
                0x7f040227,
                0x7f040231,
                0x7f040232,
                0x7f040233,
                0x7f040576
        };
        public static int STYLEABLE_7F040576_01010532 = 0;
        public static int STYLEABLE_7F040576_01010533 = 1;
        public static int STYLEABLE_7F040576_0101053F = 2;
        public static int STYLEABLE_7F040576_0101056F = 3;
        public static int STYLEABLE_7F040576_01010570 = 4;
        /**
         * Example: 0x7f040227 follows the five 0x0101 ids, so its index is 5. If another 0x0101 id
         * were added, this constant and every later one would shift up by one.
         */
        public static int STYLEABLE_7F040576_7F040227 = 5;
        public static int STYLEABLE_7F040576_7F040231 = 6;
        public static int STYLEABLE_7F040576_7F040232 = 7;
        public static int STYLEABLE_7F040576_7F040233 = 8;
        public static int STYLEABLE_7F040576_7F040576 = 9;
        /**
         * This is the only group whose name begins with 0x0101. All twelve entries begin 0x0101,
         * and 0x01010513 is the highest, so it names the array and takes the last index, 11.
         */
        public static int[] STYLEABLE_01010513 = {
                0x0101019d,
                0x0101019e,
                0x010101a1,
                0x010101a2,
                0x010101a3,
                0x010101a4,
                0x01010201,
                0x0101020b,
                0x01010510,
                0x01010511,
                0x01010512,
                0x01010513
        };
        public static int STYLEABLE_01010513_0101019D = 0;
        public static int STYLEABLE_01010513_0101019E = 1;
        public static int STYLEABLE_01010513_010101A1 = 2;
        public static int STYLEABLE_01010513_010101A2 = 3;
        public static int STYLEABLE_01010513_010101A3 = 4;
        public static int STYLEABLE_01010513_010101A4 = 5;
        public static int STYLEABLE_01010513_01010201 = 6;
        public static int STYLEABLE_01010513_0101020B = 7;
        public static int STYLEABLE_01010513_01010510 = 8;
        public static int STYLEABLE_01010513_01010511 = 9;
        public static int STYLEABLE_01010513_01010512 = 10;
        public static int STYLEABLE_01010513_01010513 = 11;
        /**
         * Its first id, 0x010101a5, is shared with STYLEABLE_7F0402A6, where it is also at index
         * 0. The same attribute can appear in several arrays, with its own index constant in each.
         */
        public static int[] STYLEABLE_01010514 = {
                0x010101a5,
                0x01010514
        };
        public static int STYLEABLE_01010514_010101A5 = 0;
        public static int STYLEABLE_01010514_01010514 = 1;
    }
}
