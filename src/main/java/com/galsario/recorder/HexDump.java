/*
 * Formats a byte range as lines of 16 bytes, each with a six-digit decimal offset, the bytes in
 * two-digit hex, and then the same bytes decoded as UTF-8.
 */
package com.galsario.recorder;

import java.io.UnsupportedEncodingException;
import java.util.Locale;

public class HexDump {

    public static String hexDump(byte[] bytes, int offset, int length) {
        StringBuilder sb = new StringBuilder();
        for (int row = offset; row < offset + length; row += 16) {
            sb.append(String.format(Locale.US, "%06d:  ", row));
            for (int column = 0; column < 16; column++) {
                // Past the array's end each column is padded with three spaces so the text part
                // lines up; for a 20-byte array, the row at 16 shows four hex values and twelve
                // blanks.
                if (row + column < bytes.length) {
                    sb.append(String.format("%02x ", bytes[row + column]));
                } else {
                    sb.append("   ");
                }
            }
            if (row < bytes.length) {
                int rowLength = Math.min(16, bytes.length - row);
                sb.append("  |  ");
                try {
                    // Line breaks become spaces so each dump row stays on one output line.
                    sb.append(new String(bytes, row, rowLength, "UTF-8").replaceAll("\r\n", " ").replaceAll("\n", " "));
                } catch (UnsupportedEncodingException e) {
                    // DO NOTHING
                }
            }
            sb.append(String.format("%n"));
        }
        return sb.toString();
    }
}
