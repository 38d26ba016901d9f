/*
 * Relays each inbound message from the channel it sits on to a peer channel fixed at construction,
 * so one instance per direction joins two channels. Messages that arrive while the peer is
 * inactive are dropped, and an exception flushes and then closes the peer.
 */
package com.galsario.proxy;

import io.netty.buffer.Unpooled;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.util.ReferenceCountUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@ChannelHandler.Sharable
public class ForwardHandler extends ChannelInboundHandlerAdapter {
    private static final Logger logger = LoggerFactory.getLogger(ProxyServer.C_LOG_TAG);

    private final Channel ch;
    public ForwardHandler(Channel ch) {
        logger.trace("<init> ch:<{}>", ch);
        this.ch = ch;
    }

    @Override
    public void channelRead(ChannelHandlerContext ctx, Object msg) throws Exception {
        logger.trace("msg:{}", msg);

        // The extra reference is handed to writeAndFlush, which releases it once written. The
        // final release drops the reference this handler received, and the else branch frees the
        // extra one when nothing is written.
        ReferenceCountUtil.retain(msg);

        if (ch.isActive()) {
            ch.writeAndFlush(msg);
        } else {
            ReferenceCountUtil.release(msg);
        }
        ReferenceCountUtil.release(msg);
    }

    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
        logger.warn("{} - {}", ctx.channel(), cause.getMessage());

        if(ch.isActive()) {
            // The empty write queues behind any pending data, so CLOSE runs only after that data
            // is flushed.
            ChannelFuture hanldingFuture = ch.writeAndFlush(Unpooled.EMPTY_BUFFER);
            hanldingFuture.addListener(ChannelFutureListener.CLOSE);
        }

    }
}
