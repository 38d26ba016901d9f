/*
 * Holds a backend's type, version and two capability sets, as read from JSON through the
 * SerializedName keys. Each capability set is kept both as a long and as an encoded string.
 * copyFrom overwrites every field from another instance. The two build methods turn each
 * capability pair into a BitFlags, preferring the string form when it is present. equals and
 * hashCode cover the same six fields, so instances that agree field by field are equal and hash
 * alike.
 */
package com.galsario.remote.service.policy;

import static com.galsario.remote.utils.ObjectsExt.deepHashCodeOf;
import static com.galsario.remote.utils.ObjectsExt.nullSafeEquals;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;
import com.galsario.braravik.BitFlags;

import app.util.UrlUtils;

@SuppressWarnings("unused")
public class BackendInfo implements Cloneable {

    @SerializedName("type")
    public String type;

    @SerializedName("version")
    public String version;

    @SerializedName("src_capability")
    public long srcCapability;

    @SerializedName("src_capability_hex")
    public String srcCapabilityHex;

    @SerializedName("srs_capability")
    public long srsCapability;

    @SerializedName("srs_capability_hex")
    public String srsCapabilityHex;

    /**
     * Replaces all six fields, nulls included, so a partial source clears what it lacks; a null
     * argument leaves this object unchanged.
     */
    public void copyFrom(@Nullable BackendInfo another) {
        if (another == null) return;
        type = another.type;
        version = another.version;
        srcCapability = another.srcCapability;
        srcCapabilityHex = another.srcCapabilityHex;
        srsCapability = another.srsCapability;
        srsCapabilityHex = another.srsCapabilityHex;
    }

    @NonNull
    public BitFlags buildSrcCapability() {
        // The string wins over the long. With srcCapabilityHex empty per UrlUtils.isEmpty and
        // srcCapability 5, the flags come from setFromLong(0, 5). With any non-empty string,
        // srcCapability is ignored. Each call starts from a fresh BitFlags.
        if (!UrlUtils.isEmpty(srcCapabilityHex)) {
            return new BitFlags().fromEncodedString(srcCapabilityHex);
        }
        return new BitFlags().setFromLong(0, srcCapability);
    }

    @NonNull
    public BitFlags buildSrsCapability() {
        // Same choice as buildSrcCapability, applied to the srs pair.
        if (!UrlUtils.isEmpty(srsCapabilityHex)) {
            return new BitFlags().fromEncodedString(srsCapabilityHex);
        }
        return new BitFlags().setFromLong(0, srsCapability);
    }

    @NonNull
    @Override
    protected Object clone() throws CloneNotSupportedException {
        // Object.clone copies each field, and the String references it shares are immutable.
        return super.clone();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (null == o || getClass() != o.getClass()) return false;
        BackendInfo that = (BackendInfo) o;
        return srcCapability == that.srcCapability &&
                srsCapability == that.srsCapability &&
                nullSafeEquals(type, that.type) &&
                nullSafeEquals(version, that.version) &&
                nullSafeEquals(srcCapabilityHex, that.srcCapabilityHex) &&
                nullSafeEquals(srsCapabilityHex, that.srsCapabilityHex);
    }

    @Override
    public int hashCode() {
        return deepHashCodeOf(type,
                version,
                srcCapability,
                srcCapabilityHex,
                srsCapability,
                srsCapabilityHex);
    }
}
