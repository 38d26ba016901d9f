package com.galsario.terminal;

/**
 * Resource ids of this module.
 */
public final class R {

  private R() { }

  public static final class attr {

    public static int attrFirst = 0x7f0400a5;
    public static int attrSecond = 0x7f0400a6;
    public static int attrThird = 0x7f0400a7;
    public static int attrFourth = 0x7f0400a8;
    public static int attrFifth = 0x7f0400a9;
    public static int attrSixth = 0x7f0400aa;

    private attr() { }
  }

  public static final class drawable {

    public static int drawableFirst = 0x7f080583;
    public static int drawableSecond = 0x7f080584;

    private drawable() { }
  }

  public static final class string {

    public static int stringFirst = 0x7f130117;
    public static int stringSecond = 0x7f13033e;

    private string() { }
  }

  public static final class styleable {

    public static int[] styleableIds = { 0x7f0400a5, 0x7f0400a6, 0x7f0400a7, 0x7f0400a8, 0x7f0400a9, 0x7f0400aa };
    public static int styleableIndexZero = 0;
    public static int styleableIndexOne = 1;
    public static int styleableIndexTwo = 2;
    public static int styleableIndexThree = 3;
    public static int styleableIndexFour = 4;
    public static int styleableIndexFive = 5;

    private styleable() { }
  }
}
