/*
 * Describes a request for one support session of a team at
 * "teams/{team}/service_desk/support_sessions/{id}", with API code 101 and endpoint name
 * "ss_info".
 */
package com.galsario.braravik.api.src;

import com.galsario.braravik.BraravikClient;
import com.galsario.braravik.api.BraravikApi;
import com.galsario.braravik.json.BraravikSupportSessionJson;

import java.lang.reflect.Type;
import java.util.Locale;

/**
 * No getHttpMethod override, so it uses BraravikApi's default method. The response is parsed as
 * BraravikSupportSessionJson.
 */
public class SupportSessionInfoRequest extends BraravikApi {

    public SupportSessionInfoRequest(BraravikClient client, String teamCode, String supportSessionId) {
        super(client);

        // For team "T1" and session "7" the sub-path is
        // "teams/T1/service_desk/support_sessions/7"; the log token request adds "/log_token" to
        // this same path.
        setSubPath(String.format(Locale.getDefault(), "teams/%s/service_desk/support_sessions/%s", teamCode, supportSessionId));
    }

    @Override
    public int getApiCode() {
        return 101;
    }

    @Override
    public Type getResponseType() {
        return BraravikSupportSessionJson.class;
    }

    @Override
    public String getEndpointName() {
        return "ss_info";
    }
}
