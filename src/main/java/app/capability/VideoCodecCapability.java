/*
 * Wraps a nullable bit set of video codec capabilities and answers FlagChecker queries against it,
 * where each flag is a bit position. Equality and hashing use only that bit set.
 */
package app.capability;

import androidx.annotation.Nullable;

import com.galsario.remote.FlagChecker;
import com.galsario.remote.utils.ObjectsExt;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class VideoCodecCapability implements FlagChecker {
    @Retention(RetentionPolicy.SOURCE)
    public @interface VideoCodecType {
    }

    public static final int CAP_NONE = 0;
    public static final int CAP_FLAG_2 = 2;

    private final Integer capability;

    public VideoCodecCapability(@Nullable Integer capability) {
        this.capability = capability;
    }

    @Override
    public boolean isSet(int flag) {
        if (capability != null) {
            return hasBit(capability, flag);
        }
        // When no bit set is stored, only flag 0 (CAP_NONE) reports true.
        return CAP_NONE == flag;
    }

    /**
     * bit is a position, not a mask: hasBit(5, 2) tests 4 and returns true, while hasBit(5, 1)
     * tests 2 and returns false. Java uses only the low five bits of a shift count, so bit 32
     * tests the same as bit 0.
     */
    public static boolean hasBit(int bits, int bit) {
        final int target = (1 << bit);
        return target == (bits & target);
    }

    public Integer getCapability() {
        return capability;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        VideoCodecCapability that = (VideoCodecCapability) o;
        return ObjectsExt.nullSafeEquals(capability, that.capability);
    }

    @Override
    public int hashCode() {
        return ObjectsExt.deepHashCodeOf(capability);
    }

    @Override
    public String toString() {
        return "VideoCodecCapability{" +
                "cap=" + capability +
                '}';
    }
}
