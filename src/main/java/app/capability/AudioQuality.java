/*
 * Enumerates the selectable audio tiers. Each pairs an AudioFormat, a style resource id and a
 * level equal to the matching AudioCapability INDEX constant. levelsForCapability turns a
 * capability index into the list of tiers that may be offered, fromIndex maps one index to one
 * tier, and fromFormat finds a tier from a format. Entries are declared from highest to lowest
 * level, and fromFormat depends on that order because it returns the first match.
 */
package app.capability;

import androidx.annotation.Nullable;

import com.galsario.remote.audio.AudioFormat;
import com.galsario.remote.utils.ObjectsExt;

import resources.AppResourceIds;

public enum AudioQuality {

    /**
     * The five formats differ only in their last constructor argument; the other arguments are the
     * same for every tier.
     */
    ULTRA_384(
            new AudioFormat(
                    48000,
                    32,
                    960,
                    2,
                    2,
                    384000
            ), AppResourceIds.Style.audioQualityUltra384,
            4
    ),
    ULTRA_256(
            new AudioFormat(
                    48000,
                    32,
                    960,
                    2,
                    2,
                    256000
            ), AppResourceIds.Style.audioQualityUltra256,
            3
    ),
    HIGH(
            new AudioFormat(
                    48000,
                    32,
                    960,
                    2,
                    2,
                    128000
            ), AppResourceIds.Style.audioQualityHigh,
            2
    ),
    MEDIUM(
            new AudioFormat(
                    48000,
                    32,
                    960,
                    2,
                    2,
                    64000
            ), AppResourceIds.Style.audioQualityMedium,
            1
    ),
    LOW(
            new AudioFormat(
                    48000,
                    32,
                    960,
                    2,
                    2,
                    32000
            ), AppResourceIds.Style.audioQualityLow,
            0
    );

    public final AudioFormat format;
    public final int labelResId;
    /**
     * Equals the AudioCapability index constant for the same tier, from 0 for LOW up to 4 for
     * ULTRA_384.
     */
    public final int level;

    AudioQuality(AudioFormat format, int labelResId, int level) {
        this.format = format;
        this.labelResId = labelResId;
        this.level = level;
    }

    /**
     * Returns a new array on each call, highest tier first. Index 3 yields the four tiers from
     * ULTRA_256 down, and index 4 yields all five. Indexes 0, 1 and 2, and any other value such as
     * -1 or 7, yield HIGH, MEDIUM and LOW, so the three base tiers are always present.
     */
    public static AudioQuality[] levelsForCapability(int capability) {
        switch (capability) {
            case AudioCapability.INDEX_ULTRA_256:
                return new AudioQuality[]{ULTRA_256, HIGH, MEDIUM, LOW};
            case AudioCapability.INDEX_ULTRA_384:
                return new AudioQuality[]{ULTRA_384, ULTRA_256, HIGH, MEDIUM, LOW};
            case AudioCapability.INDEX_HIGH:
            case AudioCapability.INDEX_MEDIUM:
            case AudioCapability.INDEX_LOW:
            default:
                return new AudioQuality[]{HIGH, MEDIUM, LOW};
        }
    }

    @Nullable
    public static AudioQuality fromIndex(@Nullable Integer index, AudioQuality fallback) {
        if (index != null) {
            switch (index) {
                case AudioCapability.INDEX_ULTRA_384:
                    return ULTRA_384;
                case AudioCapability.INDEX_ULTRA_256:
                    return ULTRA_256;
                case AudioCapability.INDEX_HIGH:
                    return HIGH;
                case AudioCapability.INDEX_MEDIUM:
                    return MEDIUM;
                case AudioCapability.INDEX_LOW:
                    return LOW;
                default:
                    return fallback;
            }
        }
        return fallback;
    }

    @Nullable
    public static AudioQuality fromFormat(@Nullable AudioFormat format, AudioQuality fallback) {
        // A null format returns fallback without any search.
        if (format != null) {
            for (AudioQuality quality : values()) {
                if (ObjectsExt.nullSafeEquals(quality.format, format)) {
                    return quality;
                }
                // Reached only when full equality fails. Because values() runs from ULTRA_384
                // down, the first tier with the same bitrate wins. A format equal to HIGH's except
                // in some field other than bitrate still maps to HIGH.
                if (quality.format.bitrate == format.bitrate) {
                    // ignore other format fields if matched bitrate
                    return quality;
                }
            }
        }
        return fallback;
    }
}
