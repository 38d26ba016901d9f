/*
 * Bitwise and, or, xor and inversion for byte and short values: Java widens each operand to int,
 * runs the operation on 32 bits, and the cast back keeps only the low 8 or 16 bits.
 */
package app.kotlin.bitops;

import kotlin.SinceKotlin;
import kotlin.internal.InlineOnly;

public final class BitwiseOpsKt {

  @SinceKotlin(version = "1.1")
  @InlineOnly
  private static final byte and(byte value, byte other) {
    // Sign extension does no harm here: (byte) -1 & (byte) 0x7F widens to -1 & 127, which gives
    // 127 and fits the byte unchanged.
    return (byte) (value & other);
  }

  @SinceKotlin(version = "1.1")
  @InlineOnly
  private static final short andShort(short value, short other) {
    return (short) (value & other);
  }

  @SinceKotlin(version = "1.1")
  @InlineOnly
  private static final byte invert(byte value) {
    // ~ flips all 32 bits of the widened value, so invert((byte) 0x0F) is ~15 = -16 as an int, and
    // the cast keeps 0xF0, which is also -16.
    return (byte) ~value;
  }

  @SinceKotlin(version = "1.1")
  @InlineOnly
  private static final short invertShort(short value) {
    return (short) ~value;
  }

  @SinceKotlin(version = "1.1")
  @InlineOnly
  private static final byte or(byte value, byte other) {
    return (byte) (value | other);
  }

  @SinceKotlin(version = "1.1")
  @InlineOnly
  private static final short orShort(short value, short other) {
    return (short) (value | other);
  }

  @SinceKotlin(version = "1.1")
  @InlineOnly
  private static final byte xor(byte value, byte other) {
    return (byte) (value ^ other);
  }

  @SinceKotlin(version = "1.1")
  @InlineOnly
  private static final short xorShort(short value, short other) {
    return (short) (value ^ other);
  }
}
