/*
 * Holds, per user, a server version, region and optional name together with a set of service
 * endpoint URLs. The nested ApiUrls maps each URL field to a JSON key through Gson's
 * SerializedName, so Gson can read or write it as JSON. It also has chainable setters for building
 * it by hand. The outer fields are final, and apis is never null because the constructor
 * substitutes an empty ApiUrls.
 */
package com.galsario.remote.database;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

public class ServerInfo implements DbRecord{
    @NonNull
    public final String userId;

    @NonNull
    public final String version;

    @NonNull
    public final String region;

    @Nullable
    public final String name;

    @NonNull
    public final ApiUrls apis;

    /**
     * Mutable container whose fields stay null until they are set or deserialized; the getters
     * return them as stored.
     */
    public static class ApiUrls {
        /**
         * Each SerializedName value equals its field name, so renaming a field keeps its JSON key
         * as long as the annotation stays.
         */
        @SerializedName("api")
        private String api;

        @SerializedName("apiPremium")
        private String apiPremium;

        @SerializedName("apiRelay")
        private String apiRelay;

        @SerializedName("trackingApi")
        private String trackingApi;

        @SerializedName("trackingCas")
        private String trackingCas;

        @SerializedName("web")
        private String web;

        @SerializedName("webSos")
        private String webSos;

        @SerializedName("apiWebSocket")
        private String apiWebSocket;

        @SerializedName("log")
        private String log;

        public ApiUrls setApi(String api) {
            this.api = api;
            return this;
        }

        public ApiUrls setApiPremium(String apiPremium) {
            this.apiPremium = apiPremium;
            return this;
        }

        public ApiUrls setApiRelay(String apiRelay) {
            this.apiRelay = apiRelay;
            return this;
        }

        public ApiUrls setApiWebSocket(String apiWebSocket) {
            this.apiWebSocket = apiWebSocket;
            return this;
        }

        public String getApi() {
            return api;
        }

        public String getLog() {
            return log;
        }

        public String getApiPremium() {
            return apiPremium;
        }

        public String getApiRelay() {
            return apiRelay;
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

        public String getApiWebSocket() {
            return apiWebSocket;
        }

        public ApiUrls setLog(String log) {
            this.log = log;
            return this;
        }

        public ApiUrls setTrackingApi(String trackingApi) {
            this.trackingApi = trackingApi;
            return this;
        }

        public ApiUrls setTrackingCas(String trackingCas) {
            this.trackingCas = trackingCas;
            return this;
        }

        public ApiUrls setWeb(String web) {
            this.web = web;
            return this;
        }

        public ApiUrls setWebSos(String webSos) {
            this.webSos = webSos;
            return this;
        }
    }

    /**
     * name and apis may be null; version and region are stored as given.
     */
    public ServerInfo(@NonNull String userId, @NonNull String version, @NonNull String region, @Nullable String name, @Nullable ApiUrls apis) {
        this.userId = userId;
        this.version= version;
        this.region = region;
        this.name = name;
        // A null apis becomes an empty ApiUrls, so apis.getApi() returns null instead of throwing.
        this.apis = apis != null ? apis : new ApiUrls();
    }
}
