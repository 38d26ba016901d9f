/*
 * Holds relay connection details that Gson fills from the JSON keys named in the @SerializedName
 * annotations. isComplete reports whether the required values are present, and toString prints the
 * fields with the key value masked.
 */
package com.galsario.remote.bean;

import android.text.TextUtils;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

public class RelayInfoBean {
    @SerializedName("fqdn")
    @Keep
    public String fqdn;
    @SerializedName("ip_addr")
    @Keep
    public String ip_addr;
    @SerializedName("type")
    @Keep
    public String type;
    @SerializedName("relay_key_src")
    @Keep
    public String relay_key_src;
    @SerializedName("port")
    @Keep
    public Integer port;
    /**
     * The JSON key differs from the field name, so Gson matches this field by the annotation and
     * not by its name.
     */
    @SerializedName("enforce_src_relay_url")
    @Keep
    public String enforce_src_wss;
    /**
     * True only when fqdn, ip_addr, type and relay_key_src are non-empty and port is non-null;
     * enforce_src_wss may be missing.
     */
    public final boolean isComplete() {
        return !TextUtils.isEmpty(fqdn) && !TextUtils.isEmpty(ip_addr) && !TextUtils.isEmpty(type) && !TextUtils.isEmpty(relay_key_src) && port != null;
    }

    @Override
    public String toString() {
        // A non-empty relay_key_src prints as "xxx" and an empty one as "", so its value never
        // reaches the output string.
        return "RelayInfoBean{" +
                "fqdn='" + fqdn + '\'' +
                ", ip_addr='" + ip_addr + '\'' +
                ", type='" + type + '\'' +
                ", relay_key_src='" + (TextUtils.isEmpty(relay_key_src) ? "" : "xxx") + '\'' +
                ", port=" + port +
                ", wss=" + enforce_src_wss +
                '}';
    }
}
