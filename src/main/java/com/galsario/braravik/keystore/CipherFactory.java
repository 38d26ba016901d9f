package com.galsario.braravik.keystore;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;

public interface CipherFactory {
    /**
     * Creates a configured ENCRYPT mode Cipher object.
     */
    public Cipher createEncryptCipher() throws GeneralSecurityException;

    /**
     * Creates a configured DECRYPT mode Cipher object.
     */
    public Cipher createDecryptCipher() throws GeneralSecurityException;
}
