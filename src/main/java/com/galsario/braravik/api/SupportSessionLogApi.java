/*
 * Builds a POST request that uploads a support session log to a path made from a team code and a
 * session id.
 */
package com.galsario.braravik.api;

import com.galsario.braravik.BraravikClient;
import com.galsario.braravik.executor.BraravikHttpRequest.BraravikHttpMethod;

import java.util.Locale;

public class SupportSessionLogApi extends BraravikApi {
    @Override
    public int getApiCode() {
        return 113;
    }

    public SupportSessionLogApi(BraravikClient client, String teamCode, String ssId, String zipFilePath) {
        super(client);
        // Only %s placeholders appear, so the default locale does not change the result; "T1" and
        // "42" give "teams/T1/service_desk/support_sessions/42/log". Neither value is URL-encoded.
        setPath(String.format(Locale.getDefault(), "teams/%s/service_desk/support_sessions/%s/log", teamCode, ssId));
        // The file path string itself is what gets passed to setBody.
        setBody(zipFilePath);
    }

    @Override
    public String getEndpointName() {
        return "ss_log";
    }

    @Override
    public BraravikHttpMethod getHttpMethod() { return BraravikHttpMethod.POST; }
}
