/*
 * Describes a request for server information about one support session, with API code 102,
 * endpoint name "ss_server_info" and a BraravikSSServerInfoJson response type.
 */
package com.galsario.braravik.api.src;

import com.galsario.braravik.BraravikClient;
import com.galsario.braravik.api.BraravikApi;
import com.galsario.braravik.json.BraravikSSServerInfoJson;

import java.lang.reflect.Type;
import java.util.Locale;

public class SupportSessionServerInfoRequest extends BraravikApi {


    @Override
    public int getApiCode() {
        return 102;
    }

    @Override
    public Type getResponseType() {
        return BraravikSSServerInfoJson.class;
    }

    @Override
    public String getEndpointName() {
        return "ss_server_info";
    }

    public SupportSessionServerInfoRequest(BraravikClient braravikClient, int teamId, int supportSessionId) {
        super(braravikClient);

        // It takes int ids, unlike ss_info's strings: teamId 3 and supportSessionId 12 give
        // "teams/3/service_desk/support_sessions/12/server".
        setSubPath(String.format(Locale.getDefault(), "teams/%s/service_desk/support_sessions/%s/server", teamId, supportSessionId));
    }

}
