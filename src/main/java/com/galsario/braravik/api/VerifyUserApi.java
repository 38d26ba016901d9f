/*
 * Builds the sign-in request: a PUT to user/verify with no access token, whose reply is parsed as
 * BraravikVerifyJson. The private constructor adds the device, credential and capability fields
 * taken from the client. The nested Builder wraps that request, adds SSO fields when the auth
 * manager reports an SSO login, and offers optional refresh-token and security-check fields before
 * build hands the request back.
 */
package com.galsario.braravik.api;

import com.galsario.braravik.BraravikClient;
import com.galsario.braravik.json.BraravikVerifyJson;
import com.galsario.braravik.keystore.BraravikCipherBean;

import java.lang.reflect.Type;

public class VerifyUserApi extends BraravikApi {
    @Override
    public int getApiCode() {
        return API_CODE_2;
    }

    @Override
    public Type getResponseType() {
        return BraravikVerifyJson.class;
    }

    @Override
    public String getEndpointName() {
        return "signin";
    }

    @Override
    public boolean requiresAuth() {
        return false;
    }

    @Override
    public BraravikHttpMethod getHttpMethod() {
        return BraravikHttpMethod.PUT;
    }

    private VerifyUserApi(BraravikClient client, boolean isAutoLogin) {
        super(client);
        setSubPath("user/verify");

        // The os field carries getRetryCount as decimal text, and the email field below carries
        // getAuthToken.
        addFormParam("os", "" + client.getRetryCount());
        addFormParam("email", client.getAuthToken());
        addFormParam("dev_uuid", client.getDeviceUuid());
        addFormParam("dev_name", client.getDeviceName());
        addFormParam("auto_login", isAutoLogin ? "1" : "0");
        // The same HTTP config is sent twice, once as a long and once as its encoded string.
        addFormParam("capability", "" + client.getHttpConfig().toLong());
        addFormParam("capability_hex", client.getHttpConfig().toEncodedString());

        BraravikCipherBean cipherBean = client.getAuthManager().getKey();
        String authSecret = client.getAuthSecret();
        // The password is encrypted only when a valid key yields an encryptor; otherwise the
        // secret is sent as is. auth_m and auth_i are sent only when the key is valid.
        if (cipherBean != null && cipherBean.isValid()) {
            addFormParam("auth_m", cipherBean.getMethod());
            addFormParam("auth_i", String.valueOf(cipherBean.getIndex()));
            BraravikCipherBean.StringEncryptor encryptor = cipherBean.createEncryptor();
            addFormParam("password", encryptor != null ? encryptor.encrypt(authSecret) : authSecret);
        } else {
            addFormParam("password", authSecret);
        }

        // Each team id is sent only when its getter returns non-null; for example, getMaxRetries
        // of 7 gives stb_team_id=7.
        if (client.getMaxRetries() != null) {
            addFormParam("stb_team_id", String.valueOf(client.getMaxRetries()));
        }
        if (client.getSdkMajor() != null) {
            addFormParam("sos_team_id", String.valueOf(client.getSdkMajor()));
        }
        if (client.getSdkMinor() != null) {
            addFormParam("sta_team_id", String.valueOf(client.getSdkMinor()));
        }
        String serverName = client.getServerName();
        if (serverName != null) {
            addFormParam("on_premise_host", serverName);
        }
    }

    public static class Builder {
        VerifyUserApi api;

        public Builder(BraravikClient client, boolean isAutoLogin) {
            api = new VerifyUserApi(client, isAutoLogin);
            // These fields are added after the constructor's own auth_m, auth_i and password
            // fields, so what the server receives depends on how addFormParam handles a repeated
            // name.
            if (client.getAuthManager().isSsoLogin()) {
                api.addFormParam("auth_m", "sso");
                api.addFormParam("auth_i", "");
                api.addFormParam("password", api.getClient().getAuthSecret());
            }
        }

        /**
         * Returns the wrapped request itself, so builder calls made after build still change it.
         */
        public VerifyUserApi build() {
            return api;
        }

        public Builder addRefreshToken(String refreshToken) {
            api.addFormParam("refresh_token", refreshToken);
            return this;
        }

        /**
         * The trusted flag is sent as 1 or 0.
         */
        public Builder addSecurityCheck(String method, String code, boolean trusted) {
            api.addFormParam("security_method", method);
            api.addFormParam("security_code", code);
            api.addFormParam("security_trust", trusted ? "1" : "0");
            return this;
        }
    }
}
