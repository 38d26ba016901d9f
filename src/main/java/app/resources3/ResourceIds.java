/*
 * Groups int resource identifiers by kind into nested holders that cannot be instantiated, so all
 * use goes through static fields. Ids within AttrIds, ColorIds, DimenIds and StringIds share the
 * upper 16 bits 0x7F04, 0x7F06, 0x7F07 and 0x7F14. StyleableIds ties the attribute ids to
 * positions in one array.
 */
package app.resources3;

/**
 * Resource identifiers of attributes, colors, dimensions, strings and styleables.
 */
public final class ResourceIds {

    private ResourceIds() {
        // prevent instantiation
    }


    /**
     * Values are not consecutive, for example 0x7F0400AE between attrThree and attrFour has no
     * field, so an id cannot be reached by adding an offset to attrOne.
     */
    public static final class AttrIds {
        public static int attrOne = 0x7F0400AB;
        public static int attrTwo = 0x7F0400AC;
        public static int attrThree = 0x7F0400AD;
        public static int attrFour = 0x7F0400AF;
        public static int attrFive = 0x7F0400B0;
        public static int attrSix = 0x7F0400B1;
        public static int attrSeven = 0x7F0400B2;
        public static int attrEight = 0x7F040155;
        public static int attrNine = 0x7F040156;
        public static int attrTen = 0x7F040158;
        public static int attrEleven = 0x7F040159;
        public static int attrTwelve = 0x7F04015B;

        private AttrIds() {
            // prevent instantiation
        }

    }


    public static final class ColorIds {
        public static int colorOne = 0x7F060040;
        public static int colorTwo = 0x7F060041;
        public static int colorThree = 0x7F060042;
        public static int colorFour = 0x7F060043;

        private ColorIds() {
            // prevent instantiation
        }
    }


    public static final class DimenIds {
        public static int dimenOne = 0x7F070057;
        public static int dimenTwo = 0x7F070058;
        public static int dimenThree = 0x7F070059;

        private DimenIds() {
            // prevent instantiation
        }
    }


    public static final class StringIds {
        public static int stringOne = 0x7F14002A;
        public static int stringTwo = 0x7F140143;
        public static int stringThree = 0x7F140144;
        public static int stringFour = 0x7F140145;

        private StringIds() {
            // prevent instantiation
        }
    }


    public static final class StyleableIds {
        /**
         * Positions 2 to 13 hold attrOne through attrTwelve in the same order, and positions 0 and
         * 1 hold two ids not in AttrIds; editing either list means updating the other to keep this
         * match.
         */
        public static int[] styleableAttrs = { 0x0101013f, 0x01010140, 0x7f0400ab, 0x7f0400ac, 0x7f0400ad, 0x7f0400af,
                0x7f0400b0, 0x7f0400b1, 0x7f0400b2, 0x7f040155, 0x7f040156, 0x7f040158, 0x7f040159, 0x7f04015b };
        /**
         * The ints below index positions of the 14 entries of styleableAttrs; position 2, for example,
         * holds 0x7f0400ab, the value of attrOne.
         */
        public static int unsetValue = 0;

        public static int valueOne = 1;
        public static int valueTwo = 2;
        public static int valueThree = 3;
        public static int valueFour = 4;
        public static int valueFive = 5;
        public static int valueSix = 6;
        public static int valueSeven = 7;
        /**
         * Up to valueSeven, position N holds attr N minus one, so valueTwo at 2 holds attrOne; the
         * index then skips 8, attrSeven's 0x7f0400b2, so from valueEight at 9 onward each position
         * holds the attr of the same number.
         */
        public static int valueEight = 9;
        public static int valueNine = 10;
        public static int valueTen = 11;
        public static int valueEleven = 12;
        public static int valueTwelve = 13;

        private StyleableIds() {
            // prevent instantiation
        }

    }
}
