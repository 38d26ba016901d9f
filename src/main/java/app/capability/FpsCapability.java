/*
 * Holds a nullable frame-rate tier index and an optional default rate, and converts the index into
 * frames per second. compareTo orders instances by index alone, with null lowest, and min and max
 * build on it. resolveFps maps known indexes to fixed rates. Unlike compareTo, equals and hashCode
 * also include defaultValue.
 */
package app.capability;

import androidx.annotation.Nullable;

import com.galsario.remote.utils.ObjectsExt;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class FpsCapability implements Comparable<FpsCapability> {

    @Retention(RetentionPolicy.SOURCE)
    public @interface FpsIndexType {
    }

    public static final int INDEX_0 = 0;
    public static final int INDEX_1 = 1;
    public static final int INDEX_2 = 2;
    public static final int INDEX_3 = 3;
    public static final int FPS_8 = 8;
    public static final int INDEX_10 = 10;

    @Retention(RetentionPolicy.SOURCE)
    public @interface FpsValue {
    }

    public static final int FPS_15 = 15;
    public static final int FPS_30 = 30;
    public static final int FPS_60 = 60;
    public static final int FPS_240 = 240;

    private final Integer index;

    /**
     * Returned by resolveFps only when index is null; the one-argument constructor leaves it null.
     */
    @Nullable
    private final Integer defaultValue;

    public FpsCapability(@Nullable Integer index) {
        this(index, null);
    }

    public FpsCapability(@Nullable Integer index, @Nullable Integer defaultValue) {
        this.index = index;
        this.defaultValue = defaultValue;
    }

    /**
     * If either argument is null, the other is returned. On a tie, the first argument is returned.
     */
    @Nullable
    public static FpsCapability min(@Nullable FpsCapability fps1, @Nullable FpsCapability fps2) {
        if (fps1 == null) {
            return fps2;
        } else if (fps2 == null) {
            return fps1;
        }
        if (fps1.compareTo(fps2) > 0) {
            return fps2;
        }
        return fps1;
    }

    /**
     * Null handling and the tie rule mirror min: the first argument wins when the indexes compare
     * equal.
     */
    @Nullable
    public static FpsCapability max(@Nullable FpsCapability fps1, @Nullable FpsCapability fps2) {
        if (fps1 == null) {
            return fps2;
        } else if (fps2 == null) {
            return fps1;
        }
        if (fps1.compareTo(fps2) < 0) {
            return fps2;
        }
        return fps1;
    }

    /**
     * @return 1 this > o, 0 this == o, -1 this < o
     * @noinspection NullableProblems
     */
    @Override
    public int compareTo(FpsCapability o) {
        if (o == null) return 1;
        // This ignores defaultValue, so two instances can compare as 0 yet not be equal.
        if (ObjectsExt.nullSafeEquals(index, o.index)) {
            return 0;
        }
        if (index == null) return -1;
        if (o.index == null) return 1;
        return index.intValue() > o.index.intValue() ? 1 : -1;
    }

    /**
     * Index 0 gives 8, 1 gives 15, 2 gives 30, 3 gives 60 and 10 gives 240. A null index returns
     * defaultValue, which may also be null.
     */
    @Nullable
    public Integer resolveFps() {
        if (index == null) {
            return defaultValue;
        }
        switch (index) {
            case INDEX_0:
                return FPS_8;
            case INDEX_1:
                return FPS_15;
            case INDEX_2:
                return FPS_30;
            case INDEX_3:
                return FPS_60;
            case INDEX_10:
                return FPS_240;
        }
        // Any other index, such as 4 or -1, falls through to 60.
        return FPS_60;
    }

    public Integer getIndex() {
        return index;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        FpsCapability that = (FpsCapability) o;
        return ObjectsExt.nullSafeEquals(index, that.index) &&
                ObjectsExt.nullSafeEquals(defaultValue, that.defaultValue);
    }

    @Override
    public int hashCode() {
        // Hashes both fields, so it stays consistent with equals.
        return ObjectsExt.deepHashCodeOf(index, defaultValue);
    }

    @Override
    public String toString() {
        return "FpsCapability{" +
                "index=" + index +
                ", defaultValue=" + defaultValue +
                '}';
    }
}
