/*
 * Describes the GET request that fetches all regions, with API code 1003, response type
 * AllRegionJson and tag all_region. It can only be created through the nested builder. The
 * builder's constructor sets build_mode to official and fills dev_uuid and version from the Lookup
 * singleton. Each builder setter adds a query parameter through setHeader and ignores null values.
 */
package com.galsario.lookup.api;

import app.lookup.Lookup;
import auth.AuthScope;

import com.galsario.lookup.json.AllRegionJson;

import java.lang.reflect.Type;

public class AllRegionRequest extends BaseLookupRequest implements AuthScope {
    private AllRegionRequest() {

    }

    /**
     * These overrides return constants because BaseLookupRequest's constructor calls them before
     * this subclass is initialised.
     */
    @Override
    public String getPath() {
        return "/api/v1/regions";
    }

    @Override
    public int getApiCode() {
        return 1003;
    }

    @Override
    public Type getResponseType() {
        return AllRegionJson.class;
    }

    @Override
    public String getRequestName() {
        return "all_region";
    }

    public static class AllRegionRequestBuilder {

        private AllRegionRequest request;

        public AllRegionRequestBuilder() {
            request = new AllRegionRequest();
            setBuildMode("official");
            setDevUuid(Lookup.getInstance().getDeviceUid());
            setVersion(Lookup.getInstance().getLookupVersion());
        }

        public AllRegionRequest build() {
            return request;
        }

        public AllRegionRequestBuilder setBuildMode(String buildMode) {
            request.setHeader(HEADER_BUILD_MODE, buildMode);
            return this;
        }

        public AllRegionRequestBuilder setOemCode(String oemCode) {
            request.setHeader(HEADER_OEM_CODE, oemCode);
            return this;
        }

        public AllRegionRequestBuilder setDevUuid(String devUuid) {
            request.setHeader(HEADER_DEV_UUID, devUuid);
            return this;
        }

        public AllRegionRequestBuilder setVersion(String version) {
            request.setHeader(HEADER_VERSION, version);
            return this;
        }
    }

}
