/*
 * Carries a user name, a domain and a nullable logon-now flag as a Gson-mapped JSON object, read
 * and written through plain accessors with no checks.
 */
package com.galsario.braravik.json;

import com.google.gson.annotations.SerializedName;

public class BraravikOSLogon {

    @SerializedName("user")
    private String user;

    @SerializedName("domain")
    private String domain;

    @SerializedName("logon_now")
    private Boolean logon_now;

    public String getDomain() {
        return domain;
    }

    public Boolean getLogonNow() {
        return logon_now;
    }

    public String getUser() {
        return user;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    /**
     * Sets the same logon_now field that getLogonNow returns; since it is a Boolean, null is
     * stored as given.
     */
    public void setLogoNow(Boolean logon_now) {
        this.logon_now = logon_now;
    }

    public void setUser(String user) {
        this.user = user;
    }
}
