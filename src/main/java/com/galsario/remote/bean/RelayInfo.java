/*
 * Describes one relay server as an immutable value, read from JSON through Gson field names or
 * assembled with RelayInfoBuilder, whose build() copies each builder field into the matching final
 * field. toBuilder() starts a builder from an existing instance, so a changed copy is made by
 * editing that builder and calling build() again. getCategoryName maps the numeric category to a
 * text name through the RelayCategory enum.
 */
package com.galsario.remote.bean;

import android.text.TextUtils;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

public class RelayInfo {
    @SerializedName("fqdn")
    @Keep
    public final String fqdn;

    @SerializedName("ip_addr")
    @Keep
    public final String ip_addr;

    @SerializedName("type")
    @Keep
    public final String type;

    @SerializedName("port")
    @Keep
    public final int port;

    @SerializedName("relay_key_src")
    @Keep
    public final String relay_key_src;

    /**
     * mesh_key_src and category carry no SerializedName, so Gson uses the Java field names as
     * their JSON keys.
     */
    @Keep
    public final String mesh_key_src;

    @Keep
    public final int category;

    @SerializedName("enforce_src_relay_url")
    @Keep
    public final String enforce_src_wss;

    public RelayInfoBuilder toBuilder() {
        return new RelayInfoBuilder(this);
    }

    public String getCategoryName() {
        // Indexes the enum by declaration order: 0 gives "command", 1 gives "remote", and 6, 7 and
        // 8 all give "fileop". A category below 0 or above 10 throws
        // ArrayIndexOutOfBoundsException.
        return RelayCategory.values()[category].value;
    }

    public final boolean isValid() {
        // mesh_key_src, category and enforce_src_wss are not checked, so a relay with only those
        // fields unset still counts as valid.
        return !TextUtils.isEmpty(fqdn) &&
                !TextUtils.isEmpty(ip_addr) &&
                !TextUtils.isEmpty(type) &&
                !TextUtils.isEmpty(relay_key_src) &&
                port > 0;
    }

    @Override
    public String toString() {
        // Prints "xxx" in place of a present relay key and an empty string otherwise, so the key
        // itself is not written out; mesh_key_src is not printed at all.
        String relayKey = TextUtils.isEmpty(relay_key_src) ? "" : "xxx";
        return "RelayInfoBean{" +
                "fqdn='" + fqdn + '\'' +
                ", ip_addr='" + ip_addr + '\'' +
                ", type='" + type + '\'' +
                ", category='" + category + '\'' +
                ", relay_key_src='" + relayKey + '\'' +
                ", port=" + port +
                ", wss=" + enforce_src_wss +
                '}';
    }

    /**
     * Produces an all-null instance with port 0, which gives Gson a no-argument constructor to use
     * before it sets the fields reflectively. isValid() returns false for this state.
     */
    private RelayInfo() {
        this.fqdn = null;
        this.ip_addr = null;
        this.type = null;
        this.relay_key_src = null;
        this.enforce_src_wss = null;
        this.port = 0;
        this.mesh_key_src = null;
        this.category = 0;
    }

    private RelayInfo(RelayInfoBuilder builder) {

        this.fqdn = builder.fqdn;
        this.ip_addr = builder.ipAddr;
        this.type = builder.type;
        this.relay_key_src = builder.relayKeySrc;
        this.mesh_key_src = builder.meshKeySrc;
        this.enforce_src_wss = builder.enforceSrcWss;
        this.port = builder.port;
        this.category = builder.category;
    }

    public static class RelayInfoBuilder {
        private String fqdn;
        private String ipAddr;
        private String type;
        private int port;
        private String relayKeySrc;
        private String meshKeySrc;
        private int category;
        private String enforceSrcWss;

        public RelayInfoBuilder() {
        }

        public RelayInfo build() {
            return new RelayInfo(this);
        }

        public RelayInfoBuilder withCategory(int category) {
            this.category = category;
            return this;
        }

        public RelayInfoBuilder withFqdn(String fqdn) {
            this.fqdn = fqdn;
            return this;
        }

        public RelayInfoBuilder withIpAddr(String ipAddr) {
            this.ipAddr = ipAddr;
            return this;
        }

        public RelayInfoBuilder withMeshKeySrc(String meshKeySrc) {
            this.meshKeySrc = meshKeySrc;
            return this;
        }

        public RelayInfoBuilder withPort(int port) {
            this.port = port;
            return this;
        }

        public RelayInfoBuilder withRelayKeySrc(String relayKeySrc) {
            this.relayKeySrc = relayKeySrc;
            return this;
        }

        public RelayInfoBuilder withType(String type) {
            this.type = type;
            return this;
        }

        public RelayInfoBuilder withEnforceSrcWss(String enforceSrcWss) {
            this.enforceSrcWss = enforceSrcWss;
            return this;
        }

        /**
         * Copies every field, including category and the mesh key, so build() on an unchanged
         * builder yields a new instance with equal values.
         */
        public RelayInfoBuilder(RelayInfo relayInfo) {
            this.fqdn = relayInfo.fqdn;
            this.ipAddr = relayInfo.ip_addr;
            this.type = relayInfo.type;
            this.relayKeySrc = relayInfo.relay_key_src;
            this.meshKeySrc = relayInfo.mesh_key_src;
            this.enforceSrcWss = relayInfo.enforce_src_wss;
            this.port = relayInfo.port;
            this.category = relayInfo.category;
        }
    }

    /**
     * Maps category numbers, by ordinal, to text names, and FTC, USBOP and CLIPBOARD2OP all share
     * "fileop". fromValue returns the first constant with a matching name, so "fileop" always
     * yields FTC, and null or an unknown name yields null.
     */
    public enum RelayCategory {
        COMMAND("command"),
        REMOTE("remote"),
        FILE("file"),
        CHAT("chat"),
        CMPT("cmpt"),
        DIAGNOSIS("diagnosis"),
        FTC("fileop"),
        USBOP("fileop"),
        CLIPBOARD2OP("fileop"),
        REMOTE_RECORDING("remote-recording"),
        SSH("ssh");

        private final String value;

        RelayCategory(String value) {
            this.value = value;
        }

        public static RelayCategory fromValue(String value) {
            if (value != null) {
                for (RelayCategory category : RelayCategory.values()) {
                    if (value.equals(category.value))
                        return category;
                }
            }
            return null;
        }

        public String getValue() {
            return value;
        }
    }
}
