/*
 * Walks the window of length bytes from offset, one unit at a time. findRangeAt gives the unit
 * after the first start code it finds, ending at the next start code or at the window end. The
 * other lookups restart it at the end of each returned range and pass each range to the extractor.
 * A start code is two or more zero bytes followed by 01, and every public method returns null when
 * isValid fails.
 */
package nalu;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

/**
 * Splits a byte range into NAL units separated by start codes.
 */
public class NaluParserImpl implements NaluParser {

    private final byte[] data;
    private final int offset;
    private final int length;

    private final NaluExtractor extractor;

    public NaluParserImpl(byte[] data, int offset, int length, NaluExtractor extractor) {
        this.data = data;
        this.offset = offset;
        this.length = length;
        this.extractor = extractor;
    }

    private boolean isValid() {
        if (data == null) {
            return false;
        }

        if (offset + length > data.length) {
            return false;
        }

        if (extractor == null) {
            return false;
        }
        return true;

    }

    @Override
    @Nullable
    public NaluExtractor.Nalu findNaluByType(int naluType) {
        if (!isValid()) {
            return null;
        }

        int offset = this.offset;
        while (true) {
            NaluExtractor.HeaderRange headerRange = findRangeAt(offset);
            if (headerRange == null) {
                return null;
            }
            NaluExtractor.Nalu nalu = extractor.extract(headerRange);
            // Returns the first unit, in order, whose generic type matches; units the extractor
            // rejects are skipped.
            if (nalu != null && naluType == nalu.type) {
                return nalu;
            } else {
                // The next search starts at the first zero of the following start code, so
                // findRangeAt reaches that unit next.
                offset = headerRange.offset + headerRange.size;
            }
        }

    }

    @Override
    @Nullable
    public NaluExtractor.HeaderRange findRangeAt(int offset) {
        if (!isValid()) {
            return null;
        }

        if (offset >= this.offset + this.length) {
            return null;
        }

        // Find the next startCode
        if (offset < this.offset) {
            return null;
        }
        // Example: for the window 00 00 00 01 67 AA 00 00 01 68 BB, findRangeAt(0) returns offset
        // 4, size 2, and findRangeAt(6) returns offset 9, size 2, with the window end bounding the
        // last unit.
        int naluOffset = -1;
        for (int off = offset; ; ) {
            NalUtils.Match match = NalUtils.findNextPatternInArray(data, off, (byte) 1, 2);
            // The search itself runs to the array end, so a start code that reaches past the
            // window is treated as absent.
            if (match == null || match.offset + match.length > this.offset + this.length) {
                break;
            }
            if (naluOffset >= 0) {
                return new NaluExtractor.HeaderRange(data, naluOffset, match.offset - naluOffset);
            } else {
                off = match.offset + match.length;
                naluOffset = match.offset + match.length;
            }
        }
        if (naluOffset >= 0) {
            // With no later start code, the unit runs to the window end.
            return new NaluExtractor.HeaderRange(data, naluOffset, this.offset + length - naluOffset);
        } else {
            // Bytes before the first start code never form a unit.
            return null;
        }
    }

    @Override
    @Nullable
    public NaluExtractor.Nalu findNaluByRawType(int rawNaluType) {

        if (!isValid()) {
            return null;
        }

        int offset = this.offset;
        while (true) {
            NaluExtractor.HeaderRange headerRange = findRangeAt(offset);
            if (headerRange == null) {
                return null;
            }
            NaluExtractor.Nalu nalu = extractor.extract(headerRange);
            if (nalu != null && rawNaluType == nalu.rawType) {
                return nalu;
            } else {
                offset = headerRange.offset + headerRange.size;
            }
        }
    }

    @Override
    @Nullable
    public List<NaluExtractor.Nalu> parse() {
        if (!isValid()) {
            return null;
        }
        List<NaluExtractor.Nalu> nalus = new ArrayList<>();

        int offset = this.offset;
        while (true) {
            NaluExtractor.HeaderRange headerRange = findRangeAt(offset);
            if (headerRange == null) {
                return nalus;
            }
            NaluExtractor.Nalu nalu = extractor.extract(headerRange);
            // Units for which the extractor returns null are dropped, so the list can be shorter
            // than the unit count; with no start code, the list is empty.
            if (nalu != null) {
                nalus.add(nalu);
            }
            offset = headerRange.offset + headerRange.size;
        }
    }
}
