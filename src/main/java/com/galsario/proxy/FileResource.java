package com.galsario.proxy;

import io.netty.bootstrap.Bootstrap;
import io.netty.buffer.Unpooled;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.netty.handler.codec.http.DefaultFullHttpResponse;
import io.netty.handler.codec.http.FullHttpRequest;
import io.netty.handler.codec.http.HttpHeaderNames;
import io.netty.handler.codec.http.HttpMethod;
import io.netty.handler.codec.http.HttpObjectAggregator;
import io.netty.handler.codec.http.HttpResponseStatus;
import io.netty.handler.codec.http.HttpServerCodec;
import io.netty.handler.codec.http.HttpVersion;
import io.netty.util.CharsetUtil;

import java.net.InetSocketAddress;
import java.net.URI;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.galsario.proxy.ProxyServer.ProxyConfig;
import com.galsario.remote.utils.ProxyAuthUtils;

/**
 * Child handler of the local proxy: reads one HTTP proxy request from the local client, checks its
 * Basic credentials (remark:note of the config), opens the remote side (a WebSocket to the
 * X-SP-WebSocketURI header, or a plain connection to the CONNECT target) and, once the remote
 * reports REMOTE_READY, answers 200 and leaves the local channel to the forwarders.
 */
public class FileResource extends ChannelInitializer<SocketChannel> {
    private static final Logger logger = LoggerFactory.getLogger(ProxyServer.C_LOG_TAG);

    private final ProxyConfig config;

    public FileResource(ProxyConfig config) {
        this.config = config;
    }

    @Override
    protected void initChannel(SocketChannel ch) throws Exception {
        logger.trace("initChannel {}", ch);
        ch.pipeline()
          .addLast("http-codec", new HttpServerCodec())
          .addLast("http-aggregator", new HttpObjectAggregator(1024 * 64))
          .addLast("http-request", new RequestHandler());
    }

    private class RequestHandler extends SimpleChannelInboundHandler<FullHttpRequest> {
        @Override
        protected void channelRead0(ChannelHandlerContext ctx, FullHttpRequest request) throws Exception {
            Channel localChannel = ctx.channel();
            String key = ProxyAuthUtils.getProxyAuthKey(config.remark, config.note);
            String auth = request.headers().get(HttpHeaderNames.PROXY_AUTHORIZATION);
            if (key != null && !("Basic " + key).equals(auth)) {
                logger.warn("proxy authentication failed");
                reply(ctx, HttpResponseStatus.PROXY_AUTHENTICATION_REQUIRED).addListener(ChannelFutureListener.CLOSE);
                return;
            }

            String wsUri = request.headers().get(ProxyServer.WEBSOCKET_URI_HEADER);
            ChannelInitializer<SocketChannel> remote;
            String host;
            int port;
            if (wsUri != null) {
                URI uri = new URI(wsUri);
                host = uri.getHost();
                port = uri.getPort() != -1 ? uri.getPort() : "wss".equalsIgnoreCase(uri.getScheme()) ? 443 : 80;
                remote = new WebSocketChannelInitializer(config, localChannel, uri);
            } else if (HttpMethod.CONNECT.equals(request.method())) {
                URI uri = new URI("tcp://" + request.uri());
                host = uri.getHost();
                port = uri.getPort();
                remote = new ProxyChannelInitializer(config, localChannel);
            } else {
                reply(ctx, HttpResponseStatus.BAD_REQUEST).addListener(ChannelFutureListener.CLOSE);
                return;
            }
            logger.info("connect {}:{}", host, port);

            localChannel.config().setAutoRead(false);
            ChannelFuture connect = new Bootstrap()
                    .group(localChannel.eventLoop())
                    .channel(NioSocketChannel.class)
                    .option(ChannelOption.CONNECT_TIMEOUT_MILLIS, config.wsConnectTimeout)
                    .handler(remote)
                    .connect(config.isHttpProxy() ? InetSocketAddress.createUnresolved(host, port)
                            : new InetSocketAddress(host, port));
            connect.channel().pipeline().addLast(new ChannelInboundHandlerAdapter() {
                @Override
                public void userEventTriggered(ChannelHandlerContext remoteCtx, Object evt) throws Exception {
                    if (evt == ProxyServer.ProxyEvent.REMOTE_READY) {
                        ctx.pipeline().remove("http-aggregator");
                        ctx.pipeline().remove("http-codec");
                        localChannel.writeAndFlush(Unpooled.copiedBuffer(
                                "HTTP/1.1 200 Connection established\r\n\r\n", CharsetUtil.US_ASCII));
                        ctx.pipeline().remove(RequestHandler.this);
                        localChannel.config().setAutoRead(true);
                    } else if (evt == ProxyServer.ProxyEvent.REMOTE_FAILED) {
                        reply(ctx, HttpResponseStatus.BAD_GATEWAY).addListener(ChannelFutureListener.CLOSE);
                    }
                    super.userEventTriggered(remoteCtx, evt);
                }
            });
            connect.addListener((ChannelFutureListener) future -> {
                if (!future.isSuccess()) {
                    logger.warn("connect failed - {}", future.cause().toString());
                    reply(ctx, HttpResponseStatus.BAD_GATEWAY).addListener(ChannelFutureListener.CLOSE);
                }
            });
        }

        private ChannelFuture reply(ChannelHandlerContext ctx, HttpResponseStatus status) {
            DefaultFullHttpResponse response = new DefaultFullHttpResponse(HttpVersion.HTTP_1_1, status);
            response.headers().set(HttpHeaderNames.CONTENT_LENGTH, 0);
            return ctx.writeAndFlush(response);
        }
    }
}
