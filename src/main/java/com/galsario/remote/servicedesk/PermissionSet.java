/*
 * Holds numbered permission flags in two forms kept in step: an int bitmap for storage and
 * transfer, and a BitSet for lookups. The constructor converts the int once through BitSetUtils.
 * grantPermission sets a bit and rebuilds the int, so getBitmap reflects every grant. The static
 * helpers test a raw bitmap or a possibly null set without the caller building one.
 */
package com.galsario.remote.servicedesk;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galsario.remote.FlagChecker;
import com.galsario.remote.utils.BitSetUtils;

import java.io.Serializable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.BitSet;

public class PermissionSet implements FlagChecker, Serializable {

    public static final int PERMISSION_2 = 2;
    public static final int PERMISSION_0 = 0;
    public static final int PERMISSION_1 = 1;
    public static final int PERMISSION_3 = 3;
    public static final int PERMISSION_4 = 4;
    public static final int PERMISSION_5 = 5;
    public static final int PERMISSION_6 = 6;
    public static final int PERMISSION_7 = 7;
    public static final int PERMISSION_8 = 8;
    public static final int PERMISSION_9 = 9;
    public static final int PERMISSION_10 = 10;


    @Retention(RetentionPolicy.SOURCE)
    public @interface PermissionDef {}

    /**
     * Kept equal to the int form of bits; only the constructor and grantPermission write it.
     */
    private int bitmap;

    @NonNull
    private final BitSet bits;

    public PermissionSet() {
        this(0);
    }

    public PermissionSet(int bitmap) {
        this.bitmap = bitmap;
        this.bits = BitSetUtils.fromInt(bitmap);
    }

    public static boolean hasPermission(int bitmap, @PermissionDef int permissionDef) {
        // Builds a throwaway set on each call, so repeated checks on one bitmap convert it again
        // each time.
        return new PermissionSet(bitmap).isSet(permissionDef);
    }

    public static boolean hasPermissionOrDefault(@Nullable PermissionSet capability, int flag, boolean defaultValue) {
        return capability != null ? capability.isSet(flag) : defaultValue;
    }

    @Override
    public boolean isSet(int flag) {
        // A negative flag makes BitSet.get throw IndexOutOfBoundsException; any index past the
        // highest set bit returns false.
        return bits.get(flag);
    }

    public int getBitmap() {
        return bitmap;
    }

    /**
     * Returns this so grants can be chained; granting a flag that is already set leaves both forms
     * unchanged.
     */
    public PermissionSet grantPermission(@PermissionDef int permissionDef) {
        bits.set(permissionDef);
        bitmap = BitSetUtils.toInt(bits);
        return this;
    }
}
