/*
 * Maps a PIN description from JSON through Gson: its code, kind, target, host name, URL,
 * time-to-live and a reusable flag, with a plain getter and setter for each and no validation.
 */
package com.galsario.braravik.json;

import com.google.gson.annotations.SerializedName;

public class BraravikPinInfoJson {

    @SerializedName("kind")
    private int kind;

    /**
     * Kept as a String rather than a number, and stored exactly as the setter or the JSON supplies
     * it.
     */
    @SerializedName("pin_code")
    private String pinCode;

    /**
     * Primitive boolean, so a missing reusable key reads as false.
     */
    @SerializedName("reusable")
    private boolean reusable;

    @SerializedName("target")
    private String target;

    @SerializedName("pin_fqdn")
    private String pinFqdn;

    /**
     * An int with no unit stated in this class; a missing pin_ttl key reads as 0.
     */
    @SerializedName("pin_ttl")
    private int pinTtl;

    @SerializedName("pin_url")
    private String pinUrl;

    public int getKind() {
        return kind;
    }

    public String getPinCode() {
        return pinCode;
    }

    public String getPinFqdn() {
        return pinFqdn;
    }

    public int getPinTtl() {
        return pinTtl;
    }

    public String getPinUrl() {
        return pinUrl;
    }

    public String getTarget() {
        return target;
    }

    public boolean isReusable() {
        return reusable;
    }

    public void setKind(int kind) {
        this.kind = kind;
    }

    public void setPinCode(String pinCode) {
        this.pinCode = pinCode;
    }

    public void setPinFqdn(String pinFqdn) {
        this.pinFqdn = pinFqdn;
    }

    public void setPinTtl(int pinTtl) {
        this.pinTtl = pinTtl;
    }

    public void setPinUrl(String pinUrl) {
        this.pinUrl = pinUrl;
    }

    public void setReusable(boolean reusable) {
        this.reusable = reusable;
    }

    public void setTarget(String target) {
        this.target = target;
    }
}
