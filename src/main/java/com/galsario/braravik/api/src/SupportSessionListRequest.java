/*
 * Describes a request for a team's support sessions with a single channel query parameter, under
 * API code 89, endpoint name "ss_list" and a BraravikSSListJson response type.
 */
package com.galsario.braravik.api.src;

import com.galsario.braravik.BraravikClient;
import com.galsario.braravik.api.BraravikApi;
import com.galsario.braravik.json.BraravikSSListJson;

import java.lang.reflect.Type;
import java.util.Locale;

/**
 * Lists a team's support sessions filtered by channel. No getHttpMethod override, so it uses
 * BraravikApi's default method.
 */
public class SupportSessionListRequest extends BraravikApi {


    @Override
    public int getApiCode() {
        return 89;
    }

    @Override
    public Type getResponseType() {
        return BraravikSSListJson.class;
    }

    @Override
    public String getEndpointName() {
        return "ss_list";
    }

    public SupportSessionListRequest(BraravikClient client, String teamCode, String channel) {
        super(client);

        setSubPath(String.format(Locale.getDefault(), "teams/%s/service_desk/support_sessions", teamCode));
        // The channel is always passed to addQueryParam, with no null or empty check, unlike the
        // optional filters of the builder-based requests.
        addQueryParam("channel", channel);
    }
}
