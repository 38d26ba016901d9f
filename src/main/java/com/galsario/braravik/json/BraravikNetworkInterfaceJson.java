/*
 * This is one network interface as parsed from or written to JSON: IP and MAC addresses, a key, a
 * kind, a name and a port. It has setters for building it in code, and the field names match the
 * snake_case keys directly.
 */
package com.galsario.braravik.json;

public class BraravikNetworkInterfaceJson {
    /**
     * kind is held as a plain String, and nothing here converts it to this Type enum.
     */
    public enum Type {LAN, RELAY, WLAN}

    private String ip_addr;
    private String key;
    private String kind;
    private String mac_addr;
    private String name;
    private Integer port;

    public String getIpAddr() {
        return ip_addr;
    }

    public String getKey() {
        return key;
    }

    public String getKind() {
        return kind;
    }

    public String getMacAddr() {
        return mac_addr;
    }

    public String getName() {
        return name;
    }

    /**
     * This maps a null port to 0, so callers get an int without a null check. After setPort(null)
     * it also reads back 0.
     */
    public int getPort() {
        return this.port != null ? this.port : 0;
    }

    public void setIpAddr(String ip_addr) {
        this.ip_addr = ip_addr;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setKind(String kind) {
        this.kind = kind;
    }

    public void setMacAddr(String mac_addr) {
        this.mac_addr = mac_addr;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPort(Integer port) {
        this.port = port;
    }
}
