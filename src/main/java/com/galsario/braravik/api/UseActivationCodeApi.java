/*
 * Redeems an activation code with a PUT to use_activation_code, sending the code and device UUID,
 * and parses the reply as BraravikEventJson.
 */
package com.galsario.braravik.api;

import com.galsario.braravik.BraravikClient;
import com.galsario.braravik.json.BraravikEventJson;

import java.lang.reflect.Type;

public class UseActivationCodeApi extends BraravikApi {
    /**
     * Shares API code 19 with UseEventCodeApi, so log lines for the two differ only by endpoint
     * name.
     */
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
        return "use_key";
    }

    /**
     * No access token is attached, because BraravikApi's constructor sets it to null when this
     * returns false.
     */
    @Override
    public boolean requiresAuth() {
        return false;
    }

    @Override
    public BraravikHttpMethod getHttpMethod() {
        return BraravikHttpMethod.PUT;
    }

    public UseActivationCodeApi(BraravikClient client, String code) {
        super(client);
        setSubPath("use_activation_code");
        addFormParam("code", code);
        addFormParam("dev_uuid", client.getDeviceUuid());
    }
}
