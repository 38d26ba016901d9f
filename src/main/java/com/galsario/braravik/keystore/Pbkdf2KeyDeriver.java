/*
 * Derives a SecretKey from a password, a salt, an iteration count and a key length in bits through
 * a JCA SecretKeyFactory. The algorithm name must be set with the chained setAlgorithm before
 * deriveKey is called. An unknown algorithm name or a rejected spec is logged, and deriveKey
 * returns null.
 */
package com.galsario.braravik.keystore;

import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Pbkdf2KeyDeriver implements KeyDeriver {

    private final static Logger LOGGER = LoggerFactory.getLogger("ST-Braravik");

    private final KeySpec keySpec;
    /**
     * Stays null until setAlgorithm is called. SecretKeyFactory.getInstance with a null name
     * throws NullPointerException, which deriveKey does not catch.
     */
    private String algorithm;

    public Pbkdf2KeyDeriver(char[] password, byte[] salt, int iterations, int keyLength) {
        this.keySpec = new PBEKeySpec(password, salt, iterations, keyLength);
    }

    public Pbkdf2KeyDeriver setAlgorithm(String algorithm){
        this.algorithm = algorithm;
        return this;
    }

    @Override
    public SecretKey deriveKey() {
        if (this.keySpec == null) {
            return null;
        }
        try {
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(this.algorithm);
            return keyFactory.generateSecret(this.keySpec);
        } catch (NoSuchAlgorithmException e) {
            LOGGER.error("Exception\n", e);
        } catch (InvalidKeySpecException e) {
            LOGGER.error("Exception\n", e);
        }
        return null;
    }
}
