/*
 * Builds the pipeline of the remote channel opened for one accepted local channel, and links the
 * two channels into a byte relay. The remote side gets an optional HTTP proxy hop, an optional
 * read timeout, a ForwardHandler toward the local channel and a one-shot handler that fires
 * REMOTE_READY once connected. The local side gets a ForwardHandler toward the remote channel.
 * Each side's close future flushes and then closes the other side.
 */
package com.galsario.proxy;

import io.netty.buffer.Unpooled;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.socket.SocketChannel;
import io.netty.handler.proxy.HttpProxyHandler;
import io.netty.handler.timeout.ReadTimeoutHandler;

import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.galsario.proxy.ProxyServer.ProxyConfig;

public class ProxyChannelInitializer extends ChannelInitializer<SocketChannel> {
    private static final Logger logger = LoggerFactory.getLogger(ProxyServer.C_LOG_TAG);

    private final ProxyConfig   config;
    private final Channel       localChannel;

    public ProxyChannelInitializer(ProxyConfig config, Channel channel) {
        logger.trace("<init> channel={}", channel);

        this.config = config;
        this.localChannel = channel;
    }

    @Override
    protected void initChannel(SocketChannel ch) throws Exception {
        logger.trace("initChannel");

        // http proxy
        if(config.isHttpProxy()) {
            logger.trace("proxy=<{}>", config.proxy);
            ch.pipeline().addLast(new HttpProxyHandler(config.proxy.address()));
        }

        // read timeout
        if(config.wsTimeout > 0) {
            // wsTimeout is in milliseconds and the handler takes whole seconds, so the default
            // 120000 gives 120 and any value under 1000 becomes 0.
            ch.pipeline().addLast(new ReadTimeoutHandler((int) TimeUnit.MILLISECONDS.toSeconds(config.wsTimeout)));
        }

        // ForwardHandler goes first so that remote data reaches the local channel. The readiness
        // handler after it only reacts to channelActive.
        ch.pipeline()
          .addLast(new ForwardHandler(localChannel))
          // notify remotes is ready before removing self
          .addLast(
            new ChannelInboundHandlerAdapter() {
                @Override
                public void channelActive(ChannelHandlerContext ctx) throws Exception {
                    super.channelActive(ctx);

                    logger.trace("channel={}", ctx.channel());

                    // The handler removes itself first so that it fires only once. The event is
                    // then fired from the pipeline head, so every remaining handler sees it.
                    ctx.pipeline().remove(this);
                    // notify remotes is ready
                    ctx.pipeline().fireUserEventTriggered(ProxyServer.ProxyEvent.REMOTE_READY);
                }
            }
          )
          .remove(this);

        ch.closeFuture().addListener(new ChannelFutureListener() {
            @Override
            public void operationComplete(ChannelFuture future) throws Exception {
                logger.warn("Remote connection lost {}", future.channel().remoteAddress());

                // When the remote side closes, the empty write flushes what is pending on the
                // local channel, and then CLOSE closes it.
                ChannelFuture handingFuture = localChannel.writeAndFlush(Unpooled.EMPTY_BUFFER);
                handingFuture.addListener(ChannelFutureListener.CLOSE);
            }
        });

        // assign ch to remote proxy
        localChannel.pipeline().addLast(new ForwardHandler(ch));
        // This mirrors the remote listener: losing the local connection flushes and then closes
        // the remote channel.
        localChannel.closeFuture().addListener(new ChannelFutureListener() {
            @Override
            public void operationComplete(ChannelFuture future) throws Exception {
                logger.warn("Local connection lost {}", future.channel().remoteAddress());

                ChannelFuture handingFuture = ch.writeAndFlush(Unpooled.EMPTY_BUFFER);
                handingFuture.addListener(ChannelFutureListener.CLOSE);
            }
        });
    }
}
