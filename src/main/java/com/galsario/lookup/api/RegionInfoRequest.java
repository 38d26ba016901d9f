/*
 * Describes the GET request for a single region, with API code 1002, response type RegionInfoJson
 * and tag region_info. It can only be created through the nested builder. The builder's
 * constructor sets build_mode to official and fills dev_uuid and version from the Lookup
 * singleton. setRegionCode and setOemCode add optional values. Every setter stores its value as a
 * query parameter through setHeader, and null values are ignored.
 */
package com.galsario.lookup.api;

import app.lookup.Lookup;
import auth.AuthScope;

import com.galsario.lookup.json.RegionInfoJson;

import java.lang.reflect.Type;

public class RegionInfoRequest extends BaseLookupRequest implements AuthScope {
    private RegionInfoRequest() {

    }

    /**
     * These overrides return constants because BaseLookupRequest's constructor calls them before
     * this subclass is initialised.
     */
    @Override
    public String getPath() {
        return "/api/v1/region";
    }

    @Override
    public int getApiCode() {
        return 1002;
    }

    @Override
    public Type getResponseType() {
        return RegionInfoJson.class;
    }

    @Override
    public String getRequestName() {
        return "region_info";
    }

    public static class RegionInfoRequestBuilder {

        private RegionInfoRequest request;

        public RegionInfoRequestBuilder() {
            request = new RegionInfoRequest();
            setBuildMode("official");
            setDevUuid(Lookup.getInstance().getDeviceUid());
            setVersion(Lookup.getInstance().getLookupVersion());
        }

        public RegionInfoRequest build() {
            return request;
        }

        public RegionInfoRequestBuilder setBuildMode(String buildMode) {
            request.setHeader(HEADER_BUILD_MODE, buildMode);
            return this;
        }

        public RegionInfoRequestBuilder setOemCode(String oemCode) {
            request.setHeader(HEADER_OEM_CODE, oemCode);
            return this;
        }

        public RegionInfoRequestBuilder setRegionCode(String regionCode) {
            request.setHeader(HEADER_REGION_CODE, regionCode);
            return this;
        }

        public RegionInfoRequestBuilder setDevUuid(String devUuid) {
            request.setHeader(HEADER_DEV_UUID, devUuid);
            return this;
        }

        public RegionInfoRequestBuilder setVersion(String version) {
            request.setHeader(HEADER_VERSION, version);
            return this;
        }
    }

}
