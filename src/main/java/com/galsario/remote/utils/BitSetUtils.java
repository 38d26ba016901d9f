/*
 * Converts between java.util.BitSet, binary strings, byte arrays, hex strings and int or long
 * values. Bit 0 of the BitSet is always the least significant bit, which maps to the last
 * character of a binary string and the lowest bit of the last byte. The hex paths chain the byte
 * helpers. toHexString runs toByteArray and then ByteUtils.toCompactHexString. hexToBinaryString
 * runs ByteUtils.hexToBytes and then toBinaryString. parseHexToBitSet strips 0x markers before
 * fromByteArray.
 */
package com.galsario.remote.utils;

import java.util.BitSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

public class BitSetUtils {
    private static final Logger logger = LoggerFactory.getLogger("ST-Utils");

    @VisibleForTesting
    public static BitSet parseBinary(String binary) throws Exception {
        // Bit i is the character i places from the right, so "0110" sets bits 1 and 2; any
        // character other than '1' leaves its bit clear.
        if ((binary == null) || (binary.length() == 0)) return null;
        BitSet bitSet = new BitSet();
        int sl = binary.length();
        for (int i = 0; i < sl; i++) {
            if (binary.charAt(sl - i - 1) == '1') bitSet.set(i, true);
        }
        return bitSet;
    }

    @VisibleForTesting
    public static byte[] toByteArray(BitSet bitSet) { // Conversion from lower-endian
        if (bitSet == null) return null;
        // The length comes from size(), the allocated capacity, not the highest set bit, so a new
        // BitSet() with only bit 3 set gives 8 bytes, all but the last zero. Bit i goes to byte
        // length-1-i/8 at position i%8.
        byte[] bytes = new byte[bitSet.size() / 8];
        for (int i = 0; i < bitSet.size(); i++) {
            bytes[bytes.length - i / 8 - 1] |= (bitSet.get(i) ? 1 : 0) << (i % 8);
        }
        return bytes;
    }

    @VisibleForTesting
    public static String toHexString(BitSet bitSet) { // Conversion from lower-endian
        if (bitSet == null) return null;
        byte[] bytes = toByteArray(bitSet);
        return bytes != null ? ByteUtils.toCompactHexString(bytes) : null;
    }

    @VisibleForTesting
    public static String toBinaryString(byte[] hexBytes) { // Conversion from lower-endian
        // Each byte becomes eight characters, most significant bit first, so {0x01, 0x80} gives
        // "0000000110000000".
        if ((hexBytes == null) || (hexBytes.length == 0)) {
            return null;
        }

        StringBuffer binaryBuffer = new StringBuffer();
        for (byte b : hexBytes) {
            binaryBuffer.append(byteToBinary(b));
        }
        return binaryBuffer.toString();
    }

    @VisibleForTesting
    public static BitSet fromByteArray(byte[] bytes) throws Exception { // Conversion from lower-endian
        if ((bytes == null) || (bytes.length == 0)) return null;
        BitSet bitSet = new BitSet();
        int byteSize = bytes.length;
        for (int i = 0; i < byteSize; i++) {
            for (int j = 0; j < 8; j++) {
                // The last byte supplies bits 0 to 7, the one before it bits 8 to 15, and so on,
                // which reverses toByteArray; {0x01, 0x00} sets only bit 8.
                if ((byte) (bytes[byteSize - i - 1] >> j & 1) == 1)
                    bitSet.set(i * 8 + j, true);
            }
        }
        return bitSet;
    }

    @VisibleForTesting
    public static String byteToBinary(byte b) {
        // Masking with 0xFF avoids the sign-extended 32-bit form of a negative byte, and padding
        // spaces become zeros, so 5 gives "00000101".
        return String.format("%8s", Integer.toBinaryString(b & 0xFF)).replace(' ', '0');
    }

    public static int[] indexArray(@NonNull BitSet bitSet, int count) {
        // The result depends only on count, so 3 gives {0, 1, 2}; a count of zero or less gives
        // null rather than an empty array.
        if (count <=0) return null;
        int[] indexArray = new int[count];
        for (int i = 0; i<count; i++){
            indexArray[i] = i;
        }
        return indexArray;
    }

    /**
     * @param bitSet lower-endian
     */
    public static boolean[] toBooleanArray(@NonNull BitSet bitSet, int count) {
        // Bits past the highest set bit read as false; a count of zero or less gives null.
        if (count <=0) return null;
        boolean[] booleanArray = new boolean[count];
        for (int i = 0; i<count; i++){
            booleanArray[i] = bitSet.get(i);
        }
        return booleanArray;
    }


    public static boolean getBit(@NonNull BitSet bitSet, int i) {
        return bitSet.get(i);
    }

    @VisibleForTesting
    public static String hexToBinaryString(String hex) throws Exception {
        if ((hex == null) || (hex.length() == 0)) {
            return null;
        }
        byte[] hexBytes = ByteUtils.hexToBytes(hex);
        return toBinaryString(hexBytes);
    }

    public static String hexOf(BitSet bitSet) {
        return toHexString(bitSet);
    }

    public static String toHexLiteral(BitSet bitSet) {
        String hexOf = hexOf(bitSet);
        // Returns null instead of a bare "0x" when StringUtils.isEmpty accepts the hex text.
        return StringUtils.isEmpty(hexOf) ? null : "0x" + hexOf;
    }

    // Assuming BitSet is organized as little-endian
    public static int toInt(BitSet bitSet) {
        int result = 0;
        // Only bits 0 to 31 are read and higher bits are dropped; bit 31 becomes the sign bit, so
        // a BitSet holding only bit 31 gives Integer.MIN_VALUE.
        for (int i = 0; i < Integer.SIZE; i++) {
            if (bitSet.get(i)) {
                result |= 1 << i;
            }
        }
        return result;
    }

    // Assuming BitSet is organized as little-endian
    public static long toLong(BitSet bitSet) {
        long result = 0;
        for (int i = 0; i < Long.SIZE; i++) {
            if (bitSet.get(i)) {
                // The 1L literal keeps the shift 64-bit; an int 1 would have its shift count
                // wrapped modulo 32.
                result |= 1L << i;
            }
        }
        return result;
    }

    // Assuming BitSet is organized as little-endian
    public static BitSet fromInt(int value) {
        BitSet bitSet = new BitSet(Integer.SIZE);
        int i = 0;
        while (value != 0) {
            if ((value & 1) != 0) {
                bitSet.set(i);
            }
            // The unsigned shift lets negative values end the loop: -1 sets bits 0 to 31 and
            // reaches zero after 32 shifts.
            value >>>= 1;
            i++;
        }
        return bitSet;
    }

    // Assuming BitSet is organized as little-endian
    public static BitSet fromLong(long value) {
        BitSet bitSet = new BitSet(Long.SIZE);
        int i = 0;
        while (value != 0) {
            if ((value & 1) != 0) {
                bitSet.set(i);
            }
            value >>>= 1;
            i++;
        }
        return bitSet;
    }

    @Nullable
    public static BitSet parseHexToBitSet(@Nullable String str) {
        if (str == null) return null;
        // replaceAll removes each 0x or 0X anywhere in the string; any exception from hexToBytes
        // or fromByteArray becomes a null result.
        str = str.replaceAll("0x", "");
        str = str.replaceAll("0X", "");
        try {
            return BitSetUtils.fromByteArray(ByteUtils.hexToBytes(str));
        }catch (Exception e){
            return null;
        }
    }
}
