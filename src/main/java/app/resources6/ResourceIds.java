/*
 * Tables of int resource ids grouped by kind in nested holder classes, plus styleable arrays whose
 * index fields give the position of each attribute in its array. Every field is public static and
 * not final, so readers fetch the current value at run time, and any assignment is seen by all
 * code that reads the field afterwards.
 */
package app.resources6;

/**
 * The private constructors keep this class and each nested class from being instantiated outside
 * itself.
 */
public final class ResourceIds {
  private ResourceIds() {}

  /**
   * Several of these values reappear in the StyleableIds arrays; for example attrSlot01 equals
   * baseStyleableAttrs[3] and attrSlot09 equals sizeStyleableAttrs[6].
   */
  public static final class AttrIds {
    private AttrIds() {}

    public static int attrSlot01 = 2130968629;

    public static int attrSlot02 = 2130969127;

    public static int attrSlot03 = 2130969129;

    public static int attrSlot04 = 2130969130;

    public static int attrSlot05 = 2130969132;

    public static int attrSlot06 = 2130969133;

    public static int attrSlot07 = 2130969134;

    public static int attrSlot08 = 2130969135;

    public static int attrSlot09 = 2130969137;

    public static int attrSlot10 = 2130969138;

    public static int attrSlot11 = 2130969139;

    public static int attrSlot12 = 2130969974;
  }

  public static final class ColorIds {
    private ColorIds() {}

    public static int colorSlot01 = 2131100524;

    public static int colorSlot02 = 2131100525;

    public static int colorSlot03 = 2131100581;

    public static int colorSlot04 = 2131100583;
  }

  /**
   * The values run consecutively in two blocks, dimenSlot01 to dimenSlot07 and dimenSlot08 to
   * dimenSlot22, each one more than the one before.
   */
  public static final class DimenIds {
    private DimenIds() {}

    public static int dimenSlot01 = 2131165275;

    public static int dimenSlot02 = 2131165276;

    public static int dimenSlot03 = 2131165277;

    public static int dimenSlot04 = 2131165278;

    public static int dimenSlot05 = 2131165279;

    public static int dimenSlot06 = 2131165280;

    public static int dimenSlot07 = 2131165281;

    public static int dimenSlot08 = 2131165989;

    public static int dimenSlot09 = 2131165990;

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

  /**
   * The values are consecutive except for a gap after drawableSlot08, which is 2131232018, while
   * drawableSlot09 is 2131232020.
   */
  public static final class DrawableIds {
    private DrawableIds() {}

    public static int drawableSlot01 = 2131232011;

    public static int drawableSlot02 = 2131232012;

    public static int drawableSlot03 = 2131232013;

    public static int drawableSlot04 = 2131232014;

    public static int drawableSlot05 = 2131232015;

    public static int drawableSlot06 = 2131232016;

    public static int drawableSlot07 = 2131232017;

    public static int drawableSlot08 = 2131232018;

    public static int drawableSlot09 = 2131232020;

    public static int drawableSlot10 = 2131232021;

    public static int drawableSlot11 = 2131232022;

    public static int drawableSlot12 = 2131232023;
  }

  /**
   * Values in the other groups rise down the list, but here the two viewUpperSlot fields come
   * first even though their values are above every viewSlot value.
   */
  public static final class ViewIds {
    private ViewIds() {}

    public static int viewUpperSlot01 = 2131297775;

    public static int viewUpperSlot02 = 2131297779;

    public static int viewSlot01 = 2131296341;

    public static int viewSlot02 = 2131296345;

    public static int viewSlot03 = 2131296369;

    public static int viewSlot04 = 2131296390;

    public static int viewSlot05 = 2131296396;

    public static int viewSlot06 = 2131296443;

    public static int viewSlot07 = 2131296469;

    public static int viewSlot08 = 2131296586;

    public static int viewSlot09 = 2131296824;

    public static int viewSlot10 = 2131296928;

    public static int viewSlot11 = 2131296933;

    public static int viewSlot12 = 2131296957;

    public static int viewSlot13 = 2131296980;

    public static int viewSlot14 = 2131297072;

    public static int viewSlot15 = 2131297073;

    public static int viewSlot16 = 2131297282;

    public static int viewSlot17 = 2131297288;

    public static int viewSlot18 = 2131297289;

    public static int viewSlot19 = 2131297290;

    public static int viewSlot20 = 2131297476;

    public static int viewSlot21 = 2131297478;

    public static int viewSlot22 = 2131297736;

    public static int viewSlot23 = 2131297737;

    public static int viewSlot24 = 2131297738;

    public static int viewSlot25 = 2131297755;

    public static int viewSlot26 = 2131297756;
  }

  public static final class IntegerIds {
    private IntegerIds() {}

    public static int integerSlot01 = 2131361864;
  }

  public static final class LayoutIds {
    private LayoutIds() {}

    public static int layoutSlot01 = 2131493137;

    public static int layoutSlot02 = 2131493138;

    public static int layoutSlot03 = 2131493147;

    public static int layoutSlot04 = 2131493148;

    public static int layoutSlot05 = 2131493152;

    public static int layoutSlot06 = 2131493153;
  }

  public static final class StringIds {
    private StringIds() {}

    public static int stringSlot01 = 2131953151;
  }

  public static final class StyleIds {
    private StyleIds() {}

    public static int styleSlot01 = 2132017715;

    public static int styleSlot02 = 2132017716;

    public static int styleSlot03 = 2132017718;

    public static int styleSlot04 = 2132017721;

    public static int styleSlot05 = 2132017723;

    public static int styleSlot06 = 2132018098;

    public static int styleSlot07 = 2132018099;
  }

  public static final class StyleableIds {
    private StyleableIds() {}

    /**
     * Each styleable array is read together with the index fields declared after it; the entries
     * must stay in this order, because an index names a position, not an attribute.
     */
    public static int[] baseStyleableAttrs = new int[] {16843173, 16843551, 16844359, 2130968629, 2130969254};

    /**
     * Indices 0 to 4 cover the five entries of baseStyleableAttrs in order; styleableIndexFour
     * picks 2130969254, which has no matching field in AttrIds.
     */
    public static int styleableIndexZeroB = 0;

    public static int styleableIndexOne = 1;

    public static int styleableIndexTwo = 2;

    public static int styleableIndexThree = 3;

    public static int styleableIndexFour = 4;

    /**
     * Eight entries, six of which equal attrSlot03 through attrSlot08; the values at positions 2
     * and 7 have no AttrIds field.
     */
    public static int[] rangeStyleableAttrs = new int[] {2130969129, 2130969130, 2130969131, 2130969132, 2130969133, 2130969134, 2130969135, 2130969136};

    /**
     * styleableModeIndexZero through styleableModeIndexSeven map one to one onto positions 0 to 7
     * of rangeStyleableAttrs, so styleableModeIndexThree selects 2130969132, the value of
     * attrSlot05.
     */
    public static int styleableModeIndexZero = 0;

    public static int styleableModeIndexOne = 1;

    public static int styleableModeIndexTwo = 2;

    public static int styleableModeIndexThree = 3;

    public static int styleableModeIndexFour = 4;

    public static int styleableModeIndexFive = 5;

    public static int styleableModeIndexSix = 6;

    public static int styleableModeIndexSeven = 7;

    /**
     * Ten entries: five at the start that no AttrIds field holds, then attrSlot02, attrSlot09,
     * attrSlot10, attrSlot11 and attrSlot12 at positions 5 to 9.
     */
    public static int[] sizeStyleableAttrs = new int[] {16844082, 16844083, 16844095, 16844143, 16844144, 2130969127, 2130969137, 2130969138, 2130969139, 2130969974};

    /**
     * styleableSizeIndexFive is 5, so it picks sizeStyleableAttrs[5] = 2130969127, the same value
     * as attrSlot02.
     */
    public static int styleableSizeIndexZero = 0;

    public static int styleableSizeIndexOne = 1;

    public static int styleableSizeIndexTwo = 2;

    public static int styleableSizeIndexThree = 3;

    public static int styleableSizeIndexFour = 4;

    public static int styleableSizeIndexFive = 5;

    public static int styleableSizeIndexSix = 6;

    public static int styleableSizeIndexSeven = 7;

    public static int styleableSizeIndexEight = 8;

    public static int styleableSizeIndexNine = 9;

    /**
     * Twelve entries, none equal to a field in AttrIds, addressed by styleableStateIndexZero
     * through styleableStateIndexEleven.
     */
    public static int[] viewStyleableAttrs = new int[] {16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051};

    public static int styleableStateIndexZero = 0;

    public static int styleableStateIndexOne = 1;

    public static int styleableStateIndexTwo = 2;

    public static int styleableStateIndexThree = 3;

    public static int styleableStateIndexFour = 4;

    public static int styleableStateIndexFive = 5;

    public static int styleableStateIndexSix = 6;

    public static int styleableStateIndexSeven = 7;

    public static int styleableStateIndexEight = 8;

    public static int styleableStateIndexNine = 9;

    public static int styleableStateIndexTen = 10;

    public static int styleableStateIndexEleven = 11;

    /**
     * Two entries; the first, 16843173, is also the first entry of baseStyleableAttrs, and
     * styleableAltIndexZeroB and styleableAltIndexOne address positions 0 and 1.
     */
    public static int[] pairStyleableAttrs = new int[] {16843173, 16844052};

    public static int styleableAltIndexZeroB = 0;

    public static int styleableAltIndexOne = 1;
  }
}
