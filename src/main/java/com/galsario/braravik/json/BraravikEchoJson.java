/*
 * Carries the token, port and public_ip values read by Gson; missing keys leave the matching
 * getter null.
 */
package com.galsario.braravik.json;

public class BraravikEchoJson {
    private String token;
    private Integer port;
    private String public_ip;

    public Integer getPort() {
        return port;
    }

    public String getPublicIp() {
        return public_ip;
    }

    public String getToken() {
        return token;
    }
}
