package com.galsario.braravik.api.src;

import com.galsario.braravik.api.BraravikApi;
import com.galsario.braravik.BraravikClient;
import com.galsario.braravik.executor.BraravikHttpRequest.BraravikHttpMethod;
import com.galsario.braravik.json.BraravikTagInfoJson;

import java.lang.reflect.Type;

/**
 * Create a tag
 *
 * [POST] tags
 */
public class CreateTagRequest extends BraravikApi {
    /**
     * @param client http client
     * @param tagName tag name
     * @param kind tag kind
     */
    public CreateTagRequest(BraravikClient client, String tagName, int kind) {
        super(client);
        setSubPath("tags");
        addFormParam("name", tagName);
        // kind is an int, so it is always sent; 2 becomes "2".
        addFormParam("kind", String.valueOf(kind));
    }

    /**
     * Defers to BraravikApi's code, as DeleteTagRequest does; the other requests here return a
     * literal number.
     */
    @Override
    public int getApiCode() {
        return super.getApiCode();
    }

    @Override
    public Type getResponseType() {
        return BraravikTagInfoJson.class;
    }

    @Override
    public String getEndpointName() {
        return "create_tag";
    }

    @Override
    public BraravikHttpMethod getHttpMethod() {
        return BraravikHttpMethod.POST;
    }
}
