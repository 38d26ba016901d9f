package nalu;

import androidx.annotation.Nullable;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class H264Extractor implements NaluExtractor {

    // Raw NAL header byte values of some unit types
    public static final int spsType = 103;
    /**
     * 104 is 0x68; masking with 0x1F gives raw type 8, which is PPS in NaluType.
     */
    public static final int ppsType = 104;
    public static final int seiType = 0x06;
    public static final int audType = 0x65;


    public interface NaluType {
        int UNSPECIFIED = 0; // unspecified
        int SLICE = 1;
        int SLICE_DPA = 2;
        int SLICE_DPB = 3;
        int SLICE_DPC = 4;
        int IDR = 5;
        int SEI = 6;
        int SPS = 7;
        int PPS = 8;
        int AUD = 9;
        int END_OF_SEQUENCE = 10;
        int END_OF_STREAM = 11;
        int FILLER = 12;
        int SPS_EXT = 13;
        int AUX_SLICE = 19;

        @Retention(RetentionPolicy.SOURCE)
        @interface NaluTypeDef {

        }
    }

    @Override
    @Nullable
    public Nalu extract(HeaderRange range) {
        // Header need at least 1 byte for
        // F+NRI+Type
        if (range == null) {
            return null;
        }
        byte[] data = range.data;
        if (data == null) {
            return null;
        }
        final int rawHeaderOffset = range.offset;
        final int rawHeaderSize = range.size;
        if (rawHeaderOffset + rawHeaderSize > data.length) {
            return null;
        }

        // Together with the bounds check, this keeps data[rawHeaderOffset] readable for a
        // non-negative offset.
        if (rawHeaderSize < 1) {
            return null;
        }
        //
        // dec nri-type for
        //      bit[0 - 4] is type
        //      bit[5 - 6] is nri
        //      bit[7]     is Forbidden (0 means no error)
        //
        // 0x1F is 00011111 is mask for extract the type
        byte rawType = (byte) (data[rawHeaderOffset] & 0x1f);
        int naluType;
        // Example: header byte 0x67 gives 0x67 & 0x1F = 7. Raw SPS 7, PPS 8, IDR 5 and SEI 6
        // become the generic SPS, PPS, IDR and SEI codes, the same codes H265Extractor gives
        // these kinds.
        switch (rawType) {
            case NaluType.SEI:
                naluType = NaluExtractor.NaluType.SEI;
                break;
            case NaluType.SPS: naluType = NaluExtractor.NaluType.SPS;
                break;
            case NaluType.PPS: naluType = NaluExtractor.NaluType.PPS;
                break;
            case NaluType.IDR: naluType = NaluExtractor.NaluType.IDR;
                break;
            default:
                naluType = NaluExtractor.NaluType.UNKNOWN;
        }

        // The payload is the rest of the unit after the single header byte; it is empty when size
        // is 1.
        PayloadRange payload = new PayloadRange(data, rawHeaderOffset + 1, rawHeaderSize - 1);
        return new Nalu(naluType, rawType, range, payload);
    }


}
