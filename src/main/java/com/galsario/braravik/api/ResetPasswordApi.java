/*
 * Builds a password reset request that places the email, Base64-encoded, in the path under
 * "user/resetpw", with authentication not required.
 */
package com.galsario.braravik.api;

import com.google.common.io.BaseEncoding;
import com.galsario.braravik.BraravikClient;

import java.util.Locale;

public class ResetPasswordApi extends BraravikApi {
    @Override
    public int getApiCode() {
        return 14;
    }

    @Override
    public String getEndpointName() {
        return "reset_pw";
    }

    @Override
    public boolean requiresAuth() {
        return false;
    }

    public ResetPasswordApi(BraravikClient client, String email) {
        super(client);

        String email64 = BaseEncoding.base64().encode(email.getBytes());
        setPath(String.format(Locale.US, "user/resetpw/%s", email64));
    }
}
