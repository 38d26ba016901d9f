/*
 * Describes a request to "teams/{team}/service_desk/support_sessions/{id}/log_token", with string
 * ids for both path parts, API code 133 and a BraravikSSLogTokenJson response type.
 */
package com.galsario.braravik.api.src;

import com.galsario.braravik.BraravikClient;
import com.galsario.braravik.api.BraravikApi;
import com.galsario.braravik.json.BraravikSSLogTokenJson;

import java.lang.reflect.Type;
import java.util.Locale;

/**
 * Fetches a log token for one support session. No getHttpMethod override, so it uses BraravikApi's
 * default method.
 */
public class SupportSessionLogTokenRequest extends BraravikApi {

    public SupportSessionLogTokenRequest(BraravikClient client, String teamCode, String supportSessionId) {
        super(client);

        // This is the ss_info path plus "/log_token": team "T1" and session "7" give
        // "teams/T1/service_desk/support_sessions/7/log_token".
        setSubPath(String.format(Locale.getDefault(), "teams/%s/service_desk/support_sessions/%s/log_token", teamCode, supportSessionId));
    }

    @Override
    public int getApiCode() {
        return 133;
    }

    @Override
    public Type getResponseType() {
        return BraravikSSLogTokenJson.class;
    }

    @Override
    public String getEndpointName() {
        return "ss_log_token";
    }
}
