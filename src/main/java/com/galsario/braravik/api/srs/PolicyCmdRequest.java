/*
 * Builds an authenticated request for one policy command and reads the reply as
 * BraravikPolicyCmdJson. The path is policy_cmd followed by the command ID. The constructor is
 * private, so callers create the request through Builder, which only passes the ID on.
 */
package com.galsario.braravik.api.srs;

import com.galsario.braravik.BraravikClient;
import com.galsario.braravik.api.BraravikApi;
import com.galsario.braravik.json.BraravikPolicyCmdJson;

import java.lang.reflect.Type;
import java.util.Locale;

public class PolicyCmdRequest extends BraravikApi {
    @Override
    public int getApiCode() {
        return 77;
    }

    @Override
    public Type getResponseType() {
        return BraravikPolicyCmdJson.class;
    }

    @Override
    public String getEndpointName() {
        return "policy_cmd";
    }

    @Override
    public boolean requiresAuth() {
        return true;
    }

    private PolicyCmdRequest(BraravikClient braravikClient, String cmdId) {
        super(braravikClient);
        // String.format writes "7" as "policy_cmd/7" and a null ID as "policy_cmd/null".
        setPath(String.format(Locale.US, "policy_cmd/%s", cmdId));
    }

    public static class Builder {
        PolicyCmdRequest request;

        public Builder(BraravikClient braravikClient, String queryCmdId) {
            request = new PolicyCmdRequest(braravikClient, queryCmdId);
        }

        public PolicyCmdRequest build() {
            return request;
        }


    }
}
