package com.galsario.remote.lookup;

/**
 * Supplies a lookup run with its persistence store, address config and status-code parsing.
 */
public interface LookupEnvironment {

    LookupPersist getRepository();

    ServerAddressFactory.Config getHttpConfigBuilder();

    int parseStatusCode(String errData);
}
