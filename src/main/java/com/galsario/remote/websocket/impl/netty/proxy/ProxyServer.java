/*
 * Base for proxy descriptions: resolves the proxy host once at construction and leaves building
 * the Netty ProxyHandler to subclasses.
 */
package com.galsario.remote.websocket.impl.netty.proxy;

import io.netty.handler.proxy.ProxyHandler;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;

public abstract class ProxyServer {
    protected final String host;
    protected final int port;
    protected final InetSocketAddress socketAddress;


    /**
     * Package-private so subclasses in this package can build further socket addresses from it.
     */
    final InetAddress address;

    protected ProxyServer(String host, int port) throws UnknownHostException {
        this.host = host;

        // A host name triggers a blocking DNS lookup, and a failed lookup throws
        // UnknownHostException, so construction fails instead of keeping an unresolved address.
        this.address = InetAddress.getByName(host);

        this.port = port;
        this.socketAddress = new InetSocketAddress(address, port);
    }

    public final InetSocketAddress getSocketAddress() {
        return socketAddress;
    }

    public final String getHost() {
        return host;
    }

    public final int getPort() {
        return port;
    }

    public abstract ProxyHandler createProxyHandler();

}
