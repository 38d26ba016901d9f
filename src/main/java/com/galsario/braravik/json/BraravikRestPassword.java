/*
 * Holds a message and a reset URL read from JSON, and checks that both arrived.
 */
package com.galsario.braravik.json;

import app.util.UrlUtils;

import com.google.gson.annotations.SerializedName;

public class BraravikRestPassword {
    private String message;
    @SerializedName("reset_url")
    private String resetUrl;

    /**
     * Sets both fields to empty strings rather than null.
     */
    public void clear() {
        this.message = "";
        this.resetUrl = "";
    }

    public String getMessage() {
        return this.message;
    }

    public String getResetUrl() {
        return this.resetUrl;
    }

    /**
     * Returns true only when UrlUtils.isEmpty rejects neither the message nor the reset URL.
     */
    public boolean isValid() {
        boolean bool;
        if (!UrlUtils.isEmpty(this.message) && !UrlUtils.isEmpty(this.resetUrl)) {
            bool = true;
        } else {
            bool = false;
        }
        return bool;
    }
}
