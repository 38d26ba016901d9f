/*
 * Keeps a growable set of numbered flags whose public indexes start at 1. The flags live in one
 * BitSet at position index minus 1. Callers can set, clear and test single flags, combine whole
 * sets with AND and OR, and move a set to and from a hex text form (through BitSetHex) or a long.
 * Every mutator returns this so calls can chain, and every instance method holds the instance's
 * lock. copyOf goes through the text form, encoding the source and decoding it into a fresh
 * instance. CodeTable and CharIndex hold int constants whose values equal the numbers in their
 * names.
 */
package com.galsario.braravik;

import android.annotation.SuppressLint;

import app.util.BitSetHex;

import java.io.Serializable;
import java.util.BitSet;

/**
 * Can be Serializable because its only field is a BitSet, which is Serializable itself; that field
 * is final, so every change is made in place on the one BitSet.
 */
public final class BitFlags implements Serializable {

    /**
     * Flag n (counted from 1) is stored at BitSet position n - 1, so flag 1 is bit 0 and setBit(3)
     * sets position 2.
     */
    private final BitSet bits = new BitSet();

    public static BitFlags copyOf(BitFlags other) {
        // A null source gives an empty instance instead of throwing.
        if (null == other) {
            return new BitFlags();
        }
        // The new instance ORs the decoded bits into its own BitSet, so it shares no BitSet with
        // the source and later changes to either one stay separate.
        return new BitFlags().fromEncodedString(other.toEncodedString());
    }

    /**
     * Performs a logical <b>AND</b> of this target bit set with the
     * argument bit set. This bit set is modified so that each bit in it
     * has the value {@code true} if and only if it both initially
     * had the value {@code true} and the corresponding bit in the
     * bit set argument also had the value {@code true}.
     *
     * @param set a bit set
     */
    public synchronized BitFlags and(BitFlags set) {
        // A null argument leaves this set unchanged and still returns this; otherwise a flag
        // survives only if the argument also has it, e.g. {1,2,5} AND {2,5,7} leaves {2,5}.
        if (null != set)
            bits.and(set.bits);
        return this;
    }

    /**
     * Sets all of the bits in this BitSet to {@code false}.
     */
    public synchronized BitFlags clearAll() {
        // Only the bits are cleared; the same BitSet object is kept, so the final field stays
        // valid.
        bits.clear();
        return this;
    }

    /**
     * Sets the bit at the specified 1-based index to {@code false}.
     *
     * @param bitIndex a bit index
     * @throws IllegalArgumentException if the specified index is less than 1
     */
    public synchronized BitFlags clearBit(final int bitIndex) {
        // Without this check, index 0 would become position -1 and BitSet would throw
        // IndexOutOfBoundsException instead of this clearer error; clearing a flag above the
        // highest set one is simply a no-op.
        if (bitIndex < 1)
            throw new IllegalArgumentException("illegal index: " + bitIndex);
        bits.clear(bitIndex - 1);// 1-based idx
        return this;
    }

    /**
     * Returns the value of the bit with the specified 1-based index. The value
     * is {@code true} if the bit with the index {@code bitIndex}
     * is currently set in this {@code BitSet}; otherwise, the result
     * is {@code false}.
     *
     * @param bitIndex the bit index
     * @return the value of the bit with the specified index
     * @throws IllegalArgumentException if the specified index is less than 1
     */
    public synchronized boolean getBit(final int bitIndex) {
        if (bitIndex < 1)
            throw new IllegalArgumentException("illegal index: " + bitIndex);
        // An index past the highest set flag reads as false and does not grow the set.
        return bits.get(bitIndex - 1);// 1-based idx
    }

    public synchronized String toEncodedString() {
        // BitSetHex defines the text form; fromEncodedString reads it back, and copyOf depends on
        // the two working as a pair.
        return BitSetHex.toHexString(bits);
    }

    /**
     * transform BitSet to a long value,
     * which is the first {@link Long#SIZE} bit of the BitSet.
     *
     * @return a long value
     */
    @SuppressLint("NewApi")
    public synchronized long toLong() {
        // BitSet.toLongArray packs positions 0 to 63 into the first word, low bit first, so flags
        // 1 and 3 give 0b101 = 5; the SuppressLint above silences Android lint's API-level check
        // for this call.
        long[] longArray = bits.toLongArray();
        // An empty set gives an empty array (length 0), which is reported as 0.
        if (longArray.length > 0) {
            return longArray[0];
        } else {
            return 0;
        }
    }

    public synchronized int toInt() {
        // The mask keeps only the low 31 bits, so the result is never negative and flags 32 and
        // above are dropped, e.g. a long of 0x80000001 (flags 1 and 32) gives 1.
        return (int) (0x7FFFFFFFL & toLong());
    }

    public synchronized BitFlags fromEncodedString(final String encodedFlag) {
        // Clearing first makes this a replace, not a merge; the OR then copies the decoded bits
        // into the existing BitSet, since the field is final and cannot be reassigned.
        bits.clear();
        bits.or(BitSetHex.fromHexString(encodedFlag));
        return this;
    }

    /**
     * Adds every flag set in the argument, e.g. {1,4} OR {4,9} gives {1,4,9}; a null argument
     * changes nothing.
     */
    public synchronized BitFlags orWith(BitFlags set) {
        if (null != set) {
            bits.or(set.bits);
        }
        return this;
    }

    /**
     * Sets the bit at the specified 1-based index to {@code true}.
     *
     * @param bitIndex a bit index
     * @throws IllegalArgumentException if the specified index is less than 1
     */
    public synchronized BitFlags setBit(final int bitIndex) {
        if (bitIndex < 1) throw new IllegalArgumentException("illegal index: " + bitIndex);
        bits.set(bitIndex - 1);// 1-based idx
        return this;
    }

    public synchronized BitFlags setFromLong(int size, long value) {
        // The previous flags are cleared first, so the result holds only what the value encodes.
        bits.clear();
        // Long.toHexString treats the value as unsigned and omits leading zeros (255 gives "ff",
        // -1 gives sixteen f digits); the same BitSetHex decoder used by fromEncodedString then
        // decides which flags those digits turn on.
        bits.or(BitSetHex.fromHexString(Long.toHexString(value)));
        return this;
    }

    public synchronized BitFlags setBits(final int... bitIndexes) {
        // Indexes are set one at a time in the given order, so an index below 1 throws partway
        // through and leaves the earlier ones already set; an empty argument list changes nothing.
        for (int bitIndex : bitIndexes) {
            setBit(bitIndex);
        }
        return this;
    }

    /**
     * Every constant is at least 1, so each one is a valid index for setBit, getBit and clearBit;
     * the numbering has gaps, for example 92 and 99 to 107 are absent.
     */
    public static class CodeTable {

        public static final int CODE_1 = 1;

        public static final int CODE_2 = 2;

        public static final int CODE_3 = 3;

        public static final int CODE_4 = 4;

        public static final int CODE_5 = 5;

        public static final int CODE_6 = 6;

        public static final int CODE_7 = 7;

        public static final int CODE_8 = 8;

        public static final int CODE_9 = 9;

        public static final int CODE_10 = 10;

        public static final int CODE_11 = 11;

        public static final int CODE_12 = 12;

        public static final int CODE_13 = 13;

        public static final int CODE_14 = 14;

        public static final int CODE_15 = 15;

        public static final int CODE_16 = 16;

        public static final int CODE_17 = 17;

        public static final int CODE_18 = 18;

        public static final int CODE_19 = 19;

        public static final int CODE_20 = 20;

        public static final int CODE_21 = 21;

        public static final int CODE_22 = 22;

        public static final int CODE_23 = 23;

        public static final int CODE_24 = 24;

        public static final int CODE_25 = 25;

        public static final int CODE_26 = 26;

        public static final int CODE_27 = 27;

        public static final int CODE_28 = 28;

        public static final int CODE_29 = 29;

        public static final int CODE_30 = 30;

        public static final int CODE_31 = 31;

        public static final int CODE_32 = 32;

        public static final int CODE_33 = 33;

        public static final int CODE_34 = 34;

        public static final int CODE_35 = 35;

        public static final int CODE_36 = 36;

        public static final int CODE_37 = 37;

        public static final int CODE_38 = 38;

        public static final int CODE_39 = 39;

        public static final int CODE_40 = 40;

        public static final int CODE_41 = 41;

        public static final int CODE_42 = 42;

        public static final int CODE_43 = 43;

        public static final int CODE_44 = 44;

        public static final int CODE_45 = 45;

        public static final int CODE_46 = 46;

        public static final int CODE_47 = 47;

        public static final int CODE_48 = 48;

        public static final int CODE_49 = 49;

        public static final int CODE_50 = 50;

        public static final int CODE_51 = 51;

        public static final int CODE_52 = 52;

        public static final int CODE_53 = 53;

        public static final int CODE_54 = 54;

        public static final int CODE_55 = 55;

        public static final int CODE_56 = 56;

        public static final int CODE_57 = 57;

        public static final int CODE_58 = 58;

        public static final int CODE_59 = 59;

        public static final int CODE_60 = 60;

        public static final int CODE_61 = 61;

        public static final int CODE_62 = 62;

        public static final int CODE_63 = 63;

        public static final int CODE_64 = 64;

        public static final int CODE_65 = 65;

        public static final int CODE_66 = 66;

        public static final int CODE_67 = 67;

        public static final int CODE_68 = 68;

        public static final int CODE_69 = 69;

        public static final int CODE_70 = 70;

        public static final int CODE_71 = 71;

        public static final int CODE_72 = 72;

        public static final int CODE_73 = 73;

        public static final int CODE_74 = 74;

        public static final int CODE_75 = 75;

        public static final int CODE_76 = 76;

        public static final int CODE_77 = 77;

        public static final int CODE_78 = 78;

        public static final int CODE_79 = 79;

        public static final int CODE_80 = 80;

        public static final int CODE_81 = 81;

        public static final int CODE_82 = 82;

        public static final int CODE_83 = 83;

        public static final int CODE_84 = 84;

        public static final int CODE_85 = 85;

        public static final int CODE_86 = 86;

        public static final int CODE_87 = 87;

        public static final int CODE_88 = 88;

        public static final int CODE_89 = 89;

        public static final int CODE_90 = 90;

        public static final int CODE_91 = 91;

        public static final int CODE_93 = 93;

        public static final int CODE_94 = 94;

        public static final int CODE_95 = 95;

        public static final int CODE_96 = 96;

        public static final int CODE_97 = 97;

        public static final int CODE_98 = 98;

        public static final int CODE_108 = 108;

        public static final int CODE_109 = 109;

        public static final int CODE_110 = 110;

        public static final int CODE_111 = 111;

        public static final int CODE_112 = 112;

        public static final int CODE_113 = 113;

        public static final int CODE_114 = 114;

        public static final int CODE_115 = 115;

        public static final int CODE_116 = 116;

        public static final int CODE_117 = 117;

        public static final int CODE_118 = 118;

        public static final int CODE_119 = 119;

        public static final int CODE_121 = 121;

        public static final int CODE_122 = 122;

        public static final int CODE_132 = 132;

        public static final int CODE_133 = 133;

        public static final int CODE_134 = 134;

        public static final int CODE_135 = 135;

        public static final int CODE_136 = 136;

        public static final int CODE_137 = 137;

        public static final int CODE_138 = 138;

        public static final int CODE_149 = 149;

        public static final int CODE_151 = 151;

        public static final int CODE_169 = 169;

        public static final int CODE_170 = 170;

        public static final int CODE_177 = 177;

        public static final int CODE_178 = 178;

        public static final int CODE_179 = 179;

        public static final int CODE_180 = 180;

        public static final int CODE_181 = 181;

        public static final int CODE_182 = 182;

        public static final int CODE_183 = 183;

        public static final int CODE_184 = 184;

        public static final int CODE_185 = 185;
    }

    /**
     * Same pattern as CodeTable: each value equals the number in its name and is at least 1, with
     * gaps between 56 and 66 and between 76 and 86.
     */
    public static class CharIndex {

        public static final int INDEX_1 = 1;

        public static final int INDEX_2 = 2;

        public static final int INDEX_3 = 3;

        public static final int INDEX_4 = 4;

        public static final int INDEX_5 = 5;

        public static final int INDEX_6 = 6;

        public static final int INDEX_7 = 7;

        public static final int INDEX_8 = 8;

        public static final int INDEX_9 = 9;

        public static final int INDEX_10 = 10;

        public static final int INDEX_11 = 11;

        public static final int INDEX_12 = 12;

        public static final int INDEX_13 = 13;

        public static final int INDEX_14 = 14;

        public static final int INDEX_15 = 15;

        public static final int INDEX_16 = 16;

        public static final int INDEX_17 = 17;

        public static final int INDEX_18 = 18;

        public static final int INDEX_19 = 19;

        public static final int INDEX_20 = 20;

        public static final int INDEX_21 = 21;

        public static final int INDEX_22 = 22;

        public static final int INDEX_23 = 23;

        public static final int INDEX_24 = 24;

        public static final int INDEX_25 = 25;

        public static final int INDEX_26 = 26;

        public static final int INDEX_27 = 27;

        public static final int INDEX_28 = 28;

        public static final int INDEX_29 = 29;

        public static final int INDEX_30 = 30;

        public static final int INDEX_31 = 31;

        public static final int INDEX_32 = 32;

        public static final int INDEX_33 = 33;

        public static final int INDEX_34 = 34;

        public static final int INDEX_35 = 35;

        public static final int INDEX_36 = 36;

        public static final int INDEX_37 = 37;

        public static final int INDEX_38 = 38;

        public static final int INDEX_39 = 39;

        public static final int INDEX_40 = 40;

        public static final int INDEX_41 = 41;

        public static final int INDEX_42 = 42;

        public static final int INDEX_43 = 43;

        public static final int INDEX_44 = 44;

        public static final int INDEX_45 = 45;

        public static final int INDEX_46 = 46;

        public static final int INDEX_47 = 47;

        public static final int INDEX_48 = 48;

        public static final int INDEX_49 = 49;

        public static final int INDEX_50 = 50;

        public static final int INDEX_51 = 51;

        public static final int INDEX_52 = 52;

        public static final int INDEX_53 = 53;

        public static final int INDEX_54 = 54;

        public static final int INDEX_55 = 55;

        public static final int INDEX_56 = 56;

        public static final int INDEX_66 = 66;

        public static final int INDEX_67 = 67;

        public static final int INDEX_68 = 68;

        public static final int INDEX_69 = 69;

        public static final int INDEX_70 = 70;

        public static final int INDEX_71 = 71;

        public static final int INDEX_72 = 72;

        public static final int INDEX_73 = 73;

        public static final int INDEX_74 = 74;

        public static final int INDEX_75 = 75;

        public static final int INDEX_76 = 76;

        public static final int INDEX_86 = 86;

        public static final int INDEX_87 = 87;

        public static final int INDEX_88 = 88;

        public static final int INDEX_89 = 89;

        public static final int INDEX_90 = 90;

        public static final int INDEX_91 = 91;

        public static final int INDEX_92 = 92;

        public static final int INDEX_93 = 93;

        public static final int INDEX_94 = 94;

        public static final int INDEX_95 = 95;

        public static final int INDEX_96 = 96;

        public static final int INDEX_97 = 97;

        public static final int INDEX_98 = 98;

        public static final int INDEX_99 = 99;

        public static final int INDEX_100 = 100;

        public static final int INDEX_101 = 101;

        public static final int INDEX_102 = 102;

    }
}
