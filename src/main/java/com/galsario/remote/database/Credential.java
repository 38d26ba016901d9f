/*
 * Operating-system login for one user and uuid: account, domain, plain password and an encrypted
 * password as raw bytes, filled through chainable setters. MergeServer converts to and from this
 * record.
 */
package com.galsario.remote.database;

import androidx.annotation.NonNull;

public class Credential implements DbRecord{
    @NonNull
    public final String userId;

    @NonNull
    public final String uuid;


    private String osAcct;

    private String osPwd;

    private String osDomain;

    /**
     * The array reference is stored as given, so the setter and getter share it with the caller
     * without copying.
     */
    private byte[] encryptedPwd;

    public Credential(@NonNull String userId, @NonNull String uuid) {
        this.userId = userId;
        this.uuid = uuid;
    }

    public Credential setOsAcct(String osAcct) {
        this.osAcct = osAcct;
        return this;
    }

    public String getOsAcct() {
        return osAcct;
    }

    public Credential setOsDomain(String osDomain) {
        this.osDomain = osDomain;
        return this;
    }

    public String getOsDomain() {
        return osDomain;
    }

    public Credential setOsPwd(String osPwd) {
        this.osPwd = osPwd;
        return this;
    }

    public String getOsPwd() {
        return osPwd;
    }

    public Credential setEncryptedPwd(byte[] encryptedPwd) {
        this.encryptedPwd = encryptedPwd;
        return this;
    }

    public byte[] getEncryptedPwd() {
        return encryptedPwd;
    }

    @Override
    public String toString() {
        // Prints a fixed placeholder for osPwd and leaves encryptedPwd out, so neither password
        // value appears in this text.
        return "Credential{" +
                "account='" + userId + '\'' +
                ", uuid='" + uuid + '\'' +
                ", osAcct='" + osAcct + '\'' +
                ", osPwd=xxx'" + '\'' +
                ", osDomain='" + osDomain + '\'' +
                '}';
    }
}
