package com.galsario.braravik.api.src;

import com.galsario.braravik.api.BraravikApi;
import com.galsario.braravik.BraravikClient;
import com.galsario.braravik.executor.BraravikHttpRequest.BraravikHttpMethod;
import com.galsario.braravik.json.BraravikSOSTempItemJson;

import java.lang.reflect.Type;

/**
 * Update a SOS msg template
 *
 * [PUT] sos_invitation/{id}
 */
public class UpdateSosTempRequest extends BraravikApi {
    /**
     * @param client braravik http client
     * @param id template id
     * @param name template name
     * @param subj subj
     * @param msg msg body
     */
    public UpdateSosTempRequest(BraravikClient client, int id, String name, String subj, String msg) {
        super(client);
        // The same path as DeleteSosTempRequest; the PUT method selects an update.
        setSubPath("sos_invitation/" + id);
        // The keys match CreateSosTempRequest (name, subject and text), and each is added even
        // when null.
        addFormParam("name", name);
        addFormParam("subject", subj);
        addFormParam("text", msg);
    }

    @Override
    public int getApiCode() {
        return 150;
    }

    @Override
    public Type getResponseType() {
        return BraravikSOSTempItemJson.class;
    }

    @Override
    public String getEndpointName() {
        return "update_sos_temp";
    }

    @Override
    public BraravikHttpMethod getHttpMethod() {
        return BraravikHttpMethod.PUT;
    }
}
