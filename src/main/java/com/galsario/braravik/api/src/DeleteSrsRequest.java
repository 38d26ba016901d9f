/*
 * Describes a PUT to the shared "src_action" sub-path with API code 45. Its form field action_code
 * is "delete_srs", and dev_uuid names the device.
 */
package com.galsario.braravik.api.src;

import com.galsario.braravik.BraravikClient;
import com.galsario.braravik.api.BraravikApi;
import com.galsario.braravik.executor.BraravikHttpRequest.BraravikHttpMethod;

public class DeleteSrsRequest extends BraravikApi {

    public DeleteSrsRequest(BraravikClient braravikClient, String devUuid) {
        super(braravikClient);

        setSubPath("src_action");

        // Other requests use the same sub-path; this field is what tells them apart.
        addFormParam("action_code", "delete_srs");
        addFormParam("dev_uuid", devUuid);
    }

    @Override
    public int getApiCode() {
        return 45;
    }

    @Override
    public String getEndpointName() {
        return "delete_srs";
    }

    @Override
    public BraravikHttpMethod getHttpMethod() {
        return BraravikHttpMethod.PUT;
    }
}
