/*
 * Builds a POST to user/freemium with no parameters or body. RevokeFreemiumRequest uses the same
 * sub path with DELETE, so the HTTP method alone tells the two calls apart.
 */
package com.galsario.braravik.api.src;

import com.galsario.braravik.BraravikClient;
import com.galsario.braravik.api.BraravikApi;
import com.galsario.braravik.executor.BraravikHttpRequest.BraravikHttpMethod;

public class GrantFreemiumRequest extends BraravikApi {
    public GrantFreemiumRequest(BraravikClient braravikClient) {
        super(braravikClient);
        setSubPath("user/freemium");
    }

    @Override
    public int getApiCode() {
        return 122;
    }

    @Override
    public String getEndpointName() {
        return "grant_freemium";
    }
    
    @Override
    public BraravikHttpMethod getHttpMethod() {
        return BraravikHttpMethod.POST;
    }
}
