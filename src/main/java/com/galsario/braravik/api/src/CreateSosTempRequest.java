package com.galsario.braravik.api.src;

import com.galsario.braravik.api.BraravikApi;
import com.galsario.braravik.BraravikClient;
import com.galsario.braravik.executor.BraravikHttpRequest.BraravikHttpMethod;
import com.galsario.braravik.json.BraravikSOSTempItemJson;

import java.lang.reflect.Type;

/**
 * Create a SOS msg template
 *
 * [POST] sos_invitation
 */
public class CreateSosTempRequest extends BraravikApi {
    /**
     * @param client braravik http client
     * @param title sos title
     * @param subj sos subject
     * @param msg sos message body.
     */
    public CreateSosTempRequest(BraravikClient client, String title, String subj, String msg) {
        super(client);
        // A top-level path, shared with the update and delete template requests.
        setSubPath("sos_invitation");
        // The form keys differ from the parameter names: title is sent as name, and msg is sent as
        // text. All three are added even when null.
        addFormParam("name", title);
        addFormParam("subject", subj);
        addFormParam("text", msg);
    }

    @Override
    public int getApiCode() {
        return 149;
    }

    @Override
    public Type getResponseType() {
        return BraravikSOSTempItemJson.class;
    }

    @Override
    public String getEndpointName() {
        return "create_sos_temp";
    }

    @Override
    public BraravikHttpMethod getHttpMethod() {
        return BraravikHttpMethod.POST;
    }
}
