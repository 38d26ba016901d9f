/*
 * Produces a header of the form "<method>:<index> <encrypted credential>". The credential is the
 * base64 of "username:password", encrypted with an encryptor the cipher key creates. The encrypted
 * value is computed on first use and then cached.
 */
package com.galsario.braravik.auth;

import com.google.common.io.BaseEncoding;

import com.galsario.braravik.keystore.BraravikCipherBean;

import java.io.UnsupportedEncodingException;

import annotations.SimpleMarker;
import annotations.FieldAnnotation;

import static app.util.UrlUtils.isEmpty;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BasicKeyAuth extends AuthProvider {
    private final static Logger log = LoggerFactory.getLogger("ST-Braravik");
    private String encodedCredential;
    @FieldAnnotation
    private final BraravikCipherBean key;

    public BasicKeyAuth(String username, String password, @FieldAnnotation BraravikCipherBean key) {
        this.username = username;
        this.password = password;
        // key is used without a null check by createEncryptor, isValid and getMethod. AuthManager
        // builds this class only when its key is non-null.
        this.key = key;
        this.encodedCredential = null;
    }

    private String getEncodedCredential() {
        // Caching holds because username, password and key are fixed at construction. When the key
        // yields no encryptor, the error is logged and an empty string is stored.
        if (isEmpty(encodedCredential)) {
            final String basicCredential = getBasicCredential();
            final BraravikCipherBean.StringEncryptor encryptor = key.createEncryptor();
            if (encryptor != null) {
                encodedCredential = encryptor.encrypt(basicCredential);
            } else {
                log.error("Unsupported method:{} to generate encoded credential", key.getMethod());
                encodedCredential = "";
            }
        }

        return encodedCredential;
    }

    @SimpleMarker
    public String getMethodAndKey() throws IllegalArgumentException {
        // This check runs on every getAuthorization call, so an invalid key throws
        // IllegalArgumentException to the caller.
        if(!key.isValid()){
            throw new IllegalArgumentException("Illegal method or key");
        }
        return key.getMethod()+":"+ key.getIndex();
    }

    /**
     * Return the encoded "username:password" credential, or null on failure.
     * @return
     */
    @SimpleMarker
    public String getBasicCredential() {
        try {
            // Java requires UTF-8 support, so the catch branch that returns null is not expected
            // to run.
            return BaseEncoding.base64().encode(
                    (username + ":" + password)
                            .getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            log.error("getBasicPlainAuthKey exception:\n", e);
            return null;
        }
    }

    @Override
    public String getAuthorization() throws IllegalArgumentException {
        if (isEmpty(username) || isEmpty(password)) {
            return null;
        } else {
            // Java evaluates the concatenation left to right, so getMethodAndKey runs, and can
            // throw, before any encryption is attempted.
            return getMethodAndKey() + " " + getEncodedCredential();
        }
    }


    @Override
    public BraravikCipherBean getKey() {
        return key;
    }
}
