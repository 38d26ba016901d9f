/*
 * Converts between byte arrays and hex text, integers and UTF-8 strings, and formats hex dumps.
 * The multi-byte read and write methods follow the shared static bigEndian flag, which starts
 * false, so they use little-endian order until a caller sets it; readIntBigEndian ignores it. The
 * flag is global mutable state, so a change affects every later caller.
 */
package com.galsario.remote.utils;

import androidx.annotation.Nullable;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

public class ByteUtils {
    private static final String HEX_DIGITS = "0123456789ABCDEF";

    private static final Charset UTF8 = Charset.forName("UTF-8");

    public static boolean bigEndian;

    /**
     * Masking after the shift drops sign extension, so byte -1 yields "FF" and 0x1A yields "1A".
     */
    private static void appendHexByte(StringBuffer sb, byte b) {
        sb.append(HEX_DIGITS.charAt((b >> 4) & 0xf));
        sb.append(HEX_DIGITS.charAt(b & 0xf));
    }

    public static String toHexString(byte[] b) {
        if (b == null)
            return "";
        StringBuffer sb = new StringBuffer(b.length * 2);
        for (int i = 0; i < b.length; i++) {
            appendHexByte(sb, b[i]);
        }
        return sb.toString();
    }

    /**
     * Leading zero bytes are dropped but the final byte is always written: {00,00,1A} gives "1A"
     * and {00,00} gives "00".
     */
    public static String toCompactHexString(byte[] b) {
        if (b == null || b.length == 0)
            return "";
        int numBytes = b.length;
        StringBuffer sb = new StringBuffer(numBytes * 2);
        boolean leading = true;
        for (int i = 0; i < numBytes; i++) {
            byte by = b[i];
            // Once a nonzero byte or the last index is reached, leading stays false and every
            // later byte, zeros included, is written: {00,1A,00} gives "1A00".
            if (!leading || by != 0 || i >= numBytes - 1) {
                leading = false;
                appendHexByte(sb, by);
            }
        }
        return sb.toString();
    }

    public static String stringToHex(String value) {
        // getBytes() with no charset uses the platform default encoding, unlike the UTF-8 methods
        // below.
        byte[] b = value.getBytes();
        return toHexString(b);
    }

    /**
     * Needs offset+4 <= data.length. For bytes 01 02 03 04, big-endian shifts left and ORs each
     * byte, giving 0x01020304; little-endian shifts byte k by 8*k, giving 0x04030201.
     */
    public static int readInt(byte[] data, int offset) {
        int value = 0;
        for (int i = offset; i < (offset + 4); i++) {
            if (bigEndian) {
                value <<= 8;
                value |= (data[i] & 0xff);
            } else {
                value += ((data[i] & 0xff) << (8 * (i - offset)));
            }
        }
        return value;
    }

    public static long readLong(byte[] data, int offset) {
        long value = 0;
        for (int i = offset; i < (offset + 8); i++) {
            if (bigEndian) {
                value <<= 8;
                value |= (data[i] & 0xff);
            } else {
                // The cast to long before shifting keeps shifts of 32 to 56 bits from wrapping as
                // int shifts would.
                value += (((long) (data[i] & 0xff)) << (8 * (i - offset)));
            }
        }
        return value;
    }

    public static short readShort(byte[] data, int offset) {
        short value = 0;
        for (int i = offset; i < (offset + 2); i++) {
            if (bigEndian) {
                // The compound shift narrows back to short each round, so two bytes fill exactly
                // 16 bits.
                value <<= 8;
                value |= (data[i] & 0xff);
            } else {
                value += ((data[i] & 0xff) << (8 * (i - offset)));
            }
        }
        return value;
    }

    @Deprecated
    public static String bytesToUtf8(@Nullable byte[] bytes) {
        if (bytes == null) return null;
        return new String(bytes, UTF8);
    }

    @Deprecated
    public static String bytesToUtf8Range(byte[] bytes, int offset, int length) {
        if (bytes == null) return null;
        // An offset equal to the array length returns null even when length is 0, so an empty
        // slice at the end is null rather than "".
        if (offset < 0 || offset >= bytes.length) return null;
        if (offset + length > bytes.length) return null;
        return new String(bytes, offset, length, UTF8);
    }

    /**
     * Extract a null-terminated string from the given byte array.  If no null byte is found,
     * use the whole sequence.
     *
     * @param bytes byte array holding the data
     * @return null-terminated string, or null
     */
    public static String readCString(byte[] bytes) {
        if (bytes == null) return null;
        // len ends at the first zero byte or at the array end; the zero byte itself is excluded.
        int len = 0;
        while (len < bytes.length && bytes[len] != '\0') len++;
        return new String(bytes, 0, len, UTF8);
    }

    /**
     * Extract a null-terminated string from the given byte array.  If no null byte is found,
     * use the requested length as end of string.
     *
     * @param bytes  byte array holding the data
     * @param offset offset in array to start string
     * @param length length of 0-terminated string including null byte (or, if no null
     *               byte is found, the length of the string within the given byte
     *               array)
     * @return null-terminated string
     */
    public static String readCStringRange(byte[] bytes, int offset, int length) {
        if (bytes == null) return null;
        if (offset < 0 || offset >= bytes.length) return null;
        int end = offset + length;
        if (end > bytes.length) return null;
        // The range must fit inside the array; bytes "ab\0c" with offset 0 and length 4 give "ab".
        int real_end = offset;
        while (real_end < end && bytes[real_end] != '\0') real_end++;
        return new String(bytes, offset, real_end-offset, UTF8);
    }


    public static byte[] utf8Bytes(@Nullable String string) {
        if (string == null) return null;
        return string.getBytes(UTF8);
    }

    /**
     * Each row covers 16 bytes from offset, prefixed with its index in six decimal digits;
     * positions past the array end are padded with spaces, and the text column shows the row
     * decoded as UTF-8.
     */
    public static String hexDump(byte[] bytes, int offset, int len) {
        StringBuilder sb = new StringBuilder();
        for (int idx = offset; idx < offset + len; idx += 16) {
            sb.append(String.format("%06d:  ", idx));
            // Hex bytes
            for(int i = 0; i < 16; i++) {
                if (idx + i < bytes.length) {
                    // %02x on a byte prints its unsigned two hex digits, so -1 shows as "ff".
                    sb.append(String.format("%02x ", bytes[idx + i]));
                } else {
                    sb.append("   ");
                }
            }
            // Text
            if (idx < bytes.length) {
                // Rows that start past the array end get no text column; a short last row decodes
                // only the bytes left.
                int b_len = Math.min(16, bytes.length - idx);
                sb.append("  |  ");
                try {
                    // Take some trouble to get rid of newlines
                    sb.append(
                            (new String(bytes, idx, b_len, "UTF-8"))
                                    .replaceAll("\r\n", " ")
                                    .replaceAll("\n", " "));
                } catch (UnsupportedEncodingException e) {
                    // noop
                }
            }
            sb.append(String.format("%n"));
        }
        return sb.toString();
    }

    /**
     * The masks keep the low bits as a non-negative value: toUnsignedShort(-1) gives 65535 and
     * toUnsignedByte((short) -1) gives 255.
     */
    public static int toUnsignedShort(int s) { return s & 0xffff; }
    public static long toUnsignedInt(long i) { return i & 0xffffffffl; }
    public static short toUnsignedByte(short b) { return (short) (b & 0xff); }

    /*
    Always big-endian; readInt() follows the static member variable bigEndian
    */
    public static int readIntBigEndian(byte[] data, int offset) {
        int value = 0;
        for (int i = offset; i < (offset+4); i++) {
            value <<= 8;
            value |= (data[i] & 0xff);
        }
        return value;
    }

    public static byte[] hexToBytes(String str) throws Exception {
        if (str==null) {
            return null;
        }

        int len = str.length();
        // An odd-length string gets a leading zero: "ABC" becomes "0ABC" and yields {0x0A, 0xBC}.
        if ((len % 2) != 0) {
            str = "0" + str;
            len++;
        }

        byte[] buffer = new byte[len / 2];
        for (int i = 0; i < buffer.length; i++) {
            // Each pair is parsed as base 16, so a non-hex character throws NumberFormatException;
            // byteValue keeps the low 8 bits, so "BC" becomes -68.
            buffer[i] = Integer.valueOf(str.substring(2*i, 2*i+2), 16).byteValue();
        }

        return buffer;
    }

    public static String hexToString(String str) throws Exception {
        // Decodes the bytes with the platform default charset.
        return new String(hexToBytes(str));
    }

    public static byte[] intToBytes(int value) {
        byte[] data = new byte[4];

        for (int i = 0; i < 4; i++) {
            if (bigEndian) {
                // Big-endian writes the most significant byte first: 0x01020304 becomes 01 02 03
                // 04; little-endian gives 04 03 02 01.
                data[i] = (byte)(value >>> ((32-(8*(i+1)))));
            } else {
                data[i] = (byte)(value >>> (8*(i)));
            }
        }

        return data;
    }

    public static byte[] longToBytes(long value) {
        byte[] data = new byte[8];

        for (int i = 0; i < 8; i++) {
            if (bigEndian) {
                data[i] = (byte)(value >>> ((64-(8*(i+1)))));
            } else {
                data[i] = (byte)(value >>> (8*(i)));
            }
        }

        return data;
    }

    public static byte[] shortToBytes(short value) {
        byte[] data = new byte[2];

        for (int i = 0; i < 2; i++) {
            if (bigEndian) {
                data[i] = (byte)(value >>> ((16-(8*(i+1)))));
            } else {
                data[i] = (byte)(value >>> (8*(i)));
            }
        }

        return data;
    }
}
