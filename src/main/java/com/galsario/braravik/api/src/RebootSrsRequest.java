/*
 * Describes a PUT to "src_action" with API code 44. It sends action_code "reboot_srs", the device
 * UUID and a numeric mode as form fields.
 */
package com.galsario.braravik.api.src;

import com.galsario.braravik.BraravikClient;
import com.galsario.braravik.api.BraravikApi;
import com.galsario.braravik.executor.BraravikHttpRequest.BraravikHttpMethod;

public class RebootSrsRequest extends BraravikApi {

    public RebootSrsRequest(BraravikClient braravikClient, String devUuid, int reboot_mode) {
        super(braravikClient);

        setSubPath("src_action");

        addFormParam("action_code", "reboot_srs");
        addFormParam("dev_uuid", devUuid);
        // The int mode is sent as decimal text, e.g. 2 is sent as "2"; no range is enforced here.
        addFormParam("mode", String.valueOf(reboot_mode));
    }

    @Override
    public int getApiCode() {
        return 44;
    }

    @Override
    public String getEndpointName() {
        return "reboot_srs";
    }

    @Override
    public BraravikHttpMethod getHttpMethod() {
        return BraravikHttpMethod.PUT;
    }

}
