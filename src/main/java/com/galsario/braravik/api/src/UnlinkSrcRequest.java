package com.galsario.braravik.api.src;

import com.galsario.braravik.api.BraravikApi;
import com.galsario.braravik.BraravikClient;
import com.galsario.braravik.executor.BraravikHttpRequest.BraravikHttpMethod;

/**
 * Unlink previously linked SRS
 *
 * [DELETE] unlink_src/{dev_uuid}
 */
public class UnlinkSrcRequest extends BraravikApi {

    /**
     * @param client http client
     * the device UUID should be specified in the client.
     */
    public UnlinkSrcRequest(BraravikClient client) {
        super(client);
        // The device UUID comes from the client, not from a parameter. String concatenation turns
        // a null uuid into "unlink_src/null".
        setSubPath("unlink_src/" + client.getDeviceUuid());
    }

    @Override
    public int getApiCode() {
        return 83;
    }

    @Override
    public String getEndpointName() {
        return "unlink_src";
    }

    @Override
    public BraravikHttpMethod getHttpMethod() {
        return BraravikHttpMethod.DELETE;
    }
}
