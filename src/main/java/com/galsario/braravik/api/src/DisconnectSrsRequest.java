/*
 * Describes a PUT to the "src_action" sub-path with API code 42. Its action_code form field is
 * "disconn_srs", and the device is given as dev_uuid.
 */
package com.galsario.braravik.api.src;

import com.galsario.braravik.BraravikClient;
import com.galsario.braravik.api.BraravikApi;
import com.galsario.braravik.executor.BraravikHttpRequest.BraravikHttpMethod;

public class DisconnectSrsRequest extends BraravikApi {

    public DisconnectSrsRequest(BraravikClient braravikClient, String devUuid) {
        super(braravikClient);

        setSubPath("src_action");

        // The action_code value is the same string that getEndpointName returns below.
        addFormParam("action_code", "disconn_srs");
        addFormParam("dev_uuid", devUuid);
    }

    @Override
    public int getApiCode() {
        return 42;
    }

    @Override
    public String getEndpointName() {
        return "disconn_srs";
    }

    @Override
    public BraravikHttpMethod getHttpMethod() {
        return BraravikHttpMethod.PUT;
    }
}
