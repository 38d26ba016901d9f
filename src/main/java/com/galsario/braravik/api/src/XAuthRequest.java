/*
 * Starts an xauth sign-in with a POST to user/xauth and parses the reply as BraravikXAuthJson. It
 * sends the method, the email and the device UUID as form parameters. requiresAuth is overridden
 * to false here, as in XAuthResultRequest and RevokeXAuthRequest, which share this sub path.
 */
package com.galsario.braravik.api.src;

import com.galsario.braravik.BraravikClient;
import com.galsario.braravik.api.BraravikApi;
import com.galsario.braravik.executor.BraravikHttpRequest.BraravikHttpMethod;
import com.galsario.braravik.json.BraravikXAuthJson;

import java.lang.reflect.Type;

public class XAuthRequest extends BraravikApi {

    public static class Builder {
        private XAuthRequest request;

        public Builder(BraravikClient braravikClient, String email) {
            request = new XAuthRequest(braravikClient);

            // method is fixed to sso; only the email varies between calls.
            request.addFormParam("method", "sso");
            request.addFormParam("email", email);
            request.addFormParam("dev_uuid", braravikClient.getDeviceUuid());
        }

        public XAuthRequest build() {
            return request;
        }
    }

    @Override
    public int getApiCode() {
        return 71;
    }

    @Override
    public Type getResponseType() {
        return BraravikXAuthJson.class;
    }

    @Override
    public String getEndpointName() {
        return "xauth";
    }

    @Override
    public boolean requiresAuth() {
        return false;
    }
    
    @Override
    public BraravikHttpMethod getHttpMethod() {
        return BraravikHttpMethod.POST;
    }

    private XAuthRequest(BraravikClient braravikClient) {
        super(braravikClient);
        setSubPath("user/xauth");
    }
}
