/*
 * Unwraps binary WebSocket frames from the remote connection and writes their payload bytes to the
 * local channel. Frames of other types do not match this handler's type and pass on down the
 * pipeline. An exception flushes and then closes the local channel.
 */
package com.galsario.proxy;

import io.netty.buffer.Unpooled;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.handler.codec.http.websocketx.BinaryWebSocketFrame;
import io.netty.util.ReferenceCountUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@ChannelHandler.Sharable
public class WebSocketFrameDecoder extends SimpleChannelInboundHandler<BinaryWebSocketFrame> {
    private static final Logger logger = LoggerFactory.getLogger(ProxyServer.C_LOG_TAG);

    private final Channel channel;
    public WebSocketFrameDecoder(Channel ch) {
        this.channel = ch;
    }

    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) throws Exception {
        logger.warn("{}", cause.toString());

        if(channel.isActive()) {
            ChannelFuture hanldingFuture = channel.writeAndFlush(Unpooled.EMPTY_BUFFER);
            hanldingFuture.addListener(ChannelFutureListener.CLOSE);
        }
    }

    @Override
    protected void channelRead0(ChannelHandlerContext ctx, BinaryWebSocketFrame msg) throws Exception {
        logger.trace("H2wProxyIn forward msg:{}", msg.content().readableBytes());

        // SimpleChannelInboundHandler releases the frame after channelRead0 returns. The retain
        // keeps the shared content alive until the write to the local channel releases it.
        ReferenceCountUtil.retain(msg);
        channel.writeAndFlush(msg.content());
    }
}
