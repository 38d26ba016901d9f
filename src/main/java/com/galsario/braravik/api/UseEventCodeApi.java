/*
 * Redeems an event code with a PUT to use_event_code, sending the code and device UUID, and parses
 * the reply as BraravikEventJson. It keeps the default requiresAuth, so the client's authorization
 * is attached, and it shares API code 19 with UseActivationCodeApi.
 */
package com.galsario.braravik.api;

import com.galsario.braravik.BraravikClient;
import com.galsario.braravik.json.BraravikEventJson;

import java.lang.reflect.Type;

public class UseEventCodeApi extends BraravikApi {
    @Override
    public int getApiCode() {
        return API_CODE_19;
    }

    @Override
    public Type getResponseType() {
        return BraravikEventJson.class;
    }

    @Override
    public String getEndpointName() {
        return "use_code";
    }

    @Override
    public BraravikHttpMethod getHttpMethod() {
        return BraravikHttpMethod.PUT;
    }

    public UseEventCodeApi(BraravikClient client, String code) {
        super(client);
        setSubPath("use_event_code");
        addFormParam("code", code);
        addFormParam("dev_uuid", client.getDeviceUuid());
    }
}
