/*
 * Runs the client side of a WebSocket connection as the last inbound handler of a Netty pipeline
 * and turns channel events into ConnectionListener callbacks. handlerAdded creates the handshake
 * promise. channelActive sends the opening handshake, attaches handshakeListener and arms a
 * timeout. channelRead0 completes the promise from the server's HTTP response and only then starts
 * dispatching frames. The channel field is filled only when the handshake succeeds, so sendText
 * and close do nothing before that point, and watchConnect lets socket-level connect results reach
 * the listener too.
 */
package com.galsario.remote.websocket.impl.netty;

import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelOutboundInvoker;
import io.netty.channel.ChannelPromise;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.handler.codec.http.FullHttpResponse;
import io.netty.handler.codec.http.websocketx.CloseWebSocketFrame;
import io.netty.handler.codec.http.websocketx.PingWebSocketFrame;
import io.netty.handler.codec.http.websocketx.PongWebSocketFrame;
import io.netty.handler.codec.http.websocketx.TextWebSocketFrame;
import io.netty.handler.codec.http.websocketx.WebSocketClientHandshaker;
import io.netty.handler.codec.http.websocketx.WebSocketFrame;
import io.netty.handler.codec.http.websocketx.WebSocketHandshakeException;
import io.netty.util.CharsetUtil;
import io.netty.util.concurrent.Future;
import io.netty.util.concurrent.FutureListener;
import io.netty.util.concurrent.GenericFutureListener;

import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Deprecated
public class NettyWebSocketClient2 extends SimpleChannelInboundHandler<Object> implements WebSocketConnection {
    private static final Logger LOG = LoggerFactory.getLogger("ST-WS-Netty");

    private static final long HANDSHAKE_TIMEOUT_MS = 10000L;

    /**
     * Delay before an unfinished handshake is failed; passed to scheduleHandshakeTimeout on each
     * channelActive.
     */
    private final long handshakeTimeoutMs;
    private final WebSocketClientHandshaker handshaker;

    public NettyWebSocketClient2(WebSocketClientHandshaker handshaker,
                                 NettyWebSocketUtils.ConnectionListener listener,
                                 long handshakeTimeoutMs) {
        this.handshaker = handshaker;
        this.handshakeTimeoutMs = handshakeTimeoutMs;
        setListener(listener);
    }

    /**
     * Arms a timer on the channel's event loop that fails the promise with
     * WebSocketTimeoutException and closes the channel if the promise is still open after the
     * delay. A listener on the promise cancels the timer once the promise completes in any way, so
     * a normal handshake leaves no pending task. A negative delay only logs, and zero runs the
     * check as soon as the executor can.
     */
    private static void scheduleHandshakeTimeout(final ChannelHandlerContext ctx,
                                                 final ChannelPromise promise,
                                                 final long handshakeTimeoutMillis) {

        if (null == promise) {
            LOG.error("WebSocketNetty IllegalArgument handshake ChannelPromise");
            return;
        }

        if (handshakeTimeoutMillis < 0) {
            LOG.error("WebSocketNetty IllegalArgument handshakeTimeout");
            return;
        }

        if (promise.isDone()) {
            return;
        }

        final Future<?> timeoutFuture = ctx.executor().schedule(new Runnable() {
            @Override
            public void run() {
                // Rechecked here because the handshake may have finished between scheduling and
                // firing.
                if (promise.isDone()) {
                    return;
                }

                // tryFailure returns false if another path completed the promise first, so the
                // close cannot follow a handshake that already succeeded.
                if (promise.tryFailure(new NettyWebSocketUtils.WebSocketTimeoutException("handshake timed out"))) {
                    ctx.flush().close();
                }
            }
        }, handshakeTimeoutMillis, TimeUnit.MILLISECONDS);

        promise.addListener(new FutureListener<Void>() {
            @Override
            public void operationComplete(Future<Void> future) throws Exception {
                timeoutFuture.cancel(false);
            }
        });
    }

    /**
     * Set only by handshakeListener on success and null until then; every method that reads it
     * checks for null.
     */
    private Channel channel;

    /**
     * Created in handlerAdded so it exists before channelActive or channelRead0 use it; completed
     * by channelRead0, by the timeout or by exceptionCaught.
     */
    private ChannelPromise handshakePromise;

    @Override
    public Channel getChannel() {
        return channel;
    }

    @Override
    public void watchConnect(ChannelFuture future) {
        if (null != future) {
            future.addListener(connectListener);
        }
    }

    @Override
    public void close(boolean sync) {
        LOG.trace("");
        // Read once into a local so the null check and the close act on the same value even if the
        // field changes.
        ChannelOutboundInvoker ch = channel;
        if (null == ch) {
            return;
        }

        try {
            if (sync) {
                // Netty rejects a blocking wait made on the channel's own event loop with
                // BlockingOperationException, so the sync form suits callers on other threads.
                ch.close().sync();
            } else {
                ch.close();
            }
        } catch (InterruptedException e) {
            LOG.error("WebSocketNetty close exception:\n", e);
            // Restores the interrupt flag that the catch cleared so callers further up still see
            // it.
            Thread.currentThread().interrupt();
        }
    }


    /**
     * Reports the TCP connect outcome: success tells the listener the socket is up, and failure
     * with a cause closes any channel and reports an error code from
     * NettyWebSocketUtils.toErrorCode. Cancellation closes but reports no error. The channel field
     * is normally still null at connect time, so those close calls act only if a handshake has
     * already succeeded.
     */
    private GenericFutureListener<? extends Future<? super Void>> connectListener = new ChannelFutureListener() {
        @Override
        public void operationComplete(ChannelFuture f) throws Exception {
            if (f.isDone()) {
                if (f.isSuccess()) {
                    if (null != listener) {
                        listener.onSocketConnected();
                    }
                } else if (f.isCancelled()) {
                    LOG.info("WebSocketNetty connecting cancel");
                    if (null != channel) {
                        channel.close();
                    }
                } else if (null != f.cause()) {
                    Throwable throwable = f.cause();
                    LOG.warn("WebSocketNetty connecting throwable error:{}", throwable.toString());

                    if (null != channel) {
                        channel.close();
                    }
                    if (null != listener) {
                        int code = NettyWebSocketUtils.toErrorCode(throwable);
                        listener.onError(code);
                    }
                } else {
                    LOG.warn("WebSocketNetty connecting unknown result");
                }
            }
        }
    };

    @Override
    public void channelActive(ChannelHandlerContext context) {
        LOG.info("WebSocketNetty begin opening handshake");
        // handshake writes the HTTP upgrade request; the promise tracked here is completed
        // separately by channelRead0 once the server answers.
        handshaker.handshake(context.channel());

        handshakePromise.addListener(handshakeListener);
        scheduleHandshakeTimeout(context, handshakePromise, handshakeTimeoutMs);
    }

    @Override
    public void channelInactive(ChannelHandlerContext context) {
        LOG.info("WebSocketNetty Client disconnected!");
    }

    /**
     * On success it stores the channel, which enables sendText and close, and hands this
     * connection to the listener. On failure it closes f.channel() directly, since the field is
     * still null, and reports a mapped error code; a timeout arrives here as a
     * WebSocketTimeoutException cause.
     */
    private GenericFutureListener<? extends Future<? super Void>> handshakeListener = new ChannelFutureListener() {
        @Override
        public void operationComplete(ChannelFuture f) throws Exception {
            if (f.isDone()) {
                if (f.isSuccess()) {
                    LOG.info("WebSocketNetty handshake done");
                    channel = f.channel();
                    if (null != listener) {
                        listener.onHandshakeComplete(NettyWebSocketClient2.this);
                    }
                } else if (f.isCancelled()) {
                    LOG.info("WebSocketNetty handshake cancel");
                    if (null != channel) {
                        channel.close();
                    }
                } else if (null != f.cause()) {
                    Throwable throwable = f.cause();
                    LOG.warn("WebSocketNetty handshake error:{}\n", throwable.toString());

                    f.channel().close();
                    if (null != listener) {
                        int code = NettyWebSocketUtils.toErrorCode(throwable);
                        listener.onError(code);
                    }
                } else {
                    LOG.info("WebSocketNetty handshake unknown result");
                }
            }
        }
    };

    @Override
    public void channelRead0(ChannelHandlerContext ctx, Object msg) throws Exception {
        Channel ch = ctx.channel();

        // Until the upgrade completes the only expected message is the server's HTTP response; any
        // other type fails the cast, and the resulting ClassCastException goes to exceptionCaught,
        // which fails the handshake promise.
        if (!handshaker.isHandshakeComplete()) {
            LOG.info("WebSocketNetty wait opening handshake to completed");
            try {
                handshaker.finishHandshake(ch, (FullHttpResponse) msg);
                LOG.info("WebSocketNetty Client connected!");

                handshakePromise.setSuccess();
            } catch (WebSocketHandshakeException e) {
                LOG.warn("WebSocketNetty Client failed to connect:\n", e);
                handshakePromise.setFailure(e);
            }
            // The upgrade response is consumed here and never treated as a frame.
            return;
        }

        // After the upgrade an HTTP response is a protocol error; throwing sends it to
        // exceptionCaught, which closes the context.
        if (msg instanceof FullHttpResponse) {
            FullHttpResponse response = (FullHttpResponse) msg;
            throw new IllegalStateException(
                    "Unexpected FullHttpResponse (getStatus="
                            + response.status()
                            + ", content="
                            + response.content().toString(CharsetUtil.UTF_8)
                            + ")");
        }

        // Binary and continuation frames match none of the checks below and are dropped.
        WebSocketFrame frame = (WebSocketFrame) msg;

        if (frame instanceof TextWebSocketFrame) {
            TextWebSocketFrame text = (TextWebSocketFrame) frame;
            if (null != listener) {
                listener.onMessage(text.text());
            }
            return;
        }

        if (frame instanceof PongWebSocketFrame) {
            if (null != listener) {
                listener.onPong();
            }
            return;
        }

        if (frame instanceof PingWebSocketFrame) {
            LOG.warn("WebSocketNetty Client received ping");
            // retain is needed because SimpleChannelInboundHandler releases the incoming frame
            // after channelRead0 returns while the pong reuses the same content buffer; without it
            // the write would send a freed buffer.
            ch.writeAndFlush(new PongWebSocketFrame(frame.content().retain()));

            if (null != listener) {
                listener.onPing();
            }
            return;
        }

        if (frame instanceof CloseWebSocketFrame) {
            LOG.info("WebSocketNetty Client received closing");
            if (null != listener) {
                // Reports the fixed code 13 to the listener before closing; no close frame is
                // written back.
                listener.onError(13);
            }
            ch.close();
        }
    }

    @Override
    public void sendText(String string) {
        Channel ch = channel;
        // Frames are dropped without notice when no handshake has succeeded or when isWritable is
        // false because the outbound buffer is above its high-water mark.
        if (null != ch && ch.isWritable()) {
            TextWebSocketFrame tw = new TextWebSocketFrame(string);
            ch.writeAndFlush(tw).addListener(writeListener);
        }
    }

    /**
     * Only failed writes act here: a cancelled write closes the channel, and a write that failed
     * with a cause also reports the mapped error code.
     */
    private final GenericFutureListener<? extends Future<? super Void>> writeListener = new ChannelFutureListener() {
        @Override
        public void operationComplete(ChannelFuture f) throws Exception {
            if (f.isDone() && !f.isSuccess()) {
                if (f.isCancelled()) {
                    LOG.trace("WebSocketNetty write cancel");
                    if (null != channel) {
                        channel.close();
                    }
                } else if (null != f.cause()) {
                    Throwable throwable = f.cause();
                    LOG.warn("WebSocketNetty write error:\n", throwable);

                    if (null != channel) {
                        channel.close();
                    }
                    if (null != listener) {
                        listener.onError(NettyWebSocketUtils.toErrorCode(throwable));
                    }
                }
            }
        }
    };


    /**
     * Set by the constructor or setListener and read in every callback, each of which checks it
     * for null.
     */
    private NettyWebSocketUtils.ConnectionListener listener;

    @Override
    public void setListener(NettyWebSocketUtils.ConnectionListener listener) {
        this.listener = listener;
    }

    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
        LOG.trace("");

        LOG.error("WebSocketNetty exceptionCaught:{}\n", cause.toString());

        // Fails the handshake only while it is still open, so an error after success does not try
        // to complete the promise a second time.
        if (!handshakePromise.isDone()) {
            handshakePromise.setFailure(cause);
        }

        ctx.close();
    }

    @Override
    public void handlerAdded(ChannelHandlerContext ctx) {
        // The promise is bound to this handler's context and exists as soon as the handler joins
        // the pipeline, before channelActive fires.
        handshakePromise = ctx.newPromise();
    }
}
