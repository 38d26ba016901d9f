/*
 * Produces an HTTP Basic authorization header from a username and password. It keeps the inherited
 * defaults, so isReady stays false.
 */
package com.galsario.braravik.auth;

import com.google.common.io.BaseEncoding;

import java.nio.charset.StandardCharsets;

import static app.util.UrlUtils.isEmpty;

public class BasicAuth extends AuthProvider {

    public BasicAuth(String username, String password) {
        this.username = username;
        this.password = password;
    }

    private String encodeBasic(String username, String password) {
        return BaseEncoding.base64().encode((username + ":" + password).getBytes(StandardCharsets.UTF_8));
    }


    /**
     * Returns the assembled basic auth header in format: Basic encoded_string("username:password")
     *
     */
    @Override
    public String getAuthorization() {
        if (isEmpty(username) || isEmpty(password)) {
            return null;
        }
        // The value is encoded anew on each call from UTF-8 bytes; for example, "user" and "pass"
        // give "Basic dXNlcjpwYXNz".
        return "Basic " + encodeBasic(username, password);
    }
}
