/*
 * Reads raw bytes from the local channel and sends them to the remote WebSocket channel as binary
 * frames of at most 65535 bytes each. This matches the maxFramePayloadLength set on the client
 * protocol handler. An exception flushes and then closes the remote channel.
 */
package com.galsario.proxy;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.handler.codec.http.websocketx.BinaryWebSocketFrame;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@ChannelHandler.Sharable
public class WebSocketFrameEncoder extends SimpleChannelInboundHandler<ByteBuf> {
    private static final Logger logger = LoggerFactory.getLogger(ProxyServer.C_LOG_TAG);

    private final static int MAX_CHUNK_SIZE = 65535;

    private final Channel channel;
    public WebSocketFrameEncoder(Channel ch) {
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
    protected void channelRead0(ChannelHandlerContext ctx, ByteBuf inMsg) throws Exception {
        logger.trace("H2wProxyOut read data:{}", inMsg.readableBytes());

        // Each retained slice outlives the release of inMsg after channelRead0 returns. For
        // example, 150000 readable bytes give frames covering 0–65534, 65535–131069 and
        // 131070–149999. An empty buffer still sends one empty frame, because the size check comes
        // after the write.
        for (int nextPos = 0; ; ) {
            int readableBytes = inMsg.readableBytes();
            int nextChunkSize = Math.min(MAX_CHUNK_SIZE, readableBytes - nextPos);
            logger.trace("H2wProxyOut write {}-{}/{}", nextPos, nextPos + nextChunkSize - 1, inMsg.readableBytes());

            BinaryWebSocketFrame wsBinaryFrame = new BinaryWebSocketFrame(inMsg.retainedSlice(nextPos, nextChunkSize));
            channel.writeAndFlush(wsBinaryFrame);

            nextPos += nextChunkSize;
            if(nextPos >= readableBytes) {
                break;
            }
        }

    }
}
