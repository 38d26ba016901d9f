/*
 * Serializable holder for a session's sign-in data: an access token, a user name and password, and
 * two byte arrays. Setters return the same object so values can be chained, and clear drops every
 * reference at once.
 */
package com.galsario.remote.session.builder;

import java.io.Serializable;

public class SessionCredentials implements Serializable {


    /**
     * Fixed so that instances serialized earlier still deserialize; changing it makes those fail
     * with InvalidClassException.
     */
    private static final long serialVersionUID = 1L;
    private String accessToken;
    private String userName;
    private String password;
    private byte[] keyData;
    private byte[] dataBlob;

    public String getAccessToken() {
        return accessToken;
    }

    public String getUserName() {
        return userName;
    }

    public String getPassword() {
        return password;
    }

    /**
     * Returns the stored array itself, so changes made by the caller show up in this object.
     */
    public byte[] getKeyData() {
        return keyData;
    }

    public byte[] getDataBlob() {
        return dataBlob;
    }

    /**
     * Only the references are nulled; strings and arrays held elsewhere keep their contents.
     */
    public void clear() {
        accessToken = null;
        userName = null;
        password = null;
        keyData = null;
        dataBlob = null;
    }

    public SessionCredentials setAccessToken(String accessToken) {
        this.accessToken = accessToken;
        return this;
    }

    public SessionCredentials setUserName(String userName) {
        this.userName = userName;
        return this;
    }

    public SessionCredentials setPassword(String password) {
        this.password = password;
        return this;
    }

    public SessionCredentials setKeyData(byte[] keyData) {
        this.keyData = keyData;
        return this;
    }

    public SessionCredentials setDataBlob(byte[] dataBlob) {
        this.dataBlob = dataBlob;
        return this;
    }
}
