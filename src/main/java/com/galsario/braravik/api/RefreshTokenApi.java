/*
 * Builds a POST request that refreshes a token without requiring authentication. The private
 * constructor adds email and dev_uuid, and the Builder then adds the refresh token, so the nested
 * Builder is the only way to create one.
 */
package com.galsario.braravik.api;

import com.galsario.braravik.BraravikClient;
import com.galsario.braravik.executor.BraravikHttpRequest.BraravikHttpMethod;
import com.galsario.braravik.json.BraravikRefreshToken;

import java.lang.reflect.Type;

public class RefreshTokenApi extends BraravikApi {
    @Override
    public int getApiCode() { return 65; }

    @Override
    public Type getResponseType() { return BraravikRefreshToken.class; }

    @Override
    public String getEndpointName() { return "refresh_token"; }

    @Override
    public boolean requiresAuth() {
        return false;
    }

    @Override
    public BraravikHttpMethod getHttpMethod() { return BraravikHttpMethod.POST; }

    /**
     * The value sent under "email" is whatever client.getAuthToken() returns, followed by the
     * device UUID.
     */
    private RefreshTokenApi(BraravikClient client) {
        super(client);
        setPath("refresh_token");
        addFormParam("email", client.getAuthToken());
        addFormParam("dev_uuid", client.getDeviceUuid());
    }

    public static class Builder {
        private RefreshTokenApi api;

        /**
         * refresh_token is added after the constructor's two parameters, and build returns this
         * same instance.
         */
        public Builder(BraravikClient client, String refreshToken) {
            api = new RefreshTokenApi(client);
            api.addFormParam("refresh_token", refreshToken);
        }

        public RefreshTokenApi build() {
            return api;
        }
    }
}
