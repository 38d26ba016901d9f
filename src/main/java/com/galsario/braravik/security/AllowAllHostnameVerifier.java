/*
 * Hostname verifier that accepts every host name for every session, since verify returns true
 * unconditionally.
 */
package com.galsario.braravik.security;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

public class AllowAllHostnameVerifier implements HostnameVerifier {

    @Override
    public boolean verify(String s, SSLSession sslSession) {
        return true;
    }
}
