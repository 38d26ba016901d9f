/*
 * Netty inbound handler at the end of the WebSocket pipeline. It turns frames and channel events
 * into ConnectionListener callbacks and offers a small send and close API over its channel. The
 * owner hands it the connect future through watchConnect, whose result becomes onSocketConnected
 * or an error code. The channel is learned only from the handshake-complete event, then text,
 * ping, pong and close frames are read. Failures are reported as codes from
 * NettyWebSocketUtils.toErrorCode or as the fixed values 12 and 13. While the channel is null,
 * sendText and close do nothing.
 */
package com.galsario.remote.websocket.impl.netty;

import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.handler.codec.http.websocketx.CloseWebSocketFrame;
import io.netty.handler.codec.http.websocketx.PingWebSocketFrame;
import io.netty.handler.codec.http.websocketx.PongWebSocketFrame;
import io.netty.handler.codec.http.websocketx.TextWebSocketFrame;
import io.netty.handler.codec.http.websocketx.WebSocketClientProtocolHandler;
import io.netty.handler.codec.http.websocketx.WebSocketFrame;
import io.netty.handler.codec.http.websocketx.WebSocketServerProtocolHandler;
import io.netty.handler.ssl.SslCloseCompletionEvent;
import io.netty.util.concurrent.Future;
import io.netty.util.concurrent.GenericFutureListener;

import java.nio.channels.ClosedChannelException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Netty only lets a handler instance be added to more than one pipeline when it carries this
 * annotation.
 */
@ChannelHandler.Sharable
public class NettyWebSocketConnection extends SimpleChannelInboundHandler<WebSocketFrame> implements WebSocketConnection {
    private static final Logger logger = LoggerFactory.getLogger("ST-WS-Netty");

    /**
     * Set only from userEventTriggered when the handshake completes; null before that.
     */
    private Channel channel;
    private NettyWebSocketUtils.ConnectionListener listener;

    private final ChannelFutureListener closeListener = new ChannelFutureListener() {
        @Override
        public void operationComplete(ChannelFuture future) throws Exception {
            logger.warn("WebSocketNetty connection lost {}", channel.remoteAddress());

            if (listener != null) {
                listener.onError(13);
            }
        }
    };

    /**
     * Successful writes are ignored. A cancelled write closes the channel without reporting. A
     * write that failed with a cause closes the channel and reports the mapped error code.
     */
    private final GenericFutureListener<? extends Future<? super Void>> writeListener = new ChannelFutureListener() {
        @Override
        public void operationComplete(ChannelFuture future) throws Exception {
            if (future.isDone() && !future.isSuccess()) {
                if (future.isCancelled()) {
                    if (channel != null) {
                        channel.close();
                    }
                } else if (future.cause() != null) {
                    Throwable throwable = future.cause();
                    logger.trace("WebSocketNetty write error:\n", throwable);
                    if (channel != null) {
                        channel.close();
                    }

                    if (listener != null) {
                        listener.onError(NettyWebSocketUtils.toErrorCode(throwable));
                    }
                }
            }
        }
    };

    /**
     * On success it reports onSocketConnected, which the client uses to move from connecting to
     * handshaking. A failure with a cause is mapped to a code and reported; for example, a
     * ConnectTimeoutException gives 12 and a refused connection gives 3.
     */
    private final GenericFutureListener<? extends Future<? super Void>> connectListener = new ChannelFutureListener() {
        @Override
        public void operationComplete(ChannelFuture future) throws Exception {

            Channel ch = future.channel();

            if (future.isDone()) {
                if (future.isSuccess()) {
                    logger.trace("WebSocketNetty client socket connected {} - {}", ch.localAddress(), ch.remoteAddress());

                    if (listener != null) {
                        listener.onSocketConnected();
                    }
                } else if (future.isCancelled()) {
                    logger.info("WebSocketNetty connecting cancel");
                    if (channel != null) {
                        channel.close();
                    }
                } else if (future.cause() != null) {
                    Throwable throwable = future.cause();

                    logger.warn("WebSocketNetty connecting throwable error:{}", throwable.toString());

                    if (channel != null) {
                        channel.close();
                    }

                    if (listener != null) {
                        int error = NettyWebSocketUtils.toErrorCode(throwable);
                        listener.onError(error);
                    }
                } else {
                    logger.info("WebSocketNetty connecting unknown result");
                }
            }
        }
    };


    public NettyWebSocketConnection(NettyWebSocketUtils.ConnectionListener listener) {
        setListener(listener);
    }

    @Override
    public Channel getChannel() {
        return channel;
    }

    /**
     * A null future is ignored, so no connect result will ever be reported for it.
     */
    @Override
    public void watchConnect(ChannelFuture channelFuture) {
        if (channelFuture != null) {
            channelFuture.addListener(connectListener);
        }
    }

    @Override
    public void close(boolean sync) {
        logger.trace("close +");
        if (channel != null) {
            try {
                // When interrupted during the sync wait, the interrupt flag is restored so callers
                // can still see it.
                if (sync) {
                    logger.debug("Sync close the channel+");
                    channel.close().sync();
                    logger.debug("Sync close the channel-");
                } else {
                    logger.debug("Async close the channel+");
                    channel.close();
                    logger.debug("Async close the channel-");
                }
            } catch (InterruptedException e) {
                logger.error("WebSocketNetty close exception:\n", e);
                Thread.currentThread().interrupt();
            }
        }
        logger.trace("close -");
    }

    @Override
    public void sendText(String text) {
        Channel c = this.channel;

        // isWritable is false once Netty's outbound buffer passes its high-water mark; the text is
        // then dropped, not queued.
        if ((c != null) && c.isWritable()) {
            TextWebSocketFrame msg = new TextWebSocketFrame(text);
            ChannelFuture f = channel.writeAndFlush(msg);
            f.addListener(writeListener);
        }
    }

    @Override
    public void setListener(NettyWebSocketUtils.ConnectionListener listener) {
        this.listener = listener;
    }

    /**
     * The channel is closed before the error is reported, so the listener sees an already closing
     * connection.
     */
    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
        logger.error("WSConnectionImpl exceptionCaught:\n", cause);
        ctx.close();
        if (listener != null) {
            listener.onError(NettyWebSocketUtils.toErrorCode(cause));
        }
    }

    /**
     * SimpleChannelInboundHandler releases the frame after this method returns, so the text is
     * read out before that.
     */
    @Override
    protected void channelRead0(ChannelHandlerContext ctx, WebSocketFrame msg) throws Exception {
        Channel ch = ctx.channel();

        if (msg instanceof TextWebSocketFrame) {
            final TextWebSocketFrame textFrame = (TextWebSocketFrame) msg;
            if (listener != null) {
                listener.onMessage(textFrame.text());
            }
        } else if (msg instanceof PongWebSocketFrame) {
            if (listener != null) {
                listener.onPong();
            }
        } else if (msg instanceof PingWebSocketFrame) {
            logger.warn("WebSocketNetty read PingWebSocketFrame");
            // The pong echoes the ping's payload back, as WebSocket ping handling expects.
            ch.writeAndFlush(new PongWebSocketFrame(msg.content()));

            if (listener != null) {
                listener.onPing();
            }
        } else if (msg instanceof CloseWebSocketFrame) {
            // Close frames get here because the protocol handler was built not to handle them. The
            // closure is reported as error 13.
            logger.warn("WebSocketNetty read CloseWebSocketFrame");

            ctx.close();

            if (listener != null) {
                listener.onError(13);
            }
        }
    }

    /**
     * Handles both the server-side HandshakeComplete type and the client handshake state events.
     * Either way, the completed handshake stores the channel and then calls onHandshakeComplete. A
     * handshake timeout closes the channel and reports 12.
     */
    @Override
    public void userEventTriggered(ChannelHandlerContext ctx, Object evt) throws Exception {
        super.userEventTriggered(ctx, evt);

        if (evt instanceof WebSocketServerProtocolHandler.HandshakeComplete) {

            WebSocketServerProtocolHandler.HandshakeComplete complete
                    = (WebSocketServerProtocolHandler.HandshakeComplete) evt;

            channel = ctx.channel();

            if (channel != null) {
                logger.info("WebSocketNetty client connected, L:{} - R:{} sub-protocol:{}",
                        channel.localAddress(), channel.remoteAddress(), complete.selectedSubprotocol());

                if (listener != null) {
                    listener.onHandshakeComplete(this);
                }
            }
        } else if (evt instanceof WebSocketClientProtocolHandler.ClientHandshakeStateEvent) {
            WebSocketClientProtocolHandler.ClientHandshakeStateEvent stateEvent =
                    (WebSocketClientProtocolHandler.ClientHandshakeStateEvent) evt;

            if (stateEvent == WebSocketClientProtocolHandler.ClientHandshakeStateEvent.HANDSHAKE_COMPLETE) {
                channel = ctx.channel();

                if (channel != null) {
                    logger.info("WebSocketNetty client connected, L:{} - R:{}",
                            ctx.channel().localAddress(),
                            ctx.channel().remoteAddress());

                    if (listener != null) {
                        listener.onHandshakeComplete(this);
                    }
                }
            } else if (stateEvent ==  WebSocketClientProtocolHandler.ClientHandshakeStateEvent.HANDSHAKE_ISSUED) {
                logger.trace("WebSocketNetty waiting server response opening handshake request");

            } else if (stateEvent ==  WebSocketClientProtocolHandler.ClientHandshakeStateEvent.HANDSHAKE_TIMEOUT) {
                ctx.close();
                if (listener != null) {
                    listener.onError(12);
                }
            }
        } else if (evt instanceof SslCloseCompletionEvent) {
            // A successful SSL close event carries no cause. toErrorCode then returns 15, because
            // no instanceof test matches null.
            ctx.close();

            if (listener != null) {
                listener.onError(NettyWebSocketUtils.toErrorCode(((SslCloseCompletionEvent) evt).cause()));
            }
        } else if (evt instanceof ClosedChannelException) {
            ctx.close();

            if (listener != null) {
                listener.onError(NettyWebSocketUtils.toErrorCode((ClosedChannelException) evt));
            }
        }
    }
}
