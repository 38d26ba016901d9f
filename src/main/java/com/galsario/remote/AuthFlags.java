/*
 * AuthFlags keeps authentication flags as bit positions in a BitSet and converts them to and from
 * a plain int through BitSetUtils. The no-argument constructor starts with SPID set, while the int
 * constructor takes the bits as given. setFlag, clearFlag and replaceFlags change the same BitSet
 * in place and return this for chaining.
 */
package com.galsario.remote;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galsario.remote.utils.BitSetUtils;
import com.galsario.remote.utils.ObjectsExt;

import java.io.Serializable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;

public class AuthFlags implements FlagChecker, Serializable {
    /**
     * These are bit indexes passed to BitSet.get and BitSet.set, not masks: SSO_FLAG addresses
     * index 1.
     */
    public static final int SPID_FLAG = 0;
    public static final int SSO_FLAG = 1;

    @IntDef(flag = true, value = {
            SPID_FLAG,
            SSO_FLAG
    })
    @Retention(RetentionPolicy.SOURCE)
    @interface FlagDef {

    }

    @NonNull
    public final BitSet flags;

    /**
     * Starts from 0 and then sets SPID, so a default object equals ofSpid().
     */
    public AuthFlags() {
        this(0);
        setFlag(SPID_FLAG);
    }

    public AuthFlags(int flags) {
        this.flags = BitSetUtils.fromInt(flags);
    }

    /**
     * Builds a throwaway AuthFlags from the int only to test one bit index.
     */
    public static boolean isFlagSet(int authFlags, int checkFlag) {
        return new AuthFlags(authFlags).isSet(checkFlag);
    }

    public static AuthFlags ofSpid() {
        return new AuthFlags(0).setFlag(SPID_FLAG);
    }

    public static AuthFlags ofSso() {
        return new AuthFlags(0).setFlag(SSO_FLAG);
    }

    @Override
    public boolean isSet(@FlagDef int flag) {
        return flags.get(flag);
    }

    public AuthFlags setFlag(@FlagDef int flag) {
        flags.set(flag);
        return this;
    }

    public AuthFlags clearFlag(@FlagDef int flag) {
        flags.clear(flag);
        return this;
    }

    /**
     * @return Int value of flags.
     */
    public int count() {
        return BitSetUtils.toInt(flags);
    }

    /**
     * @param authFlags Int value of flags.
     * @return This AuthFlags object.
     */
    public AuthFlags replaceFlags(int authFlags) {
        // Clearing and then or-ing refills the final BitSet field instead of replacing it, so
        // every holder of this object sees the new bits.
        BitSet newBits = BitSetUtils.fromInt(authFlags);
        flags.clear();
        flags.or(newBits);
        return this;
    }

    @NonNull
    @Override
    public String toString() {
        List<String> set = new ArrayList<>();

        if (isSet(SPID_FLAG)) {
            set.add("SPID");
        }

        if (isSet(SSO_FLAG)) {
            set.add("SSO");
        }

        // With both bits set this gives "{[SPID, SSO]}", and with none it gives "{[]}".
        return "{" + set.toString() + "}";
    }

    @Override
    public int hashCode() {
        return ObjectsExt.nullSafeHashCode(flags);
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        if (obj == this) {
            return true;
        }

        if (obj == null) {
            return false;
        }

        if (!(obj instanceof AuthFlags)) {
            return false;
        }

        AuthFlags authFlags = (AuthFlags) obj;

        // Equality depends only on which bits are set, matching hashCode over the same BitSet.
        return ObjectsExt.nullSafeEquals(this.flags, authFlags.flags);
    }
}
