package com.galsario.braravik.api.src;

import com.galsario.braravik.api.BraravikApi;
import com.galsario.braravik.BraravikClient;
import com.galsario.braravik.executor.BraravikHttpRequest.BraravikHttpMethod;

/**
 * Disconnect the SRS connection currently connected
 *
 * [POST] force_disconn_src
 */
public class ForceDisconnectSrcRequest extends BraravikApi {
    /**
     * @param client braravik http client
     * @param srsDevUuid the device UUID of srs
     */
    public ForceDisconnectSrcRequest(BraravikClient client, String srsDevUuid) {
        super(client);
        // A top-level path with no team or device segment.
        setSubPath("force_disconn_src");
        // The form key is src_dev_uuid, not dev_uuid as in UpgradeSrsRequest. The value is added
        // even when null.
        addFormParam("src_dev_uuid", srsDevUuid);
    }

    @Override
    public int getApiCode() {
        return 145;
    }

    @Override
    public String getEndpointName() {
        return "force_disconn_src";
    }

    @Override
    public BraravikHttpMethod getHttpMethod() {
        return BraravikHttpMethod.POST;
    }
}
