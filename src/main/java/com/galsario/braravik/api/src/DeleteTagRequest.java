package com.galsario.braravik.api.src;

import com.galsario.braravik.api.BraravikApi;
import com.galsario.braravik.BraravikClient;
import com.galsario.braravik.executor.BraravikHttpRequest.BraravikHttpMethod;

import java.util.Locale;

/**
 * Delete the tag identified by its id.
 *
 * [DELETE] tags/{id}
 */
public class DeleteTagRequest extends BraravikApi {
    /**
     * @param client http client
     * @param tagId tag id
     */
    public DeleteTagRequest(BraravikClient client, int tagId) {
        super(client);
        // %s formats the int through Integer.toString, so the default locale cannot change the
        // digits: 7 gives "tags/7".
        setSubPath(String.format(Locale.getDefault(), "tags/%s", tagId));
    }

    /**
     * Uses BraravikApi's code, as CreateTagRequest does.
     */
    @Override
    public int getApiCode() {
        return super.getApiCode();
    }

    @Override
    public String getEndpointName() {
        return "delete_tag";
    }

    @Override
    public BraravikHttpMethod getHttpMethod() {
        return BraravikHttpMethod.DELETE;
    }
}
