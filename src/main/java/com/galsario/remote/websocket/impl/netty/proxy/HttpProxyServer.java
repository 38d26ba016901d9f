/*
 * Describes an HTTP proxy and builds Netty HttpProxyHandler instances for it, aimed at the same
 * resolved host as the base class but on securedPort rather than port.
 */
package com.galsario.remote.websocket.impl.netty.proxy;

import io.netty.handler.codec.http.EmptyHttpHeaders;
import io.netty.handler.proxy.HttpProxyHandler;
import io.netty.handler.proxy.ProxyHandler;

import java.net.InetSocketAddress;
import java.net.UnknownHostException;

public class HttpProxyServer extends ProxyServer {
    private final String proxyUser;
    private final String proxyPassword;

    private final int securedPort;
    private final InetSocketAddress securedAddress;

    public HttpProxyServer(String host, int port, int securedPort, String user, String password) throws UnknownHostException {
        super(host, port);
        this.securedPort = securedPort;
        this.proxyUser = user;
        this.proxyPassword = password;

        // Reuses the address resolved by ProxyServer, so no second DNS lookup happens; the base
        // port plays no part in createProxyHandler.
        this.securedAddress = new InetSocketAddress(address, securedPort);
    }

    public final int getSecuredPort() {
        return securedPort;
    }


    @Override
    public ProxyHandler createProxyHandler() {
        if(null != proxyUser && null != proxyPassword) {
            return new HttpProxyHandler(securedAddress, proxyUser, proxyPassword, EmptyHttpHeaders.INSTANCE, true);
        } else {
            return new HttpProxyHandler(securedAddress);
        }
    }

    @Override
    public String toString() {
        return "HttpProxyServer{" +
            "proxyUser='" + proxyUser + '\'' +
            ", proxyPwd='" + proxyPassword + '\'' +
            ", securedPort=" + securedPort +
            ", securedAddress=" + securedAddress +
            '}';
    }
}
