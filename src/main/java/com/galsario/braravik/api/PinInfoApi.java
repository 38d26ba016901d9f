/*
 * Builds a request for pin information that puts the pin code straight into the path.
 */
package com.galsario.braravik.api;

import com.galsario.braravik.BraravikClient;
import com.galsario.braravik.json.BraravikPinInfoJson;

import java.lang.reflect.Type;

public class PinInfoApi extends BraravikApi {
    @Override
    public int getApiCode() { return 128; }

    @Override
    public Type getResponseType() { return BraravikPinInfoJson.class; }

    public PinInfoApi(BraravikClient client, String pinCode) {
        super(client);
        // The pin code is not URL-encoded here, unlike the token and team code in the other
        // requests, so "1234" gives "pin/1234".
        setPath(String.format("pin/%s", pinCode));
    }

    @Override
    public String getEndpointName() { return "pin_info"; }
}
