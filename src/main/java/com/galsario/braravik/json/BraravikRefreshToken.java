/*
 * Gson holder for an access token string and its TTL, a long that reads 0 when absent.
 */
package com.galsario.braravik.json;

public class BraravikRefreshToken {
    private String access_token;
    private long access_token_ttl;

    public String getAccessToken() {
        return access_token;
    }

    public long getAccessTokenTTL() {
        return access_token_ttl;
    }
}
