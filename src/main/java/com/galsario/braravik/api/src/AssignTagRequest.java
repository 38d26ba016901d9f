/*
 * Builds a POST request to "assign_tag" with a JSON body made from a tag id and a list of device
 * UUIDs. It names BraravikAssignTagJson as the type the response is parsed into.
 */
package com.galsario.braravik.api.src;

import com.galsario.braravik.BraravikClient;
import com.galsario.braravik.GsonHolder;
import com.galsario.braravik.api.BraravikApi;
import com.galsario.braravik.executor.BraravikHttpRequest.BraravikHttpMethod;
import com.galsario.braravik.json.BraravikAssignTagJson;

import java.lang.reflect.Type;
import java.util.List;

public class AssignTagRequest extends BraravikApi {

    public AssignTagRequest(BraravikClient braravikClient, int id, List<String> devUuids) {
        super(braravikClient);

        setSubPath("assign_tag");

        // Wraps the id and devUuids in one object, so Gson writes both as fields of a single JSON
        // document.
        BraravikAssignTagJson param = new BraravikAssignTagJson();
        param.setId(id);
        param.setDevUuids(devUuids);

        // The body is serialized at construction from a fresh BraravikAssignTagJson.
        setBody(GsonHolder.getGson().toJson(param));
    }

    @Override
    public int getApiCode() {
        // No API code of its own; it uses BraravikApi's default.
        return super.getApiCode();
    }

    @Override
    public Type getResponseType() {
        // The response type is the same class that the request body is built from.
        return BraravikAssignTagJson.class;
    }

    @Override
    public String getEndpointName() {
        return "assign_tag";
    }

    @Override
    public String getContentType() {
        return "application/json;charset=utf-8";
    }

    @Override
    public BraravikHttpMethod getHttpMethod() {
        return BraravikHttpMethod.POST;
    }
}
