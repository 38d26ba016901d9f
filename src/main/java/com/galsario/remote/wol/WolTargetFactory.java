/*
 * Builds a WolTarget from a ServerInfo's ip, mac and port, only when its listen port is 0; a null
 * server or any other listen port throws IllegalArgumentException.
 */
package com.galsario.remote.wol;

import androidx.annotation.Nullable;

import com.galsario.remote.bean.ServerInfo;

public class WolTargetFactory {

    public static WolTarget fromServer(@Nullable ServerInfo server) throws IllegalArgumentException {
        if (server==null) throw new IllegalArgumentException("Server should not be null");
        final String ip = server.getIp();
        final byte[] mac = server.getMacAddress();
        final int    port = server.getPort();
        final int netType = server.getListenPort();
        // The listen port acts as the network-type check, and zero is the only value accepted;
        // invalid ip, mac or port still throw from the WolTarget constructor.
        if (netType==0) return new WolTarget(ip, mac, port);

        throw new IllegalArgumentException("Target network type should be NET_LAN");
    }
}
