/*
 * Reports a permission outcome for a support session by encoding the team, the session and the
 * result into the sub path. The reply is parsed as BraravikPermissionResultJson.
 */
package com.galsario.braravik.api.src;

import com.galsario.braravik.BraravikClient;
import com.galsario.braravik.api.BraravikApi;
import com.galsario.braravik.json.BraravikPermissionResultJson;

import java.lang.reflect.Type;
import java.util.Locale;

public class PermissionResultRequest extends BraravikApi {

    public PermissionResultRequest(BraravikClient braravikClient, String teamId, String sessionId, int result) {
        super(braravikClient);

        // For team t1, session s9 and result 1, the path is
        // teams/t1/service_desk/support_sessions/s9/permission/1; a null id appears as the text
        // null.
        setSubPath(String.format(Locale.getDefault(), "teams/%s/service_desk/support_sessions/%s/permission/%s", teamId, sessionId, result));
    }

    @Override
    public int getApiCode() {
        return 111;
    }

    @Override
    public Type getResponseType() {
        return BraravikPermissionResultJson.class;
    }

    @Override
    public String getEndpointName() {
        return "permission_result";
    }
}
