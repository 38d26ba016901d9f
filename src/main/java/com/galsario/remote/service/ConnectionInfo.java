package com.galsario.remote.service;

/**
 * Read-only description of a connection target and its user, mode and token.
 */
public interface ConnectionInfo {

    int getType();

    boolean isSecure();

    String getAddress();

    int getPort();

    String getHost();

    CharSequence getLabel();

    boolean isEnabled();

    String getUser();

    int getMode();

    String getToken();
}
