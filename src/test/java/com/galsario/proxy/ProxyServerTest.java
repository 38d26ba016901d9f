package com.galsario.proxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.embedded.EmbeddedChannel;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioServerSocketChannel;
import io.netty.handler.codec.http.HttpObjectAggregator;
import io.netty.handler.codec.http.HttpServerCodec;
import io.netty.handler.codec.http.websocketx.BinaryWebSocketFrame;
import io.netty.handler.codec.http.websocketx.WebSocketServerProtocolHandler;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import com.galsario.remote.bean.ProxyInfo;
import com.galsario.remote.service.ProxyServiceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

// The local HTTP-to-WebSocket tunnel: ProxyServiceManager starts it, and a session's connection goes
// through it, with the address and credentials getProxyInfo() gives, to the WebSocket named in X-SP-WebSocketURI.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ProxyServerTest {
    private final EventLoopGroup group = new NioEventLoopGroup(1);
    private Channel echoServer;
    private ProxyInfo proxy;

    @Before
    public void setUp() throws Exception {
        // A WebSocket host that sends every binary frame back.
        echoServer = new ServerBootstrap().group(group).channel(NioServerSocketChannel.class)
                .childHandler(new ChannelInitializer<SocketChannel>() {
                    @Override
                    protected void initChannel(SocketChannel ch) {
                        ch.pipeline().addLast(new HttpServerCodec(), new HttpObjectAggregator(65536),
                                new WebSocketServerProtocolHandler("/", ProxyServer.SUB_PROTOCOL),
                                new SimpleChannelInboundHandler<BinaryWebSocketFrame>() {
                                    @Override
                                    protected void channelRead0(ChannelHandlerContext ctx, BinaryWebSocketFrame frame) {
                                        ctx.writeAndFlush(new BinaryWebSocketFrame(frame.content().retain()));
                                    }
                                });
                    }
                }).bind("127.0.0.1", 0).sync().channel();

        ProxyServiceManager.startProxy(null);
        proxy = ProxyServiceManager.getProxyInfo().build();
    }

    @After
    public void tearDown() {
        ProxyServiceManager.stopProxy();
        echoServer.close();
        group.shutdownGracefully();
    }

    private Socket connect(String auth) throws Exception {
        return connect(auth, ((InetSocketAddress) echoServer.localAddress()).getPort());
    }

    private Socket connect(String auth, int wsPort) throws Exception {
        Socket socket = new Socket(proxy.host, proxy.port);
        socket.setSoTimeout(5000);
        socket.getOutputStream().write(("CONNECT 127.0.0.1:" + wsPort + " HTTP/1.1\r\n"
                + "Proxy-Authorization: Basic " + auth + "\r\n"
                + ProxyServer.WEBSOCKET_URI_HEADER + ": ws://127.0.0.1:" + wsPort + "/\r\n\r\n")
                .getBytes(StandardCharsets.US_ASCII));
        return socket;
    }

    private static String readHead(InputStream in) throws Exception {
        StringBuilder head = new StringBuilder();
        while (!head.toString().endsWith("\r\n\r\n")) {
            head.append((char) in.read());
        }
        return head.toString();
    }

    private static String basic(String user, String password) {
        return Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void bytesGoThroughTheWebSocketAndBack() throws Exception {
        try (Socket socket = connect(proxy.authentication)) {
            InputStream in = socket.getInputStream();
            assertTrue(readHead(in).startsWith("HTTP/1.1 200"));

            OutputStream out = socket.getOutputStream();
            out.write("hello".getBytes(StandardCharsets.US_ASCII));
            out.flush();
            byte[] echoed = new byte[5];
            int n = 0;
            while (n < 5) {
                n += in.read(echoed, n, 5 - n);
            }
            assertEquals("hello", new String(echoed, StandardCharsets.US_ASCII));
        }
    }

    @Test
    public void forwardedBytesAreFreedOnceWritten() {
        EmbeddedChannel peer = new EmbeddedChannel();
        ByteBuf data = Unpooled.copiedBuffer("hello", StandardCharsets.US_ASCII);
        new EmbeddedChannel(new ForwardHandler(peer)).writeInbound(data);

        ByteBuf forwarded = peer.readOutbound();
        assertEquals("hello", forwarded.toString(StandardCharsets.US_ASCII));
        forwarded.release();
        assertEquals(0, data.refCnt());
    }

    @Test
    public void wrongCredentialsAreRefused() throws Exception {
        try (Socket socket = connect(basic("user", "guess"))) {
            assertTrue(readHead(socket.getInputStream()).startsWith("HTTP/1.1 407"));
        }
    }

    @Test
    public void theCommandLineProxyListensWhereItsConfigFileSays() throws Exception {
        int port;
        try (java.net.ServerSocket probe = new java.net.ServerSocket(0)) {
            port = probe.getLocalPort();
        }
        java.io.File conf = java.io.File.createTempFile("h2w", ".properties");
        java.nio.file.Files.write(conf.toPath(), ("bindAddress=127.0.0.1\nbindPort=" + port + "\nverifyHostname=false\n")
                .getBytes(StandardCharsets.ISO_8859_1));
        ProxyMain.main(new String[]{"-c", conf.getPath()});

        proxy = new ProxyInfo.ProxyInfoBuilder().withHost("127.0.0.1").withPort(port).build();
        // no credentials in the file: the tunnel asks for none
        try (Socket socket = connect("")) {
            assertTrue(readHead(socket.getInputStream()).startsWith("HTTP/1.1 200"));
        }
    }

    @Test
    public void aRequestThatNamesNoTargetIsRefused() throws Exception {
        try (Socket socket = new Socket(proxy.host, proxy.port)) {
            socket.setSoTimeout(5000);
            socket.getOutputStream().write(("GET / HTTP/1.1\r\nProxy-Authorization: Basic " + proxy.authentication + "\r\n\r\n")
                    .getBytes(StandardCharsets.US_ASCII));
            assertTrue(readHead(socket.getInputStream()).startsWith("HTTP/1.1 400"));
        }
    }

    @Test
    public void unreachableWebSocketIsABadGateway() throws Exception {
        int closedPort;
        try (java.net.ServerSocket probe = new java.net.ServerSocket(0)) {
            closedPort = probe.getLocalPort();
        }
        try (Socket socket = connect(proxy.authentication, closedPort)) {
            assertTrue(readHead(socket.getInputStream()).startsWith("HTTP/1.1 502"));
        }
    }
}
