/*
 * Updates one tag with a PUT to tags/<id>, sending only the fields that are given.
 */
package com.galsario.braravik.api.src;

import com.galsario.braravik.BraravikClient;
import com.galsario.braravik.api.BraravikApi;
import com.galsario.braravik.executor.BraravikHttpRequest;

import java.util.Locale;

public class UpdateTagRequest extends BraravikApi {

    public UpdateTagRequest(BraravikClient braravikClient, int tagId, String name, Integer kind) {
        super(braravikClient);
        // A tagId of 42 gives tags/42.
        setSubPath(String.format(Locale.getDefault(), "tags/%s", tagId));

        // A null name or kind is left out of the form, so a caller can change one field without
        // touching the other.
        if (name != null) {
            addFormParam("name", name);
        }
        if (kind != null) {
            addFormParam("kind", String.valueOf(kind));
        }
    }

    @Override
    public int getApiCode() {
        return super.getApiCode();
    }

    @Override
    public String getEndpointName() {
        return "update_tag";
    }

    @Override
    public BraravikHttpRequest.BraravikHttpMethod getHttpMethod() {
        return BraravikHttpRequest.BraravikHttpMethod.PUT;
    }
}
