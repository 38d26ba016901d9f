/*
 * Helpers for the Netty WebSocket client. It provides a pipeline description for logging and the
 * ConnectionListener interface that NettyWebSocketConnection reports to. It also defines a timeout
 * subtype of the handshake exception and maps throwables to the numeric error codes carried with
 * status 5.
 */
package com.galsario.remote.websocket.impl.netty;

import androidx.annotation.NonNull;

import io.netty.channel.ChannelPipeline;
import io.netty.channel.ConnectTimeoutException;
import io.netty.handler.codec.http.websocketx.WebSocketHandshakeException;
import io.netty.handler.proxy.ProxyConnectException;
import io.netty.handler.timeout.ReadTimeoutException;
import io.netty.handler.timeout.WriteTimeoutException;

import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.List;

import javax.net.ssl.SSLHandshakeException;

public class NettyWebSocketUtils {
    /**
     * Lists the handler names in pipeline order, one per line, for example "0 :
     * HttpClientCodecHandler". A null pipeline gives null.
     */
    public static String describePipeline(ChannelPipeline pipeline) {
        if (pipeline == null) {
            return null;
        } else {
            StringBuffer buffer = new StringBuffer();
            List<String> list = pipeline.names();

            for(int i = 0; i < list.size(); ++i) {
                buffer.append(i + " : " + (String)list.get(i) + "\n");
            }

            return buffer.toString();
        }
    }

    /**
     * Tested before its parent WebSocketHandshakeException in toErrorCode, so it is reported as a
     * timeout (12) rather than a handshake failure (8).
     */
    static class WebSocketTimeoutException extends WebSocketHandshakeException {
        private static final long serialVersionUID = 1L;

        public WebSocketTimeoutException(String s) {
            super(s);
        }

        public WebSocketTimeoutException(String s, Throwable throwable) {
            super(s, throwable);
        }
    }

    public interface ConnectionListener {
        void onPing();

        void onPong();

        void onHandshakeComplete(WebSocketConnection connection);

        void onError(int error);

        void onSocketConnected();

        void onMessage(String text);
    }

    /**
     * The first matching test wins, so order matters. Netty's ConnectTimeoutException and
     * ProxyConnectException both extend ConnectException and are checked first, which gives them
     * 12 and 14 instead of 3. Refused, unroutable, other socket and unknown-host failures all give
     * 3. Any unmatched throwable, including null, gives 15.
     */
    @NonNull
    public static int toErrorCode(@NonNull Throwable throwable) {
        if (throwable instanceof ConnectTimeoutException) {
            return 12;
        } else if (throwable instanceof ProxyConnectException) {
            return 14;
        } else if (throwable instanceof ConnectException) {
            return 3;
        } else if (throwable instanceof NoRouteToHostException) {
            return 3;
        } else  if (throwable instanceof SocketException) {
            return 3;
        } else if (throwable instanceof UnknownHostException) {
            return 3;
        } else if (throwable instanceof  SSLHandshakeException) {
            return 7;
        } else if (throwable instanceof  ReadTimeoutException) {
            return 12;
        } else if (throwable instanceof WriteTimeoutException){
            return 12;
        } else if (throwable instanceof WebSocketTimeoutException) {
            return 12;
        } else if (throwable instanceof WebSocketHandshakeException) {
            return 8;
        } else {
            return 15;
        }
    }
}
