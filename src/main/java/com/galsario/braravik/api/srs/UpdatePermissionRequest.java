/*
 * Builds a PUT that sends a caller-supplied JSON string as the body to one support session's
 * permission path, with UTF-8 encoding set.
 */
package com.galsario.braravik.api.srs;

import com.galsario.braravik.BraravikClient;
import com.galsario.braravik.api.BraravikApi;
import com.galsario.braravik.executor.BraravikHttpRequest;

import java.util.Locale;

/**
 * Update support session permission
 */
public class UpdatePermissionRequest extends BraravikApi {

    @Override
    public int getApiCode() {
        return 110;
    }

    @Override
    public String getEndpointName() {
        return "update_permission";
    }

    public UpdatePermissionRequest(BraravikClient braravikClient,
                                   String teamCode,
                                   String sessionId,
                                   String body) {
        super(braravikClient);
        // This format starts with a slash, so team "T1" and session "9" give
        // "/teams/T1/service_desk/support_sessions/9/permission".
        String token = "/teams/%s/service_desk/support_sessions/%s/permission";
        setPath(String.format(Locale.getDefault(), token, teamCode, sessionId));
        // The body is stored as given; this class neither builds nor checks it.
        setBody(body);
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
