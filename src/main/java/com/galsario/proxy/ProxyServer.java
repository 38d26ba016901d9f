/*
 * Runs a TCP listener whose settings live in one ProxyConfig owned by the server. configure merges
 * new settings into that config. start binds with a one-thread acceptor group and a default-size
 * worker group and blocks until bound. stop closes the listener and shuts both groups down. start
 * and stop are synchronized and keyed on bindFuture, so a repeated start, or a stop before start,
 * only logs a warning.
 */
package com.galsario.proxy;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelOption;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.nio.NioServerSocketChannel;

import java.net.InetSocketAddress;
import java.net.Proxy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProxyServer {
    /**
     * Every class here logs under this one name.
     */
    public static final String C_LOG_TAG = "ST-H2W";
    
    /**
     * These user events are fired through remote pipelines. REMOTE_READY is fired after the two
     * channels are linked, and REMOTE_FAILED when the remote connection raises an exception.
     */
    public enum ProxyEvent {
        REMOTE_READY,
        REMOTE_FAILED,
    }

    public static final String WEBSOCKET_URI_HEADER = "X-SP-WebSocketURI";

    /**
     * This is the default WebSocket subprotocol offered in the client handshake.
     */
    public static final String SUB_PROTOCOL = "com.galsario.remote";

    /**
     * Boxed fields may be null, which configure reads as "keep the current value". The primitive
     * timeouts and proxy are always copied.
     */
    public static class ProxyConfig {
        public String           bindAddress     = "127.0.0.1";
        /**
         * Port 0 lets the OS choose a port; getPort reports the one actually bound.
         */
        public Integer          bindPort        = 0;

        public int              wsConnectTimeout = 5000;
        /**
         * This is in milliseconds, 120000 by default. It is used as the read timeout, and half of
         * it as the ping interval.
         */
        public int              wsTimeout        = 2 * 60 * 1000;

        public Boolean          wsVerify        = true;
        public String           wsSubProtocol   = ProxyServer.SUB_PROTOCOL;

        /**
         * null means a direct connection; only a proxy of type HTTP is ever applied.
         */
        public Proxy            proxy;
        public String           remark;
        public String           note;


        public ProxyConfig(){}

        public ProxyConfig(int localPort) {
            this.bindPort = localPort;
        }

        public ProxyConfig(String localBindAddr, int localPort) {
            this(localPort);
            this.bindAddress = localBindAddr;
        }

        public boolean isHttpProxy() {
            return null!= proxy && proxy.type() == Proxy.Type.HTTP;
        }

        @Override
        public String toString() {
            return "<@" + Integer.toHexString(hashCode()) +
                    (" bindAddress:" + bindAddress) +
                    (" bindPort:" + bindPort) +
                    (" wsConnectTimeout:" + wsConnectTimeout) +
                    (" wsTimeout:" + wsTimeout) +
                    (" wsVerify:" + wsVerify) +
                    (" wsSubProtocol:<" + wsSubProtocol + ">") +
                    (" wsProxy:<" + proxy +  ">") +
                    ">";
        }
    }



    private static final Logger logger = LoggerFactory.getLogger(C_LOG_TAG);

    private EventLoopGroup bossGroup;
    private EventLoopGroup workerGroup;

    /**
     * The config is final and is updated in place, so references handed out by getConfig see later
     * configure calls.
     */
    private final ProxyConfig  config = new ProxyConfig();
    private ChannelFuture  bindFuture;

    public ProxyServer() {
        logger.trace("<init>");
    }

    public ProxyConfig getConfig() {
        return config;
    }


    public synchronized ProxyServer configure(ProxyConfig newConfig) {
        String newBindAddress = newConfig.bindAddress;
        if(newBindAddress != null) {
            config.bindAddress = newBindAddress;
        }
        Integer newPort = newConfig.bindPort;
        if(newPort != null) {
            config.bindPort = newPort;
        }

        Boolean newWsVerify = newConfig.wsVerify;
        if(newWsVerify != null) {
            config.wsVerify = newWsVerify;
        }
        String newWsSubProtocol = newConfig.wsSubProtocol;
        if(newWsSubProtocol != null) {
            config.wsSubProtocol = newWsSubProtocol;
        }

        String newRemark = newConfig.remark;
        if(newRemark != null) {
            config.remark = newRemark;
        }

        String newNote = newConfig.note;
        if(newNote != null) {
            config.note = newNote;
        }

        // these are always copied
        // null indicates no proxy
        config.proxy = newConfig.proxy;
        config.wsConnectTimeout = newConfig.wsConnectTimeout;
        config.wsTimeout = newConfig.wsTimeout;

        return this;
    }

    /**
     * Before start, bindFuture is null and the resulting exception falls back to the configured
     * port. With bindPort 0 this gives 0 before start and the OS-assigned port after start.
     */
    public int getPort() {
        try {
            InetSocketAddress localAddress = (InetSocketAddress)bindFuture.channel().localAddress();
            return localAddress.getPort();
        } catch (Exception e) {
            // local listening error, just return user configured port
            logger.warn("Failed to get port - {}", e.getMessage());
            return config.bindPort;
        }
    }

    /**
     * This needs a started server. It presents the listening socket as an HTTP proxy address.
     */
    public Proxy getProxy() {
        return new Proxy(Proxy.Type.HTTP, bindFuture.channel().localAddress());
    }

    public synchronized ProxyServer start() {
        if(bindFuture!= null) {
            logger.warn("already started");
            return this;
        }

        InetSocketAddress address = new InetSocketAddress(config.bindAddress, config.bindPort);
        logger.info("start address=<{}>", address);

        // One thread accepts connections, and the worker group handles the accepted channels.
        bossGroup = new NioEventLoopGroup(1);
        workerGroup = new NioEventLoopGroup();
        ServerBootstrap b = new ServerBootstrap();

        // syncUninterruptibly blocks until the bind finishes and rethrows a bind failure. In that
        // case the assignment never happens and bindFuture stays null, so start can be called
        // again.
        bindFuture = b.group(bossGroup, workerGroup)
          .channel(NioServerSocketChannel.class)
          .childHandler(new FileResource(config))
          .childOption(ChannelOption.SO_KEEPALIVE, true)
          .bind(address).syncUninterruptibly();

        // update actually address
        InetSocketAddress localAddress = (InetSocketAddress) bindFuture.channel().localAddress();
        logger.info("started address=<{}:{}>", localAddress.getHostString(), localAddress.getPort());
        return this;
    }


    /**
     * The listener is closed and awaited before the event loops shut down, and the fields are
     * reset so a later start builds everything anew.
     */
    public synchronized ProxyServer stop() {
        logger.trace("stop");
        if(bindFuture == null) {
            logger.warn("not started");
            return this;
        }

        bindFuture.channel().close().syncUninterruptibly();
        logger.trace("close sync");
        bindFuture.channel().closeFuture().syncUninterruptibly();
        logger.trace("close future sync");
        bossGroup.shutdownGracefully().syncUninterruptibly();
        workerGroup.shutdownGracefully().syncUninterruptibly();
        bossGroup = null;
        workerGroup = null;
        bindFuture = null;
        return this;
    }
}
