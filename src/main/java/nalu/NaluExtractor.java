/*
 * Defines how a HeaderRange holding one NAL unit becomes a Nalu, with codec-neutral type codes
 * onto which H264Extractor and H265Extractor map raw header types. Range is an offset and size
 * over a shared byte array, and it copies its slice once, on first read. HeaderRange and
 * PayloadRange differ only in class. Nalu pairs a generic type, the raw type and both ranges.
 */
package nalu;

import androidx.annotation.Nullable;

import com.galsario.remote.utils.ObjectsExt;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Arrays;

public interface NaluExtractor {

    @Nullable
    Nalu extract(HeaderRange headerRange);

    /**
     * UNKNOWN covers every raw type an extractor does not map, and only H265Extractor yields VPS.
     */
    interface NaluType {
        int UNKNOWN = 0;
        int SPS = 1;
        int PPS = 2;
        int IDR = 3;
        int SEI = 4;
        int VPS = 5;

        @Retention(RetentionPolicy.SOURCE)
        @interface NaluTypeDef {

        }
    }


    public static class Nalu {
        public final int type;
        /**
         * A codec-specific value taken from the header bits; findNaluByRawType compares against
         * it.
         */
        public final int rawType;
        public final HeaderRange header;
        public final PayloadRange payload;

        public Nalu(@NaluType.NaluTypeDef int type, int rawType, HeaderRange header, PayloadRange payload) {
            this.type = type;
            this.rawType = rawType;
            this.header = header;
            this.payload = payload;
        }

        /**
         * Returns the range's cached copy, so later calls give the same array and see any edits
         * made to it.
         */
        public byte[] getHeader() {
            return header != null ? header.getBytes() : null;
        }

        public byte[] getPayload() {
            return payload != null ? payload.getBytes() : null;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }
            Nalu nalu = (Nalu) o;
            // Ranges compare by content through Range.equals, so two Nalu built from equal bytes
            // are equal.
            return type == nalu.type &&
                    rawType == nalu.rawType &&
                    ObjectsExt.nullSafeEquals(header, nalu.header) &&
                    ObjectsExt.nullSafeEquals(payload, nalu.payload);
        }

        @Override
        public int hashCode() {
            return ObjectsExt.deepHashCodeOf(type, rawType, header, payload);
        }

        @Override
        public String toString() {
            return "Nalu{" +
                    "type=" + type +
                    ", rawType=" + rawType +
                    '}';
        }
    }

    public static class Range {
        public final int offset;
        public final int size;
        public final byte[] data;

        /**
         * Filled on the first getBytes call; changes to data after that call are not reflected.
         */
        private byte[] cache;

        public Range(byte[] data, int offset, int size) {
            this.offset = offset;
            this.size = size;
            this.data = data;
        }

        public final byte[] getBytes() {
            if (data == null) {
                return null;
            }

            // A slice that runs past the array end gives null.
            if (offset + size > data.length) {
                return null;
            }

            if (cache == null) {
                cache = new byte[size];
                System.arraycopy(data, offset, cache, 0, size);
            }
            return cache;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }
            Range that = (Range) o;
            // Compares the whole backing arrays by content, not just the slice, and the class
            // check keeps a HeaderRange from equaling a PayloadRange with the same fields.
            return offset == that.offset &&
                    size == that.size &&
                    Arrays.equals(data, that.data);
        }

        @Override
        public int hashCode() {
            return ObjectsExt.deepHashCodeOf(offset, size) * 31 + Arrays.hashCode(data);
        }

        @Override
        public String toString() {
            return "Range{" +
                    "offset=" + offset +
                    ", size=" + size +
                    '}';
        }
    }

    public static class HeaderRange extends Range {
        public HeaderRange(byte[] data, int offset, int size) {
            super(data, offset, size);
        }
    }

    public static class PayloadRange extends Range {
        public PayloadRange(byte[] data, int offset, int size) {
            super(data, offset, size);
        }
    }
}
