/*
 * Wraps a single BraravikServerJson in a server field; getServer returns null until it is set or
 * deserialized.
 */
package com.galsario.braravik.json;

public class BraravikServerNodeJson {
    private BraravikServerJson server;

    public BraravikServerNodeJson() {}

    public BraravikServerJson getServer() {
        return server;
    }

    public void setServer(BraravikServerJson server) {
        this.server = server;
    }
}
