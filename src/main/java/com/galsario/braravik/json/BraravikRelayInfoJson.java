/*
 * Gson binding for a relay_info object holding one relay's endpoint: category, fqdn, IP address,
 * port, two enforced relay URLs, four relay key strings and a map from zone to relay. Only
 * category has a setter, and everything else comes from parsing.
 */
package com.galsario.braravik.json;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

public class BraravikRelayInfoJson {
    private BraravikRelayJson relay_info;
    public BraravikRelayJson getRelayInfo() {
        return relay_info;
    }

    public static class BraravikRelayJson{
        private String category;
        @SerializedName("enforce_src_relay_url")
        private String enforceSRCRelay;
        @SerializedName("enforce_srs_relay_url")
        private String enforceSRSRelay;
        private String fqdn;
        private String ip_addr;
        private Integer port;
        private String relay_key_smc;
        private String relay_key_smx;
        private String relay_key_src;
        private String relay_key_srs;
        /**
         * Keyed by zone_relay_mappings; both keys and values stay strings, and the getter returns
         * the parsed map itself, which is null when the key is absent.
         */
        @SerializedName("zone_relay_mappings")
        private Map<String, String> zoneRelayMap;

        public String getCategory() {
            return category;
        }

        public String getEnforceSRCRelay() {
            return enforceSRCRelay;
        }

        public String getEnforceSRSRelay() {
            return enforceSRSRelay;
        }

        public String getFqdn() {
            return fqdn;
        }

        public String getIpAddr() {
            return ip_addr;
        }

        /**
         * A missing or JSON-null port returns 0 instead of throwing NullPointerException on
         * unboxing, so 0 stands both for an absent port and for an explicit 0.
         */
        public int getPort() {
            return port != null ? port : 0;
        }

        public String getRelayKeySmc() {
            return relay_key_smc;
        }

        public String getRelayKeySmx() {
            return relay_key_smx;
        }

        public String getRelayKeySrc() {
            return relay_key_src;
        }

        public String getRelayKeySrs() {
            return relay_key_srs;
        }

        public Map<String, String> getZoneRelayMap() {
            return zoneRelayMap;
        }

        public void setCategory(String category) {
            this.category = category;
        }
    }

}
