/*
 * Retrieves the tag list with a POST to tags and parses the reply as BraravikTagsJson.
 */
package com.galsario.braravik.api.src;

import com.galsario.braravik.BraravikClient;
import com.galsario.braravik.api.BraravikApi;
import com.galsario.braravik.executor.BraravikHttpRequest;
import com.galsario.braravik.json.BraravikTagsJson;

import java.lang.reflect.Type;

public class TagListRequest extends BraravikApi {

    public TagListRequest(BraravikClient braravikClient) {
        super(braravikClient);
        setSubPath("tags");
    }

    /**
     * This takes its API code from the base class, whereas most requests here return a fixed
     * number; UpdateTagRequest does the same.
     */
    @Override
    public int getApiCode() {
        return super.getApiCode();
    }

    @Override
    public Type getResponseType() {
        return BraravikTagsJson.class;
    }

    @Override
    public String getEndpointName() {
        return "tag_list";
    }

    @Override
    public BraravikHttpRequest.BraravikHttpMethod getHttpMethod() {
        return BraravikHttpRequest.BraravikHttpMethod.POST;
    }
}
