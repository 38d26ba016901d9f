/*
 * Ends an xauth session with a DELETE to user/xauth, identified by email, device UUID and session
 * id as query parameters. requiresAuth is overridden to false here, as in XAuthRequest and
 * XAuthResultRequest, which share this sub path but differ by method and parameters. Only the
 * Builder can create the request, and build returns the same instance on each call.
 */
package com.galsario.braravik.api.src;

import com.galsario.braravik.BraravikClient;
import com.galsario.braravik.api.BraravikApi;
import com.galsario.braravik.executor.BraravikHttpRequest.BraravikHttpMethod;

public class RevokeXAuthRequest extends BraravikApi {

    public static class Builder {
        private RevokeXAuthRequest request;

        public Builder(BraravikClient braravikClient, String email, String xauthSessionId) {
            request = new RevokeXAuthRequest(braravikClient);

            request.addQueryParam("email", email);
            request.addQueryParam("dev_uuid", braravikClient.getDeviceUuid());
            request.addQueryParam("xauth_session_id", xauthSessionId);
        }

        public RevokeXAuthRequest build() {
            return request;
        }
    }

    @Override
    public int getApiCode() {
        return 73;
    }

    @Override
    public String getEndpointName() {
        return "revoke_xauth";
    }

    @Override
    public boolean requiresAuth() {
        return false;
    }
    
    @Override
    public BraravikHttpMethod getHttpMethod() {
        return BraravikHttpMethod.DELETE;
    }

    private RevokeXAuthRequest(BraravikClient braravikClient) {
        super(braravikClient);
        setSubPath("user/xauth");
    }
}
