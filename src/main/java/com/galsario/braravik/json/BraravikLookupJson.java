/*
 * This is the result of a lookup: the caller's public address and port, continent and country
 * codes, a recommended region, the regions associated with it and a RegionFqdn host-name set per
 * region. Nothing here links recommendedRegion to an entry of regionFqdns, so any matching by
 * regionCode is up to callers. Every top-level field has a setter, so the object can also be
 * filled in code. Both lists are null, not empty, when their keys are absent.
 */
package com.galsario.braravik.json;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class BraravikLookupJson {
    /**
     * This list holds region strings as received. No check ties them to the regionCode values
     * inside regionFqdns.
     */
    @SerializedName("associated_regions")
    private List<String> associatedRegions;

    @SerializedName("continent_code")
    private String continentCode;

    @SerializedName("country_code")
    private String countryCode;

    /**
     * The public_ip key is stored under the shorter Java name ip and read with getIp.
     */
    @SerializedName("public_ip")
    private String ip;

    /**
     * port is a primitive int with no annotation, so an absent port key reads 0, the same as an
     * explicit 0.
     */
    private int port;

    @SerializedName("recommended_region")
    private String recommendedRegion;

    /**
     * Each element is parsed into a RegionFqdn, which can be created on its own because that class
     * is static. The order of the list follows the JSON array.
     */
    @SerializedName("region_fqdns")
    private List<RegionFqdn> regionFqdns;

    /**
     * This is the raw service_source string, kept without validation.
     */
    @SerializedName("service_source")
    private String serviceSource;

    public List<String> getAssociatedRegions() {
        return associatedRegions;
    }

    public String getContinentCode() {
        return continentCode;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getIp() {
        return ip;
    }

    public int getPort() {
        return port;
    }

    public String getRecommendedRegion() {
        return recommendedRegion;
    }

    public List<RegionFqdn> getRegionFqdns() {
        return regionFqdns;
    }

    public String getServiceSource() {
        return serviceSource;
    }

    public void setAssociatedRegions(List<String> associatedRegions) {
        this.associatedRegions = associatedRegions;
    }

    public void setContinentCode(String continentCode) {
        this.continentCode = continentCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public void setRecommendedRegion(String recommendedRegion) {
        this.recommendedRegion = recommendedRegion;
    }

    public void setRegionFqdns(List<RegionFqdn> regionFqdns) {
        this.regionFqdns = regionFqdns;
    }

    public void setServiceSource(String serviceSource) {
        this.serviceSource = serviceSource;
    }

    /**
     * Host names for one region. Static nested, so it needs no enclosing BraravikLookupJson
     * instance. Every field is a String kept as received, and nothing here checks its format.
     */
    public static class RegionFqdn {
        private String api;

        @SerializedName("api_premium")
        private String apiPremium;

        @SerializedName("api_relay")
        private String apiRelay;

        @SerializedName("api_websocket")
        private String apiWebSocket;

        @SerializedName("region_code")
        private String regionCode;

        @SerializedName("region_name")
        private String regionName;

        @SerializedName("tracking_api")
        private String trackingApi;

        @SerializedName("tracking_cas")
        private String trackingCas;

        private String web;

        @SerializedName("web_sos")
        private String webSos;
        /**
         * log has a getter but no setter, unlike every other field here, so it only gets a value
         * when the object is parsed.
         */
        private String log;

        public String getApi() {
            return api;
        }

        public String getApiPremium() {
            return apiPremium;
        }

        public String getApiRelay() {
            return apiRelay;
        }

        public String getApiWebSocket() {
            return apiWebSocket;
        }

        public String getRegionCode() {
            return regionCode;
        }

        public String getRegionName() {
            return regionName;
        }

        public String getTrackingApi() {
            return trackingApi;
        }

        public String getTrackingCas() {
            return trackingCas;
        }

        public String getWeb() {
            return web;
        }

        public String getWebSos() {
            return webSos;
        }

        public String getLog() {
            return log;
        }

        public void setApi(String api) {
            this.api = api;
        }

        public void setApiPremium(String apiPremium) {
            this.apiPremium = apiPremium;
        }

        public void setApiRelay(String apiRelay) {
            this.apiRelay = apiRelay;
        }

        public void setApiWebSocket(String apiWebSocket) {
            this.apiWebSocket = apiWebSocket;
        }

        public void setRegionCode(String regionCode) {
            this.regionCode = regionCode;
        }

        public void setRegionName(String regionName) {
            this.regionName = regionName;
        }

        public void setTrackingApi(String trackingApi) {
            this.trackingApi = trackingApi;
        }

        public void setTrackingCas(String trackingCas) {
            this.trackingCas = trackingCas;
        }

        public void setWeb(String web) {
            this.web = web;
        }

        public void setWebSos(String webSos) {
            this.webSos = webSos;
        }
    }
}
