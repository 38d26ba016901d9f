/*
 * Calls an action for each set bit of an int, lowest first, with the isolated bit and its ordinal;
 * for example, 0b1010 gives (2, 0) then (8, 1).
 */
package app.compose;

import kotlin.Unit;

import annotations.NonNull;

import app.function.Function2;

public final class BitsKt {
   public static final void forEachSetBit(int bits, @NonNull Function2<? super Integer, ? super Integer, Unit> action) {
      int remaining = bits;

      for(int idx = 0; remaining != 0; ++idx) {
         int bitMask = Integer.lowestOneBit(remaining);
         action.invoke(bitMask, idx);
         remaining ^= bitMask;
      }

   }
}
