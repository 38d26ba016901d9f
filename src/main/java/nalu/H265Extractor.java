/*
 * Reads the two-byte H.265 NAL unit header at the start of a HeaderRange and takes its six-bit
 * type. It maps parameter-set, IDR and SEI types to NaluExtractor's generic codes and returns a
 * Nalu whose payload is the rest of the range. Null, out-of-bounds or one-byte ranges give null,
 * so callers must check the result.
 */
package nalu;

import androidx.annotation.Nullable;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class H265Extractor implements NaluExtractor {


    /**
     * Raw nal_unit_type values from the H.265 standard: 0 to 31 are slice (VCL) types, and 32 and
     * up are parameter sets and other non-VCL units.
     */
    public interface NaluType {
        int TRAIL_N = 0;
        int TRAIL_R = 1;
        int TSA_N = 2;
        int TSA_R = 3;
        int STSA_N = 4;
        int STSA_R = 5;
        int RADL_N = 6;
        int RADL_R = 7;
        int RASL_N = 8;
        int RASL_R = 9;
        int RSV_VCL_N10 = 10;
        int RSV_VCL_R11 = 11;
        int RSV_VCL_N12 = 12;
        int RSV_VCL_R13 = 13;
        int RSV_VCL_N14 = 14;
        int RSV_VCL_R15 = 15;
        int BLA_W_LP = 16;
        int BLA_W_RADL = 17;
        int BLA_N_LP = 18;
        int IDR_W_RADL = 19;
        int IDR_N_LP = 20;
        int CRA = 21;
        int RSV_IRAP_VCL22 = 22;
        int RSV_IRAP_VCL23 = 23;
        int RSV_VCL24 = 24;
        int RSV_VCL25 = 25;
        int RSV_VCL26 = 26;
        int RSV_VCL27 = 27;
        int RSV_VCL28 = 28;
        int RSV_VCL29 = 29;
        int RSV_VCL30 = 30;
        int RSV_VCL31 = 31;
        int VPS = 32;
        int SPS = 33;
        int PPS = 34;
        int AUD = 35;
        int END_OF_SEQUENCE = 36;
        int END_OF_BITSTREAM = 37;
        int FILLER = 38;
        int PREFIX_SEI = 39;
        int SUFFIX_SEI = 40;

        @Retention(RetentionPolicy.SOURCE)
        @interface NaluTypeDef {

        }
    }

    @Override
    @Nullable
    public Nalu extract(HeaderRange range) {
        // Header need at least 2 byte for
        // F+type+layerId+TID
        if (range == null) {
            return null;
        }
        byte[] data = range.data;
        if (data == null) {
            return null;
        }
        final int rawHeaderOffset = range.offset;
        final int rawHeaderSize = range.size;
        // Keeps both header reads inside the array; the sum includes the payload, since the range
        // spans the whole unit.
        if (rawHeaderOffset + rawHeaderSize > data.length) {
            return null;
        }
        if (rawHeaderSize < 2) {
            return null;
        }

        // F(1) + type(6) + LayerID(6) + TID(3)
        // 0x7E is 01111110, the mask for the type bits
        byte dataFirstByte = data[rawHeaderOffset];
        byte dataSecondByte = data[rawHeaderOffset + 1];
        // Masking before the shift drops the forbidden bit and any sign extension of negative
        // bytes, leaving 0 to 63. Example: 0x42 & 0x7E = 0x42, which shifted right once gives 33,
        // SPS; 0x26 gives 19, IDR_W_RADL.
        byte rawType = (byte) ((dataFirstByte & 0x7E) >> 1);

        int naluType;
        // Uses the same generic codes as H264Extractor for SPS, PPS, IDR and SEI; VPS alone takes
        // VPS, and both IDR kinds share IDR.
        switch (rawType) {
            case NaluType.SPS:
                naluType = NaluExtractor.NaluType.SPS;
                break;
            case NaluType.VPS:
                naluType = NaluExtractor.NaluType.VPS;
                break;
            case NaluType.PPS:
                naluType = NaluExtractor.NaluType.PPS;
                break;
            case NaluType.IDR_W_RADL:
            case NaluType.IDR_N_LP:
                naluType = NaluExtractor.NaluType.IDR;
                break;
            case NaluType.PREFIX_SEI:
            case NaluType.SUFFIX_SEI:
                naluType = NaluExtractor.NaluType.SEI;
                break;
            default:
                naluType = NaluExtractor.NaluType.UNKNOWN;
        }

        // A unit of exactly two bytes gives an empty payload range of size 0.
        PayloadRange payload = new PayloadRange(data, rawHeaderOffset + 2, rawHeaderSize - 2);
        return new Nalu(naluType, rawType, range, payload);
    }


}
