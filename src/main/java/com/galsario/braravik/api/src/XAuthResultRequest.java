/*
 * Fetches the outcome of an xauth session as BraravikXAuthResultJson from user/xauth, using the
 * same three query parameters as RevokeXAuthRequest. It does not override the HTTP method, so the
 * base class decides it. That sets it apart from the POST and DELETE calls on the same sub path.
 * requiresAuth is false.
 */
package com.galsario.braravik.api.src;

import com.galsario.braravik.BraravikClient;
import com.galsario.braravik.api.BraravikApi;
import com.galsario.braravik.json.BraravikXAuthResultJson;

import java.lang.reflect.Type;

public class XAuthResultRequest extends BraravikApi {

    public static class Builder {
        private XAuthResultRequest request;

        public Builder(BraravikClient braravikClient, String email, String xauthSessionId) {
            request = new XAuthResultRequest(braravikClient);

            // Values are added as given, so a null email or session id is passed on unchecked.
            request.addQueryParam("email", email);
            request.addQueryParam("dev_uuid", braravikClient.getDeviceUuid());
            request.addQueryParam("xauth_session_id", xauthSessionId);
        }

        public XAuthResultRequest build() {
            return request;
        }
    }

    @Override
    public int getApiCode() {
        return 72;
    }

    @Override
    public Type getResponseType() {
        return BraravikXAuthResultJson.class;
    }

    @Override
    public String getEndpointName() {
        return "xauth_result";
    }

    @Override
    public boolean requiresAuth() {
        return false;
    }

    private XAuthResultRequest(BraravikClient braravikClient) {
        super(braravikClient);
        setSubPath("user/xauth");
    }
}
