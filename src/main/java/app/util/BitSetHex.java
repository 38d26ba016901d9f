/*
 * Converts between BitSet values, hex strings and lists of 64-bit words, treating the rightmost
 * hex digit as bits 0 to 3 of the set. Parsing walks the string from its end and sets four bits
 * per digit through setNibble and setNibbleBits. Formatting prepends each word, so the most
 * significant word comes first.
 */
package app.util;

import android.annotation.SuppressLint;

import java.util.ArrayList;
import java.util.BitSet;

public class BitSetHex {

    @SuppressLint("NewApi")
    public static String toHexString(BitSet bits) {
        // Each word from toLongArray, lowest first, is zero-padded to 16 digits and prepended;
        // bits 0 and 64 set give "0000000000000001" twice in a row, and an empty set gives an
        // empty string.
        long[] longs = bits.toLongArray();
        StringBuilder sb = new StringBuilder();
        for (long l : longs) {
            sb.insert(0, String.format("%16s", Long.toHexString(l)).replaceAll(" ", "0"));
        }
        return sb.toString();
    }

    public static BitSet fromHexString(String s) {
        BitSet bs = new BitSet();
        int len = s.length();
        // Digit i counted from the right fills bits 4i to 4i+3, so "1F" sets bits 0 to 3 and bit
        // 4; any non-hex character throws IllegalArgumentException.
        for (int i = 0; i < len; ++i) {
            setNibble(s.charAt(len - i - 1), i, bs);
        }
        return bs;
    }

    /**
     * Cuts 16-digit chunks from the right, so element 0 is the lowest word and only the leftmost
     * chunk can be shorter; "1" followed by 16 zeros gives [0, 1], and an empty string gives an
     * empty list.
     */
    public static ArrayList<Long> parseHexLongs(String hex) throws NumberFormatException {
        ArrayList<Long> longs = new ArrayList<>();
        for (int i = 0; (i * 16) < hex.length(); i++) {
            String s = hex.substring(Math.max(0, hex.length() - (i + 1) * 16), hex.length() - i * 16);
            longs.add(Long.parseLong(s, 16));
        }
        return longs;
    }

    public static String longsToHex(ArrayList<Long> longs) {
        return longsToHexOrdered(longs, true);
    }

    /**
     * With normal true, element 0 ends up rightmost; with false the list is read in reverse. Words
     * are not zero-padded, so [1, 0xAB] gives "AB1".
     */
    public static String longsToHexOrdered(ArrayList<Long> longs, boolean normal) {
        int size = longs.size();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < size; ++i) {
            long l = normal ? longs.get(i) : longs.get(size - i - 1);
            sb.insert(0, Long.toHexString(l));
        }
        return sb.toString().toUpperCase();
    }

    /**
     * Maps one hex digit, in either case, to its four bits from least significant up, so '6'
     * (binary 0110) passes false, true, true, false.
     */
    public static void setNibble(char hex, int index, BitSet bs) {
        switch (hex) {
            case '0':
                setNibbleBits(bs, index, false, false, false, false);

                break;
            case '1':
                setNibbleBits(bs, index, true, false, false, false);
                break;
            case '2':
                setNibbleBits(bs, index, false, true, false, false);
                break;
            case '3':
                setNibbleBits(bs, index, true, true, false, false);
                break;
            case '4':
                setNibbleBits(bs, index, false, false, true, false);
                break;
            case '5':
                setNibbleBits(bs, index, true, false, true, false);
                break;
            case '6':
                setNibbleBits(bs, index, false, true, true, false);
                break;
            case '7':
                setNibbleBits(bs, index, true, true, true, false);
                break;
            case '8':
                setNibbleBits(bs, index, false, false, false, true);
                break;
            case '9':
                setNibbleBits(bs, index, true, false, false, true);
                break;
            case 'A':
            case 'a':
                setNibbleBits(bs, index, false, true, false, true);
                break;
            case 'B':
            case 'b':
                setNibbleBits(bs, index, true, true, false, true);
                break;
            case 'C':
            case 'c':
                setNibbleBits(bs, index, false, false, true, true);
                break;
            case 'D':
            case 'd':
                setNibbleBits(bs, index, true, false, true, true);
                break;
            case 'E':
            case 'e':
                setNibbleBits(bs, index, false, true, true, true);
                break;
            case 'F':
            case 'f':
                setNibbleBits(bs, index, true, true, true, true);
                break;
            default:
                throw new IllegalArgumentException("illegal argument: " + hex);
        }
    }

    /**
     * Nibble index n covers bits 4n to 4n+3; each bit is explicitly set or cleared, so earlier
     * values at those positions are overwritten.
     */
    public static void setNibbleBits(BitSet bs, int index, boolean bit0, boolean bit1, boolean bit2, boolean bit3) {
        int i = index << 2;
        bs.set(i, bit0);
        bs.set(i+1, bit1);
        bs.set(i+2, bit2);
        bs.set(i+3, bit3);
    }
}
