/*
 * Bit-flag constants, each named after its decimal value. Each one is a single distinct bit, so
 * they combine with | and are tested with &; for example, flag1 | flag256 is 0x101. Some bits,
 * such as 0x40, 0x80, 0x8000 and 0x100000, have no constant here.
 */
package app.xml;

public interface AttributeFlags {
    public static final int flag1 = 0x1;
    public static final int flag2 = 0x2;
    public static final int flag4 = 0x4;
    public static final int flag8 = 0x8;
    public static final int flag16 = 0x10;
    public static final int flag32 = 0x20;
    public static final int flag256 = 0x100;
    public static final int flag512 = 0x200;
    public static final int flag1024 = 0x400;
    public static final int flag2048 = 0x800;
    public static final int flag4096 = 0x1000;
    public static final int flag8192 = 0x2000;
    public static final int flag16384 = 0x4000;
    public static final int flag65536 = 0x10000;
    public static final int flag131072 = 0x20000;
    public static final int flag262144 = 0x40000;
    public static final int flag524288 = 0x80000;
    public static final int flag2097152 = 0x200000;
    public static final int flag4194304 = 0x400000;
    public static final int flag8388608 = 0x800000;
    public static final int flag16777216 = 0x1000000;
    public static final int flag33554432 = 0x2000000;
} /* End interface */
