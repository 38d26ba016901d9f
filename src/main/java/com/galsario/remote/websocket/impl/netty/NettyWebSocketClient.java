/*
 * Connects to a WebSocket server through Netty and turns connection events into the status codes
 * kept by the base class. init must run first to reach status 1. connect is allowed only from 1 or
 * 7; it builds a fresh event loop, an optional TLS context and HTTP proxy handler, and a channel
 * pipeline ending in a NettyWebSocketConnection. That connection reports back through
 * connectionListener, which moves the status from 2 to 3 to 4, or to 5 on error. close steps
 * through 6 to 7 and shuts the event loop down. Until the handshake completes the connection field
 * stays null, so sendText and setPingInterval only affect live channels.
 */
package com.galsario.remote.websocket.impl.netty;

import com.galsario.remote.utils.StringUtils;
import com.galsario.remote.websocket.WebSocketContext;
import com.galsario.remote.websocket.impl.AbstractWebSocketClient;
import com.galsario.remote.websocket.impl.netty.proxy.HttpProxyServer;

import com.galsario.remote.websocket.WebSocketClient;

import com.galsario.remote.websocket.listener.ClientListener;
import com.galsario.remote.websocket.listener.ClientStatusListener;

import io.netty.bootstrap.Bootstrap;
import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.netty.handler.codec.http.DefaultHttpHeaders;
import io.netty.handler.codec.http.HttpClientCodec;
import io.netty.handler.codec.http.HttpHeaders;
import io.netty.handler.codec.http.HttpObjectAggregator;
import io.netty.handler.codec.http.websocketx.PingWebSocketFrame;
import io.netty.handler.codec.http.websocketx.WebSocketClientHandshakerFactory;
import io.netty.handler.codec.http.websocketx.WebSocketClientProtocolHandler;
import io.netty.handler.codec.http.websocketx.WebSocketVersion;
import io.netty.handler.proxy.ProxyHandler;
import io.netty.handler.ssl.SslContext;
import io.netty.handler.ssl.SslContextBuilder;
import io.netty.handler.timeout.IdleState;
import io.netty.handler.timeout.IdleStateEvent;
import io.netty.handler.timeout.IdleStateHandler;

import java.net.UnknownHostException;
import java.util.AbstractMap;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NettyWebSocketClient extends AbstractWebSocketClient implements WebSocketClient {
    private static final Logger logger = LoggerFactory.getLogger("ST-WS-Netty");

    private static final boolean FLAG_ENABLED = true;

    private static final String IDLE_HANDLER_NAME = "IdleStateHandler";
    private static final String HTTP_CODEC_HANDLER_NAME = "HttpClientCodecHandler";
    private static final String PROXY_HANDLER_NAME = "HttpProxyHandler";
    private static final String SSL_HANDLER_NAME = "SslHandler";

    /**
     * Written on the Netty event loop when the handshake completes and read on caller threads,
     * hence volatile. It is null before the handshake and after close.
     */
    private volatile WebSocketConnection connection;
    private volatile EventLoopGroup eventLoopGroup;

    /**
     * Used as the writer-idle time of IdleStateHandler. Netty treats 0 as disabled, so no
     * keep-alive pings are sent until setPingInterval gives a positive value.
     */
    private long pingInterval = 0;

    /**
     * Adapts connection callbacks from the Netty thread into status changes and forwards ping,
     * pong and text to the outer client's listener.
     */
    private final NettyWebSocketUtils.ConnectionListener connectionListener = new NettyWebSocketUtils.ConnectionListener() {

        @Override
        public void onPing() {
            NettyWebSocketClient.this.onPing();
        }

        @Override
        public void onPong() {
            NettyWebSocketClient.this.onPong();
        }

        @Override
        public void onHandshakeComplete(WebSocketConnection connection) {
            // The connection is stored before the status becomes 4, so a status listener that
            // sends as soon as it sees "connected" finds a connection to write to.
            NettyWebSocketClient.this.connection = connection;
            // connected
            NettyWebSocketClient.this.changeStatus(4, 0);
        }

        @Override
        public void onError(int error) {
            // disconnected
            changeStatus(5, error);
        }

        // Reads the shared status without locking. The check against 2 keeps a late connect result
        // from moving the client back from 4 to 3.
        @Override
        public void onSocketConnected() {
            // handshaking, unless the handshake completed before this connect result came
            if (status == 2) {
                changeStatus(3, 0);
            }
        }

        @Override
        public void onMessage(String text) {
            NettyWebSocketClient.this.onMessage(text);
        }
    };

    /**
     * Builds a proxy handler from the JVM properties http.proxyHost and http.proxyPort. For
     * example, a host "proxy" and port "8080" give a handler for port 8080. A missing port keeps
     * -1 and gives null. A port of "0" also gives null. A non-numeric port or an unresolvable host
     * is logged and gives null, so connect then goes direct.
     */
    private ProxyHandler createProxyHandler() {
        String host = System.getProperty("http.proxyHost");
        int port = -1;
        String portValue = System.getProperty("http.proxyPort");

        if (!StringUtils.isEmpty(portValue)) {
            try {
                port = Integer.parseInt(portValue);
            } catch (NumberFormatException e) {
                logger.error("WebSocketNetty Parser system http.proxyPort:\n", e);
                return null;
            }
        }

        if ((host != null) && (port > 0)) {
            try {
                HttpProxyServer httpProxyServer = new HttpProxyServer(host, port, port,
                        getConfig().getOrigin(), getConfig().getSubprotocol());
                return httpProxyServer.createProxyHandler();
            } catch (UnknownHostException e) {
                logger.error("WebSocketNetty create HttpProxyServer:\n", e);
                return null;
            }
        }
        return null;
    }

    /**
     * A message is dropped without notice when no handshake-complete connection exists.
     */
    @Override
    public void sendText(String text) {
        WebSocketConnection c = this.connection;
        if (c != null) {
            c.sendText(text);
        }
    }

    @Override
    public void close(boolean waitEnded) {
        logger.debug("WSClientImplNetty close+, waitClose:{}", waitEnded);

        // Synchronized with connect so that a close cannot interleave with a connect that is
        // setting up the event loop.
        synchronized (this) {
            // closing
            changeStatus(6, 0);

            if (connection != null) {
                // Passing waitEnded=true blocks until the channel has closed; false only starts
                // the close.
                connection.close(waitEnded);
                connection = null;
            }


            try {
                if (eventLoopGroup != null) {
                    // Starts a graceful shutdown without waiting for it to finish; the event loop
                    // threads end afterwards.
                    eventLoopGroup.shutdownGracefully();
                }
            } catch (Exception e) {
                logger.error("WSClientImplNetty eventLoop shutdown exception:\n", e);
            }
            // closed
            changeStatus(7, 0);
        }
        logger.debug("WSClientImplNetty close-");
    }

    @Override
    public synchronized boolean connect(final WebSocketContext config) {
        logger.trace("");

        // only from initialized (1) or closed (7)
        if ((status != 1) && (status != 7)) {
            logger.error("WebSocketNetty Illegal status:{}", status);
            return false;
        }

        setConfig(config);

        // The status is still unchanged here, so a null config leaves the client able to retry
        // from 1 or 7.
        if (config == null) {
            logger.error("WebSocketNetty Illegal argument:{}", config);
            return false;
        }

        // connecting
        changeStatus(2, 0);

        // Each connect gets its own event loop group, which close shuts down again.
        eventLoopGroup = new NioEventLoopGroup();

        final SslContext sslContext;


        // TLS is used only for the wss scheme, with the default client trust settings of
        // SslContextBuilder.
        if ("wss".equalsIgnoreCase(config.getServerUri().getScheme()) && FLAG_ENABLED) {
            try {
                sslContext = SslContextBuilder.forClient()
                        .build();
            } catch (SSLException e) {
                logger.error("WebSocketNetty SSLException:\n", e);
                return false;
            }
        } else {
            sslContext = null;
        }

        final HttpHeaders headers = new DefaultHttpHeaders();

        // Each configured header is added to the opening handshake request; duplicate names are
        // kept as separate values.
        for (AbstractMap.SimpleEntry<String, String> h : config.getHeaders()) {
            headers.add(h.getKey(), h.getValue());
        }

        final ProxyHandler proxyHandler = FLAG_ENABLED ? createProxyHandler() : null;

        // A URI without an explicit port uses the default port of its scheme.
        final int serverPort = (config.getServerUri().getPort() != -1) ? config.getServerUri().getPort()
                : ("wss".equalsIgnoreCase(config.getServerUri().getScheme()) ? 443 : 80);

        // One handler instance per connect. The initializer below adds this same object to the
        // channel pipeline, which is why it is cast to ChannelHandler.
        final WebSocketConnection connection = new NettyWebSocketConnection(connectionListener);

        Bootstrap bootstrap = new Bootstrap()
                .group(eventLoopGroup)
                .channel(NioSocketChannel.class)
                .option(ChannelOption.CONNECT_TIMEOUT_MILLIS, config.getConnectTimeout())
                .option(ChannelOption.TCP_NODELAY, true)
                .option(ChannelOption.SO_KEEPALIVE, true)
                .option(ChannelOption.SO_REUSEADDR, true)
                .handler(new ChannelInitializer<SocketChannel>() {
                    @Override
                    protected void initChannel(SocketChannel ch) throws Exception {
                        ChannelPipeline cp = ch.pipeline();
                        // Order matters: the proxy tunnel must be set up on the raw socket first,
                        // TLS then wraps everything above it, and the HTTP codec carries only the
                        // upgrade handshake.
                        if (FLAG_ENABLED && (proxyHandler != null)) {
                            cp.addLast(PROXY_HANDLER_NAME, proxyHandler);
                        }
                        if (FLAG_ENABLED && (sslContext != null)) {
                            cp.addLast(SSL_HANDLER_NAME, sslContext.newHandler(ch.alloc(), config.getServerUri().getHost(), serverPort));
                        }
                        cp.addLast(HTTP_CODEC_HANDLER_NAME, new HttpClientCodec());
                        // Joins the handshake response into one message of at most 8192 bytes of
                        // content.
                        cp.addLast("HttpObjectAggregatorHandler", new HttpObjectAggregator(8192));
                        // Arguments in order: version 13, no subprotocol, extensions allowed, the
                        // custom headers. The two false values stop the protocol handler from
                        // handling close frames itself and from dropping pongs, so both reach the
                        // connection handler. The handshake times out after the same number of
                        // milliseconds as the socket connect.
                        cp.addLast("WebSocketClientProtocolHandler",
                                new WebSocketClientProtocolHandler(
                                        WebSocketClientHandshakerFactory.newHandshaker(config.getServerUri(),
                                                WebSocketVersion.V13, null, true, headers),
                                        false,
                                        false,
                                        config.getConnectTimeout()));

                        cp.addLast("WebSocketConnectionHandler", (ChannelHandler) connection);
                        // Takes the pingInterval current at channel setup. A later setPingInterval
                        // swaps this handler by its name.
                        cp.addLast(IDLE_HANDLER_NAME,
                                new IdleStateHandler(0, pingInterval, 0, TimeUnit.MILLISECONDS));
                        cp.addLast("HeartBeatHandler", new IdlePingHandler());
                    }
                });

        // The result is not awaited here; the connect future is handed to the connection, which
        // reports through connectionListener.
        ChannelFuture connectFuture = bootstrap.connect(config.getServerUri().getHost(), serverPort);

        // Netty also runs listeners added to an already completed future, so an early connect
        // result is not missed; it may then come after the handshake (onSocketConnected).
        connection.watchConnect(connectFuture);

        return true;
    }

    /**
     * Sends a ping only when nothing has been written for the writer-idle time. Any outgoing text
     * resets that timer, so pings fill only quiet periods.
     */
    private static class IdlePingHandler extends ChannelInboundHandlerAdapter {
        @Override
        public void userEventTriggered(ChannelHandlerContext ctx, Object evt) throws Exception {
            // The event is passed on first so that handlers after this one still see it.
            super.userEventTriggered(ctx, evt);

            if (evt instanceof IdleStateEvent) {
                IdleStateEvent event = (IdleStateEvent) evt;
                if (event.state() == IdleState.WRITER_IDLE) {
                    ctx.writeAndFlush(new PingWebSocketFrame(Unpooled.wrappedBuffer(new byte[]{0x08, 0x01, 0x08, 0x01})));
                }
            }
        }
    }

    /**
     * Stores the interval for later connects. On a live channel it also replaces the idle handler
     * in place under the same name, so the new timing takes effect without reconnecting. For
     * example, 30000 means a ping after 30 seconds without writes. Setting the same value again
     * does nothing.
     */
    @Override
    public void setPingInterval(long interval) {
        logger.trace("");

        WebSocketConnection c = this.connection;

        if (pingInterval != interval) {
            pingInterval = interval;

            logger.info("WebSocketNetty set ping: {}ms", pingInterval);

            if ((c != null) && (c.getChannel() != null)) {
                c.getChannel().pipeline().replace(IDLE_HANDLER_NAME, IDLE_HANDLER_NAME, new IdleStateHandler(0, pingInterval, 0, TimeUnit.MILLISECONDS));
            }
        }
    }

    /**
     * Throws while connecting, handshaking, connected, in error or closing. The listeners are set
     * before the status moves to 1, so the new status listener receives that transition. From
     * status 1 no callback fires, because the status does not change.
     */
    @Override
    public void init(ClientListener listener, ClientStatusListener statusListener) {
        logger.trace("");

        // only from init (0), initialized (1) or closed (7)
        if ((status != 0)
                && (status != 1)
                && (status != 7)) {
            throw new IllegalStateException("WebSocketNetty Can't init in such state");
        }

        setListener(listener);
        setStatusListener(statusListener);
        changeStatus(1, 0);
    }

    /**
     * Closing (6) and the error status (5) count as not closed; only 0, 1 and 7 do.
     */
    @Override
    public boolean isClosed() {
        return ((7 == status) ||
                (1 == status) ||
                (0 == status));
    }
}
