/*
 * Defines the channel access, connect watching, send, close and listener operations the Netty
 * client needs from one WebSocket connection.
 */
package com.galsario.remote.websocket.impl.netty;

import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;

public interface WebSocketConnection {
    Channel getChannel();

    void watchConnect(ChannelFuture channelFuture);

    void close(boolean sync);

    void sendText(String msg);

    void setListener(NettyWebSocketUtils.ConnectionListener listener);
}
