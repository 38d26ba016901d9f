/*
 * Maps a wake-up target's IP address, MAC address and port from JSON keys that match the field
 * names; port stays null when the key is absent.
 */
package com.galsario.braravik.json;

public class BraravikWakeupJson {

    private String ip_addr;
    private String mac_addr;
    private Integer port;

    public String getIpAddr() {
        return ip_addr;
    }

    public String getMacAddr() {
        return mac_addr;
    }

    public Integer getPort() {
        return port;
    }
}
