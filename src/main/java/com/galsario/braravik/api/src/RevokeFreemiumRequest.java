/*
 * Removes freemium status with a DELETE to user/freemium, the sub path GrantFreemiumRequest posts
 * to. It has no parameters, body or response type of its own.
 */
package com.galsario.braravik.api.src;

import com.galsario.braravik.BraravikClient;
import com.galsario.braravik.api.BraravikApi;
import com.galsario.braravik.executor.BraravikHttpRequest.BraravikHttpMethod;

public class RevokeFreemiumRequest extends BraravikApi {
    public RevokeFreemiumRequest(BraravikClient braravikClient) {
        super(braravikClient);
        setSubPath("user/freemium");
    }

    @Override
    public int getApiCode() {
        return 123;
    }

    @Override
    public String getEndpointName() {
        return "revoke_freemium";
    }
    
    @Override
    public BraravikHttpMethod getHttpMethod() {
        return BraravikHttpMethod.DELETE;
    }
}
