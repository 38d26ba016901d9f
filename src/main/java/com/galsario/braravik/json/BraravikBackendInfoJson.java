/*
 * Describes a backend as Gson reads it: a type, a version, a nested FQDN holder, and two
 * capability sets, each sent both as a number and as an encoded string.
 */
package com.galsario.braravik.json;

import app.util.UrlUtils;

import com.google.gson.annotations.SerializedName;
import com.galsario.braravik.BitFlags;

public class BraravikBackendInfoJson {
    @SerializedName("on-prem_fqdns")
    private BraravikFqdnsJson onPremFqdns;
    @SerializedName("src_capability")
    private long srcCapability;
    @SerializedName("src_capability_hex")
    private String srcCapabilityHex;
    @SerializedName("srs_capability")
    private long srsCapability;
    @SerializedName("srs_capability_hex")
    private String srsCapabilityHex;
    private String type;
    private String version;

    public BraravikFqdnsJson getOnPremFqdns() {
        return onPremFqdns;
    }

    /**
     * Prefers the encoded string when it is non-empty; otherwise it loads the long through
     * setFromLong with a first argument of 0. Each call builds a new BitFlags, so edits to the
     * result do not reach this object.
     */
    public BitFlags getSrcCapability() {
        return !UrlUtils.isEmpty(srcCapabilityHex)
                ? new BitFlags().fromEncodedString(srcCapabilityHex)
                : new BitFlags().setFromLong(0, srcCapability);
    }

    /**
     * Same rule as above, applied to the srs pair.
     */
    public BitFlags getSrsCapability() {
        return !UrlUtils.isEmpty(srsCapabilityHex)
                ? new BitFlags().fromEncodedString(srsCapabilityHex)
                : new BitFlags().setFromLong(0, srsCapability);
    }

    public String getType() {
        return type;
    }

    public String getVersion() {
        return version;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public class BraravikFqdnsJson {
        private String log;

        public String getLog() {
            return log;
        }
    }
}
