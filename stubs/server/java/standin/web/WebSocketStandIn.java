/*
 * Stand-in for the vendor's live-update WebSocket service, which cannot be reached here: a Netty
 * WebSocket server on loopback, port 0. It accepts a client's upgrade, keeps the channels each
 * connection subscribes to ({"action":"subscribe","add_channels":[...],"remove_channels":[...]}) and
 * the support sessions whose log it follows ("add_ss_logs":[id], "remove_ss_logs":[id]: the channel
 * SESSION_LOGS + id), and publishes a command to the connections subscribed to its channel, in the
 * {"dev_uuid","user","commands":{...}} shape the app's WsJsonMessage reads, addressed to the device
 * of the connection's X-SP-DevUUID header.
 */
package standin.web;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioServerSocketChannel;
import io.netty.handler.codec.http.HttpObjectAggregator;
import io.netty.handler.codec.http.HttpServerCodec;
import io.netty.handler.codec.http.websocketx.TextWebSocketFrame;
import io.netty.handler.codec.http.websocketx.WebSocketServerProtocolHandler;

import java.io.Closeable;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class WebSocketStandIn implements Closeable {
    /** The channel of a support session's log: SESSION_LOGS + the session's id. */
    public static final String SESSION_LOGS = "ss_logs/";
    private final Gson gson = new Gson();
    private final String user;
    private final Map<Channel, Set<String>> subscriptions = new ConcurrentHashMap<>();
    private final Map<Channel, String> devices = new ConcurrentHashMap<>();
    private final List<String> received = Collections.synchronizedList(new ArrayList<>());
    private final EventLoopGroup group = new NioEventLoopGroup(1);
    private Channel server;

    /** A server for the given signed-in account, which it names as the user of each push. */
    public WebSocketStandIn(String user) {
        this.user = user;
    }

    public WebSocketStandIn start() throws InterruptedException {
        server = new ServerBootstrap().group(group).channel(NioServerSocketChannel.class)
                .childHandler(new ChannelInitializer<SocketChannel>() {
                    @Override
                    protected void initChannel(SocketChannel ch) {
                        ch.pipeline().addLast(new HttpServerCodec(), new HttpObjectAggregator(8192),
                                new WebSocketServerProtocolHandler("/", null, true), new Connection());
                    }
                })
                .bind("127.0.0.1", 0).sync().channel();
        return this;
    }

    /** The address the app is given: ws://127.0.0.1:port/ */
    public String url() {
        return "ws://127.0.0.1:" + ((InetSocketAddress) server.localAddress()).getPort() + "/";
    }

    /** The text messages the clients sent, in order. */
    public List<String> received() {
        synchronized (received) {
            return new ArrayList<>(received);
        }
    }

    /** How many connections are subscribed to the channel. */
    public int subscribers(String channel) {
        int n = 0;
        for (Set<String> s : subscriptions.values()) {
            n += s.contains(channel) ? 1 : 0;
        }
        return n;
    }

    /** Sends the command with its payload to every connection subscribed to the channel. */
    public void publish(String channel, String command, JsonElement payload) {
        for (Map.Entry<Channel, Set<String>> e : subscriptions.entrySet()) {
            if (e.getValue().contains(channel)) {
                JsonObject commands = new JsonObject();
                commands.add(command, payload);
                JsonObject message = new JsonObject();
                message.addProperty("dev_uuid", devices.get(e.getKey()));
                message.addProperty("user", user);
                message.add("commands", commands);
                e.getKey().writeAndFlush(new TextWebSocketFrame(gson.toJson(message)));
            }
        }
    }

    @Override
    public void close() {
        if (server != null) {
            server.close();
        }
        group.shutdownGracefully();
    }

    private class Connection extends SimpleChannelInboundHandler<TextWebSocketFrame> {
        @Override
        public void userEventTriggered(ChannelHandlerContext ctx, Object evt) throws Exception {
            if (evt instanceof WebSocketServerProtocolHandler.HandshakeComplete) {
                String device = ((WebSocketServerProtocolHandler.HandshakeComplete) evt).requestHeaders().get("X-SP-DevUUID");
                devices.put(ctx.channel(), device == null ? "" : device);
                subscriptions.put(ctx.channel(), Collections.synchronizedSet(new HashSet<>()));
            }
            super.userEventTriggered(ctx, evt);
        }

        @Override
        protected void channelRead0(ChannelHandlerContext ctx, TextWebSocketFrame frame) {
            String text = frame.text();
            received.add(text);
            JsonObject json = gson.fromJson(text, JsonObject.class);
            Set<String> channels = subscriptions.get(ctx.channel());
            if (json != null && channels != null && json.has("action") && "subscribe".equals(json.get("action").getAsString())) {
                if (json.has("add_channels")) {
                    json.getAsJsonArray("add_channels").forEach(c -> channels.add(c.getAsString()));
                }
                if (json.has("remove_channels")) {
                    json.getAsJsonArray("remove_channels").forEach(c -> channels.remove(c.getAsString()));
                }
                if (json.has("add_ss_logs")) {
                    json.getAsJsonArray("add_ss_logs").forEach(s -> channels.add(SESSION_LOGS + s.getAsInt()));
                }
                if (json.has("remove_ss_logs")) {
                    json.getAsJsonArray("remove_ss_logs").forEach(s -> channels.remove(SESSION_LOGS + s.getAsInt()));
                }
            }
        }

        @Override
        public void channelInactive(ChannelHandlerContext ctx) throws Exception {
            subscriptions.remove(ctx.channel());
            devices.remove(ctx.channel());
            super.channelInactive(ctx);
        }
    }
}
