package com.galsario.braravik.keystore;

import javax.crypto.SecretKey;

/**
 * The interface defines a method create a SecretKey with specific configuration (like derived with block-size or
 * algorithm etc).
 */
public interface KeyDeriver {
    public SecretKey deriveKey();
}
