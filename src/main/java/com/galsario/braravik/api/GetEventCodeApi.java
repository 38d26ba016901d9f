/*
 * Builds a POST request that asks for an event code by sending the event id and this client's
 * device UUID as form parameters.
 */
package com.galsario.braravik.api;

import com.galsario.braravik.BraravikClient;
import com.galsario.braravik.executor.BraravikHttpRequest.BraravikHttpMethod;
import com.galsario.braravik.json.BraravikEventJson;

import java.lang.reflect.Type;

public class GetEventCodeApi extends BraravikApi {
    @Override
    public int getApiCode() { return 18; }

    @Override
    public Type getResponseType() { return BraravikEventJson.class; }

    public GetEventCodeApi(BraravikClient client, int eventId) {
        super(client);
        setPath("get_event_code");

        // The id is sent in decimal form, so 7 becomes "7" and a negative id keeps its minus sign.
        addFormParam("event_id", Integer.toString(eventId));
        addFormParam("dev_uuid", client.getDeviceUuid());
    }

    @Override
    public String getEndpointName() {
        return "get_event_code";
    }

    @Override
    public BraravikHttpMethod getHttpMethod() {
        return BraravikHttpMethod.POST;
    }
}
