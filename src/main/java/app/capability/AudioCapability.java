/*
 * Wraps a nullable audio tier index and orders instances by that index. compareTo ranks a null
 * index below any set index, and ranks any instance above a null argument. The INDEX constants are
 * the tier values that AudioQuality.fromIndex and AudioQuality.levelsForCapability switch on.
 */
package app.capability;

import androidx.annotation.Nullable;

import com.galsario.remote.utils.ObjectsExt;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class AudioCapability implements Comparable<AudioCapability> {

    /**
     * With source retention, this annotation is dropped at compile time and reflection never sees
     * it.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface AudioCapabilityIndex {
    }

    public static final int INDEX_LOW = 0;
    public static final int INDEX_MEDIUM = 1;
    public static final int INDEX_HIGH = 2;
    public static final int INDEX_ULTRA_256 = 3;
    public static final int INDEX_ULTRA_384 = 4;

    /**
     * Null is allowed, and compareTo sorts it below every set index.
     */
    public final Integer index;

    public AudioCapability(@Nullable Integer index) {
        this.index = index;
    }

    @Nullable
    public static AudioCapability min(@Nullable AudioCapability lhs, @Nullable AudioCapability rhs) {
        if (lhs == null) {
            return rhs;
        } else if (rhs == null) {
            return lhs;
        }
        if (lhs.compareTo(rhs) < 0) {
            return rhs;
        }
        return lhs;
    }

    @Nullable
    public static AudioCapability max(@Nullable AudioCapability n1, @Nullable AudioCapability n2) {
        if (n1 == null) {
            return n2;
        } else if (n2 == null) {
            return n1;
        }
        if (n1.compareTo(n2) > 0) {
            return n2;
        }
        return n1;
    }

    /**
     * @return 1 this > o, 0 this == o, -1 this < o
     * @noinspection NullableProblems
     */
    @Override
    public int compareTo(AudioCapability o) {
        if (o == null) return 1;
        // Equal indexes, including both null, compare as 0 before the null checks below, so null
        // against null gives 0 rather than -1.
        if (ObjectsExt.nullSafeEquals(index, o.index)) {
            return 0;
        }
        if (index == null) return -1;
        if (o.index == null) return 1;
        // Ties were handled above, so only 1 or -1 can come from here. For example, index 3
        // against index 1 gives 1.
        return index.intValue() > o.index.intValue() ? 1 : -1;
    }

    @Override
    public String toString() {
        return "AudioCapability{" +
                "index=" + index +
                '}';
    }
}
