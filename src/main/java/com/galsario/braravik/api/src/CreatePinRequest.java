/*
 * Describes a POST to the pin path that creates a pin and decodes the reply as
 * BraravikPinInfoJson. Unlike the builder-based requests, the public constructor sets the path and
 * adds both the kind and target form parameters in one step, so the request is complete once
 * constructed.
 */
package com.galsario.braravik.api.src;

import com.galsario.braravik.api.BraravikApi;
import com.galsario.braravik.BraravikClient;
import com.galsario.braravik.executor.BraravikHttpRequest.BraravikHttpMethod;
import com.galsario.braravik.json.BraravikPinInfoJson;

import java.lang.reflect.Type;

/**
 * Create a pin
 *
 * [POST] pin
 */
public class CreatePinRequest extends BraravikApi {
    /**
     * @param client http client
     * @param kind pin kind
     * @param target target
     */
    public CreatePinRequest(BraravikClient client, String kind, String target) {
        super(client);
        setSubPath("pin");
        addFormParam("kind", kind);
        addFormParam("target", target);
    }

    @Override
    public int getApiCode() {
        return 127;
    }

    @Override
    public Type getResponseType() {
        return BraravikPinInfoJson.class;
    }

    @Override
    public String getEndpointName() {
        return "create_pin";
    }

    @Override
    public BraravikHttpMethod getHttpMethod() {
        return BraravikHttpMethod.POST;
    }
}
