/*
 * Describes a PUT to "src_action" with API code 41. It sends action_code "note_srs", the device
 * UUID and a note text as form fields.
 */
package com.galsario.braravik.api.src;

import com.galsario.braravik.BraravikClient;
import com.galsario.braravik.api.BraravikApi;
import com.galsario.braravik.executor.BraravikHttpRequest.BraravikHttpMethod;

public class NoteSrsRequest extends BraravikApi {

    public NoteSrsRequest(BraravikClient braravikClient, String devUuid, String note) {
        super(braravikClient);

        setSubPath("src_action");

        addFormParam("action_code", "note_srs");
        addFormParam("dev_uuid", devUuid);
        // The note text is passed on unchanged, with no check for null or empty.
        addFormParam("note", note);
    }

    @Override
    public int getApiCode() {
        return 41;
    }

    @Override
    public String getEndpointName() {
        return "note_srs";
    }

    @Override
    public BraravikHttpMethod getHttpMethod() {
        return BraravikHttpMethod.PUT;
    }
}
