/*
 * Builds a request that sends a device's alert-solved data as JSON with PUT to the alert path,
 * without authentication. The constructor serializes the parameter object with the shared Gson
 * instance and stores the text as the body. The overrides fix the code 54, the endpoint name, the
 * content type and the method.
 */
package com.galsario.braravik.api.srs;

import com.galsario.braravik.BraravikClient;
import com.galsario.braravik.GsonHolder;
import com.galsario.braravik.api.BraravikApi;
import com.galsario.braravik.executor.BraravikHttpRequest;
import com.galsario.braravik.json.BraravikAlertSolveParamJson;

/**
 * Device ask to mark alert ID solved
 */
public class AlertSolvedRequest extends BraravikApi {
    @Override
    public int getApiCode() {
        return 54;
    }

    @Override
    public String getEndpointName() {
        return "alert_solved";
    }

    @Override
    public boolean requiresAuth() {
        return false;
    }

    public AlertSolvedRequest(BraravikClient braravikClient, BraravikAlertSolveParamJson body) {
        super(braravikClient);
        setPath("alert");
        // A null body skips serialization, so no body is set here.
        if (body != null) {
            final String bodyJson = GsonHolder.getGson().toJson(body);
            setBody(bodyJson);
        }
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
