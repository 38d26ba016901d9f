/*
 * Maps aes_key by annotation and secrets by field name. Only Gson can set aesKey, while secrets
 * also has a setter.
 */
package com.galsario.braravik.json;

import com.google.gson.annotations.SerializedName;

public class BraravikVaultJson {

    @SerializedName("aes_key")
    private String aesKey;
    private String secrets;

    public String getAesKey() {
        return aesKey;
    }

    public String getSecrets() {
        return secrets;
    }

    public void setSecrets(String secrets) {
        this.secrets = secrets;
    }
}
