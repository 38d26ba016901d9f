/*
 * Builds a PUT to policy that sends a BraravikPolicysJson as UTF-8 JSON and reads the reply back
 * as the same type. The constructor serializes the object with the shared Gson instance once, so
 * later changes to that object do not alter the stored body.
 */
package com.galsario.braravik.api.srs;

import com.galsario.braravik.BraravikClient;
import com.galsario.braravik.GsonHolder;
import com.galsario.braravik.api.BraravikApi;
import com.galsario.braravik.executor.BraravikHttpRequest;
import com.galsario.braravik.json.BraravikPolicysJson;

import java.lang.reflect.Type;

public class PolicyUpdateRequest extends BraravikApi {
    @Override
    public int getApiCode() {
        return 29;
    }

    @Override
    public Type getResponseType() {
        return BraravikPolicysJson.class;
    }

    @Override
    public String getEndpointName() {
        return "policy";
    }

    public PolicyUpdateRequest(BraravikClient braravikClient, BraravikPolicysJson config) {
        super(braravikClient);
        setPath("policy");
        // There is no null check; a null config goes straight to toJson.
        String bodyJson = GsonHolder.getGson().toJson(config);
        setBody(bodyJson);
        setEncoding("UTF8");
    }

    @Override
    public String getContentType() {
        return "application/json;charset=utf-8";
    }

    @Override
    public BraravikHttpRequest.BraravikHttpMethod getHttpMethod() {
        return BraravikHttpRequest.BraravikHttpMethod.PUT;
    }
}
