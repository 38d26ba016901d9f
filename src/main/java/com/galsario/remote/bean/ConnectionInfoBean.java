/*
 * Holds the state of one connection as a serializable object: three status flags (connected,
 * ready, active), a session label, and four strings for host, token, region and address, each read
 * and written through a plain getter and setter. The setters do no validation, so the flags can be
 * set in any combination and the strings may be null.
 */
package com.galsario.remote.bean;

import java.io.Serializable;

public class ConnectionInfoBean implements Serializable {
    private static final long serialVersionUID = 1L;

    private String sessionLabel = null;
    private boolean connected   = false;
    private boolean ready       = false;
    private boolean active      = false;

    private String host         = null;
    private String token        = null;
    private String region       = null;
    private String address      = null;
    
    /**
     * Public and without accessors, unlike the other fields; it starts true while every other flag
     * starts false.
     */
    public boolean visible      = true;

    
    public ConnectionInfoBean() {
        super();
    }

    public String getSessionLabel() {
        return sessionLabel;
    }

    public boolean getActive() {
        return active;
    }

    public boolean getConnected() {
        return connected;
    }

    public boolean getReady() {
        return ready;
    }

    public String getHost() {
        return host;
    }

    public String getToken() {
        return token;
    }

    public String getRegion() {
        return region;
    }

    public String getAddress() {
        return address;
    }

    public void setSessionLabel(String sessionLabel) {
        this.sessionLabel = sessionLabel;
    }

    public void setActive(boolean active) {
        this.active = active;
    }
    
    public void setConnected(boolean connected) {
        this.connected = connected;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
