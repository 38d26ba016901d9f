/*
 * Builds a GET request to servers/emm_streamer_policy whose reply is read as
 * BraravikEMMStreamerPolicyJson. Builder wraps one request and adds dev_uuid, policy_id,
 * stb_team_id and version as query parameters, in whatever order and number its setters are
 * called. build returns that same object.
 */
package com.galsario.braravik.api.srs;

import com.galsario.braravik.BraravikClient;
import com.galsario.braravik.api.BraravikApi;
import com.galsario.braravik.executor.BraravikHttpRequest;
import com.galsario.braravik.json.BraravikEMMStreamerPolicyJson;

import java.lang.reflect.Type;

public class EmmStreamerPolicyRequest extends BraravikApi {
    public EmmStreamerPolicyRequest(BraravikClient braravikClient) {
        super(braravikClient);
        setPath("servers/emm_streamer_policy");
    }

    @Override
    public int getApiCode() {
        return 139;
    }

    @Override
    public Type getResponseType() {
        return BraravikEMMStreamerPolicyJson.class;
    }

    @Override
    public String getEndpointName() {
        return "emm_streamer_policy";
    }

    @Override
    public BraravikHttpRequest.BraravikHttpMethod getHttpMethod() {
        return BraravikHttpRequest.BraravikHttpMethod.GET;
    }

    public static class Builder {
        /**
         * Final and created once, so every build call hands out the same request, and setters
         * called after build keep changing it.
         */
        private final EmmStreamerPolicyRequest request;

        public Builder(BraravikClient braravikClient) {
            request = new EmmStreamerPolicyRequest(braravikClient);
        }

        public EmmStreamerPolicyRequest build() {
            return request;
        }

        /**
         * None of the setters checks for null; the value goes to addQueryParam as given, and a
         * setter that is never called adds nothing.
         */
        public Builder setDevUuid(String devUuid) {
            request.addQueryParam("dev_uuid", devUuid);
            return this;
        }

        public Builder setPolicyId(String policyId) {
            request.addQueryParam("policy_id", policyId);
            return this;
        }

        public Builder setStbTeamId(String stbTeamId) {
            request.addQueryParam("stb_team_id", stbTeamId);
            return this;
        }

        public Builder setVersion(String version) {
            request.addQueryParam("version", version);
            return this;
        }
    }
}
