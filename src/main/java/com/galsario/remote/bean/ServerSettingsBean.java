/*
 * Holds one server's settings (name, URL, key and an enabled flag), each with a getter and setter;
 * the fields start as null or false.
 */
package com.galsario.remote.bean;

public class ServerSettingsBean {
    static final long serialVersionUID = 1L;

    private String serverName   = null;
    private String serverUrl    = null;
    private boolean enabled     = false;
    private String serverKey    = null;
    
    public ServerSettingsBean() {
    }

    public String getServerName() {
        return serverName;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public boolean getEnabled() {
        return enabled;
    }

    public String getServerKey() {
        return serverKey;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public void setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    /**
     * Takes a string rather than a boolean: only exactly "1" enables, while "0", "true", "01" or
     * null all disable.
     */
    public void setEnabled(String value) {
        if(value != null)
            this.enabled = value.equals("1");
        else
            this.enabled = false;
    }

    public void setServerKey(String serverKey) {
        this.serverKey = serverKey;
    }
}
