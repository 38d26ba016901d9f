/*
 * Token-based provider whose header is "T1 " followed by the base64 of "<client auth
 * token>:<token>"; the client's auth token is stored as username. It reports itself started as
 * soon as a state listener is attached. It exposes the token through a TokenInfo built once at
 * construction.
 */
package com.galsario.braravik.auth;

import com.google.common.io.BaseEncoding;

import com.galsario.braravik.BraravikClient;

import static app.util.UrlUtils.isEmpty;

public class TokenAuth extends AuthProvider {

    public static class TokenInfo extends AuthToken {
        private final String token;

        public TokenInfo(String token) {
            this.token = token;
        }

        @Override
        public int getType() {
            return 1;
        }

        public String getToken() {
            return token;
        }
    }

    private String token;
    private TokenInfo tokenInfo;

    public TokenAuth(BraravikClient client, String token) {
        this.username = client.getAuthToken();
        this.token = token;
        this.tokenInfo = new TokenInfo(token);
    }

    private  String encodeToken(String token, String username) {
        // getBytes() without a charset uses the platform default encoding. Non-ASCII values can
        // therefore encode differently from BasicAuth's UTF-8.
        return BaseEncoding.base64().encode((username + ":" + token).getBytes());
    }

    @Override
    public void setStateListener(StateListener listener)
    {
        super.setStateListener(listener);
        // onStart fires at once on attach. Under AuthManager this sets the relay to started, so
        // its delegate sees onStart with no further event.
        if (listener != null) {
            // Always call onStart for StateListener
            listener.onStart();
        }
    }

    @Override
    public String getAuthorization()
    {
        // Only the token is checked here. A null client token is concatenated as the text "null",
        // while isReady reports false for that case.
        if (isEmpty(token)) {
            return null;
        } else {
            return "T1 " + encodeToken(token, username);
        }
    }

    @Override
    public AuthToken getAuthInfo() {
        return tokenInfo;
    }

    @Override
    public boolean isReady() {
        return token != null && username != null;
    }
}
