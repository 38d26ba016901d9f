/*
 * Builds an unauthenticated POST that reports a system alert as JSON to the alert path and reads
 * the reply as BraravikSystemAlertJson. It shares that path with AlertSolvedRequest. The two
 * differ by method, POST here and PUT there, and by code.
 */
package com.galsario.braravik.api.srs;

import com.galsario.braravik.BraravikClient;
import com.galsario.braravik.GsonHolder;
import com.galsario.braravik.api.BraravikApi;
import com.galsario.braravik.executor.BraravikHttpRequest;
import com.galsario.braravik.json.BraravikSystemAlertJson;
import com.galsario.braravik.json.BraravikSystemAlertParamJson;

import java.lang.reflect.Type;

/**
 * Device reports a system alert to braravik
 */
public class SystemAlertRequest extends BraravikApi {
    @Override
    public int getApiCode() {
        return 53;
    }

    @Override
    public Type getResponseType() {
        return BraravikSystemAlertJson.class;
    }

    @Override
    public String getEndpointName() {
        return "system_alert";
    }

    @Override
    public boolean requiresAuth() {
        return false;
    }

    public SystemAlertRequest(BraravikClient braravikClient, BraravikSystemAlertParamJson body) {
        super(braravikClient);
        setPath("alert");
        // A null parameter object means toJson is never called and no body is set by this
        // constructor.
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
        return BraravikHttpRequest.BraravikHttpMethod.POST;
    }
}
