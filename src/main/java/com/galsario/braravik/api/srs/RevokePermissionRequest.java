/*
 * Builds a DELETE request whose path names a team's support session permission, formed from the
 * team code and session ID.
 */
package com.galsario.braravik.api.srs;

import com.galsario.braravik.BraravikClient;
import com.galsario.braravik.api.BraravikApi;
import com.galsario.braravik.executor.BraravikHttpRequest;

import java.util.Locale;

/**
 * Revoke support session permission
 */
public class RevokePermissionRequest extends BraravikApi {
    @Override
    public int getApiCode() {
        return 112;
    }

    @Override
    public String getEndpointName() {
        return "revoke_permission";
    }

    public RevokePermissionRequest(BraravikClient braravikClient,
                                   String teamCode,
                                   String sessionId) {
        super(braravikClient);
        String token = "teams/%s/service_desk/support_sessions/%s/permission";
        // With String arguments the default locale does not change the output; team "T1" and
        // session "9" give "teams/T1/service_desk/support_sessions/9/permission", and a null
        // becomes "null".
        setPath(String.format(Locale.getDefault(), token, teamCode, sessionId));
    }

    @Override
    public BraravikHttpRequest.BraravikHttpMethod getHttpMethod() {
        return BraravikHttpRequest.BraravikHttpMethod.DELETE;
    }

}
