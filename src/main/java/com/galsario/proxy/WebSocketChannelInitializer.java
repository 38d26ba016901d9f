/*
 * Builds the client pipeline for a WebSocket connection to a remote URI on behalf of one local
 * channel, and links the two once the handshake completes. In order, it adds an optional HTTP
 * proxy hop, optional TLS for wss, an optional read timeout, the HTTP codec and aggregator, the
 * WebSocket client protocol handler, a one-shot handshake listener and an exception handler. On
 * HANDSHAKE_COMPLETE the listener adds a ping idle handler and a frame decoder on the remote side
 * and a frame encoder on the local side, cross-wires the close handling and fires REMOTE_READY. An
 * exception that reaches the last handler fires REMOTE_FAILED and closes the remote channel.
 */
package com.galsario.proxy;

import io.netty.buffer.Unpooled;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.SimpleUserEventChannelHandler;
import io.netty.channel.socket.SocketChannel;
import io.netty.handler.codec.http.HttpClientCodec;
import io.netty.handler.codec.http.HttpObjectAggregator;
import io.netty.handler.codec.http.websocketx.PingWebSocketFrame;
import io.netty.handler.codec.http.websocketx.WebSocketClientProtocolHandler;
import io.netty.handler.codec.http.websocketx.WebSocketVersion;
import io.netty.handler.proxy.HttpProxyHandler;
import io.netty.handler.ssl.SslContext;
import io.netty.handler.ssl.SslContextBuilder;
import io.netty.handler.ssl.util.InsecureTrustManagerFactory;
import io.netty.handler.timeout.IdleState;
import io.netty.handler.timeout.IdleStateEvent;
import io.netty.handler.timeout.IdleStateHandler;
import io.netty.handler.timeout.ReadTimeoutHandler;

import java.net.URI;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.galsario.proxy.ProxyServer.ProxyConfig;

public class WebSocketChannelInitializer extends ChannelInitializer<SocketChannel> {
    private static final Logger logger = LoggerFactory.getLogger(ProxyServer.C_LOG_TAG);

    private final ProxyConfig   config;
    private final Channel       localChannel;
    private final URI           uri;

    /**
     * The context is built once per initializer and used for every channel it sets up; null means
     * plain ws.
     */
    private SslContext sslContext;

    public WebSocketChannelInitializer(ProxyConfig config, Channel localChannel, URI uri) {
        logger.trace("<init> channel={} uri=<{}>", localChannel, uri);
        this.config = config;
        this.localChannel = localChannel;
        this.uri = uri;

        // Only a wss scheme, in any letter case, gets a TLS context. If building it throws
        // SSLException, the error is logged and sslContext stays null, so initChannel adds no TLS
        // handler.
        if(uri != null && uri.getScheme().equalsIgnoreCase("wss")) { // https
            try {
                SslContextBuilder sslContextBuilder = SslContextBuilder.forClient();
                // With wsVerify false, InsecureTrustManagerFactory accepts any server certificate.
                if(!config.wsVerify) {
                    sslContextBuilder = sslContextBuilder.trustManager(InsecureTrustManagerFactory.INSTANCE);
                }
                this.sslContext = sslContextBuilder.build();
            } catch (SSLException e) {
                logger.warn("Failed to init ssl - {}", e.getMessage());
            }
        }
    }

    @Override
    protected void initChannel(SocketChannel ch) throws Exception {
        logger.trace("initChannel");

        // http proxy
        if(config.isHttpProxy()) { // http proxy
            // The proxy handler is added before TLS, so outbound bytes are encrypted first and
            // then sent through the proxy tunnel.
            ch.pipeline().addLast(new HttpProxyHandler(config.proxy.address()));
        }

        if (sslContext != null) { // https
            // The URI's host and port are given to the TLS engine as the peer.
            ch.pipeline().addLast(
              sslContext.newHandler(ch.alloc(), uri.getHost(), uri.getPort())
            );
        }

        // read timeout
        if(config.wsTimeout > 0) {
            // Milliseconds are truncated to whole seconds here, as in ProxyChannelInitializer.
            ch.pipeline().addLast(new ReadTimeoutHandler((int) TimeUnit.MILLISECONDS.toSeconds(config.wsTimeout)));
        }

        // The 64 KiB aggregator holds the handshake response. The 65535-byte frame payload limit
        // equals WebSocketFrameEncoder's chunk size.
        ch.pipeline()
          .addLast(new HttpClientCodec())
          .addLast(new HttpObjectAggregator(1024 * 64))
          .addLast(new WebSocketClientProtocolHandler(
            uri, WebSocketVersion.V13,
            config.wsSubProtocol, // subprotocol
            false, // allowExtensions
            null, // customHeaders,
            65535 // maxFramePayloadLength
          ))
          .addLast(
            new SimpleUserEventChannelHandler<WebSocketClientProtocolHandler.ClientHandshakeStateEvent>() {
                @Override
                protected void eventReceived(ChannelHandlerContext ctx, WebSocketClientProtocolHandler.ClientHandshakeStateEvent evt) throws Exception {
                    logger.info("channel {} - {} event {}", ctx.channel().localAddress(), ctx.channel().remoteAddress(),  evt);
                    if(WebSocketClientProtocolHandler.ClientHandshakeStateEvent.HANDSHAKE_COMPLETE.equals(evt)) {
                        if(config.wsTimeout > 0) {
                            // Seconds are truncated before halving and rounding up: 120000 ms
                            // gives 120 and then 60, 1500 ms gives 1 and then 1, and 999 ms gives
                            // 0.
                            double idleTimeout = Math.ceil(TimeUnit.MILLISECONDS.toSeconds(config.wsTimeout) / 2f);
                            // Add ping ws timeout idle timeout
                            ctx.pipeline().addLast(new IdleStateHandler(0, (int)idleTimeout, 0) {
                                @Override
                                protected void channelIdle(ChannelHandlerContext ctx, IdleStateEvent evt) throws Exception {
                                    logger.trace("evt={} ctx={}", evt, ctx);
                                    // Pinging after a write-idle period of half the read timeout
                                    // gives the server's pong time to arrive before this side's
                                    // read timeout fires on an otherwise quiet link.
                                    if(evt.state() == IdleState.WRITER_IDLE) {
                                        ctx.writeAndFlush(new PingWebSocketFrame());
                                    }
                                }
                            });
                        }
                        // ws handshake completed remove self
                        ctx.pipeline()
                          .addLast(new WebSocketFrameDecoder(localChannel))
                          .remove(this);

                        // When the WebSocket closes, pending local data is flushed and then the
                        // local channel is closed.
                        ctx.channel().closeFuture().addListener(new ChannelFutureListener() {
                            @Override
                            public void operationComplete(ChannelFuture future) throws Exception {
                                logger.warn("Remote connection lost {}", future.channel().remoteAddress());

                                ChannelFuture handingFuture = localChannel.writeAndFlush(Unpooled.EMPTY_BUFFER);
                                handingFuture.addListener(ChannelFutureListener.CLOSE);
                            }
                        });

                        // assign ch to remote proxy
                        localChannel.pipeline().addLast(new WebSocketFrameEncoder(ctx.channel()));
                        // When the local channel closes, the WebSocket side is flushed and then
                        // closed through this handler's context.
                        localChannel.closeFuture().addListener(new ChannelFutureListener() {
                            @Override
                            public void operationComplete(ChannelFuture future) throws Exception {
                                logger.warn("Local connection lost {}", future.channel().remoteAddress());

                                ChannelFuture handingFuture = ctx.writeAndFlush(Unpooled.EMPTY_BUFFER);
                                handingFuture.addListener(ChannelFutureListener.CLOSE);
                            }
                        });

                        // correct pipeline is ready for proxy now
                        ctx.pipeline().fireUserEventTriggered(ProxyServer.ProxyEvent.REMOTE_READY);
                    }
                }
            }
          )
          .addLast(new ChannelInboundHandlerAdapter() {
              @Override
              public void exceptionCaught(ChannelHandlerContext ctx, Throwable e) throws Exception {
                  logger.warn("{}", e.toString());
                  // notify client the connect failed
                  ctx.pipeline().fireUserEventTriggered(ProxyServer.ProxyEvent.REMOTE_FAILED).close();
              }
          });

    }

    /**
     * This replaces the context built in the constructor for channels set up afterwards; null
     * turns TLS off.
     */
    public WebSocketChannelInitializer setSslContext(SslContext sslContext) {
        this.sslContext = sslContext;
        return this;
    }
}
