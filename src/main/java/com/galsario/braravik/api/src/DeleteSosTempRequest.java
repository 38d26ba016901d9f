package com.galsario.braravik.api.src;

import com.galsario.braravik.api.BraravikApi;
import com.galsario.braravik.BraravikClient;
import com.galsario.braravik.executor.BraravikHttpRequest.BraravikHttpMethod;

/**
 * Delete a SOS message template
 *
 * [DELETE] sos_invitation/{id}
 */
public class DeleteSosTempRequest extends BraravikApi {
    /**
     * @param client braravik http client
     * @param id message template id
     */
    public DeleteSosTempRequest(BraravikClient client, int id) {
        super(client);
        // id is an int, so concatenation gives plain digits: 42 becomes "sos_invitation/42". The
        // same path with PUT updates the template.
        setSubPath("sos_invitation/" + id);
    }

    @Override
    public int getApiCode() {
        return 151;
    }

    @Override
    public String getEndpointName() {
        return "delete_sos_temp";
    }

    @Override
    public BraravikHttpMethod getHttpMethod() {
        return BraravikHttpMethod.DELETE;
    }
}
