/*
 * Wraps a nullable bit set of video encoding kinds and answers FlagChecker queries by bit
 * position. The static helpers map a kind value to a small code and test single bits. Unlike
 * VideoCodecCapability, a missing bit set reports every flag as unset.
 */
package app.capability;

import androidx.annotation.Nullable;

import com.galsario.remote.FlagChecker;
import com.galsario.remote.utils.ObjectsExt;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class VideoEncodeCapability implements FlagChecker {

    @Retention(RetentionPolicy.SOURCE)
    public @interface VideoEncodeType {
    }

    public static final int KIND_NONE = 0;
    public static final int KIND_FIRST = 0b00000001;

    @Retention(RetentionPolicy.SOURCE)
    public @interface VideoEncodeLevel {
    }

    public static final int FLAG_NONE = 0;
    public static final int FLAG_FIRST = 0b00000001;
    public static final int FLAG_SECOND = 0b00000010;

    private final Integer capability;

    public VideoEncodeCapability(@Nullable Integer capability) {
        this.capability = capability;
    }

    /**
     * Maps 1 to 1 and 2 to 2; every other value, including 3, returns 0.
     */
    public static int toPrimaryKind(int kind) {
        switch (kind) {
            case KIND_FIRST:
                return 1;
            case FLAG_SECOND:
                return 2;
            default:
                return 0;
        }
    }

    /**
     * Gives the same result as toPrimaryKind for every input.
     */
    public static int toSecondaryKind(int kind) {
        switch (kind) {
            case KIND_FIRST:
                return 1;
            case FLAG_SECOND:
                return 2;
            default:
                return 0;
        }
    }

    /**
     * As in VideoCodecCapability, bit is a position: with capability 3, bits 0 and 1 are set and
     * bit 2 is not.
     */
    public static boolean hasBit(int bits, int bit) {
        final int target = (1 << bit);
        return target == (bits & target);
    }

    @Override
    public boolean isSet(int flag) {
        if (capability != null) {
            return hasBit(capability, flag);
        }
        // A null capability reports every flag, including 0, as unset.
        return false;
    }

    public Integer getCapability() {
        return capability;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        VideoEncodeCapability that = (VideoEncodeCapability) o;
        return ObjectsExt.nullSafeEquals(capability, that.capability);
    }

    @Override
    public int hashCode() {
        return ObjectsExt.deepHashCodeOf(capability);
    }
}
