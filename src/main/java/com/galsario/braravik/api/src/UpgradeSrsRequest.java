package com.galsario.braravik.api.src;

import com.galsario.braravik.api.BraravikApi;
import com.galsario.braravik.BraravikClient;
import com.galsario.braravik.executor.BraravikHttpRequest.BraravikHttpMethod;

/**
 * Upgrade SRS version
 *
 * [PUT] src_action
 */
public class UpgradeSrsRequest extends BraravikApi {
    /**
     * @param client braravik http client
     * @param srsDevUuid the device UUID of srs
     */
    public UpgradeSrsRequest(BraravikClient client, String srsDevUuid) {
        super(client);
        setSubPath("src_action");
        // The path names no action. The fixed action_code field selects the action, and dev_uuid
        // names the SRS device; dev_uuid is added without a null check.
        addFormParam("action_code", "upgrade_srs");
        addFormParam("dev_uuid", srsDevUuid);
    }

    @Override
    public int getApiCode() {
        return 134;
    }

    @Override
    public String getEndpointName() {
        return "upgrade_srs";
    }

    @Override
    public BraravikHttpMethod getHttpMethod() {
        return BraravikHttpMethod.PUT;
    }
}
