/*
 * Asks for permission on a support session with a POST. The team and the session go in the path;
 * the requested permission and an optional unattended deadline go in the form. The reply is parsed
 * as BraravikRequestPermissionJson.
 */
package com.galsario.braravik.api.src;

import com.galsario.braravik.BraravikClient;
import com.galsario.braravik.api.BraravikApi;
import com.galsario.braravik.executor.BraravikHttpRequest.BraravikHttpMethod;
import com.galsario.braravik.json.BraravikRequestPermissionJson;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class RequestPermissionRequest extends BraravikApi {

    public RequestPermissionRequest(BraravikClient braravikClient, String teamId, String sessionId, long requestPermission, Long unAttendedUntilMs) {
        super(braravikClient);

        setSubPath(String.format(Locale.getDefault(), "/teams/%s/service_desk/support_sessions/%s/permission",teamId,sessionId));

        addFormParam("request_permission", String.valueOf(requestPermission));

        // Null means no deadline, so unattended_until is left out entirely.
        if (unAttendedUntilMs != null)
        {
            // The pattern has no zone and none is set, so the epoch milliseconds are rendered in
            // the JVM's default time zone; Locale.US keeps the digits Western.
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

            String until=f.format(new Date(unAttendedUntilMs));

            addFormParam("unattended_until", until);
        }
    }

    @Override
    public int getApiCode() {
        return 109;
    }

    @Override
    public Type getResponseType() {
        return BraravikRequestPermissionJson.class;
    }

    @Override
    public String getEndpointName() {
        return "request_permission";
    }
    
    @Override
    public BraravikHttpMethod getHttpMethod() {
        return BraravikHttpMethod.POST;
    }
}
