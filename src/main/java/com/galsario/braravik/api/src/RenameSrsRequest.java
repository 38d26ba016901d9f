/*
 * Describes a PUT to "src_action" with API code 40. It sends action_code "rename_srs", the device
 * UUID and the new name as form fields.
 */
package com.galsario.braravik.api.src;

import com.galsario.braravik.BraravikClient;
import com.galsario.braravik.api.BraravikApi;
import com.galsario.braravik.executor.BraravikHttpRequest.BraravikHttpMethod;

public class RenameSrsRequest extends BraravikApi {

    public RenameSrsRequest(BraravikClient braravikClient, String devUuid, String newName) {
        super(braravikClient);

        setSubPath("src_action");

        addFormParam("action_code", "rename_srs");
        addFormParam("dev_uuid", devUuid);
        // The new name goes into the "name" field as given; nothing here trims or checks it.
        addFormParam("name", newName);
    }

    @Override
    public int getApiCode() {
        return 40;
    }

    @Override
    public String getEndpointName() {
        return "rename_srs";
    }

    @Override
    public BraravikHttpMethod getHttpMethod() {
        return BraravikHttpMethod.PUT;
    }
}
