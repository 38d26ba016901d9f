/*
 * Fifteen single-bit option constants, one for every bit from 0x1 to 0x4000, each named after its
 * decimal value. Combine them with | and test them with &; for example, option2 | option8 is 0xA.
 */
package app.xml;

public interface NodeFlags {
	public static final int option1 = 0x1;
	public static final int option2 = 0x2;
	public static final int option4 = 0x4;
	public static final int option8 = 0x8;
	public static final int option16 = 0x10;
	public static final int option32 = 0x20;
	public static final int option64 = 0x40;
	public static final int option128 = 0x80;
	public static final int option256 = 0x100;
	public static final int option512 = 0x200;
	public static final int option1024 = 0x400;
	public static final int option2048 = 0x800;
	public static final int option4096 = 0x1000;
	public static final int option8192 = 0x2000;
	public static final int option16384 = 0x4000;
} /* End interface */
