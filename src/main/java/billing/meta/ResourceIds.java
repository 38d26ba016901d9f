/*
 * Groups fixed integer identifiers into nested holder classes by kind. The outer class and every
 * holder have private constructors, so none of them can be instantiated.
 */
package billing.meta;

public final class ResourceIds {

    private ResourceIds() {
    }

    public static final class IntegerIds {

        public static int FIRST_ID = 2131886082;

        public static int SECOND_ID = 2131886083;

        private IntegerIds() {
        }
    }

    public static final class StyleIds {

        public static int STYLE_ID = 2132148224;

        private StyleIds() {
        }
    }
}
