/*
 * Builds a POST to servers/pref_policy whose reply is read as BraravikPrefPolicyJson. Builder
 * wraps one request and adds policy_id, policy_md5 and stb_team_id as form parameters. Each is
 * added only when its setter is called, without null checks, and build returns the same object
 * every time.
 */
package com.galsario.braravik.api.srs;

import com.galsario.braravik.BraravikClient;
import com.galsario.braravik.api.BraravikApi;
import com.galsario.braravik.executor.BraravikHttpRequest;
import com.galsario.braravik.json.BraravikPrefPolicyJson;

import java.lang.reflect.Type;

public class PrefPolicyRequest extends BraravikApi {
    public PrefPolicyRequest(BraravikClient braravikClient) {
        super(braravikClient);
        setPath("servers/pref_policy");
    }

    @Override
    public int getApiCode() {
        return 124;
    }

    @Override
    public Type getResponseType() {
        return BraravikPrefPolicyJson.class;
    }

    @Override
    public String getEndpointName() {
        return "pref_policy";
    }

    @Override
    public BraravikHttpRequest.BraravikHttpMethod getHttpMethod() {
        return BraravikHttpRequest.BraravikHttpMethod.POST;
    }

    public static class Builder {
        /**
         * Final and created with the Builder, so setters called after build still change the
         * request already handed out.
         */
        private final PrefPolicyRequest request;

        public Builder(BraravikClient braravikClient) {
            request = new PrefPolicyRequest(braravikClient);
        }

        public PrefPolicyRequest build() {
            return request;
        }

        public Builder setPolicyId(String policyId) {
            // The ID is passed as given; nothing here relates it to the value sent with
            // policy_md5.
            request.addFormParam("policy_id", policyId);
            return this;
        }

        public PrefPolicyRequest.Builder setPolicyMd5(String policyMd5) {
            request.addFormParam("policy_md5", policyMd5);
            return this;
        }

        public Builder setStbTeamId(String teamId) {
            request.addFormParam("stb_team_id", teamId);
            return this;
        }
    }
}
