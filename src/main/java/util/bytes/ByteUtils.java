package util.bytes;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class ByteUtils {

    private static final String HEX_DIGITS = "0123456789ABCDEF";

    /**
     * Converts a byte array containing four entries that are in big-endian
     * order, to an unsigned integer.
     * <b>Complexity</b>: O(1)
     *
     * @param bytes 4-element byte array to be converted into an unsigned integer.
     * @return <code>int</code> representation of bytes
     */
    public static int bigEndianToUnsignedInt(byte[] bytes) {

        // A wrong-length array returns 0, the same result as four zero bytes; a null array throws.
        if (Integer.BYTES != bytes.length) {
            return 0;
        }

        int intVal = 0;

        for (int i = 0; i < Integer.BYTES - 1; i++) {

            // Adding 256 to a negative byte gives its unsigned value, e.g. -1 (0xFF) becomes 255.
            if (bytes[i] < 0) {
                intVal += 256;
            }

            intVal += bytes[i];

            // Only the first three bytes are shifted, so {0x01,0x02,0x03,0x04} gives 0x01020304. A
            // first byte of 0x80 or more gives a negative int.
            intVal = intVal << 8;
        }

        if (bytes[Integer.BYTES - 1] < 0) {
            intVal += 256;
        }

        intVal += bytes[Integer.BYTES - 1];
        return intVal;
    }

    /**
     * Convert the full byte array to a string containing the hex values
     * of each byte, separated by spaces.
     */
    public static String toHex(byte[] bytes) {
        return byteRangeToHex(bytes, 0, bytes.length);
    }

    /**
     * Converts part of a byte array to a string containing the
     * hex values of each byte, separated by spaces.
     */
    public static String byteRangeToHex(byte[] bytes, int start, int len) {
        // The capacity is only a starting size. Each byte takes four characters plus a separator,
        // so the builder grows as needed.
        StringBuilder digits = new StringBuilder(2 + len * 2);

        // A len of 0 gives an empty string. start + len past the array end throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < len; i++) {
            if (i > 0) {
                digits.append(" ");
            }

            digits.append("0x");
            // The mask drops the sign extension from the shift, so (byte) 0xAB prints as "0xAB".
            digits.append(HEX_DIGITS.charAt((bytes[start+i] >> 4) & 0xf));
            digits.append(HEX_DIGITS.charAt(bytes[start+i] & 0xf));
        }

        return digits.toString();
    }

    /**
     * Converts the contents of a buffer to a string containing the
     * hex representation of the bytes, separated by spaces.
     */
    public static String bufferToHex(ByteBuffer buf) {
        // Reads from the current position with relative gets, so the buffer is left at its limit
        // when this returns.
        int len = buf.remaining();
        StringBuilder digits = new StringBuilder(len * 2);

        for (int i = 0; i < len; i++) {
            if (i > 0) {
                digits.append(" ");
            }

            byte b = buf.get();
            digits.append("0x");
            digits.append(HEX_DIGITS.charAt((b >> 4) & 0xf));
            digits.append(HEX_DIGITS.charAt(b & 0xf));
        }

        return digits.toString();
    }

    /**
     * Converts part of a buffer to a string containing the hex representation
     * of the bytes, separated by spaces.
     */
    public static String bufferRangeToHex(ByteBuffer buf, int start, int len) {
        StringBuilder digits = new StringBuilder(len * 4);

        for (int i = 0; i < len; i++) {
            if (i > 0) {
                digits.append(" ");
            }

            // An absolute get counts from index 0, not from the position, and does not move the
            // position.
            byte b = buf.get(i + start);
            digits.append("0x");
            digits.append(HEX_DIGITS.charAt((b >> 4) & 0xf));
            digits.append(HEX_DIGITS.charAt(b & 0xf));
        }

        // Rewind the buffer before returning.
        ((Buffer) buf).rewind();

        return digits.toString();
    }

    /**
     * Converts 4 bytes to a 32-bit value.  The bytes come in as little-endian
     * order ("intel"), e.g. 12 34 56 78 → 0x78563412.
     */
    public static int littleEndianToUnsignedInt(byte[] buf) {
        if (Integer.BYTES != buf.length) {
            return 0;
        }

        int intVal = 0;
        // Walks from the last byte to the first so buf[3] ends in the top byte: 12 34 56 78 gives
        // 0x78563412.
        for (int i = 0; i < Integer.BYTES - 1; i++) {

            if (buf[Integer.BYTES - 1 - i] < 0) {
                intVal += 256;
            }
            intVal += buf[Integer.BYTES - 1 - i];

            intVal = intVal << 8;
        }

        // buf[0] is added unshifted as the lowest byte.
        if (buf[0] < 0) {
            intVal += 256;
        }

        intVal += buf[0];
        return intVal;
    }

    /**
     * Converts an unsigned int to a byte array where the array contains
     * four entires that are in big-endian order.
     * <b>Complexity</b>: O(1)
     *
     * @param intVal <code>int</code> to be converted into a byte array.
     * @return a 4-element big-endian ordered byte array
     */
    public static byte[] intToBigEndianBytes(int intVal) {
        byte[] bytes = new byte[4];

        // The 0xff masks make the sign of intVal irrelevant: -1 gives four 0xFF bytes. The result
        // is the inverse of bigEndianToUnsignedInt.
        bytes[3] = (byte) (intVal & 0xff);
        bytes[2] = (byte) ((intVal >> 8) & 0xff);
        bytes[1] = (byte) ((intVal >> 16) & 0xff);
        bytes[0] = (byte) ((intVal >> 24) & 0xff);

        return bytes;
    }

    /**
     * Converts 32-bit value to 4 bytes, little-endian order ("intel").
     * e.g. 0x12345678 → 78 56 34 12.
     */
    public static byte[] intToLittleEndianBytes(int intVal) {
        byte[] bytes = new byte[4];

        // The least significant byte goes first: 0x12345678 gives 78 56 34 12.
        bytes[0] = (byte) (intVal & 0xff);
        bytes[1] = (byte) ((intVal >> 8) & 0xff);
        bytes[2] = (byte) ((intVal >> 16) & 0xff);
        bytes[3] = (byte) ((intVal >> 24) & 0xff);

        return bytes;
    }
}
