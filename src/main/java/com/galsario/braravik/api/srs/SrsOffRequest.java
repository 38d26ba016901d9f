/*
 * Sends a DELETE to "servers/<device UUID>" with no parameters or response type of its own.
 */
package com.galsario.braravik.api.srs;

import com.galsario.braravik.BraravikClient;
import com.galsario.braravik.api.BraravikApi;
import com.galsario.braravik.executor.BraravikHttpRequest.BraravikHttpMethod;

public class SrsOffRequest extends BraravikApi {

	public SrsOffRequest(BraravikClient client) {
        super(client);
        // The device UUID is read from the client once, at construction. A later change in the
        // client does not alter this request's path.
        setSubPath("servers/" + client.getDeviceUuid());
    }

    @Override
    public int getApiCode() {
        return 15;
    }

    @Override
    public String getEndpointName() {
        return "srs_off";
    }

    @Override
    public BraravikHttpMethod getHttpMethod() {
        return BraravikHttpMethod.DELETE;
    }
}
