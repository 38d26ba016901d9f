/*
 * Declares lookups over NAL unit data: the first unit by generic or raw type, the unit range at an
 * offset, or all units.
 */
package nalu;

import androidx.annotation.Nullable;

import java.util.List;

public interface NaluParser {
    
    @Nullable
    NaluExtractor.Nalu findNaluByType(int naluType);

    @Nullable
    NaluExtractor.HeaderRange findRangeAt(int offset);

    @Nullable
    NaluExtractor.Nalu findNaluByRawType(int rawType);

    @Nullable
    List<NaluExtractor.Nalu> parse();

}
