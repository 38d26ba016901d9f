/*
 * Describes a PUT to the shared "src_action" sub-path with form fields action_code "wakeup_srs"
 * and dev_uuid, under API code 43 and endpoint name "wakeup_srs".
 */
package com.galsario.braravik.api.src;

import com.galsario.braravik.BraravikClient;
import com.galsario.braravik.api.BraravikApi;
import com.galsario.braravik.executor.BraravikHttpRequest.BraravikHttpMethod;

public class WakeupSrsRequest extends BraravikApi {

    public WakeupSrsRequest(BraravikClient braravikClient, String devUuid) {
        super(braravikClient);

        setSubPath("src_action");

        // The action_code value is what tells this request apart from the delete, rename and other
        // src_action requests.
        addFormParam("action_code", "wakeup_srs");
        addFormParam("dev_uuid", devUuid);
    }

    @Override
    public int getApiCode() {
        return 43;
    }

    @Override
    public String getEndpointName() {
        return "wakeup_srs";
    }

    @Override
    public BraravikHttpMethod getHttpMethod() {
        return BraravikHttpMethod.PUT;
    }

}
