/*
 * Describes the feature-list call. The request targets the features sub path, carries the client's
 * device UUID as a query parameter, and has its reply parsed as BraravikFeaturesJson under API
 * code 10.
 */
package com.galsario.braravik.api.src;

import com.galsario.braravik.BraravikClient;
import com.galsario.braravik.api.BraravikApi;
import com.galsario.braravik.json.BraravikFeaturesJson;

import java.lang.reflect.Type;

public class FeatureListRequest extends BraravikApi {

    public FeatureListRequest(BraravikClient braravikClient) {
        super(braravikClient);
        setSubPath("features");
        addQueryParam("dev_uuid", braravikClient.getDeviceUuid());
    }

    @Override
    public int getApiCode() {
        return 10;
    }

    @Override
    public Type getResponseType() {
        return BraravikFeaturesJson.class;
    }

    @Override
    public String getEndpointName() {
        return "feature";
    }
}
