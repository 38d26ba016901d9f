/*
 * Builds a request that checks for an update by sending product code, device UUID and version as
 * query parameters, with authentication not required.
 */
package com.galsario.braravik.api;

import com.galsario.braravik.BraravikClient;
import com.galsario.braravik.json.BraravikUpdateJson;

import java.lang.reflect.Type;

public class CheckUpdateApi extends BraravikApi {
    @Override
    public int getApiCode() { return 84; }

    @Override
    public Type getResponseType() { return BraravikUpdateJson.class; }

    /**
     * All three values go through addQueryParam in the order product_code, dev_uuid, version, and
     * the path matches the endpoint name "check_update".
     */
    public CheckUpdateApi(BraravikClient client, String productCode, String devUuid, String version) {
        super(client);
        setPath("check_update");
        addQueryParam("product_code", productCode);
        addQueryParam("dev_uuid", devUuid);
        addQueryParam("version", version);
    }

    @Override
    public String getEndpointName() { return "check_update"; }

    @Override
    public boolean requiresAuth() {
        return false;
    }
}
